/*
 * Enemy that reacts when the hero enters its range, launches an accompanying Pickup motion and
 * damages the hero on contact. After a cooldown, update switches to animation 0 and the chase
 * state. onHit and render then play that animation: render stops on its last frame, and onHit
 * returns to patrol once animDone is set. The motion object must be assigned before the first
 * trigger, and drawMotion runs it until it reports finished. Collision boxes use world coordinates
 * offset by patrolOffset, while screen positions add the camera offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChaserSprite {
    public int baseX, baseY;
    public int screenX, screenY;
    public int animId;
    public int frameIndex;
    public byte frameTimer;
    public int frameId;
    public boolean animDone;
    public boolean facingRight = true;
    public boolean flipped;
    
    private SpriteData resources;
    private Camera camera;
    private Player hero;
    public int[] bounds;
    public boolean hitFlag;
    public boolean dead;
    
    /**
     * Counts updates during which the hero is vulnerable, capped at attackCooldown; a new trigger
     * needs it to have reached 20.
     */
    private int cooldown = 0;
    private int attackCooldown = 20;
    
    // Patrol
    public int patrolRange = 100;
    public int patrolOffset;
    public int sparkTimer = 6;
    
    public int[] frameCounts = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    
    public int xpReward = 100;
    
    public Pickup motion;
    public boolean hasMotion;
    
    public int deathTimer = 12;
    // Damage dealt to the hero on contact
    public int attackDamage = 100;
    public int hitPoints = 5000;
    
    // State machine
    public int state = STATE_PATROL;
    public static final int STATE_CHASE   = 1;
    public static final int STATE_PATROL  = 0;
    
    public int[][] frameTable = {{-5, -12}, {3, -24}, {5, -20}};
    
    public ChaserSprite(SpriteData res, Camera cam, Player player) {
        this.resources = res;
        this.camera = cam;
        this.hero = player;
        setAnim(1);
        // Places the contact box halfway along the range, at 50 with patrolRange 100.
        this.patrolOffset = patrolRange / 2;
    }
    
    // Set animation and reset frame state
    private void setAnim(int anim) {
        if (anim == animId) return;
        animDone = false;
        animId = anim;
        frameIndex = 0;
        frameTimer = 0;
        frameId = resources.getFrameId(animId, frameIndex);
    }
    
    // Draw sprite + advance animation
    public final void draw(Graphics g, Image img) {
        if (isOnScreen()) drawFrame(g, img);
        advanceFrame();
    }
    
    private boolean isOnScreen() {
        int[] b = getBounds();
        return screenX + b[0] <= 240 && screenX + b[2] >= 0 && screenY + b[1] <= 320 && screenY + b[3] >= 0;
    }
    
    private void drawFrame(Graphics g, Image img) {
        try {
            resources.drawFrame(g, img, screenX, screenY, facingRight, flipped, frameId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void advanceFrame() {
        frameTimer++;
        if (frameTimer < resources.frameIndexes[animId][frameIndex << 1 | 1]) return;
        frameIndex++;
        if (frameIndex > resources.frameCounts[animId] - 1) {
            frameIndex = 0;
            animDone = true;
        }
        frameId = resources.getFrameId(animId, frameIndex);
        frameTimer = 0;
    }
    
    // Check contact with the hero at the current patrol position
    private boolean hitsHeroFront() {
        int[] hb = hero.getBounds();
        bounds = resources.getBoundsA(frameId);
        return hero.worldX + hb[2] >= bounds[0] + baseX + patrolOffset && hero.worldX + hb[0] <= bounds[2] + baseX + patrolOffset && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY;
    }
    
    // Check if hero is within the patrol range
    private boolean inChaseRange() {
        int[] hb = hero.getBounds();
        bounds = resources.getBoundsA(frameId);
        return hero.worldX + hb[2] >= bounds[0] + baseX && hero.worldX + hb[0] <= bounds[2] + baseX + patrolRange && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY;
    }
    
    // Start an attack when the hero is in range; damage the hero on contact
    public final void update() {
        // The check uses the cooldown before this tick's increment. After a reset to 0, the same
        // update raises it to 1 if the hero is vulnerable, so the next trigger comes at least 20
        // updates later.
        if (inChaseRange() && cooldown >= attackCooldown) {
            cooldown = 0;
            facingRight = screenX <= hero.screenX;
            setAnim(0);
            state = STATE_CHASE;
            // hasMotion keeps a running motion from being restarted; drawMotion clears it.
            if (!hasMotion) startMotion();
        }
        
        // The cooldown advances only while the hero is not invincible, so the hero's recovery time
        // does not count toward it.
        if (!hero.invincible) {
            cooldown++;
            // The cap holds the count at 20 while the sprite waits for the hero to come into
            // range.
            if (cooldown >= attackCooldown) cooldown = attackCooldown;
            if (hitsHeroFront()) {
                Player.attackPhase = hero.action;
                hero.invincible = true;
                hero.facingLeft = screenX <= hero.screenX;
                hero.takeDamage(attackDamage);
                hero.velocityY = 8;
                hero.setState(4);
            }
        }
        
        screenX = baseX + Camera.getOffsetX() + patrolOffset;
        screenY = baseY + Camera.getFocusY();
    }
    
    // Start pickup motion
    private void startMotion() {
        hasMotion = true;
        // motion is null until assigned from outside, so it must be set before the first trigger.
        motion.setAnim(0);
        motion.offsetX = hero.worldX;
        motion.offsetY = baseY;
    }
    
    // Damage the hero on contact; return to patrol when the animation ends
    public final void onHit() {
        if (!hero.invincible && hitsHeroFront()) {
            Player.attackPhase = hero.action;
            hero.invincible = true;
            hero.facingLeft = screenX <= hero.screenX;
            hero.takeDamage(attackDamage);
            hero.velocityY = 8;
            hero.setState(4);
        }
        screenX = baseX + Camera.getOffsetX() + patrolOffset;
        screenY = baseY + Camera.getFocusY();
        // animDone can come from draw's wrap or render's clamp. Either way, patrol resumes with
        // animation 1.
        if (animDone) {
            setAnim(1);
            state = STATE_PATROL;
        }
    }
    
    // Draw sprite + advance animation, stopping on the last frame
    public final void render(Graphics g, Image img) {
        if (isOnScreen()) drawFrame(g, img);
        advanceFrameClamped();
    }
    
    private void advanceFrameClamped() {
        frameTimer++;
        if (frameTimer < resources.frameIndexes[animId][frameIndex << 1 | 1]) return;
        frameIndex++;
        // Stops on the last frame instead of wrapping.
        if (frameIndex >= resources.frameCounts[animId] - 1) {
            // With frameCounts 4, stepping from 2 to 3 already meets 3 >= 3, so animDone is set as
            // soon as the last frame appears. Later steps go to 4 and are pulled back to 3.
            frameIndex = resources.frameCounts[animId] - 1;
            animDone = true;
        }
        frameId = resources.getFrameId(animId, frameIndex);
        frameTimer = 0;
    }
    
    // Update position without the patrol offset
    public final void updatePosition() {
        // Leaves out patrolOffset, so the sprite is drawn at its base while its collision boxes
        // stay shifted by patrolOffset.
        screenX = baseX + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
    }
    
    public final int[] getBounds() {
        return resources.getBoundsA(frameId);
    }
    
    public final int getCenterY() {
        // bounds is only filled by hitsHeroFront or inChaseRange, so one of them must have run
        // first.
        return screenY + bounds[1] / 2;
    }
    
    // Award points when the hero touches the area around the base position
    public final boolean tryHitHero() {
        int[] hb = hero.getBounds();
        // The touch area is 12 by 13 pixels above baseY, shifted by patrolOffset. Each overlapping
        // call adds ResourceLoader.randomInt(100, 500) to the score.
        if (hero.worldY + hb[3] >= baseY - 13 && hero.worldY + hb[1] <= baseY && hero.worldX + hb[2] >= baseX - 6 + patrolOffset && hero.worldX + hb[0] <= baseX + 6 + patrolOffset) {
            hero.addScore(ResourceLoader.randomInt(100, 500));
            return true;
        }
        return false;
    }
    
    // Update and draw the pickup motion; stop it once its animation ends
    public final void drawMotion(Graphics g, Image img) {
        motion.update();
        motion.render(g, img);
        // Clearing hasMotion lets update start a new motion on the next trigger.
        if (motion.finished) {
            hasMotion = false;
        }
    }
}
