/*
 * Maps stream labels to slots in a three-slot camera Matrix: cam01/raw to cam03/raw take first
 * index 0 to 2, and unknown labels get {0, 0}.
 */
package net.vellaren.minigui;

import net.vellaren.swtvideo.viewer.Matrix;

public class MiniMoviePositioner {
	private static Matrix<String> pos = new Matrix<String>(3); // camera matrix
	
	static {
		pos.put(0,0,"cam01/raw");
		pos.put(1,0,"cam02/raw");
		pos.put(2,0,"cam03/raw");
	}

	public static int [] tryToPosition(String identifier) {
		int [] coords = pos.indicesOf(identifier);
		
		// unknown identifiers go to the origin
		if (coords == null)
			return new int[2];
		else
			return coords;
	}
}
