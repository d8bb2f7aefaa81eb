/*
 * Drives the main menu in method-name order on one running game, reading sendStep as the cursor.
 * choose counts DOWN presses from entry 0, so it assumes the cursor sits there. Sound settings,
 * help and about are each opened, checked and closed with the left soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = GameDriver.startToMenu();
    }

    /** Moves the cursor from entry 0 to the wanted one and chooses it. */
    private static void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void a_cursorMovesOverTheSixEntriesAndWraps() throws Exception {
        // Six entries, 0 to 5. Two DOWNs reach 2, three UPs wrap past 0 to 5, and one DOWN wraps
        // back to 0.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(2, canvas.sendStep);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        assertEquals(5, canvas.sendStep);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, canvas.sendStep);
    }

    @Test
    public void b_soundSettingsTurnTheMusicOffAndOn() throws Exception {
        choose(2);
        GameDriver.waitForState(13);
        // On the sound screen RIGHT turns sound off and LEFT turns it on. The setting holds after
        // leaving the screen.
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(GameConfig.soundEnabled);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(2);
        assertFalse(GameConfig.soundEnabled);
        choose(2);
        GameDriver.waitForState(13);
        GameDriver.press(GameDriver.LEFT);
        assertTrue(GameConfig.soundEnabled);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForMenu();
    }

    @Test
    public void c_helpShowsItsLinesScrollsAndGoesBack() throws Exception {
        choose(3);
        GameDriver.waitForState(14);
        assertEquals("操作说明", canvas.helpText[0]);
        // The help text has 16 lines, the first being its title.
        assertEquals(16, canvas.helpText.length);
        GameDriver.hold(GameDriver.DOWN, 300);
        assertTrue(canvas.scrollY > 0);
        // Holding UP twice as long as DOWN brings scrollY back to 0 and no lower.
        GameDriver.hold(GameDriver.UP, 600);
        assertEquals(0, canvas.scrollY);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(2);
        // Leaving releases the help lines.
        assertNull(canvas.helpText);
        GameDriver.waitForMenu();
    }

    @Test
    public void d_aboutShowsItsLinesScrollsAndGoesBack() throws Exception {
        choose(4);
        GameDriver.waitForState(15);
        assertEquals("动作角色扮演", canvas.aboutText[0]);
        GameDriver.hold(GameDriver.DOWN, 300);
        assertTrue(canvas.scrollY > 0);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(2);
        // Leaving about resets the scroll and releases its lines.
        assertEquals(0, canvas.scrollY);
        assertNull(canvas.aboutText);
    }
}
