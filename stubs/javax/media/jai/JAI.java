/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), whose jar no reachable registry serves.
 * It holds only what net.vellaren.test.ImageLoadingBenchmark calls: the "fileload" operation,
 * which decodes the file for real with javax.imageio.
 */
package javax.media.jai;

import java.io.File;

public final class JAI {

	private JAI() {
	}

	public static RenderedOp create(String operation, Object parameter) {
		// Other operations throw here, unlike JAI.
		if (!"fileload".equalsIgnoreCase(operation))
			throw new IllegalArgumentException("Only the fileload operation is available: " + operation);
		return new RenderedOp(new File(parameter.toString()));
	}
}
