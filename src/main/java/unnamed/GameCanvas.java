/*
 * Runs the whole game on one thread: run() loops until exitRequested, and each pass reads keys and
 * touches, acts on the current gameState, sets the soft-key icons, updates the timed screens,
 * repaints and then waits for the next 50 ms tick. Every frame is drawn into a 320x240 off-screen
 * image that paint() copies to the display, rotated when the display is not 320 wide. All state
 * lives in static fields shared by run(), paint() and the helpers. gameState and subState choose
 * the screen, while listTop, visibleRows, scrollIndex and selectionOffset describe the menu list
 * that setState() rebuilds on each change. The list input helpers depend on measures that
 * setState() computes and on listTop, which paint() fills in the first time a list screen is
 * drawn. The platform key and pointer callbacks only hand events to Input, and run() turns held
 * keys into one-shot presses.
 */
package unnamed;

import com.kitmaker.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**La clase GameCanvas es responsable del bucle principal del juego y
 * del posicionamiento de la pantalla.*/
public final class GameCanvas extends Canvas implements Runnable
{
    /** Imagen de 320x240 donde se dibuja cada fotograma antes de pasarlo a la pantalla. */
    private static Image backBuffer;
    /** Cantidad de ticks que avanza el fotograma actual (entre 1 y 5). */
    public static int frameSkip;
    /** Momento de la última medición del tiempo. */
    private static long lastFrameTime;
    /** El siguiente tick. */
    public static long nextFrameTime;
    /**Indica el intervalo de tiempo que se deja entre fotogramas consecutivos (en milisegundos) */
    private static int frameInterval = 50;
    /** Coordenadas del último toque en pantalla; -1 si no hay. */
    public static int[] touchPoint = {-1, -1};
    /** Deslizamientos detectados en este fotograma. */
    private static boolean touchUp;
    /**
     * touchDown, touchLeft and touchRight work like touchUp: handleSwipe clears them on each call
     * and sets one only on the call in which the swipe enters that direction's zone.
     */
    private static boolean touchDown;
    private static boolean touchLeft;
    private static boolean touchRight;
    /** Indican que el deslizamiento sigue en la zona correspondiente. */
    private static boolean touchUpHeld;
    /**
     * The Held flags persist across frames, so handleSwipe fires each direction once per entry
     * into its zone rather than on every frame the angle stays there.
     */
    private static boolean touchDownHeld;
    private static boolean touchLeftHeld;
    private static boolean touchRightHeld;
    /**Guarda el estado actual del juego */
    public static byte gameState;
    /** Estado al que se vuelve desde los menús de idioma y sonido. */
    private static byte subState;
    /** Indican que la tecla correspondiente sigue pulsada. */
    private static boolean upPressed = false;
    /**
     * Each flag records that run() has already acted on the key. A key acts again only after a
     * pass in which Input reports it released.
     */
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean firePressed = false;
    private static boolean leftSoftPressed = false;
    private static boolean rightSoftPressed = false;
    /**
     * backPressed starts true, so a back key already held when the loop starts gives no click
     * until it has been released once.
     */
    private static boolean backPressed = true;
    /** Esta bandera indica si los iconos de las teclas ya fueron colocados. */
    private static boolean iconsPlaced = false;
    /**
     * iconCenterY, iconLeftX and iconRightX are filled once on the splash screen (state 0) from
     * the sizes of iconFive and iconSix. paint() then centres every soft-key icon on them,
     * whatever that icon's own size.
     */
    private static int iconCenterY;
    private static int iconLeftX;
    private static int iconRightX;
    /** Icono mostrado sobre la tecla izquierda (0: ninguno). */
    private static byte leftIcon = 0;
    /** Icono mostrado sobre la tecla derecha (0: ninguno). */
    private static byte rightIcon = 0;
    /** Pulsaciones de las teclas de función y de retroceso en este fotograma. */
    private static boolean leftSoftClicked;
    /**
     * rightSoftClicked and backClicked work like leftSoftClicked: they are cleared at the top of
     * every pass and set only on the pass in which the key goes down.
     */
    private static boolean rightSoftClicked;
    private static boolean backClicked;
    public static long[] pageTimes;
    /** Opción elegida en el menú de idioma (0 a 2). */
    private static byte languageIndex;
    /** Desplazamiento del texto de ayuda. */
    private static byte textScroll;
    /** Posición horizontal del fondo desplazado. */
    private static int scrollOffset;
    /** Indica que ya se inició la carga del nivel. */
    private static boolean loadStarted;
    /** Puntos que acompañan al texto de carga. */
    private static String loadingDots = "";
    /** Anchura en píxeles del texto de carga. */
    private static int loadingWidth = 0;
    /** Cuenta las llamadas a setState antes de cambiar de estado. */
    private static int frameCounter;
    /** Indican si se muestran las flechas de desplazamiento de la lista. */
    private static boolean scrollUpAllowed;
    /**
     * scrollDownAllowed is set by setState when not all rows fit, and moveUp and moveDown refresh
     * both flags. Together they decide whether arrows are drawn and whether the rows start one
     * arrow height plus rowGap below listTop.
     */
    private static boolean scrollDownAllowed;
    /**Esta bandera indica que las medidas de los menús ya fueron calculadas.*/
    private static boolean layoutInitialized = false;
    /** Posición vertical de la lista; -1 si aún no se calculó. */
    private static int listTop;
    /** Anchura de la flecha de desplazamiento. */
    private static int arrowWidth;
    /** Altura de la flecha de desplazamiento. */
    private static int arrowHeight;
    /** Altura de un botón de la lista. */
    private static int itemHeight;
    /** Posición vertical del texto dentro del botón. */
    private static int itemTextOffset;
    /** Espacio entre botones. */
    private static int rowGap;
    /** Altura de la lista completa. */
    private static int listFullHeight;
    /** Altura de la parte visible de la lista. */
    private static int listViewHeight;
    /** Altura disponible para la lista. */
    private static int listAreaHeight;
    /** El índice en la lista correspondiente a la primera fila visible. */
    private static byte scrollIndex;
    /** Posición de la opción seleccionada dentro de las filas visibles. */
    private static byte selectionOffset;
    /** Número de filas visibles. */
    private static byte visibleRows;
    /** Número total de filas del menú actual. */
    private static byte totalRows;
    /** Esta bandera indica cuando se debe cerrar el juego. */
    private static boolean exitRequested = false;

	/**
	 * Creates the fixed drawing surface. Every coordinate in this class is in a 320x240 space,
	 * whatever the real display size.
	 */
	public GameCanvas()
	{
		// Full-screen mode gives the canvas the whole display. The back buffer created next is
		// what paint() copies there, once per repaint.
		setFullScreenMode(true);
        backBuffer = Image.createImage(320, 240);
	}

