/**
 * Created once by GameCanvas's constructor, which keeps nothing of it.
 */
public final class GameInit
{
}
