/*
 * Tracks keys and touch pointer state in static fields that game code polls. A key press sets bits
 * in keyMask and its release clears them, and each is* query tests a bit combination, so two
 * different codes can drive the same direction. Pointer callbacks first map coordinates to a
 * 320-wide layout, then handle one gesture at a time: a press opens it only after the previous
 * release, movement beyond 10 pixels marks a drag, and the release records the point and whether
 * the press was a quick tap. The get*Point methods copy the stored point into a caller array, or
 * write -1,-1 when that stage is not active.
 */
package unnamed;

import com.kitmaker.thiefrunner.main.ThiefRunnerMidlet;

public final class Input {
    /**
     * Set by initPointer; while it is false every pointer handler ignores its event.
     */
    public static boolean touchScreen;
    private static int pressX;
    private static int pressY;
    private static int releaseX;
    private static int releaseY;
    private static int dragX;
    private static int dragY;
    private static boolean pressed;
    private static boolean released;
    private static boolean dragging;
    private static boolean tapped;
    /**
     * Wall-clock milliseconds of the gesture's press, compared on release to detect a tap.
     */
    private static long pressTime;
    private static boolean inputReset;
    private static byte STATE_IDLE;
    private static byte STATE_ONE;
    private static byte STATE_TWO;
    private static byte STATE_THREE;
    private static byte STATE_FOUR;
    private static long repeatDelay;
    /**
     * Bit set of held keys: bits 1 to 16 come from codes -1 to -5; 32, 64 and 128 from -6, -7 and
     * -8; 256 to 4096 from the positive codes; and 8192 also from -8.
     */
    private static int keyMask;

    static {
        touchScreen = false;
        pressed = false;
        // Starts true so the very first press can open a gesture.
        released = true;
        dragging = false;
        tapped = false;
        STATE_IDLE = 0;
        STATE_ONE = 1;
        STATE_TWO = 2;
        STATE_THREE = 3;
        STATE_FOUR = 4;
        repeatDelay = 100;
        keyMask = 0;
    }

    public static void initPointer() {
        inputReset = false;
        // Pointer input is used only when the display reports both press and motion events; until
        // this runs, touchScreen stays false.
        touchScreen = ThiefRunnerMidlet.ms_vMain.hasPointerEvents() && ThiefRunnerMidlet.ms_vMain.hasPointerMotionEvents();
    }

    public static void reset() {
    }

    public static void update() {
    }

    public static void keyPressed(int keyCode) {
        // Each code is matched on its own; an unlisted code changes nothing, and pressing the same
        // code again leaves its bit set once.
        switch (keyCode) {
            case -5:
                keyMask |= 16;
                break;
            case -4:
                keyMask |= 8;
                break;
            case -3:
                keyMask |= 4;
                break;
            case -2:
                keyMask |= 2;
                break;
            case -1:
                keyMask |= 1;
                break;
        }
        if (keyCode == 116) {
            keyMask |= 256;
        }
        if (keyCode == 98) {
            keyMask |= 512;
        }
        if (keyCode == 102) {
            keyMask |= 1024;
        }
        if (keyCode == 104) {
            keyMask |= 2048;
        }
        if (keyCode == 103) {
            keyMask |= 4096;
        }
        if (keyCode == -6) {
            keyMask |= 32;
        }
        if (keyCode == -7) {
            keyMask |= 64;
        }
        if (keyCode == -8) {
            // Code -8 sets two bits at once, and isBackKey reads 8192.
            keyMask |= 128;
            keyMask |= 8192;
        }
    }

