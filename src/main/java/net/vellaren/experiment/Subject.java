/*
 * Opens one experiment subject directory in the viewer. It first finds timing information and
 * keeps it in the shared static parser: a timing.mat file, or else an old-style info file. It then
 * uses that timing to offer image-sequence videos, attach one speech recording to the master
 * clock, and submit the other derived .mat files for loading. openSubject runs these steps in that
 * order, and timing must be parsed first because the loaders read parser. All state is static, so
 * only one subject is open at a time.
 */
package net.vellaren.experiment;

import galmenex.dataSource.MultiDataSet;
import galmenex.gui.FileLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.media.MediaException;
import javax.swing.JFileChooser;

import net.vellaren.audio.AudioPlayer;
import net.vellaren.directorymonitor.SubjectDir;
import net.vellaren.swtvideo.VideoPlaybackSystem;
import net.vellaren.swtvideo.io.BetterFilenameFilter;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class Subject {
	/**
	 * Timing source for the open subject. It is null when no timing file was found or parsing
	 * threw; videos then fall back to default timing and no audio is attached.
	 */
	private static TimingInfoProvider parser;
	private static String subjectDir;
	
	/**
	 * Tries the speech_r subfolder first, then the subject directory itself. The first directory
	 * holding exactly one file whose lowercased name ends in wav is used; a directory with several
	 * such files is reported and skipped.
	 */
	private static void loadAudio() throws IOException {
		// try to figure out where the speech directory is
		File [] possibleDirs = { new File(subjectDir + File.separator + "speech_r"), new File(subjectDir) };
		BetterFilenameFilter speechFilter = makeFileFilter(".*wav");
		
		for (File dir : possibleDirs) {
			File [] speechFiles = dir.listFiles(speechFilter);
			if (speechFiles != null && speechFiles.length >= 1) {
				if (speechFiles.length == 1) {
					try {
						// Audio is synchronised to the master clock using the speech start time,
						// so nothing is attached without timing or a clock.
						if (parser == null || Lausiv.masterTime == null)
							return;
						ExperimentProperties speechProps = parser.getSpeechProps();
						if (speechProps == null)
							return;
						AudioPlayer player = new AudioPlayer(speechFiles[0], speechProps.getStartTime());
						Lausiv.masterTime.addControlEventListener(player);
						System.err.println("Successfully opened " + speechFiles[0].getPath());
					} catch (MediaException me) {
						me.printStackTrace();
					}
					// Returns after the single file even if opening it failed, so later candidate
					// directories are not tried.
					return;
				} else {
					// ambiguous: move on to the next candidate directory
					System.err.println("Don't know which speech file to load!!");
				}
			}
		}
	}
	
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

	/**
	 * Ask the user to pick the subject directory using the Java Swing File Chooser;
	 * returns directory path as a string, or null if cancelled
	 */
	public static String findDirectory() throws IOException {
		// getCanonicalPath resolves relative parts and can throw IOException, so callers get an
		// absolute path or an exception.
		JFileChooser fchooser = new JFileChooser();
		fchooser.setDialogTitle("Select the Directory of Images");
		fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fchooser.setAcceptAllFileFilterUsed(false);
		
		File directory = null;
		if (fchooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			directory = fchooser.getSelectedFile();
		
		if (directory == null) return null;
		
		return directory.getCanonicalPath();
	}
	
	// Attempt to set the subject directory, opening the data descriptor file and actually interpreting it
	public static void setSubjectDir(String subjDir) {
		// The directory is stored before parsing because doParse reads it. On failure the
		// directory stays set but parser is null.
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
				
				// When frames don't exist, we can at least get the saliency maps
				"cam01_saliency_p" + File.separator + "composite",
				"cam02_saliency_p" + File.separator + "composite",
				"cam03_saliency_p" + File.separator + "composite",

				
				// when the _p. folders don't exist (old style) these are SLOWER than using the _p movies
				"cam01", "cam02", "cam03",

				// When generating raw frames is too slow we can use these directly
				"cam01_frames_out", "cam02_frames_out", "cam03_frames_out"
		};
		
		// Every listed directory that exists is loaded, not just the first, so one camera may be
		// offered from several folders.
		for (String dir : tryDirs) {
			movieDir = new File(subjectDir + File.separatorChar + dir);
			if (movieDir.isDirectory()) 
				loadMoviesFromDirectory(movieDir); // load it
		}
		
	}
	
	/**
	 * Offers one MovieDataSource for each file pattern that matches at least one file, and returns
	 * whether any was offered. TreeMap key order makes the patterns run as out, raw, seg.
	 */
	public static boolean loadMoviesFromDirectory(File movieDir) throws IOException {
		TreeMap<String,String> patterns = new TreeMap<String, String>();
		boolean foundSomething = false;
		
		String okFileTypes = "(gif|jpg|bmp|ico|png)";
		patterns.put("raw", "img_\\d+\\." + okFileTypes);
		patterns.put("out", "img_\\d+out\\." + okFileTypes);
		patterns.put("seg", "img_\\d+_seg\\." + okFileTypes);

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
				// A -1 from the timing source is treated like missing timing: the start becomes 0
				// and the sample rate 10.
				if (startTime == -1)
					startTime = 0;
				if (sampleRate == -1) 
					sampleRate = 10;

				MovieDataSource source = new MovieDataSource(movieDir, filter, 
						startTime, sampleRate,
						regularizeMovieDirName(movieDir) + "/" + pat.getKey()
						);
				VideoPlaybackSystem.getVideoPlaybackSystem().offerVideo(source);
				foundSomething = true;
			}
		}
		return foundSomething;
	}

	private static String regularizeMovieDirName(File movieDir) {
		if (movieDir.getPath().toLowerCase().contains("saliency")) {
			// Saliency maps sit in a composite subfolder, so the name comes from the parent:
			// cam01_saliency_p yields cam01_saliency.
			return movieDir.getParentFile().getName().substring(0, 14);
		}
		// Other names keep their first five characters, such as cam01 from cam01_frames_out;
		// shorter names are kept whole.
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
		

		// Root entries come before derived ones, so a root timing.mat is tried first. If its
		// reader throws, the search goes on to a later timing.mat.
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
		
		// Falls back to the first file whose lowercased name contains info. An IOException or
		// ParseException from this parser propagates to setSubjectDir, which clears parser.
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
		// This warning dialog opens whenever no timing.mat was loaded. Its wording depends on
		// whether an info file was used.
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
	
	public static void openSubject(SubjectDir newModel, CheckboxTreeViewer viewer) throws ParseException, IOException {
		// Old data streams are cleared first. Timing is then parsed before the movie, audio and
		// derived loaders that read it.
		MultiDataSet.getMultiDataSet().clearAllData(); // clear all old data streams
		
		// Process the directory: timing, videos and audio
		setSubjectDir(newModel.getPath());
		if (Lausiv.masterTime != null)
			VideoPlaybackSystem.getVideoPlaybackSystem().closeAll();
		loadMovies();
		loadAudio();
		loadDerived();

	}
	
	private static void loadDerived() {
		File derivedDir = new File(getSubjectDir() + File.separator + "derived");
		// Accepts every .mat file except timing.mat, which doParse already reads. A missing
		// derived directory gives null, and nothing is submitted.
		File [] derivedFiles = derivedDir.listFiles(new FilenameFilter() {
					
					public boolean accept(File dir, String name) {
						String lowerName = name.toLowerCase();
						if (lowerName.endsWith(".mat")) {
							if (! lowerName.equals("timing.mat"))
								return true;
						}
						return false;
					}
				});
		
		if (derivedFiles != null) {
			for (File derived : derivedFiles) {
				FileLoader.submit(derived);
			}
		}
	}
}
