package unnamed;

import java.io.IOException;

public final class SearchScreen  implements UiActionListener {
	private UiDialog mainPanel;
	private UiTextField divider;
	private UiRadioButton singerButton;
	private UiRadioButton songButton;
	private UiLabel titleLabel;
	private String title = "";
	private UiImage iconOn; 
	private UiImage iconOff;
	private UiCommand searchButton;
	private UiCommand backButton;
	private String result;
	/**
	 * Song search is the default, matching the icons set in the constructor.
	 */
	private boolean songSelected = true;
	public String getResult() {
		return result;
	}
	
	public SearchScreen(String title) {
		try {
			this.iconOn = UiImage.load("/rb_on.png");
			this.iconOff = UiImage.load("/rb_off.png");
		} catch (IOException e) {
			AppState.errorLog +="SearchDialog:(title):"+e.toString()+"\n";
			e.printStackTrace();
		}
		final String s1 = title;
		this.mainPanel = new UiDialog(null);
		this.mainPanel.setScrollableX(false);
		this.mainPanel.setScrollableY(true);
		this.mainPanel.setLayout(new UiBoxLayout(2));
		this.title = s1;
		if(!this.title.equals(""))
		{
			this.titleLabel = new UiLabel(this.title);
			this.titleLabel.setAlignment(4);
			this.titleLabel.getStyle().setFont(AppState.titleFont);
			this.titleLabel.getStyle().setMargin(0);
			this.titleLabel.getStyle().setBgColor(14868961);
			this.mainPanel.addComponent(this.titleLabel);
		}
		final UiLabel s2 = new UiLabel();
		try{
			s2.getStyle().setBgTransparency((byte)4);
			s2.getStyle().setBorder(null);
			s2.getStyle().setBgColor(14868961);
			s2.setIcon(UiImage.load("/LINE.PNG"));}
		catch(Exception ex){};
		this.mainPanel.addComponent(s2);
		this.divider = new UiTextField();
		this.mainPanel.addComponent(this.divider);
		final UiContainer s3 = new UiContainer(new UiGridLayout(1, 2));
		this.songButton = new UiRadioButton("Bài hát");
		this.singerButton = new UiRadioButton("Ca sĩ");

		this.songButton.setIcon(this.iconOn);
		this.singerButton.setIcon(this.iconOff);
		
		this.songButton.getSelectedStyle().setBgColor(14868961);
		this.singerButton.getSelectedStyle().setBgColor(14868961);

		this.songButton.getStyle().setBgColor(14868961);
		this.singerButton.getStyle().setBgColor(14868961);
		
		this.songButton.getStyle().setMargin(0);
		this.songButton.getSelectedStyle().setMargin(0);
		this.singerButton.getStyle().setMargin(0);
		this.singerButton.getSelectedStyle().setMargin(0);
		
		this.songButton.getStyle().setBorder(null);
		this.singerButton.getStyle().setBorder(null);
		this.songButton.getSelectedStyle().setBorder(UiBorder.createLineBorder(1,13209));
		this.singerButton.getSelectedStyle().setBorder(UiBorder.createLineBorder(1,13209));
		s3.addComponent(this.songButton);
		s3.addComponent(this.singerButton);

		this.songButton.addActionListener(this);
		this.singerButton.addActionListener(this);
		this.mainPanel.addComponent(s3);
		this.searchButton = new UiCommand("Tìm");
		this.backButton = new UiCommand("Quay về");
		this.mainPanel.addCommand(this.searchButton);
		this.mainPanel.addCommand(this.backButton);
		this.mainPanel.setCommandListener(this);
	}
	
	public void layoutContent(final int n) {
		int n2 = 2;
		if (!this.title.equals("")) {
			++n2;
		}
		// titleLabel exists only for a non-empty title, and an empty title measures no wider than
		// the panel, so this only runs when the label was created.
		if (AppState.measureFont.stringWidth(this.title) > this.mainPanel.getWidth()) {
			this.titleLabel.startTicker(100L, true);
		}
		// Height reserved above the dialog is two title-font heights per row plus two more
		// heights; rows are two, or three when a title is shown. With a 20-pixel font, a title and
		// n of 320, the first argument is 320 - (40*3 + 40) = 160.
		this.mainPanel.show(
				n - ((AppState.titleFont.getHeight() << 1) * n2 + 2 * AppState.titleFont.getHeight()), 5, 2, 5,
				false, true);
	}
	
	public void handleAction(final UiActionEvent at) {
		final Object a = at.getSource();
		if (a.equals(this.searchButton)) {
			if(!songSelected)
			{
				// A singer search is marked by prefixing the typed text with "@"; a song search
				// returns the text unchanged.
				result = "@"+this.divider.getText();
				this.mainPanel.dispose();
				return;
			}
				
			this.result = this.divider.getText();
			this.mainPanel.dispose();
			return;
		}

		if (a.equals(this.backButton)) {
			// A null result means the dialog was dismissed without a search.
			this.result = null;
			this.mainPanel.dispose();
			return;
		}
		// Both radio icons are swapped by hand so exactly one shows as selected.
		if (a.equals(this.songButton)) {
			this.songButton.setIcon(iconOn);
			this.singerButton.setIcon(iconOff);
			songSelected = true;
		}
		if (a.equals(this.singerButton)) {
			this.songButton.setIcon(iconOff);
			this.singerButton.setIcon(iconOn);
			songSelected = false;
		}
	}
}
