/*
 * Drives a running game through the emulator. It places the hero at a wall and checks that the
 * climb carries him past tile column 40. It then awards three combos with collectTile and checks
 * the time, bonus level, stun, lives and comboShort that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ClimbTest
{
    private static int tile(String axis) throws Exception
    {
        // Calls currentTileX or currentTileY on the hero and reads the result as an int.
        return ((Number)Emulator.call(Emulator.hero(), "currentTile" + axis)).intValue();
    }

    private static void hold(int key, long ms) throws Exception
    {
        Emulator.call(Emulator.view(), "keyPressed", key);
        Thread.sleep(ms);
        Emulator.call(Emulator.view(), "keyReleased", key);
        Thread.sleep(100);
    }

    @Test
    public void theHeroClimbsAWallHangsPullsUpAndCombosPayOut() throws Exception
    {
        Object map = Emulator.play();
        Object hero = Emulator.hero();
        for (Object mob : (Vector)Emulator.get(map, "updatables"))
        {
            // Every updatable of the map gets health -1 before the climb starts.
            Emulator.set(mob, "health", (short)-1);
        }
        // at the foot of the four-tile wall: jump, hang, pull up, walk over it and down the steps
        Emulator.call(hero, "setPosition", 37, 16);
        // Waits up to 3 s each: for animState 3 after the move, then for 15 once key -1 is
        // pressed, then for tile row 12.
        Emulator.waitFor(() -> (Integer)Emulator.get(hero, "animState") == 3, 3000);
        Emulator.call(Emulator.view(), "keyPressed", -1);
        Emulator.waitFor(() -> (Integer)Emulator.get(hero, "animState") == 15, 3000);
        Emulator.waitFor(() -> tile("Y") == 12, 3000);
        Emulator.call(Emulator.view(), "keyReleased", -1);
        hold(-4, 1500);
        assertTrue(tile("X") > 40);

        // bonus combos: 500 adds 30 s, 1000 slows time and stuns the hero, 2000 a life
        Class gameMap = Emulator.type("GameMap");
        int time = (Integer)Emulator.get(gameMap, "timeLeft");
        Emulator.call(map, "collectTile", 195, 20, 10, 500);
        // Using 29000 rather than 30000 leaves room for the clock running between the two reads.
        assertTrue((Integer)Emulator.get(gameMap, "timeLeft") > time + 29000);
        assertEquals(1, Emulator.get(map, "bonusLevel"));
        Emulator.call(map, "collectTile", 195, 21, 10, 500);
        assertTrue((Boolean)Emulator.call(hero, "isStunned"));
        int lives = (Integer)Emulator.get(map, "lives");
        Emulator.call(map, "collectTile", 195, 22, 10, 1000);
        assertEquals(3, Emulator.get(map, "bonusLevel"));
        assertEquals(lives + 1, Emulator.get(map, "lives"));
        assertEquals(500, Emulator.get(map, "comboShort"));
    }
}
