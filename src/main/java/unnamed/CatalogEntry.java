package unnamed;

/**
 * An artist or a subject of the catalogue.
 */
public final class CatalogEntry {
    private String id;
    /**
     * The name is the text a list row shows.
     */
    private String name;

    public CatalogEntry(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String getId() { return id; }
    public final String getName() { return name; }
}
