/*
 * Drives the running MIDlet by key presses, one test per user job: start-up, paging, artist and
 * subject lists, search, online and offline play, saving and deleting, settings, and help. All
 * tests share one phone started once for the class, along with the static MediaCapabilities
 * fields. Screens and values set by one test are therefore still there in the next. Every test
 * that points the app at another service URL sets Phone.serviceUrl back in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import Form.CategoryListForm;
import Form.ConfigForm;
import Form.HelpForm;
import Form.MainMenuForm;
import Form.OfflineSongCatForm;
import Form.SongCatForm;
import Form.SongPlayForm;
import Form.StartUpForm;
import Form.vnKara;


/**
 * One test a job, run on the MIDlet as a user drives it, against the service stand-in.
 */
public class JobsTest {
    /**
     * Runs once for the class, so screens, saved songs and settings carry over from one test to
     * the next.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Any current screen that is not one of these six list, menu, player or start-up screens
     * counts as a dialog. The search helpers wait on this before typing.
     */
    private static boolean isDialog() {
        Screen s = Phone.current();
        return !(s instanceof MainMenuForm || s instanceof SongCatForm || s instanceof SongPlayForm
                || s instanceof CategoryListForm || s instanceof OfflineSongCatForm || s instanceof StartUpForm);
    }

    @Test
    public void startUpLoadsSettingsChecksVersionAndOpensMainMenu() throws Exception {
        Phone.home();
        assertEquals("Bài hát mới nhất", ((MenuItem) Phone.list(8).getModel().getItem(0)).getText());
        // The error log must not mention StartUpForm, so start-up logged no failure.
        assertFalse(MediaCapabilities.errorLog, MediaCapabilities.errorLog.contains("StartUpForm"));

        // Copies the catalogue with its version record changed from 1.0 to 2.0.
        // VersionInfo.isNewerVersion("2.0") then compares 2 against 1 and reports a newer release.
        File newer = File.createTempFile("catalogue", ".txt");
        Files.write(newer.toPath(), new String(Files.readAllBytes(new File("stubs/catalogue.txt").toPath()), "UTF-8")
                .replace("version|1.0|", "version|2.0|").getBytes("UTF-8"));
        String newerService = Phone.service(newer.getPath());
        int pageSize = MediaCapabilities.pageSize;
        // pageSize is zeroed here. The assertion after the finally block expects the start-up
        // check to bring back the earlier value.
        MediaCapabilities.pageSize = 0;
        StartUpForm startUp = ((vnKara) MIDletBridge.getCurrentMIDlet()).getStartupForm();
        try {
            // Nothing listens on a free port, so the first check must fail with the error dialog.
            // The service then switches to the 2.0 catalogue before FIRE on that dialog, and the
            // version dialog must follow.
            Phone.useService("http://127.0.0.1:" + Phone.freePort());
            startUp.show();
            startUp.startCheck();
            Phone.dialog(MediaCapabilities.errorMessage);
            Phone.useService(newerService);
            Phone.press(Phone.FIRE);
            Phone.dialog("Hiện tại đã có version 2.0");
            // DOWN then FIRE takes the version dialog's second choice, which must lead on to the
            // main menu.
            Phone.press(Phone.DOWN, Phone.FIRE);
            Phone.waitFor(() -> Phone.current() instanceof MainMenuForm);
        } finally {
            Phone.useService(Phone.serviceUrl);
        }
        assertEquals(pageSize, MediaCapabilities.pageSize);
    }

