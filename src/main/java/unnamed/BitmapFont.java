/*
 * Draws text from one image strip that holds every glyph side by side, where charSet gives a
 * character's index into the parallel charOffsets and charWidths arrays. The constructor turns the
 * strip into an alpha mask. drawChars recolors that mask to the Graphics color, keeps earlier
 * colored strips in a weak-reference cache keyed by color, and paints each glyph by clipping to
 * its cell. getPixels, tint and drawChars share one weakly held pixel array.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

final class BitmapFont extends Font {
    /**
     * Maps an Integer color to a WeakReference to the strip already tinted in that color;
     * drawChars keeps it near 20 entries.
     */
    private Hashtable cache = new Hashtable();
    private String charSet;
    private int currentColor;
    private Image bitmap;
    private int[] charOffsets;
    private int[] charWidths;
    private int imageWidth;
    private int imageHeight;
    private WeakReference pixelCache;

    /**
     * Reuses the weakly held array while it is reachable; once it has been collected, the pixels
     * are read from the current bitmap again and held weakly.
     */
    private int[] getPixels() {
        int[] pixels;
        if (this.pixelCache != null && (pixels = (int[])this.pixelCache.get()) != null) {
            return pixels;
        } else {
            pixels = this.bitmap.getPixels();
            this.pixelCache = new WeakReference(pixels);
            return pixels;
        }
    }

    public BitmapFont(Image image, int[] charOffsets, int[] charWidths, String charSet) {
        this.charOffsets = charOffsets;
        this.charWidths = charWidths;
        this.charSet = charSet;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        int[] pixels = new int[this.imageWidth * this.imageHeight];
        image.getRGB(pixels, 0, 0, 0, this.imageWidth, this.imageHeight);

        // the red channel becomes the alpha mask of the glyphs
        for(int i = 0; i < pixels.length; ++i) {
            // The 0xFF0000 mask shifted by 8 moves the red byte into the alpha byte and zeroes the
            // color, so 0xFF80FF20 becomes 0x80000000, a half-opaque black pixel.
            pixels[i] = (pixels[i] & 16711680) << 8;
        }

        this.bitmap = Image.createImage(pixels, this.imageWidth, this.imageHeight);
        this.pixelCache = new WeakReference(pixels);
    }

    public final int getCharWidth(char ch) {
        int index;
        // Characters missing from charSet measure 0, and drawChars skips them without moving x.
        return (index = this.charSet.indexOf(ch)) < 0 ? 0 : this.charWidths[index];
    }

    public final int getHeight() {
        return this.imageHeight;
    }

    /**
     * Raises each visible pixel's alpha by 30, capped at 255 (240 becomes 255), and sets its color
     * bits to currentColor; fully transparent pixels stay as they are.
     */
    public final void tint(byte value) {
        int[] pixels = this.getPixels();
        byte step = 30;

        for(int i = 0; i < pixels.length; ++i) {
            int alpha;
            if ((alpha = pixels[i] >>> 24) != 0) {
                pixels[i] = Math.min(alpha + step, 255) << 24 & -16777216 | this.currentColor;
            }
        }

    }

    final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y) {
        int color;
        if ((color = g.getColor()) != this.currentColor) {
            // recolored glyph images are cached per color
            boolean cached = false;
            // The current strip is stored under its own color before switching, so a later switch
            // back reuses it instead of recoloring.
            Integer previousKey = new Integer(this.currentColor);
            Integer colorKey = new Integer(color);
            if (this.cache.get(previousKey) == null) {
                this.cache.put(previousKey, new WeakReference(this.bitmap));
            }

            this.currentColor = color;
            WeakReference reference;
            Image cachedImage;
            if ((reference = (WeakReference)this.cache.get(colorKey)) != null) {
                if ((cachedImage = (Image)reference.get()) != null) {
                    this.bitmap = cachedImage;
                    cached = true;
                    // Past 20 entries one key is removed, and which one depends on the Hashtable
                    // enumeration order.
                    if (this.cache.size() > 20) {
                        this.cache.remove(this.cache.keys().nextElement());
                    }
                } else {
                    // The strip for this color was collected, so the stale entry is dropped and
                    // rebuilt below.
                    this.cache.remove(colorKey);
                }
            }

            if (!cached && this.cache.size() > 20) {
                this.cache.remove(this.cache.keys().nextElement());
            }

            if (!cached) {
                // Only the RGB bits are kept and joined to each pixel's alpha, so glyph shapes
                // survive any number of recolorings.
                this.currentColor = color & 16777215;
                int[] pixels = this.getPixels();

                for(int i = 0; i < pixels.length; ++i) {
                    pixels[i] = this.currentColor | pixels[i] & -16777216;
                }

                this.bitmap = Image.createImage(pixels, this.imageWidth, this.imageHeight);
            }
        }

        int clipX = g.clipX();
        int clipY = g.clipY();
        int clipWidth = g.clipW();
        int clipHeight = g.clipH();
        // The whole run is skipped when the text row lies outside the vertical clip.
        if (clipY <= y + this.imageHeight && clipY + clipHeight >= y) {
            for(int i = 0; i < length; ++i) {
                char ch = chars[i + offset];
                int index;
                if ((index = this.charSet.indexOf(ch)) >= 0) {
                    // The clip narrows to this glyph's cell, and the strip is drawn at x minus the
                    // offset: with offset 24, width 8 and x 100, strip columns 24 to 31 land on
                    // 100 to 107. The saved clip is restored after each glyph.
                    g.clipRect(x, y, this.charWidths[index], this.imageHeight);
                    if (g.clipW() > 0 && g.clipH() > 0) {
                        g.drawImage(this.bitmap, x - this.charOffsets[index], y);
                    }

                    x += this.charWidths[index];
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }

        }
    }

    public final int measureChars(char[] chars, int offset, int length) {
        int width = 0;

        for(int i = 0; i < length; ++i) {
            width += this.getCharWidth(chars[i + offset]);
        }

        return width;
    }

    public final int measureString(String text, int offset, int length) {
        return this.measureChars(text.toCharArray(), offset, length);
    }

    public final int stringWidth(String text) {
        return text != null && text.length() != 0 ? this.measureString(text, 0, text.length()) : 0;
    }

    public final int getAscent() {
        return 0;
    }

    public final int getDescent() {
        return 0;
    }

    public final int getLeading() {
        return 0;
    }

    /**
     * Equal means same class, equal charSet and equal charOffsets entries; widths and the image
     * are not compared.
     */
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other != null && other.getClass() == this.getClass()) {
            BitmapFont font = (BitmapFont)other;
            if (this.charSet.equals(font.charSet)) {
                for(int i = 0; i < this.charOffsets.length; ++i) {
                    if (this.charOffsets[i] != font.charOffsets[i]) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
