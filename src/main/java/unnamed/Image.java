package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

/**
 * An immutable picture over the MIDP Image.
 */
public final class Image {
    final javax.microedition.lcdui.Image image;

    private Image(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    /** Loads a picture from the application's resources, e.g. "/STAR.PNG". */
    public static Image load(String path) throws IOException {
        return new Image(javax.microedition.lcdui.Image.createImage(path));
    }

    /** ARGB pixels, row by row. */
    public static Image createImage(int[] pixels, int width, int height) {
        // true keeps each pixel's alpha byte.
        return new Image(javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true));
    }

    /** A copy turned clockwise by 90, 180 or 270 degrees. */
    public final Image rotate(int degrees) {
        int transform = degrees == 90 ? Sprite.TRANS_ROT90
                : degrees == 180 ? Sprite.TRANS_ROT180 : degrees == 270 ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE;
        // 90 and 270 swap width and height.
        return new Image(javax.microedition.lcdui.Image.createImage(image, 0, 0, getWidth(), getHeight(), transform));
    }

    public final int getWidth() { return image.getWidth(); }
    public final int getHeight() { return image.getHeight(); }

    /** Copies a region's ARGB pixels into pixels from offset, one region row after another. */
    public final void getRGB(int[] pixels, int offset, int x, int y, int width, int height) {
        // The scan length is the region width, so rows follow each other with no gap.
        image.getRGB(pixels, offset, width, x, y, width, height);
    }

    public final int[] getPixels() {
        // 16 by 16 needs 256 ints.
        int[] pixels = new int[getWidth() * getHeight()];
        getRGB(pixels, 0, 0, 0, getWidth(), getHeight());
        return pixels;
    }
}
