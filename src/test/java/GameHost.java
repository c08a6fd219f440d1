import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs MainGame in MicroEmulator's Headless mode inside the test JVM and drives it the way a
 * user does: keys go to the current canvas, and every wait is a bounded loop on what it shows.
 */
public final class GameHost
{
    public interface Condition
    {
        boolean holds() throws Exception;
    }

    public static void start()
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "MainGame"});
        waitFor("the splash", () -> MainGame.display != null && current() instanceof SplashCanvas);
    }

    /** Starts the MIDlet, answers the sound question and waits for the main menu. */
    public static GameCanvas startWithSound(boolean on)
    {
        start();
        return answer(on);
    }

    /** Starts the MIDlet with levels 1 to maxLevel + 1 stored in "tkdz" before the game reads it. */
    public static GameCanvas startUnlocked(int maxLevel) throws Exception
    {
        start();
        writeRecord("tkdz", maxLevel);
        return answer(false);
    }

    public static GameCanvas answer(boolean soundOn)
    {
        press(soundOn ? -6 : -7);
        waitFor("the main menu", () -> current() instanceof GameCanvas && GameCanvas.state == 4);
        return (GameCanvas) current();
    }

    /** From the main menu, opens the level list, picks a row and plays the level. */
    public static GameCanvas playLevel(int up, int down)
    {
        final GameCanvas game = (GameCanvas) current();
        pressUntil(-5, 112);
        waitFor("the level list", () -> get(game, "levelMenu") != null);
        for (int i = 0; i < up; i++)
        {
            press(-1);
        }
        for (int i = 0; i < down; i++)
        {
            press(-2);
        }
        press(-5);
        waitFor("the level intro", () -> GameCanvas.state == 1);
        pressUntil(-5, 0);
        return game;
    }

    /**
     * Puts an entity onto the player, in the last free slot of the pool (the game itself
     * allocates the first), and makes it live by setting its kind last.
     */
    public static Entity place(GameCanvas game, int kind, int tier, int width, int height, int state)
    {
        Entity[] entities = (Entity[]) get(game, "entities");
        Entity player = (Entity) get(game, "player");
        for (int i = entities.length - 1; i >= 0; i--)
        {
            Entity entity = entities[i];
            if (entity.kind == 0)
            {
                entity.tier = tier;
                entity.width = width;
                entity.height = height;
                entity.state = state;
                entity.timer = 0;
                entity.x = player.x;
                entity.y = player.y;
                entity.kind = kind;
                return entity;
            }
        }
        throw new AssertionError("no free entity");
    }

    /** Places an entity of the given kind on the player and returns the score it gave. */
    public static int eat(GameCanvas game, final int kind, int tier, int width, int height)
    {
        int before = getInt(game, "score");
        final Entity entity = place(game, kind, tier, width, height, 0);
        waitFor("kind " + kind + " to be eaten", () -> entity.kind != kind);
        return getInt(game, "score") - before;
    }

    /** Clears the level as the bubble source's growth drops do: three of them end it. */
    public static void clearLevel(GameCanvas game)
    {
        for (int i = 0; i < 3; i++)
        {
            final Entity drop = place(game, 21, 0, 8, 9, 9);
            waitFor("the drop to be eaten", () -> drop.kind != 21);
        }
        waitFor("the perfect overlay", () -> GameCanvas.state == 2);
        waitFor("the tally", () -> GameCanvas.state == 3);
    }

    /** Waits until the player can be harmed again. */
    public static void waitVulnerable(final GameCanvas game)
    {
        waitFor("the player to be vulnerable", () -> getInt(game, "invulnTimer") == 0 && getInt(game, "deathTimer") == 0);
    }

    /** Waits until the game's music Player is started, or is not: starting and stopping can block. */
    public static void waitForMusic(boolean started)
    {
        waitFor("the music started: " + started, () -> (GameCanvas.music.getState() == Player.STARTED) == started);
    }

    public static void writeRecord(String name, int value) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        byte[] data = bytes.toByteArray();
        if (store.getNumRecords() > 0)
        {
            store.setRecord(1, data, 0, data.length);
        }
        else
        {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    public static int readRecord(String name) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, true);
        int value = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        return value;
    }

    public static Displayable current()
    {
        return MainGame.display.getCurrent();
    }

    /** Presses and releases a key, holding it for a few of the game's ticks. */
    public static void press(int key)
    {
        Displayable screen = current();
        if (screen instanceof SplashCanvas)
        {
            ((SplashCanvas) screen).keyPressed(key);
            ((SplashCanvas) screen).keyReleased(key);
            return;
        }
        send((GameCanvas) screen, key, true);
        sleep(120);
        send((GameCanvas) screen, key, false);
        sleep(60);
    }

    /**
     * Hands a key to the game on the host's event thread, where paint runs too, as the host does
     * with a user's keys: the level list is rebuilt by paint and must not be read halfway.
     */
    private static void send(final GameCanvas game, final int key, final boolean pressed)
    {
        MainGame.display.callSerially(() -> {
            if (pressed)
            {
                game.keyPressed(key);
            }
            else
            {
                game.keyReleased(key);
            }
        });
    }

    /** Presses a key and waits until the game is in the given state. */
    public static void pressUntil(int key, final int state)
    {
        press(key);
        waitFor("state " + state, () -> GameCanvas.state == state);
    }

    /** Holds a key down until the condition holds. */
    public static void holdUntil(int key, String what, Condition condition)
    {
        GameCanvas game = (GameCanvas) current();
        send(game, key, true);
        waitFor(what, condition);
        send(game, key, false);
    }

    public static void waitFor(String what, Condition condition)
    {
        long end = System.currentTimeMillis() + 30000;
        try
        {
            while (!condition.holds())
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new AssertionError("timed out waiting for " + what);
                }
                sleep(20);
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, String name)
    {
        try
        {
            return field(target, name).get(target);
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    public static int getInt(Object target, String name)
    {
        return ((Integer) get(target, name)).intValue();
    }

    /** A boolean field of GameCanvas's, such as the static pausedMenu or paused. */
    public static boolean flag(Object target, String name)
    {
        return ((Boolean) get(target, name)).booleanValue();
    }

    private static Field field(Object target, String name)
    {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        try
        {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssertionError(e);
        }
    }
}
