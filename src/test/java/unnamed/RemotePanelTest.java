/*
 * Tests the remote table of the window against the embedded server, which the setup fills with a
 * file and a nested folder. Most tests call connect first. They then drive menu items, buttons and
 * the path field, and check the files under remoteRoot, the rows in the remote table, and the
 * commands the server logged. Dialogs are answered through answer, and its returned text is
 * checked for the expected message. joinWorkers waits for background removals and deletions before
 * the disk is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Test;

/**
 * The remote side of the window against the embedded server: the connection, browsing, folder and
 * file work, permissions, properties and the listing settings.
 */
public class RemotePanelTest extends FtpTestSupport {

	@Before
	public void fillServer() throws Exception {
		write(new File(remoteRoot, "a.txt"), "hello");
		write(new File(remoteRoot, "sub/inner/deep.txt"), "deep");
		openWindow();
	}

	@Test
	public void connectsAndDisconnects() throws Exception {
		clickLater(button(panel.getConnectionBar(), Messages.getString("connect")));
		idle();
		// Clicking connect must leave no dialog showing once the window is idle.
		assertEquals("", showing());

		String shown = connect();
		assertTrue(shown, shown.indexOf(Messages.getString("mess.connect1") + "localhost") != -1);
		assertEquals("", showing());
		assertEquals("/", panel.remotePathField.getText());
		// Connecting shows the server root in the remote path field and resets the local path
		// field to the start folder.
		assertEquals(BaseFileTableModel.ROOT_DIR, panel.localPathField.getText());
		assertTrue(row(panel.remoteTable, "a.txt") != -1);

		button(panel.getConnectionBar(), Messages.getString("disconnect")).doClick();
		idle();
		assertEquals(0, panel.remoteTable.getRowCount());
	}

	@Test
	public void browsesAndRefreshes() throws Exception {
		connect();
		doubleClick(panel.remoteTable, "sub");
		assertEquals("/sub", panel.remotePathField.getText());
		assertTrue(row(panel.remoteTable, "inner") != -1);
		doubleClick(panel.remoteTable, "..");
		assertEquals("/", panel.remotePathField.getText());

		panel.remotePathField.setText("/sub/inner");
		panel.remotePathField.postActionEvent();
		// Typing a path and pressing Enter lists that folder directly. On this side ".." is listed
		// after the file, in the order shown here.
		assertEquals("[deep.txt, ..]", names(panel.remoteTable).toString());
		doubleClick(panel.remoteTable, "..");
		select(panel.remoteTable, new String[] { "inner" });
		// localCdMenuItem acts on the remote selection and opens the selected folder.
		panel.localCdMenuItem.doClick();
		assertEquals("/sub/inner", panel.remotePathField.getText());

		write(new File(remoteRoot, "sub/inner/new.txt"), "new");
		panel.refreshButton.doClick();
		assertTrue(row(panel.remoteTable, "new.txt") != -1);
	}

	@Test
	public void makesDeletesRemovesAndRenames() throws Exception {
		connect();
		clickLater(panel.localMkdirMenuItem);
		answer("made", "OK");
		assertTrue(new File(remoteRoot, "made").isDirectory());
		assertTrue(row(panel.remoteTable, "made") != -1);

		select(panel.remoteTable, new String[] { "a.txt" });
		clickLater(panel.localRenameMenuItem);
		answer("b.txt", "OK");
		assertTrue(new File(remoteRoot, "b.txt").exists());

		select(panel.remoteTable, new String[] { "b.txt" });
		clickLater(panel.localDeleteMenuItem);
		answer(null, "OK");
		joinWorkers();
		assertFalse(new File(remoteRoot, "b.txt").exists());

		select(panel.remoteTable, new String[] { "sub" });
		clickLater(panel.localRmdirMenuItem);
		answer(null, "OK");
		// The folder still holds inner/deep.txt. Without the setting, removing it fails with
		// err.noRmdir2 and the folder stays.
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noRmdir2")) != -1);
		joinWorkers();
		assertTrue(new File(remoteRoot, "sub").exists());

		// The label has to match the settings button text exactly, spelling included.
		button(panel.settings, "Delete non emptry directories").doClick();
		select(panel.remoteTable, new String[] { "sub", "made" });
		clickLater(panel.localRmdirMenuItem);
		answer(null, "OK");
		joinWorkers();
		// With non-empty removal turned on, both folders are removed along with everything in
		// them, so the server root ends up empty.
		assertEquals(0, remoteRoot.list().length);
		assertEquals("[]", names(panel.remoteTable).toString());
	}

