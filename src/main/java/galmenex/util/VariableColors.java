/*
 * Supplies a fixed palette of 31 SWT colors plus a white background. A Display gets one shared
 * instance, created lazily on the first getVC call, while any other Device gets a fresh instance
 * on every call. The index lookups wrap modulo the palette size. getColorWithBackground reserves
 * index 0 for the background, and getColorMoveNoneLast maps 0 to the last palette entry. For a
 * Display, all the colors are disposed when the display fires its Dispose event.
 */
package galmenex.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class VariableColors
{

	// Singleton
	private static VariableColors instance = null;


	public static VariableColors getVC( Composite c)
	{
		if ( instance == null)
			instance = new VariableColors( c);
		return instance;
	}
	public static VariableColors getVC( Device d)
	{
		// These per-call instances are not shared, and their colors are not registered for
		// disposal, because the dispose listener is attached only for a Display.
		if ( !(d instanceof Display))
			return new VariableColors( d);
		else
		{
			if ( instance == null)
				instance = new VariableColors( d);
			return instance;
		}
	}

	private ArrayList<Color> colors = new ArrayList<Color>();
	private Color background;

	private VariableColors( Composite c)
	{
		this( c.getDisplay());
	}

	private VariableColors( Device d)
	{
		background = new Color(d, 255, 255, 255);
		Color[] cArray = {
				// basic triggers
				new Color(d, 0, 0, 255),
				new Color(d, 0, 255, 0),
				new Color(d, 255, 0, 0),
				new Color(d, 255, 0, 255),
				new Color(d, 255, 255, 0),
				new Color(d, 0, 255, 255),
				new Color(d, 128, 0, 255),
				new Color(d, 255, 0, 128),
				new Color(d, 255, 128, 0),

				// pastel
				new Color(d, 214, 214, 214),
				new Color(d, 211, 217, 255),
				new Color(d, 199, 255, 253),
				new Color(d, 208, 255, 212),
				new Color(d, 255, 219, 212),
				
				// some other more colors
				new Color(d, 88, 225, 225),
				new Color(d, 188, 75, 197),
				new Color(d, 105, 198, 166),
				new Color(d, 240, 245, 146),
				new Color(d, 173, 206, 151),
				
				new Color(d, 78, 139, 182),
				new Color(d, 134, 79, 236),
				new Color(d, 214, 97, 146),
				new Color(d, 88, 31, 99),
				new Color(d, 108, 121, 82),
				
				new Color(d, 44, 85, 84),
				new Color(d, 71, 72, 123),
				new Color(d, 19, 148, 39),
				new Color(d, 132, 104, 118),
				new Color(d, 43, 72, 38),
			
				// back to pastelish
				new Color(d, 158, 158, 158),
				new Color(d, 231, 209, 255)
		};

		colors.addAll( Arrays.asList( cArray));
		
		// dispose the colors together with the display
		if ( d instanceof Display)
		{
			Display disp = (Display) d;
			// The background is copied into a final local so the anonymous listener can capture
			// it.
			final Color oldBG = background;
			disp.addListener( SWT.Dispose, new Listener()
			{
				public void handleEvent( Event event)
				{
					oldBG.dispose();
					for ( Color c : colors )
					{
						c.dispose();
					}
				}
			});
			
		}

	}
	
	public static Color getColorWithBackground( Composite c, int index)
	{
		// Index 0 returns the background and index n returns palette entry n-1, so index 1 gives
		// the first palette color.
		if (index == 0)
		{
			VariableColors vc = getVC( c);
			return vc.background;
		}
		else return getColor( c, index-1);
	}
	
	public static Color getColorWithBackground( Device d, int index)
	{
		if (index == 0)
		{
			VariableColors vc = getVC( d);
			return vc.background;
		}
		else return getColor( d, index-1);
	}
	
	public static Color getColorMoveNoneLast( Device d, int index)
	{
		if (index == 0)
		{
			VariableColors vc = getVC( d);
			// With 31 entries, index 0 returns entry 30 and index 1 returns entry 0.
			return getColor( d, vc.colors.size()-1);
		}
		else 
			return getColor( d, index-1);
	}

	
	
	public static Color getBackground( Composite c)
	{
		VariableColors vc = getVC( c);
		return vc.background;
	}

	public static Color getBackground( Device d)
	{
		VariableColors vc = getVC( d);
		return vc.background;
	}

	
	public static Color getColor( Composite c, int index)
	{
		VariableColors vc = getVC( c);
			
			// The warning fires only when index is greater than the size, so index 31 wraps
			// silently to entry 0. Index 33 warns and returns entry 2.
			if ( index > vc.colors.size())
				System.err.println( "Warning: Not enough colors defined in VariableColors: need "+index);
			return vc.colors.get( index % vc.colors.size());
	}
	
	public static Color getColor( Device d, int index)
	{ 
		VariableColors vc = getVC( d);

		if ( index > vc.colors.size())
			System.err.println( "Warning: Not enough colors defined in VariableColors: need "+index);
		return vc.colors.get( index % vc.colors.size());
	}
	
	public static int getColorNumber( Composite c)
	{
		VariableColors vc = getVC( c);
		return vc.colors.size();
	}

	/**
	 * Returns the first palette color that the list does not contain, as judged by list.contains.
	 * If every color is already in use, it falls back to entry 0.
	 */
	public static Color findNewColor( Composite c, ArrayList<Color> list)
	{
		VariableColors vc = getVC( c);
		for ( int i = 0; i < vc.colors.size(); i++)
		{
			if (!list.contains( vc.colors.get( i)))
				return vc.colors.get( i);
		}
		return vc.colors.get( 0);
	}

}
