/*
 * Plays music, jingles and effects from bundled MIDI resources through one MMAPI Player. Callers
 * queue work with playMusic, stop, resume, enable and disable, and a later pass of processPending
 * and then updatePlayback creates, starts or stops the Player. Tracks 0 and 1 record themselves in
 * previousTrack, so while restartPending is set, an ended track is started again by restoreTrack.
 * A jingle records -1, and an effect records the music queued with it, so that music can return
 * after the effect.
 */
package unnamed;

import com.kitmaker.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * All state is static. The public methods only set flags and pendingAction, and the Player work
 * happens in processPending and updatePlayback. Those run either on this object's thread through
 * run() or from the caller's loop through update(). Each request overwrites pendingAction, so only
 * the last request made before an update pass is handled.
 */
public final class Sound implements Runnable {
    private static boolean rewindOnPlay;
    private static boolean stopRequested;
    private static boolean volumeEnabled;
    private static boolean fadeEnabled;
    private static boolean active;
    /**
     * When true, a finished or missing player is replaced with previousTrack on the next pass;
     * when false, updatePlayback stops any playing player.
     */
    private static boolean restartPending;
    /**
     * While this is false, playMusic leaves restartPending alone, so its case-3 request runs
     * applyTrack only if restartPending was already true.
     */
    private static boolean loopEnabled;
    private static VolumeControl volumeControl;
    private static int volumeLevel;
    private static byte soundMode;
    /**
     * The track number is the index into this array; applyTrack loads "/" + name + ".mid", and its
     * currentTrack < 6 check keeps the index in range.
     */
    private static final String[] trackNames = new String[]{"mainMenu", "chaseGame", "beginLevel", "loseLevel", "smsFx", "klaxonFx"};
    private static Player currentPlayer;
    private static Player[] playerPool;
    private static boolean running;
    private static long lastUpdate;
    private static byte pendingAction;
    /**
     * The track requested by playMusic or restoreTrack; applyTrack sets it to -1 once used.
     */
    private static byte currentTrack;
    /**
     * The track that restoreTrack plays again, or -1 for none.
     */
    private static byte previousTrack;
    /**
     * A music index (0 or 1) from playMusic, used by applyTrack only when the request being
     * applied is an effect. Example: playMusic(0) then playMusic(4) before a pass leaves
     * pendingAction 3, currentTrack 4 and queuedTrack 0, so the effect plays, previousTrack
     * becomes 0, and a later restore replays track 0.
     */
    private static byte queuedTrack;
    /**
     * The track of the Player now held; -1 makes applyTrack build a new Player even for the same
     * index.
     */
    private static byte lastPlayedTrack;
    private static boolean bufferReady;
    private static boolean fadeOut;
    private static boolean interruptible;
    private static boolean muteRequested;
    private static boolean resumeAfterCall;
    private static boolean duckVolume;
    private static boolean preloaded;
    private static boolean retryOnError;
    private static boolean streamStarted;
    private static boolean pauseOnFocusLoss;

    static {
        bufferReady = false;
        fadeOut = false;
        interruptible = false;
        muteRequested = false;
        resumeAfterCall = false;
        duckVolume = false;
        preloaded = false;
        retryOnError = false;
        streamStarted = false;
        pauseOnFocusLoss = false;
        rewindOnPlay = true;
        stopRequested = false;
        volumeEnabled = true;
        fadeEnabled = false;
        active = false;
        restartPending = false;
        loopEnabled = true;
        soundMode = 0;
    }

    /**
     * soundMode becomes 1 (MIDI) only here. Until an instance is built, soundMode stays 0,
     * applyTrack creates no player and enable does nothing.
     */
    public Sound() {
        soundMode = 1;
        running = true;
        active = false;
        // Volume starts at the top of setVolume's 0-20 range.
        volumeLevel = 20;
        queuedTrack = -1;
        lastPlayedTrack = 0;
        pendingAction = 0;
    }

    public static void close() {
        // This only flips the flag; players are closed by run after its loop ends, or by the next
        // update call.
        running = false;
    }

