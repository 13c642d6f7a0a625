/*
 * Supplies a logged-in session to listeners. execute reuses a connected command from the stack, or
 * logs in afresh when there is none and a host is set. It then pushes the command back and fires
 * success, while any failure shows a dialog and fires reset. login runs connect, greeting, user,
 * password (prompting when none is stored), a directory change to the local user.home path,
 * transfer type "I" and the optional account. relogin reconnects the current command with the
 * stored credentials.
 */
package unnamed;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

public class LoginTask extends ConnectionTask {

	private String account;
	
	public boolean execute() {
		try {
			currentCommand = popCommand();
			if (currentCommand != null) {
				// Pushing the command back lets the next popCommand hand it out again, while
				// currentCommand also keeps it.
				pushCommand(currentCommand);
				fireSuccess(new SessionEvent(this));
				return true;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentComponent, e.getMessage());
		}
		fireReset(new SessionEvent(this));
		return false;
	}
	
	public Command popCommand() {
		Command command = super.popCommand();
		if (command == null && host != null) {
			try {
				command = login();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(parentComponent, e.getMessage());
			}
		}
		return command;
	}
	
	/**
	 * Returns null, with the session disconnected, when the user is rejected, or when the password
	 * is rejected after the error dialog.
	 */
	public Command login() throws FtpException {
		FtpSession session = new FtpSession();
		session.setAccount(account);
		session.connect(host, port);
		session.readGreeting();
		if (session.sendUser(user)) {
			if (password == null) {
				// The prompt's result is not checked, and on cancel password stays null.
				promptPassword("Please enter your password");
			}
			if (session.sendPassword(password)) {
				session.changeDirectory(System.getProperty("user.home"));
				session.setTransferType("I");
				if (account != null) {
					session.sendAccount(account);
				}
				return session;
			} else {
				JOptionPane.showMessageDialog(parentComponent, Messages.getString("err.noLogin"), Messages.getString("err.noConnect"), JOptionPane.ERROR_MESSAGE);
			}
		} 	
		session.disconnect();
		return null;
	}
	
	/**
	 * password is stored only when OK is pressed, and the return value says whether it was.
	 */
	public boolean promptPassword(String dialogText) {
		JTextComponent passwordField = new JPasswordField(20);
		Object[] params = {passwordField};
		if (JOptionPane.showConfirmDialog(parentComponent, params, dialogText, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			password = passwordField.getText();
			return true;
		}
		return false;
	}
	
	/**
	 * Needs a stored password and an existing currentCommand. When both user and password are
	 * accepted, it fires onFailure to the listeners, not onSuccess. A rejection or an FtpException
	 * gives false.
	 */
	public boolean relogin() {
		try {
			if (password == null) {
				return false;
			}
			currentCommand.connect(host, port);
			currentCommand.readGreeting();
			if (currentCommand.sendUser(user) && currentCommand.sendPassword(password)) {
					fireFailure(new SessionEvent(this));
					return true;
			} else {
				return false;
			}
		} catch (FtpException e) {
			JOptionPane.showMessageDialog(parentComponent, e.getMessage());
		}
		return false;
	}

	public void run() {
		execute();
	}
}
