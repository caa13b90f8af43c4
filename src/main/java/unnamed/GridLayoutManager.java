/*
 * Splits the inner area into rows × columns cells of equal size, and child i goes to row i /
 * columns, column i % columns. The preferred size is the largest child's preferred width and
 * height multiplied by the column and row counts, plus padding.
 */
package unnamed;

/**
 * Cells of equal size in rows and columns, filled row by row.
 */
public final class GridLayoutManager extends ContainerLayout {
    private int rows;
    private int columns;

    public GridLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void layoutContainer(LayoutContainer p) {
        int[] in = insets(p);
        // Integer division drops the remainder, so spare pixels stay at the right and bottom; 100
        // inner pixels over 3 columns give 33-pixel cells and 1 spare pixel. Children beyond
        // rows*columns are placed below the last row.
        int cellWidth = (p.getLayoutWidth() - in[1] - in[3]) / columns;
        int cellHeight = (p.getLayoutHeight() - in[0] - in[2]) / rows;
        for (int i = 0; i < p.getComponentCount(); i++) {
            place(p.getComponent(i), in[1] + i % columns * cellWidth, in[0] + i / columns * cellHeight,
                    cellWidth, cellHeight);
        }
    }

    public Dimension getPreferredSize(LayoutContainer p) {
        int[] in = insets(p);
        int width = 0;
        int height = 0;
        for (int i = 0; i < p.getComponentCount(); i++) {
            width = Math.max(width, p.getComponent(i).getPreferredWidth());
            height = Math.max(height, p.getComponent(i).getPreferredHeight());
        }
        return new Dimension(width * columns + in[1] + in[3], height * rows + in[0] + in[2]);
    }
}
