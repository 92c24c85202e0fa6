/*
 * Marks levels 1 and 2 as done by setting maxLevel to 3, picks level 2 in level select, wins it by
 * running to tile 17,9, and checks that maxLevel is still 3 afterwards. The selection asserts show
 * that with maxLevel 3 right steps from 1 to 2 and then wraps to 1, and left wraps back to 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReplayTest {
    /** Select level replays a finished level; winning it leaves the progress as it was. */
    @Test
    public void selectLevelReplaysWithoutChangingProgress() {
        GameDriver.startToMainMenu();
        // Levels 1 and 2 done.
        Game.maxLevel = 3;
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(6);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(12);
        assertEquals(1, Game.selectedLevel);
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(2, Game.selectedLevel);
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, Game.selectedLevel);
        GameDriver.key(GameDriver.LEFT);
        assertEquals(2, Game.selectedLevel);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitForLevel();
        assertEquals(2, Game.getLevel());
        GameDriver.runTo(17, 9);
        assertTrue(Game.finished);
        assertEquals(0, Game.result);
        GameDriver.toResultScreen(GameDriver.FIRE);
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(12);
        assertEquals(3, Game.maxLevel);
    }
}
