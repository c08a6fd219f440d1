import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level's end, its tally, and the next level unlocked in "tkdz". */
public class ProgressTest
{
    @Test
    public void clearingLevelOneTalliesAndUnlocksLevelTwo() throws Exception
    {
        GameHost.startWithSound(false);
        final GameCanvas game = GameHost.playLevel(0, 0);
        GameHost.clearLevel(game);

        // The three drops eaten count up from 00 to 03 on the small fish line.
        assertEquals(3, GameHost.getInt(game, "eatenSmall"));
        GameHost.waitFor("the count", () -> GameHost.getInt(game, "tallySmall") == 0);

        GameHost.pressUntil(-5, 99);
        assertEquals(2, GameHost.getInt(game, "level"));
        assertEquals(1, GameHost.readRecord("tkdz"));
    }
}
