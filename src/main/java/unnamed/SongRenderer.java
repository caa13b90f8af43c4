package unnamed;

/**
 * Paints a song row: its name and artist, after a star when stars are asked for.
 */
public final class SongRenderer extends IconListRenderer {
    private boolean showStars;

    public SongRenderer(String starName, int gap, boolean showStars, ListComponent list) {
        super(starName, gap, showStars, list);
        this.showStars = showStars;
    }

    protected String textOf(Object item) {
        Song song = (Song) item;
        // The row reads "name - artist"; a null name or artist shows as "null".
        return song.getName() + " - " + song.getArtist();
    }

    public Widget getElement(ListComponent list, Object item, int index, boolean selected) {
        TextLabel cell = (TextLabel) super.getElement(list, item, index, selected);
        // Without stars the icon is cleared on whatever cell the superclass hands back.
        if (!showStars) cell.setIcon(null);
        return cell;
    }
}
