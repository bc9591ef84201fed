package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PlayTest
{
    private static int tileX(Object hero) throws Exception
    {
        return ((Number)Emulator.call(hero, "currentTileX")).intValue();
    }

    private static int tileY(Object hero) throws Exception
    {
        return ((Number)Emulator.call(hero, "currentTileY")).intValue();
    }

    /** Adds the effects' animation states to the bits; true when no effect is left. */
    private static boolean effectStates(Vector effects, int[] states) throws Exception
    {
        // The effects are copied first, as the game thread removes them while this loop runs.
        for (Object effect : effects.toArray())
        {
            // Each state sets its own bit: state 1 gives 2 and state 2 gives 4.
            states[0] |= 1 << (Integer)Emulator.get(effect, "animState");
        }
        return effects.isEmpty();
    }

    @Test
    public void newGameWalksOverLedgesTakesBonusesShootsAndLosesALife() throws Exception
    {
        Object map = Emulator.play();
        Object hero = Emulator.hero();
        assertEquals(0, Emulator.get(map, "levelIndex"));
        assertEquals(3, Emulator.get(map, "lives"));
        assertEquals(2, tileX(hero));
        assertEquals(16, tileY(hero));

        // right: up the one-tile ledge at 8..10, down again, over the bonus tiles 195, 196, 197
        Emulator.call(Emulator.view(), "keyPressed", -4);
        boolean climbed = false;
        // each taken tile fades (state 1), then shows its points (state 2), then goes
        Vector effects = (Vector)Emulator.get(map, "effects");
        int[] effectStates = { 0 };
        long end = System.currentTimeMillis() + 10000;
        // The 10 s limit keeps a stuck hero from hanging the test.
        while (tileX(hero) < 16 && System.currentTimeMillis() < end)
        {
            // Row 15 means the hero stands on the ledge one row above the ground at 16.
            climbed |= tileY(hero) == 15;
            effectStates(effects, effectStates);
            Thread.sleep(20);
        }
        Emulator.call(Emulator.view(), "keyReleased", -4);
        assertTrue(climbed);
        // The three bonus tiles score 20, 5 and 50.
        assertEquals(20 + 5 + 50, Emulator.get(map, "levelScore"));
        // A taken tile is cleared to 0 on layer 1.
        assertEquals(0, Emulator.call(map, "getTile", (byte)1, 14, 16));
        Emulator.waitFor(() -> effectStates(effects, effectStates), 3000);
        // 2 | 4 means every effect passed through both states, fade and points.
        assertEquals(2 | 4, effectStates[0]);

        // the gun out: a shot costs ammo and hits the enemy in reach
        Vector mobs = (Vector)Emulator.get(map, "updatables");
        Object mob = mobs.elementAt(0);
        short health = (Short)Emulator.get(mob, "health");
        int ammo = (Integer)Emulator.get(map, "ammo");
        // Weapon 1 at the mob's tile costs one ammo and takes 25 health.
        Emulator.call(map, "damageArea", 1, (short)((Number)Emulator.call(mob, "currentTileX")).intValue(),
                (short)((Number)Emulator.call(mob, "currentTileY")).intValue());
        assertEquals(health - 25, ((Short)Emulator.get(mob, "health")).intValue());
        assertEquals(ammo - 1, Emulator.get(map, "ammo"));

        // stamina gone: a life lost, the death dialog, then back at the checkpoint
        Emulator.call(hero, "useStamina", 200, 1);
        Emulator.waitFor(() -> Emulator.state() == 11, 5000);
        String[] strings = (String[])Emulator.get(Emulator.type("Strings"), "strings");
        assertEquals(strings[75], Emulator.get(Emulator.type("GameData"), "dialogTitle"));
        assertEquals(2, Emulator.get(map, "lives"));
        Emulator.key(-5);
        Emulator.waitFor(() -> Emulator.state() == 5, 5000);
        // After the death dialog the hero is back at full stamina, in the starting column 2.
        assertEquals(100, ((Short)Emulator.get(hero, "stamina")).intValue());
        assertEquals(2, tileX(hero));
    }
}
