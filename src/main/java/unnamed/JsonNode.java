package unnamed;

import java.util.Hashtable;

/**
 * A JSON object, parsed from text. Fields are read as strings; numbers, true, false and null
 * keep their text. Text that is not a JSON object throws IllegalArgumentException.
 */
public final class JsonNode {
    private Hashtable fields;

    public JsonNode(String text) {
        JsonParser parser = new JsonParser(text);
        Object value = parser.parseValue();
        parser.end();
        if (!(value instanceof JsonNode)) throw new IllegalArgumentException("Not a JSON object");
        // Takes over the parsed object's table rather than building a new one.
        fields = ((JsonNode) value).fields;
    }

    JsonNode(Hashtable fields) {
        this.fields = fields;
    }

    public final boolean hasField(String name) {
        // A JSON null is stored as the text "null", so such a field counts as present.
        return fields.containsKey(name);
    }

    /** The field's text; a missing field, or a list or object, throws. */
    public final String getField(String name) {
        Object value = fields.get(name);
        if (!(value instanceof String)) throw new IllegalArgumentException("No text field " + name);
        return (String) value;
    }

    public final int getInt(String name) {
        // Surrounding space is trimmed; "1.5" or "true" throws NumberFormatException.
        return Integer.parseInt(getField(name).trim());
    }

    public final JsonList getList(String name) {
        Object value = fields.get(name);
        if (!(value instanceof JsonList)) throw new IllegalArgumentException("No list " + name);
        return (JsonList) value;
    }
}
