package net.vellaren.experiment;

/**
 * a pair (start time, sample rate) defining the rate that some stuff was recorded at,
 * and the time it started (masterTime)
 * These numbers control how individual video frames/subject positions/etc. are synchronized with
 * the other data captured during an experiment.
 * 
 * Could also have been implemented as a pair of increasing arrays ,(A,B) that map masterTime to VideoTime (A).
 * or (A,B) that map masterTime to the frame index (B).
 *
 */

public interface TimingInfoProvider {
	public ExperimentProperties getVideoProps();
	public ExperimentProperties getSpeechProps();
	public ExperimentProperties getPositionProps();
}
