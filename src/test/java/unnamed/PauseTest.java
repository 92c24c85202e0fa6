package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    /**
     * The left soft key pauses the play; the pause menu continues it, opens the sound menu and
     * back, and quits to the main menu after its confirmation; losing focus pauses as well, and
     * continuing restores the volume.
     */
    @Test
    public void pauseMenuContinuesSetsSoundAndQuits() {
        GameDriver.startToMainMenu();
        GameDriver.playFromMainMenu();
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(9);
        assertFalse(Game.running);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(7);
        GameDriver.frames(2);
        assertTrue(Game.running);

        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(9);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(11);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(9);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(14);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(9);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(14);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);
        assertFalse(Game.isLoaded());

        GameDriver.playFromMainMenu();
        GameDriver.canvas().hideNotify();
        GameDriver.frames(2);
        assertEquals(9, GameCanvas.gameState);
        assertFalse(Game.running);
        assertEquals(10, Sound.getVolume());
        // Continuing brings back the volume that losing focus halved.
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(7);
        assertEquals(20, Sound.getVolume());
    }
}
