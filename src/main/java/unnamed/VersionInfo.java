package unnamed;

/**
 * The application's version, and whether the service's latest one is newer.
 */
public final class VersionInfo {
    private static final String CURRENT = "1.0";

    public final String getCurrentVersion() {
        return CURRENT;
    }

    /** Compares dotted numbers part by part, a missing part counting 0: "1.0.1" is newer than "1.0". */
    public final boolean isNewerVersion(String latest) {
        // Each part must be a plain integer, or parseInt throws NumberFormatException. "1.0.0"
        // against "1.0" counts as equal and returns false.
        String[] a = MediaCapabilities.split(latest.trim(), '.');
        String[] b = MediaCapabilities.split(CURRENT, '.');
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            // The first differing part decides, as a number: "1.10" is newer than "1.9".
            if (x != y) return x > y;
        }
        return false;
    }
}
