package unnamed;

/**
 * Space inside a widget's edges: sides 0 top, 1 left, 2 bottom and 3 right.
 */
public final class Padding {
    private int[] sides;

    public Padding(int top, int left, int bottom, int right) {
        sides = new int[] {top, left, bottom, right};
    }

    /** The same space above and below, and the same on the left and the right. */
    public static Padding of(int vertical, int horizontal) {
        return new Padding(vertical, horizontal, vertical, horizontal);
    }

    /** Mirrored, left and right change places. */
    public final int get(boolean mirrored, int side) {
        // Mirroring swaps sides 1 and 3; e.g. get(true, 1) gives the right padding. A side outside
        // 0 to 3 throws ArrayIndexOutOfBoundsException.
        if (mirrored && (side == 1 || side == 3)) side = 4 - side;
        return sides[side];
    }
}
