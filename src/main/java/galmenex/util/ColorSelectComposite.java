package galmenex.util;

import org.eclipse.swt.SWT;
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

/**
 * Table of names with a color swatch for each. OK writes the chosen colors back into the array the
 * caller passed in.
 */
public class ColorSelectComposite extends Composite{

	private Shell shell;
	private Table table;
	private String[] names;
	private Color[] colors;
	private int selectedIndex;
	
	/**
	 * Row 0 is selected by default.
	 */
	public ColorSelectComposite(Composite parent, int style, String[] names, Color[] colors) {
		this(parent, style, names, 0, colors);
	}
	
	public ColorSelectComposite(Composite parent, int style, String[] names, int index, Color[] colors){
		super(parent,style);
		
		// The composite sets up its parent's shell itself, changing its title, size and layout, so
		// the parent should be a shell dedicated to this dialog.
		shell = parent.getShell();
		shell.setText("Color selection");	
		shell.setSize(new Point(300, 200));
		shell.setLayout(new FillLayout());
		
		// A null names or colors argument becomes an empty array, so the loops below simply run
		// zero times.
		if(names != null){
			this.names = names;
		}
		else{
			this.names = new String[0];
		}
		
		if(colors != null){
			// The array is kept by reference, not copied, because OK overwrites its entries in
			// place and that is how the caller sees the result.
			this.colors = colors;
		}
		else{
			this.colors = new Color[0];
		}
        
        // The index is not checked here; createTable falls back to row 0 when it is -1 or past the
        // last row.
        this.selectedIndex  = index;
		
		initialize();
		shell.pack();
	}
	
	
	private void initialize(){
		setSize(new Point(300, 180));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 1;
		shell.setLayoutData(gridData);
		
		table = createTable(this);
		createControlGroup(this);
	}
	
	protected Table createTable(Composite composite){
		Table table = new Table(composite, SWT.BORDER | SWT.CHECK | SWT.SINGLE);
		table.setLinesVisible (true);
		table.setHeaderVisible (true);
		GridData  data = new GridData (GridData.FILL, GridData.FILL, true, true);
		data.heightHint = 160;
		table.setLayoutData(data);
		
		String[] titles = {"Names ", "Color" };
		for (int i=0; i<titles.length; i++) {
			TableColumn column = new TableColumn (table, SWT.NONE);
			column.setText (titles [i]);
		}

		int count = names.length;
		for (int i=0; i<count; i++) {
			TableItem item = new TableItem (table, SWT.NULL);
			item.setText (0, names[i]);
			// The blank text gives the color cell some width, so the swatch stays visible after
			// the columns are packed.
			item.setText (1, "    ");
		    // Rows past the end of the colors array get no color.
		    item.setBackground(1, i < colors.length ? colors[i] : null);
			item.setForeground(1, i < colors.length ? colors[i] : null);
	
		}
		
		for (int i=0; i<titles.length; i++) {
			// Columns are packed only after the rows exist, so the widths fit the row text.
			table.getColumn (i).pack ();
		}
		
		if ((selectedIndex != -1) && (selectedIndex < table.getItemCount())){
			table.select(selectedIndex);
		                
		}
		else{
			table.select(0);
		}
		
		return table;
	}

	protected void createControlGroup(Composite composite){
		
		Group group = new Group(composite, SWT.NULL);
		
		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
	
		group.setLayoutData(gridData);
		
		createSelectGroup(group, 1, 10);
		
		createButtonGroup(group, 100, 1);
	}
	
	protected Group createSelectGroup(Group parent, int horizontalSpan, int verticalSpan){
		Group group = new Group(parent, SWT.NULL);
		
		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;	    
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData(gridData);
		
		Button btnSelectColor = new Button(group, SWT.PUSH);
		btnSelectColor.setText("Select Color for ...");
		btnSelectColor.setToolTipText("Select Color for Selected Variable and Checked Variable");
		btnSelectColor.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event){
				ColorDialog cd = new ColorDialog(shell);
				cd.setText("Color Selection");
				cd.setRGB(new RGB(255, 255, 255));
				
				RGB newColor = cd.open();
				// A null result means the user cancelled the dialog, and nothing is changed.
				if(newColor == null){
					return;
				}

				// apply the color to the selected row and all checked rows
				for(int i = 0; i < table.getItemCount(); i++){
                    // Both the selected row and every checked row receive the color.
                    if( ( i == table.getSelectionIndex()) || (table.getItem(i).getChecked()) ){
                    	// Only the background is set; OK reads back the background, not the
                    	// foreground.
                    	table.getItem(i).setBackground(1, new Color(null, newColor));
                    }
					
				}
				
				
			}
		});
		return group;
	}

	protected Group createButtonGroup(Group parent, int horizontalSpan, int verticalSpan){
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
				// Rows are written back by position: colors[i] takes the background of row i.
				for(int i = 0; i < colors.length; i++){
					colors[i] = table.getItem(i).getBackground(1);
				}
				shell.close();
			}
		});
		
		Button btnCANCEL = new Button(group, SWT.PUSH);
		btnCANCEL.setText(" CANCEL ");
		btnCANCEL.addListener(SWT.Selection, new Listener(){
		        @Override
		        public void handleEvent(Event event){
		    		// Closing without writing back leaves the caller's array unchanged.
		    		shell.close();
		        }
		});
		
		return group;
	}
}
