/*
 * Sets the reached level to 9 so that play starts level 9, wins it by running to tile 17,1, and
 * checks that the game itself raised maxLevel to 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LastLevelTest {
    /** Winning level 9 returns to the main menu by itself, with all nine levels to select. */
    @Test
    public void winningTheLastLevelOpensEveryLevel() {
        GameDriver.startToMainMenu();
        Game.maxLevel = 9;
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(6);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitForLevel();
        assertEquals(9, Game.getLevel());
        GameDriver.runTo(17, 1);
        assertTrue(Game.finished);
        assertEquals(0, Game.result);
        GameDriver.toResultScreen(GameDriver.FIRE);
        GameDriver.waitFor(2, 2000);
        assertEquals(10, Game.maxLevel);

        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(6);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(12);
        // Right steps through 2 to 9 and then wraps back to 1, so with maxLevel 10 exactly levels
        // 1 to 9 can be selected.
        for (int level = 2; level <= 9; level++) {
            GameDriver.key(GameDriver.RIGHT);
            assertEquals(level, Game.selectedLevel);
        }
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, Game.selectedLevel);
    }
}
