import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's rows, help and about, and the music row. */
public class MenuTest
{
    @Test
    public void rowsWrapAndOpenHelpAboutAndMusic()
    {
        GameCanvas game = GameHost.startWithSound(true);

        // Six rows: up from the first wraps to the last, down from the last to the first.
        GameHost.press(-1);
        assertEquals(5, GameHost.getInt(GameCanvas.class, "menuCursor"));
        GameHost.press(-2);
        assertEquals(0, GameHost.getInt(GameCanvas.class, "menuCursor"));

        // Row 3: the music stops, then loops again. (Done first: MicroEmulator's loop of the
        // two-second track restarts a Player stopped just as the track ends.)
        GameHost.press(-2);
        GameHost.press(-2);
        GameHost.press(-2);
        GameHost.press(-5);
        assertFalse(GameCanvas.musicOn);
        GameHost.waitForMusic(false);
        GameHost.press(-5);
        assertTrue(GameCanvas.musicOn);
        GameHost.waitForMusic(true);

        // Row 1: help scrolls with up and down; right soft returns.
        GameHost.press(-1);
        GameHost.press(-1);
        GameHost.pressUntil(-5, 6);
        GameHost.press(-1);
        assertEquals(1, GameHost.getInt(game, "textScroll"));
        GameHost.press(-2);
        assertEquals(0, GameHost.getInt(game, "textScroll"));
        GameHost.pressUntil(-7, 4);

        // Row 2, opened with left soft: about; right soft returns.
        GameHost.press(-2);
        GameHost.pressUntil(-6, 5);
        GameHost.pressUntil(-7, 4);
    }
}
