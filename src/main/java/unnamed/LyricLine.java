package unnamed;

import java.util.Vector;

/**
 * A line of a lyric: its syllables in order.
 */
public final class LyricLine {
    private Vector syllables = new Vector();

    /**
     * Parses "start:text" syllables separated by single spaces, e.g. "0:Xin 450:chào"; a
     * malformed syllable throws.
     */
    public LyricLine(String line) {
        // Two spaces in a row give an empty part, which has no colon and throws.
        String[] parts = MediaCapabilities.split(line, ' ');
        for (int i = 0; i < parts.length; i++) {
            int colon = parts[i].indexOf(':');
            if (colon < 0) throw new IllegalArgumentException("Syllable without a time: " + parts[i]);
            // A start that is not a whole number makes Long.parseLong throw NumberFormatException.
            syllables.addElement(new Syllable(Long.parseLong(parts[i].substring(0, colon)),
                    parts[i].substring(colon + 1)));
        }
    }

    public final int size() { return syllables.size(); }

    public final Syllable get(int index) { return (Syllable) syllables.elementAt(index); }
}
