/*
 * Checks, one rule per test, how the program's own classes behave: JSON and lyric parsing, version
 * comparison, settings bounds, the HTTP client, song storage, bitmap fonts, layout managers, list
 * selection, focus padding and scrolling. Most tests build their objects directly and read results
 * through getters, with no emulator screen involved. The storage test relies on the c folder that
 * Phone.start creates under the user's home. The client test changes the shared karaoke.service
 * system property and puts it back in a finally block, because the running emulator reads it too.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules the jobs rest on, on the program's classes directly (fonts, RMS and files need the
 * emulator that Phone starts).
 */
public class RulesTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // Phone.start returns at once after its first call, thanks to its started flag, so other
        // test classes can call it as well; the first call blocks until the main menu shows.
        Phone.start();
    }

    /**
     * Passes only when the constructor throws IllegalArgumentException; any other exception
     * escapes and fails the test as an error.
     */
    private static void assertRejected(String json) {
        try {
            new JsonNode(json);
            fail("accepted " + json);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void jsonReadsNestedValuesAndEscapes() {
        JsonNode doc = new JsonNode(" {\"A\":\"x\\u0110\\\"\\n\",\"N\": 12 ,\"L\":[{\"B\":\"1\"},{}],\"E\":[]} ");
        assertEquals("x\u0110\"\n", doc.getField("A"));
        assertEquals(12, doc.getInt("N"));
        assertEquals("1", doc.getList("L").get(0).getField("B"));
        // An empty object answers false to hasField instead of throwing.
        assertFalse(doc.getList("L").get(1).hasField("B"));
        assertEquals(0, doc.getList("E").size());
    }

    @Test
    public void jsonRejectsBrokenTextAndMissingFields() {
        assertRejected("");
        assertRejected("[]");
        assertRejected("{\"A\":\"x\"} tail");
        assertRejected("{\"A\":\"x}");
        assertRejected("{\"A\" \"x\"}");
        assertRejected("{\"A\":\"\\u12\"}");
        // Lookups fail with IllegalArgumentException too: an absent key, a string read as a list,
        // and a string element read as an object, the last only when get is called.
        JsonNode doc = new JsonNode("{\"L\":[\"s\"],\"A\":\"x\"}");
        try {
            doc.getField("B");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            doc.getList("A");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            doc.getList("L").get(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lyricParsesLinesOfTimedSyllables() {
        Song song = new Song("1", "n", "a", "audio/midi");
        // Each line holds space-separated "millis:syllable" pairs; the blank line and the trailing
        // newline add no lines, so two lines result, the second being 1200:em and 1650:ơi.
        song.setLyric("0:Xin 450:chào\n\n1200:em 1650:ơi\n");
        song.prepare();
        Vector lines = song.getPlaylist();
        assertEquals(2, lines.size());
        LyricLine second = (LyricLine) lines.elementAt(1);
        assertEquals(2, second.size());
        assertEquals(1650L, second.get(1).getTimestamp());
        assertEquals("ơi", second.get(1).getText());
        // "chào" has no timestamp, so prepare must reject the lyric.
        song.setLyric("0:Xin chào");
        try {
            song.prepare();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void newerVersionComparesPartByPart() {
        // Together the expectations place the running version at 1.0 or above but below 1.0.1, and
        // "1" counts as equal to it, so a missing part compares as zero.
        VersionInfo v = new VersionInfo();
        assertTrue(v.isNewerVersion("1.0.1"));
        assertTrue(v.isNewerVersion("1.10"));
        assertTrue(v.isNewerVersion("2"));
        assertFalse(v.isNewerVersion("1.0"));
        assertFalse(v.isNewerVersion("1"));
        assertFalse(v.isNewerVersion("0.9.9"));
    }

    @Test
    public void settingsStopAtTheirBoundsAndQualityCycles() {
        // The loops run past each bound: volume must stop at 10 and 0, page size at 50 and 1;
        // quality starts at 3, goes from 3 to 1 on next and back to 3 on previous.
        SettingsStore s = new SettingsStore();
        for (int i = 0; i < 12; i++) s.increaseVolume();
        assertEquals(10, s.getVolume());
        for (int i = 0; i < 12; i++) s.decreaseVolume();
        assertEquals(0, s.getVolume());
        for (int i = 0; i < 60; i++) s.increasePageSize();
        assertEquals(50, s.getPageSize());
        for (int i = 0; i < 60; i++) s.decreasePageSize();
        assertEquals(1, s.getPageSize());
        assertEquals(3, s.getQuality());
        s.selectNextQuality();
        assertEquals(1, s.getQuality());
        s.selectPreviousQuality();
        assertEquals(3, s.getQuality());
    }

    @Test
    public void clientPostsTheFormAndAnswersEmptyOnError() throws Exception {
        // The handler runs on the server's thread, so the request body comes out through this
        // array; path /bad answers 500, any other path 200, both with the same body.
        final String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] answer = "{\"OK\":\"ơ\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/bad") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Phone.start set this property for the emulator, so it is restored after the test.
        String saved = System.getProperty("karaoke.service");
        try {
            System.setProperty("karaoke.service", address + "/ok");
            SongApiClient client = new SongApiClient();
            client.requestBySearch("K", "@lâm & co=1", "10", "2");
            assertEquals("{\"OK\":\"ơ\"}", client.getResponse());
            // Expected form encoding: "@" as %40, "â" as its UTF-8 bytes %C3%A2, spaces as +, "&"
            // as %26 and "=" as %3D, with the parameters in this order.
            assertEquals("method=SearchSong&app_key=K&keyword=%40l%C3%A2m+%26+co%3D1&pagesize=10&pageindex=2", body[0]);
            // Relies on nothing listening on loopback port 1: the failed request must leave an
            // empty response, not throw.
            System.setProperty("karaoke.service", "http://127.0.0.1:1/none");
            client = new SongApiClient();
            client.requestHot("K", "10", "1");
            assertEquals("", client.getResponse());
            final int[] progress = new int[2];
            ProgressListener listener = new ProgressListener() {
                public void setLength(int length) { progress[0] = length; }
                public void setProgress(int received) { progress[1] = received; }
            };
            // A 500 status makes download answer null.
            assertNull(client.download(address + "/bad", listener));
            // The answer is 11 bytes because "ơ" takes two bytes in UTF-8; setLength and the last
            // setProgress must both report 11.
            assertEquals(11, client.download(address + "/ok", listener).length);
            assertArrayEquals(new int[] {11, 11}, progress);
        } finally {
            System.setProperty("karaoke.service", saved);
            server.stop(0);
        }
    }

    @Test
    public void storageRefusesABadRootAndKeepsOneRecordASong() throws Exception {
        // A root that does not exist is refused; "c/" exists because Phone.start created it in the
        // emulator's file system.
        assertFalse(SongStorage.setStorageRoot("nosuch/"));
        assertTrue(SongStorage.setStorageRoot("c/"));
        Song song = new Song("900", "Tên", "Ca sĩ", "audio/midi");
        song.setLyric("0:La");
        song.setMediaData(new byte[] {1, 2, 3});
        assertTrue(SongStorage.saveSong(song));
        // Saving the same song a second time must not add a record, so one saved song remains.
        assertTrue(SongStorage.saveSong(song));
        SongStorage.loadSavedSongs();
        assertEquals(1, SongStorage.savedSongs.size());
        SongStorage.deleteSong((Song) SongStorage.savedSongs.elementAt(0));
        assertNull(SongStorage.lookupStored(song));
    }

    @Test
    public void bitmapFontMeasuresAndDrawsFromTheOffset() {
        int[] strip = new int[8];
        // The strip's first 3 pixels stay transparent and the other 5 are red; widths {3, 5} give
        // "a" x 0 to 2 and "b" x 3 to 7.
        for (int i = 3; i < 8; i++) strip[i] = 0xFFFF0000;
        Font font = Font.createBitmapFont(Image.createImage(strip, 8, 1), "ab", new int[] {3, 5});
        // Offset 1 and length 1 measure only "b", so the width is 5.
        assertEquals(5, ((BitmapFont) font).measureString("ab", 1, 1));
        javax.microedition.lcdui.Image target = javax.microedition.lcdui.Image.createImage(8, 1);
        Graphics g = new Graphics(target.getGraphics());
        g.setColor(0x00FF00);
        font.drawChars(g, "ab".toCharArray(), 1, 1, 0, 0);
        int[] drawn = new int[8];
        target.getRGB(drawn, 0, 8, 0, 0, 8, 1);
        // Drawing only "b" at x 0 must paint pixel 4 in the graphics colour, green, rather than
        // the strip's red; the mask drops alpha.
        assertEquals(0x00FF00, drawn[4] & 0xFFFFFF);
    }

    /** A widget of a fixed preferred size. */
    private static Widget box(final int w, final int h) {
        return new Widget() {
            protected Dimension createLayoutState() {
                return new Dimension(w, h);
            }
        };
    }

    /**
     * Comparing one string shows both sets of bounds in a failure message.
     */
    private static void assertBounds(Widget w, int x, int y, int width, int height) {
        assertEquals(x + "," + y + " " + width + "x" + height,
                w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight());
    }

    /**
     * With no regions children are added plainly, otherwise each goes under its region; size is
     * set before validateLayout so the layout has bounds to fill.
     */
    private static LayoutContainer laidOut(ContainerLayout layout, int width, int height, Object[] regions, Widget[] children) {
        LayoutContainer c = new LayoutContainer(layout);
        for (int i = 0; i < children.length; i++) {
            if (regions == null) c.addComponent(children[i]);
            else c.addPanel(regions[i], children[i]);
        }
        c.setWidth(width);
        c.setHeight(height);
        c.validateLayout();
        return c;
    }

    @Test
    public void layoutsPlaceChildren() {
        Widget n = box(10, 20), e = box(30, 10), c = box(5, 5), s = box(10, 15);
        // North takes 20 at the top and South 15 at 200 - 15 = 185, leaving a 165-high middle;
        // East is 30 wide at 100 - 30 = 70 and Center gets the remaining 70.
        LayoutContainer border = laidOut(new BorderLayoutManager(), 100, 200, new Object[] {"North", "East", "Center", "South"},
                new Widget[] {n, e, c, s});
        assertBounds(n, 0, 0, 100, 20);
        assertBounds(s, 0, 185, 100, 15);
        assertBounds(e, 70, 20, 30, 165);
        assertBounds(c, 0, 20, 70, 165);
        // Preferred width is East 30 plus Center 5 = 35; height is 20 + max(10, 5) + 15 = 45.
        assertEquals(new Dimension(35, 45), border.getPreferredSize());
        // equals must answer false for null and for a non-Dimension rather than throw.
        assertFalse(border.getPreferredSize().equals(null) || border.getPreferredSize().equals("35x45"));

        Widget a = box(10, 20), b = box(30, 10);
        // Children must stack downward, each stretched to the full width at its preferred height:
        // a at y 0, b at y 20.
        laidOut(new AxisLayout(2), 100, 200, null, new Widget[] {a, b});
        assertBounds(a, 0, 0, 100, 20);
        assertBounds(b, 0, 20, 100, 10);

        Widget g1 = box(1, 1), g2 = box(1, 1), g3 = box(1, 1);
        // Cells are 100 / 2 by 60 / 2 whatever the children's 1x1 size; the third child starts the
        // second row.
        laidOut(new GridLayoutManager(2, 2), 100, 60, null, new Widget[] {g1, g2, g3});
        assertBounds(g2, 50, 0, 50, 30);
        assertBounds(g3, 0, 30, 50, 30);

        Widget r1 = box(60, 10), r2 = box(60, 20);
        // Two 60-wide children exceed the 100 width, so r2 must wrap to a new row at r1's x, at
        // least r1's height lower.
        laidOut(new RowLayout(), 100, 100, null, new Widget[] {r1, r2});
        assertEquals(r1.getX(), r2.getX());
        assertTrue(r2.getY() >= r1.getY() + 10);
    }

    @Test
    public void listSelectionStopsOrWrapsAtTheEnds() {
        Vector items = new Vector();
        items.addElement(new CatalogEntry("1", "a"));
        items.addElement(new CatalogEntry("2", "b"));
        ListComponent list = new ListComponent(items);
        final Object[] fired = new Object[1];
        list.addActionListener(event -> fired[0] = event.getSource());
        // Arguments are the key code and the MIDP game action (1 up, 6 down, 8 fire); a move past
        // either end returns false until wrap-around is on.
        assertFalse(list.onKey(-1, 1));
        assertTrue(list.onKey(-2, 6));
        assertFalse(list.onKey(-2, 6));
        assertEquals("b", ((CatalogEntry) list.getSelectedItem()).getName());
        list.setWrapAround(true);
        assertTrue(list.onKey(-2, 6));
        assertEquals(0, list.getSelectedIndex());
        assertTrue(list.onKey(-1, 1));
        assertEquals(1, list.getSelectedIndex());
        // Fire must notify listeners with the list as source, and an empty list must notify no
        // one.
        assertTrue(list.onKey(-5, 8));
        assertSame(list, fired[0]);
        fired[0] = null;
        new ListComponent().onKey(-5, 8);
        assertNull(fired[0]);
    }

    @Test
    public void focusedMenuItemTakesItsPadding() {
        MenuItem item = new MenuItem("Một");
        // The expected size grows by 24 across and 20 down, so 10 is the vertical and 12 the
        // horizontal padding, and it counts only once the item has focus.
        item.getSelectedStyle().setPadding(Padding.of(10, 12));
        Dimension plain = item.getPreferredSize();
        item.setFocus(true);
        assertEquals(new Dimension(plain.getWidth() + 24, plain.getHeight() + 20), item.getPreferredSize());
    }

    @Test
    public void arrowsOnAScrollingScreenKeepTheFocusInView() {
        Screen screen = new Screen();
        screen.setScrollable(true);
        screen.setLayout(new AxisLayout(2));
        MenuItem[] items = new MenuItem[30];
        for (int i = 0; i < items.length; i++) screen.addComponent(items[i] = new MenuItem("Mục " + i));
        items[0].requestFocus();
        // Twenty presses move the focus from item 0 to item 20, and the scroll must keep that item
        // wholly inside the visible band.
        for (int i = 0; i < 20; i++) screen.onKeyPressed(Phone.DOWN);
        assertSame(items[20], screen.getFocused());
        assertTrue(screen.getScrollY() > 0);
        assertTrue(items[20].getY() >= screen.getScrollY());
        assertTrue(items[20].getY() + items[20].getHeight() <= screen.getScrollY() + screen.getHeight());
        // Going back up must return the focus to item 0 and the scroll to 0.
        for (int i = 0; i < 20; i++) screen.onKeyPressed(Phone.UP);
        assertSame(items[0], screen.getFocused());
        assertEquals(0, screen.getScrollY());
    }
}
