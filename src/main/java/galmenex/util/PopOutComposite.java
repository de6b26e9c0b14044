/*
 * A composite holding a toggle button and a bordered content composite in a single row, or in a
 * column when the style includes SWT.VERTICAL. The content starts hidden, and expanded state is
 * read from its visibility rather than from a separate flag. Pressing the button flips that
 * visibility, and then this composite and its parent are packed again. computeSize removes the
 * hidden content's size and the row spacing, so a collapsed composite shrinks to fit the button.
 */
package galmenex.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PopOutComposite extends Composite
{
	private Composite content;
	private Button expandButton;

	private Point oldSize = new Point( 20, 20);

	private boolean isVertical;

	private int spacing;

	public PopOutComposite( Composite parent, int style)
	{
		super( parent, style);

		RowLayout layout;
		if ( ( style & SWT.VERTICAL) != 0)
		{
			isVertical = true;
			layout = new RowLayout( SWT.VERTICAL);
		}
		else
		{
			isVertical = false;
			layout = new RowLayout( SWT.HORIZONTAL);
		}
		layout.wrap = false;
		// The layout's spacing is kept so that computeSize can remove the gap next to the hidden
		// content.
		spacing = layout.spacing;
		setLayout( layout);

		// create the expand button
		createExpandButton();

		// setText forwards to the expand button, so this call must come after createExpandButton.
		setText( "Expand");

		// create the content
		content = new Composite( this, SWT.BORDER);
		content.setSize( 30, 30);
		content.setLayout( new FillLayout());

		Button b = new Button( content, SWT.NONE);
		b.setText( "hide me!");
		content.setVisible( false);

		pack();

	}

	/**
	 * we modify the computeSize to fit the size that we'd like to have
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		int w = 0;
		int h = 0;
		Point expandedSize = super.computeSize(wHint, hHint, changed);
		w = expandedSize.x;
		h = expandedSize.y;
		// For a collapsed horizontal composite, a full width of 100 with content 30 wide and
		// spacing 3 gives a width of 100 - 3 - 30 = 67.
		if (!isExpanded())
		{
			Point contentSize = content.getSize();
			System.out.println( "cnt size: "+contentSize);
			if ( isVertical)
				h = h - spacing - contentSize.y;
			else
				w = w - spacing - contentSize.x;
		}
		// add the trim of the composite to the client size
		Rectangle bounds = getBounds();
		// computeTrim adds this composite's border and trim around the client size.
		Rectangle trimmed = computeTrim(bounds.x, bounds.y, w, h);
		w = trimmed.width;
		h = trimmed.height;
		return new Point(w, h);
	}

	private void createExpandButton()
	{
		expandButton = new Button( this, SWT.VERTICAL);
		expandButton.addSelectionListener( new SelectionListener()
		{

			public void widgetDefaultSelected( SelectionEvent e)
			{
				// do nothing
			}

			public void widgetSelected( SelectionEvent e)
			{
				setExpanded( !isExpanded());
			}

		});
	}

	public void setExpanded( boolean expand)
	{
		// The check uses assert, so it runs only when assertions are enabled.
		checkChildren();

		if ( expand && !isExpanded())
		{
			doExpand();
		}
		else if ( !expand && isExpanded())
		{
			doCollapse();
		}

		pack();
		layout();
		
		System.out.println(computeSize( -1, -1));
		
		// The parent is packed as well so that it grows or shrinks along with this composite.
		getParent().pack();
	}

	private void doCollapse()
	{
		content.setVisible( false);
	}

	private void doExpand()
	{
		content.setVisible( true);
	}

	public boolean isExpanded()
	{
		return content.isVisible();
	}

	public Composite getContentComposite()
	{
		return content;
	}

	private void checkChildren()
	{
		assert getChildren().length == 2;
	}

	// passthrough to the expand button
	public String getText()
	{
		return expandButton.getText();
	}

	// passthrough to the expand button
	public void setText( String string)
	{
		expandButton.setText( string);
	}

	
	
}
