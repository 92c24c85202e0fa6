package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The play: a level loaded in steps, the thief steered by keys and swipes, the guards sent by
 * PathFinder, the clock and the four endings.
 */
public final class Game {
    /** Next level to play, from 1; 10 once all nine are done. */
    public static int maxLevel = 1;
    /** Level picked in the level select menu. */
    public static int selectedLevel;
    /** Replaying a finished level: progress is left as it is. */
    public static boolean replayMode;
    public static long stateStartTime;
    /** When the clock was last counted down. */
    public static long gameStartTime;
    public static boolean running;
    public static boolean finished;
    /** 0 escaped, 1 caught by a guard, 2 time up, 3 gave up. */
    public static int result;
    public static int score;
    /** True in the last 10 seconds. */
    public static boolean warning;
    public static Random random = new Random();
    public static boolean leftSoftTouched;
    public static boolean rightSoftTouched;
    /** Swipe zones, in degrees from the right going down: right, down, left, up. */
    public static int touchZone1 = 45;
    public static int touchZone2 = 135;
    public static int touchZone3 = 225;
    public static int touchZone4 = 315;
    public static int touchMargin = 10;
    private static final int LOAD_STEPS = 6;
    /** Pixels the thief runs a tick; a divisor of the tile size, so he stops on every centre. */
    private static final int THIEF_SPEED = 2;
    private static boolean loading;
    private static int loadingStep;
    private static boolean levelLoaded;
    /** Share of the load done, in percent. */
    private static int progress;
    private static Image thiefImage;
    private static Image guardImage;
    /** Frames of 16 px: wall, floor, exit. */
    private static Image mazeImage;
    /** Milliseconds left. */
    private static int timeLeft;
    /** Fixed-point pixels a guard runs a tick. */
    private static int guardSpeed;
    /** Way the thief runs, and the way asked for. */
    private static int moveX;
    private static int moveY;
    private static int wantX;
    private static int wantY;
    private static boolean chasing;
    /** An action key was already down in the last frame. */
    private static boolean keyHeld;
    private static int[] point = {-1, -1};

    public static int getLevel() {
        return replayMode ? selectedLevel : maxLevel;
    }

    public static void startLoading() {
        loading = true;
        loadingStep = 0;
        levelLoaded = false;
    }

