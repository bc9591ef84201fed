/*
 * Checks score rules on the game's state directly. Choosing empty slot 3 leaves the game in state
 * 4. recordScore(400) returns true and puts 400 at index 1, below 500, and returns false for 100
 * once every score is higher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ScoreRulesTest
{
    @Test
    public void emptySlotIsIgnoredAndAScoreReplacesTheFirstLowerOne() throws Exception
    {
        Emulator.menu(true);
        Object game = Emulator.game();
        Emulator.call(game, "selectSlot", 3, false);
        assertEquals(4, ((Number)Emulator.get(game, "state")).intValue());

        int[] scores = (int[])Emulator.get(game, "savedScores");
        scores[0] = 500;
        scores[1] = 300;
        assertTrue((Boolean)Emulator.call(game, "recordScore", 400));
        assertEquals(500, scores[0]);
        assertEquals(400, scores[1]);
        for (int i = 2; i < 10; i++)
        {
            scores[i] = 1000;
        }
        assertFalse((Boolean)Emulator.call(game, "recordScore", 100));

        Object menu = Emulator.get(game, "menu");
        // Row 13 builds the score page with twelve items, the third holding the top score padded
        // to " 500".
        Emulator.call(menu, "selectRow", 13);
        Vector items = (Vector)Emulator.get(menu, "items");
        assertEquals(12, items.size());
        assertEquals(" 500", ((String[])Emulator.get(items.elementAt(2), "lines"))[0]);
    }
}
