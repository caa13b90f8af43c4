package unnamed;

import java.io.IOException;

/**
 * Paints a list row as an icon and the item's text: one icon per row from a list of names, or
 * the same icon on every row. The flag is unused here.
 */
public class IconListRenderer implements CellRenderer {
    private Image[] icons;
    private TextLabel cell = new TextLabel();

    public IconListRenderer(String[] iconNames, int gap, boolean flag, ListComponent list) {
        icons = new Image[iconNames.length];
        for (int i = 0; i < iconNames.length; i++) {
            try {
                // Names are resource paths from the root.
                icons[i] = Image.load("/" + iconNames[i]);
            } catch (IOException e) {
                // A picture that fails to load stays null; the failure is only logged.
                MediaCapabilities.errorLog += "IconListRenderer:" + e.toString() + "\n";
            }
        }
        cell.setGap(gap);
        cell.getStyle().setBgTransparency((byte) 0);
    }

    public IconListRenderer(String iconName, int gap, boolean flag, ListComponent list) {
        this(new String[] {iconName}, gap, flag, list);
    }

    /** The text a row shows for an item. */
    protected String textOf(Object item) {
        // Items must be TextLabels or CatalogEntries; anything else throws ClassCastException.
        return item instanceof TextLabel ? ((TextLabel) item).getText() : ((CatalogEntry) item).getName();
    }

    /**
     * One label serves every row, so each call overwrites the last.
     */
    public Widget getElement(ListComponent list, Object item, int index, boolean selected) {
        cell.setFocus(selected);
        cell.setText(textOf(item));
        // Icons repeat: with 3 icons, row 4 gets icons[1].
        cell.setIcon(icons[index % icons.length]);
        return cell;
    }
}
