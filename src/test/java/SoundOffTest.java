import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The splash's other answer: right soft leaves the music off. */
public class SoundOffTest
{
    @Test
    public void rightSoftStartsTheMenuSilent()
    {
        GameHost.startWithSound(false);
        assertEquals(4, GameCanvas.state);
        assertFalse(GameCanvas.musicOn);
    }
}
