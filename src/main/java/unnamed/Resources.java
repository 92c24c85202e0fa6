package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pictures, fonts and the labels of the chosen language. The menu pictures come and go with the
 * screens; fonts and soft-key icons stay until release, since the play screen draws them.
 */
public final class Resources {
    /** The 38 labels of the chosen language. */
    public static String[] labels = new String[38];
    /** Language 0 to 2; -1 while none has been chosen. */
    public static byte selectedIndex = -1;
    public static Sprite font;
    public static Sprite smallFont;
    public static Image splashImage;
    public static Image backgroundImage;
    /** Scrolling picture at the bottom of the loading and result screens. */
    public static Image sceneImage;
    public static Image buttonImage;
    public static Image selectorImage;
    /** Fill of the bordered panels. */
    public static Image tileImage;
    public static Image borderTop;
    public static Image borderSide;
    public static Image iconOne;
    public static Image iconTwo;
    public static Image iconThree;
    public static Image iconFour;
    public static Image iconFive;
    public static Image iconSix;
    /** Scroll marks of the lists: frame 0 up, 1 down. */
    public static Sprite markerSprite;
    /** Option arrows: frames 0 left, 1 right, 2 and 3 the same highlighted. */
    public static Sprite arrowSprite;
    /** Panel corners, one frame each. */
    public static Sprite cornerSprite;

    /**
     * Creates every picture that is not loaded yet.
     */
    public static void load() {
        try {
            if (font == null) {
                font = new Sprite(Image.createImage("/font.png"), 8, 12);
            }
            if (smallFont == null) {
                smallFont = new Sprite(Image.createImage("/smallFont.png"), 6, 10);
            }
            if (iconOne == null) {
                iconOne = Image.createImage("/icon1.png");
                iconTwo = Image.createImage("/icon2.png");
                iconThree = Image.createImage("/icon3.png");
                iconFour = Image.createImage("/icon4.png");
                iconFive = Image.createImage("/icon5.png");
                iconSix = Image.createImage("/icon6.png");
            }
            if (splashImage == null) {
                splashImage = Image.createImage("/splash.png");
                backgroundImage = Image.createImage("/background.png");
                sceneImage = Image.createImage("/scene.png");
                buttonImage = Image.createImage("/button.png");
                selectorImage = Image.createImage("/selector.png");
                tileImage = Image.createImage("/tile.png");
                borderTop = Image.createImage("/borderTop.png");
                borderSide = Image.createImage("/borderSide.png");
                markerSprite = new Sprite(Image.createImage("/marker.png"), 16, 10);
                arrowSprite = new Sprite(Image.createImage("/arrow.png"), 12, 12);
                cornerSprite = new Sprite(Image.createImage("/corner.png"), 12, 12);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the menu pictures. Fonts and icons stay.
     */
    public static void unload() {
        splashImage = null;
        backgroundImage = null;
        sceneImage = null;
        buttonImage = null;
        selectorImage = null;
        tileImage = null;
        borderTop = null;
        borderSide = null;
        markerSprite = null;
        arrowSprite = null;
        cornerSprite = null;
    }

    /**
     * Drops everything, at exit.
     */
    public static void release() {
        unload();
        font = null;
        smallFont = null;
        iconOne = null;
        iconTwo = null;
        iconThree = null;
        iconFour = null;
        iconFive = null;
        iconSix = null;
    }

    /**
     * Reads the labels of the chosen language (language 0 while none is chosen) from its file.
     * Menus and every level share the one set, so the level is not read.
     */
    public static void loadLabels(int level) {
        labels = readLines("/lang" + (selectedIndex == -1 ? 0 : selectedIndex) + ".txt", 38);
    }

    /**
     * The first count lines of a UTF-8 resource; the array holds null past its last line.
     */
    public static String[] readLines(String name, int count) {
        String[] lines = new String[count];
        try {
            InputStreamReader reader = new InputStreamReader(Resources.class.getResourceAsStream(name), "UTF-8");
            StringBuffer line = new StringBuffer();
            int read = 0;
            int c;
            while (read < count && (c = reader.read()) != -1) {
                if (c == '\n') {
                    lines[read++] = line.toString();
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (read < count && line.length() > 0) {
                lines[read] = line.toString();
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return lines;
    }

    /**
     * Back to language 0.
     */
    public static void applyDefaults() {
        selectedIndex = 0;
        loadLabels(0);
    }
}
