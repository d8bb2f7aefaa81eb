/*
 * Exercises the shop, opened with '#', on one game started once for the class. The tests run in
 * name order, and each relies on the purchases of the one before. SmsSender answers paid only
 * inside a test that sets it, and unpaid() resets it after every test. Rewards are checked both in
 * GameCanvas.saveData and in the "wboz" record, which saved() reads afresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsShopTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startAGame() throws Exception {
        // One game for all five tests, so score, saveData and the open shop carry over from test
        // to test.
        canvas = GameDriver.newGame();
    }

    @After
    public void unpaid() {
        // Runs even when a test fails, so a paid answer never leaks into the next test.
        SmsSender.setPaid(false);
    }

    /** Chooses offer k of the five (from the top, k steps down), which queues its SMS; the game sends it on its next update. */
    private static void choose(int offer) throws Exception {
        // Four UP presses reach the top from any of the five offers. This assumes the cursor stops
        // at the ends, as c does when it steps down six times.
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.UP);
        }
        for (int i = 0; i < offer; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        // The queued SMS is sent on the game's next update, so this wait lets the reward land
        // before the caller asserts.
        Thread.sleep(200);
    }

    private static byte saved(int i) {
        return ResourceLoader.accessRecordStore(true, null, "wboz")[i];
    }

    @Test
    public void a_poundOpensTheShopAndTheRightSoftKeyCloses() throws Exception {
        // Leaves the shop open (state 64), which every later test starts from.
        GameDriver.press('#');
        GameDriver.waitForState(64);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(3);
        GameDriver.press('#');
        GameDriver.waitForState(64);
    }

    @Test
    public void b_unpaidNothingIsGivenOrSaved() throws Exception {
        int money = canvas.player.score;
        // Unpaid, every offer must leave the shop open and change nothing.
        for (int offer = 0; offer < 5; offer++) {
            choose(offer);
            assertEquals(64, canvas.state);
        }
        assertEquals(money, canvas.player.score);
        assertEquals(1, GameCanvas.saveData[1]);
        // The OR is zero only when both bytes are zero.
        assertEquals(0, GameCanvas.saveData[2] | GameCanvas.saveData[3]);
        assertEquals(0, canvas.player.deaths);
        assertEquals(1, saved(1));
    }

    @Test
    public void c_paidEachOfferGivesItsReward() throws Exception {
        SmsSender.setPaid(true);
        int money = canvas.player.score;
        // Offer 0 adds 20000 to score and offer 1 raises saveData[1] from 1 to 2. Offers 2 and 3
        // store -1 as owned, offer 3 also sets bonusReady, and offer 4 sets deaths to 9.
        choose(0);
        assertEquals(money + 20000, canvas.player.score);
        choose(1);
        assertEquals(2, GameCanvas.saveData[1]);
        assertEquals(2, saved(1));
        choose(2);
        assertEquals(-1, saved(2));
        choose(3);
        assertEquals(-1, saved(3));
        assertTrue(canvas.player.bonusReady);
        // six steps down stop on the last offer
        choose(6);
        assertEquals(9, canvas.player.deaths);
        assertEquals(64, canvas.state);
    }

    @Test
    public void d_anOfferAlreadyOwnedNeedsNoPurchase() throws Exception {
        // Offer 2 was bought in c, so choosing it goes to state 67 instead of sending. The right
        // soft key then returns to the shop.
        choose(2);
        assertEquals(67, canvas.state);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(64);
    }

    @Test
    public void e_thePurchasesSurviveARestart() throws Exception {
        // A fresh canvas whose saveData must come from the store: 2 from offer 1, -1 for offers 2
        // and 3, and -1 for the activation.
        GameCanvas restarted = GameDriver.restart();
        assertEquals(2, GameCanvas.saveData[1]);
        assertEquals(-1, GameCanvas.saveData[2]);
        assertEquals(-1, GameCanvas.saveData[3]);
        assertEquals(-1, GameCanvas.saveData[5]);
        assertTrue(restarted != canvas);
    }
}
