/*
 * Lists songs fetched from the server for one category, a page at a time. The category given at
 * construction selects the request in run: 1 asks for hot songs, 2 and 3 send filterValue to the
 * artist and subject requests, and 4 sends searchKeyword to the search request. reloadWithFilter,
 * searchSongs and the page-turn keys each start a new thread on run. That thread fetches one page
 * of JSON, rebuilds songs and pageCount, and calls updatePage to replace the list. Picking a song
 * hands it to the player form in online mode, and Search opens the search screen and feeds its
 * result to the midlet's search form.
 */
package Form;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.Song;
import unnamed.LoadingView;
import unnamed.DisplayManager;
import unnamed.UiEvent;
import unnamed.MessageDialog;
import unnamed.MenuCommand;
import unnamed.JsonList;
import unnamed.ActionHandler;
import unnamed.ListComponent;
import unnamed.SearchScreen;
import unnamed.TextLabel;
import unnamed.Screen;
import unnamed.BorderLayoutManager;
import unnamed.JsonNode;
import unnamed.MediaCapabilities;
import unnamed.SongRenderer;
import unnamed.LayoutContainer;

public final class SongCatForm extends Screen implements ActionHandler, Runnable {
	/**
	 * Also picks which of the midlet's forms the player returns to; values outside 1–4 send no
	 * request and leave the player's return form unchanged.
	 */
	private int category=1;
    private TextLabel headerBar = new TextLabel();
    private TextLabel pageLabel = new TextLabel();
    private String title = "";
    private ListComponent songList;
    private MessageDialog dialog;
    private int currentPage = 1;
    private int pageCount = 0;
    private Vector songs = new Vector();
    private Screen returnForm;
    /**
     * Kept between fetches so page turns re-request the same artist or subject.
     */
    private String filterValue = "";
    private MenuCommand searchButton;
    private MenuCommand backButton;
    private vnKara midlet;
    private String searchKeyword = "";
		/**
		 * Read only when updatePage builds the renderer, so a change shows on the next rebuilt
		 * list.
		 */
		public boolean showStars =true;
    private LoadingView loadingView;
    private LayoutContainer topPanel;
    
