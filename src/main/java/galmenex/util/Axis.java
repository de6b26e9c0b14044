/*
 * Draws time series values, category rows and event bands onto an SWT GC, inside the part of r
 * left after the GraphParameter's left, top, right and bottom offsets. The public overloads feed a
 * few private drawers that follow the same path: pick a time span with timeSpan, map times and
 * values to pixels with toX and toY, draw the frame and tick labels with drawAxes, and fill or
 * stroke inside a clip on the plot area. Before returning, the drawers put back the GC foreground,
 * background, alpha and clipping they change, so the caller's GC state is kept. Each returned list
 * is indexed like the input series.
 */
package galmenex.util;

import galmenex.dataSource.DataSourceType;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataNotAlignedException;
import galmenex.gui.ScaleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Static drawing helpers for the plots of the data view. Values are data[j][0]
 * against the time stamps data[j][1] in milliseconds; event rows are
 * [begin, end, (category)]. Every draw method returns, per series, one
 * rectangle per sample or row (null outside the window) for the hover tooltips.
 */
public class Axis
{
	/**
	 * Takes max before min and passes them to drawLines in min, max order; only min is tested for
	 * NaN there.
	 */
	public static ArrayList<Rectangle[]> drawSingleLineGraph( double max, double min, TimeSeriesData tsData, GraphWithHistogramParameter gp,
			Rectangle r, GC gc, Color color, int maxTicksX, int maxTicksY, long begin, long end)
	{
		return drawLines( new TimeSeriesData[] { tsData }, min, max, gp, r, gc, new Color[] { color }, maxTicksX, maxTicksY, begin, end);
	}

	public static ArrayList<Rectangle[]> drawSingleLineGraph( TimeSeriesData tsData, GraphWithHistogramParameter gp,
			Rectangle r, GC gc, Color color, int maxTicksX, int maxTicksY, long begin, long end)
	{
		// NaN bounds make the series use its own value range.
		return drawSingleLineGraph( Double.NaN, Double.NaN, tsData, gp, r, gc, color, maxTicksX, maxTicksY, begin, end);
	}

	public static ArrayList<Rectangle[]> drawSingleLineGraph( double max, double min, TimeSeriesData tsData, GraphWithHistogramParameter gp,
			Rectangle r, GC gc, Color color, int maxTicksX, int maxTicksY)
	{
		// A begin and end of 0 let timeSpan cover the whole series, from its first to its last
		// time stamp.
		return drawSingleLineGraph( max, min, tsData, gp, r, gc, color, maxTicksX, maxTicksY, 0, 0);
	}

	public static ArrayList<Rectangle[]> drawSingleLineGraph( TimeSeriesData tsData, GraphWithHistogramParameter gp,
			Rectangle r, GC gc, Color color, int maxTicksX, int maxTicksY)
	{
		return drawSingleLineGraph( Double.NaN, Double.NaN, tsData, gp, r, gc, color, maxTicksX, maxTicksY, 0, 0);
	}

	/**
	 * One polyline per series on the common y axis [min, max].
	 */
	public static ArrayList<Rectangle[]> drawMultiLineGraph( double min, double max, TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY, long begin, long end)
	{
		return drawLines( tsDatas, min, max, gp, r, gc, colors, maxTicksX, maxTicksY, begin, end);
	}

	/**
	 * One polyline per series, each on its own scale.
	 */
	public static ArrayList<Rectangle[]> drawMultiLineGraph( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY, long begin, long end)
	{
		return drawLines( tsDatas, Double.NaN, Double.NaN, gp, r, gc, colors, maxTicksX, maxTicksY, begin, end);
	}

	public static ArrayList<Rectangle[]> drawMultiLineGraph( double min, double max, TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY)
	{
		return drawLines( tsDatas, min, max, gp, r, gc, colors, maxTicksX, maxTicksY, 0, 0);
	}

	public static ArrayList<Rectangle[]> drawMultiLineGraph( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY)
	{
		return drawLines( tsDatas, Double.NaN, Double.NaN, gp, r, gc, colors, maxTicksX, maxTicksY, 0, 0);
	}

	public static ArrayList<Rectangle[]> drawLineGraphInEvent( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY, long begin, long end)
	{
		return drawLines( tsDatas, Double.NaN, Double.NaN, gp, r, gc, colors, maxTicksX, maxTicksY, begin, end);
	}

