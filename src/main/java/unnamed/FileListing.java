package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A remote entry read from one line of a LIST reply: "ls -l" lines, and DOS lines as well when
 * the server is a Microsoft one.
 */
public class FileListing extends RemoteFile {

	/**
	 * Static and shared by every parse, so it must be set before a listing is read. Only "MS"
	 * changes how lines are read.
	 */
	private static String serverType = "*nix";

	public static void setServerType(String type) {
		serverType = type;
	}

	/**
	 * True for Microsoft servers, whose listings have no Unix owner, group or mode.
	 */
	public static boolean isMicrosoftServer() {
		return "MS".equals(serverType);
	}

	public static FileListing createParentEntry() {
		return createDirectory("..");
	}

	public static FileListing createRootEntry() {
		return createDirectory("/");
	}

	private static FileListing createDirectory(String name) {
		FileListing listing = new FileListing();
		listing.setName(name);
		listing.getEntry().setDirectory(true);
		return listing;
	}

	/**
	 * Returns null for a "total N" line and for any line that does not parse.
	 */
	public static FileListing parse(String line) {
		FileListing listing = new FileListing();
		try {
			// Even on a Microsoft server, a line that does not start with a digit is read as an ls
			// -l line. An empty line throws here and gives null.
			if (isMicrosoftServer() && Character.isDigit(line.charAt(0))) {
				listing.parseDos(line);
			} else {
				listing.parseUnix(line);
			}
			return listing;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * "drwxr-xr-x 2 1000 1000 4096 Mar 14 10:20 a name". A time means this year; a link's
	 * " -> target" is dropped.
	 */
	private void parseUnix(String line) throws ParseException {
		// The limit of 9 keeps the name whole with its inner spaces, so "my  file.txt" stays one
		// field.
		String[] fields = line.trim().split("\\s+", 9);
		FileEntry entry = getEntry();
		// "total 12" is too short for the ten mode characters and throws here.
		entry.parsePermissions(fields[0]);
		entry.setLinkCount(Integer.parseInt(fields[1]));
		entry.setOwnerId(toId(fields[2]));
		entry.setGroupId(toId(fields[3]));
		entry.setSize(Long.parseLong(fields[4]));
		String date = fields[5] + " " + fields[6] + " ";
		// Recent entries show a time and no year. Older ones show a year and no time, which is
		// read as midnight.
		if (fields[7].indexOf(':') != -1) {
			date = date + Calendar.getInstance().get(Calendar.YEAR) + " " + fields[7];
		} else {
			date = date + fields[7] + " 00:00";
		}
		// Locale.US lets English month names parse under any default locale. The default time zone
		// applies.
		entry.setModifiedTime(new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.US).parse(date).getTime());
		String name = fields[8];
		// Only links are cut, so a plain file named "a -> b" keeps its whole name.
		if (entry.isLink() && name.indexOf(" -> ") != -1) {
			name = name.substring(0, name.indexOf(" -> "));
		}
		setName(name);
	}

	/**
	 * "03-14-24  10:20AM  <DIR>  a name", or a size in place of "<DIR>".
	 */
	private void parseDos(String line) throws ParseException {
		// The limit of 4 keeps a name with spaces whole.
		String[] fields = line.trim().split("\\s+", 4);
		FileEntry entry = getEntry();
		// hh with a gives 12-hour time, so 02:05PM is 14:05. A two-digit yy lands within 80 years
		// before and 20 years after now, so 24 is 2024.
		entry.setModifiedTime(new SimpleDateFormat("MM-dd-yy hh:mma", Locale.US).parse(fields[0] + " " + fields[1]).getTime());
		if (fields[2].equals("<DIR>")) {
			entry.setDirectory(true);
		} else {
			entry.setSize(Long.parseLong(fields[2]));
		}
		setName(fields[3]);
	}

	/**
	 * An owner or group that is not a number gives 0.
	 */
	private static int toId(String field) {
		// Listings that show names such as "user" give 0 instead of failing the line.
		try {
			return Integer.parseInt(field);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
