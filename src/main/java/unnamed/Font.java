package unnamed;

/**
 * A font of the device, or a BitmapFont drawn from a glyph strip.
 */
public class Font {
    private javax.microedition.lcdui.Font font;

    /**
     * For subclasses that draw without a device font.
     */
    Font() {
    }

    private Font(javax.microedition.lcdui.Font font) {
        this.font = font;
    }

    /** A device font: face, style and size constants of the MIDP Font. */
    public static Font create(int face, int style, int size) {
        return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
    }

    public static Font getDefault() {
        return new Font(javax.microedition.lcdui.Font.getDefaultFont());
    }

    /**
     * A font from a glyph strip: chars gives the characters in strip order and widths their
     * widths in pixels, side by side from the left.
     */
    public static Font createBitmapFont(Image strip, String chars, int[] widths) {
        int[] offsets = new int[widths.length];
        // Each glyph's left edge is the sum of the widths before it: widths 5, 7, 6 give offsets
        // 0, 5, 12.
        for (int i = 1; i < widths.length; i++) offsets[i] = offsets[i - 1] + widths[i - 1];
        return new BitmapFont(strip, offsets, widths, chars);
    }

    public int getHeight() { return font.getHeight(); }
    /**
     * null text measures 0.
     */
    public int stringWidth(String text) { return text == null ? 0 : font.stringWidth(text); }
    public int getCharWidth(char ch) { return font.charWidth(ch); }

    void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y) {
        // Set on every draw, since other Font objects draw through the same host Graphics.
        g.g.setFont(font);
        g.g.drawChars(chars, offset, length, x, y, javax.microedition.lcdui.Graphics.TOP
                | javax.microedition.lcdui.Graphics.LEFT);
    }
}
