/*
 * Builds the application's main menu screen: eight keyed entries with matching icon names, shown
 * in a list that fills the centre of a border layout, plus one exit command. The screen listens to
 * both its list and its own commands, and onAction uses the event source to tell them apart. A
 * list selection is dispatched by the entry's key to a form taken from the midlet, which the form
 * is told to return to, then shown and reloaded. The exit command asks for confirmation before
 * ending the midlet.
 */
package Form;

import unnamed.Screen;
import unnamed.BorderLayoutManager;
import unnamed.MenuCommand;
import unnamed.UiEvent;
import unnamed.IconListRenderer;
import unnamed.ListComponent;
import unnamed.MenuItem;
import unnamed.ActionHandler;
import unnamed.SearchScreen;
import unnamed.MessageDialog;

public final class MainMenuForm  extends Screen  implements ActionHandler
{
	/**
	 * Kept as a field so that onAction can recognise it as the event source.
	 */
	private MenuCommand	exitCommand;
	private ListComponent	menuList;
	/**
	 * menuItems and menuIcons are parallel arrays of fixed size 8, each filled exactly eight
	 * times, so an added entry needs both arrays enlarged or the constructor throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private	MenuItem	[]menuItems;
	private String[]menuIcons;
	private vnKara		midlet;

    
    public MainMenuForm(vnKara midlet)
    { 
        super();
        menuItems = new MenuItem[8];
        menuIcons = new String[8];
       
        this.midlet = midlet;
		
		MainMenuForm menu = this;
				  
		menu.setHeaderTitle("Mobile Karaoke");    
		menu.setScrollable(false);		  
		menu.setLayout(new BorderLayoutManager());
		int i = 0;
		// Keys run 1 to 4 and then 7 to 10, not by position, and onAction matches these exact
		// strings, so renaming a key means changing its branch there too.
		menu.menuItems[i++]  = new MenuItem("1","Bài hát mới nhất");
		menu.menuItems[i++]  = new MenuItem("2","Ca sĩ");
		menu.menuItems[i++] = new MenuItem("3","Thể loại");
		menu.menuItems[i++] = new MenuItem("4","Hát offline");
		menu.menuItems[i++] = new MenuItem("7","Tìm kiếm");
		menu.menuItems[i++] = new MenuItem("8","Cấu hình");
		menu.menuItems[i++] = new MenuItem("9","Trợ giúp");
		menu.menuItems[i++] = new MenuItem("10","Giới thiệu");
		
		i=0;		   
		menu.menuIcons[i++]  = "SONG.PNG";
        menu.menuIcons[i++]  = "ARTIRT.PNG";
        menu.menuIcons[i++] = "CAT.PNG";
        menu.menuIcons[i++] = "OFFLINE.PNG";
        menu.menuIcons[i++] = "SEARCH.PNG";
        menu.menuIcons[i++] = "SETTING.PNG";
        menu.menuIcons[i++] = "HELP.PNG";
        menu.menuIcons[i++] = "ABOUT.PNG";
        
        // The list is built only after both arrays are fully filled, because the items and icons
        // are handed over here and to the renderer below.
        menu.menuList = new ListComponent(menu.menuItems);
		
		//set the renderer for the list
		menu.menuList.setRenderer(new IconListRenderer(menu.menuIcons,1,false,menu.menuList));
		
		//register the event listener
		menu.menuList.addActionListener(menu);
		menu.menuList.setSelectionMode(1);
		menu.addPanel("Center",menu.menuList);
		menu.setFocused(menu.menuList);
		//Add exit action
		menu.exitCommand = new MenuCommand("Thoát" );
		menu.addCommand(menu.exitCommand);
		// Without this registration, the exit command's events would never reach onAction.
		menu.addActionListener(menu);
	}
    
	//EventListener method implementation
	public final void onAction(UiEvent event)
	{
		Object source = event.getSource();
		if(source.equals(this.menuList))
		{
			MainMenuForm menu = this;
			
			// The cast holds because the list is built only from MenuItem objects.
			MenuItem mnuItem = (MenuItem)menu.menuList.getSelectedItem();
			String key = mnuItem.getKey();
					
			//newest songs
			if(key.equals("1"))
			{
				// The return form is set before showing, and page 1 is reset before reloading,
				// because the midlet returns the same cached form on each call, and that form
				// keeps its earlier page and return target.
				menu.midlet.getHotMusicForm().setReturnForm(menu);
				menu.midlet.getHotMusicForm().show();
				menu.midlet.getHotMusicForm().resetPage(1);
				menu.midlet.getHotMusicForm().setTitle("Bài hát mới nhất");
				menu.midlet.getHotMusicForm().reloadWithFilter("-1");
			}
			else if(key.equals("2"))
			{
				CategoryListForm form = menu.midlet.getArtirtForm();
				
				// previousForm is overwritten on every visit, so it always points back to this
				// menu.
				form.previousForm = menu;
				
				menu.midlet.getArtirtForm().show();
				menu.midlet.getArtirtForm().resetPage(1);
				
				menu.midlet.getArtirtForm().reload();
			}
			else if(key.equals("3"))
			{
				CategoryListForm form = menu.midlet.getSubjectForm();
				form.previousForm = menu;
				
				menu.midlet.getSubjectForm().show();
				menu.midlet.getSubjectForm().resetPage(1);
				
				menu.midlet.getSubjectForm().reload();
			}
			else if(key.equals("4"))
			{
				OfflineSongCatForm form = menu.midlet.getOfflineForm();
	
				form.returnForm = menu;
			
				menu.midlet.getOfflineForm().show();
				menu.midlet.getOfflineForm().resetPage(1);
				
				menu.midlet.getOfflineForm().updatePage();
			}
			else if(key.equals("7"))
			{
				SearchScreen searchScr = new SearchScreen("Tìm kiếm");
				searchScr.layoutContent(menu.getHeight());
				// Results open only when the search screen yields a non-null result; otherwise the
				// menu stays as it is.
				if(searchScr.getResult()!=null)
				{
					String result = searchScr.getResult();
					// Only a leading "@" is dropped, and only for the title: "@abc" is shown as
					// "abc" but still searched as "@abc".
					if(result.indexOf("@")==0)
					  result = result.substring(1);
					menu.midlet.getSongCatBySearch().setTitle("Kết quả tìm kiếm từ khóa:"+result);
					menu.midlet.getSongCatBySearch().setReturnForm(menu);
					menu.midlet.getSongCatBySearch().resetPage(1);
					menu.midlet.getSongCatBySearch().show();
					menu.midlet.getSongCatBySearch().searchSongs(searchScr.getResult());
				}
			}
			else if(key.equals("8"))
			{
				ConfigForm form = menu.midlet.getSettingForm();
			
				form.previousForm = menu;
			
				menu.midlet.getSettingForm().show();
				menu.midlet.getSettingForm().refreshValues();
			}
			else if(key.equals("9"))
			{
				// Help and about share one cached form, so showInfo must replace its content
				// before each show.
				menu.midlet.getHelpForm();
				menu.midlet.getHelpForm().showInfo("Trợ giúp","" +
						"- Sử dụng các phím lên xuống để lựa chọn danh sách.\n" + 
						"- Sử dụng phím trái phải để lựa chọn trang\n" + 
						"- Sử dụng phím OK để lựa chọn bài hát.\n" + 
						"- Trong mục hát Offline giúp bạn hát khi không có kết nối mạng. Tuy nhiên bạn phải tải bài hát và lưu vào máy trước khi thực hiện được chức năng này.\n"+
						"- Mục tìm kiếm mời bạn nhập nội dung không dấu\n"+
						"- Mọi chi tiết xin liên hệ support@karaoke.example. Xin cảm ơn");				
				menu.midlet.getHelpForm().show();
			}else if(key.equals("10"))
			{
				menu.midlet.getHelpForm();
				menu.midlet.getHelpForm().showInfo("Giới thiệu",""+
						"mKaraoke là ứng dụng cho phép người dùng có thể hát karaoke từ dế yêu của mình." +
						"Với hàng ngìn bài hát, ca sĩ, nhạc sĩ được cập nhật liên tục, ứng dụng sẽ biến dế yêu của mình thành màn hình karaoke di động. "+
						"Bạn có thể hát trực tuyến, hát offline, tìm kiếm bài hát theo thể loại nhạc,ca sĩ...\n" +
						"Ứng dụng được phân phối bởi SongWorks.\n"+
						"Version 1.0");
				menu.midlet.getHelpForm().show();
			}
		}
		else if(source.equals(this.exitCommand))
		{
			//ask the user to confirm exit
			String[]btnLabels = {"Đồng ý","Quay lại"};
			MessageDialog conf = new MessageDialog("Thoát khỏi chương trình","",btnLabels);
			conf.layout(this.getHeight());
			// Choice 0 is the first button label; any other choice leaves the application running,
			// while exitMIDlet calls destroyApp and then notifyDestroyed.
			if(conf.getChoice() == 0)
				midlet.exitMIDlet();
		}
	}
}
