package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class PlayTest {
    /**
     * Play shows the loading screen with its bar for about 4 seconds, then level 1 with its number
     * and clock on top; the guard chases the thief, who runs with the arrow keys and with swipes
     * and stops at walls.
     */
    @Test
    public void levelOneLoadsAndThiefRunsWhileTheGuardChases() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(6);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor(15);
        long loading = System.currentTimeMillis();
        GameDriver.frames(2);
        assertEquals(0xffffff, GameDriver.screen().getRGB(59, 138) & 0xffffff);
        GameDriver.waitFor(7, 8000);
        loading = System.currentTimeMillis() - loading;
        assertTrue(loading > 3800 && loading < 6000);
        assertEquals(1, Game.getLevel());
        assertEquals(60, MazeGrid.time);
        GameDriver.frames(2);
        BufferedImage board = GameDriver.screen();
        assertTrue(GameDriver.hasText(board, 0, 100, 2, 14) && GameDriver.hasText(board, 280, 319, 2, 14));

        // Guards close in on the thief's tile, as PathFinder measures it.
        int[] thief = GameDriver.thiefTile();
        int before = Math.abs(MazeGrid.positions[0][0] - MazeGrid.targetX) + Math.abs(MazeGrid.positions[0][1] - MazeGrid.targetY);
        GameDriver.pause(2000 + 2000);
        assertEquals(thief[0], GameDriver.thiefTile()[0]);
        assertTrue(Math.abs(MazeGrid.positions[0][0] - MazeGrid.targetX) + Math.abs(MazeGrid.positions[0][1] - MazeGrid.targetY) < before);

        // Level 1: the thief starts at the west end of the south corridor.
        GameDriver.canvas().keyPressed(GameDriver.RIGHT);
        GameDriver.pause(300);
        GameDriver.canvas().keyReleased(GameDriver.RIGHT);
        GameDriver.pause(7000);
        assertEquals(17, GameDriver.thiefTile()[0]);
        int stopped = MazeGrid.targetX;
        GameDriver.pause(300);
        assertEquals(stopped, MazeGrid.targetX);

        GameDriver.swipe(200, 150, 205, 100);
        GameDriver.pause(300);
        assertTrue(GameDriver.thiefTile()[1] < 9);
    }
}
