/*
 * Receives animation events, called synchronously by LightweightAniTimer.
 */
package net.vellaren.timing;

public interface LightweightAniEventListener {
	public void animationEventPerformed(AniEvent e);
}
