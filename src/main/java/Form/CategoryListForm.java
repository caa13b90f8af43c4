/*
 * Shows one page at a time of artists (mode 1) or subjects (mode 2) that it fetches as JSON from
 * the remote service, and lets the user open the songs of a selected entry or start a song search.
 * reload starts a thread that executes run(). run() requests the current page, turns the returned
 * array into CatalogEntry items, and rebuilds the list and the page label. Left and right keys
 * change page and then call reload, so the key handler and the fetch thread share page and
 * pageCount. Back shows previousForm, which this class never assigns, so code in the package has
 * to set it before Back is chosen.
 */
package Form;

import javax.microedition.lcdui.Canvas;

import unnamed.ActionHandler;
import unnamed.LoadingView;
import unnamed.CatalogEntry;
import unnamed.DisplayManager;
import unnamed.IconListRenderer;
import unnamed.ListComponent;
import unnamed.JsonList;
import unnamed.JsonNode;
import unnamed.MediaCapabilities;
import unnamed.MenuCommand;
import unnamed.MessageDialog;
import unnamed.LayoutContainer;
import unnamed.BorderLayoutManager;
import unnamed.Screen;
import unnamed.SearchScreen;
import unnamed.TextLabel;
import unnamed.UiEvent;

public final class CategoryListForm extends Screen implements ActionHandler, java.lang.Runnable {

    /**
     * Mode 1 titles the screen for artists and mode 2 for subjects; any other value leaves the
     * title empty. The list starts empty and is filled only once run() has fetched a page.
     */
    public CategoryListForm(vnKara app, int mode) {
        super();
        this.mode = mode;
        this.app = app;
        setScrollable(false);
        this.setLayout(new BorderLayoutManager());
        setHeaderTitle(null);
        titleLabel = new TextLabel();
        loadingIndicator = new LoadingView(this);
        if (this.mode == 1) {
            modeTitle = "Ca sĩ";
        }
        if (this.mode == 2)  { modeTitle = "Thể loại"; }
        this.headerPanel = new LayoutContainer(new BorderLayoutManager());
        // pageLabel is already built here by its field initializer, which Java runs before the
        // constructor body, so the header row gets the same label that run() later updates.
        MediaCapabilities.layoutRow(this.headerPanel, titleLabel, pageLabel);
        this.addPanel("North", this.headerPanel);
        titleLabel.setText(modeTitle);
        this.listView = new ListComponent();
        this.addPanel("Center", this.listView);
        searchButton = new MenuCommand("Tìm kiếm");
        backButton = new MenuCommand("Quay lại");
        this.addCommand(searchButton);
        this.addCommand(backButton);
        this.addActionListener(this);
        page = 1;
    }
    private LoadingView loadingIndicator;
    private vnKara app;
    Screen previousForm;
    private int mode;
    private MessageDialog alert;
    private TextLabel titleLabel = new TextLabel();
    private ListComponent listView;
    private LayoutContainer headerPanel;
    private MenuCommand searchButton;
    private MenuCommand backButton;
    private int page = 1;
    /**
     * Total page count from the last successful fetch. It caps the right-key page increment and
     * decides whether run() rebuilds the list and page label.
     */
    private int pageCount = 0;
    private java.util.Vector items = new java.util.Vector();
    private TextLabel pageLabel = new TextLabel();
    private java.lang.String modeTitle = "";

    
    /**
     * Swaps the list for the busy indicator, fetches the current page, rebuilds the list and page
     * label, and offers a retry through a dialog on any exception. One fetch runs at a time, so a
     * later page change is shown after an earlier, slower one.
     */
    public final synchronized void run() {
        try {
            // Both components are removed before the indicator is added, so the center area holds
            // only the indicator even when an earlier failed run left it there.
            this.removeComponent(listView);
            this.removeComponent(loadingIndicator);
            this.addPanel("Center", this.loadingIndicator);
            this.loadingIndicator.setAlignment(4);
            this.loadingIndicator.start();
            refresh();
            java.lang.String data = "";
            java.lang.String listKey = "";
            java.lang.String idKey = "";
            java.lang.String nameKey = "";
            // The three JSON keys are picked per mode and must match the service's field names
            // exactly as written. Page size and page go to the request as decimal strings, so page
            // 3 becomes "3".
            if (this.mode == 1) {
                listKey = "ARTIRTS";
                idKey = "ARTIRTID";
                nameKey = "ARTIRTNAME";
                MediaCapabilities.client.requestArtists("SERVICE_KEY",""+ MediaCapabilities.pageSize,""+page);
                data =MediaCapabilities.client.getResponse();
            }
            if (this.mode == 2) {
                listKey = "SUBJECTS";
                idKey = "SUBJECTID";
                nameKey = "SUBJECTNAME";
                MediaCapabilities.client.requestSubjects("SERVICE_KEY","0",""+ MediaCapabilities.pageSize,""+page);
                data =MediaCapabilities.client.getResponse();
            }
            java.lang.Thread.sleep(100L); 
            MediaCapabilities.showBar(this.titleLabel);
            java.lang.System.out.println("Message:"+ data);
            JsonNode doc = new JsonNode(data);
            JsonNode arrayItem;
            JsonList itemArray = doc.getList(listKey);
            // PAGECOUNT is read from the top-level object; when it is 0 the rebuild below is
            // skipped.
            pageCount = doc.getInt("PAGECOUNT");
            if (this.items != null) {
                this.items.removeAllElements();
            }
            this.items = new java.util.Vector();
            for (int i = 0; i < itemArray.size(); i++) {
                arrayItem = itemArray.get(i);
                java.lang.String id = arrayItem.getField(idKey);
                java.lang.String label = arrayItem.getField(nameKey);
                CatalogEntry item = new CatalogEntry(id, label);
                this.items.addElement(item);
            }
            this.listView.setEnabled(true);
            this.loadingIndicator.stop();
            // With zero pages, the stopped indicator stays in the center area and the page label
            // keeps its old text.
            if (pageCount > 0) {
                if (this.listView != null) {
                    this.removeComponent(listView);
                }
                this.listView = new ListComponent(this.items);
                IconListRenderer cellRenderer = new IconListRenderer("STAR.PNG", 1, false,
                    this.listView);
                this.listView.setRenderer(cellRenderer);
                this.listView.setSmoothScrolling(true);
                this.listView.setSelectionMode(1);
                this.listView.addActionListener(this);
                this.addPanel("Center", this.listView);
                // The arrows show which directions lead to another page. Page 1 of 3 gives "1/3>",
                // page 3 of 3 gives "<3/3", page 2 of 3 gives "<2/3>", and a single page gives
                // plain "1/1".
                java.lang.String countString = "" + page + "/" + pageCount;
                if (pageCount > 1) {
                    if (page == 1) {
                        countString = countString + ">";
                    } else if (page == pageCount) {
                        countString = "<" + countString;
                    } else {
                        countString = "<" + countString + ">";
                    }
                }
                pageLabel.setText(countString);
                this.setFocused(listView);
                refresh();
            }
        } catch (java.lang.Exception e) {
            // Any exception from the request, parsing or layout lands here. The error is appended
            // to the shared error log and a dialog offers a retry. Result 0 ("Thử lại") calls
            // reload, and its new thread waits on this synchronized method until this call
            // returns.
            this.loadingIndicator.stop();
            e.printStackTrace();
            MediaCapabilities.errorLog += "CatForm:InitData():"+ e.toString()+"\n";
            alert = new MessageDialog("Lỗi xảy ra", MediaCapabilities.errorMessage,
                "Thử lại", "Không",getHeight());
            if(alert.getChoice()==0){
                reload();
            }
            return;
        }
    }
    /**
     * Each call starts a new thread, and because run() is synchronized the fetches run one after
     * another. Each fetch reads page when it starts, so quick key presses can fetch the same
     * latest page more than once.
     */
    public final void reload() {
        new Thread(this).start();
    }

