package unnamed;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import Form.HelpForm;
import Form.MainMenuForm;
import Form.SongPlayForm;


/**
 * Test fixture: the service stand-in on a free local port and the MIDlet Form.vnKara running in
 * MicroEmulator's headless mode in this JVM, driven through the toolkit's event queue.
 */
final class Phone {
    /**
     * Key codes given to DisplayManager.keyPressed. RulesTest feeds the same values straight to
     * ListComponent and Screen.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static String serviceUrl;
    private static boolean started;

    static synchronized void start() throws Exception {
        // Both test classes call this. Only the first call starts the service and the MIDlet in
        // this JVM.
        if (started) return;
        started = true;
        serviceUrl = service("stubs/catalogue.txt");
        // The emulator's file system root c must exist for saving songs.
        // SongStorage.setStorageRoot("c/") relies on it.
        new File(System.getProperty("user.home"), ".microemulator/filesystem/c").mkdirs();
        useService(serviceUrl);
        System.setProperty("karaoke.media", serviceUrl);
        // Runs on its own thread while this method waits for the main menu. --usesystemclassloader
        // makes the MIDlet use the same classes, so statics such as MediaCapabilities are the ones
        // the tests read and set.
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem", "Form.vnKara"})).start();
        waitFor(() -> current() instanceof MainMenuForm);
    }

    static int freePort() throws java.io.IOException {
        // The port is free at this moment and is closed again on return. Tests use such a port for
        // a service that refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a service stand-in with the catalogue on a free local port; answers its address. */
    static String service(String catalogue) throws Exception {
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the service as a single source file with the JVM running the tests.
        final Process service = new ProcessBuilder(java, "stubs/KaraokeService.java", String.valueOf(port),
                catalogue).inheritIO().start();
        // Ends the service process when this JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
        // Polls every 100 ms until the port accepts a connection. It gives up after about 20 s and
        // throws the last failure.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (i > 200) throw e;
                Thread.sleep(100);
            }
        }
        return "http://127.0.0.1:" + port;
    }

    /** A proxy to the service that holds each request whose form holds the text for the time. */
    static String slowService(String text, long millis) throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // The body is read once, matched as text, then forwarded unchanged.
            byte[] form = exchange.getRequestBody().readAllBytes();
            try {
                if (new String(form, "UTF-8").contains(text)) Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
            HttpURLConnection c = (HttpURLConnection) new URL(serviceUrl + exchange.getRequestURI()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form);
            byte[] answer = c.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // Each request gets its own thread, so a held request does not hold back the ones after
        // it.
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.start();
        return "http://127.0.0.1:" + proxy.getAddress().getPort();
    }

    /** Points the program's service client at the address. */
    static void useService(String url) {
        System.setProperty("karaoke.service", url + "/service/JSONwebservice");
        // A new client is made after the property is set, as RulesTest also does.
        MediaCapabilities.client = new SongApiClient();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 20 seconds for the condition. */
    static void waitFor(Condition c) throws Exception {
        waitFor(20000, c);
    }

    static void waitFor(long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms. An exception from the condition ends the wait at once.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out; screen " + current());
            Thread.sleep(20);
        }
    }

    /** Waits for a dialog whose labels hold the text. */
    static void dialog(String text) throws Exception {
        waitFor(() -> labels().contains(text));
    }

    /** The current screen as painted, one RGB pixel an int. */
    static int[] shot() {
        int w = DisplayManager.getInstance().getWidth(), h = DisplayManager.getInstance().getHeight();
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(w, h);
        // Paints the current screen into an offscreen image the size of the display.
        current().paintScreen(new Graphics(image.getGraphics()));
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /** A private field of the program's, read as the screen holds it. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Types the text into the focused text field. */
    static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) press(text.charAt(i));
    }

    /** Goes back to the main menu and waits for it. */
    static void home() throws Exception {
        // At most five steps back. Help screens go back with soft left, other screens with soft
        // right.
        for (int i = 0; i < 5 && !(current() instanceof MainMenuForm); i++) {
            if (current() instanceof SongPlayForm) leavePlayer();
            else press(current() instanceof HelpForm ? SOFT_LEFT : SOFT_RIGHT);
        }
        waitFor(() -> current() instanceof MainMenuForm);
    }

    /** Once the song has ended, opens the player's options, the dialog answered by the keys. */
    static void options(int... keys) throws Exception {
        // Soft right is pressed again until the options dialog replaces the player, since it opens
        // only once the song has ended.
        waitFor(() -> {
            press(SOFT_RIGHT);
            return !(current() instanceof SongPlayForm);
        });
        press(keys);
    }

    /** Leaves the player by its "Quay lại" option. */
    static void leavePlayer() throws Exception {
        // Down then Fire takes the second option.
        options(DOWN, FIRE);
        waitFor(() -> !(current() instanceof SongPlayForm));
    }

    /** From the main menu, opens the entry at the given position. */
    static void open(int entry) throws Exception {
        home();
        ListComponent menu = find(current(), ListComponent.class).get(0);
        while (menu.getSelectedIndex() > entry) press(UP);
        while (menu.getSelectedIndex() < entry) press(DOWN);
        press(FIRE);
    }

    /** The screen's list once it holds the given number of items. */
    static ListComponent list(int size) throws Exception {
        waitFor(() -> {
            Vector<ListComponent> lists = find(current(), ListComponent.class);
            // Exactly one list of the given size. This avoids matching a screen that still shows
            // another list.
            return lists.size() == 1 && lists.get(0).getModel().getSize() == size;
        });
        return find(current(), ListComponent.class).get(0);
    }

    /** The texts of the screen's labels, in tree order. */
    static String labels() {
        String all = "";
        for (TextLabel l : find(current(), TextLabel.class)) all += l.getText() + "|";
        return all;
    }

    static Screen current() {
        return DisplayManager.getInstance().getCurrent();
    }

    /** Presses the keys one by one, each handled before the next. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayManager.getInstance().keyPressed(key);
            // Gives each key time to be handled before the next, since key handling is not
            // synchronised with this thread.
            Thread.sleep(300);
        }
    }

    /** Every widget of the given class on the screen, in tree order. */
    static <T> Vector<T> find(LayoutContainer c, Class<T> type) {
        // Depth first, each container before its children.
        Vector<T> found = new Vector<T>();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Widget w = c.getComponent(i);
            if (type.isInstance(w)) found.add(type.cast(w));
            if (w instanceof LayoutContainer) found.addAll(find((LayoutContainer) w, type));
        }
        return found;
    }
}
