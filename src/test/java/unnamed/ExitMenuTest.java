/*
 * Drives the exit menu from the main menu: the left soft key opens state 17, fire on the first
 * entry returns to state 2, and down then fire ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitMenuTest {
    /** No returns to the main menu; yes writes both save slots and ends the MIDlet. */
    @Test
    public void exitMenuReturnsOnNoAndEndsOnYes() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(17);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);

        // Slot 2 can only read 3 if leaving writes the current progress.
        Game.maxLevel = 3;
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(17);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitForExit();
        // Language 0 is the one startToMainMenu picks at the first start.
        assertEquals(0, RecordStore.openRecordStore("slot1", false).getRecord(1)[0]);
        assertEquals(3, RecordStore.openRecordStore("slot2", false).getRecord(1)[0]);
    }
}
