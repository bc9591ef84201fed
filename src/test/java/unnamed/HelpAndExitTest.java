/*
 * Checks text scrolling on a help page and the exit path through the menu pages. A rules string
 * taller than the view is put in place before the menu is walked. Scrolling is driven by holding
 * keys through the view's keyPressed and keyReleased. The saved-score record is checked by
 * reloading it after the MIDlet has been replaced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpAndExitTest
{
    private static int page(Object menu) throws Exception
    {
        return (Integer)Emulator.get(menu, "page");
    }

    private static int scroll(Object menu) throws Exception
    {
        // Each menu page keeps its own scroll offset, indexed by the current page number.
        return ((int[])Emulator.get(menu, "scrollOffsets"))[page(menu)];
    }

    @Test
    public void helpTextScrollsWithinItsLengthAndExitSavesAndEnds() throws Exception
    {
        Object menu = Emulator.menu(true);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        String[] strings = (String[])Emulator.get(Emulator.type("Strings"), "strings");
        // a rules text longer than the screen
        StringBuilder rules = new StringBuilder();
        // Sixty copies of string 50, each followed by a space, make the text tall enough that
        // contentSize must exceed viewHeight.
        for (int i = 0; i < 60; i++)
        {
            rules.append(strings[50]).append(' ');
        }
        strings[50] = rules.toString();

        // help, then its first topic: a text page that scrolls down and back up, no further
        for (int i = 0; i < 5; i++)
        {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        Emulator.onPage(menu, 2);
        Emulator.key(-5);
        Emulator.onPage(menu, 10);
        int content = (Integer)Emulator.get(menu, "contentSize");
        int view = (Integer)Emulator.get(menu, "viewHeight");
        assertTrue(content > view);
        Emulator.call(Emulator.view(), "keyPressed", -2);
        // The largest offset is contentSize - 1 - viewHeight, so a content of 500 with a view of
        // 200 stops at 299.
        Emulator.waitFor(() -> scroll(menu) == content - 1 - view, 30000);
        // Holding the key 200 ms longer shows the offset stays at that limit instead of going past
        // it.
        Thread.sleep(200);
        Emulator.call(Emulator.view(), "keyReleased", -2);
        assertEquals(content - 1 - view, scroll(menu));
        Emulator.call(Emulator.view(), "keyPressed", -1);
        Emulator.waitFor(() -> scroll(menu) == 0, 30000);
        Emulator.call(Emulator.view(), "keyReleased", -1);
        Emulator.key(-7);
        Emulator.onPage(menu, 2);
        Emulator.key(-7);
        Emulator.onPage(menu, 0);

        // exit, yes: the record is written before the MIDlet ends
        Object game = Emulator.game();
        ((int[])Emulator.get(game, "savedScores"))[0] = 777;
        Emulator.key(-7);
        Emulator.onPage(menu, 3);
        Emulator.key(-6);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        ((int[])Emulator.get(game, "savedScores"))[0] = 0;
        Emulator.call(game, "loadGame");
        assertEquals(777, ((int[])Emulator.get(game, "savedScores"))[0]);
    }
}
