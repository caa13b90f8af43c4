/*
 * Plays one song with karaoke lyrics in two stacked lyric rows, with a progress view and a player
 * control view along the bottom. Callers set the online flag, then call setCurrentSong,
 * setReturnForm, show and startPlayback in that order. For online songs, startPlayback runs run on
 * a new thread, which requests the lyric and media URL as JSON, downloads the media while a
 * progress view tracks it, and hands it to the player. For offline songs the stored media is
 * loaded at once. Keys and pointer drags on the control view skip forward or back, Fire stops or
 * restarts, and the options menu saves the song or leaves.
 */
package Form;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;

import unnamed.Song;
import unnamed.LoadingView;
import unnamed.DisplayManager;
import unnamed.UiEvent;
import unnamed.MessageDialog;
import unnamed.SongApiClient;
import unnamed.MenuCommand;
import unnamed.PlayerHolder;
import unnamed.ActionHandler;
import unnamed.LyricComponent;
import unnamed.MediaPlayerWrapper;
import unnamed.Screen;
import unnamed.BorderLayoutManager;
import unnamed.SongStorage;
import unnamed.JsonNode;
import unnamed.FileLoadingView;
import unnamed.GridLayoutManager;
import unnamed.MediaCapabilities;
import unnamed.PlaybackCallback;
import unnamed.LayoutContainer;

public final class SongPlayForm extends Screen implements ActionHandler, Runnable {
    private MenuCommand singButton;
    private MenuCommand chooseButton;
    /**
     * Compared by text with the dialog's selection in onAction, so the first entry saves and the
     * second goes back.
     */
    private String[] options = new String[] { 
            "Lưu karaoke", "Quay lại" 
            };
    private LyricComponent upperLyric;
    private LyricComponent lowerLyric;
    private Song currentSong;
    private PlayerHolder playerControlView;
    private FileLoadingView fileLoadingView;
    private PlaybackCallback playbackCallback;
    private MediaPlayerWrapper player = null;
    private MessageDialog dialog;
    /**
     * Set when a press lands on the control view; the release compares against it to choose the
     * skip direction.
     */
    private int lastPointerX = 0;
    private Screen returnForm;
    /**
     * Chooses between the download thread and stored media in startPlayback, decides how
     * setCurrentSong sets sameSong, and enables the save option.
     */
    private boolean online = true;
    private boolean sameSong = false;
    private LoadingView loadingView;
    private LayoutContainer mainPanel;
    private MessageDialog choiceDialog;
    /**
     * One client serves both the lyric request and the media download, so the back option's cancel
     * reaches whichever one is running.
     */
    private SongApiClient requester= new SongApiClient();
    
