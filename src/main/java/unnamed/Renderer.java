package unnamed;

/**
 * Base of the renderer that StyleManager holds: what every widget's painting shares.
 */
public abstract class Renderer {
    /** The renderer that widgets are updated with: this one. */
    public final Renderer getRenderer() {
        return this;
    }

    /**
     * Fills the widget's bounds with its background color, unless the style is transparent, and
     * leaves the style's text color and font set for what is drawn next.
     */
    public final void paintBackground(Graphics g, Widget w) {
        Style s = w.getStyle();
        g.setColor(s.getBackgroundColor());
        // 255 is fully opaque and filled plainly; any other level goes to fillAlpha.
        if (s.getBgTransparency() == 255) g.fillRect(w.getX(), w.getY(), w.getWidth(), w.getHeight());
        else g.fillAlpha(w.getX(), w.getY(), w.getWidth(), w.getHeight(), (byte) s.getBgTransparency());
        // Text color and font are set last so what is drawn next uses the style.
        g.setColor(s.getForeground());
        g.setFont(s.getFont());
    }
}
