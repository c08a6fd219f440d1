import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the level list offers the levels unlocked in "tkdz" and starts the one chosen. */
public class LevelListTest
{
    @Test
    public void listsUnlockedLevelsAndStartsTheChosenOne() throws Exception
    {
        GameCanvas game = GameHost.startUnlocked(2);

        GameHost.pressUntil(-5, 112);
        GameHost.waitFor("the level list", () -> GameHost.get(game, "levelMenu") != null);
        assertEquals(3, ((String[]) GameHost.get(GameHost.get(game, "levelMenu"), "items")).length);
        GameHost.pressUntil(-7, 4);

        GameHost.playLevel(0, 1);
        assertEquals(2, GameHost.getInt(game, "level"));
    }
}
