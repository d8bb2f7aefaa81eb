/*
 * Enemy that walks back and forth along a horizontal path, hurts the hero on contact and awards
 * score when touched near its base. Each tick, onHit tests contact and steps patrolOffset, update
 * switches to the idle animation once the current one finishes, and draw renders the sprite when
 * visible and advances its frames. Collision checks use world coordinates built from baseX, baseY
 * and patrolOffset, while screenX and screenY add the camera offsets. The collision helpers also
 * store the frame's box in bounds, which getCenterY reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BouncingSprite {
    public int baseX, baseY;
    public int screenX, screenY;
    public int animId;
    public int frameIndex;
    public byte frameTimer;
    public int frameId;
    public boolean animDone;
    private boolean facingRight = false;
    private boolean flipped;
    
    private SpriteData resources;
    private Camera camera;
    private Player hero;
    public int[] bounds;
    public boolean hitFlag;
    public boolean dead;
    
    public int idleTicks;
    
    // Patrol
    public int patrolRange = 150;
    public int patrolOffset;
    private int patrolStep = 2;
    public int sparkTimer = 6;
    public int deathTimer = 4;
    
    public int[] frameCounts = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    
    /**
     * Unused by this class, like sparkTimer, deathTimer and hitPoints.
     */
    public int xpReward = 2;
    
    public int hitPoints = 60;
    // Damage dealt to the hero on contact
    public int attackDamage = 6;
    
    // State machine
    public int state = STATE_PATROL;
    public static final int STATE_PATROL   = 0;
    public static final int STATE_IDLE     = 1;
    
    public int[][] frameTable = {{-1, -22}, {3, -35}};
    
    public BouncingSprite(SpriteData resources, Camera camera, Player player) {
        this.resources = resources;
        this.camera = camera;
        this.hero = player;
        // animId starts at 0, so setAnim would skip a first call with 0; starting with 1 loads a
        // real frame.
        setAnim(1);
    }
    
    // Set animation and reset frame state
    private void setAnim(int anim) {
        // Requesting the animation already playing leaves its frame, timer and animDone untouched
        // rather than restarting it.
        if (anim == this.animId) return;
        this.animDone = false;
        this.animId = anim;
        this.frameIndex = 0;
        this.frameTimer = 0;
        this.frameId = resources.getFrameId(this.animId, this.frameIndex);
    }
    
    // Draw sprite + advance animation
    public final void draw(Graphics g, Image img) {
        if (isOnScreen()) drawFrame(g, img);
        // Frames advance even off screen, so the animation's timing and animDone keep moving for a
        // sprite the player cannot see.
        advanceFrame();
    }
    
    private boolean isOnScreen() {
        int[] b = getBounds();
        // Box indices 0 and 2 are horizontal edges and 1 and 3 are vertical edges, tested against
        // a 240 by 320 area.
        return screenX + b[0] <= 240 && screenX + b[2] >= 0 && screenY + b[1] <= 320 && screenY + b[3] >= 0;
    }
    
    private void drawFrame(Graphics g, Image img) {
        try {
            resources.drawFrame(g, img, this.screenX, this.screenY, facingRight, flipped, frameId);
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
    
    // Switch state when the current animation ends; follow the camera
    public final void update() {
        // After the idle animation has been set once and finished, setAnim(0) returns early and
        // animDone remains true, so the sprite stays idle with that animation looping.
        if (animDone) {
            setState(STATE_IDLE);
        }
        this.screenX = baseX + patrolOffset + Camera.getOffsetX();
        this.screenY = baseY + Camera.getFocusY();
    }
    
    // Damage the hero on contact and move along the patrol path
    public final void onHit() {
        // inRange covers the whole path and is tested first, so hitsHero and the knockback run
        // only when the hero is along it. Setting invincible prevents repeated hits on the
        // following ticks.
        if (inRange() && !hero.invincible && hitsHero()) {
            Player.attackPhase = hero.action;
            hero.invincible = true;
            hero.facingLeft = this.screenX <= hero.screenX;
            hero.takeDamage(attackDamage);
            hero.velocityY = 8;
            hero.setState(4);
        }
        // With patrolStep 2 and patrolRange 150, the offset climbs 0, 2, … 150, reverses, and
        // descends to 0 before reversing again.
        if (!facingRight) {
            patrolOffset += patrolStep;
            if (patrolOffset >= patrolRange) facingRight = !facingRight;
        }
        else {
            patrolOffset -= patrolStep;
            if (patrolOffset <= 0) facingRight = !facingRight;
        }
        this.screenX = baseX + patrolOffset + Camera.getOffsetX();
        this.screenY = baseY + Camera.getFocusY();
    }
    
    public final void setState(int s) {
        this.state = s;
        switch (state) {
            case STATE_PATROL:
                setAnim(1);
                break;
            case STATE_IDLE:
                setAnim(0);
                break;
            // Other values store the state without changing the animation.
            default:
                break;
        }
    }
    
    // Check hit collision
    private boolean hitsHero() {
        int[] hb = hero.getBounds();
        this.bounds = resources.getBoundsA(this.frameId);
        // The hero's world box is compared with this frame's box shifted by baseX plus the current
        // patrolOffset.
        return hero.worldX + hb[2] >= bounds[0] + baseX + patrolOffset && hero.worldX + hb[0] <= bounds[2] + baseX + patrolOffset && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY;
    }
    
    // Check if hero is within the patrol range
    private boolean inRange() {
        int[] hb = hero.getBounds();
        this.bounds = resources.getBoundsA(this.frameId);
        // The horizontal span runs from the box's left edge at the path start to its right edge
        // plus patrolRange, so it covers every patrolOffset from 0 to 150.
        return hero.worldX + hb[2] >= bounds[0] + baseX && hero.worldX + hb[0] <= bounds[2] + baseX + patrolRange && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY;
    }
    
    public final int[] getBounds() {
        return resources.getBoundsA(frameId);
    }
    
    public final int getCenterY() {
        // bounds is only set by the collision helpers, so one of them must have run first.
        return this.screenY + this.bounds[1] / 2;
    }
    
    // Award points when the hero touches the area around the base position
    public final boolean tryHitHero() {
        int[] hb = hero.getBounds();
        // The area is 12 pixels wide and 13 tall above baseY and follows patrolOffset. Nothing
        // here disables it, so each call while the hero overlaps adds score again.
        if (hero.worldY + hb[3] >= baseY - 13 && hero.worldY + hb[1] <= baseY && hero.worldX + hb[2] >= baseX - 6 + patrolOffset && hero.worldX + hb[0] <= baseX + 6 + patrolOffset) {
            hero.addScore(ResourceLoader.randomInt(1, 100));
            return true;
        }
        return false;
    }
    
    // Move to base position + camera offset
    public final void snapToPosition() {
        screenX = baseX + patrolOffset + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
    }
}
