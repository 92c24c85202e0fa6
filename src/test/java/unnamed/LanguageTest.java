package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    /**
     * At the first start left and right change the texts at once and the choice shows in the
     * menus after it; settings, language changes it again on confirm.
     */
    @Test
    public void languageChangesAtFirstStartAndFromSettings() {
        GameDriver.start("memory");
        GameDriver.waitFor(10);
        GameDriver.key(GameDriver.RIGHT);
        assertEquals("Jugar", Resources.labels[0]);
        GameDriver.key(GameDriver.RIGHT);
        assertEquals("Jouer", Resources.labels[0]);
        GameDriver.key(GameDriver.LEFT);
        assertEquals("Jugar", Resources.labels[0]);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(11);
        assertEquals("\u00bfActivar el sonido?", Resources.labels[23]);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);
        assertEquals(1, Resources.selectedIndex);

        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(3);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(10);
        GameDriver.key(GameDriver.RIGHT);
        // Only highlighted until confirmed.
        assertEquals("Jugar", Resources.labels[0]);
        GameDriver.key(GameDriver.FIRE);
        assertEquals("Jouer", Resources.labels[0]);
        assertEquals(2, Resources.selectedIndex);
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(3);
    }
}
