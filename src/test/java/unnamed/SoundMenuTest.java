package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundMenuTest {
    /** The sound menu's yes starts the menu music's player and its no stops it. */
    @Test
    public void yesStartsTheMenuMusicAndNoStopsIt() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(3);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(11);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(3);
        assertEquals(Player.STARTED, playerState());

        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(11);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(3);
        assertNotEquals(Player.STARTED, playerState());
    }

    /** State of the sound thread's player once it has had two seconds to act. */
    private static int playerState() throws Exception {
        GameDriver.pause(2000);
        Field field = Sound.class.getDeclaredField("currentPlayer");
        field.setAccessible(true);
        return ((Player) field.get(null)).getState();
    }
}
