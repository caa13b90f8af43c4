/*
 * Holds a widget's colors, font, border, padding, margin and background image, as built by
 * StyleManager.createStyle and getTitleStyle from the theme's colors. The getters fill gaps. A
 * font left unset falls back to the shared MediaCapabilities.font, which
 * StyleManager.applyProperties can replace. Padding left unset reads as 0 on every side.
 */
package unnamed;

/**
 * Colors, font, border, padding and margin of a widget. Sides are 0 top, 1 left, 2 bottom and
 * 3 right; the boolean of the getters asks for the mirrored side.
 */
public final class Style {
    private int foregroundColor;
    private int backgroundColor;
    /**
     * Stored as a signed byte, so an opaque 255 is held as -1.
     */
    private byte bgTransparency;
    private Font font;
    private BorderStyle border;
    private Padding padding;
    private int margin = 2;
    private Image backgroundImage;

    public Style(int foregroundColor, int backgroundColor, byte bgTransparency) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.bgTransparency = bgTransparency;
    }

    public Style(Style s) {
        // The font, border and padding objects are shared with s, not copied.
        this(s.foregroundColor, s.backgroundColor, s.bgTransparency);
        font = s.font;
        border = s.border;
        padding = s.padding;
        margin = s.margin;
    }

    public final void setForegroundColor(int color) { foregroundColor = color; }
    public final int getForeground() { return foregroundColor; }
    /**
     * The caret is drawn in the text color.
     */
    public final int getCaretColor() { return foregroundColor; }

    /** Also makes the background opaque. */
    public final void setBackgroundColor(int color) {
        backgroundColor = color;
        bgTransparency = (byte) 255;
    }

    public final int getBackgroundColor() { return backgroundColor; }

    /** 0 paints no background, 255 an opaque one. */
    public final void setBgTransparency(byte transparency) { bgTransparency = transparency; }
    /**
     * Masking with 0xFF turns the signed byte back into 0 to 255: (byte) 255, stored as -1, reads
     * as 255 here.
     */
    public final int getBgTransparency() { return bgTransparency & 0xFF; }

    public final void setBackgroundImage(Image image) { backgroundImage = image; }
    public final Image getBackgroundImage() { return backgroundImage; }

    public final void setFont(Font font) { this.font = font; }

    /**
     * Read on every call, so a font installed later by a theme reaches widgets whose own font is
     * null.
     */
    public final Font getFont() { return font == null ? MediaCapabilities.font : font; }

    public final void setBorder(BorderStyle border) { this.border = border; }
    public final BorderStyle getBorder() { return border; }

    public final void setPadding(Padding padding) { this.padding = padding; }

    public final int getPadding(boolean mirrored, int side) {
        return padding == null ? 0 : padding.get(mirrored, side);
    }

    public final void setMargin(int margin) { this.margin = margin; }

    /**
     * Answers the one stored margin for every side and for either mirroring.
     */
    public final int getMargin(boolean mirrored, int side) { return margin; }
}
