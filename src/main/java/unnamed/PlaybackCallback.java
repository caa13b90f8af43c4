/*
 * Draws an 8-pixel-high bar inset 4 pixels from each side, filled in proportion to position over
 * duration. The running flag is only stored and read back here.
 */
package unnamed;

/**
 * The progress bar under the lyrics: how far playback is into the song's duration.
 */
public final class PlaybackCallback extends Widget {
    private int backgroundColor;
    private int frameColor;
    private int barColor;
    private long duration;
    private long position;
    private boolean running;

    public PlaybackCallback() {
        setUiId("Progress");
    }

    public final void setColors(int background, int frame, int bar) {
        backgroundColor = background;
        frameColor = frame;
        barColor = bar;
    }

    /** In milliseconds. */
    public final void setDuration(long duration) { this.duration = duration; }
    public final void setPosition(long position) { this.position = position; }
    public final void setRunning(boolean running) { this.running = running; }
    public final boolean isRunning() { return running; }

    /** The part of the bar's inner width that is filled. */
    final int filledWidth(int width) {
        // A zero or negative duration would divide by zero, so the bar stays empty.
        if (duration <= 0) return 0;
        // Position is capped at duration, so the fill never passes the bar. For example, position
        // 30000, duration 120000 and width 32 give 30000 * 32 / 120000 = 8. Multiplying as a long
        // before dividing keeps the precision.
        return (int) (Math.min(position, duration) * width / duration);
    }

    protected Dimension createLayoutState() {
        return new Dimension(40, 12);
    }

    public final void paint(Graphics g) {
        int h = 8;
        int y = getY() + (getHeight() - h) / 2;
        g.setColor(backgroundColor);
        g.fillRect(getX() + 4, y, getWidth() - 8, h);
        g.setColor(barColor);
        g.fillRect(getX() + 4, y, filledWidth(getWidth() - 8), h);
        g.setColor(frameColor);
        // drawRoundRect's outline covers one pixel more than its size, so width minus 9 and height
        // minus 1 make it enclose the filled area.
        g.drawRoundRect(getX() + 4, y, getWidth() - 9, h - 1, 0, 0);
    }
}
