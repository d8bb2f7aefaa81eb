import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy3
{
    // available bad guy graphics
    private SpriteData spriteData;

    // position of bad guy
    public int worldX;
    public int worldY;
    public int screenX;
    public int screenY;

    // movement rate of bad guys
    public int sparkTimer = 2;

    // current bad guy graphic
    public int frameId;
    public int action;

    public int frameIndex;
    public byte frameTick;

    public int deathTimer = 4;

    public int hitPoints = 50;

    // the distance the enemy patrols and can notice the player
    public int patrolDistance = 150;

    // the distance forward along the coordinate system
    public int patrolOffset = 0;

    // the direction of movement
    private boolean movingRight = false;

    // damage from attack (to player)
    public int attackDamage = 10;

    public int xpReward = 10;

    // speed hint for bad guy attack movement
    private int patrolSpeed = 2;

    // array holding "health level" of each bad guy here
    public int healthLevels[] = { 0x0F, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F };

    // vertical flip flag for drawing
    private boolean flipped;

    // reference to the camera
    private Camera camera;

    // reference to Player's information
    private Player player;

    public int spawnIndex = 0;

    public boolean attacked, dead;// default false;

    public Enemy3(SpriteData spriteData, Camera camera, Player player)
    {
        this.spriteData = spriteData;
        this.camera = camera;
        this.player = player;
        this.action = -1;
        setAction(0);
    }

    private void setAction(int action)
    {
        // remove duplicates
        if (action == this.action) return;

        // update state
        this.action = action;
        frameIndex = 0;
        frameTick = 0;
        frameId = spriteData.getFrameId(this.action, frameIndex);
    }

    public final void render(Graphics g, Image spriteSheet)
    {
        if (isOnScreen())
        {
            drawSprite(g, spriteSheet);
        }
        advanceAnimation();
    }

    private boolean isOnScreen()
    {
        int[] box = getBounds();
        return screenX + box[0] <= 240 && screenX + box[2] >= 0 && screenY + box[1] <= 320 && screenY + box[3] >= 0;
    }

    private void drawSprite(Graphics g, Image spriteSheet)
    {
        try
        {
            spriteData.drawFrame(g, spriteSheet, screenX, screenY, movingRight, flipped, frameId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void advanceAnimation()
    {
        frameTick++;
        // Same pairing as in Player: the duration of the current frame is in the odd slot.
        if (frameTick < spriteData.frameIndexes[action][(frameIndex << 1) + 1]) return;

        // next frame
        frameIndex++;

        // end of animation
        if (frameIndex > spriteData.frameCounts[action] - 1)
        {
            frameIndex = 0;
        }

        frameId = spriteData.getFrameId(action, frameIndex);
        frameTick = 0;
    }

    public final void update()
    {
        // The wide test covers the whole patrol span; only the narrow test at the current patrol
        // position applies damage.
        if (hitsPlayer() && !player.invincible)
        {
            //判断攻击碰撞
            if (hitsPlayerWithOffset())
            {
                //判断攻击区域
                Player.attackPhase = player.action;
                // Invincibility is set before takeDamage, so overlap on the following frames does
                // nothing until the timer expires.
                player.invincible = true;
                //判断方向并受击
                player.facingLeft = screenX > player.screenX ? false : true;
                player.takeDamage(attackDamage);
                //打击感
                player.velocityY = 8;
                player.setState(4);
            }

            // process enemy movement
            if (movingRight)
            {
                // update
                patrolOffset += patrolSpeed;

                // test
                if (patrolOffset >= patrolDistance)
                {
                    // change direction
                    movingRight = !movingRight;
                }
            }
            else
            {
                // update
                patrolOffset -= patrolSpeed;

                // test
                if (patrolOffset <= 0)
                {
                    // change direction
                    movingRight = !movingRight;
                }
            }
        }
        else
        {
            // process enemy movement
            if (movingRight)
            {
                // update
                patrolOffset += patrolSpeed;

                // test
                if (patrolOffset >= patrolDistance)
                {
                    // change direction
                    movingRight = !movingRight;
                }
            }
            else
            {
                // update
                patrolOffset -= patrolSpeed;

                // test
                if (patrolOffset <= 0)
                {
                    // change direction
                    movingRight = !movingRight;
                }
            }
        }
        // convert the bad guy's world position to screen coordinates
        screenX = worldX + patrolOffset + Camera.getOffsetX();
        screenY = worldY + Camera.getFocusY();
    }

    private boolean hitsPlayerWithOffset()
    {
        int[] box = player.getBounds();
        bounds = spriteData.getBoundsA(frameId);
        // AABB overlap in world space; the enemy box is shifted by patrolOffset.
        return player.worldX + (box[2]) >= bounds[0] + worldX + patrolOffset &&
                player.worldX + (box[0]) <= bounds[2] + worldX + patrolOffset &&
                player.worldY + (box[3]) >= bounds[1] + worldY &&
                player.worldY + (box[1]) <= bounds[3] + worldY;
    }

    private boolean hitsPlayer()
    {
        int[] box = player.getBounds();
        bounds = spriteData.getBoundsA(frameId);
        // The right edge is widened by the full patrolDistance, so any point along the patrol path
        // counts.
        return player.worldX + (box[2]) >= bounds[0] + worldX &&
                player.worldX + (box[0]) <= bounds[2] + worldX + patrolDistance &&
                player.worldY + (box[3]) >= bounds[1] + worldY &&
                player.worldY + (box[1]) <= bounds[3] + worldY;
    }

    public int[] bounds;

    public final int[] getBounds()
    {
        return spriteData.getBoundsA(frameId);
    }

    public final int getCenterY()
    {
        // bounds is filled only by the hit tests, so it must not be null before this is called.
        return screenY + bounds[1] / 2;
    }

}
