package unnamed;

/**
 * A remote entry: its name and the details of its listing line.
 */
public class RemoteFile {

	private String name;
	/**
	 * Each entry gets its FileEntry at creation, so getEntry never returns null.
	 */
	private FileEntry entry = new FileEntry();

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public FileEntry getEntry() {
		return entry;
	}
}
