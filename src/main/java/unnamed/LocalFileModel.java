/*
 * Lists the current local directory as the table's rows, with its parent first, and renders each
 * File into the four columns. The constructor starts in the user's home folder. refresh rebuilds
 * the date format from the settings and lists the directory again. The parent row is recognized by
 * comparing it with the current path's parent, not by its position.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Table model for the local folder. Its rows are Files, the parent folder first, shown as "..".
 */
public class LocalFileModel extends BaseFileTableModel implements FileTableModel {

	public LocalFileModel() {
		currentPath = new File(ROOT_DIR);
		listDirectory();
	}

	public boolean refresh() {
		// createDateFormat reads the settings panel, so setSettings must have been called before
		// refresh.
		dateFormat = createDateFormat();
		return listDirectory();
	}

	private boolean listDirectory() {
		File directory = (File) currentPath;
		File[] files = directory.listFiles();
		// listFiles gives null for an unreadable path or one that is not a directory. The earlier
		// rows then stay in place, and false is returned.
		if (files == null) {
			return false;
		}
		List list = new ArrayList(Arrays.asList(files));
		// A filesystem root has no parent, so it gets no .. row.
		if (directory.getParentFile() != null) {
			list.add(0, directory.getParentFile());
		}
		rows = list.toArray();
		fireTableDataChanged();
		return true;
	}

	private boolean isParentEntry(File file) {
		return file.equals(((File) currentPath).getParentFile());
	}

	public Object getValueAt(int rowIndex, int colIndex) {
		File file = (File) rows[rowIndex];
		switch (colIndex) {
		case 0:
			if (file.isDirectory()) {
				return (isParentEntry(file) ? upIcon : folderIcon);
			}
			return fileIcon;
		case 1:
			return (isParentEntry(file) ? ".." : file.getName());
		case 2:
			return dateFormat.format(new Date(file.lastModified()));
		case 3:
			if (file.isDirectory() && hidesDirectorySize()) {
				return "";
			}
			return formatSize(file.length());
		default:
			return null;
		}
	}

	public String getFullPath(int row) {
		return ((File) rows[row]).getAbsolutePath();
	}

	public boolean isRowEditable(int row) {
		return ((File) rows[row]).canWrite();
	}

	public boolean renameEntry(int row, String name) {
		File file = (File) rows[row];
		// The new name stays in the same folder. Only this row is replaced and repainted, so the
		// rows are not sorted again.
		File renamed = new File(file.getParentFile(), name);
		if (file.renameTo(renamed)) {
			rows[row] = renamed;
			fireTableRowsUpdated(row, row);
			return true;
		}
		return false;
	}

	public void clear() {
		rows = null;
		fireTableDataChanged();
	}
}
