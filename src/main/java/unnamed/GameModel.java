package unnamed;

/**
 * The type of the MIDlet's game model, which the MIDlet always leaves null.
 */
public final class GameModel
{
}
