package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class LoadGameTest
{
    @Test
    public void theLoadPageFromThePauseMenuGoesBackToPlayOrContinuesAFilledSlot() throws Exception
    {
        Object map = Emulator.play();
        Object game = Emulator.game();
        Object menu = Emulator.get(game, "menu");
        // pause, load game: a header, a spacer and the five slots, the first one chosen
        Emulator.key(-7);
        Emulator.onPage(menu, 12);
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.onPage(menu, 1);
        Vector items = (Vector)Emulator.get(menu, "items");
        // Seven items: a header and a spacer at 0 and 1, then slots 0 to 4 at 2 to 6.
        assertEquals(7, items.size());
        assertEquals(Emulator.call(game, "getSlotLabel", 0), ((String[])Emulator.get(items.elementAt(2), "lines"))[0]);
        // selectedIndices is kept per page, and [1] is page 1.
        assertEquals(2, ((int[])Emulator.get(menu, "selectedIndices"))[1]);

        // back, while a game runs, returns to the pause page, and continue to the game
        Emulator.key(-7);
        Emulator.onPage(menu, 12);
        Emulator.key(-5);
        Emulator.waitFor(() -> ((Number)Emulator.get(game, "state")).intValue() == 5 && Emulator.state() == 5, 5000);

        // the automatic save of the level's start brings the lost life back
        Emulator.set(map, "lives", 1);
        Emulator.set(map, "ammo", 0);
        Emulator.key(-7);
        Emulator.onPage(menu, 12);
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.onPage(menu, 1);
        Emulator.key(-5);
        Emulator.waitFor(() -> Emulator.state() == 11, 10000);
        assertEquals(0, Emulator.get(map, "levelIndex"));
        assertEquals(3, Emulator.get(map, "lives"));
        assertEquals(5, Emulator.get(map, "ammo"));
    }
}
