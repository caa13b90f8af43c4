package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaPlayerWrapper implements Runnable,
        PlayerListener {
    private Player player; // the player
    private byte[] mediaData = null; // rawdata of audio
    private String mimeType = "mp3"; // stores the MIME type
    private InputStream mediaStream = null; // audiodata converted into a stream
    private PlayerHolder owner; // receives the created player
    private PlaybackCallback listener; // notified about playback state changes
    private PlaybackController controller; // Controls everything that keeps track of the current playback state
    private boolean prepared = false; // if the player is set up and ready to play back
    private boolean threaded = true; // if the player is started on a separate thread



    //<editor-fold desc="Construction">

    public MediaPlayerWrapper(PlayerHolder owner, PlaybackCallback listener,
                       LyricComponent display, LyricComponent detailDisplay) {
        this.owner = owner;
        this.listener = listener;
        controller = new PlaybackController(listener, display, detailDisplay);
    }

    public final void setPlaylist(Vector playlist) {
        controller.setLyricLines(playlist);
    }

    //</editor-fold>

    //<editor-fold desc="DataManipulation">

    public final void setMediaData(byte[] data) {
        mediaData = data;
    }

    public final void reset(boolean complete) {
        // The complete flag is ignored; the controller is always fully reset and the next play()
        // is threaded again.
        controller.onEndOfMedia();
        threaded = true;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Maps the short type name to a content type supported by the device.
     *
     * @return the content type to create the player with
     */
    private String resolveMimeType() {
        String result = mimeType;

        if (mimeType.equals("mp3")) {
            // "mp3" is replaced with "audio/mp3" only when the device lists that type; otherwise
            // the short name is passed to createPlayer unchanged.
            int index = MediaCapabilities.getSupportedTypes().indexOf("audio/mp3");
            if (index >= 0) {
                result = "audio/mp3";
            }
        }
        if (mimeType.equals("midi")) {
            int index = MediaCapabilities.getSupportedTypes().indexOf("audio/midi");
            if (index >= 0) {
                result = "audio/midi";
            } else {
                // The lookup uses "sp-midi" while the result is "audio/sp-midi".
                index = MediaCapabilities.getSupportedTypes().indexOf("sp-midi");
                if (index >= 0) {
                    result = "audio/sp-midi";
                }
            }
        }

        return result;
    }

    //</editor-fold>

    //<editor-fold desc="Playback Control">

    /**
     * Starts the prefetched player.
     */
    public final void run() {
        // Only a prefetched player is started; if stop() already ran or initPlayer() failed, the
        // thread does nothing. The player is read once, as stop() may clear it meanwhile.
        Player prefetched = player;
        if (prefetched != null && prefetched.getState() == Player.PREFETCHED) {
            try {
                prefetched.start();
            } catch (Exception e) {
                MediaCapabilities.errorLog = new StringBuffer().append(MediaCapabilities.errorLog).append("KaraPlayer:run()").append(e.
                        toString()).append("\n").toString();
                e.printStackTrace();
            }                           
        }      
    }

    /**
     * Listens for the end of media
     *
     */
    public final void playerUpdate(Player player, String event, Object eventData) {                   
        // Events from an earlier, replaced player are ignored, so a late END_OF_MEDIA cannot end
        // the current song.
        if (player == this.player)
            if (event.equals(PlayerListener.END_OF_MEDIA))
                controller.onEndOfMedia();
    }

    public final void play() {
        if (threaded) {
            if (prepared) {
                try {
                    // Starting happens on its own thread so play() returns without waiting for
                    // player.start().
                    new Thread(this).start();
                    controller.play();
                } catch (Exception e) {
                    // A failure to start the thread is only logged; controller.play() is skipped,
                    // so the controller does not enter the playing state.
                    MediaCapabilities.errorLog = new StringBuffer().append(MediaCapabilities.errorLog).append("KaraPlayer:StartPlaying()").append(e.
                            toString()).append("\n").toString();
                }
            }
        } else {
            controller.play();
        }
    }

    public final void stop() {
        // The controller is told playback ended even when no player was prepared, so its state is
        // cleared on every stop.
        controller.onEndOfMedia();

        if (prepared) {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    try {
                        player.stop();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }

                }
                // The state is read again after each step so that one call walks a started player
                // down through deallocate to close.
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                if ((player.getState() == Player.REALIZED)
                        || (player.getState() == Player.UNREALIZED)) {
                    player.close();
                }
            }
            player = null;
            prepared = false;
            System.out.println("Stopped Player");
        }
    }

    /**
     * Prepares the player for playback.
     *
     */
    public final boolean initPlayer() {
        try {
            if (mediaData != null) {
                mediaStream = new ByteArrayInputStream(mediaData);                
                String mimeType = resolveMimeType();

                if (mimeType == null) return false; 
                
                player = Manager.createPlayer(mediaStream, mimeType);                
                player.realize();
                player.prefetch();
                // The listener is added only after realize and prefetch succeed, so a failed setup
                // never reports events.
                player.addPlayerListener(this);
                owner.setPlayer(player);
                controller.setPlayer(player);
                // prepared is set before the duration check, so a zero or unknown duration returns
                // false while the player stays prepared and stop() can still release it.
                prepared = true;                

                // A song with a duration was loaded: leave the stopped state
                if (player.getDuration() > 0) listener.setRunning(true);
                else {
                    return false;
                }
            } else {
                player = null;
                prepared = false;
                return false;
            }                        
            return true;
        } catch (Exception e) {
            MediaCapabilities.errorLog = new StringBuffer().append(MediaCapabilities.errorLog).append("KaraPlayer:InitPlayer()").append(e.
                    toString()).append("\n").toString();
            // prepared is left unchanged here, so a failure after setup keeps it true with a null
            // player; stop() checks for null. A player that failed to realize or prefetch is closed.
            if (player != null) player.close();
            player = null;
            return false;
        }
    }

    public final boolean isReady() {
        return controller.isRunning();
    }

    public final boolean hasNoMediaData() {
        if (mediaData == null) return true;
        return false;
    }

    //</editor-fold>
}
