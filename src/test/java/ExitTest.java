/*
 * Selecting menu item 7 and pressing FIRE must end the MIDlet: the emulator's current MIDlet stops
 * being Squirrel.instance and the game canvas is no longer shown.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameCanvas2 game = TestGame.start();
        assertSame(Squirrel.instance, MIDletBridge.getCurrentMIDlet());
        TestGame.select(7);
        TestGame.press(TestGame.FIRE);
        TestGame.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Squirrel.instance);
        assertFalse(game.isShown());
    }
}
