/*
 * Shows download progress as a bar with a text line above it. As a ProgressListener it receives
 * setLength and then setProgress, and each call repaints. reset clears both counts for the next
 * download but does not repaint. The bar is 10 pixels tall, starts at the vertical middle and is
 * inset 10 pixels from each side.
 */
package unnamed;

/**
 * The download view: a bar and the count of bytes received of the length.
 */
public final class FileLoadingView extends Widget implements ProgressListener {
    private int textColor;
    private int backgroundColor;
    private int barColor;
    private int length;
    private int received;

    public FileLoadingView() {
        setUiId("FileLoading");
    }

    public final void setColors(int text, int background, int bar) {
        textColor = text;
        backgroundColor = background;
        barColor = bar;
    }

    public final void reset() {
        length = 0;
        received = 0;
    }

    public final void setLength(int length) {
        this.length = length;
        repaint();
    }

    public final void setProgress(int received) {
        this.received = received;
        repaint();
    }

    /** e.g. "Đang tải 2048/8192 bytes". */
    final String describe() {
        return "Đang tải " + received + "/" + length + " bytes";
    }

    protected Dimension createLayoutState() {
        return new Dimension(100, 40);
    }

    public final void paint(Graphics g) {
        int w = getWidth() - 20;
        int y = getY() + getHeight() / 2;
        g.setColor(backgroundColor);
        g.fillRect(getX() + 10, y, w, 10);
        g.setColor(barColor);
        // received is clamped to length, and the product is computed in long so it cannot
        // overflow. With length 8192, received 2048 and a 200-pixel bar, the fill is 50 pixels
        // wide. A length of zero draws no fill.
        if (length > 0) g.fillRect(getX() + 10, y, (int) ((long) Math.min(received, length) * w / length), 10);
        g.setColor(textColor);
        // Puts the text's top one font height plus 2 pixels above the bar.
        g.drawString(describe(), getX() + 10, y - MediaCapabilities.font.getHeight() - 2);
    }
}
