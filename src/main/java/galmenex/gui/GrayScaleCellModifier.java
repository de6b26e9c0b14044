/*
 * Lets the gray-level scale table edit a ScaleTask in place. The column's position in
 * getColumnNames decides which field is read or written: 0 is the name, 1 and 3 are min and max,
 * and 2 and 4 are their choices. Choice columns pass an index into getChoices rather than the
 * string. After each edit the task list is told the task changed.
 */
package galmenex.gui;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class GrayScaleCellModifier implements ICellModifier
{
	private SetScaleForGrayLevel scaleForGrayLevel;

	public GrayScaleCellModifier(SetScaleForGrayLevel scaleForGrayLevel)
	{
		this.scaleForGrayLevel = scaleForGrayLevel;
	}

	/**
	 * Every cell reports editable, but in modify column 0 changes nothing, and a typed min or max
	 * is stored only when that side's choice is "User Set".
	 */
	public boolean canModify(Object element, String property)
	{
		return true;
	}

	public Object getValue(Object element, String property)
	{
		int columnIndex = scaleForGrayLevel.getColumnNames().indexOf(property);
		Object result = null;
		ScaleTask task = (ScaleTask) element;
		switch (columnIndex)
		{
			case 0:
				result = task.getVariableName();
				break;
			case 1:
				result = task.getMin();
				break;
			case 2:
				{
					// Index of the current choice; falls back to 0 if not found
					String stringValue = task.getMinChoice();
					String[] choices = scaleForGrayLevel.getChoices(property);
					// Scans from the last choice downward: with choices {"A","B","C"} and "B"
					// stored, i starts at 2 and stops at 1.
					int i = choices.length - 1;
					while (!stringValue.equals(choices[i]) && i > 0)
					{
						i--;
					}
					result = new Integer(i);
					break;
				}

			case 3:
				result = task.getMax();
				break;
			case 4:
				{
					String stringValue = task.getMaxChoice();
					String[] choices = scaleForGrayLevel.getChoices(property);
					int i = choices.length - 1;
					while (!stringValue.equals(choices[i]) && i > 0)
					{
						i--;
					}
					result = new Integer(i);
					break;
				}
			default:
				result = "";
		}
		return result;
	}

	public void modify(Object element, String property, Object value)
	{
		int columnIndex = scaleForGrayLevel.getColumnNames().indexOf(property);
		// JFace passes the TableItem here rather than the element itself, so the ScaleTask is
		// fetched from its data.
		TableItem item = (TableItem) element;
		ScaleTask task = (ScaleTask) item.getData();
		switch (columnIndex)
		{
			case 1:
				if (task.getMinChoice().equals("User Set"))
				{
					task.setMin((String) value);
				}
				break;
			case 2:
				{
					String valueString = scaleForGrayLevel.getChoices(property)[((Integer) value).intValue()].trim();
					task.setMinChoice(valueString);
					// Choosing a new min choice recomputes the min at once through findMin, with
					// both numeric arguments zero.
					task.setMin(task.findMin(task.getVariableName(), 0, 0));
					break;
				}
			case 3:
				if (task.getMaxChoice().equals("User Set"))
				{
					task.setMax((String) value);
				}
				break;
			case 4:
				{
					String valueString = scaleForGrayLevel.getChoices(property)[((Integer) value).intValue()].trim();
					task.setMaxChoice(valueString);
					task.setMax(task.findMax(task.getVariableName(), 0, 0));
					break;
				}
		}
		scaleForGrayLevel.getTaskList().taskChanged(task);
	}
}
