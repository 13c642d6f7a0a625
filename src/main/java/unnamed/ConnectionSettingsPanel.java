/*
 * Builds a settings form with a heading, four titled sections (connections, prompts, behaviour,
 * display) and a close button, and exposes the current choices through getters. The constructor
 * creates every widget before initComponents() sets texts, defaults, listeners and grid positions,
 * so that order must hold. Most getters read widget state when called; the date format instead
 * comes from a field that the combo's listener keeps updated. showDialog() wraps the panel in a
 * modal dialog and closeDialog() disposes it, so callers read the getters once showDialog()
 * returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConnectionSettingsPanel extends JPanel
{
	public ConnectionSettingsPanel()
	{
		// Returned by getPort() when the default radio is selected; portField is also prefilled
		// with the same number below.
		defaultPort = 21;
		layout = new GridBagLayout();
		connectionsPanel = new JPanel();
		customPortRadio = new JRadioButton();
		portField = new JTextField();
		defaultPortRadio = new JRadioButton();
		connectionsLayout = new GridBagLayout();
		promptsPanel = new JPanel();
		promptDeleteCheck = new JCheckBox();
		promptsLayout = new GridBagLayout();
		promptRmdirCheck = new JCheckBox();
		promptOverwriteCheck = new JCheckBox();
		portModeGroup = new ButtonGroup();
		closeButton = new JButton();
		configLabel = new JLabel();
		displayPanel = new JPanel();
		displayLayout = new GridBagLayout();
		dateFormatLabel = new JLabel();
		dateFormatCombo = new JComboBox(new Object[] {
			Messages.getString("short"), Messages.getString("med"), Messages.getString("long")
		});
		// Date format style codes, indexed by the combo box selection
		dateFormatCodes = new int[] {
			DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG
		};
		// Starts as a style code, not a combo index, so getDateFormat() returns MEDIUM until the
		// user picks an entry in the combo, which starts on the matching entry.
		dateFormatStyle = DateFormat.MEDIUM;
		// The combo has no listener yet, because initComponents() adds it later, so this selection
		// never reaches onDateFormatChanged(); that is why dateFormatStyle is set directly above.
		dateFormatCombo.setSelectedIndex(1);
		connectModeLabel = new JLabel();
		connectModeGroup = new ButtonGroup();
		passiveRadio = new JRadioButton();
		activeRadio = new JRadioButton();
		behavePanel = new JPanel();
		behaveLayout = new GridBagLayout();
		showHiddenCheck = new JCheckBox();
		deleteNonEmptyCheck = new JCheckBox();
		// Must run last, since it dereferences every field created above.
		initComponents();
	}

	/**
	 * Only a selected active radio yields ACTIVE; any other state, including the initial one where
	 * passiveRadio is selected, yields PASSIVE.
	 */
	public int getConnectMode()
	{
		if(activeRadio.isSelected())
			return ConnectMode.ACTIVE;
		else
			return ConnectMode.PASSIVE;
	}

	/**
	 * Returns the value copied from dateFormatCodes, not the combo's selected index: the entries
	 * map to DateFormat.SHORT, MEDIUM and LONG.
	 */
	public int getDateFormat()
	{
		return dateFormatStyle;
	}

	public int getPort()
	{
		// On the custom path, Integer.parseInt throws NumberFormatException for text such as "" or
		// "21a"; the number is not range-checked, so "70000" is returned as 70000.
		if(defaultPortRadio.isSelected())
			return defaultPort;
		else
			return Integer.parseInt(portField.getText());
	}

	/**
	 * What the login task takes from these settings: the port.
	 */
	public int getLoginSettings()
	{
		return getPort();
	}

	/**
	 * Initial states set in initComponents(): the delete and rmdir prompts start checked;
	 * overwrite, show hidden and delete non-empty start unchecked.
	 */
	public boolean isPromptOverwrite()
	{
		return promptOverwriteCheck.isSelected();
	}

	public boolean isPromptDelete()
	{
		return promptDeleteCheck.isSelected();
	}

	public boolean isPromptRmdir()
	{
		return promptRmdirCheck.isSelected();
	}

	public boolean isDeleteNonEmpty()
	{
		return deleteNonEmptyCheck.isSelected();
	}

	/**
	 * Disposes the dialog and its owner Frame and drops the reference, so a second call does nothing
	 * until showDialog() builds a new dialog.
	 */
	public void closeDialog(ActionEvent event)
	{
		if(dialog != null)
		{
			dialog.dispose();
			// getOwner() must be read before dialog is nulled; it is the Frame that showDialog()
			// created only to own this dialog, so disposing it releases that window too.
			dialog.getOwner().dispose();
			dialog = null;
		}
	}

	public void onDateFormatChanged(ActionEvent event)
	{
		// The combo entries and dateFormatCodes share an order, so picking the third entry (index
		// 2) sets dateFormatStyle to DateFormat.LONG.
		dateFormatStyle = dateFormatCodes[dateFormatCombo.getSelectedIndex()];
	}

	private void initComponents()
	{
		// Shadow colour for each etched border, paired with a white highlight.
		Color color = new Color(148, 145, 140);
		// Each section border is an etched titled border wrapped around 3 pixels of empty padding;
		// the title text gets one space on each side so the border line does not touch it.
		connectionsBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, color), (new StringBuffer()).append(" ").append(Messages.getString("connections")).append(" ").toString()), BorderFactory.createEmptyBorder(3, 3, 3, 3));
		behaveBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, color), (new StringBuffer()).append(" ").append(Messages.getString("behave")).append(" ").toString()), BorderFactory.createEmptyBorder(3, 3, 3, 3));
		dialogsBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, color), (new StringBuffer()).append(" ").append(Messages.getString("dialogs")).append(" ").toString()), BorderFactory.createEmptyBorder(3, 3, 3, 3));
		displayBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, color), (new StringBuffer()).append(" ").append(Messages.getString("display")).append(" ").toString()), BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setLayout(layout);
		customPortRadio.setText(Messages.getString("mess.nonStandardPort"));
		// ChangeListener fires on every model change of the radio, such as rollover, press or
		// selection, not only on selection. Each listener therefore reads isSelected() of the
		// custom radio rather than setting a fixed enabled state.
		customPortRadio.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent event)
			{
				portField.setEnabled(customPortRadio.isSelected());
			}

		});
		// Keeps the port field about 50 by 19 pixels even when the panel is packed tightly.
		portField.setMinimumSize(new Dimension(49, 19));
		portField.setPreferredSize(new Dimension(50, 19));
		// Prefilled with the default port, so switching to the custom radio starts from 21.
		portField.setText("21");
		defaultPortRadio.setSelected(true);
		defaultPortRadio.setText(Messages.getString("mess.defaultPort"));
		// This listener is attached after setSelected(true) above, so that call fires no listener
		// here; the field keeps its initial enabled state until a radio's model next changes.
		defaultPortRadio.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent event)
			{
				// Both radios share portModeGroup, so selecting the default one deselects the
				// custom one, and reading the custom radio's state gives the right answer from
				// either listener.
				portField.setEnabled(customPortRadio.isSelected());
			}

		});
		connectionsPanel.setLayout(connectionsLayout);
		connectionsPanel.setBorder(connectionsBorder);
		promptDeleteCheck.setSelected(true);
		promptDeleteCheck.setText(Messages.getString("mess.promptDelete"));
		promptsPanel.setLayout(promptsLayout);
		promptRmdirCheck.setSelected(true);
		promptRmdirCheck.setText(Messages.getString("mess.promptRmdir"));
		promptsPanel.setBorder(dialogsBorder);
		promptOverwriteCheck.setText(Messages.getString("mess.promptOver"));
		closeButton.setText(Messages.getString("close"));
		closeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event)
			{
				closeDialog(event);
			}

		});
		configLabel.setText(Messages.getString("head.conf"));
		displayPanel.setLayout(displayLayout);
		displayPanel.setBorder(displayBorder);
		dateFormatLabel.setText(Messages.getString("mess.dateFormat"));
		// Each selection in the combo fires actionPerformed, which copies the matching style code
		// into dateFormatStyle.
		dateFormatCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event)
			{
				onDateFormatChanged(event);
			}

		});
		// These captions are fixed English strings, while the other labels are looked up through
		// Messages.
		connectModeLabel.setText("Connect Mode");
		passiveRadio.setSelected(true);
		passiveRadio.setText("Passive");
		activeRadio.setToolTipText("");
		activeRadio.setText("Active");
		behavePanel.setLayout(behaveLayout);
		behavePanel.setBorder(behaveBorder);
		behavePanel.setMinimumSize(new Dimension(241, 79));
		behavePanel.setPreferredSize(new Dimension(241, 79));
		showHiddenCheck.setText("Show hidden files");
		deleteNonEmptyCheck.setText("Delete non emptry directories");
		// Zero insets are shared by the widgets inside the sections; sectionInsets put 10 pixels
		// above and below and 30 on each side of every section.
		Insets insets = new Insets(0, 0, 0, 0);
		Insets sectionInsets = new Insets(10, 30, 10, 30);
		// Main grid, single column by gridy: 0 heading, 1 connections, 2 prompts, 3 behaviour, 4
		// display, 5 close button. The row comes from gridy, not add order, which is why display
		// can be added before behaviour.
		add(connectionsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, sectionInsets, 0, 0));
		add(promptsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, sectionInsets, 0, 0));
		add(displayPanel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, sectionInsets, 0, 0));
		add(behavePanel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, sectionInsets, 0, 0));
		// Connections grid: row 0 the default radio across three columns; row 1 the custom radio
		// across two plus the port field in column 2, whose weightx of 1 takes the spare width;
		// row 2 the label, passive and active radios.
		connectionsPanel.add(defaultPortRadio, new GridBagConstraints(0, 0, 3, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		connectionsPanel.add(customPortRadio, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		connectionsPanel.add(portField, new GridBagConstraints(2, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		connectionsPanel.add(connectModeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		connectionsPanel.add(passiveRadio, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		// Prompt rows by gridy: rmdir 0, delete 1, overwrite 2.
		promptsPanel.add(promptDeleteCheck, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		promptsPanel.add(promptOverwriteCheck, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		promptsPanel.add(promptRmdirCheck, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(closeButton, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		displayPanel.add(dateFormatLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		displayPanel.add(dateFormatCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
		add(configLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The shared group makes the default and custom port radios mutually exclusive.
		portModeGroup.add(defaultPortRadio);
		portModeGroup.add(customPortRadio);
		connectionsPanel.add(activeRadio, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		// A separate group keeps active and passive exclusive of each other without affecting the
		// port radios.
		connectModeGroup.add(activeRadio);
		connectModeGroup.add(passiveRadio);
		behavePanel.add(showHiddenCheck, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		behavePanel.add(deleteNonEmptyCheck, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
	}

	/**
	 * A new modal dialog with its own owner Frame is made on each call. show() blocks until
	 * closeDialog() disposes it. Adding this panel moves it out of any earlier dialog's content pane.
	 */
	public void showDialog()
	{
		// Modal, with a new Frame as owner; the title uses the same message key as the heading
		// label.
		dialog = new JDialog(new Frame(), Messages.getString("head.conf"), true);
		dialog.getContentPane().add(this);
		// pack() sizes the dialog to the panel's preferred size before resizing is turned off.
		dialog.pack();
		dialog.setResizable(false);
		dialog.show();
	}

	public boolean isShowHidden()
	{
		return showHiddenCheck.isSelected();
	}

	private Border connectionsBorder;
	private Border behaveBorder;
	private Border dialogsBorder;
	private Border displayBorder;
	private ButtonGroup portModeGroup;
	private ButtonGroup connectModeGroup;
	private int dateFormatCodes[];
	private int dateFormatStyle;
	private int defaultPort;
	/**
	 * Non-null only while a dialog made by showDialog() is open; closeDialog() resets it.
	 */
	private JDialog dialog = null;
	private GridBagLayout layout;
	private GridBagLayout connectionsLayout;
	private GridBagLayout promptsLayout;
	private GridBagLayout displayLayout;
	private GridBagLayout behaveLayout;
	private JButton closeButton;
	private JCheckBox promptOverwriteCheck;
	private JCheckBox deleteNonEmptyCheck;
	private JCheckBox promptDeleteCheck;
	private JCheckBox promptRmdirCheck;
	private JCheckBox showHiddenCheck;
	private JComboBox dateFormatCombo;
	private JLabel configLabel;
	private JLabel dateFormatLabel;
	private JLabel connectModeLabel;
	private JPanel behavePanel;
	private JRadioButton activeRadio;
	private JRadioButton defaultPortRadio;
	private JRadioButton customPortRadio;
	private JRadioButton passiveRadio;
	private JTextField portField;
	private JPanel connectionsPanel;
	private JPanel promptsPanel;
	private JPanel displayPanel;
}