	/**
	 * min and max NaN: every series on its own scale.
	 */
	private static ArrayList<Rectangle[]> drawLines( TimeSeriesData[] tsDatas, double min, double max, GraphParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY, long begin, long end)
	{
		// One null slot per series up front, so a skipped series or an early return still leaves
		// the list aligned with tsDatas.
		ArrayList<Rectangle[]> list = nulls( tsDatas);
		Rectangle area = plotArea( gp, r);
		// Column 1 holds the times here.
		double[] span = timeSpan( tsDatas, begin, end, 1);
		// Nothing can be mapped to pixels, so every slot stays null.
		if ( span == null || area.width <= 0 || area.height <= 0)
			return list;
		Color fg = gc.getForeground();
		double[] axis = { min, max };
		// A single own-scale series labels the y axis with its own range; several own-scale series
		// leave axis at {NaN, NaN}, for which ticks returns nothing, so no y labels are drawn.
		if ( Double.isNaN( min) && tsDatas.length == 1)
			axis = range( tsDatas[0]);
		drawAxes( gc, r, area, span, axis, maxTicksX, maxTicksY);
		Rectangle oldClip = clip( gc, area);
		for ( int i = 0; i < tsDatas.length; i++)
		{
			double[][] d = data( tsDatas[i]);
			// NaN min: each series is scaled to its own range and fills the full plot height.
			double[] y = Double.isNaN( min) ? range( tsDatas[i]) : axis;
			// !(y[1] > y[0]) also skips a flat series and one with no numeric values, for which
			// range gives {MAX_VALUE, -MAX_VALUE}; toY would otherwise divide by a zero height.
			if ( d.length == 0 || colors == null || i >= colors.length || colors[i] == null || !(y[1] > y[0]))
				continue;
			int[] points = new int[2*d.length];
			Rectangle[] rects = new Rectangle[d.length];
			gc.setForeground( colors[i]);
			int start = 0;
			// j runs one past the end so that the last segment is flushed by the same branch as a
			// NaN break.
			for ( int j = 0; j <= d.length; j++)
			{
				// For values {1, NaN, 3, 4}: at j=1 the segment holds one point and is not drawn,
				// start becomes 2; at j=4 points 2 and 3 are drawn. Lone points get a hit
				// rectangle but no line.
				if ( j == d.length || Double.isNaN( d[j][0]))
				{
					// a missing value breaks the line
					if ( j - start > 1)
						gc.drawPolyline( Arrays.copyOfRange( points, 2*start, 2*j));
					start = j+1;
					continue;
				}
				points[2*j] = toX( d[j][1], span, area);
				points[2*j+1] = toY( d[j][0], y[0], y[1], area);
				// Only points horizontally inside the plot area get a 5x5 hit box centred on them;
				// the others stay null.
				if ( points[2*j] >= area.x && points[2*j] <= area.x+area.width)
					rects[j] = new Rectangle( points[2*j]-2, points[2*j+1]-2, 5, 5);
			}
			list.set( i, rects);
		}
		gc.setClipping( oldClip);
		gc.setForeground( fg);
		return list;
	}

