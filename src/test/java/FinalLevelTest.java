import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The last level's end, and progress kept over a replay of an earlier one. */
public class FinalLevelTest
{
    @Test
    public void levelNineCongratulatesAndAReplayKeepsTheHighestLevel() throws Exception
    {
        GameCanvas game = GameHost.startUnlocked(8);

        // Up from the first row wraps to the last: level 9.
        GameHost.playLevel(1, 0);
        assertEquals(9, GameHost.getInt(game, "level"));
        GameHost.clearLevel(game);
        GameHost.pressUntil(-5, 7);
        GameHost.waitFor("the main menu", () -> GameCanvas.state == 4);
        assertFalse(GameHost.flag(GameCanvas.class, "pausedMenu"));

        // Down from the last row wraps to level 1; clearing it leaves levels 1 to 9 unlocked.
        GameHost.playLevel(0, 1);
        assertEquals(1, GameHost.getInt(game, "level"));
        GameHost.clearLevel(game);
        GameHost.pressUntil(-5, 99);
        assertEquals(8, GameHost.getInt(game, "maxLevel"));
        assertEquals(8, GameHost.readRecord("tkdz"));
    }
}
