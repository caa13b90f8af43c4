package unnamed;

/**
 * An action: a soft-key command, or a fired list or menu item, named by its source.
 */
public final class UiEvent {
    /**
     * Kept as given; the event holds nothing else.
     */
    private Object source;

    public UiEvent(Object source) {
        this.source = source;
    }

    public final Object getSource() {
        return source;
    }
}
