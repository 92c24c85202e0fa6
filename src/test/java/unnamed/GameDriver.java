package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import com.kitmaker.thiefrunner.main.ThiefRunnerMidlet;

/**
 * Starts the game headless in this JVM, as MicroEmulator runs it, and plays it through the
 * canvas's key and pointer handlers, as a player would.
 */
final class GameDriver {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    private static int heldKey;

    /** The MIDlet in MicroEmulator: rms is memory, or file for saves that outlive the JVM. */
    static void start(String rms) {
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "--resizableDevice", "320", "240",
                ThiefRunnerMidlet.class.getName()});
    }

    /** A first start as a new user: language 0 and sound off lead to the main menu. */
    static void startToMainMenu() {
        start("memory");
        waitFor(10);
        key(FIRE);
        waitFor(11);
        key(FIRE);
        waitFor(2);
    }

    /**
     * One run of the game in a JVM of its own, with saves in files under user.home: "first"
     * picks French at the first start, records progress to level 4 and leaves by the exit menu;
     * "second" reports where the next start goes.
     */
    public static void main(String[] args) {
        start("file");
        if (args[0].equals("first")) {
            waitFor(10);
            key(RIGHT);
            key(RIGHT);
            key(FIRE);
            waitFor(11);
            key(FIRE);
            waitFor(2);
            Game.maxLevel = 4;
            key(LEFT_SOFT);
            waitFor(17);
            key(DOWN);
            key(FIRE);
            waitForExit();
        } else {
            waitFor(11);
            System.out.println("RESULT " + Resources.labels[0] + " " + Game.maxLevel);
        }
        System.exit(0);
    }

    /** Waits until the MIDlet has ended and the emulator has moved on to its launcher. */
    static void waitForExit() {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == ThiefRunnerMidlet.ms_vMIDlet && System.currentTimeMillis() < end) {
            pause(10);
        }
        assertNotSame(ThiefRunnerMidlet.ms_vMIDlet, MIDletBridge.getCurrentMIDlet());
    }

    /** From the main menu with level 1 next: play, new game, and the level once it starts. */
    static void playFromMainMenu() {
        key(FIRE);
        waitFor(6);
        key(FIRE);
        waitForLevel();
    }

    /** From the loading screen to the level, once its 2 seconds of getting ready are over. */
    static void waitForLevel() {
        waitFor(15);
        waitFor(7, 8000);
        pause(2000);
    }

    /** From a finished level by this key through the end screen to the result screen's keys. */
    static void toResultScreen(int code) {
        key(code);
        waitFor(8);
        waitFor(16, 3000);
        pause(4100);
    }

    /** The thief's tile, across and down. */
    static int[] thiefTile() {
        return new int[]{GestureMath.fromFixed(MazeGrid.targetX) / 16, GestureMath.fromFixed(MazeGrid.targetY) / 16};
    }

    static GameCanvas canvas() {
        return ThiefRunnerMidlet.ms_vMain;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Waits until the game loop has run count more frames. */
    static void frames(int count) {
        long end = System.currentTimeMillis() + 5000;
        long frame = GameCanvas.nextFrameTime;
        while (count > 0 && System.currentTimeMillis() < end) {
            pause(5);
            if (GameCanvas.nextFrameTime != frame) {
                frame = GameCanvas.nextFrameTime;
                count--;
            }
        }
    }

    /** A press held over two frames, then the release, seen by two more. */
    static void key(int code) {
        canvas().keyPressed(code);
        frames(2);
        canvas().keyReleased(code);
        frames(2);
    }

    static void tap(int x, int y) {
        canvas().pointerPressed(x, y);
        frames(1);
        canvas().pointerReleased(x, y);
        frames(2);
    }

    /** A finger moved slowly from one point to another, too slow to count as a tap. */
    static void swipe(int x1, int y1, int x2, int y2) {
        canvas().pointerPressed(x1, y1);
        frames(1);
        canvas().pointerDragged(x2, y2);
        frames(2);
        pause(250);
        canvas().pointerReleased(x2, y2);
        frames(2);
    }

    static void waitFor(int state) {
        waitFor(state, 15000);
    }

    static void waitFor(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas.gameState != state && System.currentTimeMillis() < end) {
            pause(10);
        }
        assertEquals(state, GameCanvas.gameState);
        // A key already down when a state opens counts once it has been seen up.
        frames(2);
    }

    /** The emulator's screen as the player sees it last. */
    static BufferedImage screen() throws Exception {
        Field field = DeviceFactory.getDevice().getDeviceDisplay().getClass().getDeclaredField("context");
        field.setAccessible(true);
        DisplayComponent display = ((EmulatorContext) field.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) ((NoUiDisplayComponent) display).getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    /** Whether some pixel in the box is near white, as the fonts draw. */
    static boolean hasText(BufferedImage screen, int left, int right, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x <= right; x++) {
                if ((screen.getRGB(x, y) & 0xff) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the help text's more-above or more-below mark shows at (x, y) in a blink cycle. */
    static boolean blinks(int x, int y) throws Exception {
        for (int look = 0; look < 12; look++) {
            if ((screen().getRGB(x, y) & 0xffffff) == 0xcfe0e0) {
                return true;
            }
            pause(50);
        }
        return false;
    }

    /**
     * Steers the thief with held arrow keys along a shortest way to the tile (x, y) until the
     * play ends, at most 40 seconds. A negative x aims at the first guard.
     */
    static void runTo(int x, int y) {
        long end = System.currentTimeMillis() + 40000;
        while (!Game.finished && System.currentTimeMillis() < end) {
            int thiefX = GestureMath.fromFixed(MazeGrid.targetX) / 16;
            int thiefY = GestureMath.fromFixed(MazeGrid.targetY) / 16;
            int goalX = x;
            int goalY = y;
            if (x < 0) {
                goalX = GestureMath.fromFixed(MazeGrid.positions[0][0]) / 16;
                goalY = GestureMath.fromFixed(MazeGrid.positions[0][1]) / 16;
            }
            int[][] distance = distances(goalX, goalY);
            int key = 0;
            if (MazeGrid.isWalkable(thiefX, thiefY - 1) && distance[thiefX][thiefY - 1] < distance[thiefX][thiefY]) {
                key = UP;
            } else if (MazeGrid.isWalkable(thiefX, thiefY + 1) && distance[thiefX][thiefY + 1] < distance[thiefX][thiefY]) {
                key = DOWN;
            } else if (MazeGrid.isWalkable(thiefX - 1, thiefY) && distance[thiefX - 1][thiefY] < distance[thiefX][thiefY]) {
                key = LEFT;
            } else if (MazeGrid.isWalkable(thiefX + 1, thiefY) && distance[thiefX + 1][thiefY] < distance[thiefX][thiefY]) {
                key = RIGHT;
            }
            hold(key);
            pause(10);
        }
        hold(0);
    }

    private static void hold(int key) {
        if (key != heldKey) {
            if (heldKey != 0) {
                canvas().keyReleased(heldKey);
            }
            if (key != 0) {
                canvas().keyPressed(key);
            }
            heldKey = key;
        }
    }

    /** Steps from every tile of the maze to (x, y); walls and unreached tiles count 999. */
    static int[][] distances(int x, int y) {
        int width = MazeGrid.tiles.length;
        int height = MazeGrid.tiles[0].length;
        int[][] distance = new int[width][height];
        for (int[] column : distance) {
            java.util.Arrays.fill(column, 999);
        }
        int[] queue = new int[width * height];
        int head = 0;
        int tail = 0;
        distance[x][y] = 0;
        queue[tail++] = x * height + y;
        while (head < tail) {
            int tx = queue[head] / height;
            int ty = queue[head++] % height;
            int[][] around = {{tx + 1, ty}, {tx - 1, ty}, {tx, ty + 1}, {tx, ty - 1}};
            for (int[] next : around) {
                if (MazeGrid.isWalkable(next[0], next[1]) && distance[next[0]][next[1]] == 999) {
                    distance[next[0]][next[1]] = distance[tx][ty] + 1;
                    queue[tail++] = next[0] * height + next[1];
                }
            }
        }
        return distance;
    }
}
