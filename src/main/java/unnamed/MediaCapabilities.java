package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;

/**
 * What the screens share: the settings in force, the service client, the error log, the fonts
 * and colors, and helpers for the list headers.
 */
public final class MediaCapabilities {
    /** Songs or entries on one list page. */
    public static int pageSize = 10;
    /** Default volume, 0 to 10. */
    public static int volumeLevel = 5;
    /** Beat quality: 1 high, 2 medium, 3 low. */
    public static int quality = 3;
    public static SongApiClient client = new SongApiClient();
    public static SettingsStore settings = new SettingsStore();
    public static String errorLog = "";
    public static String errorMessage = "Không kết nối được tới máy chủ. Bạn có muốn thử lại?";
    public static unnamed.Font font = unnamed.Font.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static unnamed.Font subFont = unnamed.Font.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static unnamed.Font headerFont = unnamed.Font.create(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static unnamed.Font lyricFont = unnamed.Font.create(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static int bgColor = 0x000033;

    /** A list header: the title on the left of the panel, the page label on its right. */
    public static void layoutRow(LayoutContainer panel, TextLabel title, TextLabel page) {
        panel.addPanel("Center", title);
        panel.addPanel("East", page);
        page.getStyle().setFont(headerFont);
        page.getStyle().setBackgroundColor(0x333399);
        page.getStyle().setForegroundColor(0xFFFFFF);
    }

    /** Shows a header label in the header colors, as a ticker when its text is too wide. */
    public static void showBar(TextLabel label) {
        label.getStyle().setFont(headerFont);
        label.getStyle().setBackgroundColor(0x333399);
        label.getStyle().setForegroundColor(0xFFFFFF);
        // Before layout the width is 0, so the label is stopped rather than scrolled.
        if (label.getWidth() > 0 && headerFont.stringWidth(label.getText()) > label.getWidth()) {
            label.startScrolling(100L, true);
        } else {
            label.stopScrolling();
        }
        label.repaint();
    }

    /** A -D setting of the host, e.g. the service address, or the fallback when it is not set. */
    public static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null ? fallback : value;
    }

    /** Every from in text replaced by to. */
    public static String replace(String text, String from, String to) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        // The search resumes after each match, so inserted text is never searched again; e.g.
        // replace("aaa", "aa", "b") gives "ba".
        while ((at = text.indexOf(from, start)) >= 0) {
            out.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(text.substring(start)).toString();
    }

    /** The parts of text between separators; an empty text gives one empty part. */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Adjacent separators give an empty part between them, and a trailing separator gives a
        // trailing empty part; e.g. "a,,b," gives "a", "", "b", "".
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Every byte of the stream, which is closed. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        // The stream is closed even when a read throws.
        try {
            while ((n = in.read(chunk)) > 0) out.write(chunk, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** The content types the device's players take, separated by spaces. */
    public static String getSupportedTypes() {
        // A null protocol asks for the types of every protocol. The result ends with a space, and
        // it is empty when there are none.
        String[] types = Manager.getSupportedContentTypes(null);
        String result = "";
        for (int i = 0; i < types.length; i++) result += types[i] + " ";
        return result;
    }
}