	/**
	 * Stacked areas of the cumulative sums around a zero baseline. The returned
	 * list holds one array per series and a last one for the sum, without null
	 * elements.
	 */
	public static ArrayList<Rectangle[]> fillMultiAreaGraph( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, int maxTicksX, int maxTicksY) throws DataNotAlignedException
	{
		ArrayList<Rectangle[]> list = new ArrayList<Rectangle[]>();
		if ( tsDatas == null)
			tsDatas = new TimeSeriesData[0];
		TimeSeriesData[] sums = new TimeSeriesData[tsDatas.length];
		TimeSeriesData sum = null;
		double[] y = { 0, 0 };
		// Builds running sums and skips empty series, whose sums slot stays null. y starts at {0,
		// 0}, so the zero baseline is always on the axis: series with values up to 1 and 2 give
		// sums up to 3 and y = {0, 3}.
		for ( int i = 0; i < tsDatas.length; i++)
		{
			if ( data( tsDatas[i]).length == 0)
				continue;
			sum = sum == null ? tsDatas[i] : sum.add( tsDatas[i]);
			sums[i] = sum;
			double[] mm = range( sum);
			y[0] = Math.min( y[0], mm[0]);
			y[1] = Math.max( y[1], mm[1]);
		}
		Rectangle area = plotArea( gp, r);
		double[] span = timeSpan( tsDatas, 0, 0, 1);
		// When false, hit rectangles are still built as empty placeholders, so the list keeps its
		// shape.
		boolean draw = span != null && area.width > 0 && area.height > 0 && y[1] > y[0];
		Color bg = gc.getBackground();
		Color fg = gc.getForeground();
		if ( draw)
			drawAxes( gc, r, area, span, y, maxTicksX, maxTicksY);
		Rectangle oldClip = clip( gc, area);
		double[][] below = null;
		// One pass more than there are series: the last pass, i == tsDatas.length, handles the
		// total sum.
		for ( int i = 0; i <= tsDatas.length; i++)
		{
			// A skipped series gives a null sums slot, so data returns an empty array and a
			// zero-length rects entry.
			double[][] d = data( i < tsDatas.length ? sums[i] : sum);
			Rectangle[] rects = new Rectangle[d.length];
			// The top edge fills the first half left to right, the bottom edge the second half
			// right to left, so the polygon closes into a band. With 3 samples, sample 0 goes to
			// slots 0,1 and 10,11 and sample 2 to slots 4,5 and 6,7.
			int[] polygon = new int[4*d.length];
			for ( int j = 0; j < d.length; j++)
			{
				rects[j] = new Rectangle( 0, 0, 0, 0);
				if ( !draw)
					continue;
				int x = toX( d[j][1], span, area);
				// Each hit box reaches to the next sample's x; the last one is 1 pixel wide.
				int x2 = j+1 < d.length ? toX( d[j+1][1], span, area) : x+1;
				// NaN values count as 0 so the polygon stays closed.
				int top = toY( value( d[j][0]), y[0], y[1], area);
				// The band's lower edge is the previous non-empty cumulative sum, or the zero
				// baseline for the first.
				int bottom = toY( below == null ? 0 : value( below[j][0]), y[0], y[1], area);
				polygon[2*j] = x;
				polygon[2*j+1] = top;
				polygon[4*d.length-2*j-2] = x;
				polygon[4*d.length-2*j-1] = bottom;
				// The total-sum pass gets thin 5-pixel strips along its top line rather than whole
				// bands.
				if ( i == tsDatas.length)
					rects[j] = new Rectangle( x, top-2, Math.max( 1, x2-x), 5).intersection( area);
				else
					rects[j] = new Rectangle( x, Math.min( top, bottom), Math.max( 1, x2-x),
							Math.max( 1, Math.abs( bottom-top))).intersection( area);
			}
			// The total-sum pass is never filled, only recorded for hits.
			if ( draw && i < tsDatas.length && d.length > 0 && colors != null && i < colors.length && colors[i] != null)
			{
				gc.setBackground( colors[i]);
				gc.fillPolygon( polygon);
			}
			// Empty series do not replace below, so the next band stacks on the last drawn one.
			if ( d.length > 0 && i < tsDatas.length)
				below = d;
			list.add( rects);
		}
		gc.setClipping( oldClip);
		gc.setBackground( bg);
		gc.setForeground( fg);
		return list;
	}

	public static ArrayList<Rectangle[]> fillHistogramGraph( TimeSeriesData[] tsDatas, GraphWithHistogramParameter gp,
			Rectangle r, GC gc, Color[] colors)
	{
		// Passes NaN so the bounds come from the data.
		return fillHistogramGraph( tsDatas, Double.NaN, Double.NaN, gp, r, gc, colors);
	}

