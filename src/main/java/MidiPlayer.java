import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI tune through MMAPI. A tune that cannot be loaded or played stays silent, so
 * callers never get null and never see an exception.
 */
public final class MidiPlayer {
    /**
     * Null once loading or starting has failed; every method then does nothing.
     */
    private Player player;

    private MidiPlayer(Player player) {
        this.player = player;
    }

    public static MidiPlayer load(String name) {
        Player p = null;
        try {
            InputStream in = MidiPlayer.class.getResourceAsStream(name);
            p = Manager.createPlayer(in, "audio/midi");
            p.realize();
            p.prefetch();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Music ").append(name).append(": ").append(ex).toString());
            // A player made but not realized or prefetched is dropped too, so the tune stays
            // silent.
            p = null;
        }
        return new MidiPlayer(p);
    }

    /**
     * Starts the tune unless it is already playing; paint calls this every frame.
     */
    public void play(boolean loop) {
        // Returning while STARTED keeps the per-frame calls from restarting the tune or resetting
        // its loop count.
        if (player == null || player.getState() == Player.STARTED) {
            return;
        }
        try {
            // A loop count of -1 repeats without end; 1 plays the tune once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception ex) {
            // A tune that fails to start is given up: later calls return at once.
            player = null;
        }
    }

    public void stop() {
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    public void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
