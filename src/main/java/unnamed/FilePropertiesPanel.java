/*
 * Shows one local file's name as a title over three rows of labels: last modified, flags and size,
 * laid out in a two-column grid. The constructor builds every row once. setFile only replaces the
 * text of the value labels, so the same panel can show file after file.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The properties of a local file, laid out as FileInfoPanel lays out a remote entry.
 */
public class FilePropertiesPanel extends JPanel
{
	public FilePropertiesPanel()
	{
		setLayout(new GridBagLayout());
		// The title spans both grid columns on row 0, and addRow fills rows 1 to 3 beneath it.
		add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		addRow("lastmod", lastModValue, 1);
		addRow("flags", flagsValue, 2);
		addRow("size", sizeValue, 3);
	}

	/**
	 * Puts the translated text for key in column 0 and the value label in column 1 of the given
	 * row.
	 */
	private void addRow(String key, JLabel value, int row)
	{
		Insets insets = new Insets(3, 3, 3, 3);
		add(new JLabel(Messages.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(value, new GridBagConstraints(1, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	/**
	 * Shows the name, last modified time, size and which of read, write and execute are allowed.
	 */
	public void setFile(File file)
	{
		titleLabel.setText(file.getName());
		lastModValue.setText(new Date(file.lastModified()).toString());
		sizeValue.setText(Long.toString(file.length()));
		// A file that can be read and written but not run gets the read text and the write text,
		// each followed by a space. The trim removes the space left at the end.
		StringBuffer flags = new StringBuffer();
		if (file.canRead())
			flags.append(Messages.getString("read")).append(" ");
		if (file.canWrite())
			flags.append(Messages.getString("write")).append(" ");
		if (file.canExecute())
			flags.append(Messages.getString("exec"));
		flagsValue.setText(flags.toString().trim());
	}

	/**
	 * Field initializers run before the constructor body, so these labels already exist when the
	 * constructor adds them.
	 */
	private JLabel titleLabel = new JLabel();
	private JLabel lastModValue = new JLabel();
	private JLabel flagsValue = new JLabel();
	private JLabel sizeValue = new JLabel();
}
