package net.vellaren.audio;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaException;
import javax.media.Player;
import javax.media.Time;

import net.vellaren.timing.ControlEvent;
import net.vellaren.timing.ControlEventListener;

/**
 * Plays audio whose playback state is driven by
 * {@link ControlEvent}s.
 *
 */
public class AudioPlayer implements ControlEventListener {
	

	/**
	 * JMF player that does the actual playback; every state change goes through it.
	 */
	private Player player;	//JMFPlayer;
	
	/**
	 * Milliseconds subtracted from each requested media time before seeking, so request times line
	 * up with positions in this file.
	 */
	private long offset; //offset time of file
	
	
/**
 *  Convenience constructor for playing just a file.
 * 
 * @param toOpen The file to play.
 * @param offset Time offset of the file, in milliseconds.
 * @throws MediaException Problem with audio.
 * @throws IOException Problem reading from disk.
 */
	public AudioPlayer(File toOpen, long offset) 
		throws MediaException, IOException
	{
		player = Manager.createRealizedPlayer(new URL("file","",toOpen.toString() ));
		player.getGainControl().setLevel(0.7f);
		// prefetch() runs asynchronously, so events that arrive before it finishes fail the
		// Prefetched check below and are ignored.
		player.prefetch();
		
		this.offset = offset;
	}


	
	
	/**
	 * Handles calls to change the state
	 * of the audio.
	 * 
	 * The player is stopped, set to the requested rate and
	 * media time, and restarted if the request says it is playing.
	 */
	
	@Override
	public void controlEventPerformed(ControlEvent request) {
		
		if(eventWouldChangeState(request))		//Only change things if the change is meaningful 
		{
			if(player.getState() >= Controller.Prefetched)		//JMF constant meaning prefetched.  player isn't ready unless this is true. 
			{
				// JMF does not allow rate or media time changes on a started clock, so playback is
				// stopped first.
				player.stop();			
					
				// setRate returns the rate actually applied, which may differ from the one
				// requested.
				float rateSet = player.setRate(request.getRate());
		
				if (rateSet != request.getRate())
				{
					//Could not change to the desired rate; audio stays stopped.
					return;
				}
				
				// Request time minus offset, in milliseconds, converted to the nanoseconds Time
				// expects; e.g. 5000 - 2000 = 3000 ms becomes 3,000,000,000 ns.
				Time t = new Time((request.getMediaTime() - offset)*1000000);
				player.setMediaTime(t);
						
				if (request.isPlaying())
				{				
					// Starting at the time base's current time begins playback at once.
					player.syncStart(player.getTimeBase().getTime());
				}
			}
		}
	}

	private boolean eventWouldChangeState(ControlEvent c)
	{
		return true;
	}
	
}
