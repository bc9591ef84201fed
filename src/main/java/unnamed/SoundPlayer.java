/*
 * Manages a fixed set of sound clips addressed by position. Parallel arrays give each clip's
 * resource path, its format index (0 for wav, 1 for midi, as formatIndex returns) and whether it
 * is enabled. load creates, realizes and prefetches a player, while play, stop and unload act on
 * it and skip disabled clips. The last played index and loop count are kept so replay can repeat
 * them.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private static final String[] MIME_TYPES = new String[]{"audio/x-wav", "audio/midi"};
    private String[] sources;
    private int[] types;
    private boolean[] enabled;
    private int count;
    private Player[] players;
    private int currentIndex;
    private int currentLoop;

    public SoundPlayer(String[] sources, int[] types, boolean[] enabled) {
        this.sources = sources;
        this.types = types;
        this.enabled = enabled;
        count = this.sources.length;
        players = new Player[count];
        // Stays -1 until a play succeeds, so a replay before that fails on the array index and is
        // only logged.
        currentIndex = -1;
        currentLoop = 0;
    }

    public final boolean load(int i) {
        try {
            if (!enabled[i]) {
                return false;
            }
            // Reloading closes the previous player first, so each slot holds at most one player.
            if (players[i] != null) {
                unload(i);
            }
            InputStream is = getClass().getResourceAsStream(sources[i]);
            // types[i] indexes MIME_TYPES, so it must be 0 or 1. A -1 from formatIndex throws
            // here, and the exception is logged and load returns false.
            players[i] = Manager.createPlayer(is, MIME_TYPES[types[i]]);
            players[i].realize();
            players[i].prefetch();
            return true;
        } catch (Exception ex) {
            Logger.log("Player::load(" + i + ") : " + ex);
            return false;
        }
    }

    public final void play(int i, int loops) {
        try {
            // A clip that is already playing is not restarted. A player that was never loaded
            // throws here, and the exception is only logged.
            if (enabled[i] && players[i].getState() != Player.STARTED) {
                // In MMAPI a loop count of 0 is rejected and -1 loops forever, so 0 is turned into
                // a single play.
                if (loops == 0) {
                    loops = 1;
                }
                players[i].setLoopCount(loops);
                players[i].start();
                currentIndex = i;
                currentLoop = loops;
            }
        } catch (Exception ex) {
            Logger.log("Player::play(" + i + ") : " + ex);
        }
    }

    public final void stop(int i) {
        try {
            if (enabled[i]) {
                players[i].stop();
            }
        } catch (Exception e) {
            Logger.log("Player::stop(" + i + ") : " + e);
        }
    }

    public final void stopAll() {
        for (int i = 0; i < count; i++) {
            // The null check avoids a logged exception for clips that were never loaded.
            if (enabled[i] && players[i] != null) {
                stop(i);
            }
        }
    }

    public final void unload(int i) {
        try {
            if (enabled[i]) {
                stop(i);
                players[i].close();
                players[i] = null;
            }
        } catch (Exception e) {
            Logger.log("Player::clear(" + i + ") : " + e);
        }
    }

    public final void unloadAll() {
        for (int i = 0; i < count; i++) {
            if (enabled[i] && players[i] != null) {
                unload(i);
            }
        }
    }

    public final void loadAll() {
        for (int i = 0; i < count; i++) {
            load(i);
        }
    }

    public static final int formatIndex(String format) {
        if ("wav".equals(format)) {
            return 0;
        }
        if ("mid".equals(format)) {
            return 1;
        }
        return -1;
    }

    public final void replay() {
        play(currentIndex, currentLoop);
    }
}
