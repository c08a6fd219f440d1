/*
 * Up from row 0 wraps to the exit row, and fire opens its question in state 88; left soft there
 * returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit row asks, offers more games, and quits. */
public class ExitTest
{
    @Test
    public void exitRowReturnsOrQuits()
    {
        final GameCanvas game = GameHost.startWithSound(true);
        GameHost.press(-1);
        GameHost.pressUntil(-5, 88);
        GameHost.pressUntil(-6, 4);

        GameHost.pressUntil(-5, 88);
        // The first right soft only sets exitChoice to 1; the second one quits.
        GameHost.press(-7);
        assertEquals(1, GameHost.getInt(game, "exitChoice"));
        GameHost.press(-7);
        GameHost.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != MainGame.instance);
    }
}
