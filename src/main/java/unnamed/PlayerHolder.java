package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The playback control view: it holds the current player, sets it to the default volume, and
 * skips back or forward in it.
 */
public final class PlayerHolder extends Widget {
    /** How far one skip moves, in microseconds. */
    static final long SKIP = 5000000L;
    private Player player;

    public PlayerHolder() {
        setUiId("PlayerControl");
    }

    /** MediaCapabilities.volumeLevel, 0 to 10, becomes the player's level, 0 to 100. */
    public final void setPlayer(Player player) {
        this.player = player;
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        // A player without a volume control keeps its own level; e.g. level 5 becomes 50.
        if (volume != null) volume.setLevel(MediaCapabilities.volumeLevel * 10);
    }

    public final void skipForward() {
        skip(SKIP);
    }

    public final void skipBack() {
        skip(-SKIP);
    }

    private void skip(long by) {
        // Nothing happens without a player or once it is closed, since setMediaTime on a closed
        // player throws IllegalStateException.
        if (player == null || player.getState() == Player.CLOSED) return;
        try {
            // A skip back is clamped at 0. SKIP is five seconds.
            player.setMediaTime(Math.max(0, player.getMediaTime() + by));
        } catch (MediaException e) {
            // A failed skip is only logged.
            MediaCapabilities.errorLog += "PlayerHolder:skip():" + e.toString() + "\n";
        }
    }

    protected Dimension createLayoutState() {
        return new Dimension(36, 14);
    }

    /** Two arrows: back on the left, forward on the right. */
    public final void paint(Graphics g) {
        int cy = getY() + getHeight() / 2;
        int x = getX() + 4;
        g.setColor(0);
        for (int i = 0; i < 6; i++) {
            g.drawLine(x + i, cy - i, x + i, cy + i);
            g.drawLine(getX() + getWidth() - 5 - i, cy - i, getX() + getWidth() - 5 - i, cy + i);
        }
    }
}
