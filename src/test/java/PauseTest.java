/*
 * Starts with music on and plays level 1. Right soft sets paused and clears musicOn, and a second
 * press reverses both and starts the music Player again.
 */
import org.junit.Test;

/** Right soft pauses the game and its music, and resumes both. */
public class PauseTest
{
    @Test
    public void rightSoftPausesAndResumes()
    {
        GameHost.startWithSound(true);
        GameHost.playLevel(0, 0);

        GameHost.press(-7);
        GameHost.waitFor("the pause", () -> GameHost.flag(GameCanvas.class, "paused") && !GameCanvas.musicOn);
        GameHost.waitForMusic(false);

        GameHost.press(-7);
        GameHost.waitFor("the game again", () -> !GameHost.flag(GameCanvas.class, "paused") && GameCanvas.musicOn);
        GameHost.waitForMusic(true);
    }
}
