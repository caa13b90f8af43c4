package unnamed;

/**
 * Receives the actions of a screen's commands and of fired items.
 */
public interface ActionHandler {
    /**
     * Takes the event whose source is the widget that fired it.
     */
    void onAction(UiEvent event);
}
