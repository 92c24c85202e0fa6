package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingsTest {
    /**
     * Giving up, being caught and running out of time each end the level with their own reason;
     * the result screen's right soft key plays the same level again.
     */
    @Test
    public void eachLossShowsItsReasonAndRetriesTheLevel() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.playFromMainMenu();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        lost(3);

        GameDriver.runTo(-1, 0);
        lost(1);

        // A minute passes at once; the loop may overwrite the clock's last count, so again.
        for (int tries = 0; tries < 5 && !Game.finished; tries++) {
            Game.gameStartTime -= 61000;
            GameDriver.frames(2);
        }
        lost(2);
    }

    /** The level ended with this reason; on through the end and result screens to a retry. */
    private static void lost(int reason) throws Exception {
        assertTrue(Game.finished);
        assertEquals(reason, Game.result);
        GameDriver.frames(2);
        assertTrue(GameDriver.hasText(GameDriver.screen(), 0, 319, 120, 130));
        GameDriver.toResultScreen(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitForLevel();
        assertEquals(1, Game.maxLevel);
        assertEquals(1, Game.getLevel());
    }
}
