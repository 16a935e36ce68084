package unnamed;

/**
 * The in-game menu of weapon and binoculars; its highlight is the engine's activeOption.
 */
public final class GameMenu
{
    public boolean open;

    public final void close()
    {
        this.open = false;
    }
}
