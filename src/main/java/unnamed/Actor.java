package unnamed;

public final class Actor
{
    // 0 not yet up, 1 down, 2 standing.
    public int state;
    public int hitPoints;
}
