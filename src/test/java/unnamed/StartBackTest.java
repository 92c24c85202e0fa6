package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartBackTest {
    /** Back from the language menu at a first start leads on through the sound menu as well. */
    @Test
    public void backFromTheFirstLanguageMenuReachesTheMainMenu() {
        GameDriver.start("memory");
        GameDriver.waitFor(10);
        // The bottom left corner is the left soft key.
        GameDriver.tap(10, 232);
        GameDriver.waitFor(11);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);
    }
}
