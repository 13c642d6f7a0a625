/*
 * Declares the operations of one FTP connection: connecting and logging in, browsing the remote
 * and local directories, moving files in both directions through a Transfer that is told the
 * progress, and changing remote entries. Most methods can throw FtpException. The boolean results
 * report whether the server accepted a request.
 */
package unnamed;

import java.util.List;

/**
 * One FTP connection as the tasks, the panel and the table models hold it.
 */
public interface Command {

	/**
	 * In FtpSession this opens only the socket. The greeting, user and password are read or sent
	 * by the separate calls below.
	 */
	public void connect(String host, int port) throws FtpException;
	public void readGreeting() throws FtpException;
	public boolean sendUser(String user) throws FtpException;
	public boolean sendPassword(String password) throws FtpException;
	public boolean isConnected();
	public void disconnect();
	public void setConnectMode(int mode);
	public boolean changeDirectory(String path) throws FtpException;
	public void goUpDirectory();
	public String getRemoteDirectory();
	public String getLocalDirectory();
	public void setLocalDirectory(String path) throws FtpException;
	/**
	 * FtpSession returns a list of FileListing entries here, or null when the server refuses the
	 * listing.
	 */
	public List listFiles(String path) throws FtpException;
	public void downloadFile(String remote, String local, Transfer transfer) throws FtpException;
	public boolean uploadFile(String local, String remote, Transfer transfer) throws FtpException;
	public boolean makeDirectory(String path) throws FtpException;
	public boolean deleteFile(String path) throws FtpException;
	public boolean deleteDirectory(String path) throws FtpException;
	public void renameFile(String from, String to) throws FtpException;
	public void changeMode(int mode, String path) throws FtpException;
	public void changeOwner(int owner, String path) throws FtpException;
	public void changeGroup(int group, String path) throws FtpException;
}
