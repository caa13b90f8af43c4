/*
 * Holds a mutable width and height, with equality and hashing both built from just these two
 * fields.
 */
package unnamed;

public final class Dimension {
    private int width;
    private int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String toString() {
        return "width = " + this.width + " height = " + this.height;
    }

    public final int hashCode() {
        // Width 2 and height 3 hash to (213 + 2) * 71 + 3 = 15268.
        return (213 + this.width) * 71 + this.height;
    }

    public final boolean equals(Object other) {
        return other instanceof Dimension && ((Dimension)other).width == this.width && ((Dimension)other).height == this.height;
    }
}