	/**
	 * Bucle principal del juego.
	 */
	public final void run()
	{
        // Starts on the splash screen (state 0), which moves on during its second pass through the
        // loop.
        gameState = 0;
        // Save slots 1 and 2 are read before the first frame. The shutdown steps after the loop
        // write them back, slot 2 first.
        SaveData.load(1);
        SaveData.load(2);
        while (!exitRequested)
        {
            // An exception in a pass is printed and the loop goes on. The rest of that pass,
            // including repaint, Input.update and the tick wait, is skipped, so the next pass
            // starts at once.
            try
            {
                // The one-pass click flags are cleared before the keys are read, so a click is
                // seen only by the handlers of the pass in which the key went down.
                backClicked = false;
                rightSoftClicked = false;
                leftSoftClicked = false;

                // Leer las teclas de función y de retroceso.
                if (leftIcon != 0) {
                    if (!Input.isLeftSoftKey()) {
                        leftSoftPressed = false;
                    } else if (!leftSoftPressed) {
                        leftSoftPressed = true;
                        leftSoftClicked = true;
                    }
                }
                if (rightIcon != 0) {
                    if (!Input.isRightSoftKey()) {
                        rightSoftPressed = false;
                    } else if (!rightSoftPressed) {
                        rightSoftPressed = true;
                        rightSoftClicked = true;
                    }
                }
                // The back key is read on every screen, whatever icons are shown.
                if (!Input.isBackKey()) {
                    backPressed = false;
                } else if (!backPressed) {
                    backPressed = true;
                    backClicked = true;
                }

                // First switch: input for the current screen. A handler may call setState, which
                // can change gameState at once, so the icon and update switches below already run
                // for the new screen in the same pass.
                switch (gameState) {
                    // Main menu. Rows 0 to 4 lead to the play menu (6), options (3), help (4),
                    // screen 5 and the exit menu (17). Without a touch screen setState builds only
                    // four rows, and the exit menu is then reached with the left soft key or back.
                    case 2:
                    {
                        // Up and down move the marker once per press. The same held-flag pattern
                        // repeats on every list screen.
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        // Touch handling runs in a fixed order: arrows, then checkSoftKeyTouch,
                        // then item selection. handleItemTouch and isItemTapped therefore see the
                        // Game soft-key touch flags as this pass's check leaves them, and they
                        // ignore list touches while either flag is set.
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        // A choice is confirmed by a fresh fire press, a release on the row
                        // already selected, or the right soft key by key or touch. All of these
                        // act on getSelectedIndex().
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0: setState((byte) 6, 100); break;
                                // languageIndex is seeded from the current language before the
                                // options screen opens.
                                case 1: languageIndex = Resources.selectedIndex; setState((byte) 3, 100); break;
                                // textScroll is reset so that the help text opens at its top.
                                case 2: setState((byte) 4, 100); textScroll = 0; break;
                                case 3: setState((byte) 5, 100); break;
                                case 4: setState((byte) 17, 100); break;
                                default: break;
                            }
                        }
                        if (leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            setState((byte) 17, 100);
                        }
                        break;
                    }
                    // Options menu. Row 0 opens the sound menu and row 1 the language menu, both
                    // with subState 3 so that they return here; row 2 goes back to the main menu.
                    case 3:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        if (!Input.isRight()) {
                            rightPressed = false;
                        } else if (!rightPressed && getSelectedIndex() == 1) {
                            // Right steps languageIndex through 0, 1 and 2, taking 2 back to 0;
                            // this happens only while row 1 is selected.
                            languageIndex = (byte) ((languageIndex + 1) % 3);
                            rightPressed = true;
                        }
                        if (!Input.isLeft()) {
                            leftPressed = false;
                        } else if (!leftPressed && getSelectedIndex() == 1) {
                            // Left wraps the other way: 0 goes to -1 and then to 2.
                            if (--languageIndex < 0) {
                                languageIndex += 3;
                            }
                            leftPressed = true;
                        }
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                // subState holds the screen to return to. A time of 1 lets
                                // setState switch on this very pass.
                                case 0: subState = 3; setState((byte) 11, 1); break;
                                case 1: subState = 3; setState((byte) 10, 1); languageIndex = Resources.selectedIndex; break;
                                case 2: setState((byte) 2, 100); break;
                                default: break;
                            }
                        }
                        if (leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            setState((byte) 2, 100);
                        }
                        break;
                    }
                    // Help screen. The text scrolls one step per key press or swipe, and any
                    // confirming or leaving input returns to the main menu.
                    case 4:
                    {
                        // handleSwipe sets touchUp and touchDown, which step the text exactly as
                        // the up and down keys do.
                        handleSwipe();
                        boolean down = false;
                        boolean up = false;
                        boolean fire = false;
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            down = true;
                            downPressed = true;
                        }
                        // One step per key press or swipe. paint clamps textScroll
                        // through TextRenderer.scroll.
                        if (down || touchDown) {
                            textScroll++;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            up = true;
                            upPressed = true;
                        }
                        if (up || touchUp) {
                            textScroll--;
                        }
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            fire = true;
                            firePressed = true;
                        }
                        // Any point reported by getPressedPoint, seen as an x other than -1,
                        // leaves the screen, as do fire, the left soft key and back.
                        Input.getPressedPoint(touchPoint);
                        Game.checkSoftKeyTouch();
                        if (fire || touchPoint[0] != -1 || leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            setState((byte) 2, 1);
                        }
                        break;
                    }
                    // Screen 5 shows fixed text and leaves to the main menu on the same inputs as
                    // help.
                    case 5:
                    {
                        boolean fire = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            fire = true;
                            firePressed = true;
                        }
                        Input.getPressedPoint(touchPoint);
                        Game.checkSoftKeyTouch();
                        if (fire || touchPoint[0] != -1 || leftSoftClicked || Game.leftSoftTouched || backClicked) {
                            setState((byte) 2, 1);
                        }
                        break;
                    }
                    // Play menu. Its rows depend on maxLevel, and paint() draws labels in the same
                    // three layouts. Above 9, row 0 opens state 13, row 1 the level select and row
                    // 2 goes back. Above 1, row 0 starts loading, row 1 opens 13, row 2 the level
                    // select and row 3 goes back. At 1 only start and back remain.
                    case 6:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            if (Game.maxLevel > 9) {
                                switch (getSelectedIndex())
                                {
                                    case 0: setState((byte) 13, 100); break;
                                    case 1: setState((byte) 12, 100); Game.selectedLevel = 1; break;
                                    case 2: setState((byte) 2, 100); break;
                                    default: break;
                                }
                            } else if (Game.maxLevel > 1) {
                                switch (getSelectedIndex())
                                {
                                    case 0:
                                        // Starting a level: state 15 counts its four-second
                                        // lead-in from stateStartTime, and loadStarted set to
                                        // false makes it call Game.startLoading once that time is
                                        // up.
                                        setState((byte) 15, 100);
                                        Game.stateStartTime = System.currentTimeMillis();
                                        loadStarted = false;
                                        // With replayMode false, a win on the end screen (16)
                                        // raises maxLevel.
                                        Game.replayMode = false;
                                        Sound.stop(true);
                                        break;
                                    case 1: setState((byte) 13, 100); break;
                                    // The level select always opens on level 1.
                                    case 2: setState((byte) 12, 100); Game.selectedLevel = 1; break;
                                    case 3: setState((byte) 2, 100); break;
                                    default: break;
                                }
                            } else {
                                switch (getSelectedIndex())
                                {
                                    case 0:
                                        setState((byte) 15, 100);
                                        Game.stateStartTime = System.currentTimeMillis();
                                        loadStarted = false;
                                        Game.replayMode = false;
                                        Sound.stop(true);
                                        break;
                                    case 1: setState((byte) 2, 100); break;
                                    default: break;
                                }
                            }
                        }
                        if (leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            setState((byte) 2, 100);
                        }
                        break;
                    }
                    // During play (7) and in state 8, input is handled entirely by Game.
                    case 7:
                        Game.processInput();
                        break;
                    case 8:
                        Game.processEndInput();
                        break;
                    // Pause menu. Row 0 resumes, row 1 asks for confirmation to quit (14), and row
                    // 2 opens the sound menu with subState 9.
                    case 9:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0:
                                    // Resume. Resources are reloaded and the labels are read
                                    // again for selectedLevel in replay mode, maxLevel otherwise.
                                    // Both start times restart from now, and the volume halved in
                                    // hideNotify is doubled back. The back path below repeats these
                                    // steps and must stay in step with them.
                                    setState((byte) 7, 1);
                                    Sound.resume();
                                    Sound.setVolume(Sound.getVolume() << 1);
                                    Resources.unload();
                                    Resources.load();
                                    if (Game.replayMode) {
                                        Resources.loadLabels(Game.selectedLevel);
                                    } else {
                                        Resources.loadLabels(Game.maxLevel);
                                    }
                                    Game.stateStartTime = Game.gameStartTime = System.currentTimeMillis();
                                    break;
                                // Row 1 only opens the confirmation screen; the game is ended
                                // there, in state 14 row 1.
                                case 1: setState((byte) 14, 1); break;
                                case 2: subState = 9; setState((byte) 11, 1); break;
                                default: break;
                            }
                        }
                        if (leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            setState((byte) 7, 1);
                            Sound.resume();
                            Sound.setVolume(Sound.getVolume() << 1);
                            Resources.unload();
                            Resources.load();
                            if (Game.replayMode) {
                                Resources.loadLabels(Game.selectedLevel);
                            } else {
                                Resources.loadLabels(Game.maxLevel);
                            }
                            Game.stateStartTime = Game.gameStartTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    // Language menu, reached either from start-up (subState 11) or from options
                    // (subState 3). Row 0 shows the language picked by languageIndex, and left and
                    // right cycle it.
                    case 10:
                    {
                        // Only when opened from options does the list have a second row to move
                        // to; from start-up it has a single row.
                        if (subState == 3)
                        {
                            if (!Input.isDown()) {
                                downPressed = false;
                            } else if (!downPressed) {
                                moveDown();
                                downPressed = true;
                            }
                            if (!Input.isUp()) {
                                upPressed = false;
                            } else if (!upPressed) {
                                moveUp();
                                upPressed = true;
                            }
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        handleSwipe();
                        boolean right = false;
                        boolean left = false;
                        if (!Input.isRight()) {
                            rightPressed = false;
                        } else if (!rightPressed) {
                            right = true;
                            rightPressed = true;
                        }
                        // Row 0 cycles the language. From start-up the choice is applied at once,
                        // so the screen redraws in the new language. From options it only changes
                        // the name shown until row 0 is confirmed.
                        if ((right || touchRight) && getSelectedIndex() == 0)
                        {
                            languageIndex = (byte) ((languageIndex + 1) % 3);
                            if (subState != 3)
                            {
                                // Applying the language means storing it in
                                // Resources.selectedIndex and then reading the labels again with
                                // loadLabels(0).
                                Resources.selectedIndex = languageIndex;
                                Resources.loadLabels(0);
                            }
                        }
                        if (!Input.isLeft()) {
                            leftPressed = false;
                        } else if (!leftPressed) {
                            left = true;
                            leftPressed = true;
                        }
                        if ((left || touchLeft) && getSelectedIndex() == 0)
                        {
                            if (--languageIndex < 0) {
                                languageIndex += 3;
                            }
                            if (subState != 3)
                            {
                                Resources.selectedIndex = languageIndex;
                                Resources.loadLabels(0);
                            }
                        }
                        boolean fire = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            fire = true;
                            firePressed = true;
                        }
                        if (fire || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            // From options, confirming row 0 applies the language shown and stays
                            // on this screen. Row 1 returns to options, and
                            // Resources.applyDefaults is called if no language has been stored yet
                            // (selectedIndex -1).
                            if (subState == 3)
                            {
                                switch (getSelectedIndex())
                                {
                                    case 0:
                                        Resources.selectedIndex = languageIndex;
                                        Resources.loadLabels(0);
                                        break;
                                    case 1:
                                        setState(subState, 100);
                                        if (Resources.selectedIndex == -1)
                                        {
                                            Resources.applyDefaults();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            else
                            {
                                // From start-up, confirming goes to the stored subState (11, the
                                // sound menu, as set by the splash). subState then becomes 2, so
                                // the sound menu in turn returns to the main menu. The language is
                                // stored after setState has already reloaded resources.
                                setState(subState, 100);
                                subState = 2;
                                Resources.selectedIndex = languageIndex;
                            }
                        }
                        if (leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            // From start-up the sound menu leaves to the main menu, as on confirm.
                            setState(subState, 100);
                            if (subState != 3)
                                subState = 2;
                        }
                        break;
                    }
                    // Sound menu: row 0 disables sound and row 1 enables it, and either choice
                    // leaves the screen.
                    case 11:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0:
                                    Sound.disable();
                                    break;
                                case 1:
                                    Sound.enable();
                                    // Music 0 starts only when the menu was not opened from the
                                    // pause menu, so a paused game is not given menu music.
                                    if (subState != 9)
                                        Sound.playMusic((byte) 0);
                                    break;
                                default:
                                    break;
                            }
                            // Whichever row is confirmed, the screen returns to subState: 2 after
                            // start-up, 3 from options, 9 from pause. This screen has no back-key
                            // exit.
                            setState(subState, 1);
                        }
                        break;
                    }
                    // Level select for replays. Row 0 shows the level, which left and right (keys
                    // or swipes) change; row 1 goes back to the play menu.
                    case 12:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        handleSwipe();
                        boolean right = false;
                        boolean left = false;
                        if (!Input.isRight()) {
                            rightPressed = false;
                        } else if (!rightPressed) {
                            right = true;
                            rightPressed = true;
                        }
                        // Right steps selectedLevel up and wraps at maxLevel, so the levels
                        // offered are 1 to maxLevel - 1. With maxLevel 5, level 4 goes to 5, which
                        // equals maxLevel and becomes 1.
                        if ((right || touchRight) && getSelectedIndex() == 0 && ++Game.selectedLevel == Game.maxLevel)
                        {
                            Game.selectedLevel = 1;
                        }
                        if (!Input.isLeft()) {
                            leftPressed = false;
                        } else if (!leftPressed) {
                            left = true;
                            leftPressed = true;
                        }
                        // Left wraps the other way. With maxLevel 5, level 1 goes to 0 and becomes
                        // 0 + 4 = 4.
                        if ((left || touchLeft) && getSelectedIndex() == 0 && --Game.selectedLevel <= 0)
                        {
                            Game.selectedLevel += Game.maxLevel - 1;
                        }
                        boolean fire = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            fire = true;
                            firePressed = true;
                        }
                        if (fire || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0:
                                    setState((byte) 15, 100);
                                    Game.stateStartTime = System.currentTimeMillis();
                                    loadStarted = false;
                                    // replayMode true makes the end screen offer the level select
                                    // and a retry, and a win there does not raise maxLevel.
                                    Game.replayMode = true;
                                    Sound.stop(true);
                                    break;
                                case 1: setState((byte) 6, 100); break;
                                default: break;
                            }
                        }
                        if (leftSoftClicked || Game.leftSoftTouched || backClicked)
                        {
                            setState((byte) 6, 100);
                        }
                        break;
                    }
                    // Confirmation before a new game. Row 0 returns to the play menu; row 1 resets
                    // maxLevel to 1 and starts loading as the play menu does. This screen has no
                    // back-key exit.
                    case 13:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0:
                                    setState((byte) 6, 1);
                                    break;
                                case 1:
                                    setState((byte) 15, 100);
                                    Game.stateStartTime = System.currentTimeMillis();
                                    loadStarted = false;
                                    Game.replayMode = false;
                                    Game.maxLevel = 1;
                                    Sound.stop(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // Quit confirmation from the pause menu. Row 0 goes back to the pause menu.
                    // Row 1 ends the game, reloads the menu resources, restarts music 0 and
                    // doubles the volume that hideNotify halved.
                    case 14:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0:
                                    setState((byte) 9, 1);
                                    break;
                                case 1:
                                    setState((byte) 2, 1);
                                    Game.endGame();
                                    Resources.unload();
                                    Resources.load();
                                    Sound.playMusic((byte) 0);
                                    Sound.setVolume(Sound.getVolume() << 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // Exit menu: row 0 returns to the main menu and row 1 ends the program.
                    case 17:
                    {
                        if (!Input.isDown()) {
                            downPressed = false;
                        } else if (!downPressed) {
                            moveDown();
                            downPressed = true;
                        }
                        if (!Input.isUp()) {
                            upPressed = false;
                        } else if (!upPressed) {
                            moveUp();
                            upPressed = true;
                        }
                        handleArrowTouch();
                        Game.checkSoftKeyTouch();
                        handleItemTouch();
                        boolean changeState = false;
                        if (!Input.isFire()) {
                            firePressed = false;
                        } else if (!firePressed) {
                            changeState = true;
                            firePressed = true;
                        }
                        if (changeState || isItemTapped() || rightSoftClicked || Game.rightSoftTouched)
                        {
                            switch (getSelectedIndex())
                            {
                                case 0: setState((byte) 2, 1); break;
                                // Setting exitRequested ends the while loop after this pass; the
                                // shutdown steps after the loop then run.
                                case 1: exitRequested = true; break;
                                default: break;
                            }
                        }
                        // Only back returns to the main menu here. The left icon is 0 on this
                        // screen, so run() never reads the left soft key.
                        if (backClicked) {
                            setState((byte) 2, 1);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Iconos de las teclas de función según el estado.
                switch (gameState) {
                    case 0:
                    case 8:
                    case 15:
                        rightIcon = 0;
                        leftIcon = 0;
                        break;
                    case 2:
                        leftIcon = 4;
                        rightIcon = 1;
                        break;
                    case 3:
                    case 6:
                    case 9:
                    case 12:
                        leftIcon = 2;
                        rightIcon = 1;
                        break;
                    case 4:
                    case 5:
                        leftIcon = 2;
                        rightIcon = 0;
                        break;
                    case 7:
                        // In play, icons 5 and 6 show until Game.finished; after that only icon 3
                        // shows, on the right.
                        if (!Game.finished) {
                            leftIcon = 5;
                            rightIcon = 6;
                            break;
                        }
                        leftIcon = 0;
                        rightIcon = 3;
                        break;
                    case 10:
                        if (subState == 3) {
                            leftIcon = 2;
                            rightIcon = 1;
                            break;
                        }
                        leftIcon = 0;
                        rightIcon = 1;
                        break;
                    case 11:
                    case 13:
                    case 14:
                    case 17:
                        leftIcon = 0;
                        rightIcon = 1;
                        break;
                    case 16:
                        // On the end screen the left icon is always 4. The right icon is 3 after a
                        // win outside replay mode and 2 otherwise.
                        if (Game.result == 0 && !Game.replayMode) {
                            leftIcon = 4;
                            rightIcon = 3;
                            break;
                        }
                        leftIcon = 4;
                        rightIcon = 2;
                        break;
                    default:
                        break;
                }

                // Third switch: per-pass updates for screens that run on a timer rather than on
                // input.
                switch (gameState)
                {
                    // The splash calls setState on every pass. With a time of 1000 the change
                    // needs frameCounter to pass 1, so it happens on the second pass, after a
                    // one-second sleep. With no language stored yet (selectedIndex -1) it opens
                    // the language menu and then the sound menu; otherwise it opens the sound
                    // menu, which returns to the main menu.
                    case 0:
                    {
                        if (Resources.selectedIndex == -1) {
                            subState = 11;
                            setState((byte) 10, 1000);
                        } else {
                            subState = 2;
                            setState((byte) 11, 1000);
                        }
                        // Labels are read with argument 0, as on every menu screen; resuming play
                        // reads them for a level number instead.
                        Resources.loadLabels(0);

                        // Icon positions are worked out only once. If either icon is still null, a
                        // message is printed and the next pass tries again.
                        if (!iconsPlaced)
                        {
                            if (Resources.iconFive != null && Resources.iconSix != null)
                            {
                                // El doble del mayor de los dos iconos.
                                int width = Resources.iconFive.getWidth() > Resources.iconSix.getWidth() ? Resources.iconFive.getWidth() << 1 : Resources.iconSix.getWidth() << 1;
                                // Each icon centre sits one larger icon width in from its side and
                                // one larger icon height above the bottom. Icons of 20x16 and
                                // 24x12 give width 48, iconLeftX 24, iconRightX 296 and
                                // iconCenterY 224.
                                iconCenterY = 240 - ((Resources.iconFive.getHeight() > Resources.iconSix.getHeight() ? Resources.iconFive.getHeight() << 1
                                        : Resources.iconSix.getHeight() << 1) >> 1);
                                iconLeftX = width >> 1;
                                iconRightX = 320 - (width >> 1);
                                iconsPlaced = true;
                            }
                            else
                                System.out.println("Los iconos no est\u00e1n cargados");
                        }
                        break;
                    }
                    case 7:
                        Game.updateGame();
                        break;
                    case 8:
                        Game.updateEnd();
                        break;
                    case 9:
                        Game.updatePaused();
                        break;
                    // Loading screen: it animates for 4 s, then steps Game's loader once per pass
                    // until the level is ready.
                    case 15:
                    {
                        Game.updateLoading();
                        // loadingWidth is measured once, with room for three extra characters for
                        // the dots. paint() uses it to place the text at a fixed left edge, so the
                        // label does not shift as dots are added.
                        if (loadingWidth == 0) {
                            loadingWidth = (Resources.labels[25].length() + 3) * Resources.font.getWidth();
                        }

                        long curTime = System.currentTimeMillis();
                        // scrollOffset is the time elapsed within a 10 s cycle, scaled to the
                        // image width through GestureMath fixed point. A 400 px image 2.5 s in
                        // gives 400 * 2500 / 10000 = 100. Without an image the offset stays 0.
                        if (Resources.sceneImage != null) {
                            // El fondo da una vuelta completa cada 10 segundos.
                            scrollOffset = GestureMath.fromFixed((int) (GestureMath.toFixed(Resources.sceneImage.getWidth()) * ((curTime - Game.stateStartTime) % 10000L) / 10000L));
                        } else {
                            scrollOffset = 0;
                        }

                        // The dots count 0 to 3, adding one every 500 ms and restarting every 2 s:
                        // at 1700 ms, 1700 / 500 = 3 dots.
                        int dotCount = (int) ((curTime - Game.stateStartTime) / 500L % 4L);
                        loadingDots = "";
                        for (int k = 0; k < dotCount; k++) {
                            loadingDots = loadingDots + ".";
                        }
                        // The text is set here and drawn by paint(), which in state 15 draws
                        // whatever text was set last.
                        TextRenderer.setText(Resources.labels[25] + loadingDots, Resources.font, loadingWidth, Resources.font.getHeight());

                        // Loading work begins only after 4 s on this screen; until then the screen
                        // only animates.
                        if (curTime - Game.stateStartTime > 4000L)
                        {
                            if (!loadStarted)
                            {
                                Game.startLoading();
                                loadStarted = true;
                            }
                            // Once Game.isLoaded, play starts by assigning gameState directly.
                            // This skips setState's sleep, list rebuild and resource reload, and
                            // only unload is called.
                            Game.loadStep();
                            if (Game.isLoaded()) {
                                gameState = 7;
                                Sound.playMusic((byte) 2);
                                Resources.unload();
                                Game.startLevel(Game.getLevel());
                            }
                        }
                        break;
                    }
                    // Level end screen: it shows the result, keeps stepping the loader and waits 4
                    // s before any key counts.
                    case 16:
                    {
                        // checkSoftKeyTouch runs on every pass, but its flags and the soft-key
                        // clicks act only after 4 s, the same span during which paint() hides the
                        // icons.
                        Game.checkSoftKeyTouch();
                        boolean keepLoading = true;
                        long curTime = System.currentTimeMillis();
                        if (Resources.sceneImage != null) {
                            scrollOffset = GestureMath.fromFixed((int) (GestureMath.toFixed(Resources.sceneImage.getWidth()) * ((curTime - Game.stateStartTime) % 10000L) / 10000L));
                        } else {
                            scrollOffset = 0;
                        }
                        if (curTime - Game.stateStartTime > 4000L) {
                            // A win with maxLevel at 9 raises it to 10, saves slot 2 and returns
                            // to the main menu. From then on the play menu uses its three-row
                            // layout.
                            if (Game.result == 0 && Game.maxLevel == 9)
                            {
                                Game.maxLevel++;
                                Game.stateStartTime = curTime;
                                loadStarted = false;
                                keepLoading = false;
                                SaveData.save(2);
                                setState((byte) 2, 1);
                                Sound.playMusic((byte) 0);
                            } else if (Game.replayMode) {
                                if (!Game.rightSoftTouched && !rightSoftClicked) {
                                    if (Game.leftSoftTouched || leftSoftClicked) {
                                        setState((byte) 12, 1);
                                        Sound.playMusic((byte) 0);
                                        Game.stateStartTime = curTime;
                                        if (Game.result == 0)
                                        {
                                            keepLoading = false;
                                            SaveData.save(2);
                                        }
                                    }
                                } else {
                                    // Assigning 15 directly keeps the current list and icons.
                                    // stateStartTime set to curTime gives the new load its own 4 s
                                    // lead-in.
                                    gameState = 15;
                                    Game.stateStartTime = curTime;
                                    loadStarted = false;
                                    if (Game.result == 0)
                                    {
                                        keepLoading = false;
                                        SaveData.save(2);
                                    }
                                }
                            } else if (!Game.rightSoftTouched && !rightSoftClicked) {
                                if (Game.leftSoftTouched || leftSoftClicked) {
                                    Game.stateStartTime = curTime;
                                    if (Game.result == 0)
                                    {
                                        keepLoading = false;
                                        Game.maxLevel++;
                                        SaveData.save(2);
                                    }
                                    setState((byte) 6, 1);
                                    Sound.playMusic((byte) 0);
                                }
                            } else {
                                Game.stateStartTime = curTime;
                                gameState = 15;
                                loadStarted = false;
                                if (Game.result == 0)
                                {
                                    keepLoading = false;
                                    Game.maxLevel++;
                                    SaveData.save(2);
                                }
                            }
                        }
                        // On every other pass, including the first 4 s, Game.loadStep keeps
                        // running.
                        if (keepLoading)
                            Game.loadStep();
                        break;
                    }
                    default:
                        break;
                }

                // serviceRepaints waits for the requested paint to finish, so each pass draws the
                // state just updated before it reads input again.
                repaint();
                serviceRepaints();
                // Si estamos en un J9, tenemos que controlar la música nosotros mismos
                if (ThiefRunnerMidlet.playMusicMyself)
                {
                    Sound.update();
                }

                // Input.update runs once per pass, after drawing and before the wait.
                Input.update();
                // waitNextFrame sets frameSkip for the next pass and holds the loop to the 50 ms
                // tick.
                waitNextFrame();
                System.gc();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Salida limpia
        Sound.close();
        Resources.unload();
        Resources.release();
        Game.endGame();
        Game.release();
        // Both save slots are written on exit, slot 2 first.
        SaveData.save(2);
        SaveData.save(1);
        Input.reset();
        System.gc();
        // notifyDestroyed is the last step, so every release and save above has finished before
        // the platform is told the MIDlet has ended.
        ThiefRunnerMidlet.ms_vMIDlet.notifyDestroyed();
    }

	/**
	 * Restablecer el índice de desplazamiento seleccionado.
	 */
	public static void resetSelection()
	{
		// Puts the marker on the first row of a list scrolled to its top. setState calls this on
		// every state change.
		selectionOffset = 0;
		scrollIndex = 0;
	}

	/**
	 * Obtener el índice actual de la lista de la opción seleccionada.
	 */
	private static byte getSelectedIndex()
	{
        // The list index is the first visible row plus the marker's place among the visible rows:
        // a list scrolled by 2 with the marker on visible row 1 gives index 3.
        return (byte) (scrollIndex + selectionOffset);
	}

	/**
	 * Mueve el marcador hacia arriba, desplazando la lista si está en la primera fila visible.
	 */
	private static void moveUp()
	{
		// The list scrolls only when the marker is already on the first visible row; otherwise the
		// marker itself moves up. The arrow flags are recomputed between the two steps and depend
		// only on scrollIndex.
		if (selectionOffset == 0 && scrollIndex > 0)
		{
			scrollIndex--;
		}
		scrollUpAllowed = scrollIndex > 0;
		// Down stays possible while rows remain below the window: scrollIndex 1 with 2 visible
		// rows out of 5 gives 1 + 2 < 5.
		scrollDownAllowed = scrollIndex + visibleRows < totalRows;
		if (selectionOffset > 0)
		{
			selectionOffset--;
		}
	}

	/**
	 * Mueve el marcador hacia abajo, desplazando la lista si está en la última fila visible.
	 */
	private static void moveDown()
	{
		// Mirror of moveUp. On the bottom visible row the window scrolls down if rows remain;
		// otherwise the marker moves down. On the very last row neither changes.
		if (selectionOffset == visibleRows - 1 && scrollIndex + visibleRows < totalRows)
		{
			scrollIndex++;
		}
		scrollUpAllowed = scrollIndex > 0;
		scrollDownAllowed = scrollIndex + visibleRows < totalRows;
		if (selectionOffset < visibleRows - 1)
		{
			selectionOffset++;
		}
	}

	/*
	 * Maneja los toques sobre las flechas de la lista.
	 */
	private static void handleArrowTouch()
	{
		Input.getPressedPoint(touchPoint);
		// Hits are tested only once paint() has placed the list (listTop not -1), and only in a
		// band arrowWidth to either side of x 160, twice the arrow's own width.
		if (listTop != -1 && touchPoint[0] > 160 - arrowWidth && touchPoint[0] < 160 + arrowWidth)
		{
			// Flecha hacia arriba.
			if (scrollUpAllowed &&
			touchPoint[1] > listTop - (arrowHeight >> 1) &&
			touchPoint[1] < listTop + arrowHeight + rowGap)
			{
				// Forcing the marker onto the first visible row makes moveUp scroll the list
				// instead of moving the marker.
				selectionOffset = 0;
				moveUp();
				// Input.resetPointer follows each hit. The down test below still uses the point
				// already copied into touchPoint.
				Input.resetPointer();
			}

			// Flecha hacia abajo.
			if (scrollDownAllowed &&
			touchPoint[1] > listTop + listViewHeight - arrowHeight - rowGap &&
			touchPoint[1] < listTop + listViewHeight + (arrowHeight >> 1))
			{
				// Placing the marker on the last visible row makes moveDown scroll in the same
				// way.
				selectionOffset = (byte) (visibleRows - 1);
				moveDown();
				Input.resetPointer();
			}
		}
	}

	/*
	 * Selecciona el artículo de menú que se está tocando.
	 */
	private static void handleItemTouch()
	{
		// Touches only move the marker here; confirming is left to isItemTapped. Nothing is done
		// while a Game soft-key touch flag is set.
		if (!Game.leftSoftTouched && !Game.rightSoftTouched)
		{
			// The dragged point is tried first, and the held point only when the dragged one falls
			// outside the list.
			Input.getDraggedPoint(touchPoint);
			// Points below y 210 belong to the soft-key strip and are ignored, as is anything more
			// than half a button width from x 160.
			if (listTop != -1 && touchPoint[1] <= 210 &&
			touchPoint[0] > 160 - (Resources.buttonImage.getWidth() >> 1) &&
			touchPoint[0] < 160 + (Resources.buttonImage.getWidth() >> 1))
			{
				// The rows start below the up arrow only when the list scrolls.
				int startY = (!scrollDownAllowed && !scrollUpAllowed ? 0 : arrowHeight + rowGap) + listTop;
				// With listTop 100, no arrows, itemHeight 30 and rowGap 15, y 150 gives (150 -
				// 100) / 45 = 1, the second visible row. The result is clamped to the range 0 to
				// visibleRows - 1.
				int pressedItem = (touchPoint[1] - startY) / (itemHeight + rowGap);
				selectionOffset = pressedItem < 0 ? 0 : (byte) (pressedItem >= visibleRows ? visibleRows - 1 : pressedItem);
				return;
			}

			Input.getHeldPoint(touchPoint);
			if (listTop != -1 && touchPoint[1] <= 210 &&
			touchPoint[0] > 160 - (Resources.buttonImage.getWidth() >> 1) &&
			touchPoint[0] < 160 + (Resources.buttonImage.getWidth() >> 1))
			{
				int startY = (!scrollDownAllowed && !scrollUpAllowed ? 0 : arrowHeight + rowGap) + listTop;
				int pressedItem = (touchPoint[1] - startY) / (itemHeight + rowGap);
				selectionOffset = pressedItem < 0 ? 0 : (byte) (pressedItem >= visibleRows ? visibleRows - 1 : pressedItem);
			}
		}
	}

	/**
	 * Indica si se soltó el dedo sobre la opción seleccionada.
	 */
	private static boolean isItemTapped()
	{
		// Returns true only when a release lands on the row that handleItemTouch has already
		// selected: touching a row selects it, and lifting on it confirms it.
		if (!Game.leftSoftTouched && !Game.rightSoftTouched)
		{
			Input.getReleasedPoint(touchPoint);
			if (listTop != -1 && touchPoint[1] <= 210 &&
			touchPoint[0] > 160 - (Resources.buttonImage.getWidth() >> 1) &&
			touchPoint[0] < 160 + (Resources.buttonImage.getWidth() >> 1) &&
			!Game.leftSoftTouched && !Game.rightSoftTouched)
			{
				int startY = (!scrollDownAllowed && !scrollUpAllowed ? 0 : arrowHeight + rowGap) + listTop;
				// Redondeo hacia abajo también para valores negativos
				int pressedItem = (touchPoint[1] - startY) / (itemHeight + rowGap) - (touchPoint[1] - startY < 0 ? 1 : 0);
				// Once a release inside the list has been handled, the shared touchPoint is set
				// back to -1.
				touchPoint[1] = -1;
				touchPoint[0] = -1;
				// A release 10 px above the first row gives -10 / 45 = 0, less 1 = -1, which
				// matches no row, so nothing is confirmed.
				if (pressedItem == selectionOffset)
				{
					return true;
				}
				return false;
			}
		}
		return false;
	}

    /*
     * Analiza la dirección en que se desliza el dedo por la pantalla.
     */
    private static void handleSwipe()
    {
        // Swipe angle in degrees as given by Input.getSwipeAngle(1, 0). Each zone is bounded by
        // Game.touchZone1 to touchZone4 and widened by touchMargin at both ends, so neighbouring
        // zones overlap and one swipe can fire two directions.
        int angle = Input.getSwipeAngle((byte) 1, 0);
        // All four one-call flags are cleared on each call, so a direction is reported only on the
        // call in which it fires.
        touchUp = false;
        touchRight = false;
        touchLeft = false;
        touchDown = false;
        if (angle > Game.touchMargin && angle < Game.touchZone2 + Game.touchMargin)
        {
            // Edge-triggered: a direction fires when the swipe enters its zone, and again only
            // after the swipe has left it.
            if (!touchDownHeld)
            {
               touchDown = true;
               touchDownHeld = true;
            }
        } else
            touchDownHeld = false;
        // Up covers touchZone3 to touchZone4, each end widened by touchMargin.
        if (angle > Game.touchZone3 - Game.touchMargin && angle < Game.touchZone4 + Game.touchMargin)
        {
            if (!touchUpHeld)
            {
               touchUp = true;
               touchUpHeld = true;
            }
        } else
            touchUpHeld = false;
        // Left covers touchZone2 to touchZone3, widened the same way, so it overlaps down at one
        // end and up at the other.
        if (angle > Game.touchZone2 - Game.touchMargin && angle < Game.touchZone3 + Game.touchMargin)
        {
            if (!touchLeftHeld)
            {
               touchLeft = true;
               touchLeftHeld = true;
            }
        } else
            touchLeftHeld = false;
        // Right wraps round the end of the angle range: above 0 up to touchZone1 + touchMargin, or
        // above touchZone4 - touchMargin. An angle of 0 or less never fires it.
        if (angle > 0 && angle < Game.touchZone1 + Game.touchMargin || angle > Game.touchZone4 - Game.touchMargin)
        {
            if (!touchRightHeld)
            {
               touchRight = true;
               touchRightHeld = true;
            }
            // Returning skips the reset below, so the held flag stays set while the swipe remains
            // in either right area.
            return;
        }
        touchRightHeld = false;
    }

	/**
	 * Dibuja las flechas de desplazamiento de la lista (parpadeando).
	 */
	private static void drawScrollArrows(Graphics g)
	{
		// Both arrows blink together from the clock rather than a frame count: shown for 250 ms,
		// then hidden for 250 ms.
		if (scrollUpAllowed && System.currentTimeMillis() % 500L < 250L)
		{
			Resources.markerSprite.setFrame(0);
			// The list area starts at y 75 and is 135 high, and the window is centred in it. A
			// listViewHeight of 125 puts the up arrow at 75 + (135 - 125) / 2 = 80, the same place
			// that listTop = 142 - 125 / 2 = 80 gives.
			Resources.markerSprite.setPosition(160 - (arrowWidth >> 1), 75 + (listAreaHeight - listViewHeight >> 1));
			Resources.markerSprite.paint(g);
		}

		if (scrollDownAllowed && System.currentTimeMillis() % 500L < 250L)
		{
			Resources.markerSprite.setFrame(1);
			// The down arrow's top sits arrowHeight above the bottom edge of the window.
			Resources.markerSprite.setPosition(160 - (arrowWidth >> 1), 75 + (listAreaHeight - listViewHeight >> 1) + listViewHeight - arrowHeight);
			Resources.markerSprite.paint(g);
		}
	}

	/**
	 * Pintar el lienzo de juego en el búfer y copiarlo a la pantalla.
	 */
	public final void paint(Graphics graphics)
	{
        // Each case draws a full screen into the back buffer. The soft-key icons go on top, and
        // the result is then copied to the display.
        Graphics buffer = backBuffer.getGraphics();
        switch (gameState) {
            case 0:
                // Resources are loaded again on every paint while the splash shows.
                Resources.load();
                buffer.setColor(255, 255, 255);
                buffer.fillRect(0, 0, 320, 240);
                // The splash is centred in the buffer.
                buffer.drawImage(Resources.splashImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
            {
                buffer.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // listTop is placed on the first paint after setState has cleared it, centring the
                // window on y 142, the middle of the list area from 75 to 210. The touch handlers
                // ignore the list until this has happened.
                if (listTop == -1) {
                    listTop = 142 - (listViewHeight >> 1);
                }
                // When the list scrolls, the rows start below the up arrow and one rowGap.
                int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
                for (int row = 0; row < visibleRows; row++) {
                    // The selected row switches between the selector and button images about every
                    // 120 ms (millis % 239 above 119), which makes it blink.
                    if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L) {
                        buffer.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    } else {
                        buffer.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    }
                    // Labels 0 to 4 match the five main menu rows that run() handles.
                    switch (scrollIndex + row) {
                        case 0:
                            TextRenderer.setText(Resources.labels[0], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 1:
                            TextRenderer.setText(Resources.labels[1], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 2:
                            TextRenderer.setText(Resources.labels[2], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 3:
                            TextRenderer.setText(Resources.labels[3], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 4:
                            TextRenderer.setText(Resources.labels[4], Resources.font, 320, Resources.font.getHeight());
                            break;
                        default:
                            break;
                    }
                    // The text is drawn itemTextOffset below the row top, which centres the font
                    // in the button: a 30 px button and a 14 px font give (30 - 14) >> 1 = 8.
                    TextRenderer.draw(buffer, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
                }
                drawScrollArrows(buffer);
                break;
            }
            case 3:
            {
                buffer.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (listTop == -1) {
                    listTop = 142 - (listViewHeight >> 1);
                }
                int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
                for (int row = 0; row < visibleRows; row++) {
                    if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L) {
                        buffer.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    } else {
                        buffer.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    }
                    // The rows show labels 9, 10 and 8, and label 1 is drawn as the title at y 50.
                    switch (scrollIndex + row) {
                        case 0:
                            TextRenderer.setText(Resources.labels[9], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 1:
                            TextRenderer.setText(Resources.labels[10], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 2:
                            TextRenderer.setText(Resources.labels[8], Resources.font, 320, Resources.font.getHeight());
                            break;
                        default:
                            break;
                    }
                    TextRenderer.draw(buffer, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
                }
                drawScrollArrows(buffer);
                TextRenderer.setText(Resources.labels[1], Resources.font, 320, Resources.font.getHeight());
                TextRenderer.draw(buffer, Resources.font, 160, 50, (byte) 1);
                break;
            }
            case 4:
            {
                buffer.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The panel spans y 50 to 225. The help text is laid out 260 wide and 106 high and
                // centred on y 157.
                drawPanel(buffer, 20, 50, 280, 175);
                TextRenderer.setText(Resources.labels[2], Resources.font, 320, Resources.font.getHeight());
                TextRenderer.draw(buffer, Resources.font, 160, 50, (byte) 1);
                // Label 34 is used on touch screens and label 12 otherwise.
                TextRenderer.setText(Resources.labels[Input.touchScreen ? 34 : 12], Resources.smallFont, 260, 106);
                // TextRenderer.scroll limits textScroll, and the value stored back is the one
                // run() steps from on the next key press or swipe.
                textScroll = TextRenderer.scroll(textScroll);
                TextRenderer.draw(buffer, Resources.smallFont, 160, 157 - (TextRenderer.textHeight >> 1), (byte) 1);
                int textTop = 157 - (TextRenderer.textHeight >> 1);

                // Triángulos que indican que hay más texto arriba o abajo.
                if (!TextRenderer.isAtTop() && System.currentTimeMillis() % 500L < 250L) {
                    buffer.setColor(207, 224, 224);
                    // The triangles sit 3 to 7 px above the text's top or below its bottom and
                    // blink on the same 500 ms cycle as the list arrows.
                    buffer.fillTriangle(152, textTop - 3, 168, textTop - 3, 160, textTop - 7);
                }
                if (!TextRenderer.isAtBottom() && System.currentTimeMillis() % 500L < 250L) {
                    buffer.setColor(207, 224, 224);
                    buffer.fillTriangle(152, textTop + TextRenderer.textHeight + 3, 168, textTop + TextRenderer.textHeight + 3, 160, textTop + TextRenderer.textHeight + 7);
                }
                break;
            }
            case 5:
                buffer.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawPanel(buffer, 20, 50, 280, 175);
                TextRenderer.setText(Resources.labels[3], Resources.font, 320, Resources.font.getHeight());
                TextRenderer.draw(buffer, Resources.font, 160, 50, (byte) 1);
                TextRenderer.setText(Resources.labels[13], Resources.smallFont, 320, Resources.smallFont.getHeight());
                TextRenderer.draw(buffer, Resources.smallFont, 160, 118 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
                TextRenderer.setText(Resources.labels[14], Resources.smallFont, 320, Resources.smallFont.getHeight());
                TextRenderer.draw(buffer, Resources.smallFont, 160, 144 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
                TextRenderer.setText(Resources.labels[15], Resources.smallFont, 320, Resources.smallFont.getHeight());
                TextRenderer.draw(buffer, Resources.smallFont, 160, 170 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
                TextRenderer.setText(Resources.labels[16], Resources.smallFont, 320, Resources.smallFont.getHeight() * 3);
                TextRenderer.draw(buffer, Resources.smallFont, 160, 196 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
                break;
            case 6:
            {
                buffer.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (listTop == -1) {
                    listTop = 142 - (listViewHeight >> 1);
                }
                int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
                for (int row = 0; row < visibleRows; row++) {
                    if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L) {
                        buffer.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    } else {
                        buffer.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    }
                    // The three label layouts, chosen by maxLevel, match the three row layouts
                    // that run() uses for this screen.
                    int item = scrollIndex + row;
                    if (Game.maxLevel > 9) {
                        switch (item) {
                            case 0:
                                TextRenderer.setText(Resources.labels[6], Resources.font, 320, Resources.font.getHeight());
                                break;
                            case 1:
                                TextRenderer.setText(Resources.labels[7], Resources.font, 320, Resources.font.getHeight());
                                break;
                            case 2:
                                TextRenderer.setText(Resources.labels[8], Resources.font, 320, Resources.font.getHeight());
                                break;
                            default:
                                break;
                        }
                    } else if (Game.maxLevel > 1) {
                        switch (item) {
                            case 0:
                                TextRenderer.setText(Resources.labels[5], Resources.font, 320, Resources.font.getHeight());
                                break;
                            case 1:
                                TextRenderer.setText(Resources.labels[6], Resources.font, 320, Resources.font.getHeight());
                                break;
                            case 2:
                                TextRenderer.setText(Resources.labels[7], Resources.font, 320, Resources.font.getHeight());
                                break;
                            case 3:
                                TextRenderer.setText(Resources.labels[8], Resources.font, 320, Resources.font.getHeight());
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (item) {
                            case 0:
                                TextRenderer.setText(Resources.labels[6], Resources.font, 320, Resources.font.getHeight());
                                break;
                            case 1:
                                TextRenderer.setText(Resources.labels[8], Resources.font, 320, Resources.font.getHeight());
                                break;
                            default:
                                break;
                        }
                    }
                    TextRenderer.draw(buffer, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
                }
                drawScrollArrows(buffer);
                break;
            }
            // Play and state 8 are drawn by Game.
            case 7:
            case 8:
                Game.paint(buffer);
                break;
            case 9:
            {
                buffer.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (listTop == -1) {
                    listTop = 142 - (listViewHeight >> 1);
                }
                int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
                for (int row = 0; row < visibleRows; row++) {
                    if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L) {
                        buffer.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    } else {
                        buffer.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
                    }
                    // Pause menu rows: label 5, label 17 and label 9.
                    switch (scrollIndex + row) {
                        case 0:
                            TextRenderer.setText(Resources.labels[5], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 1:
                            TextRenderer.setText(Resources.labels[17], Resources.font, 320, Resources.font.getHeight());
                            break;
                        case 2:
                            TextRenderer.setText(Resources.labels[9], Resources.font, 320, Resources.font.getHeight());
                            break;
                        default:
                            break;
                    }
                    TextRenderer.draw(buffer, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
                }
                drawScrollArrows(buffer);
                break;
            }
            case 10:
                paintLanguageMenu(buffer);
                break;
            case 11:
                paintSoundMenu(buffer);
                break;
            case 12:
                paintLevelMenu(buffer);
                break;
            case 13:
                paintNewGameMenu(buffer);
                break;
            case 14:
                paintQuitMenu(buffer);
                break;
            // The scene image is drawn twice, one width apart. As scrollOffset grows from 0 to the
            // width, the second copy fills the gap on the left, so the strip wraps without a seam.
            case 15:
                buffer.setColor(0, 0, 0);
                buffer.fillRect(0, 0, 320, 240);
                if (Resources.sceneImage != null) {
                    buffer.drawImage(Resources.sceneImage, scrollOffset, 240 - Resources.sceneImage.getHeight(), 0);
                    buffer.drawImage(Resources.sceneImage, scrollOffset - Resources.sceneImage.getWidth(), 240 - Resources.sceneImage.getHeight(), 0);
                }
                TextRenderer.draw(buffer, Resources.font, 160 - (loadingWidth >> 1), 120 - (Resources.font.getHeight() >> 1), (byte) 0);
                Game.paintProgress(buffer);
                break;
            // The heading below label 19 is label 26 after a win (result 0) and label 27
            // otherwise. Results 0 to 3 pick the description labels 31, 28, 29 and 30.
            case 16:
                buffer.setColor(0, 0, 0);
                buffer.fillRect(0, 0, 320, 240);
                TextRenderer.setText(Resources.labels[19], Resources.font, 320, Resources.font.getHeight());
                TextRenderer.draw(buffer, Resources.font, 160, 40, (byte) 1);
                if (Game.result == 0) {
                    TextRenderer.setText(Resources.labels[26], Resources.font, 320, Resources.font.getHeight());
                } else {
                    TextRenderer.setText(Resources.labels[27], Resources.font, 320, Resources.font.getHeight());
                }
                TextRenderer.draw(buffer, Resources.font, 160, 80, (byte) 1);
                switch (Game.result) {
                    case 0:
                        TextRenderer.setText(Resources.labels[31], Resources.smallFont, 280, Resources.font.getHeight() << 3);
                        break;
                    case 1:
                        TextRenderer.setText(Resources.labels[28], Resources.smallFont, 280, Resources.font.getHeight() << 3);
                        break;
                    case 2:
                        TextRenderer.setText(Resources.labels[29], Resources.smallFont, 280, Resources.font.getHeight() << 3);
                        break;
                    case 3:
                        TextRenderer.setText(Resources.labels[30], Resources.smallFont, 280, Resources.font.getHeight() << 3);
                        break;
                    default:
                        break;
                }
                if (Game.result == 0) {
                    // On a win, the description is drawn with alignment 0 from x 20 and the score
                    // with alignment 2 at x 300. Otherwise the description uses alignment 1 at x
                    // 160.
                    TextRenderer.draw(buffer, Resources.smallFont, 20, 160, (byte) 0);
                    TextRenderer.setText("" + Game.score, Resources.smallFont, 280, Resources.font.getHeight() << 2);
                    TextRenderer.draw(buffer, Resources.smallFont, 300, 160, (byte) 2);
                } else {
                    TextRenderer.draw(buffer, Resources.smallFont, 160, 160, (byte) 1);
                }
                if (Resources.sceneImage != null) {
                    buffer.drawImage(Resources.sceneImage, scrollOffset, 240 - Resources.sceneImage.getHeight(), 0);
                    buffer.drawImage(Resources.sceneImage, scrollOffset - Resources.sceneImage.getWidth(), 240 - Resources.sceneImage.getHeight(), 0);
                }
                Game.paintProgress(buffer);
                break;
            case 17:
                paintExitMenu(buffer);
                break;
            default:
                break;
        }

        // Iconos de las teclas de función.
        if ((!loadStarted || Game.isReady()) && (gameState != 16 || System.currentTimeMillis() - Game.stateStartTime > 4000L)) {
            if (leftIcon != 0) {
                Image image = getIcon(leftIcon);
                buffer.drawImage(image, iconLeftX - (image.getWidth() >> 1), iconCenterY - (image.getHeight() >> 1), 0);
            }
            if (rightIcon != 0) {
                Image image = getIcon(rightIcon);
                int shakeY = 0;
                int shakeX = 0;
                // El icono tiembla para llamar la atención durante el juego.
                if (gameState == 7 && !Game.finished && Game.warning && System.currentTimeMillis() % 2000L > 1000L) {
                    // The offsets use Random.nextInt() modulo a quarter of the icon's height
                    // (shakeX) or width (shakeY), so they can be negative: a 16 px side gives -3
                    // to 3.
                    shakeX = Game.random.nextInt() % (image.getHeight() >> 2);
                    shakeY = Game.random.nextInt() % (image.getWidth() >> 2);
                }
                buffer.drawImage(image, iconRightX - (image.getWidth() >> 1) + shakeX, iconCenterY - (image.getHeight() >> 1) + shakeY, 0);
            }
        }
        // Si la pantalla no tiene 320 de ancho, se gira la imagen.
        if (getWidth() != 320) {
            // Any display not 320 wide gets the rotated buffer, drawn from the top-left corner.
            graphics.drawRegion(backBuffer, 0, 0, 320, 240, Sprite.TRANS_ROT270, 0, 0, 0);
            return;
        }
        // On a 320-wide display the buffer is copied unchanged to the top-left corner.
        graphics.drawRegion(backBuffer, 0, 0, 320, 240, Sprite.TRANS_NONE, 0, 0, 0);
	}

	/**
	 * Prepara el texto de una de las dos opciones de los menús de confirmación.
	 */
	private static void setChoiceText(int idx)
	{
		// Index 0 sets label 20 and index 1 sets label 21. The screens that call this have two-row
		// lists, so only those two indices reach it; in each of them row 1 is the choice that acts
		// (enable sound, exit, new game, quit).
		switch (idx)
		{
			case 0:
				TextRenderer.setText(Resources.labels[20], Resources.font, 320, Resources.font.getHeight());
				return;
			case 1:
				TextRenderer.setText(Resources.labels[21], Resources.font, 320, Resources.font.getHeight());
				break;
			default:
				break;
		}
	}

	/**
	 * Sound menu: the shared list drawing, with the two choice labels and title label 23.
	 */
	private static void paintSoundMenu(Graphics g)
	{
		g.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (listTop == -1)
		{
			listTop = 142 - (listViewHeight >> 1);
		}

		int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
		for (int row = 0; row < visibleRows; row++)
		{
			if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L)
			{
				g.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}
			else
			{
				g.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}
			// The shared list drawing, with the two choice labels from setChoiceText.
			setChoiceText(scrollIndex + row);
			TextRenderer.draw(g, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
		}
		drawScrollArrows(g);

		TextRenderer.setText(Resources.labels[23], Resources.font, 320, Resources.font.getHeight());
		TextRenderer.draw(g, Resources.font, 160, 50, (byte) 1);
	}

	/**
	 * Exit menu: the same list drawing as the sound menu, with title label 33.
	 */
	private static void paintExitMenu(Graphics g)
	{
		g.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (listTop == -1)
		{
			// The exit menu's window is centred on y 150 rather than the usual 142.
			listTop = 150 - (listViewHeight >> 1);
		}

		int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
		for (int row = 0; row < visibleRows; row++)
		{
			if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L)
			{
				g.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}
			else
			{
				g.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}
			setChoiceText(scrollIndex + row);
			TextRenderer.draw(g, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
		}
		drawScrollArrows(g);

		TextRenderer.setText(Resources.labels[33], Resources.font, 320, Resources.font.getHeight());
		TextRenderer.draw(g, Resources.font, 160, 50, (byte) 1);
	}

	/**
	 * Label 18 is laid out once to measure its height for the panel, and again after the title has
	 * replaced it, because draw uses whichever text was set last.
	 */
	private static void paintNewGameMenu(Graphics g)
    {
         g.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         TextRenderer.setText(Resources.labels[18], Resources.smallFont, 260, 240);
         // The panel starts at y 50, and its height is 25 px for the title plus the text height
         // plus 3.
         drawPanel(g, 20, 50, 280, 25 + TextRenderer.textHeight + 3);
         TextRenderer.setText(Resources.labels[32], Resources.font, 320, Resources.font.getHeight());
         TextRenderer.draw(g, Resources.font, 160, 50, (byte) 1);
         TextRenderer.setText(Resources.labels[18], Resources.smallFont, 260, 240);
         TextRenderer.draw(g, Resources.smallFont, 160, 75, (byte) 1);

         // La lista se centra en el espacio que queda bajo el texto.
         if (listTop == -1)
         {
             // The list is centred in the band from 15 px below the text down to y 225. Text 45
             // high and a 60 px window give 75 + 45 + 15 + (135 - 45) / 2 - 30 = 150.
             listTop = 75 + TextRenderer.textHeight + 15 + (165 - TextRenderer.textHeight - 30 >> 1) - (listViewHeight >> 1);
         }

         int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
         for (int row = 0; row < visibleRows; row++)
         {
             if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L)
             {
                 g.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
             }
             else
             {
                 g.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
             }
             setChoiceText(scrollIndex + row);
             TextRenderer.draw(g, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
         }
         drawScrollArrows(g);
     }

    /**
     * Quit confirmation: the same layout as the new game confirmation, with label 22 as its
     * message.
     */
    private static void paintQuitMenu(Graphics g)
    {
         g.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         TextRenderer.setText(Resources.labels[22], Resources.smallFont, 260, 240);
         drawPanel(g, 20, 50, 280, 25 + TextRenderer.textHeight + 3);
         TextRenderer.setText(Resources.labels[32], Resources.font, 320, Resources.font.getHeight());
         TextRenderer.draw(g, Resources.font, 160, 50, (byte) 1);
         TextRenderer.setText(Resources.labels[22], Resources.smallFont, 260, 240);
         TextRenderer.draw(g, Resources.smallFont, 160, 75, (byte) 1);

         // La lista se centra en el espacio que queda bajo el texto.
         if (listTop == -1)
         {
             listTop = 75 + TextRenderer.textHeight + 15 + (165 - TextRenderer.textHeight - 30 >> 1) - (listViewHeight >> 1);
         }

         int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
         for (int row = 0; row < visibleRows; row++)
         {
             if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L)
             {
                 g.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
             }
             else
             {
                 g.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
             }
             setChoiceText(scrollIndex + row);
             TextRenderer.draw(g, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
         }
         drawScrollArrows(g);
     }

	/**
	 * Language menu: row 0 shows the language picked by languageIndex, flanked by arrows; row 1
	 * shows label 8.
	 */
	private static void paintLanguageMenu(Graphics g)
	{
		g.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (listTop == -1)
		{
			listTop = 142 - (listViewHeight >> 1);
		}

		int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
		for (int row = 0; row < visibleRows; row++)
		{
			if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L)
			{
				g.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}
			else
			{
				g.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}

			switch (scrollIndex + row)
			{
				case 0:
					// languageIndex 0 to 2 selects labels 35 to 37.
					TextRenderer.setText(Resources.labels[35 + languageIndex], Resources.font, 320, Resources.font.getHeight());
					break;
				case 1:
					TextRenderer.setText(Resources.labels[8], Resources.font, 320, Resources.font.getHeight());
					break;
				default:
					break;
			}
			TextRenderer.draw(g, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
		}
		drawScrollArrows(g);

		// Pintar las flechas de opción a ambos lados
		Resources.arrowSprite.setFrame(getSelectedIndex() == 0 ? 2 : 0);
		// The left arrow sits one sixteenth of the selector width in from the selector's left edge
		// and is centred on the first visible row. The right arrow mirrors it and takes the same y
		// through getY.
		Resources.arrowSprite.setPosition(160 - (Resources.selectorImage.getWidth() >> 1) + (Resources.selectorImage.getWidth() >> 4),
				listTop + startY + (itemHeight >> 1) - (Resources.arrowSprite.getHeight() >> 1));
		Resources.arrowSprite.paint(g);

		// The right arrow uses frame 3 or 1 in the same way, so both arrows change look together
		// when row 0 is selected.
		Resources.arrowSprite.setFrame(getSelectedIndex() == 0 ? 3 : 1);
		Resources.arrowSprite.setPosition(160 + (Resources.selectorImage.getWidth() >> 1) - (Resources.selectorImage.getWidth() >> 4) - Resources.arrowSprite.getWidth(), Resources.arrowSprite.getY());
		Resources.arrowSprite.paint(g);

		TextRenderer.setText(Resources.labels[24], Resources.font, 320, Resources.font.getHeight());
		TextRenderer.draw(g, Resources.font, 160, 50, (byte) 1);
	}

	/**
	 * Level select: row 0 shows label 19 followed by selectedLevel, and row 1 shows label 8.
	 */
	private static void paintLevelMenu(Graphics g)
	{
		g.drawImage(Resources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (listTop == -1)
		{
			listTop = 142 - (listViewHeight >> 1);
		}

		int startY = !scrollUpAllowed && !scrollDownAllowed ? 0 : arrowHeight + rowGap;
		for (int row = 0; row < visibleRows; row++)
		{
			if (row == selectionOffset && System.currentTimeMillis() % 239L > 119L)
			{
				g.drawImage(Resources.selectorImage, 160 - (Resources.selectorImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}
			else
			{
				g.drawImage(Resources.buttonImage, 160 - (Resources.buttonImage.getWidth() >> 1), listTop + startY + (itemHeight + rowGap) * row, 0);
			}

			switch (scrollIndex + row)
			{
				case 0:
					// The level number is appended to the label and laid out as one line.
					TextRenderer.setText(Resources.labels[19] + " " + Game.selectedLevel, Resources.font, 320,
							Resources.font.getHeight());
					break;
				case 1:
					TextRenderer.setText(Resources.labels[8], Resources.font, 320, Resources.font.getHeight());
					break;
				default:
					break;
			}
			TextRenderer.draw(g, Resources.font, 160, listTop + startY + (rowGap + itemHeight) * row + itemTextOffset, (byte) 1);
		}
		drawScrollArrows(g);

		// Pintar las flechas de opción a ambos lados
		if (Game.maxLevel > 2)
		{
			// The arrows appear only when maxLevel is above 2. With maxLevel 2, the wrap in run()
			// keeps selectedLevel at 1 (right: 2 equals maxLevel and goes back to 1; left: 0
			// becomes 0 + 1 = 1), so there is nothing to cycle.
			Resources.arrowSprite.setFrame(getSelectedIndex() == 0 ? 2 : 0);
			Resources.arrowSprite.setPosition(160 - (Resources.selectorImage.getWidth() >> 1) + (Resources.selectorImage.getWidth() >> 4),
					listTop + startY + (itemHeight >> 1) - (Resources.arrowSprite.getHeight() >> 1));
			Resources.arrowSprite.paint(g);

			Resources.arrowSprite.setFrame(getSelectedIndex() == 0 ? 3 : 1);
			Resources.arrowSprite.setPosition(160 + (Resources.selectorImage.getWidth() >> 1) - (Resources.selectorImage.getWidth() >> 4) - Resources.arrowSprite.getWidth(), Resources.arrowSprite.getY());
			Resources.arrowSprite.paint(g);
		}
	}

	/**
	 * Obtiene el icono de una tecla de función. Devuelve nulo si el tipo no es válido.
	 */
	private static Image getIcon(byte type)
	{
		// Types 1 to 6 map to iconOne to iconSix. paint() calls this only for a non-zero type, and
		// run() only assigns 1 to 6.
		switch (type)
		{
			case 1: return Resources.iconOne;
			case 2: return Resources.iconTwo;
			case 3: return Resources.iconThree;
			case 4: return Resources.iconFour;
			case 5: return Resources.iconFive;
			case 6: return Resources.iconSix;
			default: return null;
		}
	}

	/**
	 * Cambia de estado tras esperar el tiempo indicado y reconfigura la lista del menú.
	 */
	public static void setState(byte idx, int time)
	{
		// A change happens only once frameCounter exceeds time / 1000: on the first call for any
		// time under 1000, on the second call for 1000. The thread then sleeps for time ms before
		// switching, so the whole loop, drawing included, pauses for that long.
		if (++frameCounter > time / 1000) {
			try
			{
				Thread.sleep(time);
			}
			catch (Exception e)
			{
			}
			gameState = idx;
			// Resources are unloaded and loaded again on every state change.
			Resources.unload();
			Resources.load();

			byte listSize;
			// Determina el tamaño de la lista
			switch (gameState)
			{
				// Several lists lose their last row without a touch screen. In each case that row
				// is the one run() maps to going back or, on the main menu, to the exit menu,
				// which key users reach with the soft key or back instead.
				case 2:
					listSize = (byte) (5 - (!Input.touchScreen ? 1 : 0));
					break;
				case 3:
					listSize = (byte) (3 - (!Input.touchScreen ? 1 : 0));
					break;
				case 6:
					listSize = Game.maxLevel > 9 ? (byte) (3 - (!Input.touchScreen ? 1 : 0))
							: Game.maxLevel > 1 ? (byte) (4 - (!Input.touchScreen ? 1 : 0)) : (byte) (2 - (!Input.touchScreen ? 1 : 0));
					break;
				case 9:
					listSize = 3;
					break;
				case 10:
					// The language menu has two rows only when opened from options, so subState
					// must be set before this call.
					listSize = subState == 3 ? (byte) (2 - (!Input.touchScreen ? 1 : 0)) : (byte) 1;
					break;
				case 11:
					listSize = 2;
					break;
				case 12:
					listSize = (byte) (2 - (!Input.touchScreen ? 1 : 0));
					break;
				case 13:
					listSize = 2;
					break;
				case 14:
					listSize = 2;
					break;
				case 17:
					listSize = 2;
					break;
				default:
					// Screens without a list get 0 rows. listFullHeight then comes out as -rowGap,
					// which fits, so visibleRows is 0 and no rows are drawn.
					listSize = 0;
					break;
			}

			// Las medidas de los menús se calculan una sola vez
			if (!layoutInitialized)
			{
				// The measures come from the button and arrow images on the first change and are
				// kept from then on. rowGap is half a button height on touch screens and an eighth
				// otherwise: a 30 px button gives 15 or 3.
				itemHeight = Resources.buttonImage.getHeight();
				itemTextOffset = itemHeight - Resources.font.getHeight() >> 1;
				rowGap = Resources.buttonImage.getHeight() >> (Input.touchScreen ? 1 : 3);
				arrowHeight = Resources.markerSprite.getHeight();
				arrowWidth = Resources.markerSprite.getWidth();
				// 135 px is the height of the list area, which starts at y 75.
				listAreaHeight = 135;
				layoutInitialized = true;
			}

			// listTop -1 makes the next paint place the list, and until then the touch handlers
			// ignore it.
			listTop = -1;
			selectionOffset = 0;
			scrollIndex = 0;
			totalRows = listSize;
			// For example, five 30 px rows with 15 px gaps need 150 + 60 = 210 px.
			listFullHeight = listSize * itemHeight + (totalRows - 1) * rowGap;

			// With arrowHeight 10, 210 exceeds 135, so (135 - 30 - 50) / 45 + 1 = 2 rows show.
			// Without a touch screen, four rows need 120 + 9 = 129 px, which fits.
			if (listAreaHeight < listFullHeight)
			{
				// Sólo caben algunas filas junto con las flechas.
				visibleRows = (byte) ((listAreaHeight - itemHeight - (rowGap + arrowHeight << 1)) / (itemHeight + rowGap) + 1);
			}
			else
			{
				// Todas las filas están visibles.
				visibleRows = totalRows;
			}

			// A scrolling window holds its rows, both arrows and a rowGap above, between and below
			// the rows: 2 rows give 60 + 20 + 45 = 125.
			if (visibleRows == totalRows)
			{
				listViewHeight = listFullHeight;
			}
			else
			{
				listViewHeight = visibleRows * itemHeight + (arrowHeight << 1) + rowGap * (visibleRows + 1);
			}

			scrollUpAllowed = false;
			// A new list always starts at its top, so only the down arrow can be active.
			scrollDownAllowed = visibleRows != totalRows;

			resetSelection();
			// The pointer is reset and both Game soft-key touch flags are cleared, so the new
			// screen starts with no touch state from the old one.
			Input.resetPointer();
			Game.rightSoftTouched = false;
			Game.leftSoftTouched = false;
			// The icons are cleared here, and when the call comes from run(), the icon switch sets
			// them again for the new state in the same pass.
			rightIcon = 0;
			leftIcon = 0;
			// frameCounter restarts at 0, so the next delayed change counts its own calls.
			frameCounter = 0;
		}
	}

	/**
	 * Dibuja el panel con borde usado por varios menús. Sólo la altura varía.
	 */
	private static void drawPanel(Graphics g, int left, int top, int width, int height)
	{
		// Rellenar el fondo del panel
		g.setClip(20, 50, 280, height);
		// The tile loops run to x 300 and y height + 50 inclusive, so the last tiles overhang and
		// are cut by the clip.
		for (int x = 20; x <= 300; x += Resources.tileImage.getWidth())
		{
			for (int y = 50; y <= height + 50; y += Resources.tileImage.getHeight())
			{
				g.drawImage(Resources.tileImage, x, y, 0);
			}
		}

		// Bordes superior e inferior
		g.setClip(0, 0, 320, 240);
		// setClip replaces the clip, so after the full-screen reset this reads y 0 and height 240,
		// leaving a clip from x 20 to 300 over the whole height.
		g.setClip(20, g.getClipY(), 280, g.getClipHeight());
		for (int x = 20; x <= 300; x += Resources.borderTop.getWidth())
		{
			g.drawImage(Resources.borderTop, x, 50 - Resources.borderTop.getHeight(), 0);
			// Top border tiles sit just above y 50, and bottom ones start at y 50 + height.
			g.drawImage(Resources.borderTop, x, height + 50, 0);
		}

		// Bordes izquierdo y derecho
		g.setClip(0, 0, 320, 240);
		// The sides work the same way: the clip becomes y 50 to 50 + height across the full width.
		g.setClip(g.getClipX(), 50, g.getClipWidth(), height);
		for (int y = 50; y <= height + 50; y += Resources.borderSide.getHeight())
		{
			g.drawImage(Resources.borderSide, 20 - Resources.borderSide.getWidth(), y, 0);
			g.drawImage(Resources.borderSide, 300, y, 0);
		}

		// Dibujar las esquinas
		g.setClip(0, 0, 320, 240);
		// The corners are pulled out by one and a half border heights: an 8 px border gives 12.
		int cornerOffset = Resources.borderTop.getHeight() * 3 >> 1;
		// Frame 3 is drawn top-left, 2 top-right, 1 bottom-left and 0 bottom-right. The clip is
		// left full-screen when this method returns.
		Resources.cornerSprite.setFrame(3);
		Resources.cornerSprite.setPosition(20 - cornerOffset, 50 - cornerOffset);
		Resources.cornerSprite.paint(g);

		Resources.cornerSprite.setFrame(2);
		Resources.cornerSprite.setPosition(300 - Resources.cornerSprite.getWidth() + cornerOffset, 50 - cornerOffset);
		Resources.cornerSprite.paint(g);

		Resources.cornerSprite.setFrame(1);
		Resources.cornerSprite.setPosition(20 - cornerOffset, height + 50 - Resources.cornerSprite.getWidth() + cornerOffset);
		Resources.cornerSprite.paint(g);

		Resources.cornerSprite.setFrame(0);
		Resources.cornerSprite.setPosition(300 - Resources.cornerSprite.getWidth() + cornerOffset, height + 50 - Resources.cornerSprite.getWidth() + cornerOffset);
		Resources.cornerSprite.paint(g);
	}

	/**
	 * Calcula cuántos ticks han pasado y espera hasta el siguiente si no ha pasado ninguno.
	 */
	private static void waitNextFrame()
	{
		// frameSkip is the whole number of 50 ms ticks since nextFrameTime, capped at 5. With the
		// clock at 1180 and nextFrameTime at 1000, 180 / 50 = 3, and nextFrameTime becomes 1150.
		if ((frameSkip = (int) (((lastFrameTime = System.currentTimeMillis()) - nextFrameTime) / frameInterval)) > 5)
		{
			frameSkip = 5;
		}

		// If no tick has passed yet, the loop yields until 50 ms past nextFrameTime and counts one
		// tick. With nextFrameTime 1000 and the clock at 1020, it spins to 1050 and nextFrameTime
		// becomes 1050.
		if (frameSkip == 0)
		{
			frameSkip = 1;
			while (System.currentTimeMillis() - nextFrameTime < frameInterval)
			{
				Thread.yield();
			}
		}

		// nextFrameTime moves by whole ticks rather than to the clock, so time lost between passes
		// is made up by larger frameSkip values on later passes.
		nextFrameTime += frameSkip * frameInterval;
	}

	/**
	 * Key and pointer callbacks arrive from the platform and only pass events to Input, which
	 * run() reads once per pass.
	 */
	protected final void keyPressed(int keyCode)
	{
		Input.keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		Input.keyReleased(keyCode);
	}

	/**
	 * Repeats are ignored; run() treats a held key as a single press until it is released.
	 */
	protected final void keyRepeated(int keyCode)
	{
	}

	protected final void pointerDragged(int x, int y)
	{
		Input.pointerDragged(x, y);
	}

	protected final void pointerPressed(int x, int y)
	{
		Input.pointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		Input.pointerReleased(x, y);
	}

    /**
     * Sound resumes whenever the canvas becomes visible again.
     */
    public final void showNotify()
    {
        Sound.resume();
    }

    /**
     * Sound is stopped whenever the canvas is hidden. During unfinished play, the game also goes
     * to the pause menu, whose resume path restarts the clock and doubles the volume again.
     */
    public final void hideNotify()
    {
        Sound.stop(false);
        // Si se oculta durante la partida, se pasa al menú de pausa
        if (gameState == 7 && !Game.finished) {
            // The volume is halved here and doubled on resume: 30 becomes 15 and then 30 again.
            Sound.setVolume(Sound.getVolume() >> 1);
            Game.running = false;
            setState((byte) 9, 1);
            Resources.loadLabels(0);
        }
    }
}
