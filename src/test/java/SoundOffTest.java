import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 1, the other answer: right soft on the splash leaves the music off. */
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
