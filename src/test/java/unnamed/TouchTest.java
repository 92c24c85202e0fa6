package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {
    /**
     * With taps alone: swipes change the language and the level, one tap on a row selects and
     * confirms it (the first tap after a screen change too), a tap on a scroll arrow scrolls one
     * row, a swipe scrolls the help text, a tap closes help and about, and a tap in a bottom
     * corner acts as that soft key.
     */
    @Test
    public void menusWorkByTouch() throws Exception {
        GameDriver.start("memory");
        GameDriver.waitFor(10);
        GameDriver.swipe(100, 60, 160, 65);
        assertEquals(1, Resources.selectedIndex);
        GameDriver.swipe(160, 60, 100, 65);
        assertEquals(0, Resources.selectedIndex);
        // The only row, from y 127.
        GameDriver.tap(160, 140);
        GameDriver.waitFor(11);
        // Rows from y 105 and 150: yes.
        GameDriver.tap(160, 165);
        GameDriver.waitFor(2);

        // Main menu: two of five rows, from y 105 and 150, the down arrow below them.
        GameDriver.tap(160, 195);
        GameDriver.tap(160, 165);
        GameDriver.waitFor(4);
        GameDriver.swipe(160, 120, 165, 180);
        assertTrue(GameDriver.blinks(160, 102));
        GameDriver.tap(100, 100);
        GameDriver.waitFor(2);
        GameDriver.tap(160, 195);
        GameDriver.tap(160, 195);
        GameDriver.tap(160, 165);
        GameDriver.waitFor(5);
        GameDriver.tap(100, 100);
        GameDriver.waitFor(2);

        GameDriver.tap(10, 230);
        GameDriver.waitFor(17);
        // Exit menu rows from y 113: no.
        GameDriver.tap(160, 128);
        GameDriver.waitFor(2);
        Game.maxLevel = 3;
        GameDriver.tap(310, 230);
        GameDriver.waitFor(6);
        // Play menu: continue, new game, select level, back.
        GameDriver.tap(160, 195);
        GameDriver.tap(160, 165);
        GameDriver.waitFor(12);
        GameDriver.swipe(100, 60, 160, 65);
        assertEquals(2, Game.selectedLevel);
        GameDriver.swipe(160, 60, 100, 65);
        assertEquals(1, Game.selectedLevel);
    }
}
