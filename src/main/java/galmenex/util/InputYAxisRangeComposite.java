/*
 * Fills the parent's shell with a small dialog for editing a y-axis range: two text fields for min
 * and max, plus OK, DEFAULT and CANCEL buttons. The constructor configures the shell, builds the
 * widgets through initialize and its group helpers, packs, and then copies the current range into
 * the fields. Only OK writes to the range object passed in: it parses both fields, stores them,
 * marks the range valid and closes the shell. DEFAULT just refills the fields from the default
 * range, and CANCEL closes without writing anything.
 */
package galmenex.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputYAxisRangeComposite extends Composite
{

	private Shell shell;
	private Text txtMin;
	private Text txtMax;
	private RangeOfYAxis	range;
	private RangeOfYAxis	defaultRange;

	public InputYAxisRangeComposite( Composite parent, int style, RangeOfYAxis range, RangeOfYAxis defaultRange)
	{
		super( parent, style);
		// The composite takes over its parent's shell, setting its title, size and layout, so
		// building it changes the enclosing window.
		this.shell = parent.getShell();
		shell.setText( "Y-axis Range input");
		shell.setSize( new Point( 300, 200));
		shell.setLayout( new FillLayout());
		this.range = range;
		this.defaultRange = defaultRange;

		initialize();
		shell.pack();
		// The fields are filled only after initialize, because the text widgets are created there
		// and are null before it runs.
		txtMin.setText( String.valueOf( range.getMin()));
		txtMax.setText( String.valueOf( range.getMax()));
	}

	private void initialize()
	{
		setSize( new Point( 300, 180));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout( gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 1;
		shell.setLayoutData( gridData);
		createControlGroup( this);
	}

	protected void createControlGroup( Composite parent)
	{
		Group group = new Group( parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		group.setLayout( gridLayout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		group.setLayoutData( gridData);
		createTextGroup( group, 10, 10);
		createButtonGroup( group, 100 , 1);
	}
	protected Group createTextGroup( Group g, int horizontalSpan, int verticalSpan)
	{
		Group group = new Group( g, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = true;
		group.setLayout( gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData( gridData);
		
		Label lblMin = new Label( group, SWT.NONE);
		lblMin.setText( "Min Value");
		Label lblMax = new Label( group, SWT.NONE);
		lblMax.setText( "Max Value");
		// Both labels are added before both fields, so the two-column grid places each label
		// directly above its field.
		txtMin = new Text( group, SWT.BORDER | SWT.SINGLE);
		// The group's GridLayout assigns positions when it lays out its children, so these bounds
		// do not survive a layout pass.
		txtMin.setBounds( 50, 50, 100, 50);
		// Selecting all the text on focus lets typed input replace the old value instead of adding
		// to it.
		txtMin.addFocusListener( new FocusAdapter()
		{
			public void focusGained( FocusEvent evt)
			{
				txtMin.selectAll();
			}
		});
		txtMax = new Text( group, SWT.BORDER | SWT.SINGLE);
		txtMax.setBounds( 150, 50, 100, 50);
		txtMax.addFocusListener( new FocusAdapter()
		{
			public void focusGained( FocusEvent evt)
			{
				txtMax.selectAll();
			}
		});
		return group;
	}

	protected Group createButtonGroup( Group g, int horizontalSpan, int verticalSpan)
	{
		Group group = new Group( g, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = true;
		group.setLayout( gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData( gridData);
		
		Button btnOK = new Button( group, SWT.PUSH | SWT.CENTER);
		btnOK.setText( "     OK     ");
		btnOK.addListener( SWT.Selection, new Listener(){
			public void handleEvent( Event event)
			{
				// take over the entered values; invalid input keeps the dialog open
				try
				{
					// Min is written before max is parsed, so if max fails, the range keeps the
					// new min while its valid flag is unchanged. setMin also rounds down to three
					// decimals, so "1.23456" is stored as 1.234.
					range.setMin( Double.parseDouble( txtMin.getText()));
					range.setMax( Double.parseDouble( txtMax.getText()));
					range.setValid( true);
					shell.close();
				}
				catch ( Exception ex)
				{
					// Empty or non-numeric text makes parseDouble throw. The message is printed
					// and the shell stays open so the user can correct the input.
					System.out.println( ex.getMessage());
				}
			}
		});
		
		Button btnDEFAULT = new Button( group, SWT.PUSH | SWT.CENTER);
		btnDEFAULT.setText( " DEFAULT ");
		btnDEFAULT.addListener( SWT.Selection, new Listener(){
			public void handleEvent( Event event)
			{
				// Only the fields change here; the range takes these defaults only if OK is
				// pressed afterwards.
				txtMin.setText( String.valueOf( defaultRange.getMin()));
				txtMax.setText( String.valueOf( defaultRange.getMax()));
			}
		});

		Button btnCANCEL = new Button( group, SWT.PUSH | SWT.CENTER);
		btnCANCEL.setText( " CANCEL ");
		btnCANCEL.addListener( SWT.Selection, new Listener(){
			public void handleEvent( Event event)
			{
				shell.close();
			}
		});
		return group;
	}

}
