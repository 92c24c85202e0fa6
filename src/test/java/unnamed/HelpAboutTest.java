/*
 * Drives the running game from the main menu into help and then about, and checks both screens by
 * reading pixels from screenshots and by asking the driver whether a spot blinks. The checks rest
 * on the key presses before them, since each screenshot is taken on the screen those presses
 * reached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class HelpAboutTest {
    /** Top of the help text: ten lines of 10 px centred on y 157. */
    private static final int TEXT_TOP = 107;

    /**
     * The help text is wrapped inside its panel, scrolls one line a press and marks what lies
     * above and below; about shows its four lines.
     */
    @Test
    public void helpScrollsByLinesAndAboutShowsItsLines() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(4);
        GameDriver.frames(2);
        BufferedImage top = GameDriver.screen();
        // The text must lie within x 30 to 290 across the 100 px from TEXT_TOP, with nothing in
        // the margins either side, which is how wrapping inside the panel is checked.
        assertTrue(GameDriver.hasText(top, 30, 290, TEXT_TOP, TEXT_TOP + 100));
        assertFalse(GameDriver.hasText(top, 0, 29, TEXT_TOP, TEXT_TOP + 100) || GameDriver.hasText(top, 291, 319, TEXT_TOP, TEXT_TOP + 100));
        // A blinking mark 5 px below the text shows that more text lies below; at the start there
        // is none above.
        assertTrue(GameDriver.blinks(160, TEXT_TOP + 105));
        assertFalse(GameDriver.blinks(160, TEXT_TOP - 5));

        GameDriver.key(GameDriver.DOWN);
        GameDriver.frames(2);
        BufferedImage down = GameDriver.screen();
        // One press scrolls by exactly one 10 px line: each pixel row y of the new screen must
        // equal row y + 10 of the old one. Only 90 rows are compared so that y + 10 stays inside
        // the 100 px text.
        for (int y = TEXT_TOP; y < TEXT_TOP + 90; y++) {
            for (int x = 20; x < 300; x++) {
                assertEquals(top.getRGB(x, y + 10), down.getRGB(x, y));
            }
        }
        assertTrue(GameDriver.blinks(160, TEXT_TOP - 5));
        for (int press = 0; press < 10; press++) {
            GameDriver.key(GameDriver.DOWN);
        }
        // After ten more presses the lower mark must be gone, so the text has to reach its end
        // within that scroll.
        assertFalse(GameDriver.blinks(160, TEXT_TOP + 105));
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);

        for (int row = 0; row < 3; row++) {
            GameDriver.key(GameDriver.DOWN);
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(5);
        GameDriver.frames(2);
        BufferedImage about = GameDriver.screen();
        for (int line = 0; line < 4; line++) {
            assertTrue(GameDriver.hasText(about, 20, 300, 113 + 26 * line, 123 + 26 * line));
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);
    }
}