	@Test
	public void deletesNothingWhenTheListedFolderIsGone() throws Exception {
		write(new File(remoteRoot, "sub/a.txt"), "sub a");
		connect();
		doubleClick(panel.remoteTable, "sub");
		// The folder is moved on the server after its listing is shown. The delete then cannot
		// change into it, reports err.noCd, and must leave the a.txt in the root that has the same
		// name.
		new File(remoteRoot, "sub").renameTo(new File(remoteRoot, "moved"));
		select(panel.remoteTable, new String[] { "a.txt" });
		clickLater(panel.localDeleteMenuItem);
		answer(null, "OK");
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noCd")) != -1);
		joinWorkers();
		assertTrue(new File(remoteRoot, "a.txt").exists());
	}

	@Test
	public void changesModeOwnerAndGroup() throws Exception {
		connect();
		select(panel.remoteTable, new String[] { "a.txt" });
		clickLater(panel.chmodMenuItem);
		answer(null, "OK");
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noChmod")) != -1);
		// Accepting the mode dialog unchanged sends the mode 600. The server's refusal is reported
		// as err.noChmod.
		assertTrue(commands.toString(), commands.contains("SITE CHMOD 600 a.txt"));

		clickLater(panel.chownMenuItem);
		answer("root", "OK");
		// The name "root" ends in err.nochown1, while the number 7 reaches the server as SITE
		// CHOWN 7 and its reply text is shown.
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.nochown1")) != -1);
		clickLater(panel.chownMenuItem);
		answer("7", "OK");
		assertTrue(answer(null, "OK").indexOf("Not supported.") != -1);
		assertTrue(commands.contains("SITE CHOWN 7 a.txt"));

		clickLater(panel.chgrpMenuItem);
		answer("x", "OK");
		// Group changes follow the same pattern as owner changes: "x" ends in err.noChgrp1, and 8
		// is sent and refused with the server's reply.
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noChgrp1")) != -1);
		clickLater(panel.chgrpMenuItem);
		answer("8", "OK");
		assertTrue(answer(null, "OK").indexOf("Not implemented") != -1);
		assertTrue(commands.contains("SITE CHGRP 8 a.txt"));
	}

	@Test
	public void showsRemoteAndLocalProperties() throws Exception {
		connect();
		select(panel.remoteTable, new String[] { "a.txt" });
		clickLater(panel.localPropertiesMenuItem);
		String shown = answer(null, "OK");
		// "hello" is 5 bytes, so the properties list the name and the size 5, each on its own
		// line.
		assertTrue(shown, shown.indexOf("a.txt\n") != -1 && shown.indexOf("5\n") != -1);

		write(new File(localRoot, "local.txt"), "local!");
		showLocalRoot();
		select(panel.localTable, new String[] { "local.txt" });
		clickLater(panel.propertiesMenuItem);
		shown = answer(null, "OK");
		// "local!" is 6 bytes. The local properties also mention the read permission.
		assertTrue(shown, shown.indexOf("local.txt\n") != -1 && shown.indexOf("6\n") != -1
				&& shown.indexOf(Messages.getString("read")) != -1);
	}

	@Test
	public void listsHiddenFilesAndFormatsDatesAsSet() throws Exception {
		write(new File(remoteRoot, ".hidden"), "");
		connect();
		assertEquals(-1, row(panel.remoteTable, ".hidden"));
		String date = (String) panel.remoteTable.getModel().getValueAt(row(panel.remoteTable, "a.txt"), 2);
		// The listing keeps only whole minutes. Dividing lastModified by 60000 and multiplying
		// back truncates it the same way, so 125999 ms becomes 120000. The default format is
		// medium date and medium time.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).parse(date).getTime(),
				new File(remoteRoot, "a.txt").lastModified() / 60000 * 60000);

		button(panel.settings, "Show hidden files").doClick();
		((JComboBox) find(panel.settings, JComboBox.class).get(0)).setSelectedItem(Messages.getString("long"));
		panel.refreshButton.doClick();
		// After the hidden-files setting, the long date choice and a refresh, .hidden is listed
		// and dates use the long format.
		assertTrue(row(panel.remoteTable, ".hidden") != -1);
		date = (String) panel.remoteTable.getModel().getValueAt(row(panel.remoteTable, "a.txt"), 2);
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(
				new Date(new File(remoteRoot, "a.txt").lastModified() / 60000 * 60000)), date);
	}
}
