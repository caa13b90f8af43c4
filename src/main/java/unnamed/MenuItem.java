package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A focusable label that hands a UiEvent to its listener on fire or click. It may carry a key
 * that tells entries apart whatever their position.
 */
public final class MenuItem extends TextLabel {
    private String key;
    private ActionHandler listener;

    public MenuItem(String text) {
        // An item made this way has a null key.
        this(null, text);
    }

    public MenuItem(String key, String text) {
        super(text);
        this.key = key;
        setUiId("MenuItem");
        setFocusable(true);
    }

    public final String getKey() { return key; }
    public final Image getAccelerator() { return null; }
    public final Image getArrowIcon() { return null; }

    public final void addActionListener(ActionHandler listener) {
        // Only one listener is kept; a later call replaces it.
        this.listener = listener;
    }

    public final boolean onKey(int keyCode, int action) {
        // Only fire is taken. Other keys return false so the screen can move the focus with them.
        if (action != Canvas.FIRE) return false;
        // Fire takes the same path as a tap; the coordinates are not used.
        onPointerReleased(0, 0);
        return true;
    }

    public final void onPointerReleased(int x, int y) {
        if (listener != null) listener.onAction(new UiEvent(this));
    }

    protected Dimension createLayoutState() {
        return StyleManager.getInstance().getRenderer().measure(this);
    }

    public final void paint(Graphics g) {
        StyleManager.getInstance().getRenderer().paint(g, this);
    }
}
