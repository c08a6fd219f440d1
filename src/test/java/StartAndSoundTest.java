import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The splash asks about sound; left soft turns the game music on. */
public class StartAndSoundTest
{
    @Test
    public void leftSoftStartsTheMenuWithMusicLooping()
    {
        GameHost.startWithSound(true);
        assertEquals(4, GameCanvas.state);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, GameCanvas.music.getState());
    }
}
