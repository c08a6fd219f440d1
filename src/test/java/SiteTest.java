/*
 * Records the host's messages, then opens row 4 of the main menu twice. Right soft at its question
 * returns to the menu, while left soft ends the MIDlet and makes the host report the game's site
 * address.
 */
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The site row returns, or hands the game's site to the host and quits. */
public class SiteTest
{
    @Test
    public void siteRowReturnsOrOpensTheSiteAndQuits()
    {
        // The listener is added before the MIDlet starts, so the site request cannot arrive
        // unseen; the Vector keeps each text for the final search.
        final Vector messages = new Vector();
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                messages.addElement(text);
            }
        });
        GameHost.startWithSound(true);
        for (int i = 0; i < 4; i++)
        {
            GameHost.press(-2);
        }
        GameHost.pressUntil(-5, 88);
        GameHost.pressUntil(-7, 4);

        GameHost.pressUntil(-5, 88);
        GameHost.press(-6);
        GameHost.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != MainGame.instance);
        GameHost.waitFor("the site request", () -> messages.toString().indexOf("http://games.example/go") >= 0);
    }
}
