/*
 * Checked exception for FTP errors, carrying a numeric reply code that stays 0 unless a code is
 * given.
 */
package unnamed;

public class FtpException extends Exception {

	public int code;
	
	public FtpException(int errorCode, String errorMessage) {
		super(errorMessage);
		code = errorCode;
	}
	
	public FtpException(String errorMessage) {
		super(errorMessage);
	}
	
	public FtpException() {
		super();
	}
	

}
