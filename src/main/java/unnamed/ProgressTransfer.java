package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The progress window of a batch of transfers. setCancelled(true) opens it when the batch starts
 * and setCancelled(false) closes it; its Cancel button stops the batch.
 */
public class ProgressTransfer extends AbstractTransfer {

	public JDialog window = new JDialog();
	private JLabel statusLabel = new JLabel(" ");
	private JButton cancelButton = new JButton(Messages.getString("cancel"));

	public ProgressTransfer() {
		window.setTitle(Messages.getString("mess.wait"));
		window.getContentPane().add(statusLabel, BorderLayout.CENTER);
		window.getContentPane().add(cancelButton, BorderLayout.SOUTH);
		window.setSize(320, 100);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// This only marks the batch stopped. copy sees it after its next block.
				setRunning(false);
			}
		});
	}

	/**
	 * Here true means the window is open. It also starts the clock that updateProgress measures
	 * from.
	 */
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
		if (cancel) {
			startTime = System.currentTimeMillis();
			window.setVisible(true);
		} else {
			window.dispose();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Shows the bytes counted or moved so far, the elapsed time and the rate. Returns false once
	 * Cancel was pressed.
	 */
	public boolean updateProgress(long done) {
		doneBytes = done;
		elapsedMillis = System.currentTimeMillis() - startTime;
		// Bytes per second: 500000 bytes after 2000 ms gives 250000. Within the first millisecond
		// it is 0, which avoids dividing by zero.
		rate = (elapsedMillis > 0 ? done * 1000 / elapsedMillis : 0);
		setStatus((int) done, formatSize(rate) + "/s", timeFormat.format(new Date(elapsedMillis)));
		// Turns false once Cancel is pressed.
		return isRunning();
	}

	public void setStatus(int done, String rateString, String timeString) {
		statusText = formatSize(done) + "   " + rateString + "   " + timeString;
		statusLabel.setText(statusText);
	}
}
