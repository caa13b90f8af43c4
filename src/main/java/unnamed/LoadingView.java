package unnamed;

/**
 * A busy indicator bound to its form: a ring of dots with one bright dot going round, shown
 * while it is started.
 */
public final class LoadingView extends Widget implements FormRegistrant {
    private static final int SIZE = 40;
    private Screen form;
    private int alignment = 4;
    private int frame;
    private boolean running;

    public LoadingView(Screen form) {
        // The form is only used to register and unregister the animation; nothing runs until
        // start.
        this.form = form;
        setUiId("LoadingView");
    }

    /** 1 left, 3 right, 4 center. */
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void start() {
        running = true;
        // Registered so the form's animation steps call animate; a second start adds no second
        // entry.
        form.register(this);
        repaint();
    }

    public final void stop() {
        running = false;
        form.unregister(this);
    }

    public final boolean animate() {
        // Eight frames, one per dot: the bright dot moves one place each step and wraps from 7
        // back to 0.
        frame = (frame + 1) % 8;
        // Always reports a change, so the form redraws on every step while this runs.
        return true;
    }

    protected Dimension createLayoutState() {
        return new Dimension(SIZE, SIZE);
    }

    /** Nothing shows while stopped. */
    public final void paint(Graphics g) {
        if (!running) return;
        // Alignment 1 puts the ring's center half its size in from the left edge, 3 half its size
        // in from the right, and any other value centers it.
        int cx = alignment == 1 ? getX() + SIZE / 2 : alignment == 3 ? getX() + getWidth() - SIZE / 2
                : getX() + getWidth() / 2;
        int cy = getY() + getHeight() / 2;
        // Dot centers go clockwise from the top on a ring of radius about 15. Each dot is 6
        // across, so 3 is taken off to get its corner.
        int[] dx = {0, 11, 15, 11, 0, -11, -15, -11};
        int[] dy = {-15, -11, 0, 11, 15, 11, 0, -11};
        for (int i = 0; i < 8; i++) {
            g.setColor(i == frame ? 0xFF9900 : 0x666666);
            g.fillArc(cx + dx[i] - 3, cy + dy[i] - 3, 6, 6, 0, 360);
        }
    }
}
