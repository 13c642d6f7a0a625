/*
 * Builds a two-pane transfer window and reacts to session events from a LoginTask. The local file
 * table sits on the left and the remote table on the right, with upload and download buttons
 * between them, path fields with cd buttons above them, a tool bar and a connection bar. A
 * successful login takes a Command from the login task's pool as the main connection, binds it to
 * the remote model and lists its folder. Download, upload and remote delete each run on a new
 * thread with their own pooled Command, which they point at the current folders and push back when
 * they end. setLoginTask must be called before connecting, changing settings or starting a
 * transfer, because those paths read loginTask. The static helpers at the end let the anonymous
 * workers reach private members.
 */
package unnamed;

import com.radinks.net.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class FtpPanel extends JPanel implements SessionListener
{
  /**
   * One listener object serves several controls, such as a button, a path field and a menu item,
   * and the handlers look at the event source to decide which table or text field to act on.
   */
  public ActionListener cdListener;
  public ActionListener deleteListener;
  public ActionListener downloadListener;
  public ActionListener lcdListener;
  public ActionListener mkdirListener;
  public ActionListener renameListener;
  public ActionListener uploadListener;
  public JButton cdButton;
  public JButton downloadButton, downloadToolButton;
  public JButton lcdButton;
  public JButton listButton;
  public JButton detailsButton;
  public JButton refreshButton;
  public JButton settingsButton;
  public JButton uploadButton, uploadToolButton;
  /**
   * Main command, taken from the login task's pool in setLoginTask or onSuccess, and null while
   * the pool is empty. Worker threads transfer with their own pooled command and only copy folders
   * from this one.
   */
  private Command connection;
  public LoginTask loginTask;
  /**
   * Minimum size of both scroll panes, 314 by 293 pixels.
   */
  public Dimension tableSize;
  public GridBagLayout mainLayout;
  public GridBagLayout localPathLayout;
  public GridBagLayout remotePathLayout;
  public GridLayout buttonGridLayout;
  public JTableHeader localHeader;
  public JTableHeader remoteHeader;
  public IconLoader iconLoader;
  public JDialog connectDialog;
  public JPanel localPathPanel;
  public JPanel remotePathPanel;
  /**
   * Assigned in the constructor to remoteMouseHandler, so this menu and that mouse listener are
   * one object; localPopupMenu is likewise localMouseHandler.
   */
  public final JPopupMenu remotePopupMenu;
  public final JPopupMenu localPopupMenu;
  public JToolBar toolBar;
  public JMenuItem cdMenuItem, 
	       deleteMenuItem, 
	       mkdirMenuItem,
	       propertiesMenuItem,
	       renameMenuItem,
	       rmdirMenuItem,
	       uploadMenuItem,
	       localCdMenuItem, 
	       chgrpMenuItem,
	       chmodMenuItem,
	       chownMenuItem,
	       localDeleteMenuItem,
	       localMkdirMenuItem,
	       localPropertiesMenuItem,
	       localRenameMenuItem,
           localRmdirMenuItem, 
           downloadMenuItem;
  public JPanel buttonPanel;
  public FileTable localTable;
  public FileTable remoteTable;
  /**
   * Its menu, remotePopupMenu, holds cd, rename, upload, delete, mkdir, rmdir and properties;
   * initMenus attaches it to the local table, its scroll pane and its header.
   */
  public PopupHandler remoteMouseHandler = new PopupHandler();
  private FileTableModel localModel; 
  private FileTableModel remoteModel;
  /**
   * Labels of the overwrite prompt. showOptionDialog returns the index of the chosen label, so the
   * first one, index 0, matches JOptionPane.YES_OPTION.
   */
  private Object[] optionLabels;
  /**
   * Its menu, localPopupMenu, holds the download and ownership items; initMenus attaches it to the
   * remote table, its scroll pane and its header.
   */
  public PopupHandler localMouseHandler = new PopupHandler();
  /**
   * Must stay declared above connectionBar: field initializers run in text order, and the bar's
   * initializer already calls translate, which reads messages.
   */
  public Messages messages = new Messages();
  public JScrollPane localScroll;
  public JScrollPane remoteScroll;
  /**
   * Read from the system property; it joins local paths in the transfer workers and marks a typed
   * path as absolute in resolveLocalFile.
   */
  public String fileSeparator;
  /**
   * One settings object is handed to both table models and read by the download, upload and delete
   * workers, so a change made in the dialog reaches later runs.
   */
  public ConnectionSettingsPanel settings = new ConnectionSettingsPanel();
  /**
   * Tool bar with host and user fields and connect and disconnect buttons; the panel's constructor
   * later adds toolBar at its end, so getConnectionBar returns both sets of controls.
   */
  private JToolBar connectionBar = new JToolBar()
  {
     private JTextField hostField; 
     private BorderLayout borderLayout;
     private JButton connectButton;
     private JTextField userField;
     private JPasswordField passwordField = new JPasswordField();
     private JToolBar innerBar;
     private JPanel hostPanel;
     public  ActionListener actionListener; 
     private JButton disconnectButton;
     // Thread of the latest login attempt; each connect makes a new one, since a Thread can be
     // started only once.
     public Thread thread;
     private final FtpPanel panel;
	 
     {
	// This initializer runs while FtpPanel's fields are being initialized, before the FtpPanel
	// constructor body, so it may use fields declared above it, such as messages; loginTask is
	// only read later, when a button is pressed.
	panel = FtpPanel.this;
	borderLayout = new BorderLayout();
	innerBar = new JToolBar();
	hostPanel = new JPanel();
	connectButton = new JButton();
	userField = new JTextField();
	disconnectButton = new JButton();
	hostField = new JTextField();
	// Shared by the connect button and the user field, so pressing Enter in the user field also
	// starts a login; the host field has no listener.
	actionListener = new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
	        connectAction(evt);
	    }
	};
	connectButton.setText(FtpPanel.translate(panel, "connect"));
	connectButton.addActionListener(actionListener);
	userField.setMinimumSize(new Dimension(30, 20));
	userField.setPreferredSize(new Dimension(62, 25));
	userField.addActionListener(actionListener);
	disconnectButton.setText(FtpPanel.translate(panel, "disconnect"));
	disconnectButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
	        disconnectAction(evt);
	    }
	});
	hostField.setMinimumSize(new Dimension(30, 25));
	hostField.setPreferredSize(new Dimension(145, 25));
	hostPanel.setOpaque(false);
	hostPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	hostPanel.add(new JLabel(FtpPanel.translate(panel, "host")));
	hostPanel.add(hostField);
	hostPanel.add(new JLabel(FtpPanel.translate(panel, "user")));
	hostPanel.add(userField);
	hostPanel.add(connectButton);
	hostPanel.add(disconnectButton);
	add(hostPanel, null);
     }
 
     // An empty host returns before anything is reset. Each attempt clears any earlier password
     // and runs the login task on a fresh thread.
     public void connectAction(ActionEvent actionevent)
     {
        // Holds the login task's lock while resetting and filling in fields, so a second click
        // cannot change the user or host between reset and start.
        synchronized(panel.loginTask)
        {   
        if(hostField.getText() == null || hostField.getText().equals(""))
            return;
        panel.loginTask.reset();
        panel.loginTask.setUser(userField.getText());
        panel.loginTask.setHost(hostField.getText());
        panel.loginTask.setPassword(null);
        thread = new Thread(panel.loginTask);
        // The dialog is shown before the thread starts, so connectDialog already refers to it when
        // onSuccess or onReset hide it.
        showConnectDialog();
        thread.start();
        }
     }

     // Only resets the login task; the main connection field keeps its value, and the remote list
     // is cleared in onReset.
     public void disconnectAction(ActionEvent actionevent)
     {
    	panel.loginTask.reset();
     }

     // An empty options array makes the pane show no buttons, so the dialog closes only from code
     // or its window controls. It is not modal: a modal dialog would block in setVisible, and
     // connectAction would not reach thread.start.
     private void showConnectDialog()
     {
        Object options[] = new Object[0];
        JOptionPane connectPane = new JOptionPane();
        connectPane.setOptions(options);
        connectPane.setOptionType(JOptionPane.DEFAULT_OPTION);
        connectPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        connectPane.setMessage((new StringBuffer()).append(FtpPanel.translate(panel, "mess.connect1")).append(hostField.getText()).append("\n").append(FtpPanel.translate(panel, "mess.wait")).toString());
        // Kept on the panel, where onSuccess and onReset hide it.
        panel.connectDialog = connectPane.createDialog(getParent(), "Transfer Client");
        panel.connectDialog.setModal(false);
        panel.connectDialog.setVisible(true);
     }};

     
  public JTextField localPathField;
  public JTextField remotePathField;
  private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

  /**
   * Creates every component first, then the listeners, then configures and lays out the panel.
   */
  public FtpPanel()
  {
    iconLoader = new IconLoader();
    fileSeparator = System.getProperty("file.separator");
    // The two final menu fields are assigned here; the handlers themselves were made by field
    // initializers before this body runs.
    remotePopupMenu = remoteMouseHandler;
    localPopupMenu = localMouseHandler;
    renameMenuItem = new JMenuItem();
    uploadMenuItem = new JMenuItem();
    deleteMenuItem = new JMenuItem();
    propertiesMenuItem = new JMenuItem();
    localRenameMenuItem = new JMenuItem();
    downloadMenuItem = new JMenuItem();
    localDeleteMenuItem = new JMenuItem();
    localPropertiesMenuItem = new JMenuItem();
    chmodMenuItem = new JMenuItem();
    chownMenuItem = new JMenuItem();
    localModel = new LocalFileModel();
    remoteModel = new RemoteFileModel();
    mainLayout = new GridBagLayout();
    localScroll = new JScrollPane();
    remoteScroll = new JScrollPane();
    tableSize = new Dimension(314, 293);
    remoteTable = new FileTable();
    localTable = new FileTable();
    localHeader = localTable.getTableHeader();
    remoteHeader = remoteTable.getTableHeader();
    buttonPanel = new JPanel();
    localPathPanel = new JPanel();
    remotePathPanel = new JPanel();
    buttonGridLayout = new GridLayout();
    localPathField = new JTextField();
    localPathLayout = new GridBagLayout();
    remotePathField = new JTextField();
    remotePathLayout = new GridBagLayout();
    cdButton = new JButton();
    lcdButton = new JButton();
    downloadButton = new JButton();
    uploadButton = new JButton();
    uploadToolButton = new JButton();
    listButton = new JButton();
    detailsButton = new JButton();
    refreshButton = new JButton();
    settingsButton = new JButton();
    downloadToolButton = new JButton();
    toolBar = new JToolBar();
    mkdirMenuItem = new JMenuItem();
    rmdirMenuItem = new JMenuItem();
    cdMenuItem = new JMenuItem();
    chgrpMenuItem = new JMenuItem();
    localMkdirMenuItem = new JMenuItem();
    localRmdirMenuItem = new JMenuItem();
    localCdMenuItem = new JMenuItem();
    // Sets the wait cursor and starts the upload thread, which sets the cursor back once its size
    // count is done or its setup fails.
    uploadListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        setCursor(getWaitCursor(FtpPanel.this));
        uploadFiles(paramActionEvent);
      }
    };
    renameListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        renameSelected(paramActionEvent);
      }
    };
    // As with upload, the download worker restores the cursor after counting or on failure.
    downloadListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        setCursor(getWaitCursor(FtpPanel.this));
        downloadFiles(paramActionEvent);
      }
    };
    deleteListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        deleteSelected(paramActionEvent);
      }
    };
    mkdirListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        makeDirectory(paramActionEvent);
      }
    };
    cdListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        changeRemoteDirectory(paramActionEvent);
      }
    };
    lcdListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        changeLocalDirectory(paramActionEvent);
      }
    };
    // Index 0 is the overwrite label and the dialog's default; index 1 cancels.
    optionLabels = new Object[] { getString("over"), getString("cancel") };
    localModel.setSettings(settings);
    remoteModel.setSettings(settings);
    setBackground(null);
    setLayout(mainLayout);
    remoteTable.setModel(remoteModel);
    localTable.setModel(localModel);
    // fitColumns runs after setModel, since the table builds its columns from the model it has
    // just been given.
    remoteTable.fitColumns();
    localTable.fitColumns();
    localScroll.setMinimumSize(tableSize);
    remoteScroll.setMinimumSize(tableSize);
    downloadButton.setMaximumSize(new Dimension(50, 33));
    downloadButton.setMinimumSize(new Dimension(50, 33));
    downloadButton.setIcon(iconLoader.getIcon("download.png"));
    downloadButton.setToolTipText(getString("download"));
    downloadToolButton.setToolTipText(getString("download"));
    downloadButton.setActionCommand("Download");
    uploadButton.setMaximumSize(new Dimension(50, 33));
    uploadButton.setMinimumSize(new Dimension(50, 33));
    uploadButton.setIcon(iconLoader.getIcon("upload.png"));
    uploadButton.setToolTipText(getString("upload"));
    uploadToolButton.setToolTipText(getString("upload"));
    uploadButton.setActionCommand("Upload");
    downloadButton.addActionListener(downloadListener);
    downloadToolButton.addActionListener(downloadListener);
    downloadMenuItem.addActionListener(downloadListener);
    uploadButton.addActionListener(uploadListener);
    uploadToolButton.addActionListener(uploadListener);
    buttonPanel.setLayout(buttonGridLayout);
    // With rows set to 2 and columns left at 0, the two buttons stack, upload above download.
    buttonGridLayout.setRows(2);
    lcdButton.setText(getString("cd"));
    lcdButton.addActionListener(lcdListener);
    // Enter in the local path field fires lcdListener with the field as source, so
    // changeLocalDirectory resolves the typed text.
    localPathField.addActionListener(lcdListener);
    localPathPanel.setLayout(localPathLayout);
    remotePathPanel.setLayout(remotePathLayout);
    cdButton.setText(getString("cd"));
    cdButton.addActionListener(cdListener);
    // Enter in the remote path field likewise changes to the typed remote path.
    remotePathField.addActionListener(cdListener);
    uploadToolButton.setIcon(iconLoader.getIcon("upload.png"));
    listButton.setToolTipText(getString("list"));
    listButton.setIcon(iconLoader.getIcon("view_detailed.png"));
    listButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        showListView(paramActionEvent);
      }
    });
    detailsButton.setToolTipText(getString("details"));
    detailsButton.setIcon(iconLoader.getIcon("view_multicolumn.png"));
    refreshButton.setToolTipText(getString("refresh"));
    refreshButton.setIcon(iconLoader.getIcon("reload.png"));
    settingsButton.setToolTipText(getString("setings"));
    settingsButton.setIcon(iconLoader.getIcon("configure.png"));
    // After the settings dialog, the login settings go to the login task and the connect mode to
    // the main connection; commands taken from the pool later get the mode in createConnection.
    settingsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        settings.showDialog();
        loginTask.applySettings(settings.getLoginSettings());
        if (getConnection(FtpPanel.this) != null)
          getConnection(FtpPanel.this).setConnectMode(settings.getConnectMode());
      }
    });
    refreshButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        refreshRemote(paramActionEvent);
      }
    });
    detailsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        showDetailsView(paramActionEvent);
      }
    });
    downloadToolButton.setIcon(iconLoader.getIcon("download.png"));
    // Grid columns are 0 for local, 1 for the buttons and 2 for remote; row 0 holds the path
    // panels and row 1 the tables. The local pane spans rows 1 and 2, and nothing else is placed
    // in row 2. All weights are 0.
    add(localScroll, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(remoteScroll, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    buttonPanel.add(uploadButton, null);
    buttonPanel.add(downloadButton, null);
    add(localPathPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 20, 0), 0, 0));
    // The path field takes all spare width through weightx 1.0, while the cd button keeps its
    // preferred size.
    localPathPanel.add(localPathField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    localPathPanel.add(lcdButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(remotePathPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 20, 0), 0, 0));
    remotePathPanel.add(remotePathField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    remotePathPanel.add(cdButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    localScroll.getViewport().add(localTable);
    remoteScroll.getViewport().add(remoteTable);
    // Must follow the listener assignments above, because initMenus passes those fields to
    // addActionListener; called earlier, it would pass null.
    initMenus();
    toolBar.add(refreshButton);
    toolBar.add(listButton);
    toolBar.add(detailsButton);
    toolBar.add(uploadToolButton);
    toolBar.add(downloadToolButton);
    toolBar.add(settingsButton);
    // The tool bar is placed inside the connection bar, not in this panel; getToolBar still
    // returns it.
    connectionBar.add(toolBar, null);
  }
  
  /**
   * A popup menu that is also its own mouse listener. A click on a table header sorts that column,
   * a right click on a table or scroll pane opens this menu, and a double click on a folder row
   * opens that folder.
   */
  public class PopupHandler extends JPopupMenu
    implements MouseListener
  {

    /**
     * Always edits the owner's localPopupMenu, whichever handler it is called on; removing an item
     * that is not in the menu does nothing.
     */
    public void hideOwnershipItems()
    {
      owner.localPopupMenu.remove(owner.chownMenuItem);
      owner.localPopupMenu.remove(owner.chmodMenuItem);
      owner.localPopupMenu.remove(owner.chgrpMenuItem);
    }

    /**
     * add appends, so the three items land after whatever the menu already holds; in initMenus
     * that is after the trailing separator.
     */
    public void showOwnershipItems()
    {
      owner.localPopupMenu.add(owner.chownMenuItem);
      owner.localPopupMenu.add(owner.chmodMenuItem);
      owner.localPopupMenu.add(owner.chgrpMenuItem);
    }

    /**
     * The column comes from the point saved by mouseClicked. A model that is not a
     * BaseFileTableModel raises ClassCastException, which is ignored, so the click does nothing.
     */
    private void sortColumn(MouseEvent paramMouseEvent)
    {
      try
      {
        JTableHeader header = (JTableHeader)paramMouseEvent.getSource();
        ((BaseFileTableModel)header.getTable().getModel()).sortByColumn(header.columnAtPoint(this.lastClick));
      }
      catch (ClassCastException e)
      {
      }
    }

    public PopupHandler()
    {
    	owner = FtpPanel.this;
    }

    /**
     * lastClick is stored first because both sortColumn and showRowPopup read it.
     */
    public void mouseClicked(MouseEvent paramMouseEvent)
    {
      this.lastClick = paramMouseEvent.getPoint();
      if (!(paramMouseEvent.getSource() instanceof JTableHeader))
        showRowPopup(paramMouseEvent);
      else
        sortColumn(paramMouseEvent);
    }

    public void mouseEntered(MouseEvent paramMouseEvent) {}

    public void mouseExited(MouseEvent paramMouseEvent) {}

    public void mousePressed(MouseEvent paramMouseEvent) {}

    public void mouseReleased(MouseEvent paramMouseEvent) {}

    /**
     * A right click opens the menu at the click point of the source component unless the menu is
     * already open. Otherwise only a double click on a row acts; a scroll pane source fails the
     * JTable cast, and that click is ignored.
     */
    private void showRowPopup(MouseEvent paramMouseEvent)
    {
      // BUTTON3_MASK is the right button. A right click only shows the menu and never selects or
      // navigates.
      if ((paramMouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
      {
        if (!isVisible())
        {
          pack();
          show((Component)paramMouseEvent.getSource(), paramMouseEvent.getX(), paramMouseEvent.getY());
        }
        return;
      }
      try
      {
        JTable table = (JTable)paramMouseEvent.getSource();
        // rowAtPoint gives -1 for a click below the last row, so a double click on empty space
        // does nothing.
        int i = table.rowAtPoint(this.lastClick);
        if ((i != -1) && (paramMouseEvent.getClickCount() == 2))
        {
          // Each call passes the table as the event source, which makes the change methods use the
          // selected row instead of the path field.
          if (paramMouseEvent.getSource() == owner.remoteTable)
            owner.changeRemoteDirectory(new ActionEvent(owner.remoteTable, 1, ""));
          else
            owner.changeLocalDirectory(new ActionEvent(owner.localTable, 1, "lcd"));
        }
      }
      catch (ClassCastException e)
      {
      }
    }

    /**
     * Null until the first click; only mouseClicked sets it.
     */
    private Point lastClick;
    private final FtpPanel owner;

  }

  /**
   * Does nothing without a main connection. From localCdMenuItem or a double click on the remote
   * table, it opens the selected row if that row is a folder: for a row "docs", the model builds
   * the full path and writes it into the path field. From any other source, it changes to the
   * typed path unless the field is empty. changeRemoteDir reports failures while the wait cursor
   * is still shown.
   */
  public void changeRemoteDirectory(ActionEvent paramActionEvent)
  {
    if (this.connection == null)
      return;
    setCursor(this.waitCursor);
    if ((paramActionEvent.getSource() == this.localCdMenuItem) || (paramActionEvent.getSource() == this.remoteTable))
        synchronized(remoteTable)
        {
	      int i = remoteTable.getSelectedRow();
	      if (i != -1 && ((RemoteFile) remoteModel.getEntry(i)).getEntry().isDirectory())
	      {
		      remotePathField.setText(this.remoteModel.getFullPath(i));
		      changeRemoteDir(remotePathField.getText());
		      // changeRemoteDir already sets the current path. This sets it again after the path
		      // field is updated.
		      remoteModel.setCurrentPath(connection.getRemoteDirectory());
	      }
      }
    else if (!remotePathField.getText().equals(""))
        changeRemoteDir(remotePathField.getText());
    setCursor(null);
   }

 
  /**
   * Runs the download on a new thread. Under the remote model's lock, it takes a pooled command,
   * moves it to the main connection's local and remote folders and copies the selected entries. It
   * then counts the total size, restores the cursor and downloads each entry, stopping on the
   * first error or when the transfer stops running. finish returns the command to the pool.
   */
  public void downloadFiles(ActionEvent paramActionEvent)
  {

    new Thread(new Runnable()
    {
      public void run()
      {
          
        final int[] selectedRows = panel.remoteTable.getSelectedRows();
        // The array's runtime type is FileListing[], so each stored entry must be a FileListing,
        // or the store throws ArrayStoreException.
        RemoteFile fileList[] = new FileListing[selectedRows.length];
        transfer.setRunning(true);
        transfer.setCancelled(true);  
        try
        {
    	// The delete worker locks the same model, so the two never set up their commands and copy
    	// rows at the same time.
    	synchronized(getRemoteModel(panel))
    	{        
          // A pooled command is taken here, and an empty pool fails the run. finish() pushes the
          // command back.
          command = openConnection(panel);
          // A null command means the pool was empty; the throw lands in the catch below, which
          // reports the error and still calls finish.
          if(command == null)
              throw new FtpException(FtpPanel.translate(panel, "err.noDownload"));
          command.setLocalDirectory(getConnection(panel).getLocalDirectory());
          command.changeDirectory(getConnection(panel).getRemoteDirectory());
          for (int i = 0; i < selectedRows.length; i++)
            fileList[i] = (RemoteFile)getRemoteModel(panel).getEntry(selectedRows[i]);
          ((ListCommand)command).setShowHidden(new Boolean(panel.settings.isShowHidden())); 
    	}
	// The count runs outside the lock. countEntry sends a folder through downloadDirectory in mode
	// 0, so the count pass also enters remote folders and creates the matching local folders.
	for (int i = 0; i < selectedRows.length; i++)
	  countEntry(fileList[i]);
     	} catch (FtpException fe)
     	{
          panel.setCursor(null);
	  FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noDownload"));
	  finish();
	  return;
     	}
     	panel.setCursor(null);
        // Entries download in selection order; when one throws, an error dialog is shown and the
        // rest are skipped.
        for (int i = 0; i < selectedRows.length; i++)
        {
          try
          {
              downloadEntry(fileList[i]);
              if(!transfer.isRunning())
                  break;
          } catch (FtpException fe)
          {
            FtpPanel.showErrorDialog(panel, FtpPanel.translate(panel, "title.err.noDownload"), FtpPanel.translate(panel, "err.generic1"));
            break;
          }
        }
        finish();
      }
      
      // Both ends of run call it, the error path and the end of the loop, so the command goes back
      // to the pool either way; the local list is refreshed to show the new files.
      private void finish()
      {
          transfer.setCancelled(false);
          panel.refreshLocalList();
          panel.loginTask.pushCommand(command);
      }
     
      // Folders go to downloadDirectory in mode 1. A file is fetched only if isPlainName accepts
      // its name. With overwrite prompts on and a local file already present, only the overwrite
      // choice goes ahead: for local folder /tmp/dl and entry a.txt, it checks /tmp/dl plus the
      // separator plus a.txt. The same bare name is passed as both names, so the command's current
      // folders decide both ends.
      private void downloadEntry(RemoteFile entry) throws FtpException 
      {
          if(entry.getEntry().isDirectory())
              downloadDirectory(entry, 1);
          else
          {
	      String entryName = entry.getName(); 
	      if(!isPlainName(entryName))
	          return;
	      if(panel.settings.isPromptOverwrite())
	          if((new File((new StringBuffer()).append(command.getLocalDirectory())
		        .append(panel.fileSeparator).append(entryName).toString())).exists())
		      if(FtpPanel.confirmOverwrite(panel, entryName) != JOptionPane.YES_OPTION)
		          return;
              command.downloadFile(entryName, entryName, transfer);
          }
      }
      
      // mode 0 only adds up sizes, mode 1 downloads the entries
      private void downloadDirectory(RemoteFile entry, int mode) throws FtpException
      {
          if(!transfer.isRunning())
              return;
          if(!isPlainName(entry.getName()))
              return;
          // The remote side is entered before the local folder is made. A refused change throws
          // here; a mkdir failure below throws, and the connection stays one level down.
          if(!command.changeDirectory(entry.getName()))
              throw new FtpException(FtpPanel.translate(panel, "err.noCd"));
          // Built from the command's local folder and the entry name, so /tmp/dl and sub give
          // /tmp/dl/sub; an existing folder is reused.
          File localDir = new File((new StringBuffer())
                   .append(command.getLocalDirectory())
		   .append(panel.fileSeparator)
		   .append(entry.getName()).toString());
          if(localDir.exists() || localDir.mkdir())
          {
     	     // The command's local folder follows the walk one level down, so downloadFile and
     	     // nested calls write into the new folder.
     	     command.setLocalDirectory(localDir.getAbsolutePath());
	     // Lists the remote folder just entered.
	     List files = command.listFiles("./");
	     Iterator it = files.iterator();
	     while(it.hasNext())
	     {
	          RemoteFile rfile = (RemoteFile)it.next();
	          if(rfile.getName().equals("") || rfile.getName().equals(".")||
		     rfile.getName().equals(".."))
		       continue;
	          if(mode == 0)
		      countEntry(rfile);
	          else
	               downloadEntry(rfile);
	          // A stop breaks the loop but still runs the two lines after it, so both folders go
	          // back up one level; an FtpException from a nested entry skips them.
	          if(!transfer.isRunning())
	              break;
      	     }	  
	     // The local directory goes back to the folder it was before the walk, so files that
	     // follow in the same loop resolve where they belong.
	     command.setLocalDirectory(localDir.getParent());
             command.changeDirectory("..");
          } else
          {
		      FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noLmkdir"));
		      throw new FtpException(1001, FtpPanel.translate(panel, "err.noLmkdir"));
          }
      }
      
      // Accepts only a name that is not null, not empty, not . or .., and that File.getName leaves
      // unchanged, which rejects any name with a path separator: a/b gives b and fails, while
      // report.txt passes. An accepted name joined to the local folder therefore stays one level
      // below it.
      private boolean isPlainName(String name)
      {
          return name != null && name.length() > 0 && !name.equals(".") &&
                 !name.equals("..") && new File(name).getName().equals(name);
      }
      
      // A file adds its size to totalBytes, and a folder recurses through downloadDirectory in
      // mode 0. The running total is reported after every entry, so sizes 100 and 250 report 100
      // and then 350.
      private void countEntry(RemoteFile entry) throws FtpException
      {
          FileEntry fe = entry.getEntry();
          if(fe.isDirectory())
              downloadDirectory(entry, 0);
          else
              totalBytes += fe.getSize();
          transfer.updateProgress(totalBytes);
      }
      
      // Per-run state: each click makes a new Runnable, so totalBytes starts at 0 every time.
      public ProgressTransfer transfer = new ProgressTransfer();
      public long totalBytes = 0;
      public Command command;
      final FtpPanel panel;
      

      {
        panel = FtpPanel.this;
      }
    }).start();
  }

  /**
   * From cdMenuItem or a double click on the local table, it opens the selected row. From the path
   * field or lcdButton, it resolves the typed text against the current local folder. Anything that
   * is not an existing folder is ignored without a message, and a failure in setLocalDirectory
   * shows err.noLcd.
   */
  public void changeLocalDirectory(ActionEvent paramActionEvent)
  {
    File localDir = null;
    if ((paramActionEvent.getSource() == this.cdMenuItem) || (paramActionEvent.getSource() == this.localTable))
    {
      int i = localTable.getSelectedRow();
      if (i == -1)
        return;
      localDir = (File)localModel.getEntry(i);
    }
    else
    {
      localDir = resolveLocalFile(localPathField.getText());
    }
    if (localDir.isDirectory())
      try
      {
        setLocalDirectory(localDir);
      }
      catch (FtpException e)
      {
        showErrorMessage(this.messages.get("err.noLcd"));
      }
  }

  public void showListView(ActionEvent paramActionEvent)
  {
    // The list view shows 2 columns and the details view 4. The view mode is switched only after
    // both models change.
    this.localModel.setColumnCount(2);
    this.remoteModel.setColumnCount(2);
    this.localTable.setViewMode(2);
    this.remoteTable.setViewMode(2);
  }

  /**
   * Sets 4 columns and refits both tables but does not call setViewMode; onSuccess later passes
   * the local model's column count to setViewMode.
   */
  public void showDetailsView(ActionEvent paramActionEvent)
  {
    this.localModel.setColumnCount(4);
    this.remoteModel.setColumnCount(4);
    this.localTable.fitColumns();
    this.remoteTable.fitColumns();
  }

  /**
   * Refreshes the local list and then the remote list. A NullPointerException is ignored and any
   * other exception resets messages; the cursor is restored after the catches in both cases.
   */
  public void refreshRemote(ActionEvent paramActionEvent)
  {
    try
    {
      setCursor(this.waitCursor);
      refreshLocalList();
      refreshRemoteList();
    }
    catch (NullPointerException e)
    {
    }
    catch (Exception e)
    {
      this.messages.reset();
    }
    setCursor(null);
  }

  /**
   * localRenameMenuItem sits in the menu shown over the remote table, so it renames a remote row;
   * every other source renames a local row.
   */
  public void renameSelected(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getSource() == localRenameMenuItem)
      renameRemote();
    else
      renameLocal();
  }

  /**
   * Runs the upload on a new thread. Under the local model's lock, it takes a pooled command, sets
   * its local folder to the model's current folder and its remote folder to the main connection's,
   * and copies the selected files. It then counts their total size, restores the cursor and
   * uploads each one; finish returns the command.
   */
  public void uploadFiles(ActionEvent paramActionEvent)
  {
    new Thread(new Runnable()
    {

      // Adds file lengths into totalBytes and reports the total after every file and folder.
      // Folders named . or .. add nothing, and the walk stops descending once the transfer stops
      // running.
      public void countSize(File file)
      {
        if (file.isDirectory())
        {
          if ((file.getName().equals(".")) || (file.getName().equals("..")))
            return;
          // An unreadable folder lists as null and adds nothing; uploadEntry reports it.
          File[] files = file.listFiles();
          for (int i = 0; (files != null) && (i < files.length) && (this.transfer.isRunning()); i++)
            countSize(files[i]);
        }
        else
        {
          this.totalBytes += file.length();
        }
        this.transfer.updateProgress(this.totalBytes);
      }
     
      // Skips compareFile when its name is empty, . or .., or when its absolute path is the parent
      // of currentFile. For example, with current folder /home/u/docs, a row for /home/u is
      // skipped, so a parent entry in the listing is not uploaded. A root currentFile has no
      // parent, so only the name test applies.
      public boolean shouldSkip(File currentFile, File compareFile)
      {
    	    if (shouldSkipTest(compareFile))
            return true;
    	    if(currentFile.getParent() == null)
    	        return false;
    	    return currentFile.getParent().
    	                equals(compareFile.getAbsolutePath());
      }
      
    private boolean shouldSkipTest(File compareFile)
    {
	    return compareFile.getName().equals("") || 
	               compareFile.getName().equals(".") || 
	        compareFile.getName().equals("..");	  
    }

	// Refreshes the remote list so the uploads show, and returns the command to the pool.
	private void finish()
      {
        this.transfer.setCancelled(false);
        panel.refreshRemoteList();
        panel.loginTask.pushCommand(this.command);
      }

      // Returns true without asking when prompts are off or no listing was taken. Otherwise, the
      // first remote entry with the same name brings up the overwrite prompt: the first label
      // gives 0, equal to YES_OPTION, and uploads; the second gives 1 and skips. Listing elements
      // must be FileListing objects.
      private boolean confirmUpload(List fileList, File file)
      {

        if (!panel.settings.isPromptOverwrite())
          return true;
        if(fileList == null)
            return true;
	Iterator it = fileList.iterator();
	while(it.hasNext())
	    if(((FileListing)it.next()).getName().equals(file.getName()))
		  return FtpPanel.confirmOverwrite(panel, file.getName()) == JOptionPane.YES_OPTION;
        return true;
      }

      public void run()
      {
        this.transfer.setRunning(true);
        int[] selectedRows = panel.localTable.getSelectedRows();
        File[] selectedFiles = new File[selectedRows.length];
        File localFile = null;
        this.transfer.setCancelled(true);
        // The current folder and the selected entries are read under the lock, so they match the
        // folder given to the command.
        synchronized(getLocalModel(panel))
        {
        // The local model's path object is used as a File, both here and later in shouldSkip.
        localFile = (File)getLocalModel(panel).getCurrentPath();
        try
        {
          this.command = openConnection(panel);
          if (this.command == null)
            throw new FtpException(FtpPanel.translate(panel, "err.noUpload"));
          this.command.setLocalDirectory(localFile.getAbsolutePath());
          this.command.changeDirectory(getConnection(panel).getRemoteDirectory());
        } catch (FtpException ex)
        {
  	        panel.setCursor(null);
  	        FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noUpload"));
  	        // finish() runs here while the lock is still held. It pushes back the command, if any,
  	        // and refreshes the remote list.
  	        finish();
  	        return;
        }
        for (int i = 0; (i < selectedFiles.length) && (this.transfer.isRunning()); i++)
          selectedFiles[i] = ((File)getLocalModel(panel).getEntry(selectedRows[i]));
        }
	
        // Size count before any transfer, using the same skip rule as the upload loop.
        for (int i = 0; (i < selectedFiles.length) && (this.transfer.isRunning()); i++)
        {
          if(!shouldSkip(localFile, selectedFiles[i]))
              countSize(selectedFiles[i]);
        }
      
        panel.setCursor(null);
        try
        {
          File file;
          // Initial remote listing. With overwrite prompts on, it is taken again before each
          // top-level file, so the check sees files uploaded earlier in this loop.
          List fileList = command.listFiles(".");
          for (int i = 0; (i < selectedFiles.length) && (this.transfer.isRunning()); i++)
          {
            file = selectedFiles[i];
            if(!shouldSkip(localFile, file))
            	if (file.isDirectory())
            	{
            	    // A folder that cannot be entered stops the whole loop.
            	    if(!uploadEntry(file))
            		   break;
            	}
            	else
            	{
            	    if(panel.settings.isPromptOverwrite())
            	            fileList = command.listFiles("./");
            	    // A declined file is skipped and the loop goes on; a failed upload stops it.
            	    if(!confirmUpload(fileList, file))
            	        continue;
            		if(!uploadEntry(file))
            		   break;
            	}
          }
        }
        catch (FtpException e)
        {
          // One message covers any FtpException from listing or uploading, and finish runs after
          // it either way.
          FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noUpload"));
        }
        finish();
      }
    
      // A folder points the command's local folder at itself, then creates the remote folder. The
      // result of makeDirectory is ignored, so an existing remote folder is simply entered. It
      // then uploads each child, with one listing per folder for the overwrite prompt. Example:
      // /home/u/docs holding a.txt sets local /home/u/docs, makes and enters docs, uploads a.txt,
      // goes up, and sets local back to /home/u. A file is sent under its bare name, and a false
      // result stops the caller.
      private boolean uploadEntry(File entry) throws FtpException
      {
        String dirName = entry.getName();

        if (entry.isDirectory())
        {
          this.command.setLocalDirectory(entry.getAbsolutePath());
          this.command.makeDirectory(dirName);
          if (this.command.changeDirectory(dirName))
          {
            File[] files = entry.listFiles();
            // listFiles gives null for a folder that cannot be read; the exception ends the run's
            // loop through its catch.
            if (files == null)
              throw new FtpException(FtpPanel.translate(panel, "err.noUpload"));
            List fileList = null;
            if (panel.settings.isPromptOverwrite())
                fileList = command.listFiles("./");
            for (int i = 0; (i < files.length) && (this.transfer.isRunning()); i++)
            {
        	if(shouldSkipTest(files[i]))
        	    continue;
        	if(shouldSkip(entry, files[i]))
        	    continue;
        	if(confirmUpload(fileList, files[i]))
        	    if(!uploadEntry(files[i]))
                          return false;
            }
            this.command.changeDirectory("..");
            // Like the download, the local directory goes back to the folder it was before.
            this.command.setLocalDirectory(entry.getParent());
            return true;
          }
          // A remote folder that cannot be entered returns false, which ends every loop above it.
          return false;
        }

        if (!this.command.uploadFile(dirName, dirName, this.transfer))
        {
          FtpPanel.showError(panel, "Error Uploading " + dirName);
          return false;
        }
        return true;
      }

      public ProgressTransfer transfer = new ProgressTransfer();
      public long totalBytes = 0L;
      public Command command;
      final FtpPanel panel;

      {
        this.panel = FtpPanel.this;
      }
    }).start();
  }

  /**
   * Hides the connect dialog if it is shown and empties the remote table; the main connection
   * stays set.
   */
  public void onReset(SessionEvent event)
  {
    if ((this.connectDialog != null) && (this.connectDialog.isVisible()))
      this.connectDialog.setVisible(false);
    clearRemoteList();
  }

  /**
   * Hides the connect dialog, takes a fresh command from the pool as the main connection, gives it
   * the local model's folder, binds it to the remote model and lists the remote folder. Both
   * tables then take the local model's column count as their view mode, so a list or details
   * choice made before login carries over.
   */
  public void onSuccess(SessionEvent event)
  {
    if ((this.connectDialog != null) && (this.connectDialog.isVisible()))
      this.connectDialog.setVisible(false);
    setCursor(this.waitCursor);
    this.connection = createConnection();
    // A failure to set the local folder is ignored, and the login handling goes on.
    try
    {
      this.connection.setLocalDirectory(((File)this.localModel.getCurrentPath()).getAbsolutePath());
    }
    catch (FtpException e)
    {
    }
    this.remoteModel.setCommand(this.connection);
    updatePathFields();
    updateRemoteListing();
    // A Microsoft server lists no Unix owner, group or mode, so the ownership items are taken out
    // of the local popup, which belongs to the remote table.
    if (FileListing.isMicrosoftServer())
      this.localMouseHandler.hideOwnershipItems();
    this.remoteTable.setViewMode(this.localModel.getColumnCount());
    this.localTable.setViewMode(this.localModel.getColumnCount());
    setCursor(null);
  }

  /**
   * Moves the main connection back to the remote model's current path, when it has one, and to the
   * local model's folder; any FtpException is ignored.
   */
  public void onFailure(SessionEvent event)
  {
    try
    {
      if (this.remoteModel.getCurrentPath() != null)
        this.connection.changeDirectory(this.remoteModel.getCurrentPath().toString());
      this.connection.setLocalDirectory(this.localModel.getCurrentPath().toString());
    }
    catch (FtpException e)
    {
    }
  }

  /**
   * Sets the texts and the DEL and RMD action commands, which deleteSelected reads to choose its
   * prompt. It then adds the listeners, fills both menus and attaches each handler to a table, its
   * scroll pane and its header.
   */
  private void initMenus()
  {
    this.cdMenuItem.setText(getString("cd"));
    this.renameMenuItem.setText(getString("rename"));
    this.uploadMenuItem.setText(getString("upload"));
    this.deleteMenuItem.setText(getString("delete"));
    this.mkdirMenuItem.setText(getString("mkdir"));
    this.rmdirMenuItem.setText(getString("rmdir"));
    this.propertiesMenuItem.setText(getString("props"));
    this.deleteMenuItem.setActionCommand("DEL");
    this.rmdirMenuItem.setActionCommand("RMD");
    this.localMkdirMenuItem.setText(getString("mkdir"));
    this.localCdMenuItem.setText(getString("cd"));
    this.localRmdirMenuItem.setText(getString("rmdir"));
    this.localRenameMenuItem.setText(getString("rename"));
    this.downloadMenuItem.setText(getString("download"));
    this.localDeleteMenuItem.setText(getString("delete"));
    this.localPropertiesMenuItem.setText(getString("props"));
    this.chmodMenuItem.setText(getString("chmod"));
    this.chownMenuItem.setText(getString("chown"));
    this.chgrpMenuItem.setText(getString("chgrp"));
    this.localRmdirMenuItem.setActionCommand("RMD");
    this.localDeleteMenuItem.setActionCommand("DEL");
    this.localMkdirMenuItem.addActionListener(this.mkdirListener);
    this.mkdirMenuItem.addActionListener(this.mkdirListener);
    this.localRenameMenuItem.addActionListener(this.renameListener);
    this.renameMenuItem.addActionListener(this.renameListener);
    // Each menu acts on the table it is shown over. localCdMenuItem is in the menu over the remote
    // table and gets the remote cd listener; cdMenuItem is over the local table and gets the local
    // one. The same holds for rename, delete, mkdir, properties, upload and download.
    this.localCdMenuItem.addActionListener(this.cdListener);
    this.cdMenuItem.addActionListener(this.lcdListener);
    this.deleteMenuItem.addActionListener(this.deleteListener);
    this.localDeleteMenuItem.addActionListener(this.deleteListener);
    this.localRmdirMenuItem.addActionListener(this.deleteListener);
    this.rmdirMenuItem.addActionListener(this.deleteListener);
    this.uploadMenuItem.addActionListener(this.uploadListener);
    this.chgrpMenuItem.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent paramActionEvent)
      {
        panel.changeGroup(paramActionEvent);
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
    this.localPropertiesMenuItem.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent paramActionEvent)
      {
        panel.showRemoteProperties(paramActionEvent);
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
    this.propertiesMenuItem.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent paramActionEvent)
      {
        panel.showLocalProperties(paramActionEvent);
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
    this.chmodMenuItem.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent paramActionEvent)
      {
        panel.changeMode(paramActionEvent);
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
    this.chownMenuItem.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent paramActionEvent)
      {
        panel.changeOwner(paramActionEvent);
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
    this.remotePopupMenu.add(this.cdMenuItem);
    this.remotePopupMenu.add(this.renameMenuItem);
    this.remotePopupMenu.add(this.uploadMenuItem);
    this.remotePopupMenu.add(this.deleteMenuItem);
    this.remotePopupMenu.add(new JSeparator());
    this.remotePopupMenu.add(this.mkdirMenuItem);
    this.remotePopupMenu.add(this.rmdirMenuItem);
    this.remotePopupMenu.add(new JSeparator());
    this.remotePopupMenu.add(this.propertiesMenuItem);
    this.localPopupMenu.add(this.localCdMenuItem);
    this.localPopupMenu.add(this.localRenameMenuItem);
    this.localPopupMenu.add(this.downloadMenuItem);
    this.localPopupMenu.add(this.localDeleteMenuItem);
    this.localPopupMenu.add(this.localPropertiesMenuItem);
    this.localPopupMenu.add(new JSeparator());
    this.localPopupMenu.add(this.localMkdirMenuItem);
    this.localPopupMenu.add(this.localRmdirMenuItem);
    this.localPopupMenu.add(new JSeparator());
    // Adds chown, chmod and chgrp after the trailing separator; onSuccess may remove them again,
    // depending on the server type.
    this.localMouseHandler.showOwnershipItems();
    this.localTable.addMouseListener(this.remoteMouseHandler);
    this.localScroll.addMouseListener(this.remoteMouseHandler);
    this.localHeader.addMouseListener(this.remoteMouseHandler);
    this.remoteTable.addMouseListener(this.localMouseHandler);
    this.remoteScroll.addMouseListener(this.localMouseHandler);
    this.remoteHeader.addMouseListener(this.localMouseHandler);
  }

  /**
   * Stores the task, takes a command from its pool only when there is no main connection yet, and
   * hands both to the remote model; onSuccess replaces the connection after each login.
   */
  public void setLoginTask(LoginTask loginTask)
  {
    this.loginTask = loginTask;
    if (this.connection == null) 
        this.connection = createConnection();
    this.remoteModel.setCommand(this.connection);
    ((RemoteFileModel)this.remoteModel).setLoginTask(loginTask);
  }
  
  /**
   * Takes a command from the login task's pool and applies the current connect mode. It returns null
   * when the pool is empty, and callers must handle that.
   */
  private Command createConnection()
  {
      Command cmd = loginTask.popCommand();
      if(cmd != null)
          cmd.setConnectMode(settings.getConnectMode());
      return cmd;
  }

  /**
   * Logs in again when the main connection reports it is not connected, then changes folder. It
   * records the folder the connection reports, not the typed text, and relists. Any FtpException
   * falls through to the err.noCd message and a false result.
   */
  private boolean changeRemoteDir(String path)
  {
    try
    {
      if (!this.connection.isConnected())
        this.loginTask.relogin();
      if (this.connection != null) 
      {
        this.connection.changeDirectory(path);
	    this.remoteModel.setCurrentPath(this.connection.getRemoteDirectory());
        updateRemoteListing();
        return true;
      }
    }
    catch (FtpException e)
    {
    }
    showErrorMessage(this.messages.get("err.noCd"));
    return false;
  }

  /**
   * A path is absolute when it starts with the file separator or has a colon at index 1, as in
   * C:\temp; anything else, such as docs, is taken under the local model's current folder.
   */
  private File resolveLocalFile(String path)
  {
    if (path.startsWith(this.fileSeparator) || path.indexOf(":") == 1)
      return new File(path);
    File file = (File)this.localModel.getCurrentPath();
    return new File(file, path);
  }

  public JToolBar getToolBar()
  {
    return this.toolBar;
  }

  private String getString(String key)
  {
    return this.messages.get(key);
  }

  public JToolBar getConnectionBar()
  {
    return connectionBar;
  }

  /**
   * Asks for the owner; cancel or an empty answer returns. The rest runs later on the event
   * thread. The answer must parse as an int, so 1000 works and a name fails with err.nochown1. The
   * column 1 value of each selected remote row is the name sent; a failing row shows a message
   * while the others still go ahead.
   */
  public void changeOwner(ActionEvent paramActionEvent)
  {
    final String input = JOptionPane.showInputDialog(this, this.messages.get("title.chown"), this.messages.get("chown"), JOptionPane.WARNING_MESSAGE);
    if ((input == null) || (input.equals("")))
      return;

    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        int i = 0;
        try
        {
          i = Integer.parseInt(input);
        }
        catch (Exception e)
        {
          FtpPanel.showError(panel, FtpPanel.translate(panel, "err.nochown1"));
          return;
        }
        int[] selectedRows = panel.remoteTable.getSelectedRows();
        for (int j = 0; j < selectedRows.length; j++)
          try
          {
            String name = FtpPanel.getRemoteModel(panel).getValueAt(selectedRows[j], 1).toString();
            FtpPanel.getConnection(panel).changeOwner(i, name);
          }
          catch (Exception e)
          {
            FtpPanel.showError(panel, "Not supported.");
          }
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
  }

  /**
   * Shows the first selected remote row, whose entry must be a FileListing.
   */
  public void showRemoteProperties(ActionEvent paramActionEvent)
  {
    FileInfoPanel infoPanel = new FileInfoPanel();
    int i = this.remoteTable.getSelectedRow();
    if (i == -1)
      return;
    infoPanel.showEntry((FileListing)this.remoteModel.getEntry(i));
    JOptionPane.showMessageDialog(this, infoPanel);
  }

  /**
   * Shows a confirmation only for RMD or DEL when that prompt setting is on. With prompts off, i
   * stays YES_OPTION, so the delete goes ahead.
   */
  public void deleteSelected(ActionEvent paramActionEvent)
  {
    int i = JOptionPane.YES_OPTION;
    if(((paramActionEvent.getActionCommand().equals("RMD")) && 
                                           settings.isPromptRmdir()) ||
         ((paramActionEvent.getActionCommand().equals("DEL")  
    		                             && settings.isPromptDelete())))
              i = JOptionPane.showConfirmDialog(this, this.messages.get("mess.sure"), this.messages.get("mess.confirmDel"), JOptionPane.OK_CANCEL_OPTION);
    if (i != JOptionPane.YES_OPTION)
      return;
    // Items from the menu over the remote table delete on a worker thread; items over the local
    // table delete local files on the calling thread.
    if ((paramActionEvent.getSource() == this.localDeleteMenuItem) || (paramActionEvent.getSource() == this.localRmdirMenuItem))
    {
      new Thread(new Runnable()
      {
    	  // Files are deleted with one error dialog per failure. When deleting non-empty folders
    	  // is on, a folder is entered and each child is deleted recursively until one fails. The
    	  // command then leaves the folder, and the folder itself is removed. With the setting
    	  // off, only the folder removal is tried.
    	  public void deleteEntry(RemoteFile entry)
    	  {
              String remoteName = entry.getName();
    	      // ".." is always skipped, so the parent folder is never removed.
    	      if(remoteName.equals(".."))
    	              return;
              if(!entry.getEntry().isDirectory())
              {
                  try
                  {
              	 success = command.deleteFile(remoteName);
               } catch (FtpException fe) 
               {
              	 success = false;
               }
               if(!success) 
                  FtpPanel.showErrorDialog(panel, FtpPanel.translate(panel, "err.noDel"), FtpPanel.translate(panel, "err.noPerm1"));
              } else
              {
                  try
                  {
	              if(panel.settings.isDeleteNonEmpty())
	              {
	                  if(command.changeDirectory(remoteName))
	                  {
	                	  List files = command.listFiles("./");
	                	  Iterator it = files.iterator();
	                	  while(it.hasNext() && success)
	                	  {
	                             RemoteFile rfile = (RemoteFile)it.next();
	                             if(rfile.getName().equals("") || rfile.getName().equals("."))
	                                 continue;
	                             if(rfile.getName().equals(".."))
	                                 continue;
	                             deleteEntry(rfile);
	                	  }
	                	  command.setLocalDirectory(BaseFileTableModel.ROOT_DIR);	
	                	  command.changeDirectory("..");
	                  }
	                  success = command.deleteDirectory(remoteName);
              	  } else
              	  {
              	      success = command.deleteDirectory(remoteName);
              	  }
                  } catch (FtpException fe)
                  {
  	    	      success = false;
                  }
                  if(!success)
                      FtpPanel.showErrorDialog(panel, FtpPanel.translate(panel, "err.noRmdir1"), FtpPanel.translate(panel, "err.noRmdir2"));
               }
           }
          
          // Sets the wait cursor on the remote table, takes a pooled command under the remote
          // model's lock, moves it to the main connection's folders and copies the selected
          // entries. setShowHidden(true) holds for the whole run and is set back to false before
          // the command goes back to the pool.
          public void run()
          {
        	  panel.remoteTable.setCursor(getWaitCursor(panel));
              int[] selRows = panel.remoteTable.getSelectedRows();
              RemoteFile fileList[] = new FileListing[selRows.length];
        	synchronized(getRemoteModel(panel))
        	{
              command = FtpPanel.openConnection(panel);
              try
              {
        	  command.setLocalDirectory(getConnection(panel).getLocalDirectory());
        	  // success starts true and becomes false if moving the command into the listed folder
        	  // fails; the check below reads it.
        	  success = command.changeDirectory(getConnection(panel).getRemoteDirectory());
        	  ((ListCommand)command).setShowHidden(new Boolean(true));
              } catch(FtpException fe) { success = false; }
              for (int i = 0; i < selRows.length; i++)
                  fileList[i] = (RemoteFile)getRemoteModel(panel).getEntry(selRows[i]);
        	}
          	
              // Nothing is deleted unless the command is in the folder the rows were listed from.
              if (success)
                  for (int i = 0; i < selRows.length; i++)
                      deleteEntry(fileList[i]);
              else
                  FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noCd"));
              
              ((ListCommand)command).setShowHidden(new Boolean(false));
              panel.loginTask.pushCommand(command);
              panel.refreshRemoteList();
              panel.remoteTable.setCursor(null);
          }
      private boolean success = true;
      public Command command;
      final FtpPanel panel;
      
      {
      panel = FtpPanel.this;
      }
      }).start();
      } else
      {
        try
        {
          int[] selectedRows = this.localTable.getSelectedRows();
          // Removes each selected file or empty folder, and reports each one that cannot be
          // removed.
          for (int j = 0; j < selectedRows.length; j++)
            if (!this.localModel.isRowEditable(selectedRows[j]) || !((File)this.localModel.getEntry(selectedRows[j])).delete())
              showErrorMessage(this.messages.get("err.noDel"));
          refreshLocalList();
          return;
        }
        catch (Exception e)
        {
          return;
        }
      }
  }

  /**
   * Cancel returns at once. localMkdirMenuItem, over the remote table, creates the folder on the
   * main connection, logging in again first if needed. Other sources create a local folder
   * resolved against the current folder, which must not exist yet: new under /home/u becomes
   * /home/u/new. Any failure ends in a single err.noMkdir message.
   */
  public void makeDirectory(ActionEvent paramActionEvent)
  {
    String newDirName = JOptionPane.showInputDialog(this, this.messages.get("mess.mkdir"), this.messages.get("title.mkdDir"), JOptionPane.WARNING_MESSAGE);
    if (newDirName == null)
      return;
    setCursor(this.waitCursor);
    if (paramActionEvent.getSource() == this.localMkdirMenuItem)
    {
      try
      {
        if (!this.connection.isConnected())
          this.loginTask.relogin();
        if (this.connection.makeDirectory(newDirName))
        {
          refreshRemoteList();
          setCursor(null);
          return;
        }
      }
      catch (FtpException e)
      {
      }
    }
    else
    {
      File localFile = resolveLocalFile(newDirName);
      if ((!localFile.exists()) && (localFile.mkdir()))
      {
        refreshLocalList();
        setCursor(null);
        return;
      }
    }
    setCursor(null);
    
    showErrorMessage(this.messages.get("err.noMkdir"));
  }

  /**
   * Runs later on the event thread. With exactly one row selected, the permission panel starts
   * from that entry's permissions. After OK, the mode text is parsed as a decimal int, so 755
   * becomes 755, and sent for every selected row. Any exception shows err.noChmod and skips the
   * refresh.
   */
  public void changeMode(ActionEvent paramActionEvent)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
    	try
    	{
        int[] selectedRows = panel.remoteTable.getSelectedRows();
        int i = 0;
        PermissionPanel permissionPanel = new PermissionPanel();
        if (selectedRows.length == 1)
        {
          FileEntry entry = ((FileListing)FtpPanel.getRemoteModel(panel).getEntry(selectedRows[0])).getEntry();
          permissionPanel.setMode(entry.getPermissions());
        }
        // With several rows selected, the panel starts blank and one mode is applied to all of
        // them.
        if (JOptionPane.showConfirmDialog(panel.getParent(), permissionPanel, FtpPanel.translate(panel, "perms"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
          permissionPanel.computeMode();
          if (permissionPanel.getMode() != null)
          {
            i = Integer.parseInt(permissionPanel.getMode());
            for (int j = 0; j < selectedRows.length; j++)
            {
              String name = FtpPanel.getRemoteModel(panel).getValueAt(selectedRows[j], 1).toString();
              FtpPanel.getConnection(panel).changeMode(i, name);
            }
          }
        }
        panel.refreshRemoteList();
    	} catch(Exception ex)
    	{
         FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noChmod"));
    	}
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
  }

  /**
   * Shows the first selected local row in a properties dialog.
   */
  public void showLocalProperties(ActionEvent paramActionEvent)
  {
    FilePropertiesPanel propertiesPanel = new FilePropertiesPanel();
    int i = this.localTable.getSelectedRow();
    if (i == -1)
      return;
    propertiesPanel.setFile((File)this.localModel.getEntry(i));
    JOptionPane.showMessageDialog(this, propertiesPanel, this.messages.get("props"), JOptionPane.PLAIN_MESSAGE);
  }

  /**
   * Same flow as changeOwner, for the group: the answer must parse as an int, or err.noChgrp1 is
   * shown and nothing changes.
   */
  public void changeGroup(ActionEvent paramActionEvent)
  {

    final String input = JOptionPane.showInputDialog(this, this.messages.get("mess.chgrp"), this.messages.get("chgrp"), JOptionPane.WARNING_MESSAGE);
    if ((input == null) || (input.equals("")))
      return;

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
    	int i;
        try
        {
          i = Integer.parseInt(input);
        }
        catch (Exception e)
        {
          FtpPanel.showError(panel, FtpPanel.translate(panel, "err.noChgrp1"));
          return;
        }
        int[] selectedRows = panel.remoteTable.getSelectedRows();
        for (int j = 0; j < selectedRows.length; j++)
          try
          {
            String name = FtpPanel.getRemoteModel(panel).getValueAt(selectedRows[j], 1).toString();
            FtpPanel.getConnection(panel).changeGroup(i, name);
          }
          catch (Exception e)
          {
            FtpPanel.showError(panel, "Not implemented");
          }
      }

      final FtpPanel panel;

      {
        panel = FtpPanel.this;
      }
    });
  }

  /**
   * The main connection is moved first; if that throws, the model and path fields keep the old
   * folder.
   */
  private void setLocalDirectory(File directory)
    throws FtpException
  {
    if (this.connection != null)
        this.connection.setLocalDirectory(directory.getAbsolutePath());
    this.localModel.setDirectory(directory);
    refreshLocalList();
    updatePathFields();
    repaint();
  }

  /**
   * The old name comes from column 1 of the first selected row. On OK, renameEntry applies the new
   * name; a false result shows err.noMv with the old name, and a true result refreshes the list.
   */
  private void renameLocal()
  {
    JTextField nameField = new JTextField(20);
    Object[] message = { nameField };
    int i = this.localTable.getSelectedRow();
    if (i == -1)
      return;
    String name = this.localModel.getValueAt(i, 1).toString();
    int j = JOptionPane.showConfirmDialog(null, message, new StringBuffer().append(this.messages.get("mess.mv")).append(name).toString(), JOptionPane.OK_CANCEL_OPTION);
    if (j == JOptionPane.OK_OPTION)
    {
      String newName = nameField.getText();
      if (!this.localModel.renameEntry(i, newName))
        showErrorMessage(new StringBuffer().append(this.messages.get("err.noMv")).append(name).toString());
      else
        refreshLocalList();
    }
  }

  /**
   * Works like renameLocal for the remote table, but the list is refreshed whether or not the
   * rename worked; cancel only restores the cursor.
   */
  private void renameRemote()
  {
    JTextField newTextField = new JTextField(20);
    Object[] message = { newTextField };
    int i = this.remoteTable.getSelectedRow();
    if (i == -1)
      return;
    String entry = this.remoteModel.getValueAt(i, 1).toString();
    int optionPaneValue = JOptionPane.showConfirmDialog(null, message, new StringBuffer().append(this.messages.get("mess.mv")).append(entry).toString(), JOptionPane.OK_CANCEL_OPTION);
    setCursor(this.waitCursor);
    if (optionPaneValue != JOptionPane.OK_OPTION)
    	{
      setCursor(null);
      return;
    }
    String newName = newTextField.getText();
    if (!this.remoteModel.renameEntry(i, newName))
      showErrorMessage(new StringBuffer().append(this.messages.get("err.noMv")).append(entry).toString());
    refreshRemoteList();
    setCursor(null);
  }

  public void clearRemoteList()
  {
    setCursor(this.waitCursor);
    this.remoteModel.clear();
    setCursor(null);
  }

  /**
   * Returns the index of the chosen label, 0 for overwrite and 1 for cancel, or -1 when the dialog
   * is closed; callers compare it with YES_OPTION, which is 0.
   */
  private int confirmOverwriteDialog(String fileName)
  {
    String message = new StringBuffer().append(this.messages.get("file")).append(fileName).append(" ").append(this.messages.get("exists")).toString();
    return JOptionPane.showOptionDialog(this.buttonPanel, message, this.messages.get("confirm"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, this.optionLabels, this.optionLabels[0]);
  }

  private void showErrorMessage(String message)
  {
    showMessage(this.messages.get("err"), message);
  }

  private void showMessage(String title, String message)
  {
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Sets only the local path field, taking the folder from the main connection when there is one
   * and from the local model otherwise.
   */
  public void updatePathFields()
  {
    if (this.connection != null)
        this.localPathField.setText(this.connection.getLocalDirectory());
    else
        this.localPathField.setText(this.localModel.getCurrentPath().toString());
  }

  public void refreshLocalList() { this.localModel.refresh(); }

  /**
   * If listing the current remote folder fails, the connection goes up one level and tries once
   * more, so a failing /a/b falls back to /a; a second failure clears the path field and returns
   * false.
   */
  public boolean updateRemoteListing()
  {
    if (this.remoteModel.refresh())
    {
      this.remoteTable.repaint();
      this.remotePathField.setText(this.connection.getRemoteDirectory());
      return true;
    }
    this.connection.goUpDirectory();
    if (this.remoteModel.refresh())
    {
      this.remoteTable.repaint();
      this.remotePathField.setText(this.connection.getRemoteDirectory());
      return true;
    }
    this.remotePathField.setText("");
    return false;
  }

  /**
   * Unlike updateRemoteListing, a failed refresh has no fallback, and the path field is left as it
   * is.
   */
  public void refreshRemoteList()
  {
    this.remoteModel.refresh();
    repaint();
  }

  /**
   * These static helpers let the anonymous workers, which keep the panel in a field, reach private
   * members.
   */
  public static int confirmOverwrite(FtpPanel f, String s)
  {
	  return f.confirmOverwriteDialog(s);
  }

  public static void showErrorDialog(FtpPanel f, String title, String message)
  {
	  f.showMessage(title, message);
  }

  public static FileTableModel getRemoteModel(FtpPanel f)
  {
	  return f.remoteModel;
  }

  public static Cursor getWaitCursor(FtpPanel f)
  {
	  return f.waitCursor;
  }

  /**
   * Each call takes another command from the pool, and the caller must push it back through
   * loginTask.pushCommand.
   */
  public static Command openConnection(FtpPanel panel)
  {
	  return panel.createConnection();
  }

  public static String translate(FtpPanel f, String s)
  {
	  return f.getString(s);
  }

  public static void showError(FtpPanel f, String s)
  {
	  f.showErrorMessage(s);
  }

  public static FileTableModel getLocalModel(FtpPanel f)
  {
	  return f.localModel;
  }
  
  public static Command getConnection(FtpPanel f)
  {
	  return f.connection;
  }
}
