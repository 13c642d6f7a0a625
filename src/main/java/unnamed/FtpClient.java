/*
 * Speaks the FTP control protocol over a socket whose socket, writer and input fields are assigned
 * by callers. sendLine writes a CRLF-terminated command, and expectReply reads a reply and checks
 * its code prefix. Each command method pairs one sendLine with an expected code. openDataChannel
 * prepares a data connection in one of two ways: it listens locally and announces the address with
 * PORT (active), or it connects to the port from a PASV reply (passive). The returned DataChannel
 * then opens the stream, and lastReply keeps the latest reply text for callers.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FtpClient {
	/**
	 * Holds a listening server socket in active mode or a connected socket in passive mode,
	 * whichever the client's mode was when the channel was opened.
	 */
	public class DataChannel {
		
		public ServerSocket serverSocket;
		public Socket dataSocket;
		private final FtpClient client;
		
		DataChannel(FtpClient client) {
			this.client = client;
		}
		public InputStream openInputStream() throws IOException {
			// In active mode this blocks in accept until the server connects back. The mode is
			// read again here, so it must not change between openDataChannel and this call.
			if (client.transferMode == activeMode) {
				return serverSocket.accept().getInputStream();
			} else {
				return dataSocket.getInputStream();
			}
		}
		
		public OutputStream openOutputStream() throws IOException {
			if (client.transferMode == activeMode) {
				return serverSocket.accept().getOutputStream();
			} else {
				return dataSocket.getOutputStream();
			}
		}
	}

	public static int passiveMode = 0;
	public static int activeMode = 1;
	/**
	 * Active mode is the default, and setTransferMode or toggleTransferMode switches between the
	 * two static mode values.
	 */
	public int transferMode = activeMode;
	private PrintStream logStream;
	
	public String replyText;
	public String lastReply;
	public int timeoutMillis;
	public Socket socket;
	public Writer writer;
	public InputStream input;
	public OutputStream output;

	public final static byte[] crlf = {'\r', '\n'}; 
	
	public FtpClient() {
		timeoutMillis = 60000;
		replyText = "";
		transferMode = activeMode;
		logStream = null;
	}
	
	/**
	 * A four-character code such as "220-" reads exactly one line and tests its prefix, which lets
	 * callers loop over continuation lines themselves. Any other code reads lines while they start
	 * with code plus "-", joins them into lastReply, and is true when the final line starts with
	 * the code. For example, "230-Hi" then "230 OK" returns true, and the end of the stream
	 * returns false.
	 */
	public boolean expectReply(String expected) throws IOException {
		if (expected.length() == 4) {
			lastReply = readLine();
			log("> " + lastReply);
			return (lastReply != null && lastReply.startsWith(expected));
		} else {
			// multi-line reply: collect lines while they carry the "code-" continuation prefix
			lastReply = ""; 
			String continuation = expected + "-";
			String line;
			do {
				line = readLine();
				log("> " + line);
				if (line == null) {
					break;
				}
				lastReply = lastReply + line;
			} while (line.startsWith(continuation));
			return (line != null && line.startsWith(expected));
		}
	}
	
	public boolean chmod(int mode, String file) throws IOException {
		sendLine("SITE CHMOD " + mode + " " + file);
		return expectReply("200");
	}

	public boolean changeDirectory(String path) throws IOException {
		sendLine("CWD " + path);
		return expectReply("250");
	}

	/**
	 * Reads bytes up to and including '\n', or up to 4096 bytes. The '\n' is left out, but '\r' is
	 * kept, and startsWith checks still work. The end of the stream before any byte gives null.
	 */
	private String readLine() throws IOException {
		// After 4096 bytes without '\n', the loop ends and the rest of the line is returned by the
		// next call. The bytes are decoded with the default charset.
		byte[] bytes = new byte[4096];
		int i = 0;
		for (i = 0; i < bytes.length; i++) {
			int next = input.read();
			if (next == -1) {
				return (i == 0 ? null : new String(bytes, 0, i));
			}
			bytes[i] = (byte) next;
			if (bytes[i] == crlf[1]) {
				break;
			}
		}
		return new String(bytes, 0, i);
	}

	/**
	 * Each "220-" line is consumed one call at a time, and the loop stops at the first line
	 * without that prefix, leaving the final greeting line in lastReply. Only that line is
	 * checked: one marker in it selects "MS", and any other 220 greeting selects "*nix".
	 */
	public void readGreeting() throws IOException {
		while (expectReply("220-")) { 
			; 
		}
		if (lastReply != null && lastReply.startsWith("220")) {
			if (lastReply.indexOf("Microsoft") != -1) {
				FileListing.setServerType("MS");
			} else {
				FileListing.setServerType("*nix");
			}
		}
	}

	/**
	 * Reads the reply to the preceding command and counts the command as supported unless the code
	 * is 500.
	 */
	public boolean isCommandSupported() throws IOException {
		return !expectReply("500");
	}

	public void log(String s) {
		if (logStream != null) {
			logStream.println(s); 
		}
	}

	public DataChannel openDataChannel() throws IOException {
		DataChannel dataChannel = new DataChannel(this);
		if (transferMode == activeMode) {
			dataChannel.serverSocket = enterActiveMode();
		} else {
			dataChannel.dataSocket = enterPassiveMode();
		}
		return dataChannel;
	}
	
	/**
	 * Maps a signed byte onto 0..255, so -64 becomes 192.
	 */
	private short unsigned(byte value) {
		return (value < 0) ? (short)(value + 256) : (short)value;
	}

	public boolean makeDirectory(String path) throws IOException {
		sendLine("MKD " + path);
		return expectReply("257");
	}

	/**
	 * A null password sends "anonymous@localhost". Each "230-" line is appended to replyText
	 * before the next line is read, so the final line stays only in lastReply and must start with
	 * "230" for success.
	 */
	public boolean sendPassword(String password) throws IOException {
		sendCommand("PASS", (password == null) ? "anonymous@localhost" : password);
		if (expectReply("230-")) {
			do {
				replyText = replyText + lastReply;
			} while (expectReply("230-"));
			return (lastReply != null && lastReply.startsWith("230"));
		} else {
			return (lastReply != null && lastReply.startsWith("230"));
		}
	}

	/**
	 * Parses "(h1,h2,h3,h4,p1,p2)" from the 227 reply, so "(10,0,0,5,19,137)" gives port
	 * 19*256+137 = 5001. The host numbers are ignored and the control socket's peer address is
	 * used. Any reply other than 227 gives null.
	 */
	public Socket enterPassiveMode() throws IOException {
		sendLine("pasv"); 
		if (expectReply("227")) {
			int start = lastReply.indexOf('(');
			int end = lastReply.indexOf(')');
			String ipData = lastReply.substring(start + 1, end);
			String[] tokenArray = ipData.split(",");
			int port = (Integer.parseInt(tokenArray[4]) << 8) + Integer.parseInt(tokenArray[5]);
			return new Socket(socket.getInetAddress(), port);
		} else {
			return null;
		}
	}

	public ServerSocket enterActiveMode() throws IOException {
		// Port 0 lets the system pick a free port.
		ServerSocket listenSocket = new ServerSocket(0);
		// Announces the local address of the control connection, so the server connects back to
		// the same interface. Only four address bytes are sent, which assumes IPv4.
		InetAddress address = socket.getLocalAddress();
		int port = listenSocket.getLocalPort();
		byte[] ipAddress = address.getAddress();
		byte[] portBytes = new byte[2];
		// The port is split into high and low bytes, so 5001 gives 19 and 137. unsigned keeps
		// bytes above 127 from printing as negative numbers.
		portBytes[0] = (byte)(port >> 8);
		portBytes[1] = (byte)(port & 255);
		StringBuffer portCommand = new StringBuffer();
		portCommand.append("PORT ");
		portCommand.append(unsigned(ipAddress[0]));
		portCommand.append(",");
		portCommand.append(unsigned(ipAddress[1]));
		portCommand.append(",");
		portCommand.append(unsigned(ipAddress[2]));
		portCommand.append(",");
		portCommand.append(unsigned(ipAddress[3]));
		portCommand.append(",");
		portCommand.append(unsigned(portBytes[0]));
		portCommand.append(",");
		portCommand.append(unsigned(portBytes[1]));
		sendLine(portCommand.toString());
		if (expectReply("200")) {
			return listenSocket;
		} else {
			// On rejection the listener is closed and null is returned.
			listenSocket.close();
			return null;
		}
	}

	private void sendCommand(String command, String value) throws IOException {
		sendLine(command + " " + value);
	}

	public void setTransferMode(int mode) {
		transferMode = mode;
	}

	public int toggleTransferMode() {
		transferMode = (transferMode == activeMode ? passiveMode 
				: activeMode);
		return transferMode;
	}
	
	/**
	 * Checks the local socket state first, then makes a NOOP round trip expecting 200. Any
	 * IOException counts as not alive. Because this consumes one reply, it must not run while
	 * another reply is still unread.
	 */
	public boolean isAlive() {
		if (!socket.isConnected() || socket.isInputShutdown() || socket.isOutputShutdown()) {
			return false;
		} else {
			try {
				sendLine("NOOP");
				return expectReply("200");
			} catch (IOException e) {
				return false;
			}
		}
	}
	public boolean sendUser(String user) throws IOException {
		sendLine("user " + user);
		return expectReply("331");
	}
	
	/**
	 * The flush makes each command reach the server before its reply is awaited.
	 */
	public void sendLine(String line) throws IOException {
		writer.write(line);
		writer.write("\r\n");
		writer.flush();
		log("> " + line);
	}

}
