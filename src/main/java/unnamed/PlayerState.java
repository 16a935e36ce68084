package unnamed;

/**
 * The player: weapon, experience and counts.
 */
public final class PlayerState
{
    // Whether the player is aiming, which lets the crosshair sway.
    public boolean active;
    // Whether the kill lines take the other voice.
    public boolean altVoice;
    // attributes[0] is the aim, which grows with hits; the other four weigh against it.
    public final int[] attributes = new int[5];
    public int damage;
    public int kills;
    public int totalKills;
    public int missStreak;
    public int targetIndex;
    // 1 rifle, 4 sniper rifle, 9 binoculars.
    public int weapon = 1;

    // The sway in pixels on each axis, smaller as the aim grows.
    public final void getSway(int[] sway)
    {
        int aim = Math.max(1, this.attributes[0]);
        sway[0] = 400000 / aim;
        sway[1] = 300000 / aim;
    }

    // The kick of a shot in pixels, also a percent of the shot's kick.
    public final int getRecoil()
    {
        return this.weapon == 4 ? 10 : 15;
    }
}
