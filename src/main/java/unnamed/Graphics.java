/*
 * Wraps a MIDP Graphics for a single paint. Colors, clips, translation and shapes go straight to
 * the host surface, while strings go through a toolkit Font so that bitmap fonts and device fonts
 * draw the same way. The font starts as MediaCapabilities.font as it is when the wrapper is built
 * and changes only through setFont. DisplayManager builds a new wrapper for each paint.
 */
package unnamed;

/**
 * The toolkit's drawing surface over the MIDP Graphics; strings draw with the toolkit's fonts.
 */
public final class Graphics {
    private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP
            | javax.microedition.lcdui.Graphics.LEFT;
    /**
     * Package-visible so Font.drawChars can draw on the host surface directly.
     */
    final javax.microedition.lcdui.Graphics g;
    private Font font = MediaCapabilities.font;

    Graphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    public final void setColor(int color) { g.setColor(color); }
    public final int getColor() { return g.getColor(); }
    public final void setFont(Font font) { this.font = font; }
    public final void translate(int x, int y) { g.translate(x, y); }
    public final int clipX() { return g.getClipX(); }
    public final int clipY() { return g.getClipY(); }
    public final int clipW() { return g.getClipWidth(); }
    public final int clipH() { return g.getClipHeight(); }
    public final void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
    public final void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
    public final void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
    public final void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
    public final void fillArc(int x, int y, int w, int h, int start, int arc) { g.fillArc(x, y, w, h, start, arc); }

    public final void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    public final void drawString(String text, int x, int y) {
        // Null text draws nothing; otherwise the whole string goes to the font, anchored at its
        // top-left.
        if (text != null) font.drawChars(this, text.toCharArray(), 0, text.length(), x, y);
    }

    public final void drawImage(Image image, int x, int y) {
        if (image != null) g.drawImage(image.image, x, y, TOP_LEFT);
    }

    /**
     * Fills with the current color at the given opacity (0 to 255, as an unsigned byte), through
     * an image: the host's drawRGB takes neither the translation, the clip nor the opacity.
     */
    public final void fillAlpha(int x, int y, int w, int h, byte alpha) {
        // An empty size or zero opacity returns before the w*h pixel buffer is allocated.
        if (w <= 0 || h <= 0 || alpha == 0) return;
        int[] pixels = new int[w * h];
        // alpha & 0xFF turns the signed byte back into 0 to 255, so (byte) 128 means opacity 128
        // and not -128. The current color's own alpha bits are dropped.
        int argb = ((alpha & 0xFF) << 24) | (g.getColor() & 0xFFFFFF);
        for (int i = 0; i < pixels.length; i++) pixels[i] = argb;
        // The host's drawImage does apply the translation and the clip, which is why the fill is
        // drawn as an image.
        g.drawImage(javax.microedition.lcdui.Image.createRGBImage(pixels, w, h, true), x, y, TOP_LEFT);
    }
}
