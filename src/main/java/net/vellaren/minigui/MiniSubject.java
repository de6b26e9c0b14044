/*
 * Opens a subject directory for the small three-camera viewer. It parses timing into the shared
 * static parser, from timing.mat or else an info file. It then offers raw image sequences to
 * TripleVidViewer.vidsys, at most one folder per camera. openSubject sets the directory, which
 * parses timing, then closes old videos and loads movies, in that order. No audio or derived data
 * is loaded here.
 */
package net.vellaren.minigui;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import net.vellaren.experiment.ExperimentInfoParser;
import net.vellaren.experiment.ExperimentProperties;
import net.vellaren.experiment.MatlabInfoFileReader;
import net.vellaren.experiment.TimingInfoProvider;
import net.vellaren.swtvideo.io.BetterFilenameFilter;
import net.vellaren.swtvideo.io.MovieDataSource;

import org.eclipse.jface.dialogs.MessageDialog;

public class MiniSubject {
	/**
	 * Null when no timing was found or parsing failed; video loading then uses default timing.
	 */
	private static TimingInfoProvider parser;
	private static String subjectDir;
	
	private static BetterFilenameFilter makeFileFilter(final String pattern) {
		return new BetterFilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().matches( pattern );
			}
			public String getPattern() {
				return pattern;
			}
		};
	}

	public static void setSubjectDir(String subjDir) {
		subjectDir = subjDir;
		
		try {
			doParse();
		} catch (IOException ioex) {
			System.err.println("I/O error: " + ioex.getMessage());
			parser = null;
		} catch (ParseException pex) {
			System.err.println("Error parsing: " + pex.getMessage());
			pex.printStackTrace();
			parser = null;
		}
	}

	public static String getSubjectDir() {
		return subjectDir;
	}

	private static void loadMovies() throws IOException {
		File movieDir = null;
		final String [] tryDirs = {
				// IDEALLY:
				"cam01_frames_p", "cam02_frames_p", "cam03_frames_p",
				
				// when the _p. folders don't exist (old style) these are SLOWER than using the _p movies
				"cam01", "cam02", "cam03"
		};
		
		// Keys are five-character camera names: once cam01_frames_p loads, cam01 is skipped, so
		// each camera is shown at most once and _p folders win. A folder with no matching frames
		// is not recorded, so the plain folder is tried next.
		HashSet<String> loaded = new HashSet<String>(); // cameras already shown
		for (String dir : tryDirs) {
			movieDir = new File(subjectDir + File.separatorChar + dir);
			if (movieDir.isDirectory() && !loaded.contains(regularizeMovieDirName(movieDir))) 
				if (loadMoviesFromDirectory(movieDir)) // load it
					loaded.add(regularizeMovieDirName(movieDir));
		}
		
	}
	
	public static boolean loadMoviesFromDirectory(File movieDir) throws IOException {
		TreeMap<String,String> patterns = new TreeMap<String, String>();
		boolean foundSomething = false;
		
		String okFileTypes = "(gif|jpg|bmp|ico|png)";
		// Only raw frames named like img_12.png are matched, so the returned flag means raw frames
		// were found.
		patterns.put("raw", "img_\\d+\\." + okFileTypes);

		for (Map.Entry<String, String> pat : patterns.entrySet()) {
			BetterFilenameFilter filter = makeFileFilter(pat.getValue());

			File[] files = movieDir.listFiles(filter); 
			if (files != null && files.length > 0) {
				long startTime = -1;
				float sampleRate = -1;
				if (parser != null && parser.getVideoProps() != null) {
					ExperimentProperties props = parser.getVideoProps();
					startTime = props.getStartTime();
					sampleRate = props.getSampleRate();
				} else {
					System.err.println("Warning: no timing info when making videos");
				}
				// Without usable timing the start defaults to 30 and the sample rate to 10.
				if (startTime == -1)
					startTime = 30;
				if (sampleRate == -1) 
					sampleRate = 10;

				MovieDataSource source = new MovieDataSource(movieDir, filter, 
						startTime, sampleRate,
						regularizeMovieDirName(movieDir) + "/" + pat.getKey()
						);
				TripleVidViewer.vidsys.offerVideo(source);
				foundSomething = true;
			}
		}
		return foundSomething;
	}

	private static String regularizeMovieDirName(File movieDir) {
		if (movieDir.getPath().toLowerCase().contains("saliency")) {
			return movieDir.getParentFile().getName().substring(0, 14);
		}
		// Yields the camera prefix, such as cam02 from cam02_frames_p, which is the key used in
		// the loaded set.
		return (movieDir.getName().length() >= 5) ? movieDir.getName().substring(0, 5) : movieDir.getName();
	}
	
	private static void doParse() throws IOException, ParseException {
		parser = null;
		File dir = new File(subjectDir);
		boolean foundInfoTxt = false;
			
		
		ArrayList<File> files = new ArrayList<File>();
		
		try {
			// Use all the files directly in the directory tree, as well as stuff in "/derived"
			files.addAll( Arrays.asList(dir.listFiles()) );
			File derivedDir = new File(dir.toString() + File.separator + "derived");
			if (derivedDir.exists())
				files.addAll(Arrays.asList(derivedDir.listFiles()));
		} catch (Exception ex) {
			System.out.println(ex);
		}
		

		// Root files are scanned before derived ones. A timing.mat whose reader throws is skipped
		// in favour of the next one.
		for (File f : files) {
			if (f.getName().equalsIgnoreCase("timing.mat")) {
				try {
					parser = new MatlabInfoFileReader(f);
					// found timing info; skip the fallback below
					return;
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("Continuing...");
				}
			}
		}
		
		System.out.println("Couldn't find timing.mat, or timing.mat broken, in subject dir or subject dir/derived.");
		
		// Falls back to the first file whose lowercased name contains info. Exceptions from its
		// parser propagate to setSubjectDir, which clears parser.
		for (File f: files) {
			if (f.getName().toLowerCase().contains("info")) {
				System.err.println("Warning: using old-style experiment info: matlab data will not be synchronized.");
				parser = new ExperimentInfoParser(f);
				foundInfoTxt = true;
				break;
			}
		}

		
		// problem
		String message;
		// The warning dialog is shown every time timing.mat was not loaded.
		if (foundInfoTxt)
			message = "Could not find timing.mat or timing.mat broken, but timing information was found in old-style _info.txt file.";
		else 
			message = "Could not find any timing information tying video data to variables.";
		
		MessageDialog dodgyTiming = 
			new MessageDialog(
				null,
			"Timing Information",
			null,
			message,
					MessageDialog.WARNING,
			new String[] { "OK" }, 0);
		dodgyTiming.open();
	}
		
	public static TimingInfoProvider getParser() {
		return parser;
	}
	
	public static void openSubject(String dir) throws ParseException, IOException {
		// Process the directory: timing and videos
		setSubjectDir(dir);
		// Timing is parsed before videos are closed and reloaded, so loadMoviesFromDirectory sees
		// the new parser.
		TripleVidViewer.vidsys.closeAll();
		
		loadMovies();

	}
	
}
