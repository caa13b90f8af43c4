/*
 * Builds a dialog Screen holding an optional title label with a separator image, an optional
 * subtitle label and a vertical scrolling list of MenuItems. The dialog listens to its items and
 * to the soft commands made by setButtons. layout or layoutScrolled sizes the screen from the
 * number of rows. onAction records the chosen index and text, then disposes the screen. setButtons
 * changes the top margin that layout uses, so it has to run before layout for that margin to
 * apply. Title and subtitle must be non-null, since both are compared with "".
 */
package unnamed;

public final class MessageDialog implements ActionHandler {
    private MenuItem[] items;
    private String title;
    private String subtitle;
    private int selectedIndex = 0;
    private String selectedValue = "";
    private Screen screen;
    private TextLabel subtitleLabel;
    private TextLabel titleLabel;
    private String leftText = "";
    private String rightText = "";
    private MenuCommand leftCommand;
    private MenuCommand rightCommand;

    public MessageDialog() {
    }

    /**
     * The constructors taking a height lay out at once, before any setButtons call, so they use
     * the margin for a dialog with no buttons.
     */
    public MessageDialog(String title, String subtitle, String firstItem, String secondItem, int height) {
        this.init(title, subtitle, new String[]{firstItem, secondItem});
        this.layout(height);
    }

    public MessageDialog(String title, String subtitle, String item, int height) {
        this.init(title, subtitle, new String[]{item});
        this.layout(height);
    }

    public MessageDialog(String title, String subtitle, String[] itemTexts, int height) {
        this.init(title, subtitle, itemTexts);
        this.layout(height);
    }

    /**
     * Builds without laying out, so the caller can call setButtons and then layout or
     * layoutScrolled.
     */
    public MessageDialog(String title, String subtitle, String[] itemTexts) {
        this.init(title, subtitle, itemTexts);
    }

    /**
     * A blank text creates no command. onAction treats the left command as a choice of the focused
     * item, while the right command only closes the dialog. Requires the screen made in init.
     */
    public final void setButtons(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
        if (!this.leftText.equals("")) {
            this.leftCommand = new MenuCommand(this.leftText);
            this.screen.addCommand(this.leftCommand);
        }

        if (!this.rightText.equals("")) {
            this.rightCommand = new MenuCommand(this.rightText);
            this.screen.addCommand(this.rightCommand);
        }

        this.screen.addActionListener(this);
    }

    private void init(String title, String subtitle, String[] itemTexts) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = new MenuItem[itemTexts.length];

        for(int i = 0; i < itemTexts.length; ++i) {
            this.items[i] = new MenuItem(itemTexts[i]);
        }

        this.screen = new Screen();
        this.screen.setHeaderTitle(null);
        this.screen.setScrollable(false);
        this.screen.setLayout(new AxisLayout(2));
        // An empty title leaves out both the title label and the separator line beneath it.
        if (!this.title.equals("")) {
            this.titleLabel = new TextLabel(this.title);
            this.titleLabel.setAlignment(4);
            this.titleLabel.getStyle().setFont(MediaCapabilities.font);
            this.titleLabel.getStyle().setBackgroundColor(0);
            this.titleLabel.getStyle().setForegroundColor(14868961);
            this.screen.addComponent(this.titleLabel);
            TextLabel separator = new TextLabel();

            // If the separator image fails to load, the error goes to the shared error log and the
            // separator is still added without an icon.
            try {
                separator.getStyle().setBgTransparency((byte)4);
                separator.getStyle().setPadding(null);
                separator.getStyle().setForegroundColor(14868961);
                separator.setIcon(Image.load("/LINE.PNG"));
            } catch (Exception e) {
                MediaCapabilities.errorLog = MediaCapabilities.errorLog + "MsgBox:createGUI():" + e.toString() + "\n";
            }

            this.screen.addComponent(separator);
        }

        if (!this.subtitle.equals("")) {
            this.subtitleLabel = new TextLabel(this.subtitle);
            this.subtitleLabel.setAlignment(4);
            this.subtitleLabel.getStyle().setForegroundColor(14868961);
            this.subtitleLabel.getStyle().setBackgroundColor(0);
            this.subtitleLabel.getStyle().setPadding(null);
            this.screen.addComponent(this.subtitleLabel);
        }

        LayoutContainer list;
        (list = new LayoutContainer(new AxisLayout(2))).setScrollableY(true);

        // Each item reports to this dialog; selected items use their own colors and a 10 by 10
        // padding.
        for(int i = 0; i < this.items.length; ++i) {
            list.addComponent(this.items[i]);
            this.items[i].addActionListener(this);
            this.items[i].getStyle().setForegroundColor(14868961);
            this.items[i].getStyle().setPadding(null);
            this.items[i].getStyle().setBackgroundColor(0);
            this.items[i].getSelectedStyle().setForegroundColor(6710886);
            this.items[i].getSelectedStyle().setBackgroundColor(16777215);
            this.items[i].getSelectedStyle().setPadding(Padding.of(10, 10));
            this.items[i].getStyle().setFont(MediaCapabilities.font);
            this.items[i].setAlignment(4);
        }

