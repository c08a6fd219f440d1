import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 9: right soft pauses the game and its music, and resumes both. */
public class PauseTest
{
    @Test
    public void rightSoftPausesAndResumes()
    {
        GameHost.startWithSound(true);
        GameHost.playLevel(0, 0);

        GameHost.press(-7);
        GameHost.waitFor("the pause", () -> GameHost.flag(GameCanvas.class, "paused"));
        assertFalse(GameCanvas.musicOn);
        assertTrue(GameCanvas.music.getState() != Player.STARTED);

        GameHost.press(-7);
        GameHost.waitFor("the game again", () -> !GameHost.flag(GameCanvas.class, "paused"));
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, GameCanvas.music.getState());
    }
}
