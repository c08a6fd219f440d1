import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level 6's bonuses, the bubble source's drops and burst, the jellyfish and the shark. */
public class BonusTest
{
    @Test
    public void bonusesDropsAndHazardsTakeEffect() throws Exception
    {
        GameHost.startUnlocked(5);
        final GameCanvas game = GameHost.playLevel(0, 5);
        assertEquals(6, GameHost.getInt(game, "level"));
        final Entity player = (Entity) GameHost.get(game, "player");

        assertEquals(60, GameHost.eat(game, 22, 0, 15, 15));
        int points = GameHost.eat(game, 20, 0, 8, 9);
        assertTrue(points == 60 || points == 120 || points == 180);
        GameHost.eat(game, 21, 0, 8, 9);
        assertEquals(1, player.tier);
        assertEquals(20, player.width);
        assertEquals(17, player.height);
        GameHost.eat(game, 23, 0, 15, 15);
        assertTrue(GameHost.getInt(game, "doubleScoreTimer") > 0);
        GameHost.eat(game, 24, 0, 15, 15);
        assertEquals(3, GameHost.getInt(game, "lives"));
        GameHost.eat(game, 25, 0, 15, 15);
        assertTrue(GameHost.getInt(game, "speedTimer") > 0);
        GameHost.eat(game, 26, 0, 15, 15);
        assertTrue(GameHost.getInt(game, "slowTimer") > 0);

        // While the fish are frozen, swim down onto the bubble source and wait for its burst.
        GameHost.holdUntil(-2, "the burst", () -> GameHost.getInt(game, "lives") == 2);

        // The jellyfish stuns.
        GameHost.waitFor("the fish to move again", () -> GameHost.getInt(game, "slowTimer") == 0);
        GameHost.waitVulnerable(game);
        Entity jellyfish = GameHost.place(game, 9995, 3, 28, 35, 14);
        jellyfish.timer = 14;
        GameHost.waitFor("the stun", () -> player.state == 15);

        // The shark harms.
        GameHost.place(game, 27, 3, 90, 32, 12);
        GameHost.waitFor("the shark", () -> GameHost.getInt(game, "lives") == 1);
    }
}
