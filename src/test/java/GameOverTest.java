/*
 * Plays level 1 and then puts a top-tier fish on the player again and again. Each hit costs a life
 * and brings the fish back at (113, 154) with its medium tier and size kept and invulnTimer
 * running, until no lives are left. The game then returns to the main menu with pausedMenu
 * cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A bigger fish costs a life; with none left the game is over. */
public class GameOverTest
{
    @Test
    public void biggerFishCostLivesUntilGameOver()
    {
        GameHost.startWithSound(false);
        final GameCanvas game = GameHost.playLevel(0, 0);

        // A growth drop makes the fish medium, and it comes back medium, at that size.
        GameHost.eat(game, 21, 0, 8, 9);
        GameHost.waitVulnerable(game);
        GameHost.place(game, 4, 2, 24, 20, 0);
        GameHost.waitFor("a life lost", () -> GameHost.getInt(game, "lives") == 1);
        Entity player = (Entity) GameHost.get(game, "player");
        assertEquals(113, player.x);
        assertEquals(154, player.y);
        assertEquals(1, player.tier);
        assertEquals(20, player.width);
        assertEquals(17, player.height);
        assertTrue(GameHost.getInt(game, "invulnTimer") > 0);

        // The loop stops once gameOverTimer starts or play ends, so it works for however many
        // lives remain; the wait accepts either outcome.
        while (GameCanvas.state == 0 && GameHost.getInt(game, "gameOverTimer") == 0)
        {
            final int lives = GameHost.getInt(game, "lives");
            GameHost.waitVulnerable(game);
            GameHost.place(game, 4, 2, 24, 20, 0);
            GameHost.waitFor("a hit", () -> GameHost.getInt(game, "lives") < lives || GameHost.getInt(game, "gameOverTimer") > 0);
        }
        assertEquals(0, GameHost.getInt(game, "lives"));
        GameHost.waitFor("the main menu", () -> GameCanvas.state == 4);
        assertFalse(GameHost.flag(GameCanvas.class, "pausedMenu"));
    }
}