	/**
	 * A sideways histogram of the values of all the series, lowest bin at the
	 * bottom.
	 */
	public static ArrayList<Rectangle[]> fillHistogramGraph( TimeSeriesData[] tsDatas, double max, double min, GraphWithHistogramParameter gp,
			Rectangle r, GC gc, Color[] colors)
	{
		ArrayList<Rectangle[]> list = new ArrayList<Rectangle[]>();
		Rectangle area = plotArea( gp, r);
		// Only min is tested; with a NaN min, the range of all series replaces both bounds.
		if ( Double.isNaN( min))
		{
			double[] mm = range( tsDatas);
			min = mm[0];
			max = mm[1];
		}
		// Bin count is area.height / step: a height of 100 with bar height 4 and interval 1 gives
		// step 5 and 20 bins.
		int height = gp.getRectangleHeight();
		int step = height+gp.getRectangleInterval();
		if ( colors == null || colors.length == 0 || colors[0] == null || area.width <= 0 || area.height < step
				|| height <= 0 || step <= 0 || !(max > min))
			return list;
		int[] counts = new int[area.height/step];
		int most = 0;
		for ( int i = 0; tsDatas != null && i < tsDatas.length; i++)
			for ( double[] row : data( tsDatas[i]))
			{
				// NaN and values outside [min, max] are not counted.
				if ( !(row[0] >= min && row[0] <= max))
					continue;
				// With min 0, max 10 and 20 bins, 2.6 goes to bin 5; 10 gives 20 and is clamped to
				// bin 19.
				int b = Math.min( counts.length-1, (int) ((row[0]-min)/(max-min)*counts.length));
				most = Math.max( most, ++counts[b]);
			}
		Rectangle[] bars = new Rectangle[counts.length];
		Color bg = gc.getBackground();
		Color fg = gc.getForeground();
		gc.setBackground( colors[0]);
		// most > 0 avoids dividing by zero; with nothing counted every bar stays null.
		for ( int b = 0; b < counts.length && most > 0; b++)
		{
			// Bin 0 sits at the bottom; widths scale to the tallest count, whose bar spans the
			// whole area width.
			bars[b] = new Rectangle( area.x, area.y+area.height-(b+1)*step, counts[b]*area.width/most, height);
			if ( bars[b].width > 0)
				gc.fillRectangle( bars[b]);
		}
		gc.setForeground( gc.getDevice().getSystemColor( SWT.COLOR_DARK_GRAY));
		gc.drawRectangle( area);
		gc.setBackground( bg);
		gc.setForeground( fg);
		list.add( bars);
		return list;
	}

	public static ArrayList<Rectangle[]> drawGrayLevelGraph( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp, Rectangle r, GC gc,
			int maxTicksX, boolean sameGrayScale, boolean sameColorScheme)
	{
		return drawGrayLevelGraph( tsDatas, gp, r, gc, maxTicksX, sameGrayScale, sameColorScheme, 0, 0, null);
	}

	/**
	 * One row per series, each sample a cell in a gray level (sameColorScheme)
	 * or in the colour of its category.
	 */
	public static ArrayList<Rectangle[]> drawGrayLevelGraph( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp, Rectangle r, GC gc,
			int maxTicksX, boolean sameGrayScale, boolean sameColorScheme, long begin, long end, ArrayList<Map<Integer, Color>> colorMaps)
	{
		// sameGrayScale gives every row the range of all series together, so gray levels compare
		// across rows.
		double[][] ranges = new double[tsDatas == null ? 0 : tsDatas.length][];
		for ( int i = 0; i < ranges.length; i++)
			ranges[i] = sameGrayScale ? range( tsDatas) : range( tsDatas[i]);
		return drawRows( tsDatas, gp, r, gc, maxTicksX, ranges, sameColorScheme, begin, end, colorMaps);
	}

	public static ArrayList<Rectangle[]> drawGrayLevelGraphInEvent( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp, Rectangle r, GC gc,
			int maxTicksX, boolean sameGrayScale, boolean sameColorScheme, long begin, long end)
	{
		return drawGrayLevelGraph( tsDatas, gp, r, gc, maxTicksX, sameGrayScale, sameColorScheme, begin, end, null);
	}

	/**
	 * Like drawGrayLevelGraph, each row's range taken from the ScaleTask of its
	 * variable ("-" means the row's own range).
	 */
	public static ArrayList<Rectangle[]> drawGrayLevelGraphInEvent( TimeSeriesData[] tsDatas, GraphWithHistogramAndEventParameter gp, Rectangle r, GC gc,
			int maxTicksX, ArrayList<ScaleTask> scaleTasks, boolean sameColorScheme, long begin, long end, ArrayList<Map<Integer, Color>> colorMaps)
	{
		double[][] ranges = new double[tsDatas == null ? 0 : tsDatas.length][];
		for ( int i = 0; i < ranges.length; i++)
		{
			ranges[i] = range( tsDatas[i]);
			// When several tasks match the name, the last one wins; a null series keeps the empty
			// range.
			for ( int k = 0; tsDatas[i] != null && scaleTasks != null && k < scaleTasks.size(); k++)
			{
				String name = tsDatas[i].getDataName();
				if ( name.equals( scaleTasks.get( k).getVariableName()))
				{
					// parse keeps the row's own bound for any string Double.parseDouble rejects,
					// including null.
					ranges[i][0] = parse( scaleTasks.get( k).findMin( name, begin, end), ranges[i][0]);
					ranges[i][1] = parse( scaleTasks.get( k).findMax( name, begin, end), ranges[i][1]);
				}
			}
		}
		return drawRows( tsDatas, gp, r, gc, maxTicksX, ranges, sameColorScheme, begin, end, colorMaps);
	}

