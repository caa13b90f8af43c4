package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the one MIDP Canvas and an event thread of its own. The Canvas only queues keys and
 * pointer events; the thread hands them to the current Screen and animates it.
 */
public final class DisplayManager implements Runnable {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    private static DisplayManager instance;
    private Canvas canvas;
    private Screen current;
    /**
     * Events are int arrays: {0, key} for a key, {1, x, y} for a press, {2, x, y} for a release.
     * Guarded by lock.
     */
    private Vector queue = new Vector();
    private Thread eventThread;
    private final Object lock = new Object();

    public static synchronized DisplayManager getInstance() {
        if (instance == null) instance = new DisplayManager();
        return instance;
    }

    /** Puts the toolkit's Canvas on the MIDlet's display and starts the event thread. */
    public static void init(MIDlet midlet) {
        final DisplayManager dm = getInstance();
        if (dm.canvas == null) {
            dm.canvas = new Canvas() {
                /** Worker threads change screens as they load; a paint that meets a change is repeated. */
                protected void paint(javax.microedition.lcdui.Graphics g) {
                    Screen s = dm.current;
                    try {
                        if (s != null) s.paintScreen(new Graphics(g));
                    } catch (RuntimeException e) {
                        repaint();
                    }
                }
                protected void keyPressed(int keyCode) { dm.post(new int[] {0, keyCode}); }
                // A repeated key is queued as a fresh press.
                protected void keyRepeated(int keyCode) { dm.post(new int[] {0, keyCode}); }
                protected void pointerPressed(int x, int y) { dm.post(new int[] {1, x, y}); }
                protected void pointerReleased(int x, int y) { dm.post(new int[] {2, x, y}); }
            };
            dm.canvas.setFullScreenMode(true);
        }
        Display.getDisplay(midlet).setCurrent(dm.canvas);
        // start does nothing once the thread runs, so init may be called again.
        dm.start();
    }

    final synchronized void start() {
        if (eventThread == null) {
            eventThread = new Thread(this);
            eventThread.start();
        }
    }

    /**
     * Before init there is no Canvas, and the size answers 240 by 320.
     */
    public final int getWidth() { return canvas == null ? 240 : canvas.getWidth(); }
    public final int getHeight() { return canvas == null ? 320 : canvas.getHeight(); }

    public final Screen getCurrent() { return current; }

    final void setCurrent(Screen screen) {
        current = screen;
        repaint();
    }

    public final void repaint() {
        if (canvas != null) canvas.repaint();
    }

    /** The game action of a key, or 0 for a key that has none. */
    public final int mapKey(int keyCode) {
        try {
            // getGameAction throws for a code that is not a key.
            return canvas == null ? 0 : canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Queues a key press for the current screen. */
    public final void keyPressed(int keyCode) {
        post(new int[] {0, keyCode});
    }

    private void post(int[] event) {
        synchronized (lock) {
            queue.addElement(event);
            lock.notifyAll();
        }
    }

    final void wake() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Waits for the next event, at most one animation step, and hands it on. */
    private void step() {
        int[] event = null;
        synchronized (lock) {
            if (queue.isEmpty()) {
                try {
                    // Waits at most 100 ms, so with no input the screen animates about ten times a
                    // second.
                    lock.wait(100);
                } catch (InterruptedException e) {
                }
            }
            if (!queue.isEmpty()) {
                event = (int[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        // Reads current once, so a screen change from another thread cannot split one step across
        // two screens.
        Screen s = current;
        if (s == null) return;
        try {
            if (event == null) {
                if (s.animate()) repaint();
            } else if (event[0] == 0) {
                s.onKeyPressed(event[1]);
            } else if (event[0] == 1) {
                s.onPointerPressed(event[1], event[2]);
            } else {
                s.onPointerReleased(event[1], event[2]);
            }
        } catch (RuntimeException e) {
            MediaCapabilities.errorLog += "DisplayManager:" + e.toString() + "\n";
            e.printStackTrace();
        }
        // Repaints after every step, event or not.
        repaint();
    }

    public final void run() {
        while (true) step();
    }

    /**
     * Returns when the dialog is disposed. On the event thread it keeps handing events on
     * meanwhile; on any other thread it waits.
     */
    final void waitFor(Screen dialog) {
        // On the event thread, waiting would hold back the very events that close the dialog, so
        // it runs the steps itself.
        if (Thread.currentThread() == eventThread) {
            while (!dialog.disposed) step();
            return;
        }
        synchronized (lock) {
            while (!dialog.disposed) {
                try {
                    // Rechecks at least every 100 ms and whenever the lock is notified.
                    lock.wait(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait even though the dialog is still open.
                    return;
                }
            }
        }
    }
}
