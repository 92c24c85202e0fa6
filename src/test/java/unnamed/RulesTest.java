package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import com.kitmaker.thiefrunner.main.ThiefRunnerMidlet;

/** The rules the jobs rest on, with MicroEmulator's device but without the game loop running. */
public class RulesTest {
    @BeforeClass
    public static void startDevice() {
        Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "320", "240"});
        Resources.load();
        ThiefRunnerMidlet.ms_vMain = new GameCanvas();
        Input.initPointer();
    }

    /** Directions in whole degrees, 0 right and 90 down, with every quadrant and octant. */
    @Test
    public void directionBetweenPoints() {
        int[][] cases = {{10, 0, 0}, {10, 10, 45}, {0, 10, 90}, {-10, 10, 135}, {-10, 0, 180}, {-10, -10, 225},
            {0, -10, 270}, {10, -10, 315}, {40, 5, 7}, {5, 40, 83}, {-40, -5, 187}, {40, -5, 353}};
        for (int[] c : cases) {
            assertEquals(c[0] + "," + c[1], c[2], GestureMath.directionBetween(3, 4, 3 + c[0], 4 + c[1], (byte) 1));
        }
    }

    /** Wrapping at spaces, a word longer than a line, scroll limits and the visible height. */
    @Test
    public void textWrapsAndScrollsWithinItsLines() {
        // 6 px cells: 5 characters a line, 2 lines of 10 px visible.
        TextRenderer.setText("ab cd efghijk l mn op", Resources.smallFont, 30, 25);
        assertEquals(20, TextRenderer.textHeight);
        assertTrue(TextRenderer.isAtTop());
        assertFalse(TextRenderer.isAtBottom());
        // Lines: "ab cd", "efghijk", "l mn", "op".
        assertEquals(2, TextRenderer.scroll((byte) 9));
        assertTrue(TextRenderer.isAtBottom());
        assertEquals(0, TextRenderer.scroll((byte) -1));
        TextRenderer.setText("short", Resources.font, 320, 5);
        assertEquals(12, TextRenderer.textHeight);
        assertTrue(TextRenderer.isAtBottom());
        assertEquals(0, TextRenderer.scroll((byte) 1));
    }

    /**
     * A quick press and release is a tap; a release once used reads -1,-1 and the next press
     * still starts a gesture; only a move of more than 10 px is a drag.
     */
    @Test
    public void pointerGestures() throws Exception {
        int[] point = new int[2];
        Input.pointerPressed(100, 50);
        Input.getHeldPoint(point);
        assertArrayEquals(new int[]{100, 50}, point);
        Input.pointerReleased(100, 50);
        Input.getPressedPoint(point);
        assertArrayEquals(new int[]{100, 50}, point);
        Input.getReleasedPoint(point);
        assertArrayEquals(new int[]{100, 50}, point);

        Input.resetPointer();
        Input.getReleasedPoint(point);
        assertArrayEquals(new int[]{-1, -1}, point);
        Input.pointerPressed(30, 40);
        Input.getHeldPoint(point);
        assertArrayEquals(new int[]{30, 40}, point);
        Input.pointerDragged(38, 48);
        Input.getDraggedPoint(point);
        assertArrayEquals(new int[]{-1, -1}, point);
        assertEquals(-1, Input.getSwipeAngle((byte) 1, 0));
        Input.pointerDragged(30, 60);
        Input.getDraggedPoint(point);
        assertArrayEquals(new int[]{30, 60}, point);
        assertEquals(90, Input.getSwipeAngle((byte) 1, 0));
        Thread.sleep(260);
        Input.pointerReleased(30, 60);
        Input.getPressedPoint(point);
        assertArrayEquals(new int[]{-1, -1}, point);
        Input.getReleasedPoint(point);
        assertArrayEquals(new int[]{30, 60}, point);
    }

    /** Without a record yet, no language is chosen and level 1 is next. */
    @Test
    public void savesDefaultWithoutRecords() {
        Resources.selectedIndex = 2;
        Game.maxLevel = 5;
        SaveData.load(1);
        SaveData.load(2);
        assertEquals(-1, Resources.selectedIndex);
        assertEquals(1, Game.maxLevel);
    }
}
