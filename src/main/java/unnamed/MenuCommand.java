package unnamed;

/**
 * A soft-key command, shown in the screen's bottom bar.
 */
public final class MenuCommand {
    private String label;

    /**
     * There is no equals override, so two commands with the same label are still told apart.
     */
    public MenuCommand(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