        this.screen.addComponent(list);
    }

    /**
     * Sums one row per item plus the title and subtitle rows, then gives the screen height minus
     * that total as its first layout argument. With font height 10, a title, a subtitle and two
     * items, there are 4 rows of 20, plus 20, so 100 is taken from the height.
     */
    public final void layout(int height) {
        int rows = this.items.length;
        if (!this.title.equals("")) {
            ++rows;
        }

        if (!this.subtitle.equals("")) {
            ++rows;
        }

        if (MediaCapabilities.font.stringWidth(this.title) > this.screen.getWidth()) {
            this.titleLabel.startScrolling(100L, true);
        }

        if (MediaCapabilities.subFont.stringWidth(this.subtitle) > this.screen.getWidth()) {
            this.subtitleLabel.startScrolling(100L, true);
        }

        // Without buttons the top margin is one and a half font heights plus 2 (17 for height 10);
        // with any button it is 2.
        int top = MediaCapabilities.font.getHeight() * 3 / 2 + 2;
        if (!this.leftText.equals("") || !this.rightText.equals("")) {
            top = 2;
        }

        int rowHeight = MediaCapabilities.font.getHeight() << 1;
        int listHeight = rowHeight * rows + MediaCapabilities.font.getHeight() * 2;
        // The extra allowance depends on which labels exist: with only a subtitle none is added,
        // and with neither label one font height is added.
        if (this.title.equals("") && !this.subtitle.equals("")) {
            listHeight = rowHeight * rows;
        }

        if (this.title.equals("") && this.subtitle.equals("")) {
            listHeight = rowHeight * rows + MediaCapabilities.font.getHeight();
        }

        this.screen.layout(height - listHeight, top, 2, 5, false, true);
    }

    /**
     * Works like layout, but counts at most six items, starts the subtitle scrolling once it is
     * wider than half the width, centers nothing by font, sets items to alignment 1 and uses a
     * quarter of the width as the horizontal argument.
     */
    public final void layoutScrolled(int height, int width, boolean scrollable) {
        // at most six items are counted towards the height
        int rows = this.items.length;
        if (rows > 6) {
            rows = 6;
        }

        if (!this.title.equals("")) {
            ++rows;
        }

        if (!this.subtitle.equals("")) {
            ++rows;
        }

        if (MediaCapabilities.font.stringWidth(this.title) > this.screen.getWidth()) {
            this.titleLabel.startScrolling(100L, true);
        }

        if (MediaCapabilities.subFont.stringWidth(this.subtitle) > width / 2) {
            this.subtitleLabel.startScrolling(100L, true);
        }

        int top = MediaCapabilities.font.getHeight() * 3 / 2 + 2;
        if (!this.leftText.equals("") || !this.rightText.equals("")) {
            top = 2;
        }

        int rowHeight = MediaCapabilities.font.getHeight() << 1;
        int listHeight = rowHeight * rows + MediaCapabilities.font.getHeight() * 2;
        if (this.title.equals("") && !this.subtitle.equals("")) {
            listHeight = rowHeight * rows;
        }

        if (this.title.equals("") && this.subtitle.equals("")) {
            listHeight = rowHeight * rows + MediaCapabilities.font.getHeight();
        }

        for(int i = 0; i < this.items.length; ++i) {
            this.items[i].setAlignment(1);
        }

        this.screen.layout(height - listHeight, top, width / 4, 5, false, true);
    }

    public final int getChoice() {
        return this.selectedIndex;
    }

    public final String getSelection() {
        return this.selectedValue;
    }

    /**
     * The left command selects whichever item has focus, and an item's own action selects that
     * item. Any other source, such as the right command, keeps the earlier choice, which starts at
     * index 0 with an empty text. Every action disposes the screen.
     */
    public final void onAction(UiEvent event) {
        Object source = event.getSource();
        int i;
        if (source.equals(this.leftCommand)) {
            i = 0;

            while(true) {
                if (i >= this.items.length) {
                    break;
                }

                if (this.items[i].equals(this.screen.getFocused())) {
                    this.selectedIndex = i;
                    this.selectedValue = this.items[i].getText();
                    break;
                }

                ++i;
            }
        }

        for(i = 0; i < this.items.length; ++i) {
            if (source.equals(this.items[i])) {
                this.selectedIndex = i;
                this.selectedValue = this.items[i].getText();
                break;
            }
        }

        this.screen.dispose();
    }
}
