package Form;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import unnamed.DisplayManager;
import unnamed.MediaCapabilities;
import unnamed.Resources;
import unnamed.StyleManager;

/**
 * Each getter creates its form on first use and then returns the same instance. Form state such as
 * page and return form survives between visits, so callers reset it.
 */
public class vnKara extends MIDlet
{
	private StartUpForm	startupForm;
	private MainMenuForm	mainForm;
	private ConfigForm	settingForm;
	private HelpForm		helpForm;
	private SongCatForm	hotMusicForm;
	private SongCatForm	songCatByArtirt;
	private SongCatForm	songCatBySubject;
	private SongCatForm	songCatBySearch;
	
	private CategoryListForm	artirtForm;
	private CategoryListForm	subjectForm;
	private SongPlayForm	playerForm;
	private OfflineSongCatForm offlineForm;
    
    /*
     * Return a new ConfigForm or the current one
     */
    public ConfigForm getSettingForm()
    {
		if(settingForm == null)
			settingForm = new ConfigForm(this);
		return settingForm;
	}
	
	/*
     * Return a new HelpForm or the current one
     */
    public HelpForm getHelpForm()
    {
		if(helpForm == null)
			helpForm = new HelpForm(this);
		return helpForm;
	}
    /*
     * Return a new SongCatForm for the newest songs or the current one
     */
    public SongCatForm getHotMusicForm()
    {
		// The SongCatForm type codes are 1 for newest songs, 2 for artist, 3 for subject and 4 for
		// search results.
		if(hotMusicForm == null)
			hotMusicForm = new SongCatForm(this,1);
		return hotMusicForm;
	}
	
	/*
     * Return a new SongCatForm by artist or the current one
     */
    public SongCatForm getSongCatByArtirt()
    {
		if(songCatByArtirt == null)
		{
			songCatByArtirt = new SongCatForm(this,2);
			// showStars is turned off only for the artist song list, and only once, when it is
			// created.
			songCatByArtirt.showStars = false;
		}
		return songCatByArtirt;
	}
	
	/*
     * Return a new SongCatForm by subject or the current one
     */
    public SongCatForm getSongCatBySubject()
    {
		if(songCatBySubject == null)
			songCatBySubject = new SongCatForm(this,3);
		return songCatBySubject;
	}
	
	/*
     * Return a new SongCatForm for search results or the current one
     */
    public SongCatForm getSongCatBySearch()
    {
		if(songCatBySearch == null)
			songCatBySearch = new SongCatForm(this,4);
		return songCatBySearch;
	}
	
	/*
     * Return a new artist CategoryListForm or the current one
     */
    public CategoryListForm getArtirtForm()
    {
		if(artirtForm == null)
			artirtForm = new CategoryListForm(this,1);// 1 mean Artirt
		return artirtForm;
	}
	
	/*
     * Return a new subject CategoryListForm or the current one
     */
    public CategoryListForm getSubjectForm()
    {
		// Subject lists use code 2, while artist lists use code 1.
		if(subjectForm == null)
			subjectForm = new CategoryListForm(this,2);
		return subjectForm;
	}
	
	/*
     * Return a new StartUpForm or the current one
     */
    public StartUpForm getStartupForm()
    {
		if(startupForm == null)
			startupForm = new StartUpForm(this);
		return startupForm;
	}
	
	/*
     * Return a new MainMenuForm or the current one
     */
    public MainMenuForm getMainForm()
    {
		if(mainForm == null)
			mainForm = new MainMenuForm(this);
		return mainForm;
	}
	
	/*
     * Return a new OfflineSongCatForm or the current one
     */
    public OfflineSongCatForm getOfflineForm()
    {
		if(offlineForm == null)
			offlineForm = new OfflineSongCatForm(this);
		return offlineForm;
	}
	
	public SongPlayForm getPlayerForm()
	{
		if(playerForm == null)
			playerForm = new SongPlayForm(this);
		return playerForm;
	}

	     
    public void startApp()
    {
		// MIDP may call startApp again after a pause. The startup form returned below is the same
		// instance each time.
		DisplayManager.init(this);// init the display manager
		//Apply the first entry of the startup resource
		try
		{
			Resources fontRes = Resources.open("/sm2.res");
			// Only the first entry is applied. A resource with no entries makes [0] throw
			// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
			String str = fontRes.getEntryNames()[0];
			StyleManager font = StyleManager.getInstance();
			font.applyProperties(fontRes.getEntry(str));
		}
		catch(IOException e)
		{
			// The failure is recorded in the debug log, and startup goes on without the theme.
			MediaCapabilities.errorLog += "vnKara:startApp():"+e.toString()+"\n";
		}
		this.getStartupForm().show();
		this.getStartupForm().startCheck();
    }
    
     public static Resources getResource(String resource)
    {
    	// For example, "sm2" opens "/sm2.res".
    	return 	Resources.open("/"+resource+".res");
    }
    
    /*
     * Destroy the midlet and notify that it has exited
     */
    public void exitMIDlet()
    {
    	// notifyDestroyed does not invoke destroyApp, so destroyApp is called first.
    	this.destroyApp(true);
    	this.notifyDestroyed();
    }

    public void pauseApp(){}
    public void destroyApp(boolean destroyed){}
}
