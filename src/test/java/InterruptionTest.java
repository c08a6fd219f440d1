import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Hidden by the host, the game pauses or asks for a key, and rebuilds its music. */
public class InterruptionTest
{
    @Test
    public void hidingClosesTheMusicAndAKeyBringsItBack()
    {
        final GameCanvas game = GameHost.startWithSound(true);
        final Player before = GameCanvas.music;

        MainGame.display.setCurrent(new Form("call"));
        GameHost.waitFor("the notice", () -> !GameHost.flag(game, "resumeKeyPressed"));
        GameHost.waitFor("the music closed", () -> before.getState() == Player.CLOSED);
        MainGame.display.setCurrent(game);
        GameHost.waitFor("the game shown", () -> GameHost.current() == game);

        // The key only dismisses the notice: the menu cursor stays on row 0.
        GameHost.press(-2);
        assertEquals(true, GameHost.flag(game, "resumeKeyPressed"));
        assertEquals(0, GameHost.getInt(GameCanvas.class, "menuCursor"));
        assertNotSame(before, GameCanvas.music);
        assertEquals(Player.STARTED, GameCanvas.music.getState());

        // While playing, hiding pauses the game.
        GameHost.playLevel(0, 0);
        MainGame.display.setCurrent(new Form("call"));
        GameHost.waitFor("the pause", () -> GameHost.flag(GameCanvas.class, "paused"));
    }
}
