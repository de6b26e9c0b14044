/*
 * Opens an SWT dialog whose editable table lets the user set, for each variable, the value range
 * and the rule that picks its gray-level Min and Max. The constructor builds a ScaleTaskList from
 * the variable names and any earlier settings, then creates the shell, table and TableViewer. The
 * inner content provider keeps the table in step with that list. OK merges the edited tasks back
 * into the caller's list by variable name, while Cancel closes without touching it.
 */
package galmenex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SetScaleForGrayLevel  {
	private Shell sShell = null;

	private Button OK = null;

	private Button Cancel = null;

	private Table table = null;

	private TableViewer tableViewer;

	/**
	 * The list shown and edited in the table; the constructor sets it before the shell is built.
	 */
	private ScaleTaskList taskList=null;
	/**
	 * The caller's list; results reach the caller only when OK writes into this same list object.
	 */
	private ArrayList<ScaleTask> arrayScaleTask = null;
	/**
	 * These serve both as header texts and as column properties, so the editors array, the cell
	 * modifier and getChoices all depend on this order and spelling.
	 */
	private String[] columnNames = {"Variables", "Min", "GrayLevel Min", "Max", "GrayLevel Max"};	

	/**
	 * Builds the task list from the given variables and existing scale settings
	 * @param variableNames
	 * @param arrayScaleTask
	 */
	public SetScaleForGrayLevel(String[] variableNames, ArrayList<ScaleTask> arrayScaleTask) {
		this.arrayScaleTask = arrayScaleTask;
		ArrayList<ScaleTask> tmpArrayScaleTask = new ArrayList<ScaleTask>();
		
		// For each name, a matching earlier task is turned into the new entry with new
		// ScaleTask(existing), otherwise a fresh task is made. For example, names {a, b} with
		// earlier settings [b] give [new a, from b], in name order. Earlier settings for names no
		// longer listed do not appear in the table.
		if (arrayScaleTask.size() > 0) {
			for (int i = 0; i < variableNames.length; i++) {
				int j = 0;
				for(j = 0; j < arrayScaleTask.size(); j++) {
					if (arrayScaleTask.get(j).getVariableName().equals(variableNames[i])) {
						tmpArrayScaleTask.add(new ScaleTask( 
								arrayScaleTask.get(j)));
						break;
					}
				}
				// j equals the size only when the loop ran out without a break, meaning no earlier
				// task had this name.
				if (j == arrayScaleTask.size())
					tmpArrayScaleTask.add(new ScaleTask(variableNames[i]));
			}
			taskList=new ScaleTaskList(tmpArrayScaleTask);
		} else
			taskList=new ScaleTaskList(variableNames);
		createSShell();
	}

	/**
	 * This method initializes sShell
	 * 
	 */
	private void createSShell() {
		sShell = new Shell();
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		sShell.setLayout(gridLayout);
		sShell.setText("Set Scale of Event Variable Value for Gray Level Representation");
		sShell.setSize(new Point(700, 300));

		// The table must exist before the viewer wraps it. Both providers must also be set before
		// setInput, which registers the content provider as a list listener and fetches the rows.
		createTable(sShell);
		createTableViewer();
		
		tableViewer.setContentProvider(new GrayScaleContentProvider());

		tableViewer.setLabelProvider(new ScaleLabelProvider());

		tableViewer.setInput(taskList);

		OK = new Button(sShell, SWT.NONE);
		
		OK.setText("  OK  ");
		OK.setLayoutData(new GridData(100, 30));
		OK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("OK: widgetSelected()");
				
				// For each edited task, replaces the caller's entry that has the same variable
				// name, or appends the task if none matches; caller entries for other names are
				// kept.
				Vector varScale = taskList.getTasks();

				for (int i = 0; i < varScale.size(); i++) {
					int j = 0;
					for(j = 0; j < arrayScaleTask.size(); j++) {
						if (arrayScaleTask.get(j).getVariableName().equals( 
								((ScaleTask)varScale.get(i)).getVariableName())) {
							arrayScaleTask.set(j, (ScaleTask)varScale.get(i));
							break;
						}
					}
					if (j == arrayScaleTask.size()) {
						arrayScaleTask.add((ScaleTask)varScale.get(i));
					}
				}
				sShell.close();
			}
		});

		Cancel = new Button(sShell, SWT.NONE);
		Cancel.setText("Cancel");
		Cancel.setLayoutData(new GridData(100, 30));
		Cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("Cancel: widgetSelected()");
				sShell.close();
			}
		});
		sShell.setVisible(true);
	}

	/**
	 * Create table
	 */
	private void createTable(Shell parent) {
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		table = new Table(parent, style);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// Spanning all three grid columns puts the table on its own row, so the two buttons sit
		// side by side below it.
		gridData.horizontalSpan = 3;
		table.setLayoutData(gridData);

		TableColumn tc = null;
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		tc = new TableColumn(table, SWT.CENTER, 0);
		tc.setText(columnNames[0]);
		tc.setWidth(250);
		tc = new TableColumn(table, SWT.RIGHT, 1);
		tc.setText(columnNames[1]);
		tc.setWidth(50);
		tc = new TableColumn(table, SWT.LEFT, 2);
		tc.setText(columnNames[2]);
		tc.setWidth(150);
		tc = new TableColumn(table, SWT.RIGHT, 3);
		tc.setText(columnNames[3]);
		tc.setWidth(60);
		tc = new TableColumn(table, SWT.LEFT, 4);
		tc.setText(columnNames[4]);
		tc.setWidth(150);
	}

	/**
	 * Create table view
	 */
	private void createTableViewer() {
		tableViewer = new TableViewer(table);

		// Lets the viewer find a task's row through a hash table, which relies on ScaleTask's
		// equals and hashCode.
		tableViewer.setUseHashlookup(true);

		tableViewer.setColumnProperties(columnNames);
	
		// Editor indices match columnNames: variable, Min value, min rule choice, Max value, max
		// rule choice.
		CellEditor[] editors = new CellEditor[columnNames.length];
		editors[0] = new VariableCellEditor(table);
		editors[1] = new TextCellEditor(table);
		editors[2] = new ComboBoxCellEditor(table, ScaleTaskList.getMinChoices(),
				SWT.READ_ONLY);
		editors[3] = new TextCellEditor(table);
		editors[4] = new ComboBoxCellEditor(table, ScaleTaskList.getMaxChoices(),
				SWT.READ_ONLY);

		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new GrayScaleCellModifier(this));
	}
	public List getColumnNames() {
		return Arrays.asList(columnNames);
	}
	public ScaleTaskList getTaskList() {
		return taskList;
	}
	/**
	 * Returns the combo entries for a rule column's property name, and an empty array for any
	 * other column.
	 */
	public String[] getChoices(String property) {
		if ("GrayLevel Min".equals(property)) {
			return ScaleTaskList.getMinChoices();
		}
		else if ("GrayLevel Max".equals(property)) {
			return ScaleTaskList.getMaxChoices();
		}
		else
		{
			return new String[0];
		}
	}	
	/**
	 * IContentProvider that manages modification of the ScaleTaskList on behalf
	 * of the TableViewer.
	 * 
	 * 
	 */
	public class GrayScaleContentProvider implements IStructuredContentProvider,
			ScaleTaskListViewer {

		/**
		 * Moves the provider's registration from the old list to the new one, so only the list on
		 * display drives table updates.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput != null)
				((ScaleTaskList) newInput).addChangeListener(this);
			if (oldInput != null)
				((ScaleTaskList) oldInput).removeChangeListener(this);
		}

		public void dispose() {
			taskList.removeChangeListener(this);
		}

		/**
		 * Ignores the parent argument and always reads the outer taskList.
		 */
		public Object[] getElements(Object parent) {
			return taskList.getTasks().toArray();
		}

		public void addTask(ScaleTask task) {
			tableViewer.add(task);
		}

		public void removeTask(ScaleTask task) {
			tableViewer.remove(task);
		}

		public void updateTask(ScaleTask task) {
			// A null property array refreshes every column of that task's row.
			tableViewer.update(task, null);
		}
	}

}
