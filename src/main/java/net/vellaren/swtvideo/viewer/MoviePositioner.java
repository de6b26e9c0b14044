/*
 * Maps known stream identifiers to fixed cells of a three-column grid, one row per camera;
 * tryToPosition returns an identifier's row and column.
 */
package net.vellaren.swtvideo.viewer;

public class MoviePositioner
{
	private static Matrix<String> pos;

	static
	{
		pos = new Matrix<String>(3);
		pos.put(0,0,"cam01/raw");
		pos.put(0,1,"cam01_saliency/raw");
		pos.put(0,2,"cam01/seg");
		pos.put(1,0,"cam02/raw");
		pos.put(1,1,"cam02_saliency/raw");
		pos.put(1,2,"cam02/seg");
		pos.put(2,0,"cam03/raw");
		pos.put(2,1,"cam03_saliency/raw");
		pos.put(2,2,"cam03/seg");
	}

	public static int[] tryToPosition(String identifier)
	{
		int[] coords = pos.indicesOf(identifier);
		// Unknown identifiers fall back to cell 0,0.
		if(coords == null){
			coords = new int[2];
		}

		return coords;
	}
}
