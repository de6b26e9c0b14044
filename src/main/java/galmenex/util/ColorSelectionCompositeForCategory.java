/*
 * Shows a dialog for choosing a color for each category of each named variable. A checkable
 * variable table sits on the left, and a table of the highlighted variable's categories and their
 * color swatches sits beside it. A color button and OK/CANCEL buttons complete the dialog. All
 * edits go into a per-variable copy of the caller's category-to-color maps. OK replaces the
 * caller's map contents with that copy, while CANCEL only closes the shell. Category values are
 * doubles, but colors are keyed by the value cast to int.
 */
package galmenex.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ColorSelectionCompositeForCategory extends Composite{

	private Shell shell;
	/**
	 * Left table; each row's text is a variable name and is used as the key into both maps.
	 */
	private Table variableTable;
    /**
     * Right table; it is rebuilt for whichever variable is highlighted in variableTable.
     */
    private Table categoryTable;
    private String[] names;
    /**
     * Maps each variable name to its category values, in the order the category table lists them.
     */
    private Map<String, double[]> mapOfStringAndCategories;
    /**
     * The caller's map; it is only written when OK is pressed.
     */
    private Map<String, Map<Integer, Color> > mapOfStringAndCategoriesColors;
    /**
     * Working copy edited by the color button, with one inner map per entry in names.
     */
    private Map<String, Map<Integer, Color> > mapOfLocalStringAndCategoriesColors;
    private int selectedIndex;
	
	public ColorSelectionCompositeForCategory(Composite parent, int style, String[] names
			, Map<String, double[]> mapOfStringAndCategories, Map<String, Map<Integer, Color> > mapOfStringAndCategoriesColors) {
		this(parent, style, names, 0, mapOfStringAndCategories, mapOfStringAndCategoriesColors);
	}
	
	public ColorSelectionCompositeForCategory(Composite parent, int style, String[] names, int index
			, Map<String, double[]> mapOfStringAndCategories, Map<String, Map<Integer, Color> > mapOfStringAndCategoriesColors){
		super(parent,style);
        // A null color map only prints a message here; construction continues.
        if(mapOfStringAndCategoriesColors == null){
            System.out.println("The parameter mapOfStringAndCategoriesColors should not be NULL!");
        }
		
		shell = parent.getShell();
		shell.setText("Color selection");	
		shell.setSize(new Point(300, 200));
		shell.setLayout(new FillLayout());
		
		if(names != null){
			this.names = names;
		}
		else{
			this.names = new String[0];
		}
		
		this.mapOfStringAndCategories = mapOfStringAndCategories;
		this.mapOfStringAndCategoriesColors = mapOfStringAndCategoriesColors;
		// Must follow the assignment of names and both maps, since it loops over names and reads
		// both maps. It must also precede initialize, whose category table reads the copy.
		initializeMapOfLocalStringAndCategoriesColors();
        // Set before initialize because createTable and createCategoryGroup both read it.
        this.selectedIndex  = index;
		
		
		initialize();
		shell.pack();
	}
	
	
	private void initialize(){
		setSize(new Point(300, 180));
		GridLayout gridLayout = new GridLayout();
		// The variable table and the category group take the first two of the three grid columns.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 1;
		shell.setLayoutData(gridData);
		
		variableTable = createTable(this);
        
        // Runs after createTable because it reads variableTable to choose which variable's
        // categories to show first.
        createCategoryGroup(this, selectedIndex);
        
        createButtonGroup(this, 2, 1);
	}
	
	protected Table createTable(Composite composite){
		// Without SWT.SINGLE, several rows can be highlighted; the listener and the color button
		// use getSelectionIndex.
		Table table = new Table(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
		table.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// Each click on a variable refills the category table with that variable's
				// categories and their current working colors.
				setCategoryTable(variableTable.getItem(variableTable.getSelectionIndex()).getText());
			}
		});
		table.setLinesVisible (true);
		table.setHeaderVisible (true);
		GridData  data = new GridData (GridData.FILL, GridData.FILL, true, true);
		data.heightHint = 160;
		table.setLayoutData(data);
		
		String[] titles = {"Names "};
		for (int i=0; i<titles.length; i++) {
			TableColumn column = new TableColumn (table, SWT.NONE);
			column.setText (titles [i]);
		}

		int count = names.length;
		for (int i=0; i<count; i++) {
			TableItem item = new TableItem (table, SWT.NULL);
			item.setText (0, names[i]);
		}
		
		for (int i=0; i<titles.length; i++) {
			table.getColumn (i).pack ();
		}
		
		// An index of -1, or one at or beyond the row count, highlights row 0 instead.
		if ((selectedIndex != -1) && (selectedIndex < table.getItemCount())){
			table.select(selectedIndex);
		}
		else{
			table.select(0);
		}
		
		return table;
	}

	protected void createCategoryGroup(Composite composite, int index){
		
		Group group = new Group(composite, SWT.NULL);
		
		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
	
		group.setLayoutData(gridData);
		
		Button btnSelectColor = new Button(group, SWT.PUSH);
		btnSelectColor.setText("Select Color For ...");
		btnSelectColor.setToolTipText("Select Color for category of selected and checked variable");
		btnSelectColor.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event){
				ColorDialog cd = new ColorDialog(shell);
				cd.setText("Color Selection");
				cd.setRGB(new RGB(255, 255, 255));
				
				RGB newColor = cd.open();
				if(newColor == null){
					return;
				}

				// apply the color to the selected category of the selected and all checked variables
				for(int i = 0; i < variableTable.getItemCount(); i++){
                    if( ( i == variableTable.getSelectionIndex()) || (variableTable.getItem(i).getChecked()) ){
                            // With no category row highlighted, nothing is recolored for any
                            // variable.
                            if(categoryTable.getSelection().length > 0){ 
                                String name = variableTable.getItem(i).getText();
                                // The cell text was written as categories[i]+"", so a category 3.0
                                // reads back as "3.0", parses to 3.0 and becomes key 3. That
                                // matches the int key used in the working map.
                                int j = (int)Double.parseDouble(categoryTable.getSelection()[0].getText());
                                
                                // Every variable that is highlighted or checked gets the same
                                // category key set to the new color. For a variable without that
                                // category, put adds a new entry.
                                mapOfLocalStringAndCategoriesColors.get(name).put(new Integer(j), new Color(null, newColor));
                            }
                    }
					
				}
				
				// Rebuilds the category table so the highlighted variable's new swatch is shown at
				// once.
				setCategoryTable(variableTable.getItem(variableTable.getSelectionIndex()).getText());
			}
		});
	    // Clamps an out-of-range start index to 0.
	    if((index < 0) || (index >= variableTable.getItemCount())){
	    	index = 0;
	    }
	    // Guards against an empty variable list. With zero rows, index 0 is not below the count,
	    // so no category table is created.
	    if(index < variableTable.getItemCount()){
	    	String name = variableTable.getItem(index).getText();
	    	categoryTable = createCategoryTable(group, name);
	    }
	}
	
	protected Table createCategoryTable(Composite composite, String name){
		Table cTable = new Table(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		cTable.setLinesVisible (true);
		cTable.setHeaderVisible (true);
		GridData  data = new GridData (GridData.FILL, GridData.FILL, true, true);
		data.heightHint = 150;
		cTable.setLayoutData(data);
		
		String[] titles = {"Category ", "Color"};
		for (int i=0; i<titles.length; i++) {
			TableColumn column = new TableColumn (cTable, SWT.NONE);
			column.setText (titles [i]);
		}

		// Both lookups use the variable name from the table row, so that name must be a key in
		// both maps.
		double[] categories = mapOfStringAndCategories.get(name);
		Map<Integer, Color> colors = mapOfLocalStringAndCategoriesColors.get(name);
		int count = categories.length;
		for (int i=0; i<count; i++) {
			TableItem item = new TableItem (cTable, SWT.NULL);
			item.setText (0, categories[i]+"");
			item.setText (1, "    ");
		    // A category with no entry in the color map gets a null background, which leaves the
		    // default color. For example, category 2.7 is shown as "2.7" and is colored from key
		    // 2.
		    item.setBackground(1, colors.get(new Integer((int)categories[i])));
		}
		
		for (int i=0; i<titles.length; i++) {
			cTable.getColumn (i).pack ();
		}
		
		cTable.select(0);
		
		return cTable;
	}
    
    private void setCategoryTable(String name){
    	
    	// Removes only the rows; the two columns created in createCategoryTable are kept and
    	// repacked below.
    	categoryTable.removeAll();
		double[] categories = mapOfStringAndCategories.get(name);
		Map<Integer, Color> colors = mapOfLocalStringAndCategoriesColors.get(name);
		int count = categories.length;
		for (int i=0; i<count; i++) {
			TableItem item = new TableItem (categoryTable, SWT.NULL);
			item.setText (0, categories[i]+"");
			item.setText (1, "    ");
		    item.setBackground(1, colors.get(new Integer((int)categories[i])));
		}
		
		for (int i=0; i<categoryTable.getColumnCount(); i++) {
			categoryTable.getColumn (i).pack ();
		}
		
		// Highlights the first category, so a color pick right after switching variables applies
		// to it.
		categoryTable.select(0);
    }
	

	protected Group createButtonGroup(Composite parent, int horizontalSpan, int verticalSpan){
		Group group = new Group(parent, SWT.NULL);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = true;
		group.setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;	    
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData(gridData);
		
		Button btnOK = new Button(group, SWT.PUSH);
		btnOK.setText("     OK     ");
		btnOK.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event){
				// Clearing then refilling keeps the caller's map object itself. Its entries become
				// the working inner maps, so later picks would not reach the caller unless OK is
				// pressed again.
				mapOfStringAndCategoriesColors.clear();
				mapOfStringAndCategoriesColors.putAll(mapOfLocalStringAndCategoriesColors);
				shell.close();
			}
		});
		
		Button btnCANCEL = new Button(group, SWT.PUSH);
		btnCANCEL.setText(" CANCEL ");
		btnCANCEL.addListener(SWT.Selection, new Listener(){
		        @Override
		        public void handleEvent(Event event){
		    		shell.close();
		        }
		});
		
		return group;
	}
	
	// works on a copy so that CANCEL leaves the caller's colors untouched
	private void initializeMapOfLocalStringAndCategoriesColors(){
		// Each inner map is copied entry by entry, so color changes made in the dialog do not
		// alter the caller's inner maps before OK. The Color objects themselves are shared.
		mapOfLocalStringAndCategoriesColors = new HashMap<String, Map<Integer, Color> >();
		for(int i = 0; i < names.length; i++){
			Map<Integer, Color> clonedColors = new HashMap<Integer, Color>();
			Map<Integer, Color> colors = mapOfStringAndCategoriesColors.get(names[i]);
			if(colors != null){
				clonedColors.putAll(colors);
			}
			else{
				// A variable with no stored colors gets one color per category from
				// VariableColors. A variable with neither colors nor categories gets an empty map.
				double[] categories = mapOfStringAndCategories.get(names[i]);
				if(categories != null){
					for(int j = 0; j < categories.length; j++){
					   // Categories that truncate to the same int, such as 1.2 and 1.8, share one
					   // key, so the later one overwrites the earlier.
					   clonedColors.put(new Integer((int)categories[j]), VariableColors.getColorWithBackground(this, (int)categories[j]));   
					}
				}
			}
			
			mapOfLocalStringAndCategoriesColors.put(names[i], clonedColors);
		}
	}
}