    public SongCatForm(vnKara midlet,int cat) {
    	this.category=cat;
    	this.midlet=midlet;
    	setHeaderTitle(null);
        setScrollable(false);
        setLayout(new BorderLayoutManager());
        
        topPanel = new LayoutContainer( new BorderLayoutManager() );  
        loadingView=new LoadingView(this);     	 
        MediaCapabilities.layoutRow(topPanel,headerBar,pageLabel);
        addPanel("North", topPanel);
        MediaCapabilities.showBar(headerBar);
        songList = new ListComponent();
        addPanel("Center", songList);
		searchButton = new MenuCommand("Tìm kiếm");
		backButton = new MenuCommand("Quay lại");
		addCommand(searchButton);
		addCommand(backButton);
		addActionListener(this);
        currentPage = 1;
        updatePage();
    }
    public final void setReturnForm(Screen f) {
		returnForm = f;
	}
    public final void setTitle(String value) {
        title = value;
      headerBar.setText(this.title);
    }
    /**
     * The argument is ignored and no fetch starts; the new page is requested only on the next
     * reload.
     */
    public final void resetPage(int num) {
        currentPage = 1;
    }
    public final void reloadWithFilter(String filter) {
        filterValue = filter;
        // Each call starts its own thread; because run is synchronized, overlapping calls wait and
        // run one after another.
        new Thread(this).start();
    }
    public final void searchSongs(String key) {
        // Only the keyword changes here; category 4 is the only one that reads it.
        searchKeyword = key;
        new Thread(this).start();
    }
    public final void onKeyPressed(int keyCode) {
        int action = DisplayManager.getInstance().mapKey(keyCode);
        // 2: previous page
        if (action == Canvas.LEFT) {
                currentPage--;
                if( currentPage < 1 )
                        currentPage = 1;
                reloadWithFilter(filterValue);
                return;
        }
        // 5: next page
        if (action == Canvas.RIGHT) {
                currentPage++;
                // The clamp uses the pageCount from the last response.
                if( currentPage > pageCount )
                        currentPage = pageCount;
                reloadWithFilter(filterValue);
                return;
        }
        super.onKeyPressed(keyCode);
}
    public final void onAction(UiEvent evt) {
        Object source = evt.getSource();
        if (source.equals(songList)) {
            	Song selSong = (Song)songList.getSelectedItem();
            	if(category==1)
            	midlet.getPlayerForm().setReturnForm(midlet.getHotMusicForm());
            	if(category==2)
            	midlet.getPlayerForm().setReturnForm(midlet.getSongCatByArtirt());
            	if(category==3)
            	midlet.getPlayerForm().setReturnForm(midlet.getSongCatBySubject());
            	if(category==4)
            	midlet.getPlayerForm().setReturnForm(midlet.getSongCatBySearch());
                midlet.getPlayerForm().setCurrentSong(selSong);
               // Online mode makes startPlayback download the lyric and media on its own worker
               // thread.
               midlet.getPlayerForm().setOnline(true);
               midlet.getPlayerForm().show();
               midlet.getPlayerForm().startPlayback();
            return;
        }        
        if (source.equals(searchButton)) {
        	SearchScreen search=new SearchScreen("Tìm kiếm");
        	search.layoutContent(getHeight());
        	// A null result means nothing is searched and the forms stay as they are.
        	if(search.getResult()!=null){
        		String key=search.getResult();
        		// The leading "@" is dropped only for the title; searchSongs still gets the raw
        		// result, so "@abc" is shown as "abc" but sent as "@abc".
        		if(key.indexOf("@")==0)key=key.substring(1);
        		// Written directly on the shared search form, so every new search starts at page
        		// 1.
        		midlet.getSongCatBySearch().currentPage=1;
        		midlet.getSongCatBySearch().setTitle("Kết quả tìm kiếm từ khóa:"+key);
        		midlet.getSongCatBySearch().show();
        		// From another category, Back on the results returns here; from the search form
        		// itself the existing return target is kept, so repeated searches don't make the
        		// results point back to themselves.
        		if(category!=4)
        			midlet.getSongCatBySearch().setReturnForm(this);
        			else midlet.getSongCatBySearch().setReturnForm(returnForm);
        		midlet.getSongCatBySearch().searchSongs(search.getResult());
            }
            return;
        }
        if (source.equals(backButton)) {
            returnForm.show();
            return;
        }        
    }
    /**
     * Worker thread body: shows the loading view, requests one page of MediaCapabilities.pageSize
     * songs, and rebuilds the list. An unknown category leaves the response empty. One fetch runs
     * at a time, so a later page change is shown after an earlier, slower one.
     */
    public final synchronized void run() {
    	try {
    		removeComponent(songList );
    		removeComponent(loadingView );
    		addPanel("Center", loadingView);
    		loadingView.setAlignment(4);
    		loadingView.start();
    		refresh();
    		// Stays empty when no branch below matches, including category 4 with a blank or null
    		// keyword.
    		String response = "";
    		if (category==1) {                
				MediaCapabilities.client.requestHot("YOUR_APP_KEY",String.valueOf(MediaCapabilities.pageSize),String.valueOf(currentPage));
				response = MediaCapabilities.client.getResponse();
            }
			if (category==2) {
				MediaCapabilities.client.requestByArtist("YOUR_APP_KEY",filterValue,String.valueOf(MediaCapabilities.pageSize),String.valueOf(currentPage));
				response = MediaCapabilities.client.getResponse();
            }
            if (category==3) {
				MediaCapabilities.client.requestBySubject("YOUR_APP_KEY",filterValue,String.valueOf(MediaCapabilities.pageSize),String.valueOf(currentPage));
				response = MediaCapabilities.client.getResponse();
            }
            if (category==4 && searchKeyword != null && !searchKeyword.trim().equals("")) {
				MediaCapabilities.client.requestBySearch("YOUR_APP_KEY",searchKeyword,String.valueOf(MediaCapabilities.pageSize),String.valueOf(currentPage));
				response = MediaCapabilities.client.getResponse();
            }
            Thread.sleep(100);
             MediaCapabilities.showBar( headerBar );
             System.out.println("Msg:"+response);
        JsonNode doc = new JsonNode(response);
        JsonList songArray = doc.getList("SONGS");
        // PAGECOUNT from the server drives both the key clamps and the page label.
        pageCount = doc.getInt("PAGECOUNT");
        	if (songs != null) songs.removeAllElements();
        	songs = new Vector();
        	for (int i = 0; i < songArray.size(); i++) {
        		JsonNode temp = songArray.get(i);
        		String songid = temp.getField("SONGID");
        		String songName = temp.getField("SONGNAME");
        		String artist = temp.getField("ARTIRTNAME");
        		String format = temp.getField("FORMAT");
        		Song sTemp = new Song(songid,songName, artist,format);
        		songs.addElement(sTemp);
        	}
        	// Re-enabled because updatePage disables the list when a response has no pages.
        	songList.setEnabled(true);
        	loadingView.stop();
        	updatePage();
        }catch(Exception e){
        	loadingView.stop();
        	MediaCapabilities.errorLog = MediaCapabilities.errorLog + "SongCatForm:InitData():" + e.toString() + "\n";
			e.printStackTrace();
            // Choice 0, "Thử lại", starts another thread through reloadWithFilter, which waits for
            // this synchronized call to return before fetching again.
            dialog = new MessageDialog("Thông báo", MediaCapabilities.errorMessage, "Thử lại", "Không", getHeight()); 
            int repSelected = dialog.getChoice();
            if (repSelected == 0) {
            	reloadWithFilter(filterValue);
            }
        }
    }
    /**
     * Runs on the worker thread after each response.
     */
    private void updatePage() {
        if ( pageCount > 0) {
            if (songList != null) removeComponent(songList);
            songList = new ListComponent(songs);
			songList.setRenderer(new SongRenderer("STAR.PNG", 3, showStars ,songList));
			songList.setWrapAround(true);
			songList.setColumns(1);
			songList.addActionListener(this);
			addPanel("Center", songList);
			
			// Same indicator as the offline list: "1/3>", "<2/3>", "<3/3", and "1/1" for a single
			// page.
			String pageInfo = "" + currentPage + "/" +
				pageCount;
				if( pageCount > 1 ) {
					if (currentPage == 1)
					{
						pageInfo = pageInfo + ">";
					}
					else if (currentPage == pageCount)
					{
						pageInfo = "<" + pageInfo;
					}
					else
					{
						pageInfo = "<" + pageInfo + ">";
					}    	 
				} 
			pageLabel.setText( pageInfo );
			setFocused(songList);
			refresh();
        }else{
        	// With no pages the list is not rebuilt; the current list object is disabled and the
        	// header shows the no-data message.
        	headerBar.setText( "Không có dữ liệu" );
        	songList.setEnabled(false);
        }                               
        	MediaCapabilities.showBar(headerBar);
    }
}
