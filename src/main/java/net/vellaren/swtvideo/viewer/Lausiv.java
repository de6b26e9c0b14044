package net.vellaren.swtvideo.viewer;

import galmenex.gui.ShellMain;

import net.vellaren.experiment.Subject;
import net.vellaren.timing.MasterTime;

/**
 * Class for handling the lausiv data visualization tool
 * 
 */
public class Lausiv {
	/**
	 * These must be set before animation or layout events, which call masterTime.getTime()
	 * directly.
	 */
	public static MasterTime masterTime = null;
	public static ShellMain graphShell = null;
	public static Subject subject;
	public static VideoViewer videoViewer;
	
}
