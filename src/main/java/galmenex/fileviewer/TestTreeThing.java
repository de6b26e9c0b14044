/*
 * Small SWT composite that shows a subject directory in a checkbox tree, using
 * SubjectDirContentProvider and SubjectDirLabelProvider, and prints the checked elements when its
 * button is pressed.
 */
package galmenex.fileviewer;

import galmenex.data.DataFile;

import java.io.IOException;

import net.vellaren.directorymonitor.SubjectDir;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TestTreeThing extends Composite {

    private CheckboxTreeViewer treeViewer;
    
    public TestTreeThing(Composite parent, int style) {
        super(parent, style);
        initialize();
    }
    
    private void initialize() {
        setSize(new Point(300, 200));
        setLayout(new GridLayout());

        treeViewer = new CheckboxTreeViewer(this);     
        treeViewer.setContentProvider(new SubjectDirContentProvider());
        treeViewer.setLabelProvider(new SubjectDirLabelProvider());
        try {
			// Setting the input calls the content provider's inputChanged, which registers for
			// file changes and queues the subject to open; if the SubjectDir cannot be built, the
			// error is printed and the tree stays empty.
			treeViewer.setInput(new SubjectDir(new DataFile("/home/analyst/__20070927_6413/")));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        Button getSelBtn = new Button(this, SWT.PUSH);
        getSelBtn.setText("Get Selection");
        getSelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Prints the string form of each checked element to standard output.
                for (Object elem : treeViewer.getCheckedElements()) {
                    System.out.println(elem);
                }
            }
        });

    }
}
