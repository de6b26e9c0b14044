/*
 * Names the kinds of playback command carried by playback control events.
 */
package net.vellaren.swtvideo.events;

/**
 * Enumeration of playback events
 * 
 */
public enum PlaybackControl {

    PLAY, PAUSE, SEEK, SEEK_START, SEEK_END, FRAME_BACK, FRAME_FORWARD,

    GRAPH_TIME_RANGE, NATURAL_TIME_RANGE, EVENT_TIME_RANGE,

    SET_SPEED;

}
