package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Form.MainMenuForm;
import Form.vnKara;

/**
 * The exit job, in a JVM of its own (surefire forks one a test class): it ends the MIDlet.
 */
public class ExitTest {
    private static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof vnKara;
    }

    @Test
    public void exitAsksAndEndsTheMidletOnlyOnDongY() throws Exception {
        Phone.start();
        Phone.press(Phone.SOFT_LEFT);
        Phone.dialog("Thoát khỏi chương trình");
        assertEquals("Đồng ý", Phone.find(Phone.current(), MenuItem.class).get(0).getText());
        // Đồng ý is the first answer, so Down then Fire takes the other one. The MIDlet must still
        // be running after it.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof MainMenuForm);
        // Leaves time for the MIDlet to end if the wrong answer ended it, before running() is
        // checked.
        Thread.sleep(500);
        assertTrue(running());
        Phone.press(Phone.SOFT_LEFT);
        Phone.dialog("Thoát khỏi chương trình");
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !running());
    }
}
