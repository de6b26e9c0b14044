/*
 * Lets the user pick a file, then reads SWT Event objects from it until one reads back as null.
 */
package net.vellaren.test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JFileChooser;

import org.eclipse.swt.widgets.Event;

public class EventDeSerializer {
	public static void main(String[] args) throws FileNotFoundException, IOException, ClassNotFoundException {
		JFileChooser chooser = new JFileChooser();
		int ret = chooser.showOpenDialog(null);
		if (ret == JFileChooser.APPROVE_OPTION) {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(chooser.getSelectedFile()));
			Event evt;
			// Only a null entry ends the loop; a stream that ends without one makes readObject
			// throw EOFException out of main.
			do {
				evt = (Event) ois.readObject();
			} while (evt != null);
			System.out.println("Does return null.");
		}
	}
}
