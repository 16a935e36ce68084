package unnamed;

/**
 * Rebuilds the player's experience from a restored kill total.
 */
public final class Tally
{
    public static int count(GameEngine engine)
    {
        return engine.getPlayer().totalKills;
    }

    // Sets hitCount and attributes[0] as Cursor.shoot builds them, one hit a kill.
    public static void apply(GameEngine engine, int kills)
    {
        PlayerState player = engine.getPlayer();
        engine.hitCount = Math.min(kills, 270);
        player.attributes[0] = 40000 + engine.hitCount * 120000 / 270;
        player.attributes[0] -= player.attributes[1] + player.attributes[2] + player.attributes[3] + player.attributes[4];
        engine.updateAttributes(true);
    }
}
