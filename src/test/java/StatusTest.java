/*
 * Continues a saved game and walks the status menu opened with '0', its equipment panel and its
 * save entry, in name order on one shared canvas and hero. attack() and defence() rebuild the
 * expected stats from the hero's base values plus each worn item's stats. Equipment changes can
 * then be checked against hero.attackPower and hero.armor. Test b plants items straight into
 * hero.slots and canvas.slotCounts before pressing keys, so later asserts know what each slot
 * holds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {
    private static GameCanvas canvas;
    private static Player hero;

    @BeforeClass
    public static void continueAGame() throws Exception {
        // Shared by all four tests: b's equipment changes and c's save act on this same hero.
        canvas = GameDriver.continueAt(11, 40, 0);
        hero = canvas.player;
    }

    /**
     * Adds entry 1 of each worn pair's stats to baseAttack, then floors at 1. For example, base 5
     * with items giving 3 and -10 yields max(1, -2) = 1.
     */
    private static int attack() {
        int attack = hero.baseAttack;
        for (int[] worn : canvas.slotCounts) {
            attack += ItemCatalog.loadItemStats(worn[0], worn[1])[1];
        }
        return Math.max(1, attack);
    }

    /**
     * Same sum as attack(), using entry 2 of each item's stats on top of baseArmor.
     */
    private static int defence() {
        int defence = hero.baseArmor;
        for (int[] worn : canvas.slotCounts) {
            defence += ItemCatalog.loadItemStats(worn[0], worn[1])[2];
        }
        return Math.max(1, defence);
    }

    @Test
    public void a_zeroOpensTheStatusMenuAndZeroClosesIt() throws Exception {
        GameDriver.press('0');
        Thread.sleep(200);
        assertEquals(5, canvas.state);
        GameDriver.press('0');
        GameDriver.waitForState(3);
        // Reopened so b starts inside the status menu.
        GameDriver.press('0');
        GameDriver.waitForState(5);
    }

    @Test
    public void b_theEquipmentPanelWearsDropsAndTakesOffItems() throws Exception {
        // The second entry opens the panel (state 6) with the worn list, slotCounts, focused.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(6);
        assertSame(canvas.slotCounts, canvas.currentList);
        // Planted contents: carried {2, 2} and {4, 1}, and {4, 3} worn in slot 2.
        hero.slots[0] = new int[]{2, 2};
        hero.slots[1] = new int[]{4, 1};
        canvas.slotCounts[2] = new int[]{4, 3};

        GameDriver.press(GameDriver.DOWN);
        assertSame(hero.slots, canvas.currentList);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("the wear popup", 2, canvas.panelMode);
        // Wearing moves {2, 2} into worn slot 0 and leaves {1, 1} in the carried slot.
        GameDriver.press(GameDriver.FIRE);
        assertArrayEquals("穿上", new int[]{2, 2}, canvas.slotCounts[0]);
        assertArrayEquals(new int[]{1, 1}, hero.slots[0]);
        assertEquals(attack(), hero.attackPower);

        // RIGHT moves to carried slot 1, and the second popup option drops it, emptying that slot
        // to {0, 0}.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertArrayEquals("丢弃", new int[]{0, 0}, hero.slots[1]);

        GameDriver.press(GameDriver.UP);
        assertSame(canvas.slotCounts, canvas.currentList);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("the take-off popup", 1, canvas.panelMode);
        // LEFT picks the first popup option. Taking off puts {3, 1} into carried slot 1, the slot
        // the drop freed.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertArrayEquals("脱下", new int[]{0, 0}, canvas.slotCounts[1]);
        assertArrayEquals(new int[]{3, 1}, hero.slots[1]);
        assertEquals(defence(), hero.armor);

        // Two steps right reach worn slot 2, the planted {4, 3}. Dropping it must lower armor to
        // match defence() without it.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertArrayEquals("丢弃", new int[]{0, 0}, canvas.slotCounts[2]);
        assertEquals(defence(), hero.armor);

        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(5);
    }

    @Test
    public void c_theSaveEntryWritesTheGameAndReturnsToPlay() throws Exception {
        // The save in this test must write its first int, and the first byte of the "stage"
        // record, as 1.
        canvas.progressFlags[0] = 1;
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Saving passes through state 22 before play resumes in state 3.
        GameDriver.waitForState(22);
        GameDriver.waitForState(3);
        // The "continue" record starts with two ints, both 1, followed by the hero's worldX.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(ResourceLoader.accessRecordStore(true, null, "continue")));
        assertEquals(1, saved.readInt());
        assertEquals(1, saved.readInt());
        assertEquals(hero.worldX, saved.readInt());
        assertEquals(1, ResourceLoader.accessRecordStore(true, null, "stage")[0]);
    }

    @Test
    public void d_theRightSoftKeyClosesTheStatusMenu() throws Exception {
        // c left play in state 3, so the menu is reopened before the right soft key closes it.
        GameDriver.press('0');
        GameDriver.waitForState(5);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(3);
    }
}
