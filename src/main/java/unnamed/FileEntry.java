/*
 * Holds one remote file's attributes: size, modification time, owner and group ids, link count and
 * a Unix-style mode. parsePermissions fills the directory flag, link flag and mode bits from an
 * ls-style string such as "drwxr-xr-x". The other fields are filled through the setters.
 */
package unnamed;

import java.util.Date;

public class FileEntry {
	private int groupId;
	private int ownerId;
	private long size;
	private long modifiedTime;
	private int linkCount;
	private boolean link;
	public int permissions;
	public boolean directory;

	/**
	 * Returns 0 for every entry.
	 */
	public int getKind() {
		return 0;
	}

	public int getGroupId() {
		return groupId;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * modifiedTime is taken as milliseconds since the epoch, and Date.toString renders it in the
	 * default time zone.
	 */
	public String getModifiedText() {
		Date date = new Date(modifiedTime);
		return date.toString();
	}

	public int getPermissions() {
		return permissions;
	}

	public long getSize() {
		return size;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isLink() {
		return link;
	}

	/**
	 * The string needs at least 10 characters, or charAt throws. For each of the three rwx
	 * triples, the method ORs in 4, 2 and 1 and then shifts left by 3 before the next triple. Bits
	 * are ORed into the current value, which is 0 on a new entry. For "-rwxr-xr-x" the steps are
	 * 7, then 7<<3|5 = 61, then 61<<3|5 = 493, which is octal 755. The method always returns true.
	 */
	public boolean parsePermissions(String attributes) {
		directory = (attributes.charAt(0) == 'd');
		link = (attributes.charAt(0) == 'l');
		permissions = (attributes.charAt(1) == 'r' ? permissions | 4 : permissions);
		permissions = (attributes.charAt(2) == 'w' ? permissions | 2 : permissions);
		permissions = (attributes.charAt(3) == 'x' ? permissions | 1 : permissions);
		permissions = permissions << 3;
		permissions = (attributes.charAt(4) == 'r' ? permissions | 4 : permissions);
		permissions = (attributes.charAt(5) == 'w' ? permissions | 2 : permissions);
		permissions = (attributes.charAt(6) == 'x' ? permissions | 1 : permissions);
		permissions = permissions << 3;
		permissions = (attributes.charAt(7) == 'r' ? permissions | 4 : permissions);
		permissions = (attributes.charAt(8) == 'w' ? permissions | 2 : permissions);
		permissions = (attributes.charAt(9) == 'x' ? permissions | 1 : permissions);
		return true;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setLinkCount(int linkCount) {
		this.linkCount = linkCount;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
}
