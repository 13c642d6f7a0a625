package unnamed;

import javax.swing.JTable;

/**
 * A file listing table: a narrow icon column, then name, date and size.
 */
public class FileTable extends JTable {

	/**
	 * Preferred pixel widths of the icon, name, date and size columns.
	 */
	private static final int[] WIDTHS = { 20, 160, 120, 70 };

	/**
	 * Lays the columns out again whenever the model's columns change.
	 */
	public void createDefaultColumnsFromModel() {
		// JTable calls this on every structure change, such as setColumnCount, so the widths are
		// set again each time.
		super.createDefaultColumnsFromModel();
		fitColumns();
	}

	/**
	 * The details view's widths.
	 */
	public void fitColumns() {
		// Stops at the shown columns, so the list view sets only the first two.
		for (int i = 0; i < getColumnCount() && i < WIDTHS.length; i++) {
			getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
		}
	}

	/**
	 * 2 columns for the list view, where the name takes the rest of the width; 4 for details.
	 */
	public void setViewMode(int columns) {
		// In details, dragging a border resizes the columns after it. In the list view only the
		// last column, the name, absorbs the change.
		setAutoResizeMode(columns > 2 ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_LAST_COLUMN);
		fitColumns();
	}
}