	private static ArrayList<Rectangle[]> drawRows( TimeSeriesData[] tsDatas, GraphParameter gp, Rectangle r, GC gc,
			int maxTicksX, double[][] ranges, boolean gray, long begin, long end, ArrayList<Map<Integer, Color>> colorMaps)
	{
		ArrayList<Rectangle[]> list = nulls( tsDatas);
		Rectangle area = plotArea( gp, r);
		double[] span = timeSpan( tsDatas, begin, end, 1);
		// Needs at least one pixel of height per row.
		if ( span == null || area.width <= 0 || area.height < tsDatas.length)
			return list;
		Color bg = gc.getBackground();
		Color fg = gc.getForeground();
		// Gray colours are created on demand, one per level, and disposed after drawing.
		Color[] grays = new Color[256];
		// Integer division; the leftover pixels stay empty at the bottom.
		int rowHeight = area.height/tsDatas.length;
		for ( int i = 0; i < tsDatas.length; i++)
		{
			double[][] d = data( tsDatas[i]);
			double[] y = ranges[i];
			Map<Integer, Color> map = colorMaps != null && i < colorMaps.size() ? colorMaps.get( i) : null;
			// Only gray rows need a range; category rows are drawn whatever their values.
			if ( gray && !(y[1] > y[0]))
				continue;
			Rectangle[] rects = new Rectangle[d.length];
			for ( int j = 0; j < d.length; j++)
			{
				// A cell runs to the next sample's time; the last one repeats the previous gap.
				// Times 0, 100, 250 give cells 0–100, 100–250 and 250–400.
				double next = j+1 < d.length ? d[j+1][1] : (j > 0 ? 2*d[j][1]-d[j-1][1] : d[j][1]);
				int x = toX( d[j][1], span, area);
				// rowHeight-1 leaves a one-pixel gap between rows.
				Rectangle cell = new Rectangle( x, area.y+i*rowHeight, Math.max( 1, toX( next, span, area)-x), Math.max( 1, rowHeight-1))
						.intersection( area);
				if ( cell.isEmpty() || Double.isNaN( d[j][0]))
					continue;
				rects[j] = cell;
				if ( gray)
				{
					// The row maximum maps to 0 (black), the minimum to 230, clamped to 0..230.
					// With y = {0, 10}, a value of 2.5 gives round(172.5) = 173.
					int g = (int) Math.max( 0, Math.min( 230, Math.round( 230*(y[1]-d[j][0])/(y[1]-y[0]))));
					if ( grays[g] == null)
						grays[g] = new Color( gc.getDevice(), g, g, g);
					gc.setBackground( grays[g]);
				}
				else
				{
					// Category is the absolute integer part; a colour from the row's map wins over
					// the default for that category.
					int category = Math.abs( (int) d[j][0]);
					Color c = map != null ? map.get( category) : null;
					gc.setBackground( c != null ? c : VariableColors.getColorWithBackground( gc.getDevice(), category));
				}
				gc.fillRectangle( cell);
			}
			list.set( i, rects);
		}
		// Drawn after the cells so the frame lies on top; the NaN y range yields no y ticks.
		drawAxes( gc, r, area, span, new double[] { Double.NaN, Double.NaN }, maxTicksX, 0);
		for ( Color c : grays)
			if ( c != null)
				c.dispose();
		gc.setBackground( bg);
		gc.setForeground( fg);
		return list;
	}

	/**
	 * Event bands over the plot height, without the speech row.
	 */
	public static ArrayList<Rectangle[]> drawTimeSeriesEvent( TimeSeriesData[] events, GraphWithHistogramAndEventParameter gp,
			Rectangle r, GC gc, Color[] colors, long begin, long end)
	{
		return drawTimeSeriesEvent( events, null, null, gp, r, gc, colors, null, null, begin, end);
	}