    private MessageDialog locationDialog;
    public SongPlayForm(vnKara midlet) {
    	 setHeaderTitle("");
    	 getStyle().setBackgroundColor(MediaCapabilities.bgColor);
    	setLayout(new BorderLayoutManager());		
		setScrollable(false);
		loadingView=new LoadingView(this);
		singButton = new MenuCommand("Hát");
    	chooseButton = new MenuCommand("Lựa chọn");
    	addCommand(singButton);
    	addCommand(chooseButton );
    	addActionListener(this);
    	upperLyric = new LyricComponent();
        lowerLyric =new LyricComponent();
    	mainPanel = new LayoutContainer(new GridLayoutManager( 2, 1 ));
        mainPanel.addComponent(upperLyric);
        mainPanel.addComponent( lowerLyric );

        playbackCallback = new PlaybackCallback();
        playbackCallback.setColors(0x999999, 0, 0xFF0000);
        fileLoadingView = new FileLoadingView();
		fileLoadingView.setColors(0, 0xE2E1E1, 0xFF9900);
        playerControlView = new PlayerHolder();
        LayoutContainer southPanel = new StyledPanel(this,
				new BorderLayoutManager());
		southPanel.addPanel("Center", playbackCallback);
		southPanel.addPanel("East", playerControlView);
		addPanel("South", southPanel);
        choiceDialog = new MessageDialog( "", "", options );
        choiceDialog.setButtons("Chọn","Quay về");
     
        // Storage roots are read once here; roots that appear later are not offered in the
        // save-location dialog.
        Enumeration roots = FileSystemRegistry.listRoots();
        
        Vector rootVector=new Vector();
        while(roots.hasMoreElements()) {
            String root = (String) roots.nextElement();
            rootVector.addElement(root);
        }
        
        // Copied into an array because MessageDialog takes a String[].
        String[] aRoots = new String[rootVector.size()];
        for(int i=0; i<aRoots.length; i++) {
        	aRoots[i] = (String) rootVector.elementAt(i);
        }
        locationDialog = new MessageDialog( "Chọn vị trí lưu dữ liệu", "", aRoots );
        locationDialog.setButtons("Chọn","Quay về");
    }
    public final void setReturnForm(Screen form) {
        returnForm = form;
    }
     public final void setOnline(boolean value) {
        online = value;
    }
   public final void setCurrentSong(Song value) {
		// The first song is simply stored. After that, online songs count as the same only when
		// their ids match ignoring case, e.g. "AB12" and "ab12", while offline songs always count
		// as the same. The header then shows "name - artist".
		if (currentSong == null)
			{
				currentSong = value;
			}else{
				if (online)
				{
					if (!currentSong.getId().toLowerCase().equals(
							value.getId().toLowerCase()))
					{
						sameSong = false;
					}
					else{
						sameSong = true;
					}
					currentSong = value;	      			
				}
				else{
					sameSong = true;
					currentSong = value;
				}
			}
		setHeaderTitle(this.currentSong.getName() + " - "
				+ this.currentSong.getArtist());
	}
    public final void startPlayback() {
    	// Online returns at once and playback starts later on the worker thread; offline loads
    	// everything on the caller's thread.
    	if (online)
		{
			new Thread(this).start();
		}else{
			 // prepare runs before the media and playlist are read; the mime type is set later by
			 // preparePlayer.
			 currentSong.prepare();
			 currentSong.setMediaData(SongStorage.lookupStored(currentSong));
                        getPlayer().setMediaData(currentSong.getMediaData());
                        getPlayer().setPlaylist(currentSong.getPlaylist());
			// Replaces any leftover loading view with the lyric panel before playing.
			if (containsComponent(loadingView ))
				removeComponent(loadingView);
			if (!containsComponent(mainPanel)) {
				addPanel("Center", mainPanel);
				refresh();
			}
			ensurePlayerReady();
		}
    }
    public final void onKeyPressed(int keyCode) {
        int action = DisplayManager.getInstance().mapKey(keyCode);
        // 5: right, 2: left, 8: fire
    	if (action == Canvas.RIGHT) {
            playerControlView.skipForward();
            return;
        }
        if (action == Canvas.LEFT) {
        playerControlView.skipBack();
            return;
        }
        if (action == Canvas.FIRE) {
        	// Fire toggles: a ready player is stopped, otherwise it is reset and started from the
        	// song's media.
        	if (getPlayer().isReady()) {
        		getPlayer().stop();
        	} else {
        		preparePlayer();
        	}
            return;
        }
        super.onKeyPressed(keyCode);
    }
    
    public final void onPointerPressed( int x, int y )
	{
		// Inclusive hit test against the control view's bounds; presses elsewhere get the default
		// handling.
		if ((x >= playerControlView.getX())
				&& (x <= playerControlView.getX()
						+ playerControlView.getWidth())
				&& (y >= playerControlView.getY())
				&& (y <= playerControlView.getY()
						+ playerControlView.getHeight()))
		{
			lastPointerX = x;
		}
		else super.onPointerPressed(x, y);
	}
    
