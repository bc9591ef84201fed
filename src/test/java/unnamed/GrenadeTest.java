/*
 * Drives one grenade attack through a running level, then the end of the clock. The first two
 * updatables get health -1, and the third becomes the thrower at 35,16 beside the hero at 28,16.
 * The test then waits in turn for a projectile in GameMap's static list, for the hero's stamina to
 * reach exactly 50, and for that list to empty. Setting timeLeft to 40 must then bring the menu to
 * page 25 with getTimeLeft at 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class GrenadeTest
{
    @Test
    public void aGrenadeFliesBlowsUpBesideTheHeroAndTimeRunningOutEndsTheGame() throws Exception
    {
        Object map = Emulator.play();
        Object hero = Emulator.hero();
        Vector mobs = (Vector)Emulator.get(map, "updatables");
        Emulator.set(mobs.elementAt(0), "health", (short)-1);
        Emulator.set(mobs.elementAt(1), "health", (short)-1);
        Object thrower = mobs.elementAt(2);
        Emulator.call(hero, "setPosition", 28, 16);
        Emulator.waitFor(() -> (Integer)Emulator.get(hero, "animState") == 3, 3000);
        Emulator.set(thrower, "attackCooldown", 0);
        Emulator.call(thrower, "setPosition", 35, 16);
        Emulator.call(thrower, "setAnimation", 1, 160, false);

        // six tiles off it throws; the grenade lands a tile from the hero and blows up
        Vector grenades = (Vector)Emulator.get(Emulator.type("GameMap"), "projectiles");
        Emulator.waitFor(() -> grenades.size() > 0, 5000);
        Emulator.waitFor(() -> ((Short)Emulator.get(hero, "stamina")) == 50, 5000);
        Emulator.waitFor(() -> grenades.isEmpty(), 5000);

        // the clock runs out: game over
        Emulator.set(Emulator.type("GameMap"), "timeLeft", 40);
        Object menu = Emulator.get(Emulator.game(), "menu");
        Emulator.onPage(menu, 25);
        assertEquals(0, Emulator.call(map, "getTimeLeft"));
    }
}
