package unnamed;

/**
 * A syllable of a lyric and the time in milliseconds at which it is sung.
 */
public final class Syllable {
    private long timestamp;
    private String text;

    /**
     * Holds the values as given; neither time order nor sign is checked.
     */
    public Syllable(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }

    public final long getTimestamp() { return timestamp; }
    public final String getText() { return text; }
}
