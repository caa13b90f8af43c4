package unnamed;

/**
 * A border painted around a widget: a line of a color, or a rounded frame in the text color.
 */
public final class BorderStyle {
    private int thickness;
    private int color;
    private int arcWidth;
    private int arcHeight;

    private BorderStyle(int thickness, int color, int arcWidth, int arcHeight) {
        this.thickness = thickness;
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    /**
     * Arcs of 0 draw square corners.
     */
    public static BorderStyle createLineBorder(int thickness, int color) {
        return new BorderStyle(thickness, color, 0, 0);
    }

    /** Drawn in the widget's foreground color. */
    public static BorderStyle createRounded(int arcWidth, int arcHeight) {
        // The color -1 means the widget's foreground, read at paint time; a line border given -1
        // also gets it.
        return new BorderStyle(1, -1, arcWidth, arcHeight);
    }

    final void paint(Graphics g, Widget w) {
        g.setColor(color == -1 ? w.getStyle().getForeground() : color);
        for (int i = 0; i < thickness; i++) {
            // Each pixel of thickness draws one more rectangle 1 pixel further in; the - 1 keeps
            // the right and bottom edges inside the widget.
            g.drawRoundRect(w.getX() + i, w.getY() + i, w.getWidth() - 1 - 2 * i, w.getHeight() - 1 - 2 * i,
                    arcWidth, arcHeight);
        }
    }
}
