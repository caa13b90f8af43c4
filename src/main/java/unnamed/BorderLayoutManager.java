/*
 * Places up to five children by their region constraint. North and South go first and take the
 * full inner width at their preferred height. West and East then fill the height left between them
 * at their preferred width, and Center takes the rectangle that remains. find walks the children
 * from the last added, so when two share a region only the later one is placed and the earlier
 * keeps its old bounds. The preferred size adds the middle row's widths to the heights of North,
 * South and the tallest middle child, then adds padding.
 */
package unnamed;

/**
 * Regions "North" and "South" take their preferred height across the width, "East" and "West"
 * their preferred width between them, and "Center" what is left. A child without a region is
 * the center.
 */
public final class BorderLayoutManager extends ConstraintLayout {
    private Widget find(LayoutContainer p, String region) {
        for (int i = p.getComponentCount() - 1; i >= 0; i--) {
            Widget w = p.getComponent(i);
            Object c = getConstraint(w);
            // A child with no stored constraint counts as Center.
            if (region.equals(c == null ? "Center" : c)) return w;
        }
        return null;
    }

    public void layoutContainer(LayoutContainer p) {
        int[] in = insets(p);
        int top = in[0];
        int left = in[1];
        int bottom = p.getLayoutHeight() - in[2];
        int right = p.getLayoutWidth() - in[3];
        Widget w;
        if ((w = find(p, "North")) != null) {
            place(w, left, top, right - left, w.getPreferredHeight());
            // Moving top below North makes West, East and Center start underneath it.
            top += w.getHeight();
        }
        if ((w = find(p, "South")) != null) {
            int h = w.getPreferredHeight();
            place(w, left, bottom - h, right - left, h);
            // When North and South together are taller than the inner height, bottom - top goes
            // negative and place clamps the side and center heights to zero.
            bottom -= h;
        }
        if ((w = find(p, "West")) != null) {
            place(w, left, top, w.getPreferredWidth(), bottom - top);
            left += w.getWidth();
        }
        if ((w = find(p, "East")) != null) {
            int width = w.getPreferredWidth();
            place(w, right - width, top, width, bottom - top);
            right -= width;
        }
        if ((w = find(p, "Center")) != null) place(w, left, top, right - left, bottom - top);
    }

    public Dimension getPreferredSize(LayoutContainer p) {
        int[] in = insets(p);
        int width = 0;
        int height = 0;
        String[] rows = {"North", "South"};
        String[] cols = {"West", "Center", "East"};
        int middle = 0;
        for (int i = 0; i < cols.length; i++) {
            Widget w = find(p, cols[i]);
            if (w != null) {
                width += w.getPreferredWidth();
                middle = Math.max(middle, w.getPreferredHeight());
            }
        }
        // Example: West 20x30, Center 100x50 and North 150x10 give width max(120, 150) = 150 and
        // height 50 + 10 = 60 before padding.
        height = middle;
        for (int i = 0; i < rows.length; i++) {
            Widget w = find(p, rows[i]);
            if (w != null) {
                width = Math.max(width, w.getPreferredWidth());
                height += w.getPreferredHeight();
            }
        }
        return new Dimension(width + in[1] + in[3], height + in[0] + in[2]);
    }
}
