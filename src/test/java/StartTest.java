import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void coverThenMainMenuOnAKey() throws Exception {
        GameCanvas canvas = GameDriver.start();
        GameDriver.waitForState(1);
        assertEquals(1, canvas.state);
        // pausing with no tune loaded yet
        assertNull(canvas.music);
        GameDriver.pauseAndResume();
        // the cover takes keys once its title has slid in
        GameDriver.waitFor("the cover's key prompt", () -> canvas.introState == 5);
        // Any key leaves the cover; '5' is an ordinary digit, not fire or a soft key.
        GameDriver.press('5');
        GameDriver.waitForState(2);
    }
}
