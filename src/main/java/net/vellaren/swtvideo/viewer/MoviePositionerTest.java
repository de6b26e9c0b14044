/*
 * Checks that tryToPosition returns the cell assigned in the static table, sampling the grid's
 * first, middle and last diagonal cells.
 */
package net.vellaren.swtvideo.viewer;

import junit.framework.TestCase;

public class MoviePositionerTest extends TestCase
{
	MoviePositioner pos;

	public void testTryToPosition()
	{
		int[] out = MoviePositioner.tryToPosition("cam01/raw");
		assertEquals(out[0], 0);
		assertEquals(out[1], 0);

		out = MoviePositioner.tryToPosition("cam02_saliency/raw");
		assertEquals(out[0], 1);
		assertEquals(out[1], 1);

		out = MoviePositioner.tryToPosition("cam03/seg");
		assertEquals(out[0], 2);
		assertEquals(out[1], 2);
	}
}
