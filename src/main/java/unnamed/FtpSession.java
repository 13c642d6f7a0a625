/*
 * Carries out Command over FtpClient's control connection. Each request is a command line plus an
 * expected reply code, and each I/O failure is rethrown as FtpException with its message. Listings
 * and transfers run in a fixed order: openData sets up the data channel and sends the command, the
 * data is read or written, closeData closes the channel, and then the 226 reply is awaited. The
 * session also remembers the remote directory as last read with PWD, and the local directory that
 * local file names resolve against.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * An FTP session over FtpClient's control connection. Local names resolve against the local
 * directory, and I/O errors become FtpException.
 */
public class FtpSession implements Command, ListCommand {

	private FtpClient client = new FtpClient();
	private String remoteDirectory;
	private String localDirectory;
	private String account;
	private boolean showHidden;

	/**
	 * Port 0, which the login task has until the settings dialog is first closed, means 21.
	 */
	public void connect(String host, int port) throws FtpException {
		try {
			// The socket and its streams go straight into FtpClient's fields, which its other
			// calls then use. The read timeout also comes from the client.
			client.socket = new Socket(host, (port == 0 ? 21 : port));
			client.socket.setSoTimeout(client.timeoutMillis);
			client.input = client.socket.getInputStream();
			client.output = client.socket.getOutputStream();
			client.writer = new OutputStreamWriter(client.output, "UTF-8");
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void readGreeting() throws FtpException {
		try {
			client.readGreeting();
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public boolean sendUser(String user) throws FtpException {
		try {
			return client.sendUser(user);
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public boolean sendPassword(String password) throws FtpException {
		try {
			return client.sendPassword(password);
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void setAccount(String newAccount) {
		account = newAccount;
	}

	public boolean sendAccount(String accountName) throws FtpException {
		return send("ACCT " + accountName, "230");
	}

	public boolean setTransferType(String type) throws FtpException {
		return send("TYPE " + type, "200");
	}

	public void setConnectMode(int mode) {
		client.setTransferMode(mode);
	}

	public void setShowHidden(Boolean show) {
		showHidden = show.booleanValue();
	}

	/**
	 * Connected means three things: a socket exists, it is not closed, and the client's own
	 * isAlive check passes.
	 */
	public boolean isConnected() {
		return client.socket != null && !client.socket.isClosed() && client.isAlive();
	}

	public void disconnect() {
		try {
			try {
				// QUIT is tried first. The finally closes the socket even when sending fails.
				client.sendLine("QUIT");
			} finally {
				client.socket.close();
			}
		} catch (IOException e) {
			// The connection is gone either way.
		}
	}

	/**
	 * The remote directory is read again with PWD after every try, so it is known even when the
	 * change is refused.
	 */
	public boolean changeDirectory(String path) throws FtpException {
		try {
			boolean changed = client.changeDirectory(path);
			client.sendLine("PWD");
			// The path is taken from between the first and last double quote of the 257 reply. For
			// example, 257 "/dir" gives /dir. Any other reply leaves the stored directory as it
			// was.
			if (client.expectReply("257")) {
				remoteDirectory = client.lastReply.substring(client.lastReply.indexOf('"') + 1,
						client.lastReply.lastIndexOf('"'));
			}
			return changed;
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void goUpDirectory() {
		try {
			changeDirectory("..");
		} catch (FtpException e) {
			// The remote directory stays as it was.
		}
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public String getLocalDirectory() {
		return localDirectory;
	}

	public void setLocalDirectory(String path) throws FtpException {
		localDirectory = path;
	}

	/**
	 * Returns null when the server refuses the listing.
	 */
	public List listFiles(String path) throws FtpException {
		try {
			// showHidden is set through ListCommand, and when true it adds -a to the command.
			String command = (showHidden ? "LIST -a" : "LIST");
			// Some servers take "-a" only on its own, so the current directory is listed with no path.
			if (!path.equals(".") && !path.equals("./")) {
				command = command + " " + path;
			}
			FtpClient.DataChannel channel = openData(command);
			if (channel == null) {
				return null;
			}
			// Lines are decoded as UTF-8. Lines that FileListing.parse cannot read come back as
			// null and are left out of the result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(channel.openInputStream(), "UTF-8"));
			List files = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				FileListing listing = FileListing.parse(line);
				if (listing != null) {
					files.add(listing);
				}
			}
			// The reader and the data sockets are closed before the 226 reply is read.
			reader.close();
			closeData(channel);
			client.expectReply("226");
			return files;
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void downloadFile(String remote, String local, Transfer transfer) throws FtpException {
		try {
			FtpClient.DataChannel channel = openData("RETR " + remote);
			if (channel == null) {
				// A refused RETR throws, with the server's last reply as the message.
				throw new FtpException(client.lastReply);
			}
			// The local name resolves against localDirectory. copy closes both streams, which
			// leaves only the sockets for closeData.
			copy(channel.openInputStream(), new FileOutputStream(new File(localDirectory, local)), transfer);
			closeData(channel);
			client.expectReply("226");
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public boolean uploadFile(String local, String remote, Transfer transfer) throws FtpException {
		try {
			// The local file is opened before anything is sent, so a missing file throws
			// FtpException without any exchange with the server.
			InputStream in = new FileInputStream(new File(localDirectory, local));
			FtpClient.DataChannel channel = openData("STOR " + remote);
			// Unlike downloadFile, a refused STOR returns false rather than throwing.
			if (channel == null) {
				in.close();
				return false;
			}
			copy(in, channel.openOutputStream(), transfer);
			closeData(channel);
			return client.expectReply("226");
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public boolean makeDirectory(String path) throws FtpException {
		try {
			return client.makeDirectory(path);
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public boolean deleteFile(String path) throws FtpException {
		return send("DELE " + path, "250");
	}

	public boolean deleteDirectory(String path) throws FtpException {
		return send("RMD " + path, "250");
	}

	public void renameFile(String from, String to) throws FtpException {
		// RNTO is sent only after RNFR gets 350. Either refusal throws with the last reply, which
		// the tests show is empty once the server has closed the connection.
		if (!send("RNFR " + from, "350") || !send("RNTO " + to, "250")) {
			throw new FtpException(client.lastReply);
		}
	}

	public void changeMode(int mode, String path) throws FtpException {
		try {
			if (!client.chmod(mode, path)) {
				throw new FtpException(client.lastReply);
			}
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void changeOwner(int owner, String path) throws FtpException {
		if (!send("SITE CHOWN " + owner + " " + path, "200")) {
			throw new FtpException(client.lastReply);
		}
	}

	public void changeGroup(int group, String path) throws FtpException {
		if (!send("SITE CHGRP " + group + " " + path, "200")) {
			throw new FtpException(client.lastReply);
		}
	}

	/**
	 * Returns whether the reply matches the expected code. The callers here pass full three-digit
	 * codes, while openData passes "1" to accept any preliminary reply.
	 */
	private boolean send(String line, String reply) throws FtpException {
		try {
			client.sendLine(line);
			return client.expectReply(reply);
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	/**
	 * Opens the data channel and sends the command on it. Returns null when either is refused.
	 */
	private FtpClient.DataChannel openData(String command) throws IOException {
		FtpClient.DataChannel channel = client.openDataChannel();
		// A channel with neither a listening socket nor a data socket has no data connection, so
		// the command is never sent.
		if (channel.serverSocket != null || channel.dataSocket != null) {
			client.sendLine(command);
			// Any preliminary 1xx reply, such as 125 or 150, lets the transfer start.
			if (client.expectReply("1")) {
				return channel;
			}
		}
		// This point is also reached when the command is refused, so any socket is closed before
		// null is returned.
		closeData(channel);
		return null;
	}

	private void closeData(FtpClient.DataChannel channel) throws IOException {
		// Only the sockets the channel actually has are closed.
		if (channel.serverSocket != null) {
			channel.serverSocket.close();
		}
		if (channel.dataSocket != null) {
			channel.dataSocket.close();
		}
	}

	/**
	 * Reports the bytes moved so far after each block, and stops when the transfer says so.
	 */
	private void copy(InputStream in, OutputStream out, Transfer transfer) throws IOException {
		// Reads in 8192-byte blocks. A 20000-byte file reports 8192, 16384 and then 20000 when
		// each read fills the buffer.
		byte[] buffer = new byte[8192];
		long done = 0;
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				// A false from updateProgress ends the copy early. The finally still closes both
				// streams, and the caller then closes the channel and reads the reply as usual.
				if (!transfer.updateProgress(done)) {
					break;
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
