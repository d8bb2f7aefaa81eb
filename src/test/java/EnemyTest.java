/*
 * Fights each enemy kind on map 11 through reflection. Each test names the GameCanvas array that
 * holds the kind, plus the foe's fields for health, reward, death and screen x, and fight reads
 * and writes them by name. A fight waits for the foe to hurt the hero and puts the hero's health
 * out of reach. It checks that one strike costs exactly the hero's attack, then leaves the foe one
 * strike from death and the hero one point from a level. Other tests cover a key, a bag item and
 * the timing of animation frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Map 11 holds one enemy of each kind (README). Each test continues a saved game just left of one,
 * lets it hurt the hero, hits it, kills it and picks up what it drops.
 */
public class EnemyTest {
    private GameCanvas canvas;
    private Player hero;
    private Object foe;

    /**
     * Reads a public int field of the current foe by name; a missing field throws and fails the
     * test.
     */
    private int field(String name) throws Exception {
        return foe.getClass().getField(name).getInt(foe);
    }

    /** The key that walks the hero toward the foe, whose screen x stands in the field named. */
    private int toward(String at) throws Exception {
        // Compares the foe's field with the hero's screenX. For example, a foe at 150 with the
        // hero at 120 gives RIGHT.
        return field(at) > hero.screenX ? GameDriver.RIGHT : GameDriver.LEFT;
    }

    /** Steps toward the foe and strikes, up to 30 times, until the condition holds. */
    private void strikeUntil(String at, GameDriver.Condition done) throws Exception {
        // Each round takes about 300 ms: a 60 ms step, its 60 ms release, then a press. Thirty
        // rounds bound the wait, and the caller's assertion reports a miss.
        for (int i = 0; i < 30 && !done.holds(); i++) {
            GameDriver.hold(toward(at), 60);
            GameDriver.press(GameDriver.FIRE);
        }
    }

    /**
     * @param at the foe's field that holds its x on the screen, where it drops its money
     * @param drops whether it drops money when it dies
     */
    private void fight(int x, String array, String health, String reward, String gone, String at, boolean drops)
            throws Exception {
        // Starting 30 left of the foe lets the walk right meet it.
        continueAt(x - 30);
        foe = Array.get(GameCanvas.class.getField(array).get(canvas), 0);
        // Exactly one foe of the kind must be there, so index 0 is the one fought.
        assertEquals(1, Array.getLength(GameCanvas.class.getField(array).get(canvas)));

        canvas.keyPressed(GameDriver.RIGHT);
        GameDriver.waitFor("a hit on the hero", () -> hero.invincible);
        canvas.keyReleased(GameDriver.RIGHT);
        assertTrue("it hurts the hero", hero.health < hero.maxHealth);
        // Health far above any hit keeps the hero alive for the rest of the fight.
        hero.maxHealth = hero.health = 100000;
        int full = field(health);
        strikeUntil(at, () -> field(health) != full);
        // For example, full health 40 and attack 6 must leave 34.
        assertEquals("one hit takes the hero's attack", full - hero.attackPower, field(health));

        // Setting health to one strike makes the next hit the kill.
        foe.getClass().getField(health).setInt(foe, hero.attackPower);
        // One point short means the kill's experience must cross xpToNextLevel, which the level
        // check needs.
        hero.experience = hero.xpToNextLevel - 1;
        int xp = hero.experience;
        int money = hero.score;
        strikeUntil(at, () -> hero.experience != xp);
        // The reward is scaled by saveData[1], so a reward of 5 with 2 there adds 10.
        assertEquals(xp + field(reward) * GameCanvas.saveData[1], hero.experience);
        assertTrue("levelled up", hero.level > 1);

        // Keeps walking toward the foe so that its drop, if any, is touched while its death frames
        // run out. This is at most 60 steps of about 120 ms.
        for (int i = 0; i < 60 && !foe.getClass().getField(gone).getBoolean(foe); i++) {
            GameDriver.hold(toward(at), 60);
        }
        assertTrue("its death frames end", foe.getClass().getField(gone).getBoolean(foe));
        assertEquals("its drop picked up", drops, hero.score > money);
    }

    @Test
    public void bullet() throws Exception {
        fight(560, "items3", "maxHealth", "xpReward", "hidden", "screenX", true);
    }

    @Test
    public void chaserSprite() throws Exception {
        fight(700, "bossObjs", "hitPoints", "xpReward", "dead", "screenX", true);
    }

    @Test
    public void enemy4() throws Exception {
        fight(1000, "items2", "hitPoints", "xpReward", "dead", "screenX", true);
    }

