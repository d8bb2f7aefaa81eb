import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Chooses exit by pressing UP once from entry 0, wrapping to entry 5. It then checks that the
 * MIDlet ends, the canvas drops its thread, and GameConfig.score, read here as the frame count,
 * stops changing.
 */
public class ExitTest {

    @Test
    public void exitStopsTheGameLoopAndEndsTheMidlet() throws Exception {
        GameCanvas canvas = GameDriver.startToMenu();
        GameDriver.press(GameDriver.UP);
        assertEquals(5, canvas.sendStep);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof ActionMIDlet));
        assertNull(canvas.thread);
        int frame = GameConfig.score;
        Thread.sleep(300);
        assertEquals("no frame runs after exit", frame, GameConfig.score);
    }
}
