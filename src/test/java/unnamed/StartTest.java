package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    /** A first start shows the splash, then the language menu, the sound menu and the main menu. */
    @Test
    public void firstStartLeadsThroughLanguageAndSoundToTheMainMenu() {
        GameDriver.start("memory");
        GameDriver.waitFor(0, 3000);
        GameDriver.waitFor(10);
        assertEquals("English", Resources.labels[35]);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(11);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);
        assertEquals("Play", Resources.labels[0]);
    }
}
