import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Swimming, and the scores and growth of eating fish on level 1 (goal 500). */
public class PlayTest
{
    @Test
    public void fishMovesScrollsEatsAndGrows()
    {
        GameHost.startWithSound(false);
        GameCanvas game = GameHost.playLevel(0, 0);
        Entity player = (Entity) GameHost.get(game, "player");

        // Left moves the fish, and near the edge the world scrolls; right swims back to the middle.
        int x = player.x;
        GameHost.holdUntil(-3, "the scroll", () -> GameHost.getInt(game, "scrollX") > 0);
        assertTrue(player.x < x);
        GameHost.holdUntil(-4, "the middle", () -> player.x >= x);

        // Eating: 20 a small fish; the tier changes on the first award past a third of the goal.
        while (player.tier == 0)
        {
            assertTrue(GameHost.getInt(game, "growthProgress") <= 166);
            assertEquals(20, GameHost.eat(game, 2, 0, 12, 10));
        }
        assertTrue(GameHost.getInt(game, "growthProgress") > 166);
        // 40 a medium fish, and past two thirds the top tier.
        while (player.tier == 1)
        {
            assertTrue(GameHost.getInt(game, "growthProgress") <= 333);
            assertEquals(40, GameHost.eat(game, 3, 1, 17, 14));
        }
        assertTrue(GameHost.getInt(game, "growthProgress") > 333);
        assertEquals(60, GameHost.eat(game, 4, 2, 24, 20));
        // Bonus 23 doubles what follows.
        GameHost.eat(game, 23, 0, 15, 15);
        assertEquals(40, GameHost.eat(game, 2, 0, 12, 10));
    }
}
