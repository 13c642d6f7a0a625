/*
 * Shows details of one file listing as a grid of localized captions with value labels beside them,
 * under a title row. The constructor builds the captions and layout once; showEntry() then fills
 * the title and value labels from a FileListing and can be called again to show another entry.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileInfoPanel extends JPanel
{
	public FileInfoPanel()
	{
		layout = new GridBagLayout();
		ownerLabel = new JLabel();
		groupLabel = new JLabel();
		lastModLabel = new JLabel();
		flagsLabel = new JLabel();
		sizeLabel = new JLabel();
		ownerValue = new JLabel();
		groupValue = new JLabel();
		lastModValue = new JLabel();
		flagsValue = new JLabel();
		sizeValue = new JLabel();
		titleLabel = new JLabel();
		setLayout(layout);
		ownerLabel.setText(Messages.getString("owner"));
		groupLabel.setText(Messages.getString("group"));
		// Two trailing spaces widen the longest caption, which sets the caption column's width and
		// leaves a gap before the values.
		lastModLabel.setText((new StringBuffer()).append(Messages.getString("lastmod")).append("  ").toString());
		flagsLabel.setText(Messages.getString("flags"));
		sizeLabel.setText(Messages.getString("size"));
		// One 3-pixel inset object is shared by every cell of the grid.
		Insets insets = new Insets(3, 3, 3, 3);
		add(ownerLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(ownerValue, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(groupLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(groupValue, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(lastModLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(lastModValue, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(flagsLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(flagsValue, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(sizeLabel, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(sizeValue, new GridBagConstraints(1, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		// The title takes row 0 across both columns, centred, even though it is added last,
		// because placement follows gridy.
		add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
	}

	/**
	 * fl must be non-null and its getEntry() must return an entry, or a NullPointerException
	 * follows. Owner and group ids are shown as decimal numbers and size as a long, so a size of
	 * 1024 appears as "1024".
	 */
	public void showEntry(FileListing fl)
	{
		FileEntry fe = fl.getEntry();
		lastModValue.setText(fe.getModifiedText());
		groupValue.setText(Integer.toString(fe.getGroupId()));
		ownerValue.setText(Integer.toString(fe.getOwnerId()));
		titleLabel.setText(fl.getName());
		// Appending to a StringBuffer turns the kind value into its text form before it is shown.
		flagsValue.setText((new StringBuffer()).append(fe.getKind()).toString());
		sizeValue.setText(Long.toString(fe.getSize()));
	}

	private GridBagLayout layout;
	private JLabel groupLabel;
	private JLabel groupValue;
	private JLabel flagsLabel;
	private JLabel flagsValue;
	private JLabel lastModLabel;
	private JLabel lastModValue;
	private JLabel ownerLabel;
	private JLabel ownerValue;
	private JLabel sizeLabel;
	private JLabel sizeValue;
	private JLabel titleLabel;
}