	public static ArrayList<Rectangle[]> drawTimeSeriesEvent( TimeSeriesData[] events, TimeSeriesData speech, String[] speechTexts,
			GraphWithHistogramAndEventParameter gp, Rectangle r, GC gc, Color[] colors, int[] transparency, long begin, long end)
	{
		return drawTimeSeriesEvent( events, speech, speechTexts, gp, r, gc, colors, transparency, null, begin, end);
	}

	/**
	 * Event bands over the plot height, in alpha transparency[k]*255/100 where
	 * k is the event's index in the combo (50 without an array), and the speech
	 * boxes in the band above the plot. The speech boxes come last in the list,
	 * at y == 0.
	 */
	public static ArrayList<Rectangle[]> drawTimeSeriesEvent( TimeSeriesData[] events, TimeSeriesData speech, String[] speechTexts,
			GraphWithHistogramAndEventParameter gp, Rectangle r, GC gc, Color[] colors, int[] transparency, CCombo combo, long begin, long end)
	{
		if ( events == null)
			events = new TimeSeriesData[0];
		// With begin and end both 0, column 0 gives the span's start, since event rows are [begin,
		// end].
		ArrayList<Rectangle[]> list = nulls( events);
		Rectangle area = plotArea( gp, r);
		double[] span = timeSpan( events, begin, end, 0);
		if ( span == null || area.width <= 0 || area.height <= 0)
		{
			// Adds the speech slot even when nothing is drawn, so callers find the same list
			// length.
			if ( speech != null)
				list.add( null);
			return list;
		}
		Color bg = gc.getBackground();
		Color fg = gc.getForeground();
		int alpha = gc.getAlpha();
		for ( int i = 0; i < events.length; i++)
		{
			double[][] d = data( events[i]);
			if ( events[i] == null || colors == null || i >= colors.length || colors[i] == null)
				continue;
			// A name missing from the combo gives indexOf -1, which falls back to index 0.
			int k = combo == null ? 0 : Math.max( 0, combo.indexOf( events[i].getDataName()));
			// Percent to 0..255: a transparency of 40 gives alpha 102.
			gc.setAlpha( transparency == null || k >= transparency.length ? 127 : transparency[k]*255/100);
			Rectangle[] rects = new Rectangle[d.length];
			for ( int j = 0; j < d.length; j++)
			{
				int x = toX( d[j][0], span, area);
				// A band covers the full plot height from begin to end, at least 1 pixel wide;
				// anything wholly outside the area becomes null.
				rects[j] = new Rectangle( x, area.y, Math.max( 1, toX( d[j][1], span, area)-x), area.height).intersection( area);
				if ( rects[j].isEmpty())
				{
					rects[j] = null;
					continue;
				}
				// Category events with a third column are coloured by that category, not by the
				// series colour.
				if ( events[i].getDataSourceType() == DataSourceType.MAT_CATEGORY_EVENT && d[j].length > 2)
					gc.setBackground( VariableColors.getColor( gc.getDevice(), Math.abs( (int) d[j][2])));
				else
					gc.setBackground( colors[i]);
				gc.fillRectangle( rects[j]);
			}
			list.set( i, rects);
		}
		gc.setAlpha( alpha);
		if ( speech != null)
		{
			double[][] d = data( speech);
			// The speech row is the strip of r above the plot area, 2 pixels short of the top
			// offset.
			Rectangle row = new Rectangle( area.x, r.y, area.width, gp.getTopOffset()-2);
			Rectangle[] rects = new Rectangle[d.length];
			for ( int j = 0; j < d.length; j++)
			{
				int x = toX( d[j][0], span, area);
				rects[j] = new Rectangle( x, r.y, Math.max( 1, toX( d[j][1], span, area)-x), row.height).intersection( row);
				if ( rects[j].isEmpty())
				{
					rects[j] = null;
					continue;
				}
				gc.setBackground( gc.getDevice().getSystemColor( SWT.COLOR_WHITE));
				gc.setForeground( gc.getDevice().getSystemColor( SWT.COLOR_DARK_GRAY));
				gc.fillRectangle( rects[j]);
				// width-1 and height-1 keep the outline inside the filled box.
				gc.drawRectangle( rects[j].x, rects[j].y, rects[j].width-1, rects[j].height-1);
				gc.setForeground( gc.getDevice().getSystemColor( SWT.COLOR_BLACK));
				if ( speechTexts != null && j < speechTexts.length && speechTexts[j] != null)
				{
					// The text is clipped to its box and centred vertically in it.
					Rectangle oldClip = clip( gc, rects[j]);
					gc.drawText( speechTexts[j], rects[j].x+2, rects[j].y+(rects[j].height-gc.textExtent( speechTexts[j]).y)/2, true);
					gc.setClipping( oldClip);
				}
			}
			list.add( rects);
		}
		gc.setBackground( bg);
		gc.setForeground( fg);
		return list;
	}

