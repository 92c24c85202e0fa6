package unnamed;

public final class TileConfig {
    /** Width and height of a maze tile, in pixels. */
    public static int tileSize = 16;
}
