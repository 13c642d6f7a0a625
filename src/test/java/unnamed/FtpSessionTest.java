/*
 * Runs FtpSession, as LoginTask creates it, against the embedded server. The tests cover logging
 * in and listing, a download and an upload in each data connection mode, a refused password, and
 * refused renames. The recorded commands and the dropped command from FtpTestSupport let them
 * check which data command went out and what a closed connection leads to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The FTP session as LoginTask makes it, against the embedded server.
 */
public class FtpSessionTest extends FtpTestSupport {

	/**
	 * Returns null when the login fails. Otherwise it sets the data mode and points local names at
	 * the temporary local folder, so transfers land there.
	 */
	private Command login(String password, int mode) throws Exception {
		LoginTask task = new LoginTask();
		task.setHost("localhost");
		task.setPort(port);
		task.setUser("demo");
		task.setPassword(password);
		Command command = task.login();
		if (command != null) {
			command.setConnectMode(mode);
			command.setLocalDirectory(localRoot.getAbsolutePath());
		}
		return command;
	}

	@Test
	public void logsInAndLists() throws Exception {
		write(new File(remoteRoot, "a file.txt"), "hello");
		new File(remoteRoot, "dir").mkdir();
		Command command = login("demo", ConnectMode.PASSIVE);
		// After login the remote directory is the user's home, which the server shows as /.
		assertEquals("/", command.getRemoteDirectory());
		List files = command.listFiles(".");
		List names = new ArrayList();
		for (int i = 0; i < files.size(); i++) {
			RemoteFile file = (RemoteFile) files.get(i);
			names.add(file.getName());
			// Only dir may be flagged as a directory.
			assertEquals(file.getName().equals("dir"), file.getEntry().isDirectory());
		}
		Collections.sort(names);
		assertEquals("[a file.txt, dir]", names.toString());
		assertTrue(command.changeDirectory("dir"));
		assertEquals("/dir", command.getRemoteDirectory());
	}

	@Test
	public void transfersInPassiveAndActiveMode() throws Exception {
		transfer(ConnectMode.PASSIVE, "PASV");
		transfer(ConnectMode.ACTIVE, "PORT");
	}

	private void transfer(int mode, String dataCommand) throws Exception {
		// The CRLF and the accented character check that the bytes arrive unchanged in both
		// directions.
		String content = "bytes for " + dataCommand + "\r\n\u00e9";
		write(new File(remoteRoot, "down.txt"), content);
		// Clearing the record first means the check below sees only this round's commands.
		commands.clear();
		Command command = login("demo", mode);
		command.downloadFile("down.txt", "got.txt", new ProgressTransfer());
		assertEquals(content, read(new File(localRoot, "got.txt")));
		assertTrue(command.uploadFile("got.txt", "up.txt", new ProgressTransfer()));
		assertEquals(content, read(new File(remoteRoot, "up.txt")));
		// Upper-casing the record makes the check independent of case.
		assertTrue(commands.toString(), commands.toString().toUpperCase().indexOf(dataCommand) != -1);
		command.disconnect();
	}

	@Test
	public void refusedPasswordGivesNoSession() throws Exception {
		// The refused login shows a dialog and waits. answerLater presses OK on it from another
		// thread and collects what it showed.
		StringBuffer shown = answerLater(null, "OK");
		assertNull(login("wrong", ConnectMode.PASSIVE));
		joinWorkers();
		assertTrue(shown.toString(), shown.toString().indexOf(Messages.getString("err.noLogin")) != -1);
	}

	@Test
	public void refusedRenameThrows() throws Exception {
		Command command = login("demo", ConnectMode.PASSIVE);
		try {
			command.renameFile("missing.txt", "other.txt");
			fail();
		} catch (FtpException e) {
			// refused
		}
		write(new File(remoteRoot, "a.txt"), "a");
		// The server now answers RNTO by closing the connection. RNFR still succeeds, and the
		// second step fails with an empty reply.
		dropped = "RNTO";
		try {
			command.renameFile("a.txt", "other.txt");
			fail();
		} catch (FtpException e) {
			// the closed connection gives no reply text
			assertEquals("", e.getMessage());
		}
	}
}
