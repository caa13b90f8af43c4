/*
 * Lays children end to end along one axis at their preferred length, each stretched over the
 * container's inner breadth; axis 2 runs down and any other value runs across. layoutContainer and
 * getPreferredSize use the same insets order (top, left, bottom, right) and the same axis test.
 * The preferred size adds up the children's lengths along the axis and takes the largest breadth
 * across it, then adds padding.
 */
package unnamed;

/**
 * Children one after another at their preferred size: across (axis 1) or down (axis 2), each
 * stretched over the other direction.
 */
public final class AxisLayout extends ContainerLayout {
    private int axis;

    public AxisLayout(int axis) {
        this.axis = axis;
    }

    public void layoutContainer(LayoutContainer p) {
        int[] in = insets(p);
        // Down starts below the top inset, across starts after the left inset.
        int pos = axis == 2 ? in[0] : in[1];
        int across = axis == 2 ? p.getLayoutWidth() - in[1] - in[3] : p.getLayoutHeight() - in[0] - in[2];
        for (int i = 0; i < p.getComponentCount(); i++) {
            Widget w = p.getComponent(i);
            if (axis == 2) {
                place(w, in[1], pos, across, w.getPreferredHeight());
                // Advances by the height just given to the child, which place clamps to at least
                // zero.
                pos += w.getHeight();
            } else {
                place(w, pos, in[0], w.getPreferredWidth(), across);
                pos += w.getWidth();
            }
        }
    }

    public Dimension getPreferredSize(LayoutContainer p) {
        int[] in = insets(p);
        int along = 0;
        int across = 0;
        for (int i = 0; i < p.getComponentCount(); i++) {
            Widget w = p.getComponent(i);
            along += axis == 2 ? w.getPreferredHeight() : w.getPreferredWidth();
            across = Math.max(across, axis == 2 ? w.getPreferredWidth() : w.getPreferredHeight());
        }
        // Example: children 30x10 and 50x20 laid down with padding 2 on each side give width
        // 50+4=54 and height 30+4=34.
        return axis == 2 ? new Dimension(across + in[1] + in[3], along + in[0] + in[2])
                : new Dimension(along + in[1] + in[3], across + in[0] + in[2]);
    }
}
