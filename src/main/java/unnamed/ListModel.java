/*
 * Wraps the caller's Vector of list items without copying it, so additions and reads here share
 * that Vector with the caller.
 */
package unnamed;

import java.util.Vector;

/**
 * The items a list shows.
 */
public final class ListModel {
    private Vector items;

    public ListModel(Vector items) {
        this.items = items;
    }

    final void add(Object item) {
        items.addElement(item);
    }

    public final int getSize() {
        return items.size();
    }

    public final Object getItem(int index) {
        return items.elementAt(index);
    }
}
