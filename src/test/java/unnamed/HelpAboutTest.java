package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class HelpAboutTest {
    /** Colour of the more-above and more-below marks. */
    private static final int MARK = 0xcfe0e0;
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
        assertTrue(hasText(top, 30, 290, TEXT_TOP, TEXT_TOP + 100));
        assertFalse(hasText(top, 0, 29, TEXT_TOP, TEXT_TOP + 100) || hasText(top, 291, 319, TEXT_TOP, TEXT_TOP + 100));
        assertTrue(blinks(160, TEXT_TOP + 105));
        assertFalse(blinks(160, TEXT_TOP - 5));

        GameDriver.key(GameDriver.DOWN);
        GameDriver.frames(2);
        BufferedImage down = GameDriver.screen();
        for (int y = TEXT_TOP; y < TEXT_TOP + 90; y++) {
            for (int x = 20; x < 300; x++) {
                assertEquals(top.getRGB(x, y + 10), down.getRGB(x, y));
            }
        }
        assertTrue(blinks(160, TEXT_TOP - 5));
        for (int press = 0; press < 10; press++) {
            GameDriver.key(GameDriver.DOWN);
        }
        assertFalse(blinks(160, TEXT_TOP + 105));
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
            assertTrue(hasText(about, 20, 300, 113 + 26 * line, 123 + 26 * line));
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(2);
    }

    /** Whether some pixel in the box is near white, as the font draws. */
    private static boolean hasText(BufferedImage screen, int left, int right, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x <= right; x++) {
                if ((screen.getRGB(x, y) & 0xff) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the mark shows at (x, y) within a blink cycle. */
    private static boolean blinks(int x, int y) throws Exception {
        for (int look = 0; look < 12; look++) {
            if ((GameDriver.screen().getRGB(x, y) & 0xffffff) == MARK) {
                return true;
            }
            GameDriver.pause(50);
        }
        return false;
    }
}