	public static double getMaxValue( TimeSeriesData[] tsDatas)
	{
		return range( tsDatas)[1];
	}

	public static double getMinValue( TimeSeriesData[] tsDatas)
	{
		return range( tsDatas)[0];
	}

	/**
	 * @param ms	milliseconds, as Long.toString or Double.toString gives them
	 * @return	m:ss.SSS, or h:mm:ss.SSS from one hour on
	 */
	public static String convertToTimeStamp( String ms)
	{
		// Rounds to whole ms. "3723004.6" gives 3723005 and "1:02:03.005"; "-61500" gives
		// "-1:01.500".
		long t = Math.round( Double.parseDouble( ms));
		String sign = t < 0 ? "-" : "";
		t = Math.abs( t);
		if ( t >= 3600000)
			return String.format( "%s%d:%02d:%02d.%03d", sign, t/3600000, t/60000%60, t/1000%60, t%1000);
		return String.format( "%s%d:%02d.%03d", sign, t/60000, t/1000%60, t%1000);
	}

	/**
	 * Frame of the plot area, x ticks labelled with times, y ticks labelled
	 * with values when the y range is known.
	 */
	private static void drawAxes( GC gc, Rectangle r, Rectangle area, double[] span, double[] y, int maxTicksX, int maxTicksY)
	{
		// Leaves the foreground dark gray; callers restore it.
		gc.setForeground( gc.getDevice().getSystemColor( SWT.COLOR_DARK_GRAY));
		gc.drawRectangle( area);
		int lastEnd = Integer.MIN_VALUE;
		for ( double t : ticks( span[0], span[1], maxTicksX))
		{
			int x = toX( t, span, area);
			String label = convertToTimeStamp( Long.toString( Math.round( t)));
			Point size = gc.textExtent( label);
			// The label is centred on its tick but pushed left so it ends inside r.
			int left = Math.min( x-size.x/2, r.x+r.width-size.x);
			gc.drawLine( x, area.y+area.height, x, area.y+area.height+3);
			// A label that would overlap the previous one plus a 4-pixel gap is left out; its tick
			// mark is still drawn.
			if ( left > lastEnd)
			{
				gc.drawText( label, left, area.y+area.height+3, true);
				lastEnd = left+size.x+4;
			}
		}
		double[] ticks = ticks( y[0], y[1], maxTicksY);
		// Decimals follow the tick step: a step of 0.05 gives 2, a step of 20 gives 0.
		int decimals = ticks.length > 1 ? (int) Math.max( 0, -Math.floor( Math.log10( ticks[1]-ticks[0])+1e-9)) : 2;
		for ( double v : ticks)
		{
			int yPos = toY( v, y[0], y[1], area);
			// Values within a billionth of the range count as 0, so rounding residues print as 0
			// and not as -0.00.
			String label = String.format( "%."+decimals+"f", Math.abs( v) < 1e-9*(y[1]-y[0]) ? 0.0 : v);
			Point size = gc.textExtent( label);
			gc.drawLine( area.x-3, yPos, area.x, yPos);
			gc.drawText( label, area.x-4-size.x, yPos-size.y/2, true);
		}
	}

