/*
 * Fixed-position hazard that plays a frame animation and hurts the hero when its frame's box
 * overlaps the hero. Callers pick an animation with setAnim, then each tick call update to test
 * contact and refresh screen coordinates, and draw to render and advance frames. Until setAnim
 * runs, animId and frameId stay 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SimpleSprite {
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
    
    // Damage dealt to the hero on contact
    public int hitRadius = 50;
    
    public SimpleSprite(SpriteData resources, Camera camera, Player player) {
        int[][] frameTable = {{-7, -10}, {1, -16}, {8, -15}};
        int[] frameCounts = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
        this.resources = resources;
        this.camera = camera;
        this.hero = player;
    }
    
    // Set animation and reset frame state
    public final void setAnim(int anim) {
        // Every call restarts the animation, even when anim equals the current one.
        animDone = false;
        animId = anim;
        frameIndex = 0;
        frameTimer = 0;
        frameId = resources.getFrameId(animId, frameIndex);
    }
    
    // Draw sprite + advance animation
    public final void draw(Graphics g, Image img) {
        drawFrame(g, img);
        advanceFrame();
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
        // A frame's duration is read from slot frameIndex * 2 + 1 of frameIndexes, so frame 1
        // waits for the value in slot 3.
        if (frameTimer < resources.frameIndexes[animId][frameIndex << 1 | 1]) return;
        frameIndex++;
        if (frameIndex > resources.frameCounts[animId] - 1) {
            frameIndex = 0;
            animDone = true;
        }
        frameId = resources.getFrameId(animId, frameIndex);
        frameTimer = 0;
    }
    
    // Damage the hero on contact and follow the camera
    public final void update() {
        // The invincible flag set on a hit blocks further damage from this sprite until something
        // resets it.
        if (!hero.invincible) {
            if (hitsHero()) {
                Player.attackPhase = hero.action;
                hero.invincible = true;
                hero.facingLeft = screenX <= hero.screenX;
                // hitRadius, 50 by default, is the amount passed to takeDamage.
                hero.takeDamage(hitRadius);
                hero.velocityY = 8;
                hero.setState(4);
            }
        }
        screenX = baseX + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
    }
    
    // Check hit collision
    private boolean hitsHero() {
        int[] hb = hero.getBounds();
        bounds = resources.getBoundsB(frameId);
        // A frame whose box has no width never hits, so only frames with a non-empty box can cause
        // damage.
        if (bounds[2] - bounds[0] > 0) {
            if (hero.worldX + hb[2] >= bounds[0] + baseX && hero.worldX + hb[0] <= bounds[2] + baseX && hero.worldY + hb[3] >= bounds[1] + baseY && hero.worldY + hb[1] <= bounds[3] + baseY) return true;
        }
        return false;
    }
}
