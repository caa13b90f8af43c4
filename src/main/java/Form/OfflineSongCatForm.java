/*
 * Shows the songs saved on the device one page at a time and lets the user play or delete them.
 * updatePage drives each refresh. It calls loadOfflineSongs, which reloads every stored song
 * through SongStorage, computes pageCount and copies the current page into pageSongs. It then
 * builds a new list over pageSongs and writes the page indicator. Left and right keys move
 * currentPage and refresh, choosing a song hands it to the player form in offline mode, and Delete
 * removes the song after confirmation and refreshes.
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
import unnamed.ActionHandler;
import unnamed.ListComponent;
import unnamed.TextLabel;
import unnamed.Screen;
import unnamed.BorderLayoutManager;
import unnamed.SongStorage;
import unnamed.MediaCapabilities;
import unnamed.SongRenderer;
import unnamed.LayoutContainer;

public final class OfflineSongCatForm extends Screen implements ActionHandler {
    private ListComponent songList;
       private MessageDialog confirmDialog;
       /**
        * One-based page number; loadOfflineSongs pulls it back to pageCount whenever songs exist
        * and it is too large.
        */
       private int currentPage = 1;
       private int pageCount = 0;
       private Vector pageSongs = new Vector();
       private MenuCommand backButton;
       private MenuCommand deleteButton;
       private TextLabel titleLabel = new TextLabel("Hát Offline");
       private TextLabel pageLabel = new TextLabel();
       private LayoutContainer mainPanel;
       private vnKara midlet;
        /**
         * Package-private and never set here; the back button shows it without a null check, so it
         * must be assigned before Back is pressed.
         */
        Screen returnForm;
        private LoadingView loadingView;
       public OfflineSongCatForm(vnKara midlet) {
       	this.midlet=midlet;
       	setHeaderTitle(null);
           setScrollable(false);
           setLayout(new BorderLayoutManager());
           songList = new ListComponent();
           mainPanel = new LayoutContainer( new BorderLayoutManager() );  
           loadingView=new LoadingView(this);        	 
           MediaCapabilities.layoutRow(mainPanel,titleLabel,pageLabel);
           addPanel("North", mainPanel);
           addPanel("Center", songList);
           MediaCapabilities.showBar(titleLabel);
           backButton = new MenuCommand("Quay lại");
           deleteButton = new MenuCommand("Xóa");
           addCommand(deleteButton );
           addCommand(backButton);
           addActionListener(this);
           currentPage = 1;
           updatePage();
       }
       public final void onKeyPressed(int keyCode) {
           int action = DisplayManager.getInstance().mapKey(keyCode);
           // 2: previous page
           if (action == Canvas.LEFT) {
                   currentPage--;
                   if( currentPage < 1 )
                           currentPage = 1;
                   loadOfflineSongs();
                   updatePage();
                   return;
           }
           // 5: next page
           if (action == Canvas.RIGHT) {
                   currentPage++;
                   // The clamp uses the pageCount of the last load; loadOfflineSongs recomputes it
                   // right after.
                   if( currentPage > pageCount )
                           currentPage = pageCount;
                   loadOfflineSongs();
                   updatePage();
                   return;
           }
           super.onKeyPressed(keyCode);
   }
       public final void onAction(UiEvent evt) {
           Object source = evt.getSource();
           if (source.equals(songList)) {
           	Song selSong = (Song)songList.getSelectedItem();
           	// The player is switched offline before the song is set and started, because
           	// setCurrentSong and startPlayback both read that flag and offline startPlayback reads
           	// the stored media instead of starting a download.
           	midlet.getPlayerForm().setOnline( false );
	       midlet.getPlayerForm().setCurrentSong(selSong);
	       // Setting this form as the return target means the player's back action lands on this
	       // list at its current page.
	       midlet.getPlayerForm().setReturnForm(this);
	       midlet.getPlayerForm().show();
	       midlet.getPlayerForm().startPlayback();
               return;
           }             
           if (source.equals(backButton)) {
               returnForm.show();
               return;
           }        
           if (source.equals(deleteButton)) {
           	Song selSong = (Song)songList.getSelectedItem();
	           	if (selSong!=null) {
	            confirmDialog = new MessageDialog("Thông báo", "Bạn có thực sự muốn xóa bài hát này?", "Có", "Không", getHeight());
	            // Only choice 0, the first option "Có", deletes; any other answer leaves storage
	            // and the list untouched.
	            if (confirmDialog.getChoice() == 0) {
	                // After deleting the last song on the final page, currentPage can exceed the
	                // new pageCount; loadOfflineSongs then brings it back to the last page.
	                SongStorage.deleteSong(selSong);
	                updatePage();
	            }
           	}
               return;
           }            
       }
       /**
        * The argument is ignored and nothing is reloaded; the list changes only on the next
        * updatePage.
        */
       public final void resetPage(int num) {
           currentPage = 1;
       }
       public final void updatePage() {
       	// Reloading first makes pageCount and pageSongs match storage, so deletes and page turns
       	// show up without separate bookkeeping.
       	loadOfflineSongs();
           if ( pageCount > 0) {
               if (songList != null) {
                   removeComponent(songList);
                   refresh();
               }
               // A new list is built on each refresh and registers this form as its listener
               // again, so selecting an item still reaches onAction.
               songList =new ListComponent(pageSongs);
               songList.setRenderer(new SongRenderer("STAR.PNG", 6,true ,songList));
   		songList.setWrapAround(true);
   		songList.setColumns(1);
   		songList.addActionListener(this);
   		addPanel("Center", songList);
   		// Example: with 3 pages the label reads "1/3>" on page 1, "<2/3>" on page 2 and "<3/3" on
   		// page 3; a single page reads "1/1" with no arrows.
   		String pageInfo = "" + currentPage + "/" +
   			pageCount;
   		if( pageCount > 1 ) {
   			if (currentPage == 1) {
   				pageInfo = pageInfo + ">";
   			} else if (currentPage == pageCount) {
   				pageInfo = "<" + pageInfo;
   			} else {
   				pageInfo = "<" + pageInfo + ">";
   			}    	 
   		} 
   		pageLabel.setText( pageInfo );
   		titleLabel.setText( "Hát Offline" );
   		setFocused(songList);
   		refresh();
               }else {
                   // With no saved songs no list is rebuilt; the title carries the empty message
                   // and the page indicator is cleared.
                   titleLabel.setText( "Hiện tại không có bài hát nào được lưu" );
                   pageLabel.setText( "" );
               }
           MediaCapabilities.showBar( titleLabel );
       }
       // Reloads the saved songs and collects the ones on the current page.
       private void loadOfflineSongs() {
           try {
           	// The list is swapped for the loading animation while storage is read, and the view is
           	// refreshed on each side of the read so the change is drawn.
           	removeComponent(songList);								
               removeComponent(loadingView);
               addPanel("Center", loadingView);
               loadingView.start();
               refresh();			
               SongStorage.loadSavedSongs();
               loadingView.stop();
               refresh();

               int total = SongStorage.savedSongs.size();
               // Rounds up: if pageSize were 10, then 20 songs give 2 pages, 25 give 3 and 0 give
               // 0.
               if (total % MediaCapabilities.pageSize == 0){        	  	 
               	pageCount = total/MediaCapabilities.pageSize;
               } 
               else pageCount = total/MediaCapabilities.pageSize + 1;
               if (pageSongs != null) pageSongs.removeAllElements();
               pageSongs = new Vector();
               if( pageCount > 0) {
               	if( currentPage > pageCount ) currentPage = pageCount;
               	// Example with a page size of 10 and 25 songs on page 3: start is 20, last would
               	// be 30 but is cut to 25, so five songs are copied.
               	int start = (currentPage-1)*MediaCapabilities.pageSize;
               	int last = start + MediaCapabilities.pageSize;
               	if (last > total) last=total;
               	for (int i = start; i < last; i++) {
               		Song temp= (Song )SongStorage.savedSongs.elementAt(i);
               		pageSongs.addElement( temp);
                }    
               }
           }
           catch (Exception e) {
           	// After a failure, pageCount and pageSongs may keep values from the previous load; the
           	// error is appended to the shared error log and a dialog reports that loading failed.
           	loadingView.stop();
           	MediaCapabilities.errorLog = MediaCapabilities.errorLog + "SongOfflineCatForm:InitData():" + e.toString() + "\n";
               e.printStackTrace();
               confirmDialog = new MessageDialog("Thông báo", "Không load được dữ liệu", "Đồng ý", "Không", getHeight());
           }
       }   
}
