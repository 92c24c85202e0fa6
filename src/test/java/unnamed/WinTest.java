package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WinTest {
    /**
     * Reaching the exit completes the level with a score of ten a second left; continue leads to
     * the end screen and the result screen, whose right soft key loads level 2, kept as progress.
     */
    @Test
    public void escapingLeadsToTheResultAndTheNextLevel() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.playFromMainMenu();
        GameDriver.runTo(17, 1);
        assertTrue(Game.finished);
        assertEquals(0, Game.result);
        assertTrue(Game.score > 0 && Game.score <= 600 && Game.score % 10 == 0);
        GameDriver.frames(2);
        assertTrue(GameDriver.hasText(GameDriver.screen(), 0, 319, 100, 112));

        GameDriver.toResultScreen(GameDriver.FIRE);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor(15);
        assertEquals(2, Game.maxLevel);
        assertEquals(2, RecordStore.openRecordStore("slot2", false).getRecord(1)[0]);
        GameDriver.waitFor(7, 8000);
        assertEquals(2, Game.getLevel());
        assertEquals(55, MazeGrid.time);
    }
}