    @Test
    public void newestSongsPageBothWaysAndClampAtTheLastPage() throws Exception {
        int size = MediaCapabilities.pageSize;
        // Ceiling division of the 23 songs: with pageSize 10, (23 + 9) / 10 = 3 pages.
        int pages = (23 + size - 1) / size;
        Phone.open(0);
        assertEquals("Ước gì", ((Song) Phone.list(size).getModel().getItem(0)).getName());
        assertTrue(Phone.labels(), Phone.labels().contains("|1/" + pages + ">|"));
        // pages + 1 presses are two more than reaching the last page needs, so the label must stop
        // at the last page rather than run past it.
        for (int i = 0; i < pages + 1; i++) Phone.press(Phone.RIGHT);
        // The last page holds the remainder: 23 - 2 * 10 = 3 rows for pageSize 10.
        Phone.list(23 - (pages - 1) * size);
        Phone.waitFor(() -> Phone.labels().contains("|<" + pages + "/" + pages + "|"));
        Phone.press(Phone.LEFT);
        Phone.list(size);
        // When there are two pages, the first page's label has only a right arrow. With more
        // pages, the one before the last shows both arrows.
        Phone.waitFor(() -> Phone.labels().contains((pages == 2 ? "|1/2>|" : "|<" + (pages - 1) + "/" + pages + ">|")));
    }

    @Test
    public void artistListOpensTheArtistsSongs() throws Exception {
        Phone.open(1);
        // The selected artist is checked before FIRE. The artist's five-song list and its title
        // label must then name that artist.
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
        // DOWN then FIRE opens the second of the four subjects.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("Đừng hỏi em", ((Song) Phone.list(8).getModel().getItem(0)).getName());
        assertTrue(Phone.labels().contains("Thể loại-Nhạc trữ tình"));
    }

    /** Opens the list, pages right and at once back left while the second page is slow to come. */
    private static void pageBackDuringASlowFetch(int entry, String pages) throws Exception {
        // With pageSize 3, the first item's id field identifies page 1.
        Phone.open(entry);
        Object first = Phone.list(3).getModel().getItem(0);
        // RIGHT asks for page 2, and LEFT asks for page 1 before that answer comes back. The 2000
        // ms sleep outlasts the 1500 ms delay, so the late page 2 arrives before the check. The
        // list must still show page 1.
        Phone.press(Phone.RIGHT, Phone.LEFT);
        Thread.sleep(2000);
        Phone.waitFor(3000, () -> Phone.labels().contains("|1/" + pages + ">|")
                && Phone.field(Phone.list(3).getModel().getItem(0), "id").equals(Phone.field(first, "id")));
    }

    @Test
    public void listsShowThePageOfTheLastKeyWhenAnEarlierFetchIsSlow() throws Exception {
        int size = MediaCapabilities.pageSize;
        // A pageSize of 3 gives several pages. 23 songs make (23 + 2) / 3 = 8 pages, and six
        // artists make 2.
        MediaCapabilities.pageSize = 3;
        try {
            // Slows only answers matching the page-2 query, by 1500 ms.
            Phone.useService(Phone.slowService("pageindex=2", 1500));
            pageBackDuringASlowFetch(0, "8");
            pageBackDuringASlowFetch(1, "2");
        } finally {
            MediaCapabilities.pageSize = size;
            Phone.useService(Phone.serviceUrl);
        }
    }

    @Test
    public void listsOfferARetryWhenTheServiceFails() throws Exception {
        vnKara app = (vnKara) MIDletBridge.getCurrentMIDlet();
        try {
            // An unused port makes the artist list fail.
            Phone.useService("http://127.0.0.1:" + Phone.freePort());
            Phone.open(1);
            Phone.dialog("Lỗi xảy ra");
            // After the failure, the screen's loadingIndicator must no longer be registered with
            // it.
            assertFalse(((Screen) app.getArtirtForm()).isRegistered(Phone.field(app.getArtirtForm(), "loadingIndicator")));
            // The service is back before FIRE on the error dialog, so the retry must load the full
            // six-artist list.
            Phone.useService(Phone.serviceUrl);
            Phone.press(Phone.FIRE);
            Phone.list(6);
            Phone.useService("http://127.0.0.1:" + Phone.freePort());
            // The same check for the newest list. Its error dialog shows
            // MediaCapabilities.errorMessage, and its indicator field is loadingView.
            Phone.open(0);
            Phone.dialog(MediaCapabilities.errorMessage);
            assertFalse(((Screen) app.getHotMusicForm()).isRegistered(Phone.field(app.getHotMusicForm(), "loadingView")));
            Phone.useService(Phone.serviceUrl);
            Phone.press(Phone.FIRE);
            Phone.list(MediaCapabilities.pageSize);
        } finally {
            Phone.useService(Phone.serviceUrl);
        }
    }