    /**
     * One step of the load a frame: the level, its graph, the three pictures, the start places.
     */
    public static void loadStep() {
        if (!loading) {
            return;
        }
        try {
            switch (loadingStep) {
                case 0:
                    MazeGrid.load(getLevel());
                    break;
                case 1:
                    MazeGrid.buildGraph();
                    break;
                case 2:
                    thiefImage = Image.createImage("/thief.png");
                    break;
                case 3:
                    guardImage = Image.createImage("/guard.png");
                    break;
                case 4:
                    mazeImage = Image.createImage("/tiles.png");
                    break;
                default:
                    MazeGrid.place();
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (++loadingStep == LOAD_STEPS) {
            loading = false;
            levelLoaded = true;
        }
    }

    public static boolean isLoaded() {
        return levelLoaded;
    }

    /**
     * True while no load is under way.
     */
    public static boolean isReady() {
        return !loading;
    }

    public static void updateLoading() {
        progress = loading ? loadingStep * 100 / LOAD_STEPS : 0;
    }

    public static void paintProgress(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawRect(59, 134, 201, 8);
        g.fillRect(60, 135, progress << 1, 7);
    }

    /**
     * The last load step has put the thief and the guards on their starts; the clock starts at
     * the level's time, after 2 seconds in which nothing moves.
     */
    public static void startLevel(int level) {
        timeLeft = MazeGrid.time * 1000;
        guardSpeed = GestureMath.toFixed(1) + (level - 1 << 4);
        moveX = 0;
        moveY = 0;
        wantX = 0;
        wantY = 0;
        finished = false;
        warning = false;
        chasing = false;
        score = 0;
        progress = 0;
        running = true;
        stateStartTime = gameStartTime = System.currentTimeMillis();
    }

    public static void processInput() {
        checkSoftKeyTouch();
        boolean keyDown = Input.isFire() || Input.isLeftSoftKey() || Input.isRightSoftKey() || Input.isBackKey();
        boolean newKey = keyDown && !keyHeld;
        keyHeld = keyDown;
        if (finished) {
            if (rightSoftTouched || newKey && (Input.isRightSoftKey() || Input.isFire())) {
                stateStartTime = System.currentTimeMillis();
                GameCanvas.setState((byte) 8, 1);
            }
            return;
        }
        int angle = Input.getSwipeAngle((byte) 1, 0);
        if (Input.isUp() || angle >= touchZone3 && angle < touchZone4) {
            steer(0, -1);
        } else if (Input.isDown() || angle >= touchZone1 && angle < touchZone2) {
            steer(0, 1);
        } else if (Input.isLeft() || angle >= touchZone2 && angle < touchZone3) {
            steer(-1, 0);
        } else if (Input.isRight() || angle >= 0 && angle < touchZone1 || angle >= touchZone4) {
            steer(1, 0);
        }
        if (leftSoftTouched || newKey && (Input.isLeftSoftKey() || Input.isBackKey())) {
            running = false;
            Sound.stop(true);
            GameCanvas.setState((byte) 9, 1);
        } else if (rightSoftTouched || newKey && Input.isRightSoftKey()) {
            end(3);
        }
    }

    private static void steer(int x, int y) {
        wantX = x;
        wantY = y;
    }

    public static void updateGame() {
        long now = System.currentTimeMillis();
        // Back from the pause menu, which has set both times.
        running = true;
        if (finished) {
            return;
        }
        if (now - stateStartTime < 2000) {
            // Get ready: the begin-level jingle plays and the clock waits.
            gameStartTime = now;
            return;
        }
        if (!chasing) {
            chasing = true;
            Sound.playMusic((byte) 1);
            Sound.playMusic((byte) 4);
        }
        timeLeft -= now - gameStartTime;
        gameStartTime = now;
        if (!warning && timeLeft <= 10000) {
            warning = true;
            Sound.playMusic((byte) 1);
            Sound.playMusic((byte) 5);
        }
        for (int tick = 0; tick < GameCanvas.frameSkip && !finished; tick++) {
            moveThief();
            moveGuards();
        }
        if (!finished && timeLeft <= 0) {
            timeLeft = 0;
            end(2);
        }
    }

    /**
     * One tick of the thief. On a tile centre he takes the way asked for if it is open and stops
     * at a wall; between centres he can only turn back.
     */
    private static void moveThief() {
        int size = TileConfig.tileSize;
        int x = GestureMath.fromFixed(MazeGrid.targetX);
        int y = GestureMath.fromFixed(MazeGrid.targetY);
        if (x % size == size >> 1 && y % size == size >> 1) {
            x /= size;
            y /= size;
            if (MazeGrid.tiles[x][y] == 'E') {
                end(0);
                return;
            }
            if (MazeGrid.nodeAt[x][y] >= 0 && MazeGrid.nodeAt[x][y] != MazeGrid.targetNode) {
                MazeGrid.targetNode = MazeGrid.nodeAt[x][y];
                for (int i = 0; i < MazeGrid.positions.length; i++) {
                    PathFinder.chooseTarget(i);
                }
            }
            if (MazeGrid.isWalkable(x + wantX, y + wantY)) {
                moveX = wantX;
                moveY = wantY;
            }
            if (!MazeGrid.isWalkable(x + moveX, y + moveY)) {
                moveX = 0;
                moveY = 0;
            }
        } else if (wantX == -moveX && wantY == -moveY) {
            moveX = wantX;
            moveY = wantY;
        }
        MazeGrid.targetX += GestureMath.toFixed(moveX * THIEF_SPEED);
        MazeGrid.targetY += GestureMath.toFixed(moveY * THIEF_SPEED);
    }

    /**
     * One tick of the guards. A guard runs straight to its next node when in line with it, else
     * back to the node it came from first; on reaching the next node it asks for another.
     */
    private static void moveGuards() {
        int half = GestureMath.toFixed(TileConfig.tileSize >> 1);
        for (int i = 0; i < MazeGrid.positions.length; i++) {
            int[] position = MazeGrid.positions[i];
            int tile = MazeGrid.graph[MazeGrid.nextNode[i]][0];
            int x = MazeGrid.centre(tile >> MazeGrid.shift);
            int y = MazeGrid.centre(tile & ((1 << MazeGrid.shift) - 1));
            if (position[0] != x && position[1] != y) {
                tile = MazeGrid.graph[MazeGrid.nodeIndex[i]][0];
                x = MazeGrid.centre(tile >> MazeGrid.shift);
                y = MazeGrid.centre(tile & ((1 << MazeGrid.shift) - 1));
            }
            position[0] += step(x - position[0]);
            position[1] += step(y - position[1]);
            if (tile == MazeGrid.graph[MazeGrid.nextNode[i]][0] && position[0] == x && position[1] == y) {
                MazeGrid.nodeIndex[i] = MazeGrid.nextNode[i];
                PathFinder.chooseTarget(i);
            }
            if (position[0] - MazeGrid.targetX < half && MazeGrid.targetX - position[0] < half
                    && position[1] - MazeGrid.targetY < half && MazeGrid.targetY - position[1] < half) {
                end(1);
            }
        }
    }

    /** A guard's move towards a point distance away, at most its speed. */
    private static int step(int distance) {
        return distance > guardSpeed ? guardSpeed : distance < -guardSpeed ? -guardSpeed : distance;
    }

    private static void end(int reason) {
        finished = true;
        result = reason;
        stateStartTime = System.currentTimeMillis();
        if (reason == 0) {
            score = secondsLeft() * 10;
            Sound.stop(true);
        } else {
            Sound.playMusic((byte) 3);
        }
    }

    private static int secondsLeft() {
        return (timeLeft + 999) / 1000;
    }

    public static void paint(Graphics g) {
        int size = TileConfig.tileSize;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 320, 240);
        for (int x = 0; x < MazeGrid.tiles.length; x++) {
            for (int y = 0; y < MazeGrid.tiles[0].length; y++) {
                int frame = MazeGrid.tiles[x][y] == '#' ? 0 : MazeGrid.tiles[x][y] == 'E' ? 2 : 1;
                g.drawRegion(mazeImage, frame * size, 0, size, size, Sprite.TRANS_NONE, x * size, 16 + y * size, 0);
            }
        }
        g.drawImage(thiefImage, GestureMath.fromFixed(MazeGrid.targetX) - (size >> 1), 16 + GestureMath.fromFixed(MazeGrid.targetY) - (size >> 1), 0);
        for (int i = 0; i < MazeGrid.positions.length; i++) {
            g.drawImage(guardImage, GestureMath.fromFixed(MazeGrid.positions[i][0]) - (size >> 1), 16 + GestureMath.fromFixed(MazeGrid.positions[i][1]) - (size >> 1), 0);
        }
        TextRenderer.setText(Resources.labels[19] + " " + getLevel(), Resources.font, 320, Resources.font.getHeight());
        TextRenderer.draw(g, Resources.font, 4, 2, (byte) 0);
        TextRenderer.setText("" + secondsLeft(), Resources.font, 320, Resources.font.getHeight());
        TextRenderer.draw(g, Resources.font, 316, 2, (byte) 2);
        if (finished) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 96, 320, 40);
            TextRenderer.setText(Resources.labels[result == 0 ? 26 : 27], Resources.font, 320, Resources.font.getHeight());
            TextRenderer.draw(g, Resources.font, 160, 100, (byte) 1);
            if (result != 0) {
                TextRenderer.setText(Resources.labels[27 + result], Resources.smallFont, 320, Resources.smallFont.getHeight());
                TextRenderer.draw(g, Resources.smallFont, 160, 120, (byte) 1);
            }
        } else if (System.currentTimeMillis() - stateStartTime < 2000) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 106, 320, 20);
            TextRenderer.setText(Resources.labels[11], Resources.font, 320, Resources.font.getHeight());
            TextRenderer.draw(g, Resources.font, 160, 110, (byte) 1);
        }
    }

    /**
     * The end screen: on to the result screen 2 seconds after it opens, or at once on a fresh
     * key or a tap.
     */
    public static void processEndInput() {
        checkSoftKeyTouch();
        Input.getPressedPoint(point);
        boolean keyDown = Input.isFire() || Input.isLeftSoftKey() || Input.isRightSoftKey();
        if (keyDown && !keyHeld || leftSoftTouched || rightSoftTouched || point[0] != -1) {
            showResult();
        }
        keyHeld = keyDown;
    }

    public static void updateEnd() {
        if (System.currentTimeMillis() - stateStartTime > 2000) {
            showResult();
        }
    }

    private static void showResult() {
        GameCanvas.setState((byte) 16, 1);
        stateStartTime = System.currentTimeMillis();
    }

    public static void updatePaused() {
        running = false;
    }

    /**
     * A release in the bottom-left or bottom-right box around a soft-key icon acts as that key,
     * once: the release is used up.
     */
    public static void checkSoftKeyTouch() {
        Input.getReleasedPoint(point);
        int width = Math.max(Resources.iconFive.getWidth(), Resources.iconSix.getWidth()) << 1;
        int height = Math.max(Resources.iconFive.getHeight(), Resources.iconSix.getHeight()) << 1;
        leftSoftTouched = point[1] >= 240 - height && point[0] >= 0 && point[0] < width;
        rightSoftTouched = point[1] >= 240 - height && point[0] >= 320 - width;
        if (leftSoftTouched || rightSoftTouched) {
            Input.resetPointer();
        }
    }

    /**
     * Drops the level.
     */
    public static void endGame() {
        MazeGrid.tiles = null;
        MazeGrid.graph = null;
        MazeGrid.nodeAt = null;
        MazeGrid.positions = null;
        loading = false;
        levelLoaded = false;
        running = false;
    }

    public static void release() {
        thiefImage = null;
        guardImage = null;
        mazeImage = null;
    }
}
