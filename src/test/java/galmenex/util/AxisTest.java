/*
 * Tests the static drawing and time-formatting helpers of Axis on offscreen images. A line graph
 * must paint in its colour and return one hit rectangle per sample in time order. A multi-area
 * fill must reject series of unequal length. Timestamps in milliseconds must format as clock text.
 */
package galmenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galmenex.dataSource.DataSourceType;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataNotAlignedException;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class AxisTest
{
	@Test
	public void drawSingleLineGraphDrawsTheSeriesInItsColourInTimeOrder()
	{
		Display display = Display.getDefault();
		Image image = new Image( display, 300, 200);
		Color red = new Color( display, 255, 0, 0);
		GC gc = new GC( image);
		// Antialiasing is off so that line pixels keep the exact red searched for below.
		gc.setAntialias( SWT.OFF);
		// Four rows whose second column rises from 1000 to 4000, with two rows sharing the first
		// value, 1.
		TimeSeriesData ts = new TimeSeriesData( DataSourceType.CSV, "test.csv",
				new double[][] { { 0, 1000 }, { 1, 2000 }, { 1, 3000 }, { 2, 4000 } }, 0);

		ArrayList<Rectangle[]> list = Axis.drawSingleLineGraph( ts, new GraphWithHistogramParameter(),
				new Rectangle( 0, 0, 300, 200), gc, red, 5, 5);
		gc.dispose();
		ImageData data = image.getImageData();
		boolean found = false;
		// The search leaves out the image's edges, so red anywhere in the interior counts as a
		// hit.
		for ( int x = 41; x < 290; x++)
			for ( int y = 11; y < 180; y++)
				found |= data.palette.getRGB( data.getPixel( x, y)).equals( new RGB( 255, 0, 0));
		image.dispose();
		red.dispose();

		assertTrue( found);
		// One rectangle per sample, with x rising as the second column rises.
		Rectangle[] rects = list.get( 0);
		assertEquals( 4, rects.length);
		for ( int j = 1; j < rects.length; j++)
			assertTrue( rects[j-1].x < rects[j].x);
	}

	@Test( expected = DataNotAlignedException.class)
	public void fillMultiAreaGraphRejectsSeriesOfDifferentLengths() throws DataNotAlignedException
	{
		Display display = Display.getDefault();
		Image image = new Image( display, 300, 200);
		GC gc = new GC( image);
		TimeSeriesData a = new TimeSeriesData( DataSourceType.CSV, "a.csv", new double[][] { { 1, 0 }, { 2, 500 } }, 0);
		// b has one row against a's two.
		TimeSeriesData b = new TimeSeriesData( DataSourceType.CSV, "b.csv", new double[][] { { 1, 0 } }, 0);
		try
		{
			Axis.fillMultiAreaGraph( new TimeSeriesData[] { a, b }, new GraphWithHistogramAndEventParameter(),
					new Rectangle( 0, 0, 300, 200), gc, new Color[] { display.getSystemColor( SWT.COLOR_RED),
							display.getSystemColor( SWT.COLOR_BLUE) }, 12, 10);
		}
		finally
		{
			// Runs whether or not the exception is thrown. The system colours belong to the
			// display and are not disposed here.
			gc.dispose();
			image.dispose();
		}
	}

	@Test
	public void convertToTimeStampReadsLongAndDoubleForms()
	{
		// 1500 ms gives 0:01.500, with no hour field.
		assertEquals( "0:01.500", Axis.convertToTimeStamp( "1500.0"));
		// 67705123 ms is 67705.123 s. Taking 18 h (64800 s) and 48 min (2880 s) leaves 25.123 s.
		assertEquals( "18:48:25.123", Axis.convertToTimeStamp( "67705123"));
		// 1.2345678E7 is 12345678 ms, or 12345.678 s. Taking 3 h (10800 s) and 25 min (1500 s)
		// leaves 45.678 s.
		assertEquals( "3:25:45.678", Axis.convertToTimeStamp( "1.2345678E7"));
	}
}
