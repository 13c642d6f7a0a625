package unnamed;

/**
 * Data connection modes, with the values that FtpClient.setTransferMode takes.
 */
public class ConnectMode {

	/**
	 * Passed to Command.setConnectMode, which hands it on to FtpClient unchanged.
	 */
	public static final int ACTIVE = FtpClient.activeMode;
	public static final int PASSIVE = FtpClient.passiveMode;
}
