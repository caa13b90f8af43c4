package unnamed;

/**
 * A line of text with an optional icon, painted and measured by ShapeRenderer. Alignment 1 is
 * left, 3 right and 4 center; the text position beside the icon is 1 left of it or 3 right of
 * it, 0 above or 2 below. A scrolling label moves its text as a ticker while its screen shows.
 */
public class TextLabel extends Widget implements FormRegistrant {
    private String text = "";
    private Image icon;
    private int alignment = 1;
    private int textPosition = 3;
    private int gap = 2;
    private boolean scrolling;
    private int scrollOffset;
    private long scrollDelay;
    private long lastScroll;
    private boolean pendingUpdate;

    public TextLabel() {
        setUiId("Label");
    }

    public TextLabel(String text) {
        this();
        setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        // Marks the label for update(), which restarts a running ticker from the left.
        pendingUpdate = true;
        repaint();
    }

    public final String getText() { return text; }

    public final void setIcon(Image icon) {
        this.icon = icon;
        pendingUpdate = true;
        repaint();
    }

    public final Image getIcon() { return icon; }
    public final void setAlignment(int alignment) { this.alignment = alignment; }
    public final int getAlignment() { return alignment; }
    public final int getVAlign() { return textPosition; }
    public final void setGap(int gap) { this.gap = gap; }
    public final int getGap() { return gap; }
    public final int getFlags() { return 0; }
    public final boolean isEllipsis() { return true; }
    public final boolean isScrolling() { return scrolling; }
    public final int getScrollOffset() { return scrollOffset; }
    public final void setScrollOffset(int offset) { scrollOffset = offset; }

    /** The text moves one pixel left every delay milliseconds, from the right edge on end. */
    public final void startScrolling(long delay, boolean fromStart) {
        scrolling = true;
        scrollDelay = delay;
        // With fromStart false the offset is kept, so the ticker goes on from where it stopped.
        if (fromStart) scrollOffset = 0;
    }

    public void stopScrolling() {
        scrolling = false;
        scrollOffset = 0;
    }

    public final boolean animate() {
        long now = System.currentTimeMillis();
        // Steps at most once per delay; lastScroll starts at 0, so the first call steps at once,
        // and a delay of 0 steps on every call.
        if (!scrolling || now - lastScroll < scrollDelay) return false;
        // The time of this step, not the due time, so a late call does not make up missed steps.
        lastScroll = now;
        // Each step takes 2 off the offset, which ShapeRenderer reads when painting.
        scrollOffset -= 2;
        return true;
    }

    public final boolean hasPendingUpdate() { return pendingUpdate; }

    /** Takes changed text or icon into account: the ticker starts from the left again. */
    public final void update(Renderer renderer, boolean layout) {
        pendingUpdate = false;
        if (scrolling) scrollOffset = 0;
        // Sets the parent's flag that invalidate() sets and describeState() shows as "pending".
        if (layout && getParent() != null) getParent().setValid(true);
    }

    public final void accept(ShapeRenderer renderer) {
        renderer.applyPendingUpdate(this);
    }

    protected Dimension createLayoutState() {
        return StyleManager.getInstance().getRenderer().measure(this);
    }

    public void paint(Graphics g) {
        Screen form = getForm();
        // Registering on every paint keeps the form animating the ticker, but only while the label
        // is on a screen.
        if (scrolling && form != null) form.register(this);
        StyleManager.getInstance().getRenderer().paintBox(g, this);
    }
}