    private static void stopAllPlayers() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                currentPlayer.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            currentPlayer = null;
        }
        if (playerPool != null) {
            // Each non-null slot among the first four is stopped, closed and nulled, so a repeated
            // call finds nothing left to close.
            for (int i = 0; i < 4; i++) {
                if (playerPool[i] != null) {
                    try {
                        playerPool[i].stop();
                        playerPool[i].close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    playerPool[i] = null;
                }
            }
        }
    }

    public static int getVolume() {
        return volumeLevel;
    }

    public static void setVolume(int level) {
        if (volumeEnabled) {
            if (volumeLevel != level) {
                // The change check uses the unclamped value, so level 25 at volume 20 still runs
                // and sets 20 again.
                volumeLevel = level < 0 ? 0 : level > 20 ? 20 : level;
                if (volumeControl != null) {
                    volumeControl.setLevel(volumeLevel);
                }
            }
        }
    }

    public static void enable() {
        if (soundMode != 0) {
            active = true;
            // Code 4 has no case in processPending but is nonzero, so it forces an immediate pass
            // in which updatePlayback restarts or stops the player. Clearing lastPlayedTrack makes
            // the next play build a fresh Player.
            pendingAction = 4;
            lastPlayedTrack = -1;
        }
    }

    public static void disable() {
        // With active false, that pass stops a started player without closing it.
        pendingAction = 4;
        active = false;
    }

    public static void stop(boolean shouldLoop) {
        pendingAction = 2;
        loopEnabled = shouldLoop;
        // Clearing restartPending makes the following pass stop a playing player rather than
        // restart it.
        restartPending = false;
    }

    public static void resume() {
        pendingAction = 1;
    }

    public static void playMusic(byte trackIndex) {
        // Only music indices are kept for return after an effect.
        if (trackIndex < 2) {
            queuedTrack = trackIndex;
        }
        pendingAction = 3;
        currentTrack = trackIndex;
        if (loopEnabled) {
            restartPending = true;
        }
    }

    private static void stopIfStarted() {
        // Only a playing player is stopped.
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
            try {
                currentPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void restoreTrack() {
        // When previousTrack is -1, the request has priority 0, nothing plays, and lastPlayedTrack
        // ends at -1. restartPending stays true, so each pass repeats this call until stop clears
        // it.
        currentTrack = previousTrack;
        lastPlayedTrack = -1;
        restartPending = true;
        applyTrack();
    }

    private static void applyTrack() {
        if (active) {
            // 0: none, 1: music (indices 0-1), 2: jingle (2-3), 3: effect (4+)
            int trackPriority;
            if (currentTrack >= 4) {
                trackPriority = 3;
            } else if (currentTrack >= 2) {
                trackPriority = 2;
            } else if (currentTrack >= 0) {
                trackPriority = 1;
            } else {
                trackPriority = 0;
            }
            // Music remembers itself so that it loops, a jingle leaves nothing to return to, and
            // an effect passes on the music queued with it.
            if (trackPriority == 1) {
                previousTrack = currentTrack;
            } else if (trackPriority != 3) {
                previousTrack = -1;
            } else {
                previousTrack = queuedTrack;
            }
            queuedTrack = -1;
            if (currentTrack < 6 && trackPriority > 0) {
                try {
                    // A repeat of the same music track reuses its Player and is only rewound and
                    // restarted, while each effect request gets a new Player.
                    if (lastPlayedTrack != currentTrack || trackPriority == 3) {
                        if (currentPlayer != null) {
                            currentPlayer.stop();
                            currentPlayer.close();
                            currentPlayer = null;
                        }
                        switch (soundMode) {
                            case 1:
                                currentPlayer = Manager.createPlayer(ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + trackNames[currentTrack] + ".mid"), "audio/midi");
                                break;
                            case 2:
                                currentPlayer = Manager.createPlayer(ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + trackNames[currentTrack] + ".ogg"), "audio/x-wav");
                                break;
                            default:
                                break;
                        }
                        if (currentPlayer != null) {
                            try {
                                // getControl needs a realized Player, so realize comes first, and
                                // prefetch follows before start.
                                currentPlayer.realize();
                                if (volumeEnabled) {
                                    volumeControl = (VolumeControl) currentPlayer.getControl("VolumeControl");
                                    volumeControl.setLevel(volumeLevel);
                                }
                                currentPlayer.prefetch();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    if (currentPlayer != null) {
                        if (rewindOnPlay) {
                            currentPlayer.setMediaTime(0);
                        }
                        currentPlayer.start();
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            // Stored so that the next request for the same music index reuses the Player.
            lastPlayedTrack = currentTrack;
            // The request is consumed, and currentTrack stays -1 until the next playMusic or
            // restoreTrack.
            currentTrack = -1;
        }
    }

    private static void processPending() {
        // Read once into a local, so a request arriving during the switch cannot change which case
        // runs.
        byte action = pendingAction;
        if (action != 0) {
            // This is cleared for every code, including 4, which has no case. It is cleared before
            // the work, so a request made meanwhile waits for the next pass.
            pendingAction = 0;
            switch (action) {
                case 1:
                    restoreTrack();
                    break;
                case 2:
                    stopIfStarted();
                    break;
                case 3:
                    if (restartPending) {
                        applyTrack();
                    }
                    break;
            }
        }
    }

    private static void updatePlayback() {
        if (active) {
            // A Player that is null or no longer STARTED, such as one that reached its end, is
            // replaced by replaying previousTrack. This is how music loops, with a gap of up to
            // about a second from the pass interval.
            if (restartPending && (currentPlayer == null || currentPlayer.getState() != Player.STARTED)) {
                restoreTrack();
            }
            if (!restartPending) {
                stopIfStarted();
            }
            return;
        }
        // While sound is inactive, the Player is only stopped; it stays open.
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
            try {
                currentPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The loop never sleeps and only yields. A pass runs once a second, or immediately when a
     * request is pending. After close() ends the loop, every player is closed.
     */
    public final void run() {
        lastUpdate = System.currentTimeMillis();
        while (running) {
            // A nonzero pendingAction skips the one-second wait, so a request is handled on the
            // next loop turn.
            if (System.currentTimeMillis() - lastUpdate > 1000 || pendingAction != 0) {
                processPending();
                updatePlayback();
                // The timer restarts after the work, so the next second counts from the end of
                // this pass.
                lastUpdate = System.currentTimeMillis();
            }
            Thread.yield();
        }
        stopAllPlayers();
    }

    /**
     * This is a single-pass form of run() for callers without a sound thread. After close(),
     * every call closes all players.
     */
    public static void update() {
        if (running) {
            if (System.currentTimeMillis() - lastUpdate > 1000 || pendingAction != 0) {
                processPending();
                updatePlayback();
                lastUpdate = System.currentTimeMillis();
            }
            return;
        }
        stopAllPlayers();
    }
}
