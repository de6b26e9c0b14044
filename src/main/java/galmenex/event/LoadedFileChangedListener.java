/*
 * Callback through which code receives LoadedFileChangedEvent notifications.
 */
package galmenex.event;

import java.util.EventListener;

public interface LoadedFileChangedListener extends EventListener{
	public void updateLoadedFile(LoadedFileChangedEvent e);

}
