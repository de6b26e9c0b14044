/*
 * Table cell editor whose button, labelled Histogram, opens a ViewHistogram window for the
 * variable named by the cell's value.
 */
package galmenex.gui;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class VariableCellEditor extends DialogCellEditor{

	public VariableCellEditor(Composite parent){
		super(parent);
	}
	
	/*
	 * add a button to the cell content
	 */
	
	protected Button createButton(Composite parent){
		Button result = new Button(parent,SWT.DOWN);
		result.setText("Histogram");
		return result;
	}
	
	
	protected Object openDialogBox(Control cellEditorWindow){
		String variableName = (String)doGetValue();
		System.out.println("openDialogBox():"+variableName);
		// create show histogram dialog window
		new ViewHistogram(variableName);
		
		// Returning null tells DialogCellEditor to leave the cell value unchanged.
		return null;
	}
}
