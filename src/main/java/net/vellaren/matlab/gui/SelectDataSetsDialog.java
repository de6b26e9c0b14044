package net.vellaren.matlab.gui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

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
	
	public SelectDataSetsDialog(Frame owner, String[] DSNames) {
		super(owner);
		initialize();
		// TODO: use this and continue!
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
		// TODO: write this
		return CANCELLED;
	}
	
	public String[] getSelectedDataSets() {
		// TODO: write this
		final String [] dsets = new String[0]; // TODO: stub
		return dsets;
	}

}
