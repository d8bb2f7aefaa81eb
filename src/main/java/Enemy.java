import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an enemy that tracks and attacks the player using dynamic hitbox.
 */
public final class Enemy {

    /**
     * Starts at 1200, so 120 hits of 10 are needed.
     */
    public int hitPoints = 1200;   // Health, reduced on each hit
    public int attackDamage = 100;  // Damage dealt to the player on contact
    public int xpReward = 80;

    public int worldX;
    public int worldY;

    public int frameTimer = 0;  // State timer

    public CollisionHandler collisionBox;

    public int sparkTimer = 6;
    public int deathTimer = 4;

    private static int ANIM_SPEED = 5;
    private int offsetX = -30;
    private int offsetY = -50;

    public int hitCount;
    /**
     * Pairs of x,y offsets.
     */
    public int[][] hitOffsets = {{-8, -16}, {5, -24}, {-3, -5},
            {-12, -27}, {14, -15}};

    private int yOffset = 0;  // Offset added to the spawn position

    private SpriteData sheet;
    private boolean facingLeft, flipped;

    private Camera screen;
    private Player player;

    public int state = 0;

    public int spawnX, spawnY;

    public int frameIndex;
    public int frameStep;
    public byte frameTicks;
    public int frameId;

    public int[] frameBox;

    public boolean hitFlag, dead;

