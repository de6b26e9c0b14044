/*
 * Stand-in for JAI's RenderedOp (see JAI.java in this folder): a deferred file load
 * that javax.imageio decodes when the rendering is asked for.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class RenderedOp {

	private final File file;

	private RenderedImage rendering;

	RenderedOp(File file) {
		this.file = file;
	}

	public RenderedImage getRendering() {
		if (rendering == null) {
			try {
				// Decodes with ImageIO, not JAI's own codecs.
				rendering = ImageIO.read(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			if (rendering == null)
				throw new IllegalArgumentException("No decoder for " + file);
		}
		return rendering;
	}

	public void dispose() {
		rendering = null;
	}
}
