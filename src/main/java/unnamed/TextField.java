package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Text in rows wrapped to the width; when editable, it takes the typed characters at its caret,
 * shown on a line of entry while the text fits one row.
 */
public final class TextField extends Widget {
    private String text = "";
    private boolean editable = true;
    private int caret;

    public TextField() {
        setUiId("TextField");
        setFocusable(true);
    }

    public TextField(String text) {
        this();
        setText(text);
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
        // New text puts the caret after its last character and scrolls back to the top left.
        caret = this.text.length();
        scrollRectToVisible(0, 0, 0, 0, this);
    }

    public final String getText() { return text; }
    public final void setEditable(boolean editable) { this.editable = editable; }
    public static char getMaskChar() { return 'W'; }
    public final int getFlags() { return 0; }
    public final int getMode() { return editable ? 0 : 1; }
    public final int getColumns() { return editable ? 10 : 0; }
    public final int getRowGap() { return 2; }
    public final int getAlignment() { return 1; }
    public final int getAlignmentSide() { return 1; }
    public final boolean isRevealLast() { return false; }
    public final boolean isHidden() { return false; }
    public final String getSuffix() { return ""; }
    public final Image[] getImages() { return null; }
    public final int getCaretPosition() { return caret; }

    /** The width inside the margins. */
    private int room() {
        return getWidth() - getStyle().getMargin(false, 1) - getStyle().getMargin(false, 3);
    }

    /** The rows of the text: its lines, wrapped by words to the width inside the margins. */
    private Vector rows() {
        Vector rows = new Vector();
        Font font = getStyle().getFont();
        int room = room();
        String[] lines = MediaCapabilities.split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            String row = "";
            String[] words = MediaCapabilities.split(lines[i], ' ');
            for (int j = 0; j < words.length; j++) {
                String longer = row.length() == 0 ? words[j] : row + " " + words[j];
                // A word joins the row unless the row already has one and would then be too wide;
                // a single word wider than room stays alone on its row, unbroken. At room 0 or
                // less nothing wraps.
                if (room > 0 && row.length() > 0 && font.stringWidth(longer) > room) {
                    rows.addElement(row);
                    row = words[j];
                } else {
                    row = longer;
                }
            }
            // Every line adds a row, even an empty one, so blank lines keep their height.
            rows.addElement(row);
        }
        return rows;
    }

    /**
     * Rows are wrapped anew on each call; getLine(i) wraps the whole text again.
     */
    public final int getRows() { return rows().size(); }
    public final int getVisibleRows() { return getRows(); }
    public final String getLine(int i) { return (String) rows().elementAt(i); }

    /** Rows that don't fit scroll up and down. */
    public final boolean isScrollableY() { return getPreferredHeight() > getHeight(); }

    /** An edited line wider than the field: ShapeRenderer then scrolls it to keep the caret in view. */
    public final boolean isScrollableX() {
        return editable && getStyle().getFont().stringWidth(text) > room();
    }

    /**
     * Up and down scroll rows that don't fit by one row, and are let go at either end. Typed
     * characters go in at the caret, clear (-8 or 8) takes one out before it.
     */
    public final boolean onKey(int keyCode, int action) {
        // Up and down scroll first; only when the offset doesn't move, at the top or bottom, does
        // the key go on and end unused.
        if ((action == Canvas.UP || action == Canvas.DOWN) && isScrollableY()) {
            int before = getScrollY();
            int row = getStyle().getFont().getHeight() + getRowGap();
            // Asks for a view-high box one row above or below the current offset;
            // scrollRectToVisible() moves just that far, clamped to the content.
            scrollRectToVisible(0, before + (action == Canvas.DOWN ? row : -row), 0, getHeight(), this);
            if (getScrollY() != before) return true;
        }
        if (!editable) return false;
        // At caret 0, clear is not used and the key is let go.
        if ((keyCode == -8 || keyCode == 8) && caret > 0) {
            text = text.substring(0, caret - 1) + text.substring(caret);
            caret--;
        } else if (keyCode >= 32 && keyCode != 127) {
            text = text.substring(0, caret) + (char) keyCode + text.substring(caret);
            caret++;
        } else if (action == Canvas.LEFT && caret > 0) {
            caret--;
        } else if (action == Canvas.RIGHT && caret < text.length()) {
            caret++;
        } else {
            return false;
        }
        repaint();
        return true;
    }

    protected Dimension createLayoutState() {
        return StyleManager.getInstance().getRenderer().measure(this);
    }

    public final void paint(Graphics g) {
        ShapeRenderer renderer = StyleManager.getInstance().getRenderer();
        // Read-only or wrapped text paints as rows; only a single-row edited field gets the line
        // of entry and the caret.
        if (!editable || getRows() > 1) {
            renderer.paintText(g, this);
            return;
        }
        renderer.paintEditableText(g, this);
        if (isFocused()) renderer.paintCaret(g, this);
    }
}
