package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A form: a title bar, its components laid out by its layout, and a soft-key bar with its
 * commands, the first on the left soft key. Shown with show(), or over the current screen as a
 * dialog with layout(top, bottom, left, right, title, modal), which dispose() closes.
 */
public class Screen extends LayoutContainer {
    private String headerTitle;
    private Vector commands = new Vector();
    private ActionHandler actionHandler;
    private Widget focused;
    private Vector registrants = new Vector();
    private Screen previous;
    private boolean dialog;
    private boolean titleShown = true;
    volatile boolean disposed;

    public Screen() {
        this(null);
    }

    public Screen(String title) {
        super(new RowLayout());
        setUiId("Form");
        getStyle().setBgTransparency((byte) 255);
        setHeaderTitle(title);
        setWidth(DisplayManager.getInstance().getWidth());
        setHeight(DisplayManager.getInstance().getHeight());
    }

    public final void setHeaderTitle(String title) {
        headerTitle = title;
        repaint();
    }

    public final void addCommand(MenuCommand command) {
        commands.addElement(command);
    }

    public final void addActionListener(ActionHandler handler) {
        actionHandler = handler;
    }

    public final Widget getFocused() {
        return focused;
    }

    /** A focused style may measure larger, so the screen is laid out again. */
    public final void setFocused(Widget widget) {
        if (focused != null) focused.setFocus(false);
        focused = widget;
        if (focused != null) focused.setFocus(true);
        setValid(true);
    }

