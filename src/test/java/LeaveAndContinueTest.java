/*
 * Runs leaving and continuing in method-name order on one running game. The steps are: continue
 * with no save, play a written continue record on map 21, leave with a save, continue it, pause
 * through hideNotify, and leave without saving. Statics carry the hero and the saved values
 * between tests. stats flattens the map number and the hero's counters into one array, so the
 * saved and continued games compare in a single assertion.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeaveAndContinueTest {
    private static GameCanvas canvas;
    private static Player hero;
    private static int[] savedStats;
    private static int[][] savedWorn;
    private static int[][] savedBag;

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        canvas = GameDriver.startToMenu();
    }

    /**
     * The map number comes first, tens from shopIndex and units from saveSlot, followed by the
     * counters in a fixed order that both sides use.
     */
    private static int[] stats(Player p) {
        return new int[]{GameCanvas2.shopIndex * 10 + GameCanvas2.saveSlot, p.worldX, p.score, p.health,
                p.maxHealth, p.displayHealth, p.baseHealth, p.level, p.ammo, p.coins, p.experience,
                p.xpToNextLevel, p.deaths};
    }

    /** A soft key in play asks whether to return to the main menu. */
    private static void askToLeave() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(17);
    }

    /** Yes to leaving, then yes (16) or no (19) to overwriting the saved game, back to the menu. */
    private static void leaveToMenu(boolean save) throws Exception {
        askToLeave();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(18);
        GameDriver.press(save ? GameDriver.SOFT_LEFT : GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(save ? 16 : 19);
        GameDriver.waitForMenu();
    }

    @Test
    public void a_continueWithoutASavedGameStaysOnTheMenu() throws Exception {
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForMenu();
        // With no continue record, the menu stays up and builds no player.
        assertNull(canvas.player);
    }

    @Test
    public void b_noToLeavingReturnsToPlay() throws Exception {
        GameDriver.continueAt(21, 500, 3);
        hero = canvas.player;
        askToLeave();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(3);
    }

    @Test
    public void c_leavingWithTheSaveWritesItAndReturnsToTheMenu() throws Exception {
        GameDriver.hold(GameDriver.RIGHT, 400);
        // Unusual values set just before saving show that the continue restores these and not
        // defaults.
        hero.level = 4;
        hero.experience = 70;
        hero.xpToNextLevel = 125;
        hero.ammo = 5;
        hero.coins = 6;
        hero.score = 4321;
        hero.health = 20;
        hero.slots[2] = new int[]{5, 3};
        canvas.slotCounts[2] = new int[]{4, 2};
        canvas.progressFlags[1] = 1;
        savedStats = stats(hero);
        // clone copies only the outer arrays, so the saved copies share their rows with the live
        // ones.
        savedWorn = canvas.slotCounts.clone();
        savedBag = hero.slots.clone();
        leaveToMenu(true);
        assertNull("the level is released", canvas.player);
        // Byte 1 of the stage record reads 1, matching the value set in progressFlags[1] above.
        assertEquals(1, ResourceLoader.accessRecordStore(true, null, "stage")[1]);
    }

    @Test
    public void d_continueRebuildsTheSavedGame() throws Exception {
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Continue passes through state 12 before play resumes in state 3.
        GameDriver.waitForState(12);
        GameDriver.waitForState(3);
        hero = canvas.player;
        assertArrayEquals(savedStats, stats(hero));
        assertArrayEquals(savedWorn, canvas.slotCounts);
        assertArrayEquals(savedBag, hero.slots);
        assertEquals(1, canvas.progressFlags[1]);
        assertNotNull(canvas.music);
        int x = hero.worldX;
        GameDriver.hold(GameDriver.RIGHT, 400);
        assertTrue(hero.worldX > x);
    }

    @Test
    public void e_hidingTheCanvasPausesAndTheGameResumes() throws Exception {
        // hideNotify on its own moves to the leave question, state 17.
        canvas.hideNotify();
        assertEquals(17, canvas.state);
        GameDriver.pauseAndResume();
        // After the pause and resume, the right soft key answers no to leaving.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(3);
        int x = hero.worldX;
        GameDriver.hold(GameDriver.RIGHT, 400);
        assertTrue(hero.worldX > x);
        assertNotNull(canvas.music);
    }

    @Test
    public void f_leavingWithoutTheSaveKeepsTheOldOne() throws Exception {
        GameDriver.hold(GameDriver.RIGHT, 400);
        leaveToMenu(false);
        assertNull(canvas.player);
        byte[] saved = ResourceLoader.accessRecordStore(true, null, "continue");
        // Bytes 8 to 11 are the record's third big-endian int, the x. It still holds the x saved
        // earlier, although the hero walked on before leaving.
        assertEquals(savedStats[1], ((saved[8] & 0xff) << 24) | ((saved[9] & 0xff) << 16) | ((saved[10] & 0xff) << 8) | (saved[11] & 0xff));
    }
}
