package unnamed;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * An embedded Apache FtpServer on a loopback port with the user demo/demo, the main window as
 * the program builds it, and ways to drive it as a user would.
 */
public abstract class FtpTestSupport {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected FtpServer server;
	protected int port;
	protected File remoteRoot;
	protected File localRoot;
	/** The command lines the server received. */
	protected List commands = Collections.synchronizedList(new ArrayList());
	/** A command the server answers by closing the connection. */
	protected String dropped = "";
	protected MainWindow window;
	protected FtpPanel panel;

	@Before
	public void startServer() throws Exception {
		remoteRoot = temp.newFolder("remote");
		localRoot = temp.newFolder("local");
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port. The port actually used is read back after the
		// server starts.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
		// Passwords are stored and compared as plain text, so demo matches.
		userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = userManagerFactory.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("demo");
		user.setPassword("demo");
		user.setHomeDirectory(remoteRoot.getAbsolutePath());
		// WritePermission lets the user upload, rename and delete.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		Map ftplets = new HashMap();
		ftplets.put("recorder", new DefaultFtplet() {
			public FtpletResult beforeCommand(org.apache.ftpserver.ftplet.FtpSession session, FtpRequest request) {
				commands.add(request.getRequestLine());
				// DISCONNECT closes the session instead of running the command. dropped starts
				// empty, so by default no command matches it.
				return (request.getCommand().equals(dropped) ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT);
			}
		});
		serverFactory.setFtplets(ftplets);
		server = serverFactory.createServer();
		server.start();
		// This is the port the tests connect to.
		port = serverFactory.getListener("default").getPort();
	}

	@After
	public void stopServer() throws Exception {
		if (window != null) {
			// This runs only for tests that opened the window. The login task is reset before its
			// frame is disposed.
			window.loginTask.reset();
			window.frame.dispose();
		}
		server.stop();
	}

	protected void openWindow() throws Exception {
		window = new MainWindow();
		window.show();
		panel = window.mainPanel;
		// Waits until the events the new window queued have run.
		idle();
	}

	/**
	 * Logs in from the connection bar: host, user, Connect and the password prompt.
	 */
	protected void showLocalRoot() {
		// Types the local root into the local path field and fires its action, as pressing Enter
		// would.
		panel.localPathField.setText(localRoot.getAbsolutePath());
		panel.localPathField.postActionEvent();
	}

	protected String connect() throws Exception {
		// Gives the login task the embedded server's port before Connect is pressed.
		window.loginTask.applySettings(port);
		return login();
	}

	/**
	 * Returns what the dialogs showed when the password was asked for.
	 */
	protected String login() throws Exception {
		// The connection bar's first two text fields, in component order, are taken as the host
		// and user fields.
		List fields = find(panel.getConnectionBar(), JTextComponent.class);
		((JTextComponent) fields.get(0)).setText("localhost");
		((JTextComponent) fields.get(1)).setText("demo");
		// clickLater queues the click, which leaves this thread free to wait for the password
		// prompt that Connect opens. answer types demo into it and presses OK.
		clickLater(button(panel.getConnectionBar(), Messages.getString("connect")));
		String shown = answer("demo", "OK");
		joinWorkers();
		return shown;
	}

	protected static void idle() throws Exception {
		// invokeAndWait returns only after every event queued before this empty task has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Waits for the program's worker threads: the login, transfer and delete threads.
	 */
	protected static void joinWorkers() throws Exception {
		// Ten spare slots allow for threads started after counting, since enumerate fills at most
		// the array's length.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		int count = Thread.enumerate(threads);
		for (int i = 0; i < count; i++) {
			// Threads with default names are taken as the program's workers, and answerLater's
			// Thread-answer matches the same prefix. Each is given up to 20 seconds. The current
			// thread is skipped so it never joins itself.
			if (threads[i].getName().startsWith("Thread-") && threads[i] != Thread.currentThread()) {
				threads[i].join(20000);
			}
		}
		// Then lets the events the workers queued run to the end.
		idle();
	}

	protected static void clickLater(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * Waits for a showing dialog with the button, types the text into its first text field when
	 * there is one, and presses the button. Returns the text of every dialog then showing.
	 */
	protected static String answer(String text, String buttonText) throws Exception {
		// Polls until such a dialog shows, or fails the test.
		JDialog dialog = dialogWith(buttonText);
		// The text is captured before the click, while the dialog is still showing.
		String shown = showing();
		List fields = find(dialog, JTextComponent.class);
		if (text != null && !fields.isEmpty()) {
			((JTextComponent) fields.get(0)).setText(text);
		}
		button(dialog, buttonText).doClick();
		idle();
		return shown;
	}

	protected static JDialog dialogWith(String buttonText) throws Exception {
		// Polls up to 200 times, 50 ms apart, about ten seconds in all.
		for (int tries = 0; tries < 200; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing() && button(windows[i], buttonText) != null) {
					return (JDialog) windows[i];
				}
			}
			Thread.sleep(50);
		}
		// fail throws, so the null return is never reached.
		fail("no dialog with " + buttonText);
		return null;
	}

