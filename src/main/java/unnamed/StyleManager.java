package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The theme: colors of plain, selected and title styles, from a theme entry's properties, and
 * the renderer that paints and measures the widgets.
 */
public final class StyleManager {
    private static StyleManager instance;
    private ShapeRenderer renderer = new ShapeRenderer();
    private Hashtable properties = new Hashtable();

    public static synchronized StyleManager getInstance() {
        if (instance == null) instance = new StyleManager();
        return instance;
    }

    /** The manager holds a single theme. */
    public final StyleManager getTheme() {
        return this;
    }

    public final ShapeRenderer getRenderer() {
        return renderer;
    }

    private int color(String key, int fallback) {
        String value = (String) properties.get(key);
        // Hex without prefix: "FF9900" gives 0xFF9900. A malformed value throws
        // NumberFormatException when a style is created, not when the entry is applied.
        return value == null ? fallback : Integer.parseInt(value.trim(), 16);
    }

    /**
     * Takes a theme entry: colors as hex RRGGBB (fgColor, bgColor, selFgColor, selBgColor,
     * titleFgColor, titleBgColor), and optionally a glyph strip (fontImage, fontChars and
     * fontWidths, comma separated) that becomes the default font.
     */
    public final void applyProperties(Hashtable entry) throws IOException {
        // The entry replaces earlier properties wholly, so keys it lacks fall back to the built-in
        // colors.
        properties = entry;
        String strip = (String) entry.get("fontImage");
        if (strip != null) {
            String[] parts = MediaCapabilities.split((String) entry.get("fontWidths"), ',');
            int[] widths = new int[parts.length];
            // Widths are trimmed decimal integers: "5, 6,4" gives {5, 6, 4}.
            for (int i = 0; i < parts.length; i++) widths[i] = Integer.parseInt(parts[i].trim());
            // The default font changes only once the widths parse and the image loads; an
            // exception leaves the earlier font.
            MediaCapabilities.font = Font.createBitmapFont(Image.load(strip), (String) entry.get("fontChars"), widths);
        }
    }

    /** The plain or the selected style of a new widget. */
    final Style createStyle(boolean selected) {
        // Selected styles are opaque; plain ones have transparency 0 and so paint no background of
        // their own.
        if (selected) return new Style(color("selFgColor", 0), color("selBgColor", 0xFF9900), (byte) 255);
        return new Style(color("fgColor", 0xFFFFFF), color("bgColor", 0), (byte) 0);
    }

    final Style getTitleStyle() {
        return new Style(color("titleFgColor", 0xFFFFFF), color("titleBgColor", 0x333399), (byte) 255);
    }

    public final Style getContainerDefault() {
        return createStyle(false);
    }
}
