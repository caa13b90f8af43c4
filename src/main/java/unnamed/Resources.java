package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource file of named entries, each a set of properties, in text:
 * a line "[name]" starts an entry, "key=value" lines follow, and "#" starts a comment line.
 */
public final class Resources {
    private String path;
    private Vector names;
    private Hashtable entries;

    private Resources(String path) {
        this.path = path;
    }

    /** Reading waits for the first question asked of the file. */
    public static Resources open(String path) {
        return new Resources(path);
    }

    private void read() throws IOException {
        // The file is parsed once. A failed read leaves entries null, so the next call tries
        // again.
        if (entries != null) return;
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null) throw new IOException("No resource " + path);
        String text = new String(MediaCapabilities.readAll(in), "UTF-8");
        names = new Vector();
        entries = new Hashtable();
        Hashtable entry = null;
        String[] lines = MediaCapabilities.split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            // trim also drops the carriage return of CRLF lines.
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            // The bracket test comes before the '=' test, so a name containing '=' still starts an
            // entry.
            if (line.startsWith("[") && line.endsWith("]")) {
                entry = new Hashtable();
                names.addElement(line.substring(1, line.length() - 1));
                entries.put(names.lastElement(), entry);
            } else if (entry != null && eq > 0 && !line.startsWith("#")) {
                // Lines before the first entry, lines without '=' or starting with it, and
                // comments are dropped. A repeated key keeps the last value. A repeated name
                // replaces the earlier table entry but is listed twice.
                entry.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public final String[] getEntryNames() throws IOException {
        read();
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    public final Hashtable getEntry(String name) throws IOException {
        read();
        // An unknown name gives null.
        return (Hashtable) entries.get(name);
    }
}
