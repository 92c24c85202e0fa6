package unnamed;

/**
 * Fixed-point numbers with 8 fractional bits, and the direction from one point to another.
 */
public final class GestureMath {
    public static int toFixed(int value) {
        return value << 8;
    }

    public static int fromFixed(int value) {
        return value >> 8;
    }

    /**
     * The angle from point 1 to point 2 in whole degrees, 0 to 359: 0 points right and 90 down,
     * since screen y grows downward. unit 1 asks for degrees, the only unit there is.
     */
    public static int directionBetween(int x1, int y1, int x2, int y2, byte unit) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // r is the shorter side over the longer one (0 to 256), and atan(r) is close to
        // 45r + 15.64r(1 - r) degrees, rounded to the nearest degree.
        int r = ax > ay ? toFixed(ay) / ax : toFixed(ax) / ay;
        int angle = fromFixed(45 * r + 1564 * r * (256 - r) / 25600 + 128);
        if (ay > ax) {
            angle = 90 - angle;
        }
        if (dx < 0) {
            angle = 180 - angle;
        }
        if (dy < 0) {
            angle = 360 - angle;
        }
        return angle == 360 ? 0 : angle;
    }
}
