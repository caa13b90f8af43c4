package unnamed;

/**
 * Base of every component: bounds relative to its parent, a style and a selected style, focus,
 * painting and key and pointer handling. getStyle() answers the selected style while focused.
 */
public class Widget {
    private int x;
    private int y;
    private int width;
    private int height;
    private Style style;
    private Style selectedStyle;
    private LayoutContainer parent;
    private boolean focusable;
    private boolean focused;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean shown;
    private boolean valid;
    private Bounds bounds = new Bounds(0, 0, 0, 0);
    private String uiId = "Widget";
    private int scrollX;
    private int scrollY;
    private boolean measuring;

    public Widget() {
        // Each widget gets its own styles from the theme properties at construction; properties
        // applied later don't reach it.
        this.style = StyleManager.getInstance().createStyle(false);
        this.selectedStyle = StyleManager.getInstance().createStyle(true);
    }

    public final int getX() { return x; }
    public final int getY() { return y; }
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    public final void setX(int x) { this.x = x; }
    public final void setY(int y) { this.y = y; }
    public final void setWidth(int width) { this.width = width; }
    public final void setHeight(int height) { this.height = height; }

    /** Where the content shows on the display: its own scroll offsets are taken off. */
    public final int getAbsoluteX() { return (parent == null ? x : parent.getAbsoluteX() + x) - scrollX; }
    public final int getAbsoluteY() { return (parent == null ? y : parent.getAbsoluteY() + y) - scrollY; }

    /** The same object each time, refreshed with the current bounds. */
    public final Bounds getBounds() {
        // Callers must not keep the result across calls: the next call overwrites it.
        bounds.set(x, y, width, height);
        return bounds;
    }

    public Bounds getSelectedRect() { return getBounds(); }

    /** Takes absolute coordinates, as pointer events give them. */
    public final boolean containsPoint(int px, int py) {
        // Adding the scroll back tests the widget's own box, not its scrolled content.
        int ax = getAbsoluteX() + scrollX;
        int ay = getAbsoluteY() + scrollY;
        return visible && px >= ax && px < ax + width && py >= ay && py < ay + height;
    }

    /**
     * While focused, changes made through getStyle() go to the selected style.
     */
    public Style getStyle() { return focused ? selectedStyle : style; }
    public final Style getSelectedStyle() { return selectedStyle; }
    /**
     * A copy, so changes to this widget's style leave s as it was.
     */
    final void setContainerDefault(Style s) { style = new Style(s); }

    public final LayoutContainer getParent() { return parent; }
    final void setParent(LayoutContainer parent) { this.parent = parent; }

    public final Screen getForm() {
        if (this instanceof Screen) return (Screen) this;
        return parent == null ? null : parent.getForm();
    }

    /**
     * A focusable widget counts as such only while visible and enabled.
     */
    public boolean isFocusable() { return focusable && visible && enabled; }
    public final void setFocusable(boolean focusable) { this.focusable = focusable; }
    public final boolean isFocused() { return focused; }
    final void setFocus(boolean focused) { this.focused = focused; }

    public final void requestFocus() {
        Screen form = getForm();
        if (form != null) form.setFocused(this);
    }

    public final boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public final boolean isVisible() { return visible; }
    public final void setVisible(boolean visible) { this.visible = visible; }

    public final boolean isShown() { return shown; }
    void onShow() { shown = true; }
    void onHide() { shown = false; }

    public boolean isMirrored() { return false; }

    protected void setValid(boolean valid) { this.valid = valid; }
    /**
     * invalidate() sets the flag and validate() clears it; describeState() prints it as "pending".
     */
    public void validate() { valid = false; }
    public void invalidate() { valid = true; }

    public final void setUiId(String id) { uiId = id; }
    public String getTypeName() { return uiId; }

    protected String describeState() {
        return getTypeName() + " x = " + x + " y = " + y + " width = " + width + " height = " + height
                + ", pending = " + valid;
    }

    public String toString() { return describeState(); }

    /** Computed anew on each call: text, icons and focus padding change the size. */
    public final Dimension getPreferredSize() { return createLayoutState(); }

    protected Dimension createLayoutState() { return new Dimension(0, 0); }

    public int getPreferredWidth() { return getPreferredSize().getWidth(); }
    public int getPreferredHeight() { return getPreferredSize().getHeight(); }

    public int getLayoutWidth() { return width; }
    public int getLayoutHeight() { return height; }
    public int getSideGap() { return 0; }

