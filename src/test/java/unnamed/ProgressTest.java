/*
 * Follows one level from its start to the next level and a replay. The start is saved into slot 0
 * automatically. Walking right from position 46,16 brings the results dialog and a save into slot
 * 1, and the store is reread to prove the write. Losing the last life then leads through page 25
 * to a replay of level 1 in which the hero moves with no key held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest
{
    private static int slotLevel(Object game, int slot) throws Exception
    {
        // saveSlots holds one object per slot, and its level field is 0 for slot 0 right after
        // play starts.
        return (Integer)Emulator.get(((Object[])Emulator.get(game, "saveSlots"))[slot], "level");
    }

    private static int page(Object menu) throws Exception
    {
        return (Integer)Emulator.get(menu, "page");
    }

    @Test
    public void levelCompleteSavesIntoASlotThatLoadsBackAndGameOverReplays() throws Exception
    {
        Object map = Emulator.play();
        Object game = Emulator.game();
        Object menu = Emulator.get(game, "menu");
        String[] strings = (String[])Emulator.get(Emulator.type("Strings"), "strings");
        // the automatic save of the level's start
        assertEquals(0, slotLevel(game, 0));
        assertEquals(strings[77] + strings[78] + "1", Emulator.call(game, "getSlotLabel", 0));
        assertEquals("----", Emulator.call(game, "getSlotLabel", 1));

        // to the exit tile 183: the results, then "save your progress?"
        Emulator.call(Emulator.hero(), "setPosition", 46, 16);
        Emulator.call(Emulator.view(), "keyPressed", -4);
        Emulator.waitFor(() -> Emulator.state() == 11, 5000);
        Emulator.call(Emulator.view(), "keyReleased", -4);
        String[][] rows = (String[][])Emulator.get(Emulator.type("GameData"), "dialogRows");
        assertEquals(strings[51], Emulator.get(Emulator.type("GameData"), "dialogTitle"));
        assertEquals("1", rows[0][1]);
        assertEquals("0/3", rows[3][1]);
        Emulator.key(-5);
        Emulator.onPage(menu, 28);
        Emulator.key(-6);
        Emulator.onPage(menu, 5);
        Emulator.key(-5);
        // The save has finished only when slot 1's level reads 1, so the test polls for it.
        Emulator.waitFor(() -> slotLevel(game, 1) == 1, 5000);

        // the record holds it: spoil the slot in memory and read the store back
        Object slot = ((Object[])Emulator.get(game, "saveSlots"))[1];
        // With the in-memory level spoiled to -1, the 1 read back after loadGame can only come
        // from the record store.
        Emulator.set(slot, "level", -1);
        Emulator.call(game, "loadGame");
        assertEquals(1, slotLevel(game, 1));

        // back: the next level loads and plays
        Emulator.key(-7);
        Emulator.waitFor(() -> Emulator.state() == 11, 10000);
        assertEquals(1, Emulator.get(map, "levelIndex"));
        Emulator.key(-5);
        Emulator.waitFor(() -> Emulator.state() == 5, 5000);

        // no lives left: game over, then the level's replay
        Emulator.set(map, "lives", 0);
        Emulator.call(Emulator.hero(), "useStamina", 200, 1);
        Emulator.waitFor(() -> page(menu) == 25 && Emulator.state() == 5, 5000);
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.waitFor(() -> (Boolean)Emulator.get(map, "replayMode") && Emulator.state() == 11, 10000);
        Emulator.key(-5);
        Emulator.waitFor(() -> Emulator.state() == 5, 5000);
        // Slot 0, the automatic level-start save, now holds level 1.
        assertEquals(1, slotLevel(game, 0));
        int from = ((Number)Emulator.call(Emulator.hero(), "currentTileX")).intValue();
        // No key is held here, so a larger tile X after 1.5 seconds shows the replay moving the
        // hero.
        Thread.sleep(1500);
        assertTrue(((Number)Emulator.call(Emulator.hero(), "currentTileX")).intValue() > from);
    }
}
