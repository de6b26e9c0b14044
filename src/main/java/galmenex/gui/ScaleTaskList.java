/*
 * Holds the per-variable gray-level scale settings and tells registered viewers when a task is
 * added, removed or edited. Either constructor fills the task vector and works out each task's Min
 * and Max from its chosen rule through findMin/findMax, keeping user-set values. addTask,
 * removeTask and taskChanged then pass each change to every viewer in the listener set.
 */
package galmenex.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ScaleTaskList {
	/**
	 * Only the starting capacity of the task vector; the Vector grows past it, so it is not a
	 * limit on the number of tasks.
	 */
	private final int COUNT = 100;

	private Vector<ScaleTask> tasks =new Vector<ScaleTask>(COUNT);

	/**
	 * Raw set of ScaleTaskListViewer objects; being a HashSet, it ignores a second registration of
	 * the same viewer and gives no notification order.
	 */
	private Set changeListeners = new HashSet();
	
	/**
	 * Index 0 is the default rule, and the last entry is the exact text the list compares against
	 * to keep a user-entered bound.
	 */
	static final String[] minChoices = {"Min of this variable", "LocalMin of this variable",
		"Bottom of this variable", "Min of all variables", "LocalMin of all variables", "User Set"};
	static final String[] maxChoices = {"Max of this variable", "LocalMax of this variable",
	"Top of this variable", "Max of all variables", "LocalMax of all variables", "User Set"};

	public ScaleTaskList(String[] varNames) {
		
		initData(varNames);
	}
	
	public ScaleTaskList(ArrayList<ScaleTask> arrayScaleSetting) {	
		initData(arrayScaleSetting);
	}
	private void initData(String[] varNames) {
		for (int i=0; i <varNames.length; i++) {
			ScaleTask task=new ScaleTask(varNames[i]);
			task.setMinChoice(minChoices[0]);
			task.setMin(task.findMin(varNames[i], 0, 0));
			task.setMaxChoice(maxChoices[0]);
			task.setMax(task.findMax(varNames[i], 0, 0));
			tasks.add(task);
		}
    }
	/**
	 * Reuses the given task objects. A bound is recomputed unless its choice is "User Set", and a
	 * min choice of "-" resets both sides to the index-0 rules.
	 */
	private void initData(ArrayList<ScaleTask> arrayScaleSetting) {
		for (int i=0; i<arrayScaleSetting.size(); i++) {
			ScaleTask task = arrayScaleSetting.get(i);
			if (!task.getMinChoice().equals("User Set")) {
				task.setMin(task.findMin(task.getVariableName(), 0, 0));
			}
			if (!task.getMaxChoice().equals("User Set")) {
				task.setMax(task.findMax(task.getVariableName(), 0, 0));
			}
			if (task.getMinChoice().equals("-")) {
				task.setMinChoice(minChoices[0]);
				task.setMin(task.findMin(task.getVariableName(), 0, 0));
				task.setMaxChoice(maxChoices[0]);
				task.setMax(task.findMax(task.getVariableName(), 0, 0));
			}
			tasks.add(task);
		}
	}
	public static String[] getMaxChoices() {
		return maxChoices;
	}
	public static String[] getMinChoices() {
		return minChoices;
	}
	public Vector<ScaleTask> getTasks() {
		return tasks;
	}
	/**
	 * Appends a placeholder task at the end, then hands it to every viewer so the table gains the
	 * new row.
	 */
	public void addTask() {
		ScaleTask task = new ScaleTask("New task");//Default value

		tasks.add(tasks.size(), task);

		Iterator iterator = changeListeners.iterator();
		while(iterator.hasNext()) {
			ScaleTaskListViewer viewer = (ScaleTaskListViewer) iterator.next();
			viewer.addTask(task);
		}
	}

	public void removeTask(ScaleTask task) {
		// Removes only the first task equal to the argument; viewers are told even if nothing was
		// removed.
		tasks.remove(task);

		Iterator iterator = changeListeners.iterator();
		while(iterator.hasNext()) {
			ScaleTaskListViewer viewer = (ScaleTaskListViewer) iterator.next();

			viewer.removeTask(task);
		}
	}

	public void taskChanged(ScaleTask task) {
		Iterator iterator = changeListeners.iterator();
		while(iterator.hasNext()) {
			ScaleTaskListViewer viewer = (ScaleTaskListViewer) iterator.next();

			viewer.updateTask(task);
		}
	}

	public void removeChangeListener(ScaleTaskListViewer viewer) {
		changeListeners.remove(viewer);
	}

	public void addChangeListener(ScaleTaskListViewer viewer) {
		changeListeners.add(viewer);
	}

}
