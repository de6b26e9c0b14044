package net.vellaren.matlab.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 
 * Dialog that takes a list of datasets and asks the user which one he'd like to load
 * The ultimate intention of this class is int showSelectionDialog() be called from MatlabDataSet,
 * allowing the user to choose which data set(s) he wants to load.
 * 
 * The getSelectedDataSets then returns an array of the selected data sets.
 *
 */
public class SelectDataSetsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	public static final int CANCELLED = 1;
	public static final int OK_CLICKED = 0;
	private JCheckBox[] checkBoxes;
	private int result = CANCELLED;
	
	public SelectDataSetsDialog(Frame owner, String[] DSNames) {
		super(owner, "Select data sets to load", true);
		initialize();
		JPanel boxPanel = new JPanel(new GridLayout(0, 1));
		checkBoxes = new JCheckBox[DSNames.length];
		for (int i = 0; i < DSNames.length; i++) {
			checkBoxes[i] = new JCheckBox(DSNames[i]);
			boxPanel.add(checkBoxes[i]);
		}
		getJContentPane().add(new JScrollPane(boxPanel), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = OK_CLICKED;
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getJContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	private void initialize() {
		this.setSize(300, 200);
		this.setContentPane(getJContentPane());
		
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
		}
		return jContentPane;
	}
	
	public int showSelectionDialog() {
		result = CANCELLED;
		setVisible(true);
		return result;
	}
	
	public String[] getSelectedDataSets() {
		ArrayList<String> dsets = new ArrayList<String>();
		for (JCheckBox box : checkBoxes) {
			if (box.isSelected())
				dsets.add(box.getText());
		}
		return dsets.toArray(new String[0]);
	}

}
