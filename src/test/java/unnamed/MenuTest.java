package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
    private static int page(Object menu) throws Exception
    {
        return (Integer)Emulator.get(menu, "page");
    }

    private static String line(Object menu, int item) throws Exception
    {
        return ((String[])Emulator.get(((Vector)Emulator.get(menu, "items")).elementAt(item), "lines"))[0];
    }

    private static void sms(Object menu, String number) throws Exception
    {
        Emulator.key(-5);
        // The form is whatever the display shows after the key.
        Object form = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        ((TextField)Emulator.get(form, "textField")).setString(number);
        // The OK command is invoked directly, as the emulator has no one to press it.
        Emulator.call(form, "commandAction", Emulator.get(form, "okCommand"), form);
    }

    @Test
    public void soundExitSiteAndTellAFriendFromTheMainMenu() throws Exception
    {
        // Unanswered, the sound question is still on page 17. -7 answers it "no".
        Object menu = Emulator.menu(false);
        Class game = Emulator.type("Game");
        String[] strings = (String[])Emulator.get(Emulator.type("Strings"), "strings");
        // "no" to sound: effects and music off; page 27 turns effects on and shows it
        Emulator.key(-7);
        Emulator.onPage(menu, 0);
        assertFalse((Boolean)Emulator.call(game, "isFxEnabled"));
        // Four downs from entry 0 reach the sound entry at 4.
        for (int i = 0; i < 4; i++)
        {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        Emulator.onPage(menu, 27);
        // strings[16] is shown while effects are off and strings[15] once they are on.
        assertEquals(strings[13] + ": " + strings[16], line(menu, 0));
        Emulator.key(-5);
        Emulator.waitFor(() -> (Boolean)Emulator.call(game, "isFxEnabled"), 5000);
        assertEquals(strings[13] + ": " + strings[15], line(menu, 0));
        assertFalse((Boolean)Emulator.call(game, "isMusicEnabled"));
        Emulator.key(-7);
        Emulator.onPage(menu, 0);

        // exit, then "no": back on the main menu
        Emulator.key(-7);
        Emulator.onPage(menu, 3);
        Emulator.key(-7);
        Emulator.onPage(menu, 0);

        // the page keeps its selection (sound, 4); up past the first entry wraps to the last
        for (int i = 0; i < 5; i++)
        {
            // Five ups from 4 go 3, 2, 1, 0 and wrap to 8, so the page has nine entries.
            Emulator.key(-1);
        }
        assertEquals(8, ((int[])Emulator.get(menu, "selectedIndices"))[0]);
        // One more up reaches 7, tell a friend, which opens page 21.
        Emulator.key(-1);
        Emulator.key(-5);
        Emulator.onPage(menu, 21);

        // tell a friend: the text goes to the number; no number fails
        Vector sent = org.microemu.cldc.sms.Connection.SENT;
        sms(menu, "5551234");
        Emulator.onPage(menu, 8);
        // The emulator's SMS stub records each message as the number, a tab, then the text.
        assertEquals("5551234\tПопробуй эту игру!", sent.lastElement());
        Emulator.key(-6);
        Emulator.onPage(menu, 0);
        Emulator.key(-5);
        Emulator.onPage(menu, 21);
        sms(menu, "");
        // An empty number leads to page 7 and sends nothing.
        Emulator.onPage(menu, 7);
        assertEquals(1, sent.size());

        // more games: the platform takes the address (MicroEmulator opens it), so the menu stays
        Emulator.key(-6);
        Emulator.onPage(menu, 0);
        for (int i = 0; i < 7; i++)
        {
            Emulator.key(-1);
        }
        Emulator.key(-5);
        Thread.sleep(500);
        // The menu stays on page 0 with its selection unchanged.
        assertEquals(0, page(menu));
        assertEquals(0, ((int[])Emulator.get(menu, "selectedIndices"))[0]);
    }
}
