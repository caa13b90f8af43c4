package unnamed;

/**
 * A widget that a screen animates while it is shown, such as a ticker or a busy indicator.
 */
public interface FormRegistrant {
    /** Moves one step; answers whether the screen needs a repaint. */
    boolean animate();
}
