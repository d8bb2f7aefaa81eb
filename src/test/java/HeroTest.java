/*
 * Plays one new game in method-name order, so each test starts where the one before left the hero
 * on map 11. The static canvas and hero are shared by all the tests. Keys drive walking, jumps,
 * attacks, skills, potions and revives. A watcher thread samples hero.state to catch brief states
 * that the main thread would miss while it sleeps. Fields are set directly to prepare each case,
 * for example health, MP or the double jump flag. The last test moves to a continued game and
 * breaks the floor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Map 11 has a one-tile ledge at x 256 to 319; its first enemy stands at x 420. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {
    /**
     * Static, since every test works on the one running game.
     */
    private static GameCanvas canvas;
    private static Player hero;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = GameDriver.newGame();
        hero = canvas.player;
    }

    /** Presses a key and collects the hero states seen until the hero stands again. */
    private static Set<Integer> statesAfter(int key, int... morePresses) throws Exception {
        // Only the watcher adds to the set until join, and join orders those adds before the
        // caller reads it.
        Set<Integer> seen = new HashSet<>();
        Thread watcher = new Thread(() -> {
            // The do-while takes at least one sample even if the interrupt comes first.
            do {
                seen.add(hero.state);
                Thread.yield();
            } while (!Thread.currentThread().isInterrupted());
        });
        watcher.start();
        GameDriver.press(key);
        for (int k : morePresses) {
            GameDriver.press(k);
        }
        // Interrupting only once the hero stands keeps the sampling running through the whole
        // move.
        GameDriver.waitFor("the hero to stand", () -> hero.state == 0);
        watcher.interrupt();
        watcher.join();
        return seen;
    }

    @Test
    public void a_walksJumpsOntoTheLedgeAndFallsOffItsEdge() throws Exception {
        // The value that the assertion calls the layers' scroll must fall as the hero walks right.
        int layer = GameCanvas.coinCount;
        GameDriver.hold(GameDriver.RIGHT, 3000);
        // Three seconds from the start ends against the ledge that begins at x 256.
        assertTrue("the ledge stops the walk", hero.worldX > 200 && hero.worldX < 256);
        assertTrue("the layers scroll", GameCanvas.coinCount < layer);
        Set<Integer> jump = statesAfter('3');
        assertTrue(jump.containsAll(java.util.Arrays.asList(5, 6, 7, 8, 9)));
        // 176 is one tile above the floor at 192, which is where the one-tile ledge puts the hero.
        assertEquals("standing on the ledge", 176, hero.worldY);
        // Key 6 walks on past the ledge's end at 319, and the hero drops back to floor height 192.
        GameDriver.hold('6', 1200);
        GameDriver.waitFor("the hero to land on the floor", () -> hero.worldY == 192 && hero.state == 0);
        assertTrue(hero.worldX > 320);
        GameDriver.hold('4', 200);
        assertTrue(hero.facingLeft);
    }

    @Test
    public void b_fireAttacksAndChainsTheCombo() throws Exception {
        Set<Integer> single = statesAfter(GameDriver.FIRE);
        assertTrue(single.contains(1));
        // Four fire presses close together must reach the combo states 11 and 12, beyond the
        // single attack's state 1.
        Set<Integer> combo = statesAfter(GameDriver.FIRE, GameDriver.FIRE, GameDriver.FIRE);
        assertTrue(combo.toString(), combo.contains(11) && combo.contains(12));
    }

    @Test
    public void c_aSecondJumpOnlyOnceTheDoubleJumpIsLearned() throws Exception {
        // Without the double jump, UP at the peak (state 7) changes nothing and the fall (state 8)
        // follows.
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor("the peak", () -> hero.state == 7);
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor("the fall", () -> hero.state == 8);
        GameDriver.waitFor("the landing", () -> hero.state == 0);
        // With bonusReady set, UP at the peak starts a second rise (state 6) instead.
        hero.bonusReady = true;
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor("the peak", () -> hero.state == 7);
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor("the second rise", () -> hero.state == 6);
        GameDriver.waitFor("the landing", () -> hero.state == 0 && hero.worldY == 192);
    }

    @Test
    public void d_nineCastsTheWeaponSkillForEightMp() throws Exception {
        // displayHealth holds the MP here, and 16 pays for two casts at 8 each.
        hero.displayHealth = 16;
        GameDriver.press('9');
        assertTrue(hero.raining);
        assertEquals(8, hero.displayHealth);
        GameDriver.press('9');
        assertEquals("no second cast while it runs", 8, hero.displayHealth);
        GameDriver.waitFor("the rain to end", () -> !hero.raining);
        // A count of 2 in the first worn slot switches the cast to the one that sets crouching
        // rather than raining.
        canvas.slotCounts[0][0] = 2;
        hero.displayHealth = 8;
        GameDriver.press('9');
        assertTrue(hero.crouching);
        assertEquals(0, hero.displayHealth);
        GameDriver.waitFor("the snow to end", () -> !hero.crouching);
        // 7 is one short of the cost, so nothing is spent.
        hero.displayHealth = 7;
        GameDriver.press('9');
        assertEquals("no cast below 8 MP", 7, hero.displayHealth);
        // Restores the count of 1 that was there before.
        canvas.slotCounts[0][0] = 1;
    }

    @Test
    public void e_potionsRefillAndAreClampedToTheMaximum() throws Exception {
        // One of each potion: key 7 spends ammo to refill health to maxHealth, and * spends coins
        // to refill MP to baseHealth.
        hero.ammo = 1;
        hero.coins = 1;
        hero.health = hero.maxHealth - 10;
        hero.displayHealth = 0;
        GameDriver.press('7');
        assertEquals(hero.maxHealth, hero.health);
        assertEquals(0, hero.ammo);
        GameDriver.press('7');
        GameDriver.press('*');
        assertEquals(hero.baseHealth, hero.displayHealth);
        assertEquals(0, hero.coins);
    }

    @Test
    public void f_hurtKnocksBackAndAPaidReviveRestoresTheHero() throws Exception {
        // Health 1 lets the enemy at 420 put the hero down with its first hit.
        hero.health = 1;
        // setPaid(true) makes the revive offer succeed as if it were bought.
        SmsSender.setPaid(true);
        canvas.keyPressed(GameDriver.RIGHT);
        GameDriver.waitFor("the enemy's hit", () -> hero.state == 4);
        canvas.keyReleased(GameDriver.RIGHT);
        int hitAt = hero.worldX;
        GameDriver.waitFor("the hero to go down", () -> hero.state == 10);
        assertTrue("knocked back from the enemy at 420", hero.worldX < hitAt);
        int x = hero.worldX;
        GameDriver.waitFor("the revive", () -> hero.state == 0);
        SmsSender.setPaid(false);
        assertEquals(3, canvas.state);
        // The revive keeps the hero within 16 of where it went down, and it sets the ammo to 2.
        assertTrue("in place", Math.abs(hero.worldX - x) < 16);
        assertEquals(hero.maxHealth, hero.health);
        assertEquals(2, hero.ammo);
        assertTrue(hero.invincible);
    }

    @Test
    public void g_anUnpaidReviveEndsTheGameOnTheMainMenu() throws Exception {
        // No hit lands while the hero is invincible, so the next hit waits for that to end.
        GameDriver.waitFor("the invincibility to end", () -> !hero.invincible);
        hero.health = 1;
        canvas.keyPressed(GameDriver.RIGHT);
        GameDriver.waitFor("the enemy's hit", () -> hero.state == 4);
        canvas.keyReleased(GameDriver.RIGHT);
        GameDriver.waitFor("the hero to go down", () -> hero.state == 10);
        // Unpaid, the game passes state 19 and goes back to the main menu.
        GameDriver.waitForState(19);
        GameDriver.waitForMenu();
    }

    @Test
    public void h_aGapInTheFloorDropsTheHeroBelowTheMap() throws Exception {
        canvas = GameDriver.continueAt(11, 100, 0);
        hero = canvas.player;
        for (int column = 8; column < 12; column++) {
            // Clears row 12 in columns 8 to 11 of the static tile array, leaving a hole in the
            // walk to the right.
            TileMap.tiles[12][column] = -1;
        }
        canvas.keyPressed(GameDriver.RIGHT);
        // worldY past 240 puts the hero below the map's last row.
        GameDriver.waitFor("the hero to fall past the last row", () -> hero.worldY > 240);
        canvas.keyReleased(GameDriver.RIGHT);
    }
}
