/*
 * A Runnable that holds connection settings, a stack of reusable commands and a list of session
 * listeners. run calls the subclass's execute, which takes a command through popCommand and
 * reports through fireSuccess, fireFailure or fireReset. reset disconnects the current command,
 * empties the stack and tells listeners.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class ConnectionTask implements Runnable {

	public Vector listeners;
	public Stack commands;
	public String host;
	public String password;
	public Command currentCommand;
	public int port;
	/**
	 * This field is static, so setting it on any task changes the dialog parent for every task.
	 */
	public static JComponent parentComponent;
	public String user;
	
	public ConnectionTask() {
		commands = new Stack();
		listeners = new Vector();
	}
	
	public void addListener(SessionListener listener) {
		// The list is cloned and swapped rather than changed in place, and a listener already
		// present is not added twice.
		Vector newList = (listeners == null ? new Vector(2) : (Vector) listeners.clone());
		if (!newList.contains(listener)) {
			newList.addElement(listener);
			listeners = newList;
		}
	}
	
	/**
	 * A null command, left by a run that found the pool empty, is not kept.
	 */
	public void pushCommand(Command command) {
		if (command != null) {
			commands.push(command);
		}
	}
	
	abstract public boolean execute();
	
	public void reset() {
		if (currentCommand != null) {
			currentCommand.disconnect();
		}
		commands.clear();
		fireReset(new SessionEvent(this));
	}
	
	public void fireReset(SessionEvent value) {
		if (listeners != null) {
			// The count is read once, so a listener added during the loop is not called in this
			// pass.
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SessionListener) listeners.elementAt(i)).onReset(value);
			}
		}
	}
	
	public void fireSuccess(SessionEvent value) {
		if (listeners != null) {
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SessionListener) listeners.elementAt(i)).onSuccess(value);
			}
		}
	}
	
	public void fireFailure(SessionEvent value) {
		if (listeners != null) {
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SessionListener) listeners.elementAt(i)).onFailure(value);
			}
		}
	}
	
	/**
	 * Pops and drops commands until it finds one that is still connected, and returns null once
	 * the stack is empty. Each stale command adds one level of recursion.
	 */
	public Command popCommand() {
		if (!commands.isEmpty()) {
			Command command = (Command) commands.pop(); 
			return (command.isConnected() ? command : popCommand());
		} else {
			return null;
		}
	}
	
	public void run() {
		execute();
	}
	
	public void setParentComponent(JComponent component) {
		parentComponent = component;
	}
	
	public void setHost(String newHost) {
		host = newHost;
	}
	
	public void setPassword(String newPassword) {
		password = newPassword;
	}
	
	public void setUser(String newUser) {
		user = newUser;
	}
	
	public void setPort(int newPort) {
		port = newPort;
	}
	
	/**
	 * Of the settings, only the port is applied here.
	 */
	public void applySettings(int loginPort) {
		setPort(loginPort);
	}
}
