/*
 * Keeps its items in a ListModel and stores only the selected index. Rows are not widgets of their
 * own: one widget from the renderer is moved and painted for each visible row. Scrolling follows
 * the selection, because firstRow shows as many whole rows as fit and keeps the selected row the
 * last one visible once it passes the first screen. Row height is the renderer's element for item
 * 0 plus a 2-pixel gap, so every row is treated as tall as the first. A pointer release selects
 * the row under the pointer and then fires.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list of items, one row each, painted by its CellRenderer. Up and down move the selection,
 * past the ends too when it wraps around; fire hands a UiEvent with the list as source to its
 * listener.
 */
public final class ListComponent extends Widget {
    private ListModel model;
    private CellRenderer renderer;
    private ActionHandler listener;
    private int selectedIndex;
    private boolean wrapAround;

    public ListComponent() {
        this(new Vector());
    }

    public ListComponent(Object[] items) {
        this(new Vector());
        for (int i = 0; i < items.length; i++) model.add(items[i]);
    }

    public ListComponent(Vector items) {
        setUiId("List");
        model = new ListModel(items);
        setFocusable(true);
    }

    public final ListModel getModel() { return model; }
    public final void setRenderer(CellRenderer renderer) { this.renderer = renderer; }
    public final CellRenderer getRenderer() { return renderer; }
    public final void addActionListener(ActionHandler listener) { this.listener = listener; }
    public final void setWrapAround(boolean wrapAround) { this.wrapAround = wrapAround; }
    public final int getRowGap() { return 2; }

    /* The list shows one column, moving by whole rows and one selection: the only modes it has. */
    public final void setColumns(int columns) { }
    public final void setSelectionMode(int mode) { }
    public final void setSmoothScrolling(boolean smooth) { }
    public final int getSelectedIndex() { return selectedIndex; }

    public final Object getSelectedItem() {
        // Also covers a selected index left past the end of a model that has shrunk; an empty list
        // gives null.
        return selectedIndex < model.getSize() ? model.getItem(selectedIndex) : null;
    }

    public final boolean onKey(int keyCode, int action) {
        int size = model.getSize();
        if (action == Canvas.FIRE) {
            // Returns true even with no listener or an empty list, so fire is consumed either way.
            if (listener != null && size > 0) listener.onAction(new UiEvent(this));
            return true;
        }
        if (action != Canvas.UP && action != Canvas.DOWN) return false;
        int next = selectedIndex + (action == Canvas.DOWN ? 1 : -1);
        if (next < 0 || next >= size) {
            // Without wrapping, the move is refused and false is returned. With wrapping on 5
            // rows, down on the last row gives (5+5)%5 = 0, and up on row 0 gives (-1+5)%5 = 4.
            if (!wrapAround || size == 0) return false;
            next = (next + size) % size;
        }
        selectedIndex = next;
        repaint();
        return true;
    }

    public final void onPointerReleased(int x, int y) {
        int row = rowAt(y - getAbsoluteY());
        if (row >= 0) {
            selectedIndex = row;
            // Action 8 is Canvas.FIRE, so a tap selects a row and fires it in one step.
            onKey(0, 8);
        }
    }

    private int rowHeight() {
        // An empty list uses a row height of 1, so the divisions by row height stay valid.
        return model.getSize() == 0 ? 1 : renderer.getElement(this, model.getItem(0), 0, false).getPreferredHeight()
                + getRowGap();
    }

    /** The first row shown: the selected row stays on screen. */
    private int firstRow() {
        int visible = Math.max(1, getHeight() / rowHeight());
        // Example: a list 100 pixels high with 20-pixel rows shows 5 rows; with selection 7 it
        // starts at row 3 and shows rows 3 to 7.
        return Math.max(0, selectedIndex - visible + 1);
    }

    private int rowAt(int y) {
        // y is relative to the list's top, from getAbsoluteY. A row past the last item gives -1,
        // so a tap below the items is ignored.
        int row = firstRow() + y / rowHeight();
        return row < model.getSize() ? row : -1;
    }

    protected Dimension createLayoutState() {
        return StyleManager.getInstance().getRenderer().measureGrid(this);
    }

    public final void paint(Graphics g) {
        int rowHeight = rowHeight();
        // Stops after the last item or once a row would start below the bottom edge; the last row
        // drawn may be cut off.
        for (int i = firstRow(), y = getY(); i < model.getSize() && y < getY() + getHeight(); i++, y += rowHeight) {
            // The selected row is shown as selected only while the list has focus.
            Widget cell = renderer.getElement(this, model.getItem(i), i, i == selectedIndex && isFocused());
            ContainerLayout.place(cell, getX(), y, getWidth(), rowHeight - getRowGap());
            cell.paintComponent(g, false);
        }
    }
}
