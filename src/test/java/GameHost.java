import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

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
        waitFor("the splash", new Condition()
        {
            public boolean holds()
            {
                return MainGame.display != null && current() instanceof SplashCanvas;
            }
        });
    }

    /** Answers the sound question and waits for the main menu. */
    public static GameCanvas startWithSound(boolean on)
    {
        start();
        press(on ? -6 : -7);
        waitFor("the main menu", new Condition()
        {
            public boolean holds()
            {
                return current() instanceof GameCanvas && GameCanvas.state == 4;
            }
        });
        return (GameCanvas) current();
    }

    public static Displayable current()
    {
        return MainGame.display.getCurrent();
    }

    /** Presses and releases a key, holding it for a few of the game's ticks. */
    public static void press(int key)
    {
        hold(key, 120);
    }

    public static void hold(int key, long millis)
    {
        Displayable screen = current();
        if (screen instanceof SplashCanvas)
        {
            ((SplashCanvas) screen).keyPressed(key);
            ((SplashCanvas) screen).keyReleased(key);
            return;
        }
        ((GameCanvas) screen).keyPressed(key);
        sleep(millis);
        ((GameCanvas) screen).keyReleased(key);
        sleep(60);
    }

    /** Presses a key and waits until the game is in the given state. */
    public static void pressUntil(int key, final int state)
    {
        press(key);
        waitFor("state " + state, new Condition()
        {
            public boolean holds()
            {
                return GameCanvas.state == state;
            }
        });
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

    public static void set(Object target, String name, Object value)
    {
        try
        {
            field(target, name).set(target, value);
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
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
