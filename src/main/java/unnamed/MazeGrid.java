package unnamed;

/**
 * The level being played and the graph the guards run on. A level file holds its time in seconds
 * on the first line, then rows of '#' wall, '.' floor, 'T' thief, 'G' guard and 'E' exit.
 * Positions are tile centres in fixed-point pixels, coordinate 0 across and 1 down; a tile packs
 * as (x << shift) | y.
 */
public final class MazeGrid {
    /** Node n: [0] its packed tile, [1..] the nodes reached along a straight corridor. */
    public static int[][] graph;
    /** Bits taken by the tile count down. */
    public static int shift;
    /** Guards' centres: [i][0] across, [i][1] down. */
    public static int[][] positions;
    /** Node each guard last stood on. */
    public static int[] nodeIndex;
    /** Node each guard runs to. */
    public static int[] nextNode;
    /** Thief's centre. */
    public static int targetX;
    public static int targetY;
    /** Node the thief last stood on. */
    public static int targetNode;
    /** tiles[x][y], walls beyond the end of a short row. */
    public static char[][] tiles;
    /** Seconds the level gives. */
    public static int time;
    /** Node index of each tile, -1 where there is none. */
    public static int[][] nodeAt;

    public static void load(int level) {
        String[] rows = Resources.readLines("/level" + level + ".txt", 13);
        time = Integer.parseInt(rows[0].trim());
        int height = 0;
        int width = 0;
        while (height < 12 && rows[height + 1] != null && rows[height + 1].length() > 0) {
            width = rows[height + 1].length() > width ? rows[height + 1].length() : width;
            height++;
        }
        tiles = new char[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                tiles[x][y] = x < rows[y + 1].length() ? rows[y + 1].charAt(x) : '#';
            }
        }
        shift = 0;
        while (1 << shift < height) {
            shift++;
        }
    }

    public static boolean isWalkable(int x, int y) {
        return x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length && tiles[x][y] != '#';
    }

    /**
     * Nodes are the walkable tiles that are not the middle of a straight corridor, and the tiles
     * of the thief, the guards and the exit.
     */
    public static void buildGraph() {
        int width = tiles.length;
        int height = tiles[0].length;
        nodeAt = new int[width][height];
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean across = isWalkable(x - 1, y) && isWalkable(x + 1, y) && !isWalkable(x, y - 1) && !isWalkable(x, y + 1);
                boolean down = isWalkable(x, y - 1) && isWalkable(x, y + 1) && !isWalkable(x - 1, y) && !isWalkable(x + 1, y);
                nodeAt[x][y] = isWalkable(x, y) && (tiles[x][y] != '.' || !across && !down) ? count++ : -1;
            }
        }
        graph = new int[count][];
        int[] links = new int[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (nodeAt[x][y] >= 0) {
                    int found = 0;
                    found = link(x, y, 1, 0, links, found);
                    found = link(x, y, -1, 0, links, found);
                    found = link(x, y, 0, 1, links, found);
                    found = link(x, y, 0, -1, links, found);
                    int[] node = new int[found + 1];
                    node[0] = (x << shift) | y;
                    System.arraycopy(links, 0, node, 1, found);
                    graph[nodeAt[x][y]] = node;
                }
            }
        }
    }

    /**
     * Walks from (x, y) along (dx, dy) to the first node and adds it to links; a wall first adds
     * nothing.
     */
    private static int link(int x, int y, int dx, int dy, int[] links, int found) {
        do {
            x += dx;
            y += dy;
        } while (isWalkable(x, y) && nodeAt[x][y] == -1);
        if (isWalkable(x, y)) {
            links[found++] = nodeAt[x][y];
        }
        return found;
    }

    /** Fixed-point centre of tile t along one coordinate. */
    public static int centre(int t) {
        return GestureMath.toFixed(t * TileConfig.tileSize + (TileConfig.tileSize >> 1));
    }

    /**
     * Puts the thief and the guards on their start tiles.
     */
    public static void place() {
        int guards = 0;
        for (int y = 0; y < tiles[0].length; y++) {
            for (int x = 0; x < tiles.length; x++) {
                if (tiles[x][y] == 'G') {
                    guards++;
                }
            }
        }
        positions = new int[guards][2];
        nodeIndex = new int[guards];
        nextNode = new int[guards];
        guards = 0;
        for (int y = 0; y < tiles[0].length; y++) {
            for (int x = 0; x < tiles.length; x++) {
                if (tiles[x][y] == 'T') {
                    targetX = centre(x);
                    targetY = centre(y);
                    targetNode = nodeAt[x][y];
                } else if (tiles[x][y] == 'G') {
                    positions[guards][0] = centre(x);
                    positions[guards][1] = centre(y);
                    nodeIndex[guards] = nodeAt[x][y];
                    nextNode[guards] = nodeAt[x][y];
                    guards++;
                }
            }
        }
    }
}
