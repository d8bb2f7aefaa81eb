/*
 * Exercises the merchant's shop on map 11 in method-name order, with the hero continued just left
 * of the merchant. buyOrSell moves the cursor right, then chooses and confirms with two fire
 * presses. It returns the reply: the message field when menuIndex2 is 1, the shop side, and
 * confirmMsg on the bag side. Prices come from the first value of ItemCatalog.loadItemStats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The merchant of map 11 stands at x 120. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MerchantTest {
    private static GameCanvas canvas;
    private static Player hero;

    @BeforeClass
    public static void continueBesideTheMerchant() throws Exception {
        canvas = GameDriver.continueAt(11, 110, 0);
        hero = canvas.player;
    }

    /** Chooses the shop row or bag slot under the cursor and answers yes. */
    private static String buyOrSell(int moves) throws Exception {
        for (int i = 0; i < moves; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        // The reply is read before waiting for it to close.
        String answer = canvas.menuIndex2 == 1 ? canvas.message : canvas.confirmMsg;
        // Both popups must be shut before the next cursor move.
        GameDriver.waitFor("the answer to close", () -> canvas.shopState == 0 && canvas.sellPopupState == 0);
        return answer;
    }

    @Test
    public void a_fiveBesideTheMerchantTalksThenOpensTheShop() throws Exception {
        // the first frames after the continue loader may not show the merchant's prompt yet
        for (int i = 0; i < 10 && canvas.state != 21; i++) {
            // Key 5 opens the talk only once the prompt is up, so it is tried up to ten times.
            GameDriver.press('5');
        }
        GameDriver.waitForState(21);
        // Fire steps through the talk until the shop, state 9, opens on its shop side.
        for (int i = 0; i < 30 && canvas.state == 21; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.waitForState(9);
        assertEquals(1, canvas.menuIndex2);
    }

    @Test
    public void b_buyingAPotionAndItemsForTheirPrice() throws Exception {
        int money = hero.score;
        int potions = hero.ammo;
        // Row 0 sells a potion, counted in ammo and priced as item 8, 1.
        assertEquals("购买成功", buyOrSell(0));
        assertEquals(potions + 1, hero.ammo);
        int price = ItemCatalog.loadItemStats(8, 1)[0];
        assertEquals(money - price, hero.score);

        // 10 is below row 1's price, so the buy fails and costs nothing.
        hero.score = 10;
        assertEquals("钱不够", buyOrSell(1));
        assertEquals(10, hero.score);

        hero.score = 100000;
        // Row 2's item comes from the first gate's trigger data and fills the first free bag slot,
        // 0.
        int[] row = canvas.gates[0].triggerData[2].clone();
        price = ItemCatalog.loadItemStats(row[0], row[1])[0];
        assertEquals("购买成功", buyOrSell(2));
        assertEquals(row[0], hero.slots[0][0]);
        assertEquals(row[1], hero.slots[0][1]);
        assertEquals(100000 - price, hero.score);
    }

    @Test
    public void c_aFullBagTakesNoItem() throws Exception {
        for (int[] slot : hero.slots) {
            slot[0] = 4;
            slot[1] = 1;
        }
        int money = hero.score;
        // With every slot filled, the buy is refused and the money stays.
        assertEquals("携带箱满", buyOrSell(3));
        assertEquals(money, hero.score);
    }

    @Test
    public void d_downSwitchesToTheBagWhereSellingPays() throws Exception {
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, canvas.menuIndex2);
        int money = hero.score;
        assertEquals("卖出成功", buyOrSell(1));
        // Selling slot 1 empties it and pays half its price, using integer division. Selling the
        // now empty slot again gives the no-item reply.
        assertEquals(0, hero.slots[1][0]);
        assertEquals(money + ItemCatalog.loadItemStats(4, 1)[0] / 2, hero.score);
        assertEquals("无道具", buyOrSell(1));
    }

    @Test
    public void e_theRightSoftKeyReturnsToPlay() throws Exception {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(3);
    }
}
