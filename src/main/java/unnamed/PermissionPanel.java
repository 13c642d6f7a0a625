/*
 * Panel of nine check boxes for read, write and execute of owner, group and others, arranged in a
 * grid under a row of labels. setMode ticks the boxes from a numeric mode and stores its octal
 * text. computeMode reads the boxes back into a four-digit octal string such as "0755", which
 * getMode returns. getMode returns whatever was stored last, so the current state of the boxes
 * shows up only after computeMode has run.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PermissionPanel extends JPanel {
	private GridBagLayout gridLayout;
	private JCheckBox groupRead;
	private JCheckBox groupWrite;
	private JCheckBox groupExec;
	private JCheckBox othersRead;
	private JCheckBox othersWrite;
	private JCheckBox othersExec;
	private JCheckBox ownerRead;
	private JCheckBox ownerWrite;
	private JCheckBox ownerExec;
	private JLabel ownerLabel;
	private JLabel groupLabel;
	private JLabel othersLabel;
	private JPanel permissionPanel;

	/**
	 * Null until setMode or computeMode runs.
	 */
	private String modeString;
	
	public PermissionPanel() {
		permissionPanel = new JPanel();
		gridLayout = new GridBagLayout();
		ownerRead = new JCheckBox();
		groupRead = new JCheckBox();
		othersRead = new JCheckBox();
		ownerWrite = new JCheckBox();
		groupWrite = new JCheckBox();
		othersWrite = new JCheckBox();
		ownerExec = new JCheckBox();
		groupExec = new JCheckBox();
		othersExec = new JCheckBox();
		ownerLabel = new JLabel();
		groupLabel = new JLabel();
		othersLabel = new JLabel();

		buildLayout();
	}

	/**
	 * Each class gets one digit from 4 for read, 2 for write and 1 for execute. The leading "0"
	 * makes the plus signs concatenate instead of adding. With every owner box ticked, and read
	 * and execute for group and others, the result is "0" + 7 + 5 + 5 = "0755".
	 */
	public void computeMode() {
		int owner = 0;
		int group = 0;
		int others = 0;

		if (ownerRead.isSelected())
			owner = owner | 4;
		if (ownerWrite.isSelected())
			owner = owner | 2;
		if (ownerExec.isSelected())
			owner = owner | 1;
		if (groupRead.isSelected())
			group = group | 4;
		if (groupWrite.isSelected())
			group = group | 2;
		if (groupExec.isSelected())
			group = group | 1;
		if (othersRead.isSelected())
			others = others | 4;
		if (othersWrite.isSelected())
			others = others | 2;
		if (othersExec.isSelected())
			others = others | 1;

		modeString = "0" + owner + group + others;
	}

	public String getMode() {
		return modeString;
	}

	/**
	 * Column 0 is owner, column 1 group and column 2 others. Row 0 holds the labels, and rows 1 to
	 * 3 hold read, write and execute. The grid lives in the inner panel, which is added to this
	 * panel under JPanel's default FlowLayout. Label texts come from Messages keys.
	 */
	private void buildLayout() {
		String readLabel = Messages.getString("read");
		String writeLabel = Messages.getString("write");
		String execLabel = Messages.getString("exec");

		permissionPanel.setLayout(gridLayout);
		ownerRead.setText(readLabel);
		groupRead.setText(readLabel);
		othersRead.setText(readLabel);
		ownerWrite.setText(writeLabel);
		groupWrite.setText(writeLabel);
		othersWrite.setText(writeLabel);
		ownerExec.setText(execLabel);
		groupExec.setText(execLabel);
		othersExec.setText(execLabel);
		ownerLabel.setText(Messages.getString("owner"));
		groupLabel.setText(Messages.getString("group"));
		othersLabel.setText(Messages.getString("others"));
		
		// A single Insets with no margins is used for every cell.
		Insets location = new Insets(0, 0, 0, 0);
		
		add(permissionPanel);
		permissionPanel.add(ownerRead, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(groupRead, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(othersRead, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(ownerWrite, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(groupWrite, new GridBagConstraints(1, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(othersWrite, new GridBagConstraints(2, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(ownerExec, new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(groupExec, new GridBagConstraints(1, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(othersExec, new GridBagConstraints(2, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(ownerLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(groupLabel, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, location, 0, 0));
		permissionPanel.add(othersLabel, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, location, 0, 0));
	}

	/**
	 * modeString gets toOctalString's text, so 493 gives "755" without the leading zero that
	 * computeMode adds. Others sit in the low three bits, group is shifted by 3 and owner by 6.
	 * Higher bits leave the boxes untouched but stay in the text: 2541 gives "4755" and ticks the
	 * same boxes as 493.
	 */
	public void setMode(int mode) {
		modeString = Integer.toOctalString(mode);
		int others = mode;
		int group = others >> 3;
		int owner = group >> 3;

		othersRead.setSelected((others & 4) == 4);
		othersWrite.setSelected((others & 2) == 2);
		othersExec.setSelected((others & 1) == 1);
		groupRead.setSelected((group & 4) == 4);
		groupWrite.setSelected((group & 2) == 2);
		groupExec.setSelected((group & 1) == 1);
		ownerRead.setSelected((owner & 4) == 4);
		ownerWrite.setSelected((owner & 2) == 2);
		ownerExec.setSelected((owner & 1) == 1);
	}
}
