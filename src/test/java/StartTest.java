import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void coverThenMainMenuOnAKey() throws Exception {
        GameCanvas canvas = GameDriver.start();
        GameDriver.waitForState(1);
        assertEquals(1, canvas.state);
        // the cover takes keys once its title has slid in
        GameDriver.waitFor("the cover's key prompt", () -> canvas.introState == 5);
        GameDriver.press('5');
        GameDriver.waitForState(2);
    }
}
