/*
 * Tests downloads and uploads between localRoot and remoteRoot, which the setup fills with files
 * of the same names and different contents. Each test chooses settings in the settings dialog,
 * starts a transfer with the download or upload button, answers the overwrite prompt and the
 * progress window, and waits in joinWorkers. File contents on the target side then show which
 * copies were written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * Downloads and uploads from the window, with the settings dialog, the progress window and the
 * overwrite prompt.
 */
public class TransferTest extends FtpTestSupport {

	@Before
	public void fillBothSides() throws Exception {
		write(new File(remoteRoot, "a.txt"), "remote a");
		write(new File(remoteRoot, "b.txt"), "remote b");
		write(new File(localRoot, "a.txt"), "local a");
		write(new File(localRoot, "b.txt"), "local b");
		openWindow();
		showLocalRoot();
	}

	@Test
	public void usesThePortAndModeChosenInTheSettingsDialog() throws Exception {
		clickLater(panel.settingsButton);
		button(panel.settings, Messages.getString("mess.nonStandardPort")).doClick();
		button(panel.settings, Messages.getString("mess.defaultPort")).getModel().setRollover(true);
		// Choosing the non-standard port enables the first text field, which then takes the
		// embedded server's port.
		assertTrue(((JTextField) find(panel.settings, JTextField.class).get(0)).isEnabled());
		((JTextField) find(panel.settings, JTextField.class).get(0)).setText(Integer.toString(port));
		button(panel.settings, "Active").doClick();
		answer(null, Messages.getString("close"));
		login();
		assertTrue(row(panel.remoteTable, "a.txt") != -1);
		// A PORT command to the loopback address shows that active mode was used for the listing.
		assertTrue(commands.toString(), commands.toString().indexOf("PORT 127,0,0,1,") != -1);
	}

	@Test
	public void downloadShowsProgressAndAsksBeforeOverwriting() throws Exception {
		connect();
		button(panel.settings, Messages.getString("mess.promptOver")).doClick();
		select(panel.remoteTable, new String[] { "a.txt" });
		panel.downloadButton.doClick();
		// The text read while answering the overwrite prompt includes the progress window's wait
		// message.
		String shown = answer(null, Messages.getString("over"));
		assertTrue(shown, shown.indexOf(Messages.getString("mess.wait")) != -1);
		joinWorkers();
		// Once the worker ends, no dialog remains, and the local a.txt holds the remote contents.
		assertEquals("", showing());
		assertEquals("remote a", read(new File(localRoot, "a.txt")));
	}

	@Test
	public void cancelStopsTheBatch() throws Exception {
		connect();
		button(panel.settings, Messages.getString("mess.promptOver")).doClick();
		// Sorting by name puts a.txt first, so its overwrite prompt comes before the one for
		// b.txt.
		click(panel.remoteHeader, panel.remoteHeader.getHeaderRect(1), 1);
		select(panel.remoteTable, new String[] { "a.txt", "b.txt" });
		panel.downloadButton.doClick();
		dialogWith(Messages.getString("over"));
		button(dialog(Messages.getString("mess.wait")), Messages.getString("cancel")).doClick();
		// Cancel is pressed on the progress window while the prompt for a.txt is open. After that
		// prompt is answered, b.txt is never fetched and keeps its local contents.
		answer(null, Messages.getString("over"));
		joinWorkers();
		assertEquals("", showing());
		assertEquals("remote a", read(new File(localRoot, "a.txt")));
		assertEquals("local b", read(new File(localRoot, "b.txt")));
	}

	@Test
	public void uploadAsksBeforeOverwriting() throws Exception {
		write(new File(localRoot, "dir/c.txt"), "local c");
		connect();
		button(panel.settings, Messages.getString("mess.promptOver")).doClick();
		panel.refreshLocalList();
		click(panel.localHeader, panel.localHeader.getHeaderRect(1), 1);
		select(panel.localTable, new String[] { "a.txt", "dir" });
		panel.uploadButton.doClick();
		// Only a.txt already exists on the server, so one prompt is answered. The folder dir and
		// its file are created remotely without asking.
		answer(null, Messages.getString("over"));
		joinWorkers();
		assertEquals("local a", read(new File(remoteRoot, "a.txt")));
		assertEquals("local c", read(new File(remoteRoot, "dir/c.txt")));
		assertTrue(row(panel.remoteTable, "dir") != -1);
	}

	@Test
	public void failedStartsAndRefusedFoldersAreReported() throws Exception {
		panel.downloadButton.doClick();
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noDownload")) != -1);
		panel.uploadButton.doClick();
		// Before any connection, both buttons report a failure to start.
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noUpload")) != -1);
		joinWorkers();
		assertEquals("", showing());

		write(new File(remoteRoot, "top/c.txt"), "remote c");
		connect();
		new File(remoteRoot, "top").renameTo(new File(remoteRoot, "moved"));
		select(panel.remoteTable, new String[] { "top" });
		panel.downloadButton.doClick();
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noDownload")) != -1);
		joinWorkers();
		// The folder is moved on the server after it is listed. Its download fails with
		// err.noDownload and leaves no local folder behind.
		assertFalse(new File(localRoot, "top").exists());
	}

	@Test
	public void foldersLandInTheFolderOnScreen() throws Exception {
		write(new File(remoteRoot, "top/a_sub/c.txt"), "remote c");
		write(new File(remoteRoot, "top/b.txt"), "remote top b");
		write(new File(localRoot, "up/a_sub/c.txt"), "local c");
		write(new File(localRoot, "up/b.txt"), "local up b");
		connect();
		showLocalRoot();
		click(panel.remoteHeader, panel.remoteHeader.getHeaderRect(1), 1);
		select(panel.remoteTable, new String[] { "top", "b.txt" });
		panel.downloadButton.doClick();
		joinWorkers();
		assertEquals("remote c", read(new File(localRoot, "top/a_sub/c.txt")));
		assertEquals("remote top b", read(new File(localRoot, "top/b.txt")));
		// No overwrite prompt is turned on here, so the existing local b.txt is replaced without a
		// dialog. Folders keep their full tree under the folder shown on screen.
		assertEquals("remote b", read(new File(localRoot, "b.txt")));

		click(panel.localHeader, panel.localHeader.getHeaderRect(1), 1);
		select(panel.localTable, new String[] { "up", "a.txt" });
		panel.uploadButton.doClick();
		joinWorkers();
		assertEquals("local c", read(new File(remoteRoot, "up/a_sub/c.txt")));
		assertEquals("local up b", read(new File(remoteRoot, "up/b.txt")));
		assertEquals("local a", read(new File(remoteRoot, "a.txt")));
	}
}
