package unnamed;

import java.io.File;

import javax.swing.table.TableModel;

/**
 * Table model for a file listing that can be cleared, refreshed and renamed, and that lists through
 * a command.
 */
public interface FileTableModel extends TableModel {

	public void clear();
	public void setColumnCount(int columns);
	public void setCurrentPath(Object path);
	public boolean refresh();
	public int getColumnCount();
	public Object getCurrentPath();
	public Object getEntry(int row);
	public String getFullPath(int row);
	/**
	 * Callers must handle the declared checked exception, even where an implementation never
	 * throws it.
	 */
	public boolean isRowEditable(int row) throws Exception;
	public boolean renameEntry(int row, String name);
	public void setCommand(Command command);
	public void setSettings(ConnectionSettingsPanel panel);
	public void setDirectory(File directory);
}