    public final void onPointerReleased( int x, int y )
	{
		if ((x >= playerControlView.getX())
				&& (x <= playerControlView.getX()
						+ playerControlView.getWidth())
				&& (y >= playerControlView.getY())
				&& (y <= playerControlView.getY()
						+ playerControlView.getHeight()))
		{
			// Dragging right skips forward; a release left of or at the press point skips back.
			if (x > lastPointerX){
				 playerControlView.skipForward();
			}else{
				 playerControlView.skipBack();
			}		
		}
		else super.onPointerReleased(x, y);
	}
     private MediaPlayerWrapper getPlayer() {
      // Created once and bound to the control view, progress view and both lyric rows, then reused
      // for every song.
      if( player == null )
          player = new MediaPlayerWrapper( playerControlView, playbackCallback,
                  upperLyric, lowerLyric );
      return player;
  	}
     private void preparePlayer() {
    	 // The order is reset, then media and mime type, then init, then play; currentSong's media
    	 // must already be set.
    	 getPlayer().reset(true);
             getPlayer().setMediaData(currentSong.getMediaData());
             getPlayer().setMimeType(currentSong.getMimeType());
             getPlayer().initPlayer();     
             getPlayer().play( );
  }
     private void ensurePlayerReady() {
 		// Skips songs without media and players that are already ready, so repeated Sing presses
 		// don't restart a song.
 		if ( !getPlayer().hasNoMediaData() && !getPlayer().isReady())
 			preparePlayer();
 	}
     public final void onAction(UiEvent evt) {
    	 Object source = evt.getSource();
    	 if (source.equals(singButton)) {
    		 ensurePlayerReady(); 
             return;
         }
    	 if (source.equals(chooseButton)) {
    		 // The options dialog opens only while the player has no media or is not ready.
    		 if (getPlayer().hasNoMediaData() || !getPlayer().isReady()) {
    			 choiceDialog = new MessageDialog( "", "", options );
                 choiceDialog.setButtons("Chọn","Quay về");
                 choiceDialog.layoutScrolled(getHeight(),getWidth(),false);
                 
                 String selection = choiceDialog.getSelection();
                  if (selection.equals(options[0])) {
                	   if(online){	
                		   // Saving is offered only for online songs whose media and lyric have
                		   // arrived; otherwise the option returns to the previous form, and for
                		   // offline songs it does nothing.
                		   if (currentSong.getMediaData()!=null && !currentSong.getLyric().equals(""))
                		   {
                   			dialog = new MessageDialog("Thông báo", "Bạn có muốn lưu bài hát đã tải về máy không?", "Có", "Không", getHeight());
                   			if (dialog.getChoice() == 0) {
                   				// The storage root is asked for only once; if the user cancels or
                   				// the root can't be set, nothing is saved and no message is shown.
                   				if (SongStorage.getStorageRoot() == null) {
                   					locationDialog.layout(getHeight());
                                        String itemSelected = locationDialog.getSelection();
             						if (itemSelected != null && !itemSelected.equals("") 
             								&& SongStorage.setStorageRoot( itemSelected ))
             								{
                   							if (SongStorage.saveSong(currentSong))
                   							{
                   								dialog = new MessageDialog("Thông báo", "Dữ liệu đã lưu thành công", "Đồng ý", getHeight());
                   							}											
                   							else {
                   								dialog = new MessageDialog("Thông báo", "Lỗi khi lưu dữ liệu", "Đồng ý", getHeight());
                   							}
                   						}
                   						
                   				} else {
                   					if (SongStorage.saveSong(currentSong))
                   						dialog = new MessageDialog("Thông báo", "Dữ liệu đã lưu thành công", "Đồng ý", getHeight());
                   					else dialog = new MessageDialog("Thông báo", "Lỗi khi lưu dữ liệu", "Đồng ý", getHeight());
                   				}
                 			   }
                		   }
                		   else{
                			   returnForm.show();
                		   }
                  }
                  }
                  if(selection.equals(options[1])){
                		getPlayer().stop();
                	 	requester.cancel();
                		returnForm.show();
                  }
               }
           return;
    	 }
     }
	public final void run() {
		try {
			sameSong = true;
					if (sameSong) {
						fileLoadingView.reset();
						removeComponent(fileLoadingView);
						removeComponent(mainPanel);
						removeComponent(loadingView);				
						loadingView.setAlignment(4);
						addPanel("Center", loadingView);
						refresh();
						loadingView.start();
						refresh();
						
						String response = null;
						String music_type = currentSong.getMimeType();
						// The lyric request falls back to "mp3" when the song has no mime type.
						if (music_type == null || music_type.equals("")) {
							music_type = "mp3";
						}
						requester.requestLyric("YOUR_APP_KEY",currentSong.getId(), music_type);
						response = requester.getResponse();
						System.out.println("Lyric:"+response);

						
						JsonNode doc = new JsonNode(response);
						boolean check=doc.hasField("APP_AUTHEN");
						// Without the APP_AUTHEN field the method returns without downloading or
						// playing.
						if(!check){
							return;
						}

						String url =doc.getField("URL");

						// Quality 2 picks the normal-quality URL, 1 picks the highest, and any
						// other value keeps the plain URL.
						if (MediaCapabilities.quality==2)
							url =doc.getField("NORMALQUALITYURL");
						if (MediaCapabilities.quality==1)
							url =doc.getField("HIGHESTQUALITYURL");
						currentSong.setUrl(url);

						doc.getField("ORIGINURL");
						// relative paths are served from the media host
						if (url.indexOf("http://") != 0)
							currentSong.setUrl(MediaCapabilities.setting("karaoke.media", "http://203.0.113.10:8500") + url);
						
						// Spaces are encoded after any host prefix is added, e.g. "/a b.mp3"
						// becomes the prefix plus "/a%20b.mp3".
						currentSong.setUrl(MediaCapabilities.replace(currentSong.getUrl(), " ", "%20"));
						String lyric = doc.getField("LYRIC");
						currentSong.setLyric(lyric);						
						// Called after setLyric, and the playlist is read only after it.
						currentSong.prepare();
						loadingView.stop();
						removeComponent(fileLoadingView);
						removeComponent(mainPanel);
						removeComponent(loadingView);
						addPanel("Center", fileLoadingView);
						refresh();
						// Blocks this worker thread while the download reports to fileLoadingView,
						// which was placed in the center just before.
						currentSong.setMediaData(requester.download(currentSong.getUrl(),
								fileLoadingView));
												
                                                getPlayer().setMediaData(currentSong.getMediaData());
                                                getPlayer().setPlaylist(currentSong.getPlaylist());
                                                getPlayer().setMimeType(currentSong.getMimeType());
						
                        removeComponent(fileLoadingView);
						removeComponent(mainPanel);
						removeComponent(loadingView);						
						// The lyric panel replaces the progress view, then playback starts.
						addPanel("Center", mainPanel);
						refresh();  
						refresh();
						ensurePlayerReady();
						return;    					
									
					}
					dialog = new MessageDialog("Thông báo", "Bạn chưa thực hiện nhắn tin để tải bài hát này về", "Thử lại", getHeight());           
					returnForm.show();
		}
		catch( Exception e ) {
			 loadingView.stop();
			 System.out.println( e );
			 String[] aOptions = new String[] {"Thử lại", "Không"};
			 dialog = new MessageDialog("Thông báo", MediaCapabilities.errorMessage, aOptions, getHeight()); 
			 int repSelected = dialog.getChoice();
			 if (repSelected == 0) {
			     // Choice 0, "Thử lại", retries through startPlayback, which starts a fresh worker
			     // thread for an online song.
			     startPlayback();
			 }
		}
			
	}
}