    /** In the search dialog, searches the text for songs, or for singers after Right. */
    private static void search(String text, boolean singers) throws Exception {
        Phone.waitFor(JobsTest::isDialog);
        Phone.type(text);
        // DOWN, RIGHT, FIRE switch the dialog to singer search before SOFT_LEFT submits.
        if (singers) Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void searchFindsSongNamesAndSingers() throws Exception {
        Phone.open(4);
        // The keyword is typed without diacritics, yet it must find a song name written with them.
        // The result title repeats the keyword.
        search("ha noi", false);
        assertEquals("Hà Nội mùa thu", ((Song) Phone.list(2).getModel().getItem(0)).getName());
        assertTrue(Phone.labels().contains("Kết quả tìm kiếm từ khóa:ha noi"));
        // SOFT_LEFT on the results opens a new search.
        Phone.press(Phone.SOFT_LEFT);
        search("lam", true);
        assertEquals("Thanh Lam", ((Song) Phone.list(3).getModel().getItem(2)).getArtist());
        assertTrue(Phone.labels().contains("Kết quả tìm kiếm từ khóa:lam|"));
    }

    @Test
    public void searchFromAListGoesBackToItAndAnEmptyKeywordOffersRetry() throws Exception {
        Phone.open(1);
        Phone.list(6);
        // The search starts from the artist list, so SOFT_RIGHT on its results must return to that
        // CategoryListForm.
        Phone.press(Phone.SOFT_LEFT);
        search("ha noi", false);
        Phone.list(2);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof CategoryListForm);
        Phone.press(Phone.SOFT_LEFT);
        // An empty keyword must bring the error dialog. Its second choice must lead to
        // SongCatForm.
        search("", false);
        Phone.dialog(MediaCapabilities.errorMessage);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof SongCatForm);
    }

    @Test
    public void longSearchTextShowsItsEndWhileTyping() throws Exception {
        Phone.open(4);
        Phone.waitFor(JobsTest::isDialog);
        // The text is wider than the field, so the field scrolls to keep the caret in view.
        // Deleting one character with -8 and typing "m" changes the visible end, and the
        // screenshots must differ.
        Phone.type("hanoimuathucaycomnguoivangxanha");
        int[] before = Phone.shot();
        Phone.press(-8);
        Phone.type("m");
        assertFalse(Arrays.equals(before, Phone.shot()));
        Phone.press(Phone.SOFT_RIGHT);
    }

    private static int highlighted() {
        int n = 0;
        // Masks off alpha and counts the pixels that equal 0x33CC00, which the test takes as the
        // lyric highlight.
        for (int p : Phone.shot()) if ((p & 0xFFFFFF) == 0x33CC00) n++;
        return n;
    }

    /** Opens the first newest song and waits until its lyric shows and the progress moves. */
    private static Song playFirstNewest() throws Exception {
        Phone.open(0);
        Song song = (Song) Phone.list(MediaCapabilities.pageSize).getModel().getItem(0);
        Phone.press(Phone.FIRE);
        // The player shows two lyric lines. The first line's first syllable must be that of the
        // song "Ước gì".
        Phone.waitFor(() -> Phone.find(Phone.current(), LyricComponent.class).size() == 2);
        PlaybackCallback progress = Phone.find(Phone.current(), PlaybackCallback.class).get(0);
        Phone.waitFor(() -> progress.filledWidth(1000) > 0);
        LyricComponent first = Phone.find(Phone.current(), LyricComponent.class).get(0);
        assertEquals("Ước", first.getSyllable(0).getText());
        int earlier = progress.filledWidth(1000);
        // A second, larger reading on the 1000 scale shows playback is moving, not just started.
        Phone.waitFor(() -> progress.filledWidth(1000) > earlier);
        return song;
    }

    @Test
    public void onlinePlayDownloadsFollowsTheLyricAndTakesItsKeys() throws Exception {
        Song song = playFirstNewest();
        PlaybackCallback progress = Phone.find(Phone.current(), PlaybackCallback.class).get(0);
        assertTrue(highlighted() > 0);
        // FIRE must stop progress within a second, and FIRE again must start it.
        Phone.press(Phone.FIRE);
        Phone.waitFor(1000, () -> !progress.isRunning());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> progress.filledWidth(1000) > 0);
        // RIGHT moves forward until playback reaches the end or stops. FIRE then starts it again.
        Phone.press(Phone.RIGHT);
        Phone.waitFor(1000, () -> progress.filledWidth(1000) == 1000 || !progress.isRunning());
        Phone.waitFor(() -> !progress.isRunning());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> progress.filledWidth(1000) >= 300);
        int at = progress.filledWidth(1000);
        // Once past 300 of 1000, LEFT must move progress back within 1.5 s.
        Phone.press(Phone.LEFT);
        Phone.waitFor(1500, () -> progress.filledWidth(1000) < at);
        Phone.press(Phone.FIRE);
        Phone.leavePlayer();
        // The downloaded data must open with the MIDI header "MThd". The song must hold two
        // playlist entries and use song 101's low.mid URL.
        assertEquals("MThd", new String(song.getMediaData(), 0, 4, "US-ASCII"));
        assertEquals(2, song.getPlaylist().size());
        assertEquals(Phone.serviceUrl + "/media/101/low.mid", song.getUrl());
        int length = song.getMediaData().length;
        Object download = Phone.field(((vnKara) MIDletBridge.getCurrentMIDlet()).getPlayerForm(), "fileLoadingView");
        // The download view reports the full length as both loaded and total bytes.
        assertEquals("Đang tải " + length + "/" + length + " bytes", ((FileLoadingView) download).describe());
    }

    @Test
    public void qualitySettingPicksTheMediaUrl() throws Exception {
        // Indexed by quality - 1, so quality 1 must fetch high.mid and quality 2 normal.mid.
        String[] urls = {"high", "normal"};
        try {
            for (int quality = 1; quality <= 2; quality++) {
                MediaCapabilities.quality = quality;
                Song song = playFirstNewest();
                Phone.press(Phone.FIRE);
                Phone.leavePlayer();
                assertEquals(Phone.serviceUrl + "/media/101/" + urls[quality - 1] + ".mid", song.getUrl());
            }
        } finally {
            // Puts back the quality kept in the stored settings.
            MediaCapabilities.quality = MediaCapabilities.settings.getQuality();
        }
    }

    @Test
    public void savedSongPlaysOfflineAndDeletes() throws Exception {
        Song song = playFirstNewest();
        // Saving from the player's options. The first save also asks for a location before
        // confirming.
        Phone.options(Phone.FIRE);
        Phone.dialog("Bạn có muốn lưu");
        Phone.press(Phone.FIRE);
        Phone.dialog("Chọn vị trí");
        Phone.press(Phone.FIRE);
        Phone.dialog("Dữ liệu đã lưu thành công");
        Phone.press(Phone.FIRE);
        Phone.leavePlayer();
        // The saved media sits in the emulator's drive c as karaoke_ followed by the song id.
        File media = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/karaoke_" + song.getId());
        assertTrue(media.exists());
        Phone.open(0);
        Phone.list(MediaCapabilities.pageSize);
        // The second newest song is saved as well, this time without the location question.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof SongPlayForm
                && Phone.find(Phone.current(), PlaybackCallback.class).get(0).filledWidth(1000) > 0);
        Phone.options(Phone.FIRE);
        Phone.dialog("Bạn có muốn lưu");
        Phone.press(Phone.FIRE);
        Phone.dialog("Dữ liệu đã lưu thành công");
        Phone.press(Phone.FIRE);
        Phone.leavePlayer();

        int pageSize = MediaCapabilities.pageSize;
        // With pageSize 1, each saved song takes a page, so two saved songs show "|1/2>|".
        MediaCapabilities.pageSize = 1;
        try {
            Phone.open(3);
            Phone.waitFor(() -> Phone.labels().contains("|1/2>|"));
            // RIGHT moves to the second song and SOFT_LEFT deletes it, which must leave a single
            // page.
            Phone.press(Phone.RIGHT, Phone.SOFT_LEFT);
            Phone.dialog("Bạn có thực sự muốn xóa");
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> Phone.labels().contains("|1/1|"));
            assertEquals("Ước gì", ((Song) Phone.list(1).getSelectedItem()).getName());
            // The remaining saved song must play.
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> Phone.current() instanceof SongPlayForm);
            PlaybackCallback progress = Phone.find(Phone.current(), PlaybackCallback.class).get(0);
            Phone.waitFor(() -> progress.filledWidth(1000) > 0);
            Phone.leavePlayer();
            // Deleting the last saved song must bring the empty-list message. Its file must then
            // be gone and SongStorage must hold no songs.
            Phone.press(Phone.SOFT_LEFT);
            Phone.dialog("Bạn có thực sự muốn xóa");
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> Phone.labels().contains("Hiện tại không có bài hát nào được lưu"));
        } finally {
            MediaCapabilities.pageSize = pageSize;
        }
        assertFalse(media.exists());
        assertEquals(0, SongStorage.savedSongs.size());
    }

    @Test
    public void settingsChangeIsSavedAndApplied() throws Exception {
        int pageSize = MediaCapabilities.pageSize, volume = MediaCapabilities.volumeLevel;
        Phone.open(5);
        Phone.waitFor(() -> Phone.current() instanceof ConfigForm);
        // This key sequence must raise page size and volume by one each and set quality to 2.
        Phone.press(Phone.UP, Phone.UP, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.SOFT_LEFT);
        Phone.dialog("Cấu hình đã được lưu");
        Phone.press(Phone.FIRE);
        // SettingsStore().load() reloads into a zeroed pageSize, so the three assertions show the
        // values were stored, not only applied.
        MediaCapabilities.pageSize = 0;
        new SettingsStore().load();
        assertEquals(pageSize + 1, MediaCapabilities.pageSize);
        assertEquals(volume + 1, MediaCapabilities.volumeLevel);
        assertEquals(2, MediaCapabilities.quality);
        Phone.open(0);
        // The newest list must then show pageSize + 1 rows.
        Phone.list(pageSize + 1);
        Phone.open(5);
        Phone.waitFor(() -> Phone.current() instanceof ConfigForm);
        // The reverse presses must restore page size and volume and set quality 3. The wait checks
        // the applied values.
        Phone.press(Phone.LEFT, Phone.UP, Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.SOFT_LEFT);
        Phone.dialog("Cấu hình đã được lưu");
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> MediaCapabilities.pageSize == pageSize && MediaCapabilities.volumeLevel == volume
                && MediaCapabilities.quality == 3);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndScroll() throws Exception {
        Phone.open(6);
        Phone.waitFor(() -> Phone.current() instanceof HelpForm);
        // This field shows the help text and is reused for the about text, so the same reference
        // is checked after opening entry 7.
        TextField text = Phone.find(Phone.current(), TextField.class).get(0);
        assertTrue(text.getText().startsWith("- Sử dụng các phím"));
        int[] top = Phone.shot();
        // Each DOWN scrolls one row, the font height plus the row gap. The last step is clamped to
        // preferredHeight - height, as the next assertion expects. The loop stops once the text's
        // bottom shows, or after 30 presses.
        for (int i = 0; i < 30 && text.getScrollY() + text.getHeight() < text.getPreferredHeight(); i++) Phone.press(Phone.DOWN);
        assertTrue(text.getScrollY() > 0);
        assertEquals(text.getPreferredHeight() - text.getHeight(), text.getScrollY());
        assertFalse(Arrays.equals(top, Phone.shot()));
        for (int i = 0; i < 30 && text.getScrollY() > 0; i++) Phone.press(Phone.UP);
        // Scrolled back to 0, the screen must match the first screenshot pixel for pixel.
        assertArrayEquals(top, Phone.shot());
        Phone.open(7);
        Phone.waitFor(() -> Phone.current() instanceof HelpForm);
        assertTrue(text.getText().startsWith("mKaraoke"));
    }
}
