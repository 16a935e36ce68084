package unnamed;

public final class Session
{
    // Set when the second mode was chosen.
    public boolean secondMode;
    public final Cursor cursor;
    private final PlayerState player;

    public Session(Cursor cursor, PlayerState player)
    {
        this.cursor = cursor;
        this.player = player;
    }

    // The reset before each mission: the cursor and the player's counts for this mission.
    public final void reset()
    {
        this.cursor.reset();
        this.player.kills = 0;
        this.player.missStreak = 0;
        this.player.active = false;
    }
}
