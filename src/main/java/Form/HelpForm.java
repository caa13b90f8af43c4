/*
 * Shows a title and a block of text set through showInfo, with one Back command that returns to
 * the app's main form.
 */
package Form;

import unnamed.ActionHandler;
import unnamed.MenuCommand;
import unnamed.BorderLayoutManager;
import unnamed.Screen;
import unnamed.TextField;
import unnamed.UiEvent;

public final class HelpForm extends Screen
    implements ActionHandler {

    public HelpForm(vnKara app) {
        this.app = app;
        this.setHeaderTitle("Help");
        this.setScrollable(false);
        this.setLayout(new BorderLayoutManager());
        this.infoLabel = new TextField();
        this.getStyle().setBackgroundColor(0);
        this.addPanel("Center", this.infoLabel);
        this.backButton = new MenuCommand("Quay lại");
        this.addCommand(this.backButton);
        this.addActionListener(this);
    }

    private vnKara app;
    private TextField infoLabel;
    private MenuCommand backButton;

    /**
     * Replaces both the header title and the body text; it does not show the form itself.
     */
    public final void showInfo(String title, String content) {
        this.setHeaderTitle(title);
        this.infoLabel.setText(content);
    }

    /**
     * Back always returns to the main form, whichever screen opened this one.
     */
    public final void onAction(UiEvent event) {
        java.lang.Object source = event.getSource();
        if (source.equals(backButton)) {
            app.getMainForm().show();
            return;
        }
    }
}