	/**
	 * @return	at most n round values (1, 2 or 5 times a power of ten apart)
	 *          within [lo, hi]
	 */
	private static double[] ticks( double lo, double hi, int n)
	{
		// NaN bounds fail hi > lo, so the caller gets no ticks.
		if ( n <= 0 || !(hi > lo) || Double.isInfinite( hi-lo))
			return new double[0];
		double raw = (hi-lo)/Math.max( 1, n-1);
		double power = Math.pow( 10, Math.floor( Math.log10( raw)));
		// The raw step is rounded up to 1, 2, 5 or 10 times a power of ten. For lo 0, hi 7, n 5:
		// raw 1.75, step 2, ticks 0, 2, 4, 6.
		double step = (raw/power <= 1 ? 1 : raw/power <= 2 ? 2 : raw/power <= 5 ? 5 : 10)*power;
		double first = Math.ceil( lo/step)*step;
		// The 1e-9 keeps hi itself as a tick when floating-point error puts it just short.
		double[] ticks = new double[Math.max( 0, (int) Math.floor( (hi-first)/step+1e-9)+1)];
		for ( int k = 0; k < ticks.length; k++)
			ticks[k] = first+k*step;
		return ticks;
	}

	private static Rectangle plotArea( GraphParameter gp, Rectangle r)
	{
		return new Rectangle( r.x+gp.getLeftOffset(), r.y+gp.getTopOffset(),
				r.width-gp.getLeftOffset()-gp.getRightOffset(), r.height-gp.getTopOffset()-gp.getBottomOffset());
	}

	/**
	 * [begin, end] when given, else from the first time stamp (column col) to
	 * the last one of the series; null when empty.
	 */
	private static double[] timeSpan( TimeSeriesData[] tsDatas, long begin, long end, int col)
	{
		if ( begin != 0 || end != 0)
			return end > begin ? new double[] { begin, end } : null;
		double[] span = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for ( int i = 0; tsDatas != null && i < tsDatas.length; i++)
		{
			double[][] d = data( tsDatas[i]);
			if ( d.length == 0)
				continue;
			// Only the first and last rows are read, so rows must be sorted by time.
			span[0] = Math.min( span[0], d[0][col]);
			span[1] = Math.max( span[1], d[d.length-1][1]);
		}
		return span[1] > span[0] ? span : null;
	}

	/**
	 * @return	{min, max} of the values, {MAX_VALUE, -MAX_VALUE} without any
	 */
	private static double[] range( TimeSeriesData... tsDatas)
	{
		double[] mm = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for ( int i = 0; tsDatas != null && i < tsDatas.length; i++)
			for ( double[] row : data( tsDatas[i]))
				if ( !Double.isNaN( row[0]))
				{
					mm[0] = Math.min( mm[0], row[0]);
					mm[1] = Math.max( mm[1], row[0]);
				}
		return mm;
	}

	private static double[][] data( TimeSeriesData tsData)
	{
		return tsData == null || tsData.getData() == null ? new double[0][] : tsData.getData();
	}

	private static ArrayList<Rectangle[]> nulls( TimeSeriesData[] tsDatas)
	{
		ArrayList<Rectangle[]> list = new ArrayList<Rectangle[]>();
		for ( int i = 0; tsDatas != null && i < tsDatas.length; i++)
			list.add( null);
		return list;
	}

	private static int toX( double t, double[] span, Rectangle area)
	{
		// Span {0, 1000}, area.x 50 and width 200 map t = 250 to x 100.
		return toInt( area.x+(t-span[0])*area.width/(span[1]-span[0]));
	}

	private static int toY( double v, double min, double max, Rectangle area)
	{
		// Pixel y grows downward, so min maps to the bottom edge and max to the top.
		return toInt( area.y+area.height-(v-min)*area.height/(max-min));
	}

	/**
	 * keeps far away points within what the graphics library can draw
	 */
	private static int toInt( double p)
	{
		return (int) Math.round( Math.max( -100000, Math.min( 100000, p)));
	}

	private static double value( double v)
	{
		return Double.isNaN( v) ? 0 : v;
	}

	private static double parse( String s, double fallback)
	{
		try
		{
			return Double.parseDouble( s);
		}
		catch ( Exception e)
		{
			return fallback;
		}
	}

	/**
	 * Restricts drawing to rect within the current clipping.
	 * 
	 * @return	the clipping to restore, null for none
	 */
	private static Rectangle clip( GC gc, Rectangle rect)
	{
		// The new clip is the intersection with any current one; the returned old clip, null when
		// there was none, is what callers pass back to setClipping.
		Rectangle old = gc.isClipped() ? gc.getClipping() : null;
		gc.setClipping( old == null ? rect : rect.intersection( old));
		return old;
	}
}
