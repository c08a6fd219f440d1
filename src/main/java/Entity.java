/**
 * One slot of GameCanvas's entity pool: the player, a fish, a bonus, a hazard or a label.
 */
public final class Entity
{
    public int kind;
    public int tier;
    public int x;
    public int y;
    public int width;
    public int height;
    public int dir;
    public int state;
    public int timer;
    public int value;
    public int margin;
}
