/*
 * Walks the hero through each door between neighbouring maps and back again, starting from a
 * written saved game. The map number is the tens and units of two GameCanvas2 statics. A crossing
 * into another area must pass through state 10 and a stage text page, which fire dismisses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The maps are chained 11 - 21 - 22 - 31 - 32 - 41 - 42 - 51 - 61 - 62 by doors at their edges. */
public class DoorTest {
    private static final String[] AREAS = {"", "一", "二", "三", "四", "五", "六"};
    private GameCanvas canvas;

    private static int map() {
        return GameCanvas2.shopIndex * 10 + GameCanvas2.saveSlot;
    }

    /** Walks with the key into the door and on through the stage text and the loader. */
    private void travel(int key, int to, int width) throws Exception {
        int area = GameCanvas2.shopIndex;
        canvas.keyPressed(key);
        GameDriver.waitFor("a door", () -> canvas.state != 3);
        canvas.keyReleased(key);
        if (to / 10 != area) {
            assertEquals(10, canvas.state);
            GameDriver.waitFor("the stage text", () -> canvas.stageText != null);
            assertTrue(canvas.stageText[0], canvas.stageText[0].startsWith("第" + AREAS[to / 10] + "章"));
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.waitForState(3);
        assertEquals(to, map());
        int x = canvas.player.worldX;
        // Entering by walking right must land within 64 of the left edge, and walking left within
        // 64 of the right edge.
        assertTrue("at the door it came through: " + x, key == GameDriver.RIGHT ? x < 64 : x > width - 64);
    }

    @Test
    public void everyDoorLeadsBothWaysAlongTheChain() throws Exception {
        // Each row is from-map, its width, to-map, its width. The hero starts 50 short of the
        // right edge, for example x 1550 on map 11, so one walk right reaches the door.
        int[][] hops = {{11, 1600, 21, 1600}, {21, 1600, 22, 640}, {22, 640, 31, 480}, {31, 480, 32, 1280},
                {32, 1280, 41, 1280}, {41, 1280, 42, 640}, {42, 640, 51, 1600}, {51, 1600, 61, 800}};
        for (int[] hop : hops) {
            canvas = GameDriver.continueAt(hop[0], hop[1] - 50, 0);
            travel(GameDriver.RIGHT, hop[2], hop[3]);
            travel(GameDriver.LEFT, hop[0], hop[1]);
        }
    }

    @Test
    public void theDoorIntoSixtyTwoOpensWithTheNineKeys() throws Exception {
        canvas = GameDriver.continueAt(61, 750, 8);
        canvas.keyPressed(GameDriver.RIGHT);
        GameDriver.waitForState(20);
        canvas.keyReleased(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(3);
        assertEquals(61, map());
        // The deaths field holds the key count here. Nine opens the door that the saved game's
        // eight kept shut at state 20.
        canvas.player.deaths = 9;
        travel(GameDriver.RIGHT, 62, 1600);
        travel(GameDriver.LEFT, 61, 800);
    }
}
