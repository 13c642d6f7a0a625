/*
 * Table model for the remote directory listing, built on BaseFileTableModel's rows, client and
 * settings. refresh announces the old rows as deleted and logs in again if the client is
 * disconnected. It then lists "." with the hidden-file setting and adds a ".." entry when the
 * server sent none and the path is not "/". getValueAt maps columns 0 to 3 onto icon, name, date
 * and size. renameEntry renames on the server before it changes the row.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class RemoteFileModel extends BaseFileTableModel implements FileTableModel {

	public LoginTask loginTask;
	
	public RemoteFileModel() {
		rootEntry = FileListing.createRootEntry();
	}
	
	public boolean refresh() {
		dateFormat = createDateFormat();
		boolean hasParent = false;
		try {
			List list;
			// The lock covers only fetching the listing and replacing rows; the scan for ".." and
			// the later additions run outside it.
			synchronized (this) {
				if (rows != null) {
					fireTableRowsDeleted(0, rows.length - 1);
				}
				if (!client.isConnected()) {
					loginTask.relogin();
				}
				((FtpSession) client).setShowHidden(new Boolean(settings.isShowHidden()));
				list = client.listFiles(".");
				// A null listing returns false and leaves rows as it was.
				if (list == null) {
					return false;
				}
				rows = list.toArray();
			}
			for (int i = 0; i < rows.length; i++) {
				RemoteFile remoteFile = (RemoteFile) rows[i];
				if (remoteFile.getEntry().isDirectory() && remoteFile.getName().equals(".."))  {
					hasParent = true;
					break;
				}
			}
			currentPath = client.getRemoteDirectory();
			if (!hasParent && !currentPath.equals("/")) {
				// The parent entry is appended, so it sits after the server's entries in the list.
				list.add(FileListing.createParentEntry());
				rows = list.toArray();
			}
			int oldWidth = columnWidth;
			columnWidth = 100;
			resizeColumn(oldWidth);
			fireTableRowsInserted(0, rows.length - 1);
			return true;
		} catch (FtpException e) {
			Messages.reportError();
			return false;
		}
	}
	
	public String getFullPath(int rowIndex) {
		RemoteFile file = (RemoteFile) rows[rowIndex]; 
		return getCurrentPath().toString() + "/" + file.getName();
	}

	public Object getValueAt(int rowIndex, int colIndex) {
		try {
			RemoteFile file = (RemoteFile) rows[rowIndex];
			switch (colIndex) {
			case 0:
				if (file.getEntry().isDirectory()) {
					// A directory named ".." gets the up icon and any other directory the folder
					// icon; the name is read through column 1.
					return (getValueAt(rowIndex, 1).equals("..") ? upIcon : folderIcon);
				} else {
					return fileIcon;
				}
			case 1:
				return file.getName();
			case 2:
				return dateFormat.format(new Date(file.getEntry().getModifiedTime()));
			case 3:
				// Directory sizes are blank when hidesDirectorySize says so.
				if (file.getEntry().isDirectory() && hidesDirectorySize()) {
					return "";
				}
				return formatSize(file.getEntry().getSize());
			default:
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isRowEditable(int row) {
		return false;
	}

	public boolean renameEntry(int row, String name) {
		// A row past the end gives false. A failed server rename also gives false and leaves the
		// stored name unchanged.
		if (row < rows.length) {
			RemoteFile file = (RemoteFile) rows[row];
			try {
				client.renameFile(file.getName(), name);
				file.setName(name);
				fireTableRowsUpdated(row, row);
				return true;
			} catch (FtpException e) {
				return false;
			}
		} 
		return false;
	}

	public void clear() {
		// refresh checks for null rows before announcing deletions, so clearing is safe before the
		// next refresh.
		rows = null;
		fireTableStructureChanged();
	}

	public void setLoginTask(LoginTask loginTask_) {
		loginTask = loginTask_;
	}
}
