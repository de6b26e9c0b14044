package galmenex.gui;

import java.io.IOException;

import net.vellaren.swtvideo.VideoPlaybackSystem;

/** Main class for integrated GUI including both data view and video playback */
public class IntegratedMain
{
	public static void main(String[] args) throws IOException
	{
		VideoPlaybackSystem videoSys = VideoPlaybackSystem.getVideoPlaybackSystem();
		
		ShellMain.main(args, videoSys.getOverviewListener());
		// Exits explicitly so leftover non-daemon threads can't keep the process alive.
		System.exit(0);
	}
}
