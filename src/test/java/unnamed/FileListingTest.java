/*
 * Checks FileListing.parse on several kinds of line: Unix lines with numeric and named owners, a
 * date with a year and a link; lines that must give null; and DOS lines once the server type is
 * MS. The server type is static, so the After method sets it back to *nix before the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * How one LIST line becomes a remote entry.
 */
public class FileListingTest {

	@After
	public void unixServer() {
		FileListing.setServerType("*nix");
	}

	/**
	 * Formats in the default time zone, the same one the parser used, so the expected wall-clock
	 * times compare directly.
	 */
	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
	}

	@Test
	public void readsUnixLines() {
		// The two spaces inside the name survive because the split stops at nine fields, leaving
		// the rest of the line as the name.
		FileListing file = FileListing.parse("-rw-r-----   1 1000  100   1234 Mar 14 10:20 my  file.txt");
		FileEntry entry = file.getEntry();
		assertEquals("my  file.txt", file.getName());
		assertEquals(1234, entry.getSize());
		assertEquals(1000, entry.getOwnerId());
		assertEquals(100, entry.getGroupId());
		// rw-r----- is 0640 in octal: rw- is 6, r-- is 4 and --- is 0.
		assertEquals(0640, entry.getPermissions());
		assertFalse(entry.isDirectory());
		// A time in place of a year means the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-03-14 10:20", date(entry.getModifiedTime()));

		FileListing dir = FileListing.parse("drwxr-x--x 2 user group 4096 Jan  5  2020 old dir");
		assertEquals("old dir", dir.getName());
		assertTrue(dir.getEntry().isDirectory());
		// The owner user and the group group are not numbers, so both become 0.
		assertEquals(0, dir.getEntry().getOwnerId());
		assertEquals(0, dir.getEntry().getGroupId());
		// rwxr-x--x is 0751: 7, 5 and 1.
		assertEquals(0751, dir.getEntry().getPermissions());
		assertEquals("2020-01-05 00:00", date(dir.getEntry().getModifiedTime()));

		FileListing link = FileListing.parse("lrwxrwxrwx 1 0 0 7 Mar 14 10:20 current -> releases/1");
		assertEquals("current", link.getName());
		assertTrue(link.getEntry().isLink());
	}

	@Test
	public void skipsTotalAndMalformedLines() {
		assertNull(FileListing.parse("total 12"));
		assertNull(FileListing.parse(""));
		// This line and the next two fail on a size that is not a number, a missing name and an
		// unknown month.
		assertNull(FileListing.parse("-rw-r--r-- 1 0 0 big Mar 14 10:20 a.txt"));
		assertNull(FileListing.parse("-rw-r--r-- 1 0 0 12 Mar 14 10:20"));
		assertNull(FileListing.parse("-rw-r--r-- 1 0 0 12 Xyz 14 10:20 a.txt"));
		// Without the MS server type, a DOS line goes to the Unix parser and fails.
		assertNull(FileListing.parse("03-14-24  10:20AM       <DIR>          dos"));
		assertFalse(FileListing.isMicrosoftServer());
	}

	@Test
	public void readsDosLinesFromMicrosoftServers() {
		FileListing.setServerType("MS");
		assertTrue(FileListing.isMicrosoftServer());
		FileListing dir = FileListing.parse("03-14-24  10:20AM       <DIR>          My Dir");
		assertEquals("My Dir", dir.getName());
		assertTrue(dir.getEntry().isDirectory());
		// The two-digit year 24 is read as 2024.
		assertEquals("2024-03-14 10:20", date(dir.getEntry().getModifiedTime()));
		FileListing file = FileListing.parse("03-14-24  02:05PM                 1234 a.txt");
		assertEquals(1234, file.getEntry().getSize());
		// 02:05PM becomes 14:05.
		assertEquals("2024-03-14 14:05", date(file.getEntry().getModifiedTime()));
		// Even for an MS server, a line that does not start with a digit is read as a Unix line.
		assertEquals("unix", FileListing.parse("-rw-r--r-- 1 0 0 12 Mar 14 10:20 unix").getName());
	}
}
