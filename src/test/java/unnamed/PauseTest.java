/*
 * Pauses a running game with key -7, expecting menu page 12 and game state 4, and resumes with key
 * -5 to state 5. It then checks that the time left does not change while the view is hidden, and
 * that showing the view again opens page 12.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest
{
    @Test
    public void theRightSoftKeyOrHidingPausesAndContinueResumes() throws Exception
    {
        Object map = Emulator.play();
        Object game = Emulator.game();
        Object menu = Emulator.get(game, "menu");
        Emulator.key(-7);
        Emulator.waitFor(() -> (Integer)Emulator.get(menu, "page") == 12 && ((Number)Emulator.get(game, "state")).intValue() == 4, 5000);
        Emulator.key(-5);
        Emulator.waitFor(() -> ((Number)Emulator.get(game, "state")).intValue() == 5, 5000);

        // hidden: the loop stands still; shown again: the pause page
        Emulator.call(Emulator.view(), "hideNotify");
        Thread.sleep(200);
        int time = (Integer)Emulator.call(map, "getTimeLeft");
        Thread.sleep(400);
        assertEquals(time, Emulator.call(map, "getTimeLeft"));
        Emulator.call(Emulator.view(), "showNotify");
        Emulator.onPage(menu, 12);
    }
}
