package unnamed;

/**
 * A rectangle: position and size.
 */
public final class Bounds {
    private int x;
    private int y;
    /**
     * set writes into this one Dimension, so getSize hands out the same object every time.
     */
    private Dimension size = new Dimension();

    public Bounds(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        size.setWidth(width);
        size.setHeight(height);
    }

    public final int getX() { return x; }
    public final int getY() { return y; }
    public final Dimension getSize() { return size; }

    /** True when the two rectangles share at least one pixel. */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are exclusive: x 0 width 10 and x 10 only touch and do not intersect.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
