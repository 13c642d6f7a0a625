/*
 * Contract for a transfer's total size, progress updates, status text and cancel flag.
 */
package unnamed;

public interface Transfer {

	public long getTotalBytes();
	public void setCancelled(boolean cancel);
	public boolean isCancelled();
	public void setStatus(int done, String rateString, String timeString);
	public boolean updateProgress(long done);

	
}