    @Test
    public void bouncingSprite() throws Exception {
        fight(1150, "jiangshiObjs", "hitPoints", "xpReward", "dead", "screenX", true);
    }

    @Test
    public void enemy2() throws Exception {
        fight(1300, "monsters", "hitPoints", "xpReward", "dead", "positionX", true);
    }

    @Test
    public void patrollingSprite() throws Exception {
        fight(1420, "bombs", "hitPoints", "xpReward", "dead", "screenX", true);
    }

    @Test
    public void enemy() throws Exception {
        fight(1520, "bingshiObjs", "hitPoints", "xpReward", "dead", "worldX", true);
    }

    @Test
    public void enemy3() throws Exception {
        // The kind that drops no money, so a higher score here would fail.
        fight(420, "enemies", "hitPoints", "xpReward", "dead", "screenX", false);
    }

    private void continueAt(int x) throws Exception {
        canvas = GameDriver.continueAt(11, x, 0);
        hero = canvas.player;
    }

    @Test
    public void aMagicKeyCountsOnceAndHidesTheMapsKeys() throws Exception {
        continueAt(770);
        GameDriver.hold(GameDriver.RIGHT, 600);
        // Walking right from 770 picks up the key: the deaths field counts it and progressFlags[0]
        // records it.
        assertEquals(1, hero.deaths);
        assertEquals(1, canvas.progressFlags[0]);
        GameDriver.hold(GameDriver.LEFT, 600);
        // Walking back over the spot must not count it again, as the flag hides the map's keys.
        GameDriver.hold(GameDriver.RIGHT, 600);
        assertEquals(1, hero.deaths);
    }

    @Test
    public void aMapItemGoesIntoTheBagOrStaysWhenTheBagIsFull() throws Exception {
        continueAt(160);
        // Giving every slot item 2, 2 leaves the bag with no free place.
        for (int[] slot : hero.slots) {
            slot[0] = 2;
            slot[1] = 2;
        }
        GameDriver.hold(GameDriver.RIGHT, 500);
        assertTrue(hero.worldX > 190);
        // carryX 2 means the item is still on the map; 0, below, means it was taken.
        assertEquals("it stays on the map", 2, canvas.items[0].carryX);
        // Emptying slot 4 alone gives the pickup exactly one place to go.
        hero.slots[4][0] = hero.slots[4][1] = 0;
        GameDriver.hold(GameDriver.LEFT, 300);
        GameDriver.hold(GameDriver.RIGHT, 300);
        assertEquals(2, hero.slots[4][0]);
        assertEquals(1, hero.slots[4][1]);
        assertEquals("no longer shown", 0, canvas.items[0].carryX);
    }

    /** The hit animations that stop on their last frame still hold each frame for its ticks. */
    @Test
    public void hitAnimationsHoldEachFrameForItsTicks() throws Exception {
        continueAt(100);
        SpriteData data = ResourceLoader.loadAnimationData("/huoyuansu.dat");
        // Every animation gets three frames and the same six-byte table, so all four sprite kinds
        // share one timing.
        for (int a = 0; a < data.frameCounts.length; a++) {
            data.frameCounts[a] = 3;
            data.frameIndexes[a] = new byte[]{0, 3, 0, 3, 0, 3};
        }
        // Blank images only serve as the sheet and the target; the checks read frame counters, not
        // pixels.
        Image sheet = Image.createImage(32, 32);
        Graphics g = Image.createImage(240, 320).getGraphics();
        Animator attack = new Animator(data, canvas.camera2, hero);
        Bullet bullet = new Bullet(data, canvas.camera2, hero);
        ChaserSprite chaser = new ChaserSprite(data, canvas.camera2, hero);
        Enemy4 enemy4 = new Enemy4(data, canvas.camera2, hero);
        for (int tick = 1; tick <= 6; tick++) {
            attack.update();
            bullet.renderWithBounds(g, sheet);
            chaser.render(g, sheet);
            enemy4.draw(g, sheet);
            // Integer division: ticks 1 and 2 expect frame 0, ticks 3 to 5 frame 1, and tick 6
            // frame 2, the last of three.
            int frame = tick / 3;
            assertEquals(frame, attack.frameIndex);
            assertEquals(frame, bullet.frameIndex);
            assertEquals(frame, chaser.frameIndex);
            assertEquals(frame, enemy4.frameIndex);
        }
        assertTrue(attack.animationEnded && bullet.animationEnded && chaser.animDone && enemy4.animEnded);
    }
}
