/*
 * Drives a new game from its first activation through three tests that JUnit runs in name order on
 * one shared canvas. Test a presses FIRE unpaid and checks that nothing is bought or saved. Test b
 * then pays, plays through the opening dialogue and checks where play starts. Test c restarts and
 * relies on the purchase that b saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    /**
     * Static because JUnit makes a fresh instance for each test method: a sets it and b goes on
     * using it.
     */
    private static GameCanvas canvas;

    @Test
    public void a_unpaidActivationReturnsToTheMenu() throws Exception {
        canvas = GameDriver.startToMenu();
        GameDriver.press(GameDriver.FIRE);
        // Gives the game time to handle the press, so the asserts see its outcome.
        Thread.sleep(300);
        assertEquals(2, canvas.state);
        assertEquals(0, GameCanvas.saveData[5]);
        assertNull(ResourceLoader.accessRecordStore(true, null, "wboz"));
    }

    @Test
    public void b_paidActivationLoadsMapElevenAndPlaysTheOpeningDialogue() throws Exception {
        GameDriver.waitForMenu();
        // Paid only around this one press, so any later send answers unpaid again.
        SmsSender.setPaid(true);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(8);
        SmsSender.setPaid(false);
        // Byte 5 of the "wboz" record is -1 after paying, which SmsSender.isUnlocked reads as
        // owned once loaded into saveData.
        assertEquals(-1, ResourceLoader.accessRecordStore(true, null, "wboz")[5]);
        List<Integer> portraits = new ArrayList<>();
        while (canvas.state == 8) {
            // Records pageCount only when stage is 1 and the value differs from the last one
            // recorded. Repeats on consecutive presses collapse, so pages 1, 1, 2 record as [1,
            // 2].
            if (canvas.stage == 1 && (portraits.isEmpty() || portraits.get(portraits.size() - 1) != canvas.pageCount)) {
                portraits.add((int) canvas.pageCount);
            }
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals("[1, 2, 1, 2, 3]", portraits.toString());
        GameDriver.waitForState(3);
        assertArrayEquals(new int[]{1, 1}, new int[]{canvas.shopIndex, canvas.saveSlot});
        Thread.sleep(300);
        assertEquals(192, canvas.player.worldY);
        assertEquals(0, canvas.player.state);
    }

    @Test
    public void c_aSavedActivationGoesStraightToTheLoader() throws Exception {
        // Because b saved the purchase, the same FIRE now leads to state 4, not to the menu or the
        // dialogue.
        GameDriver.passCover(GameDriver.restart());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(4);
    }
}