    /**
     * Every entry starts at 15, the reset limit used by CollisionHandler, so each hit clears one
     * entry.
     */
    public int[] hitLog = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};

    public int facing;

    /**
     * Constructor to initialize the enemy with its sprite sheet, viewport, and player reference.
     */
    public Enemy(SpriteData sd, Camera cam, Player player) {
        this.sheet = sd;
        this.screen = cam;
        this.player = player;
        this.collisionBox = new CollisionHandler(screen, player, 40, 32);
    }

    /**
     * Sets the current animation frame for the enemy.
     */
    private void setFrame(int id) {
        // Skipping the same id keeps the running animation from restarting each frame.
        if (id == frameIndex) {
            return;
        }
        frameIndex = id;
        frameStep = 0;
        frameTicks = 0;
        frameId = sheet.getFrameId(frameIndex, frameStep);
    }

    /**
     * Renders the enemy if it's within the visible screen boundaries, then advances its animation.
     */
    public final void render(Graphics g, Image buffer) {
        if (isOnScreen()) {
            drawFrame(g, buffer);
        }
        advanceAnimation();
    }

    /**
     * Determines if the enemy is within the visible screen area.
     */
    private boolean isOnScreen() {
        int[] box = getFrameBox();
        return (worldX + box[0] <= 240 && worldX + box[2] >= 0
                && worldY + box[1] <= 320 && worldY + box[3] >= 0);
    }

    /**
     * Draws the current animation frame of the enemy.
     */
    private void drawFrame(Graphics g, Image buffer) {
        try {
            sheet.drawFrame(g, buffer, worldX, worldY, facingLeft, flipped, frameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the animation frame for the enemy.
     */
    private void advanceAnimation() {
        frameTicks++;
        // frameIndexes holds pairs per step; the odd slot is that step's duration in ticks. For
        // example, step 2 reads slot 5.
        if (frameTicks < sheet.frameIndexes[frameIndex][(frameStep << 1) + 1]) {
            return;
        }
        frameStep++;
        int frameCount = sheet.frameCounts[frameIndex];
        if (frameStep > frameCount - 1) {
            frameStep = 0;
        }
        frameId = sheet.getFrameId(frameIndex, frameStep);
        frameTicks = 0;
    }

    /**
     * Checks if the enemy collides with the player's bounding box.
     */
    private boolean collidesPlayer() {
        int[] playerBox = player.getBounds();
        // This caches frameBox as a side effect; getCenterY depends on it, so it needs
        // collidesPlayer to have run first.
        frameBox = sheet.getBoundsA(frameId);

        return player.worldX + playerBox[2] >= frameBox[0] + spawnX &&
                player.worldX + playerBox[0] <= frameBox[2] + spawnX &&
                player.worldY + playerBox[3] >= frameBox[1] + spawnY + yOffset &&
                player.worldY + playerBox[1] <= frameBox[3] + spawnY + yOffset;
    }

    /**
     * Updates the enemy state, including frame timing and player interaction.
     */
    public final void update() {
        // Always face the player
        facingLeft = player.screenX >= worldX;

        // The post-increment enters attack after about 22 calls.
        if (frameTimer++ > 20) {
            frameTimer = 0;
            setState(1);
        }

        // Recalculate position
        worldX = spawnX + Camera.getOffsetX();
        // The vertical position uses getFocusY, while the horizontal one uses getOffsetX.
        worldY = spawnY + yOffset + Camera.getFocusY();

        // If the current frame box overlaps the player, update player state
        if (collidesPlayer() && !player.invincible) {
            Player.attackPhase = player.action;
            player.invincible = true;
            player.facingLeft = worldX <= player.screenX;
            player.takeDamage(attackDamage);
            player.velocityY = 8;
            player.setState(4);
        }
    }

    /**
     * Changes the enemy's state and adjusts its behavior accordingly.
     */
    public final void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 0: // Idle state
                setFrame(0);
                break;
            case 1: // Attacking state
                setFrame(1);
                if (player.screenX >= worldX) {
                    facing = 2;
                    collisionBox.velX = ANIM_SPEED;
                    // offsetX is negative, so this puts the box 30 to the right of spawn when
                    // facing right, and 70 to the left otherwise, counting the 40 width.
                    collisionBox.worldX = spawnX - offsetX;
                } else {
                    facing = 0;
                    collisionBox.velX = -ANIM_SPEED;
                    collisionBox.worldX = spawnX + offsetX - 40;
                }

                // The box sits 50 above spawn, plus yOffset.
                collisionBox.worldY = spawnY + yOffset + offsetY;

        }

    }

    /**
     * Gets the bounding box for the current animation frame.
     */
    public final int[] getFrameBox() {
        return sheet.getBoundsA(frameId);
    }

    /**
     * Returns the enemy's Y position plus half the top edge of the last collision frame box.
     */
    public final int getCenterY() {
        return worldY + (frameBox[1] / 2);
    }

    /**
     * Handles the attack behavior of the enemy, updating its position and checking for collisions with the player.
     */
    public final void attack() {
        // The moving hitbox deals 150, which is separate from the 100 contact damage.
        collisionBox.engage(player, 150);
        worldX = spawnX + Camera.getOffsetX();
        worldY = spawnY + yOffset + Camera.getFocusY();

        // If the current frame box overlaps the player, update player state
        if (collidesPlayer() && !player.invincible) {
            Player.attackPhase = player.action;
            player.invincible = true;
            // Equivalent to worldX <= player.screenX, matching update.
            player.facingLeft = worldX > player.screenX ? false : true;
            player.takeDamage(attackDamage);
            player.velocityY = 8;
            player.setState(4);
        }
    }

    /**
     * Updates the enemy's state and frame timing.
     */
    public final void tick() {
        frameTimer++;
        collisionBox.move();
        // Change to idle state after 30 ticks
        if (frameTimer >= 30) {
            setState(0);
            frameTimer = 0;
        }
    }
    
    /**
     * Checks whether the player touches the trigger area at the spawn point;
     * if so, awards a random score between 100 and 500.
     */
    public final boolean checkTrigger(){
        int[] playerBox = player.getBounds();
        // The trigger is 13 high above spawnY and 12 wide; yOffset shifts it horizontally here.
        if(player.worldY + playerBox[3] >= this.spawnY - 13 && 
            player.worldY + playerBox[1] <= this.spawnY &&
            player.worldX + playerBox[2] >= this.spawnX + this.yOffset - 6 && 
            player.worldX + playerBox[0] <= this.spawnX + this.yOffset + 6){
            player.addScore(ResourceLoader.randomInt(100, 500));
            return true;
        }
        return false;
    }

    /**
     * Updates the enemy's position based on spawn coordinates and camera offsets.
     */
    public final void reposition(){
          // Here yOffset shifts the position horizontally, unlike update, which adds it to Y.
          worldX = spawnX + yOffset + Camera.getOffsetX();
          worldY = spawnY + Camera.getFocusY();
    }
}
