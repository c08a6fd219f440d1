/*
 * Starts the MIDlet: the constructor stores this instance and its Display in static fields, which
 * other screens use to switch views, and shows a new SplashCanvas; destroyApp ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainGame extends MIDlet {
  public static Display display;
  public static MIDlet  instance;

  private SplashCanvas splash;

  public MainGame()
  {
    instance = this;
    this.splash = new SplashCanvas();
    display = Display.getDisplay(this);
    display.setCurrent(this.splash);
  }

  protected void startApp() {}

  protected void pauseApp() {}

  protected void destroyApp(boolean unconditional)
  {
    instance.notifyDestroyed();
  }
}
