package unnamed;

/**
 * Text-entry options: masking and moving the caret word by word are off on this device.
 */
public final class Settings {
    private static final Settings instance = new Settings();

    public static Settings get() {
        return instance;
    }

    public final boolean isMaskEnabled() { return false; }

    public final boolean isWordNavigation() { return false; }

    /** The index of the last word break at or before from, or -1. */
    public final int findBreak(String text, int from) {
        // Starting at the last index keeps a from past the end in range, and an empty text gives
        // -1 at once. Example: findBreak("ab cd", 9) starts at 4 and returns 2.
        for (int i = Math.min(from, text.length() - 1); i >= 0; i--) {
            if (!isWordChar(text.charAt(i))) return i;
        }
        return -1;
    }

    public final String normalize(String text) { return text; }

    public final boolean isWordChar(char ch) { return Character.isLetterOrDigit(ch); }
}
