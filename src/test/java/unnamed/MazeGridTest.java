/*
 * Checks the data of all nine levels through MazeGrid's static state, which MazeGrid.load fills
 * and which buildGraph and every read depend on. The first test rebuilds each node graph and
 * recomputes, tile by tile, which tiles must be nodes and which nodes each one must link. The
 * second checks the tile characters, one thief and one exit, a shortest escape that fits the time
 * limit, that no guard can reach that escape in time, and that each level is harder than the last.
 * Step counts come from GameDriver.distances, indexed by tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MazeGridTest {
    /**
     * In every level the nodes are the corners, junctions, dead ends and the thief's, guards'
     * and exit tiles, and each node links exactly the first node along each open straight way.
     */
    @Test
    public void everyNodeLinksTheNodesAlongItsStraightCorridors() {
        for (int level = 1; level <= 9; level++) {
            MazeGrid.load(level);
            MazeGrid.buildGraph();
            int width = MazeGrid.tiles.length;
            int height = MazeGrid.tiles[0].length;
            // Levels fit in 20 by 12 tiles, and shift must leave y enough bits for x << shift | y
            // to pack a tile into one int without overlap; with height 12, shift must be at least
            // 4, since 1 << 3 is only 8.
            assertTrue(width <= 20 && height <= 12 && 1 << MazeGrid.shift >= height);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // A straight corridor tile is open on exactly two opposite sides. Such '.'
                    // tiles are the only open tiles that must not be nodes, so corners, junctions,
                    // dead ends and every T, G or E tile must be nodes.
                    boolean corridor = MazeGrid.tiles[x][y] == '.' && (open(x - 1, y) && open(x + 1, y) && !open(x, y - 1) && !open(x, y + 1)
                            || open(x, y - 1) && open(x, y + 1) && !open(x - 1, y) && !open(x + 1, y));
                    int node = MazeGrid.nodeAt[x][y];
                    assertEquals("level " + level + " tile " + x + "," + y, open(x, y) && !corridor, node >= 0);
                    if (node >= 0) {
                        // graph[node][0] holds the node's packed tile, and the rest of the row
                        // lists the indices of linked nodes.
                        assertEquals(x << MazeGrid.shift | y, MazeGrid.graph[node][0]);
                        Set<Integer> expected = new HashSet<Integer>();
                        int[][] ways = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
                        for (int[] way : ways) {
                            int tx = x + way[0];
                            int ty = y + way[1];
                            // Walk each way past open non-node tiles; the first open tile reached
                            // is a node and becomes an expected link, while a tile open() rejects
                            // ends that way with no link.
                            while (open(tx, ty) && MazeGrid.nodeAt[tx][ty] < 0) {
                                tx += way[0];
                                ty += way[1];
                            }
                            if (open(tx, ty)) {
                                expected.add(MazeGrid.nodeAt[tx][ty]);
                            }
                        }
                        Set<Integer> linked = new HashSet<Integer>();
                        // Comparing as sets ignores the order in which links are stored.
                        for (int k = 1; k < MazeGrid.graph[node].length; k++) {
                            linked.add(MazeGrid.graph[node][k]);
                        }
                        assertEquals("level " + level + " node at " + x + "," + y, expected, linked);
                    }
                }
            }
        }
    }

    /**
     * Each level has one thief and one exit, an escape along the shortest way that no guard can
     * cut off (guards run at half the thief's speed on level 1, rising by 1/32 a level) and
     * time to spare for it (2 px a 50 ms tick is 0.4 s a tile); each level has more guards or
     * less time than the one before.
     */
    @Test
    public void levelsAreWinnableAndHarderLaterOn() {
        int lastGuards = 0;
        int lastTime = Integer.MAX_VALUE;
        for (int level = 1; level <= 9; level++) {
            MazeGrid.load(level);
            int guards = 0;
            int[] thief = null;
            int[] exit = null;
            for (int x = 0; x < MazeGrid.tiles.length; x++) {
                for (int y = 0; y < MazeGrid.tiles[0].length; y++) {
                    char tile = MazeGrid.tiles[x][y];
                    assertTrue("#.TGE".indexOf(tile) >= 0);
                    if (tile == 'T') {
                        assertEquals(null, thief);
                        thief = new int[]{x, y};
                    } else if (tile == 'E') {
                        assertEquals(null, exit);
                        exit = new int[]{x, y};
                    }
                }
            }
            // fromExit gives each tile's step count to the exit, and way is the thief's shortest
            // escape; the test takes a value below 999 as reachable.
            int[][] fromExit = GameDriver.distances(exit[0], exit[1]);
            int[][] fromThief = GameDriver.distances(thief[0], thief[1]);
            int way = fromExit[thief[0]][thief[1]];
            // At 0.4 s a tile, with half again as margin, a 20-tile escape needs 12 s, so the
            // level's time must exceed 12.
            assertTrue("level " + level, way < 999 && way * 0.4 * 1.5 < MazeGrid.time);
            // Guard speed as a fraction of the thief's: 256/512 = 0.5 on level 1, rising by 16/512
            // a level to 0.75 on level 9.
            double speed = (256 + (level - 1) * 16) / 512.0;
            for (int x = 0; x < MazeGrid.tiles.length; x++) {
                for (int y = 0; y < MazeGrid.tiles[0].length; y++) {
                    if (MazeGrid.tiles[x][y] == 'G') {
                        guards++;
                        int[][] fromGuard = GameDriver.distances(x, y);
                        // Follow one shortest escape by stepping each time to a walkable neighbour
                        // one step nearer the exit, stopping at the exit, where fromExit is 0.
                        for (int tx = thief[0], ty = thief[1]; fromExit[tx][ty] > 0; ) {
                            // On each escape tile the guard must be farther than it could run
                            // while the thief gets there plus one tile: at speed 0.5 with the
                            // thief 4 tiles in, the guard must be more than 2.5 tiles away.
                            assertTrue("level " + level + " guard " + x + "," + y, fromGuard[tx][ty] > speed * (fromThief[tx][ty] + 1));
                            int[][] around = {{tx + 1, ty}, {tx - 1, ty}, {tx, ty + 1}, {tx, ty - 1}};
                            for (int[] next : around) {
                                if (MazeGrid.isWalkable(next[0], next[1]) && fromExit[next[0]][next[1]] == fromExit[tx][ty] - 1) {
                                    tx = next[0];
                                    ty = next[1];
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Each level must add guards or cut the time compared with the one before; level 1 is
            // compared against 0 guards.
            assertTrue("level " + level, guards > 0 && (guards > lastGuards || MazeGrid.time < lastTime));
            lastGuards = guards;
            lastTime = MazeGrid.time;
        }
    }

    private static boolean open(int x, int y) {
        return MazeGrid.isWalkable(x, y);
    }
}
