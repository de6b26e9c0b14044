/*
 * Standalone demo that shows the data-set selection dialog over seven fixed names. It prints one
 * line per ticked name if OK was pressed, or a cancel notice otherwise.
 */
package net.vellaren.matlab.gui;

/**
 * Runs SelectDataSetsDialog and prints out the results it produces.
 */
public class SelectionRunner {
	
	public static void main(String[] args) {
		String [] dataSets = { 
				"Dataset one",
				"Dataset monkey",
				"Dataset tesataD",
				"Another dataset",
				"Excellent dataset",
				"No this one is better",
				"inferior dataset"
		};
		
		SelectDataSetsDialog dialog = new SelectDataSetsDialog(null, dataSets);
		
		// Blocks until the modal dialog closes. Cancel and closing the window both leave
		// CANCELLED.
		int okay = dialog.showSelectionDialog();
		
		if (okay == SelectDataSetsDialog.OK_CLICKED) {
			String [] selectedDataSets = dialog.getSelectedDataSets();
			for (String dataset : selectedDataSets) {
				System.out.println("Loading dataset: " + dataset);
				// TODO: actually load the dataset
			}
		} else {
			System.out.println("Not loading any datasets, operation cancelled");
		}
	}
}
