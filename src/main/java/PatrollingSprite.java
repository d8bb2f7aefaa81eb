/*
 * Enemy that patrols a 150-pixel path, turns toward the hero while the hero is on that path, and
 * switches to an idle animation every 20 updates. update runs the idle timer, contact damage and
 * movement. onHit uses a separate, direction-aware hit box and returns to the patrol animation
 * when the current one finishes. draw renders and advances frames. Collision works in world
 * coordinates from baseX, baseY and patrolOffset, and screen coordinates add the camera offsets.
 * The collision helpers leave the latest box in bounds for getCenterY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PatrollingSprite {
    public int baseX, baseY;
    public int screenX, screenY;
    public int animId;
    public int frameIndex;
    public byte frameTimer;
    public int frameId;
    public boolean animDone;
    private boolean facingRight = true;
    private boolean flipped;
    
    private SpriteData resources;
    private Camera camera;
    private Player hero;
    public int[] bounds;
    public boolean hitFlag;
    public boolean dead;
    
    // Ticks counted toward the periodic switch to the idle state
    public int idleTicks;
    
    // Patrol
    public int patrolRange = 150;
    public int patrolOffset;
    private int patrolStep = 2;
    public int sparkTimer = 6;
    
    public int[] frameCounts = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    
    public int xpReward = 20;
    
    public int hitPoints = 500;
    // Damage dealt to the hero on contact
    public int attackDamage = 100;
    
    // State machine
    public int state = STATE_PATROL;
    public static final int STATE_PATROL   = 0;
    public static final int STATE_IDLE     = 1;
    
    public int[][] frameTable = {{-7, -32}, {1, -16}, {8, -15}};
    
    public int deathTimer = 5;
    
    public PatrollingSprite(SpriteData resources, Camera camera, Player player) {
        this.resources = resources;
        this.camera = camera;
        this.hero = player;
        // animId starts at 0, so setAnim(3) takes effect and loads the first frame of animation 3.
        setAnim(3);
    }
    
    public final int[] getBounds() {
        return resources.getBoundsA(frameId);
    }
    
    public final int getCenterY() {
        // bounds is only filled by the collision helpers, so one of them must have run first.
        return screenY + bounds[1] / 2;
    }
    
    // Set animation and reset frame state
    private void setAnim(int anim) {
        // Requesting the animation already playing keeps its frame, timer and animDone instead of
        // restarting it.
        if (anim == animId) return;
        animDone = false;
        animId = anim;
        frameIndex = 0;
        frameTimer = 0;
        frameId = resources.getFrameId(animId, frameIndex);
    }
    
    // Move to base position + camera offset
    public final void snapToPosition() {
        screenX = baseX + patrolOffset + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
    }
    
    // Draw sprite + advance animation
    public final void draw(Graphics g, Image img) {
        if (isOnScreen()) drawFrame(g, img);
        // Frames advance even when the sprite is off screen, so its animation timing continues.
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
    
    // Idle timer, patrol movement and hero contact
    public final void update() {
        idleTicks++;
        // Every 20th update requests idle. If animation 2 is already playing, setAnim returns
        // early and it continues rather than restarting.
        if (idleTicks >= 20) {
            idleTicks = 0;
            setState(STATE_IDLE);
        }
        if (inPatrolZone()) {
            // Aiming at the hero first makes the movement below head toward them while they stay
            // on the path.
            facingRight = screenX <= hero.screenX;
            if (inRange() && !hero.invincible) {
                Player.attackPhase = hero.action;
                hero.invincible = true;
                hero.facingLeft = screenX <= hero.screenX;
                hero.takeDamage(attackDamage);
                hero.velocityY = 8;
                hero.setState(4);
            }
            // Both branches step the same way; the zone branch only re-aims facingRight first.
            // From offset 148 moving with facingRight set, the offset becomes 150 and the
            // direction flips.
            if (facingRight) {
                patrolOffset += patrolStep;
                if (patrolOffset >= patrolRange) facingRight = !facingRight;
            }
            else {
                patrolOffset -= patrolStep;
                if (patrolOffset <= 0) facingRight = !facingRight;
            }
        }
        else if (facingRight) {
            patrolOffset += patrolStep;
            if (patrolOffset >= patrolRange) facingRight = !facingRight;
        }
        else {
            patrolOffset -= patrolStep;
            if (patrolOffset <= 0) facingRight = !facingRight;
        }
        screenX = baseX + patrolOffset + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
    }
    
    // Damage the hero on contact; return to patrol when the animation ends
    public final void onHit() {
        if (hitsHero() && !hero.invincible) {
            Player.attackPhase = hero.action;
            hero.invincible = true;
            hero.facingLeft = screenX <= hero.screenX;
            hero.takeDamage(attackDamage);
            hero.velocityY = 8;
            hero.setState(4);
        }
        screenX = baseX + patrolOffset + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
        // When the idle or patrol animation ends, patrol animation 3 is requested; if it is
        // already playing, nothing restarts.
        if (animDone) setState(STATE_PATROL);
    }
    
    // Check hit collision
    private boolean hitsHero() {
        int[] hb = hero.getBounds();
        if (!facingRight) {
            bounds = resources.getBoundsB(frameId);
        }
        else {
            bounds = resources.getBoundsB(frameId);
            // Mirror the box horizontally
            int shift = -2 * bounds[0] - (bounds[2] - bounds[0]);
            bounds[0] += shift;
            bounds[2] += shift;
        }
        // This uses the frame's getBoundsB box, while inRange and inPatrolZone use getBoundsA.
        if (hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY && hero.worldX + hb[2] >= bounds[0] + baseX + patrolOffset && hero.worldX + hb[0] <= bounds[2] + baseX + patrolOffset) return true;
        if (facingRight) System.out.println("yyx:" + (bounds[0] + baseX + patrolOffset) + "y:" + (bounds[1] + baseY));
        return false;
    }
    
    private void setState(int s) {
        state = s;
        switch (state) {
            case STATE_PATROL:
                setAnim(3);
                break;
            case STATE_IDLE:
                setAnim(2);
                break;
            default:
                // Unknown states are stored but keep the current animation.
                return;
        }
    }
    
    private boolean inRange() {
        int[] hb = hero.getBounds();
        bounds = resources.getBoundsA(frameId);
        // Contact test at the current patrolOffset using the frame's getBoundsA box; update relies
        // on it for damage.
        return hero.worldX + hb[2] >= bounds[0] + baseX + patrolOffset && hero.worldX + hb[0] <= bounds[2] + baseX + patrolOffset && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY;
    }
    
    // Check if hero enters patrol zone
    private boolean inPatrolZone() {
        int[] hb = hero.getBounds();
        bounds = resources.getBoundsA(frameId);
        // The span covers every patrolOffset from 0 to patrolRange, so the hero is detected
        // anywhere along the path.
        return hero.worldX + hb[2] >= bounds[0] + baseX && hero.worldX + hb[0] <= bounds[2] + baseX + patrolRange && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY;
    }
    
    // Award points when the hero touches the area around the base position
    public final boolean attackIfClose() {
        int[] hb = hero.getBounds();
        // The touch area is 12 by 13 pixels above baseY, following patrolOffset. Each overlapping
        // call adds ResourceLoader.randomInt(100, 500) to the score.
        if (hero.worldY + hb[3] >= baseY - 13 && hero.worldY + hb[1] <= baseY && hero.worldX + hb[2] >= baseX - 6 + patrolOffset && hero.worldX + hb[0] <= baseX + 6 + patrolOffset) {
            hero.addScore(ResourceLoader.randomInt(100, 500));
            return true;
        }
        return false;
    }
}
