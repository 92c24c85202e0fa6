package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class PathFinderTest {
    @Before
    public void loadLevel() {
        MazeGrid.load(1);
        MazeGrid.buildGraph();
        MazeGrid.place();
    }

    /**
     * A guard on a node next to the thief's node heads for it, whether the two share coordinate
     * 0 or coordinate 1, even when the thief already stands nearer another neighbour.
     */
    @Test
    public void guardNextToTheThiefsNodeHeadsForIt() {
        int shared0 = 0;
        int shared1 = 0;
        for (int node = 0; node < MazeGrid.graph.length; node++) {
            for (int k = 1; k < MazeGrid.graph[node].length; k++) {
                int next = MazeGrid.graph[node][k];
                boolean sameX = x(node) == x(next);
                putGuardOn(node);
                MazeGrid.targetNode = next;
                // The thief stands on the guard's own tile, so distance alone would keep him.
                MazeGrid.targetX = MazeGrid.centre(x(node));
                MazeGrid.targetY = MazeGrid.centre(y(node));
                PathFinder.chooseTarget(0);
                assertEquals(next, MazeGrid.nextNode[0]);
                if (sameX) {
                    shared0++;
                } else {
                    shared1++;
                }
            }
        }
        assertEquals(true, shared0 > 0 && shared1 > 0);
    }

    /** Elsewhere a guard on a node takes the neighbour nearest the thief's tile. */
    @Test
    public void guardTakesTheNeighbourNearestTheThief() {
        for (int node = 0; node < MazeGrid.graph.length; node++) {
            for (int k = 1; k < MazeGrid.graph[node].length; k++) {
                int next = MazeGrid.graph[node][k];
                putGuardOn(node);
                MazeGrid.targetNode = node;
                // The thief one tile past that neighbour, away from the guard's node.
                int thiefX = x(next) + Integer.signum(x(next) - x(node));
                int thiefY = y(next) + Integer.signum(y(next) - y(node));
                MazeGrid.targetX = MazeGrid.centre(thiefX);
                MazeGrid.targetY = MazeGrid.centre(thiefY);
                PathFinder.chooseTarget(0);
                assertEquals(Math.abs(thiefX - x(next)) + Math.abs(thiefY - y(next)),
                        Math.abs(thiefX - x(MazeGrid.nextNode[0])) + Math.abs(thiefY - y(MazeGrid.nextNode[0])));
            }
        }
    }

    /** A guard between two nodes heads for the nearer one, and on a tie for its next node. */
    @Test
    public void guardBetweenNodesHeadsForTheNearerEnd() {
        int node = 0;
        while (MazeGrid.graph[node].length < 2 || Math.abs(x(node) - x(MazeGrid.graph[node][1])) + Math.abs(y(node) - y(MazeGrid.graph[node][1])) < 3) {
            node++;
        }
        int next = MazeGrid.graph[node][1];
        MazeGrid.targetNode = -1;
        int[][] cases = {{1, node}, {2, next}};
        int steps = Math.abs(x(node) - x(next)) + Math.abs(y(node) - y(next));
        for (int[] c : cases) {
            int along = c[0] == 1 ? 1 : steps - 1;
            putGuardOn(node);
            MazeGrid.nextNode[0] = next;
            MazeGrid.positions[0][0] = MazeGrid.centre(x(node) + Integer.signum(x(next) - x(node)) * along);
            MazeGrid.positions[0][1] = MazeGrid.centre(y(node) + Integer.signum(y(next) - y(node)) * along);
            PathFinder.chooseTarget(0);
            assertEquals(c[1], MazeGrid.nextNode[0]);
        }
    }

    private static void putGuardOn(int node) {
        MazeGrid.positions[0][0] = MazeGrid.centre(x(node));
        MazeGrid.positions[0][1] = MazeGrid.centre(y(node));
        MazeGrid.nodeIndex[0] = node;
        MazeGrid.nextNode[0] = node;
    }

    private static int x(int node) {
        return MazeGrid.graph[node][0] >> MazeGrid.shift;
    }

    private static int y(int node) {
        return MazeGrid.graph[node][0] & (1 << MazeGrid.shift) - 1;
    }
}
