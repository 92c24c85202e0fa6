package com.kitmaker.thiefrunner.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Input;
import unnamed.Sound;

/**
 * The start: the host creates this MIDlet and calls startApp. The canvas thread runs the game and
 * ends the MIDlet itself.
 */
public final class ThiefRunnerMidlet extends MIDlet {
    public static ThiefRunnerMidlet ms_vMIDlet;
    public static GameCanvas ms_vMain;
    /** True on a J9 VM, whose game loop runs Sound.update() itself instead of a sound thread. */
    public static boolean playMusicMyself;

    public ThiefRunnerMidlet() {
        ms_vMIDlet = this;
    }

    protected void startApp() {
        // startApp comes again after every pause; the game is set up only once.
        if (ms_vMain != null) {
            return;
        }
        ms_vMain = new GameCanvas();
        Display.getDisplay(this).setCurrent(ms_vMain);
        Input.initPointer();
        String vm = System.getProperty("java.vm.name");
        playMusicMyself = vm != null && vm.indexOf("J9") != -1;
        // Building the instance gives Sound its mode.
        Sound sound = new Sound();
        if (!playMusicMyself) {
            new Thread(sound).start();
        }
        GameCanvas.nextFrameTime = System.currentTimeMillis();
        new Thread(ms_vMain).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
