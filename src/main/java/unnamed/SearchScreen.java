/*
 * Builds a search dialog on a scrollable vertical Screen: an optional title label, a separator
 * image, a keyword field, a two-button row that toggles between song and singer search, and Tìm
 * and Quay về commands. The screen and both toggle buttons report to onAction. Pressing Tìm or
 * Quay về stores result and disposes the screen, so callers read getResult afterwards: the keyword
 * as typed, the keyword with an "@" prefix in singer mode, or null on Quay về. layoutContent sizes
 * the screen from the given height.
 */
package unnamed;

import java.io.IOException;

public final class SearchScreen  implements ActionHandler {
	private Screen mainPanel;
	private TextField keywordField;
	private MenuItem singerButton;
	private MenuItem songButton;
	private TextLabel titleLabel;
	private String title = "";
	private Image iconOn; 
	private Image iconOff;
	private MenuCommand searchButton;
	private MenuCommand backButton;
	private String result;
	/**
	 * Starts true to match songButton being given the on icon in the constructor.
	 */
	private boolean songSelected = true;
	public String getResult() {
		return result;
	}
	
	public SearchScreen(String title) {
		try {
			this.iconOn = Image.load("/rb_on.png");
			this.iconOff = Image.load("/rb_off.png");
		} catch (IOException e) {
			// A failed image load is appended to the shared error log; the icons then stay null
			// and construction continues.
			MediaCapabilities.errorLog +="SearchDialog:(title):"+e.toString()+"\n";
			e.printStackTrace();
		}
		this.mainPanel = new Screen(null);
		this.mainPanel.setScrollableX(false);
		this.mainPanel.setScrollableY(true);
		this.mainPanel.setLayout(new AxisLayout(2));
		this.title = title;
		// The title label is created only for a non-empty title, so titleLabel stays null
		// otherwise.
		if(!this.title.equals(""))
		{
			this.titleLabel = new TextLabel(this.title);
			this.titleLabel.setAlignment(4);
			this.titleLabel.getStyle().setFont(MediaCapabilities.font);
			this.titleLabel.getStyle().setMargin(0);
			this.titleLabel.getStyle().setBackgroundColor(14868961);
			this.mainPanel.addComponent(this.titleLabel);
		}
		final TextLabel separator = new TextLabel();
		// Any exception while styling or loading the separator icon is ignored, and the separator
		// is still added.
		try{
			separator.getStyle().setBgTransparency((byte)4);
			separator.getStyle().setBorder(null);
			separator.getStyle().setBackgroundColor(14868961);
			separator.setIcon(Image.load("/LINE.PNG"));}
		catch(Exception ex){};
		this.mainPanel.addComponent(separator);
		this.keywordField = new TextField();
		this.mainPanel.addComponent(this.keywordField);
		final LayoutContainer choicePanel = new LayoutContainer(new GridLayoutManager(1, 2));
		this.songButton = new MenuItem("Bài hát");
		this.singerButton = new MenuItem("Ca sĩ");

		this.songButton.setIcon(this.iconOn);
		this.singerButton.setIcon(this.iconOff);
		
		this.songButton.getSelectedStyle().setBackgroundColor(14868961);
		this.singerButton.getSelectedStyle().setBackgroundColor(14868961);

		this.songButton.getStyle().setBackgroundColor(14868961);
		this.singerButton.getStyle().setBackgroundColor(14868961);
		
		this.songButton.getStyle().setMargin(0);
		this.songButton.getSelectedStyle().setMargin(0);
		this.singerButton.getStyle().setMargin(0);
		this.singerButton.getSelectedStyle().setMargin(0);
		
		this.songButton.getStyle().setBorder(null);
		this.singerButton.getStyle().setBorder(null);
		this.songButton.getSelectedStyle().setBorder(BorderStyle.createLineBorder(1,13209));
		this.singerButton.getSelectedStyle().setBorder(BorderStyle.createLineBorder(1,13209));
		choicePanel.addComponent(this.songButton);
		choicePanel.addComponent(this.singerButton);

		this.songButton.addActionListener(this);
		this.singerButton.addActionListener(this);
		this.mainPanel.addComponent(choicePanel);
		this.searchButton = new MenuCommand("Tìm");
		this.backButton = new MenuCommand("Quay về");
		this.mainPanel.addCommand(this.searchButton);
		this.mainPanel.addCommand(this.backButton);
		this.mainPanel.addActionListener(this);
	}
	
	public void layoutContent(final int height) {
		int rows = 2;
		if (!this.title.equals("")) {
			++rows;
		}
		// A title wider than the screen is set to scroll instead of being clipped.
		if (MediaCapabilities.font.stringWidth(this.title) > this.mainPanel.getWidth()) {
			this.titleLabel.startScrolling(100L, true);
		}
		// Height reserved above the dialog is two title-font heights per row plus two more
		// heights; rows are two, or three when a title is shown. With a 20-pixel font, a title and
		// height of 320, the first argument is 320 - (40*3 + 40) = 160.
		this.mainPanel.layout(
				height - ((MediaCapabilities.font.getHeight() << 1) * rows + 2 * MediaCapabilities.font.getHeight()), 5, 2, 5,
				false, true);
	}
	
	/**
	 * Both command presses end the dialog by disposing the screen; the toggle presses only swap
	 * the icons so that exactly one button shows the on image, and record the mode in
	 * songSelected.
	 */
	public void onAction(final UiEvent event) {
		final Object source = event.getSource();
		if (source.equals(this.searchButton)) {
			if(!songSelected)
			{
				// In singer mode the keyword is prefixed with "@", so typing "abc" yields "@abc",
				// letting the caller tell the two search kinds apart.
				result = "@"+this.keywordField.getText();
				this.mainPanel.dispose();
				return;
			}
				
			this.result = this.keywordField.getText();
			this.mainPanel.dispose();
			return;
		}

		if (source.equals(this.backButton)) {
			// A null result marks a cancelled search.
			this.result = null;
			this.mainPanel.dispose();
			return;
		}
		if (source.equals(this.songButton)) {
			this.songButton.setIcon(iconOn);
			this.singerButton.setIcon(iconOff);
			songSelected = true;
		}
		if (source.equals(this.singerButton)) {
			this.songButton.setIcon(iconOff);
			this.singerButton.setIcon(iconOn);
			songSelected = false;
		}
	}
}
