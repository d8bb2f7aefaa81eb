/*
 * Plays a frame animation at a camera-relative position, with no collision or hero interaction. A
 * caller sets baseX and baseY and picks an animation with setAnim. Each tick, update recomputes
 * the screen coordinates and draw renders the current frame, then advances its timer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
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
    
    public AnimatedSprite(SpriteData resources, Camera camera) {
        int[][] frameTable = {{-7, -10}, {1, -16}, {8, -15}};
        int[] frameCounts = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
        this.resources = resources;
        this.camera = camera;
    }
    
    // Set animation and reset frame state
    public final void setAnim(int anim) {
        // Every call restarts the animation from frame 0, even when anim is already playing.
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
        // Frame durations sit at the odd slots of frameIndexes, so frame 2 reads slot 5 (2 << 1 |
        // 1); the timer must reach that value before the frame changes.
        if (frameTimer < resources.frameIndexes[animId][frameIndex << 1 | 1]) return;
        frameIndex++;
        // With frameCounts 4, index 3 steps to 4, which exceeds 3, so it wraps to 0; animDone then
        // stays true until setAnim clears it.
        if (frameIndex > resources.frameCounts[animId] - 1) {
            frameIndex = 0;
            animDone = true;
        }
        frameId = resources.getFrameId(animId, frameIndex);
        frameTimer = 0;
    }
    
    // Move sprite to base position + camera offset
    public final void update() {
        screenX = baseX + Camera.getOffsetX();
        screenY = baseY + Camera.getFocusY();
    }
}