	/**
	 * Unlike dialogWith, looks only once and returns null when no showing dialog has this title.
	 */
	protected static JDialog dialog(String title) {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof JDialog && windows[i].isShowing() && title.equals(((JDialog) windows[i]).getTitle())) {
				return (JDialog) windows[i];
			}
		}
		return null;
	}

	/**
	 * Answers a dialog from another thread, for a call that shows it and waits; joinWorkers waits
	 * for the answer.
	 */
	protected static StringBuffer answerLater(final String text, final String buttonText) {
		final StringBuffer shown = new StringBuffer();
		new Thread(new Runnable() {
			public void run() {
				try {
					shown.append(answer(text, buttonText));
				} catch (Throwable e) {
					// Any failure, including dialogWith's assertion error, goes into the buffer
					// instead of being lost on this thread.
					shown.append(e);
				}
			}
		}, "Thread-answer").start();
		return shown;
	}

	protected static String showing() {
		StringBuffer text = new StringBuffer();
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof JDialog && windows[i].isShowing()) {
				// Each dialog adds its title line, then one line per label.
				text.append(((JDialog) windows[i]).getTitle()).append("\n").append(text(windows[i]));
			}
		}
		return text.toString();
	}

	protected static String text(Container container) {
		StringBuffer text = new StringBuffer();
		List labels = find(container, JLabel.class);
		for (int i = 0; i < labels.size(); i++) {
			text.append(((JLabel) labels.get(i)).getText()).append("\n");
		}
		return text.toString();
	}

	protected static AbstractButton button(Container container, String text) {
		List buttons = find(container, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++) {
			if (text.equals(((AbstractButton) buttons.get(i)).getText())) {
				return (AbstractButton) buttons.get(i);
			}
		}
		return null;
	}

	/**
	 * Walks the component tree depth-first. A match is added before its own children, so the
	 * result follows the order of the components.
	 */
	protected static List find(Container container, Class type) {
		List found = new ArrayList();
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				found.addAll(find((Container) children[i], type));
			}
		}
		return found;
	}

	protected static int row(JTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++) {
			// Compares against the model's name column. Returns -1 when no row has the name.
			if (name.equals(table.getModel().getValueAt(i, 1))) {
				return i;
			}
		}
		return -1;
	}

	protected static List names(JTable table) {
		List names = new ArrayList();
		for (int i = 0; i < table.getRowCount(); i++) {
			names.add(table.getModel().getValueAt(i, 1));
		}
		return names;
	}

	protected static void select(final JTable table, final String[] names) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.clearSelection();
				for (int i = 0; i < names.length; i++) {
					// Adds each named row to the selection, so several rows can be selected at
					// once.
					table.addRowSelectionInterval(row(table, names[i]), row(table, names[i]));
				}
			}
		});
	}

	/**
	 * Mouse clicks at the top left of a table cell or a header column.
	 */
	protected static void click(final Component component, final Rectangle cell, final int count) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The 2-pixel offset puts the point inside the rectangle. The event is handed
				// straight to the component rather than posted to the event queue.
				component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						0, cell.x + 2, cell.y + 2, count, false));
			}
		});
	}

	protected static void doubleClick(JTable table, String name) throws Exception {
		select(table, new String[] { name });
		// Selects the row first, then sends one event with a click count of 2 on its name cell.
		click(table, table.getCellRect(row(table, name), 1, true), 2);
	}

	protected static File write(File file, String content) throws IOException {
		// Creates any missing parent folders first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Written as UTF-8, the same encoding that read uses.
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
