import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The level list offers the levels unlocked in "tkdz" and starts the one chosen. */
public class LevelListTest
{
    @Test
    public void listsUnlockedLevelsAndStartsTheChosenOne() throws Exception
    {
        final GameCanvas game = GameHost.startUnlocked(6);

        GameHost.pressUntil(-5, 112);
        GameHost.waitFor("the level list", () -> GameHost.get(game, "levelMenu") != null);
        assertEquals(7, ((String[]) GameHost.get(GameHost.get(game, "levelMenu"), "items")).length);
        // Up from level 1 wraps to level 7, and its row shows the cursor (60 px, centred).
        GameHost.press(-1);
        assertTrue(cursorShown(game));
        GameHost.pressUntil(-7, 4);

        GameHost.playLevel(1, 0);
        assertEquals(6, GameHost.getInt(game, "level"));
    }

    /** Paints the game on the host's event thread and looks for the cursor's colour at x 91. */
    private static boolean cursorShown(final GameCanvas game)
    {
        final Image screen = Image.createImage(240, 320);
        final boolean[] painted = {false};
        MainGame.display.callSerially(() -> {
            game.paint(screen.getGraphics());
            painted[0] = true;
        });
        GameHost.waitFor("a paint", () -> painted[0]);
        int[] column = new int[320];
        screen.getRGB(column, 0, 1, 91, 0, 1, 320);
        for (int i = 0; i < column.length; i++)
        {
            if ((column[i] & 0xffffff) == 0xcc8766)
            {
                return true;
            }
        }
        return false;
    }
}
