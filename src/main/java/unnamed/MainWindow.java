/*
 * Builds the application frame, with an FtpPanel in the center and its connection bar on top
 * holding the toolbar. show sizes and centers the frame, makes it visible and then links the login
 * task and the panel both ways.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JToolBar;

public class MainWindow {

	public FtpPanel mainPanel;
	public LoginTask loginTask;
	public JFrame frame;
	private GridBagLayout layout;
	private JToolBar toolBar;


	public MainWindow() {
		loginTask = new LoginTask();
		mainPanel = new FtpPanel();
		layout = new GridBagLayout();
		frame = new JFrame();
		
		Container connectionBar = mainPanel.getConnectionBar();
		toolBar = mainPanel.getToolBar();
		
		Container container = frame.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(mainPanel, BorderLayout.CENTER);
		container.add(connectionBar, BorderLayout.NORTH);
		connectionBar.add(toolBar, null);
	}
	
	public static void main(String[] args) {
		new MainWindow().show();
	}

	/**
	 * The panel gets the task, the task reports to the panel, and dialogs raised by the task use
	 * the panel as their parent.
	 */
	public void wireListeners() {
		mainPanel.setLoginTask(loginTask);
		loginTask.addListener(mainPanel);
		loginTask.setParentComponent(mainPanel);
	}
	
	public void show() {
		// Centering uses the screen size: a 1280x800 screen puts the frame at (284, 190).
		Dimension size = new Dimension(712, 420);
		frame.setSize(size);
		frame.getRootPane().setOpaque(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("Rad FTP");

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation((screenSize.width - size.width) / 2,
				(screenSize.height - size.height) / 2);
		frame.setVisible(true);
		
		// Listeners are wired only after the frame is visible, so calling show twice installs the
		// login task on the panel again.
		wireListeners();
	}

}
