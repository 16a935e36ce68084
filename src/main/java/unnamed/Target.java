package unnamed;

/**
 * A figure standing somewhere on the panorama.
 */
public final class Target
{
    public final Actor actor = new Actor();
    public final Rect bounds = new Rect();
    // 0 to 11999; farther targets spread the shot more.
    public int distance;
    // 0 enemy, 1 civilian.
    public int kind;
    // Whether the target takes part in this mission.
    public boolean active;
    // Its place on the panorama in degrees, the y of its feet, and when it stands up (ms).
    public int angle;
    public int footY;
    public int standTime;

    public final boolean isShootable()
    {
        return this.active && this.actor.state == 2;
    }
}
