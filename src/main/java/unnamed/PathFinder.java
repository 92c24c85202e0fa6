/*
 * Picks the next graph node a guard moves toward, in a maze whose nodes store a packed tile at
 * index 0 and neighbour node indices after it. If the target node neighbours the guard's current
 * node, the guard heads for it once its tile lines up with the shared row or column. Otherwise it
 * either continues its current leg or, when standing on its node, takes the neighbour nearest the
 * target position. The result is written to MazeGrid.nextNode.
 */
package unnamed;

public final class PathFinder {
    public static void chooseTarget(int guardIndex) {
        boolean foundAdjacent = false;
        int bestNode = 0;
        int bestScore = -1;
        int j = 1;
        // The scan stops at the first neighbour equal to targetNode; once it is found, the
        // fallback below is skipped even if the alignment test fails, so nextNode keeps its value.
        while (j < MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]].length && !foundAdjacent) {
            if (MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]][j] == MazeGrid.targetNode) {
                foundAdjacent = true;
                int guardTileRow = GestureMath.fromFixed(MazeGrid.positions[guardIndex][0]) / TileConfig.tileSize;
                int guardTileCol = GestureMath.fromFixed(MazeGrid.positions[guardIndex][1]) / TileConfig.tileSize;
                int guardNodeRow = MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]][0] >> MazeGrid.shift;
                int guardNodeCol = MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]][0] & ((1 << MazeGrid.shift) - 1);
                int targetNodeRow = MazeGrid.graph[MazeGrid.targetNode][0] >> MazeGrid.shift;
                int targetNodeCol = MazeGrid.graph[MazeGrid.targetNode][0] & ((1 << MazeGrid.shift) - 1);
                if (guardNodeRow == targetNodeRow) {
                    // Together, the two comparisons mean the guard's tile row equals the node row.
                    if (guardTileRow - guardNodeRow <= 0 && guardTileRow - guardNodeRow >= 0) {
                        MazeGrid.nextNode[guardIndex] = MazeGrid.targetNode;
                    }
                } else if (guardNodeCol == targetNodeCol && guardTileCol - guardNodeCol <= 0 && guardTileCol - guardNodeCol >= 0) {
                    MazeGrid.nextNode[guardIndex] = MazeGrid.targetNode;
                }
            }
            j++;
        }
        if (!foundAdjacent) {
            int guardTile = (GestureMath.fromFixed(MazeGrid.positions[guardIndex][0]) / TileConfig.tileSize << MazeGrid.shift) | (GestureMath.fromFixed(MazeGrid.positions[guardIndex][1]) / TileConfig.tileSize);
            int playerTile = (GestureMath.fromFixed(MazeGrid.targetX) / TileConfig.tileSize << MazeGrid.shift) | (GestureMath.fromFixed(MazeGrid.targetY) / TileConfig.tileSize);
            int chosenNode = MazeGrid.nodeIndex[guardIndex];
            // Mid-leg, the guard keeps heading for nextNode unless its current node is strictly
            // closer; a tie picks nextNode.
            if (MazeGrid.nodeIndex[guardIndex] != MazeGrid.nextNode[guardIndex]) {
                if (tileDistance(guardTile, MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]][0]) < tileDistance(guardTile, MazeGrid.graph[MazeGrid.nextNode[guardIndex]][0])) {
                    chosenNode = MazeGrid.nodeIndex[guardIndex];
                } else {
                    chosenNode = MazeGrid.nextNode[guardIndex];
                }
            } else {
                for (int k = 1; k < MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]].length; k++) {
                    bestNode = MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]][k];
                    // The second term is the same for every k, so the ranking follows the distance
                    // from each neighbour to the target tile. The strict comparison keeps the
                    // first of equal scores, and a node with no neighbours keeps the current node.
                    int score = tileDistance(playerTile, MazeGrid.graph[bestNode][0]) + tileDistance(guardTile, MazeGrid.graph[MazeGrid.nodeIndex[guardIndex]][0]);
                    if (bestScore == -1 || bestScore > score) {
                        bestScore = score;
                        chosenNode = bestNode;
                    }
                }
            }
            MazeGrid.nextNode[guardIndex] = chosenNode;
        }
    }

    // Manhattan distance between two tiles packed as (row << shift) | col
    private static int tileDistance(int a, int b) {
        // Example with shift 5: a=(3<<5)|7=103 and b=(1<<5)|10=42 give dx 2 and dy -3, so the
        // result is 5.
        int dx = (a >> MazeGrid.shift) - (b >> MazeGrid.shift);
        int dy = (a & ((1 << MazeGrid.shift) - 1)) - (b & ((1 << MazeGrid.shift) - 1));
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        return dx + dy;
    }
}
