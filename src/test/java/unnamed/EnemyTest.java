/*
 * Starts play, puts the hero at position 26,16, then waits up to 10 seconds for its stamina to
 * fall below 100 and up to 20 more for emulator state 11.
 */
package unnamed;

import org.junit.Test;

public class EnemyTest
{
    @Test
    public void enemiesWalkUpAndStrikeTheHeroUntilALifeIsLost() throws Exception
    {
        Emulator.play();
        Object hero = Emulator.hero();
        Emulator.call(hero, "setPosition", 26, 16);
        Emulator.waitFor(() -> ((Short)Emulator.get(hero, "stamina")) < 100, 10000);
        Emulator.waitFor(() -> Emulator.state() == 11, 20000);
    }
}
