/*
 * Recursive descent over one string with a single cursor, pos. parseValue looks at the next
 * non-blank char and reads an object, an array, a quoted string or a bare word, and each branch
 * leaves pos just past what it read. peek skips white space and throws at the end of the text, so
 * input that is cut short fails instead of giving a partial value. Callers parse one value and
 * then call end. Every error is an IllegalArgumentException that carries the cursor position.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads JSON text into JsonNode, JsonList and String values.
 */
final class JsonParser {
    private String text;
    private int pos;

    JsonParser(String text) {
        // Null text is treated as empty, so parsing it fails with "unexpected end".
        this.text = text == null ? "" : text;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }

    private char peek() {
        while (pos < text.length() && text.charAt(pos) <= ' ') pos++;
        if (pos >= text.length()) throw error("unexpected end");
        return text.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw error("expected '" + c + "'");
        pos++;
    }

    /** Nothing but white space may follow the value. */
    void end() {
        while (pos < text.length() && text.charAt(pos) <= ' ') pos++;
        if (pos < text.length()) throw error("trailing text");
    }

    Object parseValue() {
        char c = peek();
        if (c == '{') {
            pos++;
            Hashtable fields = new Hashtable();
            if (peek() == '}') {
                pos++;
                return new JsonNode(fields);
            }
            do {
                if (peek() != '"') throw error("expected a name");
                String name = parseString();
                expect(':');
                // A repeated name replaces the earlier value.
                fields.put(name, parseValue());
            } while (next('}'));
            return new JsonNode(fields);
        }
        if (c == '[') {
            pos++;
            Vector items = new Vector();
            if (peek() == ']') {
                pos++;
                return new JsonList(items);
            }
            do {
                items.addElement(parseValue());
            } while (next(']'));
            return new JsonList(items);
        }
        if (c == '"') return parseString();
        // A bare word runs until a structural char, blank or quote and is returned as unchecked
        // text, so true, 12 and abc all come back as strings.
        int start = pos;
        while (pos < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(pos)) < 0) pos++;
        String word = text.substring(start, pos);
        if (word.length() == 0) throw error("unexpected '" + c + "'");
        return word;
    }

    /** After an item: true on a comma, false on the closing char. */
    private boolean next(char close) {
        char c = peek();
        // The cursor moves past the separator first. On a wrong char it steps back, so the error
        // reports where that char sits.
        pos++;
        if (c == ',') return true;
        if (c == close) return false;
        pos--;
        throw error("expected ',' or '" + close + "'");
    }

    private String parseString() {
        pos++;
        StringBuffer out = new StringBuffer();
        while (true) {
            if (pos >= text.length()) throw error("unterminated string");
            char c = text.charAt(pos++);
            if (c == '"') return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos >= text.length()) throw error("unterminated string");
            c = text.charAt(pos++);
            switch (c) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length()) throw error("short \\u escape");
                    try {
                        // Reads exactly four hex digits as one UTF-16 unit; the digits 0041 give
                        // A.
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException e) {
                        throw error("bad \\u escape");
                    }
                    pos += 4;
                    break;
                // Any other escaped char, such as a quote, backslash or slash, is kept as itself.
                default: out.append(c);
            }
        }
    }
}
