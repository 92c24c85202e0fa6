package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds one text at a time: setText wraps it at spaces, scroll picks its first visible line and
 * draw paints the visible lines with a font sprite, one frame per character cell.
 */
public final class TextRenderer {
    /**
     * Frames 0 to 94 of a font sheet are the characters 32 to 126; the characters of this string
     * follow from frame 95 on.
     */
    private static final String EXTRA_CHARACTERS = "\u00a1\u00bf\u00ab\u00bb\u00c0\u00c1\u00c2\u00c7\u00c8\u00c9\u00ca\u00cb\u00cd\u00ce\u00cf\u00d1\u00d3\u00d4\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e7\u00e8\u00e9\u00ea\u00eb\u00ed\u00ee\u00ef\u00f1\u00f3\u00f4\u00f9\u00fa\u00fb\u00fc\u00ff\u0152\u0153\u2019";
    /** Height in pixels of the visible lines that hold text. */
    public static int textHeight;
    private static Vector lines = new Vector();
    private static int visibleLines;
    private static int firstLine;

    /**
     * Wraps text at spaces to lines of at most width pixels; a word longer than that keeps a line
     * of its own. height / cell height lines are visible (at least one), from the first.
     */
    public static void setText(String text, Sprite font, int width, int height) {
        int lineLength = width / font.getWidth();
        lines.removeAllElements();
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            if (end - start > lineLength) {
                end = text.lastIndexOf(' ', start + lineLength);
                if (end <= start) {
                    end = text.indexOf(' ', start + lineLength);
                    if (end < 0) {
                        end = text.length();
                    }
                }
            }
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        visibleLines = height / font.getHeight() > 1 ? height / font.getHeight() : 1;
        firstLine = 0;
        textHeight = (lines.size() < visibleLines ? lines.size() : visibleLines) * font.getHeight();
    }

    /**
     * Makes line the first visible one, clamped so that the last page stays full, and returns it.
     */
    public static byte scroll(byte line) {
        int last = lines.size() - visibleLines;
        firstLine = line > last ? last : line;
        if (firstLine < 0) {
            firstLine = 0;
        }
        return (byte) firstLine;
    }

    public static boolean isAtTop() {
        return firstLine == 0;
    }

    public static boolean isAtBottom() {
        return firstLine + visibleLines >= lines.size();
    }

    /**
     * Draws the visible lines from y down. align 0 starts each line at x, 1 centres it on x and 2
     * ends it at x. Characters the sheet lacks are left blank.
     */
    public static void draw(Graphics g, Sprite font, int x, int y, byte align) {
        for (int i = firstLine; i < lines.size() && i < firstLine + visibleLines; i++) {
            String line = (String) lines.elementAt(i);
            int left = x;
            if (align == 1) {
                left -= line.length() * font.getWidth() >> 1;
            } else if (align == 2) {
                left -= line.length() * font.getWidth();
            }
            for (int k = 0; k < line.length(); k++) {
                char c = line.charAt(k);
                int frame = c > ' ' && c < 127 ? c - ' ' : EXTRA_CHARACTERS.indexOf(c) >= 0 ? 95 + EXTRA_CHARACTERS.indexOf(c) : 0;
                if (frame > 0) {
                    font.setFrame(frame);
                    font.setPosition(left + k * font.getWidth(), y + (i - firstLine) * font.getHeight());
                    font.paint(g);
                }
            }
        }
    }
}
