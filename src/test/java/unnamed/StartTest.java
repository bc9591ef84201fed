/*
 * Starts the game to its first menu, where the question is string 68. Key -6 answers it, and the
 * test checks the main menu: nine items, the second item's first line is string 54, the first
 * label is string 7, and effects are on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsThroughTheIntroToThePlayWithSoundPageAndTheMainMenu() throws Exception
    {
        Object menu = Emulator.menu(false);
        String[] strings = (String[])Emulator.get(Emulator.type("Strings"), "strings");
        assertEquals("Включить звук?", strings[68]);
        assertEquals(strings[8], ((String[])Emulator.get(menu, "labels"))[0]);

        Emulator.key(-6);
        Emulator.onPage(menu, 0);
        Vector items = (Vector)Emulator.get(menu, "items");
        // seven entries, tell a friend (Friend-Text set, No-SMS not) and the site (SiteURL set)
        assertEquals(9, items.size());
        String[] firstLines = (String[])Emulator.get(items.elementAt(1), "lines");
        assertEquals(strings[54], firstLines[0]);
        assertEquals(strings[7], ((String[])Emulator.get(menu, "labels"))[0]);
        assertTrue((Boolean)Emulator.call(Emulator.type("Game"), "isFxEnabled"));
    }
}
