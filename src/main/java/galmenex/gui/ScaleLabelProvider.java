/*
 * Supplies table text for ScaleTask rows: columns 0 to 4 show the variable name, minimum, minimum
 * choice, maximum and maximum choice; any other column is empty, and no column has an image.
 */
package galmenex.gui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ScaleLabelProvider extends LabelProvider 
implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		String result = "";
		ScaleTask task = (ScaleTask) element;
		switch (columnIndex) {
		case 0 :
			result = task.getVariableName(); 
			break;
		case 1 : 
			result = task.getMin();
			break;
		case 2 :
			result = task.getMinChoice();
			break;
		case 3 :
			result = task.getMax();
			break;
		case 4 :
			result = task.getMaxChoice();
			break;
		
		}
		return result;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
		}

}
