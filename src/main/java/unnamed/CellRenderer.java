package unnamed;

/**
 * Gives the widget that paints one item of a list.
 */
public interface CellRenderer {
    /**
     * The same widget may come back for every row, so paint it before the next call.
     */
    Widget getElement(ListComponent list, Object item, int index, boolean selected);
}
