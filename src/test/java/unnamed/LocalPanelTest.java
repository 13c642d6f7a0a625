/*
 * Tests the local file table in the window that openWindow builds. Each test starts from the
 * folder that showLocalRoot displays, once the setup has checked the start listing. The tests
 * browse with double clicks and the menu, make, rename and delete entries through the menu items
 * and their dialogs, switch between the list and details views, and sort by clicking a header.
 * Results are checked both on disk and through the names shown in the table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/**
 * The local table as MainWindow builds it: browsing, folder and file work, views and sorting.
 */
public class LocalPanelTest extends FtpTestSupport {

	@Before
	public void showTheStartFolder() throws Exception {
		openWindow();
		// The start folder shows one row more than it holds on disk, and the other tests show that
		// extra row is "..". The remote table stays empty until a connection is made.
		assertEquals(new File(BaseFileTableModel.ROOT_DIR).list().length + 1, panel.localTable.getRowCount());
		assertEquals(0, panel.remoteTable.getRowCount());
		showLocalRoot();
	}

	@Test
	public void browsesIntoAFolderAndBackUp() throws Exception {
		write(new File(localRoot, "sub/inner.txt"), "x");
		// The listing does not change by itself when files are written outside the window, so it
		// is refreshed before the new folder is clicked.
		panel.refreshLocalList();
		doubleClick(panel.localTable, "sub");
		assertEquals("[.., inner.txt]", names(panel.localTable).toString());
		assertEquals(new File(localRoot, "sub").getAbsolutePath(), panel.localPathField.getText());
		doubleClick(panel.localTable, "..");
		assertEquals(localRoot.getAbsolutePath(), panel.localPathField.getText());
		// Selecting a folder and using the cd menu item opens it the same way a double click does.
		select(panel.localTable, new String[] { "sub" });
		panel.cdMenuItem.doClick();
		assertEquals(new File(localRoot, "sub").getAbsolutePath(), panel.localPathField.getText());
	}

	@Test
	public void makesRenamesAndDeletes() throws Exception {
		clickLater(panel.mkdirMenuItem);
		answer("made", "OK");
		assertTrue(new File(localRoot, "made").isDirectory());
		assertTrue(row(panel.localTable, "made") != -1);

		select(panel.localTable, new String[] { "made" });
		clickLater(panel.renameMenuItem);
		answer("renamed", "OK");
		assertTrue(new File(localRoot, "renamed").isDirectory());
		assertFalse(new File(localRoot, "made").exists());

		write(new File(localRoot, "renamed/keep.txt"), "x");
		select(panel.localTable, new String[] { "renamed" });
		clickLater(panel.rmdirMenuItem);
		// The first answer confirms the removal. The second closes the error that follows, because
		// the folder still holds keep.txt and so stays on disk.
		answer(null, "OK");
		assertTrue(answer(null, "OK").indexOf(Messages.getString("err.noDel")) != -1);
		assertTrue(new File(localRoot, "renamed").exists());

		new File(localRoot, "renamed/keep.txt").delete();
		write(new File(localRoot, "file.txt"), "x");
		panel.refreshLocalList();
		select(panel.localTable, new String[] { "renamed", "file.txt" });
		clickLater(panel.deleteMenuItem);
		answer(null, "OK");
		// The now empty folder and the file are deleted in one action, leaving only the parent
		// row.
		assertEquals("[..]", names(panel.localTable).toString());
	}

	@Test
	public void listAndDetailsViewsChangeTheColumns() throws Exception {
		panel.listButton.doClick();
		assertEquals(2, panel.localTable.getColumnCount());
		assertEquals(2, panel.remoteTable.getColumnCount());
		panel.detailsButton.doClick();
		assertEquals(4, panel.localTable.getColumnCount());
		assertEquals(4, panel.remoteTable.getColumnCount());
	}

	@Test
	public void sortsBySizeBothWays() throws Exception {
		write(new File(localRoot, "one"), "1");
		write(new File(localRoot, "three"), "333");
		write(new File(localRoot, "two"), "22");
		panel.refreshLocalList();
		// Clicking the fourth header sorts by size. The files hold 1, 3 and 2 bytes, so ascending
		// order is one, two, three, and a second click reverses it.
		click(panel.localHeader, panel.localHeader.getHeaderRect(3), 1);
		assertEquals("[one, two, three]", files(panel.localTable));
		click(panel.localHeader, panel.localHeader.getHeaderRect(3), 1);
		assertEquals("[three, two, one]", files(panel.localTable));
	}

	/**
	 * The names without "..", whose size is the folder's and differs from one file system to
	 * another.
	 */
	private static String files(JTable table) {
		List names = names(table);
		names.remove("..");
		return names.toString();
	}
}