    private void collectFocusable(LayoutContainer c, Vector out) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Widget w = c.getComponent(i);
            // A focusable container is one stop and its children are not searched. Hidden
            // containers are skipped, but a hidden focusable widget is still collected.
            if (w.isFocusable()) out.addElement(w);
            else if (w instanceof LayoutContainer && w.isVisible()) collectFocusable((LayoutContainer) w, out);
        }
    }

    private Vector focusables() {
        Vector v = new Vector();
        collectFocusable(this, v);
        return v;
    }

    public final int getFocusIndex(Widget widget) {
        return focusables().indexOf(widget);
    }

    public final int getFocusCount() {
        return focusables().size();
    }

    public void structureChanged() {
        repaint();
    }

    final boolean isRegistered(Object registrant) {
        return registrants.contains(registrant);
    }

    public final void register(FormRegistrant registrant) {
        // Registering twice keeps one entry, so one unregister removes it.
        if (!registrants.contains(registrant)) registrants.addElement(registrant);
    }

    public final void unregister(FormRegistrant registrant) {
        registrants.removeElement(registrant);
    }

    /** One animation step of every registrant; answers whether anything moved. */
    final boolean animate() {
        boolean changed = false;
        for (int i = 0; i < registrants.size(); i++) {
            // |= rather than || so every registrant animates even after one has reported a change.
            changed |= ((FormRegistrant) registrants.elementAt(i)).animate();
        }
        return changed;
    }

    private int barHeight() {
        return MediaCapabilities.font.getHeight() + 4;
    }

    /** Makes this the current screen, on the whole display. */
    public void show() {
        if (!dialog) {
            DisplayManager dm = DisplayManager.getInstance();
            setX(0);
            setY(0);
            setWidth(dm.getWidth());
            setHeight(dm.getHeight());
        }
        // A dialog gets no title or bottom-bar padding, though its commands are still drawn on the
        // display's bottom bar.
        int top = titleShown && headerTitle != null && !dialog ? barHeight() : 0;
        getStyle().setPadding(new Padding(top, 0, dialog ? 0 : barHeight(), 0));
        setValid(true);
        // The focus is kept across shows. It goes to the first focusable only when none is set or
        // it has left the screen.
        if (focused == null || !containsComponent(focused)) {
            Vector v = focusables();
            setFocused(v.isEmpty() ? null : (Widget) v.elementAt(0));
        }
        onShow();
        DisplayManager.getInstance().setCurrent(this);
    }

    /**
     * Shows this screen as a dialog over the current one, inset by the given margins. A modal
     * call returns when dispose() is called.
     */
    public final void layout(int top, int bottom, int left, int right, boolean title, boolean modal) {
        DisplayManager dm = DisplayManager.getInstance();
        // A negative top, e.g. from a dialog taller than the space it was given, becomes 0; a
        // negative height becomes 0 too.
        top = Math.max(0, top);
        setX(left);
        setY(top);
        setWidth(dm.getWidth() - left - right);
        setHeight(Math.max(0, dm.getHeight() - top - bottom));
        titleShown = title;
        dialog = true;
        // Reset so a disposed dialog can be shown again.
        disposed = false;
        previous = dm.getCurrent();
        // A dialog never covers itself, which would make paintScreen call itself without end.
        if (previous == this) previous = null;
        show();
        if (modal) dm.waitFor(this);
    }

    /** Closes a dialog: the screen it covered is shown again and a modal caller goes on. */
    public final void dispose() {
        disposed = true;
        onHide();
        // The covered screen comes back only if this one is still current, so closing a dialog
        // that is no longer on top leaves the display alone.
        if (previous != null && DisplayManager.getInstance().getCurrent() == this) previous.show();
        DisplayManager.getInstance().wake();
    }

    /** Paints the covered screen first when this is a dialog. */
    final void paintScreen(Graphics g) {
        if (dialog && previous != null) previous.paintScreen(g);
        paintComponent(g, true);
        Style s = StyleManager.getInstance().getTitleStyle();
        Font font = MediaCapabilities.font;
        int w = DisplayManager.getInstance().getWidth();
        // The title bar is drawn only when show gave a top padding, i.e. on a full screen with a
        // title.
        if (getStyle().getPadding(false, 0) > 0) {
            g.setColor(s.getBackgroundColor());
            g.fillRect(0, 0, w, barHeight());
            g.setColor(s.getForeground());
            g.setFont(font);
            g.drawString(headerTitle, Math.max(2, (w - font.stringWidth(headerTitle)) / 2), 2);
        }
        if (!commands.isEmpty()) {
            int h = DisplayManager.getInstance().getHeight();
            g.setColor(s.getBackgroundColor());
            g.fillRect(0, h - barHeight(), w, barHeight());
            g.setColor(s.getForeground());
            g.setFont(font);
            // Only the first two commands are drawn or reachable by the soft keys.
            g.drawString(((MenuCommand) commands.elementAt(0)).getLabel(), 2, h - barHeight() + 2);
            if (commands.size() > 1) {
                String right = ((MenuCommand) commands.elementAt(1)).getLabel();
                g.drawString(right, w - 2 - font.stringWidth(right), h - barHeight() + 2);
            }
        }
    }

    /**
     * Soft keys hand their command on; the focused widget gets the other keys first. Arrows then
     * move the focus through the scrolling container, which brings the widget into view.
     */
    public void onKeyPressed(int keyCode) {
        int action = DisplayManager.getInstance().mapKey(keyCode);
        if (keyCode == DisplayManager.SOFT_LEFT || keyCode == DisplayManager.SOFT_RIGHT) {
            // The left soft key fires the first command and the right the second; a key without a
            // command does nothing.
            int i = keyCode == DisplayManager.SOFT_LEFT ? 0 : 1;
            if (i < commands.size() && actionHandler != null) {
                actionHandler.onAction(new UiEvent(commands.elementAt(i)));
            }
            return;
        }
        // A widget that takes the key, such as a MenuItem on fire, ends the handling here.
        if (focused != null && focused.onKey(keyCode, action)) return;
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Laid out first so the positions compared below are current.
            validateLayout();
            Vector v = focusables();
            // With no focus, indexOf gives -1, so DOWN or RIGHT goes to the first focusable and UP
            // or LEFT to none.
            int i = v.indexOf(focused) + (action == Canvas.DOWN || action == Canvas.RIGHT ? 1 : -1);
            Widget next = i >= 0 && i < v.size() ? (Widget) v.elementAt(i) : null;
            // left and right move only to a widget beside the focused one
            if ((action == Canvas.LEFT || action == Canvas.RIGHT) && (next == null || focused == null || !Bounds.intersects(0,
                    focused.getAbsoluteY(), 1, focused.getHeight(), 0, next.getAbsoluteY(), 1, next.getHeight()))) return;
            // Climbs to the nearest scrollable ancestor, falling back to the screen. The focus
            // then moves only when that container answers true and a next widget exists.
            LayoutContainer scroller = focused == null ? this : focused.getParent();
            while (scroller != null && scroller != this && !scroller.isScrollable()) scroller = scroller.getParent();
            if ((scroller == null ? this : scroller).handleArrowMove(action, next) && next != null) setFocused(next);
        }
    }

    public void onPointerPressed(int x, int y) {
        Widget w = getComponentAt(x, y);
        // Pressing a widget that is not focusable leaves the focus where it was.
        if (w != null && w.isFocusable()) setFocused(w);
    }

    public void onPointerReleased(int x, int y) {
        Widget w = getComponentAt(x, y);
        // The screen itself never gets the release, so this does not call itself.
        if (w != null && w != this) w.onPointerReleased(x, y);
    }
}