    /* Scrolling: content larger than the widget is shown from its scroll offsets on. */
    public final int getScrollX() { return scrollX; }
    public final int getScrollY() { return scrollY; }

    /** The content's size; asked again while it is being measured, it answers none. */
    public final Dimension getScrollDimension() {
        // Guards re-entry: a preferred size that asks for the scroll dimension gets 0 by 0 instead
        // of recursing without end.
        if (measuring) return new Dimension(0, 0);
        measuring = true;
        try {
            return getPreferredSize();
        } finally {
            // The flag is reset even when measuring throws.
            measuring = false;
        }
    }

    public boolean isScrollableX() { return false; }
    public boolean isScrollableY() { return false; }
    public final boolean isScrollable() { return isScrollableX() || isScrollableY(); }
    public final boolean isDragActive() { return false; }
    public void stopScrolling() { }
    public final void setScrollingActive(boolean active) { }

    public final void scrollRectToVisible(Bounds box, Widget c) {
        scrollRectToVisible(box.getX(), box.getY(), box.getSize().getWidth(), box.getSize().getHeight(), c);
    }

    /**
     * Moves the offsets the least that brings the box into view, within the content: the box is
     * in this widget's content when c is this widget, else in c's parent's.
     */
    public final void scrollRectToVisible(int x, int y, int w, int h, Widget c) {
        // Adds each level's position less its scroll, turning the box into this widget's content
        // coordinates; stops at the root if this widget is not an ancestor of c.
        for (Widget p = c == this ? this : c.getParent(); p != this && p != null; p = p.getParent()) {
            x += p.x - p.scrollX;
            y += p.y - p.scrollY;
        }
        Dimension content = getScrollDimension();
        scrollX = scrollTo(scrollX, x, w, width, content.getWidth(), isScrollableX());
        scrollY = scrollTo(scrollY, y, h, height, content.getHeight(), isScrollableY());
        repaint();
    }

    private static int scrollTo(int offset, int start, int size, int view, int content, boolean scrollable) {
        // Example: offset 0, view 100, box at 150 of size 20 gives 70. A box at 30 then gives 30.
        // When the box is taller than the view, its start wins.
        if (start + size > offset + view) offset = start + size - view;
        if (start < offset) offset = start;
        // Clamped to 0 up to content minus view: content 200 and view 100 allow 0 to 100; content
        // smaller than the view, or no scrolling, gives 0.
        return scrollable ? Math.max(0, Math.min(offset, content - view)) : 0;
    }

    public void handlePointerDrag(int x, int y) { }

    public final boolean isRegisteredWithForm() {
        Screen form = getForm();
        return form != null && form.isRegistered(this);
    }

    public void paint(Graphics g) { }

    /** Paints the background, the widget and its border, clipped to its bounds. */
    public final void paintComponent(Graphics g, boolean background) {
        if (!visible || width <= 0 || height <= 0) return;
        // The caller's clip is saved and restored at the end, so siblings paint with it.
        int cx = g.clipX(), cy = g.clipY(), cw = g.clipW(), ch = g.clipH();
        g.clipRect(x, y, width, height);
        // An empty clip, the widget wholly outside it, skips all painting.
        if (g.clipW() > 0 && g.clipH() > 0) {
            ShapeRenderer renderer = StyleManager.getInstance().getRenderer();
            renderer.visit(this);
            // The background is painted when asked, and also whenever the content is scrolled.
            if (background || scrollX != 0 || scrollY != 0) renderer.paintBackground(g, this);
            // Only paint() is shifted by the scroll; it is undone before the border, so the border
            // stays on the bounds.
            g.translate(-scrollX, -scrollY);
            paint(g);
            g.translate(scrollX, scrollY);
            if (getStyle().getBorder() != null) getStyle().getBorder().paint(g, this);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Only a widget on a screen asks for a repaint: list cells are painted by their list. */
    public void repaint() {
        // Any widget on a screen asks the whole display to repaint.
        if (getForm() != null) DisplayManager.getInstance().repaint();
    }

    /**
     * Gets a key while focused; answers whether it used it. Game actions: 1 up, 2 left, 5 right,
     * 6 down, 8 fire.
     */
    public boolean onKey(int keyCode, int action) { return false; }

    public void onPointerPressed(int x, int y) { }

    public void onPointerReleased(int x, int y) { }
}
