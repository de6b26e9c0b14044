/*
 * Loads data files into the shared MultiDataSet on the SWT UI thread behind a progress dialog.
 * submit queues the file and runs a task, either directly or through asyncExec. If the new file's
 * subject differs from the loaded one, the task asks whether to clear the existing data, then
 * calls loadFilesCallback. That callback dequeues the file and runs the load in a progress dialog.
 * It runs whenDone only on success, shows an ExceptionDialog on failure, and repaints the main
 * graph shell.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.util.ExceptionDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Interface for asynchronous loading of data files
 *
 */
public class FileLoader {
	/**
	 * Holds files that were submitted but not yet started; each entry is removed when its load
	 * begins.
	 */
	private static ConcurrentLinkedQueue<File> fileQueue = new ConcurrentLinkedQueue<File>();
	
	public static void submit(File toLoad) {
		submit(toLoad, null);
	}
	
	public static void submit(final File toLoad, final Runnable whenDone) {
		fileQueue.add(toLoad);
		
		final Runnable loadFile= new Runnable() {
			@Override
			public void run() {
				//to load the new file
				//first ask whether to throw away the old data
				String newSubject = MultiDataSet.fileNameToSubjectName(toLoad.toString());
				
				String oldSubject = MultiDataSet.getMultiDataSet().getSubjectName();
			
				// The prompt appears only when both subject names are known and differ; either
				// answer goes on to load the file.
				if(newSubject!=null&&oldSubject!=null&& newSubject.compareTo(oldSubject)!=0){
					Display display = Display.getDefault();
					Shell shell = new Shell(display);
					MessageBox mb = new MessageBox(shell, SWT.YES|SWT.NO);
					mb.setText("Confirm");
					mb.setMessage("Do you want to forget all the original data?");
					int val = mb.open();
					shell.dispose();
					
					if(val==SWT.YES){
						MultiDataSet.getMultiDataSet().clearAllData();
					}
				}
				
				loadFilesCallback(whenDone, toLoad);
			}
		};
		
		// run the loading on the UI thread
		Thread mainThread = Display.getDefault().getThread();
		// On the UI thread the task runs before submit returns; from any other thread submit
		// returns at once and the task runs later.
		if ( Thread.currentThread().equals (mainThread)) {
			loadFile.run();
		} else {
			Display.getDefault().asyncExec( loadFile );
		}
	}
	
	private static void loadFilesCallback(final Runnable whenDone,final File toLoad) {
		fileQueue.remove(toLoad);
		assert toLoad != null;
		
		// Lausiv.graphShell must already exist, because it parents the dialog and is repainted
		// afterwards.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Lausiv.graphShell.getShell());
		try {
			// Forks the load off the UI thread with no cancel button; load errors are wrapped so
			// the dialog rethrows them here, and getCause recovers the original.
			dialog.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					
					monitor.setTaskName("Loading " + toLoad.toString());
					try {
						MultiDataSet.getMultiDataSet().loadDataFromFile(toLoad.toString(), monitor);
					}
					catch(Exception e) {
						throw new InvocationTargetException(e);
					}
				}
			});

			// whenDone runs only after a load that did not throw.
			if (whenDone != null)
				whenDone.run();
			
		} catch (InvocationTargetException e) {
			ExceptionDialog badFile = new ExceptionDialog(
					null,
					"File load failed",
					null,
					"The program was not able to open " + toLoad.toString(),
					MessageDialog.WARNING,
					new String[] { "OK" }, 0, e.getCause());
			badFile.open();
		} catch (InterruptedException ex) {
		}
		
		// Repaints after both success and failure.
		Lausiv.graphShell.getShell().redraw();
	}
}
