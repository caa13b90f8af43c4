package unnamed;

import java.util.Vector;

/**
 * A song of the catalogue: its fields, the media URL and lyric the service gives for it, the
 * lyric parsed into lines, and its downloaded media.
 */
public final class Song {
    private String id;
    private String name;
    private String artist;
    private String mimeType;
    /**
     * url and lyric start empty rather than null, so prepare() never splits a null lyric.
     */
    private String url = "";
    private String lyric = "";
    private Vector playlist = new Vector();
    private byte[] mediaData;

    public Song(String id, String name, String artist, String mimeType) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.mimeType = mimeType;
    }

    public final String getId() { return id; }
    public final String getName() { return name; }
    public final String getArtist() { return artist; }
    public final String getMimeType() { return mimeType; }
    public final String getUrl() { return url; }
    public final void setUrl(String url) { this.url = url; }
    public final String getLyric() { return lyric; }
    public final void setLyric(String lyric) { this.lyric = lyric; }
    public final byte[] getMediaData() { return mediaData; }
    public final void setMediaData(byte[] data) { mediaData = data; }

    /** The LyricLines of the last prepare(). */
    public final Vector getPlaylist() { return playlist; }

    /** Parses the lyric, a line of syllables per text line, into the playlist; blank lines are skipped. */
    public final void prepare() {
        // A new Vector on each call: a Vector handed out earlier by getPlaylist() keeps the old
        // lines.
        playlist = new Vector();
        String[] lines = MediaCapabilities.split(lyric, '\n');
        for (int i = 0; i < lines.length; i++) {
            // Trimming first makes a line of only spaces, or a "\r" left by "\r\n" endings, count
            // as blank.
            String line = lines[i].trim();
            if (line.length() > 0) playlist.addElement(new LyricLine(line));
        }
    }
}
