package unnamed;

/**
 * A command whose listings can include hidden files.
 */
public interface ListCommand {

	/**
	 * true makes FtpSession add -a to LIST on the next listing.
	 */
	public void setShowHidden(Boolean show);
}
