/*
 * Lets the user check event series and press Generate to build a transition matrix among two or
 * three of them. The checked events are fetched into tsDatasEvent with the selected row moved to
 * the end, cloned, and passed to TimeSeriesData.getTransMatrixAmongTimeSeriesData. The matrix is
 * written as a GUESS .gdf graph file at a path picked in a save dialog. A .bat launcher that opens
 * GUESS on that file is then written beside it and executed.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;

/**
 * This class implements a multi variable and multi event GUI composite
 * It extends the abstract composite MultiVariableEventComposite.
 * It lets the user select 2 or 3 events and generates the transition
 * matrix among them as a GUESS graph file, which is then opened
 * through a generated launcher script.
 */

public class MultiVariableEventTransMatrixComposite extends MultiVariableEventComposite {

	public MultiVariableEventTransMatrixComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	
	@Override
	protected void initialize() {
		GridLayout gridLayout = new GridLayout();
		// Two columns: the label and the Generate button form the first row, and the two tables
		// follow below them.
		gridLayout.numColumns=2;
		this.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		this.setLayoutData(gridData);
		
		this.createLabel("Variables");
		Button btnGenerate = new Button(this,SWT.PUSH);
		btnGenerate.setText("Generate");
		btnGenerate.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				System.out.println("Generate");
				generateTransMatrix();
			}			
		});
		
		String[] dataNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
		this.variableTable = createVariableTable(dataNames, 1,2);
		
		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		this.eventTable = createEventTable(dataNames, 1,2);
		
	}
	
	private void generateTransMatrix(){
		ArrayList<TimeSeriesData> alOfTsd = new ArrayList<TimeSeriesData>();
		// Arguments 0, 0 are passed as the time range; the check below then allows only two or
		// three loaded events.
		this.getValidEventsAndColors(0,0);
		
		if(this.tsDatasEvent==null 
				|| this.tsDatasEvent.length<2 || this.tsDatasEvent.length>3){
			System.out.println("You must select 2 or 3 events.");
			return;
		}
		
		for(int i = 0; i < this.tsDatasEvent.length; i++){
			alOfTsd.add(this.tsDatasEvent[i].clone());
		}
		
		int[][] tm = null;
		if (alOfTsd.size()<2 || alOfTsd.size()>3) System.out.println("You must select 2 or 3 events.");	
		else{
			tm = TimeSeriesData.getTransMatrixAmongTimeSeriesData(alOfTsd);
		}
		
		// outputToFile returns the .bat path, or null when the dialog is cancelled or writing
		// fails, in which case nothing is run.
		String fileName = this.outputToFile(tm);
		
		if (fileName != null)
		{
			try {
				// The batch script is executed directly by its path; failures are only printed.
				Runtime.getRuntime().exec(new String[] { fileName });
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void getValidEventsAndColors(long beginTime, long endTime){
		TimeSeriesData[] tsDatas;
		// Cleared first so that an early return leaves no events for the caller's count check.
		this.tsDatasEvent = null;
		int checkedCount = 0;
		int selectedEventIndex = -1;
		
		for(int i = 0; i<this.eventTable.getItemCount(); i++){
			this.eventTable.getItem(i).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
			if(this.eventTable.getItem(i).getChecked())
				checkedCount++;
		}
		
		if(checkedCount==0) return;
		
		tsDatas = new TimeSeriesData[checkedCount];
		
		int index = 0;
		
		
		int validCheckedCount = 0;
		for(int i = 0; i<this.eventTable.getItemCount(); i++){
			if(this.eventTable.getItem(i).getChecked()){
				try {
					tsDatas[index] = MultiDataSet.getMultiDataSet().
					getTimeSeriesData(eventTable.getItem(i).getText(),beginTime,endTime);
				} catch (DataTimeRangeOutOfBoundsException de) {
					MessageDialog.openInformation(this.getShell(), "warn", de.toString());
					tsDatas[index] = null;
				}
				if(tsDatas[index] != null)
					validCheckedCount++;
				if(i==this.eventTable.getSelectionIndex())
					selectedEventIndex = index;
				index++;
			}
		}
		
		
		// Moves the selected event to the last slot. For example, checked rows 0, 2 and 5 with row
		// 2 selected fill slots as row0, row2, row5; swapping slots 1 and 2 yields row0, row5,
		// row2.
		if(selectedEventIndex != -1){
			TimeSeriesData ts =tsDatas[selectedEventIndex];
			tsDatas[selectedEventIndex]=tsDatas[tsDatas.length-1];
			tsDatas[tsDatas.length-1]=ts;
		}
		
		if(validCheckedCount==0) return; 
		
		// Series that failed to load are dropped in order, so a loaded selected event stays last.
		index = 0;
		this.tsDatasEvent = new TimeSeriesData[validCheckedCount];
		
		for(int i = 0; i < tsDatas.length; i++)
			if(tsDatas[i]!=null){
				this.tsDatasEvent[index]=tsDatas[i];
				index++;
			}
	}
 

	 /** 
	 *
	 * Outputs transition matrix data to a .gdf file, writes a .bat script
	 * that opens it in GUESS and returns the file name of that script
	 * 
	 * @param tm. The transition matrix to write out
	 * 
	 */
	private String outputToFile(int[][] tm){
	
		String fileName = null;
		
		int maxValue = 0;
		
		// Largest count in the matrix; since it starts from 0, it stays 0 when no entry is
		// positive.
		for (int i=0;i<tm.length;i++)
		{
			for (int j=0;j<tm[i].length;j++)
			{
				if (tm[i][j] > maxValue)
					maxValue = tm[i][j];
			}
		}

		// Scale that gives the largest edge width MAX_WIDTH: with a maximum of 48 the step is 2,
		// and a count of 5 gets width (int)(5/2 + 0.5) = 3.
		double step = (double)maxValue/(double)MAX_WIDTH;
		
		try
    	{
			FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
			fd.setText("Save");
			fd.setFilterPath("/");
			String[] filterExt = { "*.gdf" };
			fd.setFilterExtensions(filterExt);
			if (fd.open() == null)
				return null;
			fileName = fd.getFilterPath() + "/" + fd.getFileName();
			if (!fileName.equals("")) {
				FileWriter outputFileWriter = new FileWriter(fileName);
				PrintWriter outputStream = new PrintWriter(outputFileWriter);
	    		
				// GDF node section: one node, v1 to vn, for each matrix row, each with style 4.
				outputStream.println("nodedef> name,style");
				
				for (int i=0;i<tm.length;i++)
				{
					String s = "v" + (i+1) + ",4";
					outputStream.println(s);
				}
				
				outputStream.println("edgedef> node1,node2,directed,width,weight,label");
				
				for (int i=0;i<tm.length;i++)
				{
					for (int j=0;j<tm[i].length;j++)
					{
						// Only nonzero transitions become directed edges, and the raw count is
						// written as both weight and label.
						if (tm[i][j] != 0)
						{
							String s = "v" + (i+1) + ",v" + (j+1) + ",true,"
								+ (int)(((double)tm[i][j]/step)+0.5)+"," + tm[i][j] + ","
								+ tm[i][j];
							outputStream.println(s);
						}
					}
				}
				
				outputStream.close();
				
				//
				// make and call script to run GUESS viewer on our 
				// generated gdf file
				//
				
				String[] myGuess = new String[4];
				myGuess[0] = "@echo off";
				// This line is a batch remark, so GUESS_HOME must already be set in the
				// environment when the script runs.
				myGuess[1] = "rem set GUESS_HOME=c:\\program files\\GUESS";
				myGuess[2] = "set GUESS_LIB=%GUESS_HOME%\\lib";
				myGuess[3] = "java -DgHome=\"%GUESS_HOME%\" -classpath \"%GUESS_LIB%\\guess.jar;%GUESS_LIB%\\piccolo.jar;%GUESS_LIB%\\piccolox.jar;%GUESS_LIB%\\jung-1.5.2.jar;%GUESS_LIB%\\commons-collections-3.0.jar;%GUESS_LIB%\\hsqldb.jar;%GUESS_LIB%\\freehep-all.jar;%GUESS_LIB%\\colt.jar;%GUESS_LIB%\\prefuse.jar;%GUESS_LIB%\\prefusex.jar;%GUESS_LIB%\\TGGraphLayout.jar;%GUESS_LIB%\\looks-1.2.2.jar;%GUESS_LIB%\\jfreechart-0.9.21.jar;%GUESS_LIB%\\jcommon-0.9.6.jar;%GUESS_LIB%\\forms-1.0.5.jar\" com.hp.hpl.guess.Guess --allgui";
				// The .gdf path is passed in quotes so that paths containing spaces stay one
				// argument.
				myGuess[3] += " \"" + fileName + "\"";
				
				// Replaces a trailing .gdf with .bat, or appends .bat when there is none: both
				// out.gdf and out become out.bat.
				fileName = fileName.replaceFirst("(\\.gdf)?$", ".bat");
				
				outputFileWriter = new FileWriter(fileName);
				outputStream = new PrintWriter(outputFileWriter);
				
				for (int i=0;i<myGuess.length;i++)
				{
					outputStream.println(myGuess[i]);
				}
				
				outputStream.close();
				
			}
		}
		catch (IOException e)
		{
			// On a write error the message is shown to the user and null is returned, so the
			// caller runs nothing.
			System.out.println(e.toString());
			e.printStackTrace();
			MessageDialog.openError(this.getShell(), "Error", e.toString());
			fileName = null;
		}
		return fileName;
	}
	
	/**
	 * Width given to the heaviest edge; the other edge widths scale linearly up to it.
	 */
	public static int MAX_WIDTH = 24;
}