    /**
     * Each code clears the bits its press set.
     */
    public static void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
                keyMask &= ~16;
                break;
            case -4:
                keyMask &= ~8;
                break;
            case -3:
                keyMask &= ~4;
                break;
            case -2:
                keyMask &= ~2;
                break;
            case -1:
                keyMask &= ~1;
                break;
        }
        if (keyCode == 116) {
            keyMask &= ~256;
        }
        if (keyCode == 98) {
            keyMask &= ~512;
        }
        if (keyCode == 102) {
            keyMask &= ~1024;
        }
        if (keyCode == 104) {
            keyMask &= ~2048;
        }
        if (keyCode == 103) {
            keyMask &= ~4096;
        }
        if (keyCode == -6) {
            keyMask &= ~32;
        }
        if (keyCode == -7) {
            keyMask &= ~64;
        }
        if (keyCode == -8) {
            keyMask &= ~128;
            keyMask &= ~8192;
        }
    }

    public static boolean isUp() {
        // 257 is 256|1, so code -1 or code 116 counts as up; likewise 514, 1028, 2056 and 4112
        // pair bits 2, 4, 8 and 16 with the bits of codes 98, 102, 104 and 103.
        if ((keyMask & 257) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isDown() {
        if ((keyMask & 514) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isLeft() {
        if ((keyMask & 1028) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isRight() {
        if ((keyMask & 2056) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isFire() {
        if ((keyMask & 4112) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isLeftSoftKey() {
        // The OR keeps bit 32 plus direction bits 1, 2, 4 and 8, so the result equals 32 only when
        // bit 32 is held with none of them; for example, keyMask 33 gives 33 and returns false.
        // Bit 16 and the positive-code bits are not part of the test.
        if ((((((keyMask & 32) | (keyMask & 1)) | (keyMask & 2)) | (keyMask & 4)) | (keyMask & 8)) == 32) {
            return true;
        }
        return false;
    }

    public static boolean isRightSoftKey() {
        // This is the same test as the left soft key, but for bit 64.
        if ((((((keyMask & 64) | (keyMask & 1)) | (keyMask & 2)) | (keyMask & 4)) | (keyMask & 8)) == 64) {
            return true;
        }
        return false;
    }

    public static boolean isBackKey() {
        if ((keyMask & 8192) != 0) {
            return true;
        }
        return false;
    }

    public static void pointerPressed(int x, int y) {
        // Screens not 320 wide are rotated: swap the axes
        if (ThiefRunnerMidlet.ms_vMain.getWidth() != 320) {
            // Example: a press at (10, 50) becomes (270, 10).
            beginPointerPress(320 - y, x);
        } else {
            beginPointerPress(x, y);
        }
    }

    private static void checkPointerDrag(int x, int y) {
        // Movement counts as a drag only past 10 pixels on either axis from the press point;
        // smaller movement leaves the gesture a plain press.
        if (touchScreen && (x - pressX > 10 || x - pressX < -10 || y - pressY > 10 || y - pressY < -10)) {
            released = false;
            dragging = true;
            dragX = x;
            dragY = y;
        }
    }

    public static void pointerDragged(int x, int y) {
        if (ThiefRunnerMidlet.ms_vMain.getWidth() != 320) {
            checkPointerDrag(320 - y, x);
        } else {
            checkPointerDrag(x, y);
        }
    }

    private static void beginPointerPress(int x, int y) {
        // A press while a gesture is still open (released false) is ignored, so the press point
        // stays that of the first press. Resetting the release and drag points to -1 keeps the
        // last gesture's values from being read.
        if (touchScreen && released) {
            tapped = false;
            dragging = false;
            released = false;
            releaseY = -1;
            releaseX = -1;
            dragY = -1;
            dragX = -1;
            pressed = true;
            pressX = x;
            pressY = y;
            pressTime = System.currentTimeMillis();
        }
    }

    public static void pointerReleased(int x, int y) {
        if (ThiefRunnerMidlet.ms_vMain.getWidth() != 320) {
            endPointerPress(320 - y, x);
        } else {
            endPointerPress(x, y);
        }
    }

    private static void endPointerPress(int x, int y) {
        if (touchScreen) {
            dragging = false;
            pressed = false;
            released = true;
            releaseX = x;
            releaseY = y;
            // A press held under 250 ms counts as a tap; for example, a press at 1000 and a
            // release at 1200 give 200 and set tapped.
            if (System.currentTimeMillis() - pressTime < 250) {
                tapped = true;
            } else {
                tapped = false;
            }
        }
    }

    public static void resetPointer() {
        tapped = false;
        dragging = false;
        pressed = false;
        // The release already used reads -1,-1 from now on; released is kept, so the next press
        // still starts a gesture.
        releaseY = -1;
        releaseX = -1;
    }

    public static void getPressedPoint(int[] coords) {
        // Only a tap reports a point, and the point is where the pointer was lifted, not where it
        // touched down. coords needs at least two entries.
        if (tapped) {
            coords[0] = releaseX;
            coords[1] = releaseY;
            return;
        }
        coords[1] = -1;
        coords[0] = -1;
    }

    public static void getHeldPoint(int[] coords) {
        if (pressed) {
            coords[0] = pressX;
            coords[1] = pressY;
            return;
        }
        coords[1] = -1;
        coords[0] = -1;
    }

    public static void getReleasedPoint(int[] coords) {
        if (released) {
            coords[0] = releaseX;
            coords[1] = releaseY;
            return;
        }
        coords[1] = -1;
        coords[0] = -1;
    }

    public static void getDraggedPoint(int[] coords) {
        if (dragging) {
            coords[0] = dragX;
            coords[1] = dragY;
            return;
        }
        coords[1] = -1;
        coords[0] = -1;
    }

    public static int getSwipeAngle(byte unit, int minDistance) {
        // Only an active drag qualifies, and the distance must be strictly greater than
        // minDistance on either axis; otherwise the result is -1. The direction runs from the
        // press point to the latest drag point.
        if (dragging && (dragX - pressX > minDistance || dragX - pressX < -minDistance || dragY - pressY > minDistance || dragY - pressY < -minDistance)) {
            return GestureMath.directionBetween(pressX, pressY, dragX, dragY, (byte) 1);
        }
        return -1;
    }

    public static void getPressAndDragPositions(int[] pressCoords, int[] dragCoords) {
        if (pressed) {
            pressCoords[0] = pressX;
            pressCoords[1] = pressY;
            // Without a drag, the second array gets the press point, so a press always yields two
            // filled pairs.
            dragCoords[0] = dragging ? dragX : pressX;
            dragCoords[1] = dragging ? dragY : pressY;
            return;
        }
        dragCoords[1] = -1;
        dragCoords[0] = -1;
        pressCoords[1] = -1;
        pressCoords[0] = -1;
    }
}