    public final void onKeyPressed(int keyCode) { int key = DisplayManager.getInstance().mapKey(keyCode);
        // game actions 2 and 5 (left/right) move to the previous/next page
        if (key == Canvas.LEFT) {
            // Page is kept at 1 or above, so pressing left on page 1 reloads page 1.
            this.page--;
            if (this.page < 1) {
                this.page = 1;
            }
            reload();
            return;
        } else if (key == Canvas.RIGHT) {
            this.page++;
            if (this.page > this.pageCount) {
                this.page = this.pageCount;
            }
            reload();
            return;
        }
        super.onKeyPressed(keyCode);
    }

    public final void onAction(UiEvent event) {
        java.lang.Object source = event.getSource();
        // A list selection opens the song screen for that entry: the artist song screen in mode 1,
        // the subject one in mode 2. The screen gets the app's artist or subject form as its
        // return form, page 1 and a prefixed title. After it is shown, it gets the entry id as its
        // filter.
        if (source.equals(listView)) {
            CatalogEntry item = (CatalogEntry) listView.getSelectedItem();
            java.lang.String itemID = item.getId();
            if (mode == 1) {
                app.getSongCatByArtirt().setReturnForm(
                    app.getArtirtForm());
                app.getSongCatByArtirt().setTitle(item.getName());
                app.getSongCatByArtirt().resetPage(1);
                app.getSongCatByArtirt().setTitle(
                    "Ca sĩ-" + item.getName());
                app.getSongCatByArtirt().show();
                app.getSongCatByArtirt().reloadWithFilter(
                    itemID);
            }
            if (mode == 2) {
                app.getSongCatBySubject().setReturnForm(
                    app.getSubjectForm());
                app.getSongCatBySubject().setTitle(
                    "Thể loại-" + item.getName());
                app.getSongCatBySubject().resetPage(1);
                app.getSongCatBySubject().show();
                app.getSongCatBySubject().reloadWithFilter(
                    itemID);
            }
            return;
        } else if (source.equals(searchButton)) {
            // The search dialog is laid out to the form height; a null result starts no search.
            SearchScreen searchForm = new SearchScreen("Tìm kiếm");
            searchForm.layoutContent(getHeight());
            if (searchForm.getResult() != null) {
                java.lang.String keyword = searchForm.getResult();
                // A leading "@" is removed only for the title. For "@abc" the title shows "abc",
                // while searchSongs still receives "@abc".
                if (keyword.indexOf("@") == 0) {
                    keyword = keyword.substring(1);
                }
                app.getSongCatBySearch().resetPage(1);
                app.getSongCatBySearch().setTitle(
                    "Kết quả tìm kiếm từ khóa:"+keyword);
                app.getSongCatBySearch().show();
                app.getSongCatBySearch().setReturnForm(this);
                app.getSongCatBySearch().searchSongs(
                    searchForm.getResult());
            }
            return;
        } else if (source.equals(backButton)) {
            previousForm.show();
            return;
        }
    }

    public final void resetPage(int t) {
        page = 1;
    }

}
