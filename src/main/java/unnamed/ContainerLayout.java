package unnamed;

/**
 * Places a container's children inside its padding and computes its preferred size.
 */
public abstract class ContainerLayout {
    public abstract void layoutContainer(LayoutContainer parent);

    public abstract Dimension getPreferredSize(LayoutContainer parent);

    public void addComponent(Object constraint, Widget component, LayoutContainer parent) {
    }

    public void removeComponent(Widget component) {
    }

    public Object getConstraint(Widget component) {
        return null;
    }

    /** Sets a child's bounds. */
    static void place(Widget w, int x, int y, int width, int height) {
        w.setX(x);
        w.setY(y);
        // Negative sizes, from padding wider than the parent, become zero.
        w.setWidth(Math.max(0, width));
        w.setHeight(Math.max(0, height));
    }

    /** The padding's four sides: top, left, bottom, right. */
    static int[] insets(LayoutContainer p) {
        Style s = p.getStyle();
        // Only left and right are asked with the mirrored flag; top and bottom never are.
        return new int[] {s.getPadding(false, 0), s.getPadding(p.isMirrored(), 1), s.getPadding(false, 2),
                s.getPadding(p.isMirrored(), 3)};
    }
}
