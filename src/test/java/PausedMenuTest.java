import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The paused menu that left soft opens while playing. */
public class PausedMenuTest
{
    @Test
    public void rowsReturnHelpToggleMusicResumeAndLeave()
    {
        GameCanvas game = GameHost.startWithSound(true);
        GameHost.playLevel(0, 0);
        GameHost.pressUntil(-6, 4);
        assertTrue(GameHost.flag(GameCanvas.class, "pausedMenu"));

        // Four rows: the cursor wraps from the first to the last and back.
        GameHost.press(-1);
        assertEquals(3, GameHost.getInt(GameCanvas.class, "menuCursor"));
        GameHost.press(-2);
        assertEquals(0, GameHost.getInt(GameCanvas.class, "menuCursor"));

        // Row 0 asks; right soft (no) keeps the game and returns to the paused menu.
        GameHost.pressUntil(-5, 88);
        GameHost.pressUntil(-7, 4);
        assertTrue(GameHost.flag(GameCanvas.class, "pausedMenu"));

        // Row 1 turns the music off.
        GameHost.press(-2);
        GameHost.press(-5);
        assertFalse(GameCanvas.musicOn);
        GameHost.waitForMusic(false);

        // Row 2 shows the help; right soft returns to the paused menu.
        GameHost.press(-2);
        GameHost.pressUntil(-5, 6);
        GameHost.pressUntil(-7, 4);

        // Row 3 resumes the game where it was, and it still draws.
        GameHost.press(-2);
        GameHost.pressUntil(-5, 0);
        game.paint(Image.createImage(240, 320).getGraphics());

        // Row 0, left soft (yes): back to the main menu.
        GameHost.pressUntil(-6, 4);
        GameHost.pressUntil(-5, 88);
        GameHost.pressUntil(-6, 4);
        assertFalse(GameHost.flag(GameCanvas.class, "pausedMenu"));
    }
}
