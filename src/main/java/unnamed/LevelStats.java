package unnamed;

/**
 * The counts of the mission being played.
 */
public final class LevelStats
{
    public static int civiliansShot;
    public static int enemiesRemaining;
}
