/*
 * Hides bookkeeping entries from the subject tree: a file named timing.mat, any name ending in
 * _info.txt, and directories whose names start with cam, labelme or trial_coding. Matching ignores
 * case, and everything else is shown.
 */
package galmenex.fileviewer;

import java.io.File;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SubjectFileFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentObj, Object elementObj) {        
        File parent = (File)parentObj;
        File element = (File)elementObj;
                
        String name = element.getName().toLowerCase();
        
        if (name.equals("timing.mat")) {
            return false;
        }

        // A plain file whose name starts with cam still passes; only directories are hidden.
        if (name.startsWith("cam" ) && element.isDirectory()) {
            return false;
        }
        
        if (name.startsWith("labelme") && element.isDirectory() ) {
            return false;
        }

        if (name.startsWith("trial_coding" ) && element.isDirectory()) {
            return false;
        }
        
        if (name.endsWith("_info.txt")) {
            return false;
        }
        return true;
    }

}
