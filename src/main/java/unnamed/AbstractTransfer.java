/*
 * Base for a transfer's progress state: public counters for total and done bytes, cancel and
 * running flags, and an HH:mm:ss formatter. Subclasses supply progress updates, status text and
 * cancellation.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class AbstractTransfer implements Transfer {

	public long totalBytes;
	public long doneBytes;
	public boolean cancelled;
	public boolean running;
	public boolean showDetails = false;
	public long startTime;
	public SimpleDateFormat timeFormat;
	public long remainingBytes;
	public long elapsedMillis;
	public long lastUpdate;
	public long rate;
	public String statusText = "";
	
	public AbstractTransfer() {
		cancelled = false;
		running = true;
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		// GMT keeps any zone offset out of the formatted text, so a Date of 3723000 ms formats as
		// 01:02:03.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	public boolean isRunning() {
		return running;
	}

	abstract public boolean updateProgress(long done);

	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * The thresholds mix decimal and binary units: 20000000 gives "20Mb", 200000 (above 102400)
	 * gives "195Kb", and 50000 gives "50000" followed by the localized bytes word.
	 */
	public String formatSize(long totalBytes) {
		if (totalBytes > 10000000) {
			return Long.toString(totalBytes / 1000000) + "Mb";
		} else if (totalBytes > 100 * 1024) {
			return Long.toString(totalBytes / 1024) + "Kb";
		} else {
			return Long.toString(totalBytes) + " " + Messages.getString("bytes");
		}
	}

	abstract public void setStatus(int done, String rateString, String timeString);
	abstract public boolean isCancelled();

	public void setRunning(boolean running_) {
		running = running_;
	}

	abstract public void setCancelled(boolean canceled);
}
