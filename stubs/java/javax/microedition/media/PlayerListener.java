/*
 * Stand-in for JSR-135's javax.microedition.media.PlayerListener, for compiling only.
 * MicroEmulator carries MIDP 2.0's media subset, whose PlayerListener lacks STOPPED_AT_TIME.
 * javac inlines the constants, and the JAR leaves this class out, so the phone's own is used.
 */
package javax.microedition.media;

public interface PlayerListener
{
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";
    String END_OF_MEDIA = "endOfMedia";
    String ERROR = "error";

    void playerUpdate(Player player, String event, Object eventData);
}
