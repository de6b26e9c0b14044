/*
 * Opens the modal dataset selection dialog, ticks two names and presses OK from a window listener.
 * It then checks the return code and the names read back.
 */
package net.vellaren.matlab.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;

import org.junit.Test;

public class SelectDataSetsDialogTest {

	@Test
	public void returnsTheCheckedNames() {
		final SelectDataSetsDialog dialog = new SelectDataSetsDialog(null, new String[] { "one", "two", "three" });
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) { // on the Swing thread, inside the modal dialog
				click(dialog, "one");
				click(dialog, "three");
				click(dialog, "OK");
			}
		});
		// showSelectionDialog blocks until the OK click closes the dialog.
		assertEquals(SelectDataSetsDialog.OK_CLICKED, dialog.showSelectionDialog());
		assertArrayEquals(new String[] { "one", "three" }, dialog.getSelectedDataSets());
	}

	/**
	 * Searches the component tree depth-first and clicks every button whose text matches.
	 * doClick(0) presses the button with no hold time.
	 */
	private static void click(Container container, String text) {
		for (Component c : container.getComponents()) {
			// A matching button is clicked, and its own children are not searched.
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				((AbstractButton) c).doClick(0);
			else if (c instanceof Container)
				click((Container) c, text);
		}
	}
}
