package unnamed;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * What the local and remote models share: the rows, the columns icon, name, date and size, and
 * sorting by a column.
 */
public abstract class BaseFileTableModel extends AbstractTableModel {

	/**
	 * The local folder the program starts in.
	 */
	public static final String ROOT_DIR = System.getProperty("user.home");

	/**
	 * Files in the local model and RemoteFile entries in the remote one. nameOf and timeOf cast to
	 * one or the other, so any other type throws ClassCastException.
	 */
	public Object[] rows;
	public Command client;
	public ConnectionSettingsPanel settings;
	public Object currentPath;
	public Object rootEntry;
	public DateFormat dateFormat;
	/**
	 * The name column's width. resizeColumn lays the table's columns out again when it changes.
	 */
	public int columnWidth;
	public Icon upIcon = UIManager.getIcon("FileChooser.upFolderIcon");
	public Icon folderIcon = UIManager.getIcon("FileView.directoryIcon");
	public Icon fileIcon = UIManager.getIcon("FileView.fileIcon");
	private int columnCount = 4;
	/**
	 * -1 until the first sort, so the first click on any column sorts ascending.
	 */
	private int sortColumn = -1;
	private String[] columnNames = {
		"", Messages.getString("file").trim(), Messages.getString("lastmod"), Messages.getString("size")
	};
	/**
	 * Indexed by column. The icon column has no comparator, and sortByColumn never reaches it
	 * because it rejects column 0.
	 */
	private SortComparator[] comparators = {
		null,
		new SortComparator() {
			public int compare(Object o1, Object o2) {
				// String.compareTo is case-sensitive: "Zeta" sorts before "alpha".
				return direction * nameOf(o1).compareTo(nameOf(o2));
			}
		},
		new SortComparator() {
			public int compare(Object o1, Object o2) {
				return direction * Long.compare(timeOf(o1), timeOf(o2));
			}
		},
		new SizeComparator()
	};

	public int getRowCount() {
		return (rows == null ? 0 : rows.length);
	}

	public int getColumnCount() {
		return columnCount;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		return (column == 0 ? Icon.class : String.class);
	}

	/**
	 * Shows the first columns only: 2 for the list view (icon and name), 4 for details.
	 */
	public void setColumnCount(int columns) {
		columnCount = columns;
		fireTableStructureChanged();
	}

	/**
	 * Sorts by name, date or size. A second click on the same column reverses the order.
	 */
	public void sortByColumn(int column) {
		// Hidden columns and an empty model are ignored rather than sorted.
		if (rows == null || column < 1 || column >= columnCount) {
			return;
		}
		SortComparator comparator = comparators[column];
		// Clicking the name column three times gives 1, -1, 1. Moving to another column starts
		// that column at ascending.
		comparator.setDirection(column == sortColumn ? -comparator.direction : 1);
		sortColumn = column;
		// Arrays.sort on objects is stable, so rows that are equal in this column keep their
		// previous order.
		Arrays.sort(rows, comparator);
		fireTableDataChanged();
	}

	private static String nameOf(Object entry) {
		return (entry instanceof File ? ((File) entry).getName() : ((RemoteFile) entry).getName());
	}

	private static long timeOf(Object entry) {
		return (entry instanceof File ? ((File) entry).lastModified()
				: ((RemoteFile) entry).getEntry().getModifiedTime());
	}

	public Object getEntry(int row) {
		return rows[row];
	}

	public Object getCurrentPath() {
		return currentPath;
	}

	public void setDirectory(File directory) {
		currentPath = directory;
	}

	public void setCurrentPath(Object path) {
		currentPath = path;
	}

	public void setCommand(Command command) {
		client = command;
	}

	public void setSettings(ConnectionSettingsPanel panel) {
		settings = panel;
		// The format follows the settings, so it is built again each time a panel is set.
		dateFormat = createDateFormat();
	}

	public DateFormat createDateFormat() {
		return DateFormat.getDateTimeInstance(settings.getDateFormat(), settings.getDateFormat());
	}

	/**
	 * Only a changed width rebuilds the columns.
	 */
	public void resizeColumn(int oldWidth) {
		if (columnWidth != oldWidth) {
			fireTableStructureChanged();
		}
	}

	public String formatSize(long size) {
		// The digits are grouped for the default locale: 1234567 shows as "1,234,567" in an
		// English locale.
		return NumberFormat.getInstance().format(size);
	}

	/**
	 * When this is true, folders show an empty size cell.
	 */
	public boolean hidesDirectorySize() {
		return true;
	}
}
