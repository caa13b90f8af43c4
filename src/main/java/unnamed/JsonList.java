package unnamed;

import java.util.Vector;

/**
 * A JSON array of objects.
 */
public final class JsonList {
    private Vector items;

    JsonList(Vector items) {
        this.items = items;
    }

    public final int size() {
        return items.size();
    }

    /** The object at index; an item that is not an object throws. */
    public final JsonNode get(int index) {
        Object item = items.elementAt(index);
        // Texts and nested lists are stored too, but this accessor only gives objects.
        if (!(item instanceof JsonNode)) throw new IllegalArgumentException("Not an object at " + index);
        return (JsonNode) item;
    }
}
