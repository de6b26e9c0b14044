/*
 * Feeds a JFace tree viewer from a SubjectDir input. The input's data files become the top-level
 * rows, and directories expand through listDataFiles. When the input changes, the provider moves
 * its file-change listener from the old SubjectDir to the new one and queues Subject.openSubject
 * on the UI thread. Later file-change notifications queue a viewer refresh there as well. The
 * viewer field is set in inputChanged before the listener is registered, so every refresh has a
 * viewer to act on.
 */
package galmenex.fileviewer;

import galmenex.data.DataFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import net.vellaren.directorymonitor.FileChangeEvent;
import net.vellaren.directorymonitor.FileChangeListener;
import net.vellaren.directorymonitor.SubjectDir;
import net.vellaren.experiment.Subject;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Exists to provide a Java ListDirectoryContentProvider with File handling in mind
 *
 */
public class SubjectDirContentProvider implements ITreeContentProvider, FileChangeListener {

    private DataFile root;
    private TreeViewer viewer;
    
    
    
    /**
     * will only be called on elements for which {@link #hasChildren(Object)} returned true
     */
    public Object[] getChildren(Object element) {
    	// Children come from DataFile.listDataFiles, so only DataFile elements can be expanded.
    	DataFile[] children = ((DataFile)element).listDataFiles();
        return children;
    }

    public Object getParent(Object element) {
        // The root has no parent in the tree; any other element is wrapped in a new DataFile to
        // look up its parent.
        if (element.equals(root)) {
            return null;
        }
        return new DataFile((File) element).getParentDataFile();
    }

    /**
     * @return true if element is a directory
     */
    public boolean hasChildren(Object element) {
        return ((File)element).isDirectory();
    }

    /**
     * Top-level rows are the input's children, so the SubjectDir itself is not shown as a row.
     */
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public void dispose() {
        root = null;
    }
    
    
    public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
        viewer = (TreeViewer) inputViewer;
        final SubjectDir oldModel = (SubjectDir) oldInput;
    	final SubjectDir newModel = (SubjectDir) newInput;
        
        // A null new input keeps the previous root in place.
        if (newModel != null) {
            root = newModel;
        }
        
        if (oldModel != null) {
            removeListenerFrom(oldModel);
        }
        if (newModel != null) {
            addListenerTo(newModel);
        }
        
        System.out.println(newModel);
        if (newModel!= null ) {
        	// Opening is deferred to the UI thread and needs the viewer to be a
        	// CheckboxTreeViewer; a ParseException or IOException only prints a stack trace.
        	Display.getDefault().asyncExec(
        			new Runnable() {
                    public void run() {
                		try {
							Subject.openSubject(newModel,(CheckboxTreeViewer)viewer);
                		} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
        		}
        		);            
        }
    }
    
    
    
    public DataFile getRoot() {
        return root;
    }

    
    private void addListenerTo(SubjectDir mon) {
        mon.addFileChangeListener(this);
    }
    
    private void removeListenerFrom(SubjectDir mon) {
        mon.removeFileChangeListener(this);
    }

    public void fileChanged(FileChangeEvent e) {
        // The refresh is posted to the UI thread whichever thread reports the change.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                viewer.refresh();
            }
        });
    }

}
