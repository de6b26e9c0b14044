/*
 * Callback for ScaleTaskList changes; each method receives the task that was added, removed or
 * edited.
 */
package galmenex.gui;

public interface ScaleTaskListViewer {
	public abstract void addTask(ScaleTask task);
	public abstract void removeTask(ScaleTask task);
	public abstract void updateTask(ScaleTask task);
}
