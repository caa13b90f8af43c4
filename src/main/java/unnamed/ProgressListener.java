package unnamed;

/**
 * Told of a download: its length in bytes, then the bytes received so far.
 */
public interface ProgressListener {
    /**
     * The whole download's length in bytes, given before any progress.
     */
    void setLength(int length);

    void setProgress(int received);
}
