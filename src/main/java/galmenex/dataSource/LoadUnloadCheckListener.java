/*
 * Reacts to checkbox toggles in a JFace viewer whose elements are Files. Checking a file with a
 * known extension submits it to FileLoader, and checking anything else shows a warning dialog.
 * Unchecking a known file removes its data from the shared MultiDataSet by full path.
 */
package galmenex.dataSource;

import galmenex.gui.FileLoader;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

public class LoadUnloadCheckListener implements ICheckStateListener {
	
	public void checkStateChanged(CheckStateChangedEvent event) {
		if (event.getChecked())
			handleChecked(event);
		else
			handleUnchecked(event);
	}
	
	private void handleUnchecked(CheckStateChangedEvent event) {
		// Removal is keyed by the full path, not the bare file name.
		if (mightBeDataFile(event.getElement()))
			MultiDataSet.getMultiDataSet().removeDataFromDataSet(((File)event.getElement()).getPath());

	}
	
	private static boolean mightBeDataFile(Object element) {
		// The element is cast to File unconditionally. Directories fail the isFile test, and the
		// extension test ignores case.
		String fname = ((File)element).getName().toLowerCase();
		if (((File)element).isFile()
				&& (fname.endsWith(".mat") || fname.endsWith(".wav") || fname.endsWith(".txt") || fname.endsWith(".csv"))) //$NON-NLS-1$
			return true;
		return false;
	}

	private void handleChecked(CheckStateChangedEvent event) {
		if (mightBeDataFile(event.getElement()))
			FileLoader.submit((File)event.getElement());
		else {
			// A null parent shell is passed, and the single button closes the dialog.
			MessageDialog badFile = new MessageDialog(null, "Unknown file type", null,
					"The program does not know how to open that kind of file.",
					MessageDialog.WARNING, new String[] {"Fine."}, 0);
			badFile.open();
		}
	}

}
