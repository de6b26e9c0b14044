/*
 * Times repeated loads of one image file with SWT and with JAI, over ten trials that alternate the
 * two. Each batch prints its total and mean milliseconds. Timing lives in two static fields, so
 * startTiming, stopTiming and printResults must run in that order per batch.
 */
package net.vellaren.test;

import java.io.File;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class ImageLoadingBenchmark {

	static int NUM_REPETITIONS = 1000;

	/**
	 * Relative path, resolved against the working directory.
	 */
	static File imageFile = new File("img_22.jpg");

	static long startMillis, stopMillis;

	public static void main(String[] args) throws Exception {

		for (int trial = 0; trial < 10; trial++) {
			startTiming();
			for (int i = 0; i < NUM_REPETITIONS; i++) {
				loadAndForgetSWTImage(imageFile);
			}
			stopTiming();
			printResults("SWT");

			startTiming();
			for (int i = 0; i < NUM_REPETITIONS; i++) {
				loadAndForgetJAIImage(imageFile);
			}
			stopTiming();
			printResults("JAI");

		}

	}

	private static void printResults(String description) {
		System.out.println("Results for " + description);
		long durationMillis = stopMillis - startMillis;
		System.out.println(NUM_REPETITIONS + " repetitions took " + durationMillis + " milliseconds.");
		// Integer division truncates, so 1,500 ms over 1000 repetitions prints 1.
		long marginalMillis = durationMillis / NUM_REPETITIONS;
		System.out.println("Average milliseconds per invocation: " + marginalMillis);
		System.out.println();
	}

	private static void stopTiming() {
		stopMillis = System.currentTimeMillis();
	}

	private static void startTiming() {
		startMillis = System.currentTimeMillis();
	}

	static void loadAndForgetSWTImage(File file) throws Exception {
		// Decodes the file into device-independent data; the Image built from it holds a native
		// resource that dispose frees.
		ImageData data = new ImageData(file.getPath());
		Image i = new Image(Display.getDefault(), data);
		data = null;
		i.dispose();
	}

	static void loadAndForgetJAIImage(File file) throws Exception {
		RenderedOp op = null;
		op = JAI.create("fileload", file.getPath());
		// getRendering forces the load to run, since JAI builds operations lazily.
		op.getRendering();
		op.dispose();
	}

}
