package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import Form.CategoryListForm;
import Form.ConfigForm;
import Form.HelpForm;
import Form.MainMenuForm;
import Form.OfflineSongCatForm;
import Form.SongCatForm;
import Form.SongPlayForm;
import Form.StartUpForm;


/**
 * One test a job, run on the MIDlet as a user drives it, against the service stand-in.
 */
public class JobsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static boolean isDialog() {
        Screen s = Phone.current();
        return !(s instanceof MainMenuForm || s instanceof SongCatForm || s instanceof SongPlayForm
                || s instanceof CategoryListForm || s instanceof OfflineSongCatForm || s instanceof StartUpForm);
    }

    @Test
    public void startUpChecksVersionAndOpensMainMenu() throws Exception {
        Phone.home();
        assertEquals("Bài hát mới nhất", ((MenuItem) Phone.list(8).getModel().getItem(0)).getText());
        assertFalse(MediaCapabilities.errorLog, MediaCapabilities.errorLog.contains("StartUpForm"));
    }

    @Test
    public void exitConfirmationGoesBackOnQuayLai() throws Exception {
        Phone.home();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(JobsTest::isDialog);
        assertEquals("Đồng ý", Phone.find(Phone.current(), MenuItem.class).get(0).getText());
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof MainMenuForm);
    }

    @Test
    public void newestSongsPageAndClampAtTheLastPage() throws Exception {
        int size = MediaCapabilities.pageSize;
        int pages = (23 + size - 1) / size;
        Phone.open(0);
        assertEquals("Ước gì", ((Song) Phone.list(size).getModel().getItem(0)).getName());
        assertTrue(Phone.labels(), Phone.labels().contains("|1/" + pages + ">|"));
        for (int i = 0; i < pages + 1; i++) Phone.press(Phone.RIGHT);
        Phone.list(23 - (pages - 1) * size);
        Phone.waitFor(() -> Phone.labels().contains("|<" + pages + "/" + pages + "|"));
    }

    @Test
    public void artistListOpensTheArtistsSongs() throws Exception {
        Phone.open(1);
        assertEquals("Mỹ Tâm", ((CatalogEntry) Phone.list(6).getSelectedItem()).getName());
        Phone.press(Phone.FIRE);
        Song song = (Song) Phone.list(5).getModel().getItem(4);
        assertEquals("Người ấy", song.getName());
        assertEquals("Mỹ Tâm", song.getArtist());
        assertTrue(Phone.labels().contains("Ca sĩ-Mỹ Tâm"));
    }

    @Test
    public void subjectListOpensTheSubjectsSongs() throws Exception {
        Phone.open(2);
        Phone.list(4);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("Đừng hỏi em", ((Song) Phone.list(8).getModel().getItem(0)).getName());
        assertTrue(Phone.labels().contains("Thể loại-Nhạc trữ tình"));
    }

    @Test
    public void searchFindsSongNamesAndSingers() throws Exception {
        Phone.open(4);
        Phone.waitFor(JobsTest::isDialog);
        Phone.type("ha noi");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("Hà Nội mùa thu", ((Song) Phone.list(2).getModel().getItem(0)).getName());
        assertTrue(Phone.labels().contains("Kết quả tìm kiếm từ khóa:ha noi"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(JobsTest::isDialog);
        Phone.type("lam");
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
        assertEquals("Thanh Lam", ((Song) Phone.list(3).getModel().getItem(2)).getArtist());
        assertTrue(Phone.labels().contains("Kết quả tìm kiếm từ khóa:lam|"));
    }

    /** Opens the first newest song and waits until its lyric shows and the progress moves. */
    private static Song playFirstNewest() throws Exception {
        Phone.open(0);
        Song song = (Song) Phone.list(MediaCapabilities.pageSize).getModel().getItem(0);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.find(Phone.current(), LyricComponent.class).size() == 2);
        PlaybackCallback progress = Phone.find(Phone.current(), PlaybackCallback.class).get(0);
        Phone.waitFor(() -> progress.filledWidth(1000) > 0);
        LyricComponent first = Phone.find(Phone.current(), LyricComponent.class).get(0);
        assertEquals("Ước", first.getSyllable(0).getText());
        int earlier = progress.filledWidth(1000);
        Phone.waitFor(() -> progress.filledWidth(1000) > earlier);
        return song;
    }

    @Test
    public void onlinePlayDownloadsAndFollowsTheLyric() throws Exception {
        Song song = playFirstNewest();
        Phone.leavePlayer();
        assertEquals("MThd", new String(song.getMediaData(), 0, 4, "US-ASCII"));
        assertEquals(2, song.getPlaylist().size());
    }

    @Test
    public void savedSongPlaysOfflineAndDeletes() throws Exception {
        Song song = playFirstNewest();
        Phone.options(Phone.FIRE);
        Phone.waitFor(() -> Phone.labels().contains("Bạn có muốn lưu"));
        Phone.press(Phone.FIRE);
        if (Phone.labels().contains("Chọn vị trí")) Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.labels().contains("Dữ liệu đã lưu thành công"));
        Phone.press(Phone.FIRE);
        Phone.leavePlayer();
        File media = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/karaoke_" + song.getId());
        assertTrue(media.exists());

        Phone.open(3);
        assertEquals("Ước gì", ((Song) Phone.list(1).getSelectedItem()).getName());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof SongPlayForm);
        PlaybackCallback progress = Phone.find(Phone.current(), PlaybackCallback.class).get(0);
        Phone.waitFor(() -> progress.filledWidth(1000) > 0);
        Phone.leavePlayer();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.labels().contains("Bạn có thực sự muốn xóa"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.labels().contains("Hiện tại không có bài hát nào được lưu"));
        assertFalse(media.exists());
        assertEquals(0, SongStorage.savedSongs.size());
    }

    @Test
    public void settingsChangeIsSavedAndApplied() throws Exception {
        int before = MediaCapabilities.pageSize;
        Phone.open(5);
        Phone.waitFor(() -> Phone.current() instanceof ConfigForm);
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.labels().contains("Cấu hình đã được lưu"));
        Phone.press(Phone.FIRE);
        assertEquals(before + 1, MediaCapabilities.pageSize);
        MediaCapabilities.pageSize = 0;
        new SettingsStore().load();
        assertEquals(before + 1, MediaCapabilities.pageSize);
        Phone.press(Phone.LEFT, Phone.SOFT_LEFT, Phone.FIRE);
        Phone.waitFor(() -> MediaCapabilities.pageSize == before);
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Exception {
        Phone.open(6);
        Phone.waitFor(() -> Phone.current() instanceof HelpForm);
        assertTrue(Phone.find(Phone.current(), TextField.class).get(0).getText().startsWith("- Sử dụng các phím"));
        Phone.open(7);
        Phone.waitFor(() -> Phone.current() instanceof HelpForm);
        assertTrue(Phone.find(Phone.current(), TextField.class).get(0).getText().startsWith("mKaraoke"));
    }
}
