/*
 * An enemy that paces a short stretch beside its map position, chases and damages the player on
 * contact, and switches to animation row 1 once the player has stayed close long enough. update
 * holds the per-frame logic: a wide trigger box plus a contact counter decide when to switch rows
 * and start the follower effect. A contact box applies knockback and 10 damage and steers
 * patrolOffset toward the player, and otherwise the sprite paces between offset 0 and
 * turnDistance. render or renderWithBounds draws the frame when it is on screen and advances the
 * animation; checkAttack then tests the mirrored attack box and returns to row 0 once the
 * animation has ended.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {
    /**
     * Both are rebuilt from baseX, baseY, patrolOffset and the camera offsets at the end of update
     * and in updatePosition.
     */
    public int screenX,screenY; //屏幕xy坐标
    public int baseX, baseY;//地图xy坐标
    public int[] bounds;//SpriteData生成的判定框
    /**
     * Animation row index into frameIndexes and frameCounts, changed only through setTile.
     */
    public int tileId;
    public byte frameTick; //动画
    public int frameIndex;
    /**
     * Frame id inside the current row, from getFrameId; it selects the drawn frame and the boxes
     * from getBoundsA and getBoundsB.
     */
    public int spriteId;
    /**
     * Set by the advance methods and read by checkAttack to return to row 0; cleared only by
     * setTile.
     */
    public boolean animationEnded;//动画播放完
    private SpriteData animation;
    private Camera camera;      //摄像机
    private Player world;
    public boolean hidden;
    /**
     * Flip flag for drawing and the side the attack box is mirrored to; patrol, chase and firing
     * all update it.
     */
    private boolean facingRight=true;
    /**
     * Horizontal offset from baseX; patrol keeps it between 0 and turnDistance, while chasing
     * moves it one unit per update toward the player with no limit.
     */
    private int patrolOffset;       //偏移量
    /**
     * Added to both sides of the frame's box in checkTrigger, widening the trigger zone by 80
     * units on each side.
     */
    private int triggerRange = 80; //触发范围
    private boolean attacking;//攻击状态
    /**
     * Counts updates of contact while the player is not invincible, capped at contactThreshold;
     * reaching 20 allows update to fire.
     */
    private int contactTimer = 0; //碰撞间隔
    private int contactThreshold = 20;
    // 状态控制
    public int phase = 0; //当前处于的状态
    //hit状态
    public int[] frameDurations = {15, 15, 15, 15,15,15,15,15,15, 15};
    //效果
    public boolean following;
    /**
     * Must be set before the first trigger, because startFollowing and renderFollower call it
     * directly.
     */
    public SimpleSprite follower;
    //属性
    public boolean hitFlag; //发射受击状态
    /**
     * Animator subtracts attackPower from this on each new hit, so it works as current health.
     */
    public int maxHealth = 1000; //血量
    public int attackDamage = 15; //攻击力
    public int xpReward= 30;//经验
    public int[][] hitOffsets = {
        {-10, -10},
        {-1, -25},
        {10, -5}
    };
    public int sparkTimer=2;
    public int deathTimer =4;
    /**
     * Right end of the patrol range, and also the extra reach added to the right edge of
     * checkContact's box.
     */
    public int turnDistance=10;//转向距离
    // 构造函数
    public Bullet(SpriteData animationData, Camera camera, Player world) {
        this.animation = animationData;
        this.camera = camera;
        this.world = world;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //更改动作
    private void setTile(int newTile) {
        // Returning early on the current row keeps a repeat request from restarting its animation;
        // a new row starts at frame 0 with animationEnded cleared.
        if (newTile == tileId) return;
        animationEnded = false;
        tileId = newTile;        frameIndex = 0;
        frameTick = 0;
        spriteId = animation.getFrameId(tileId, frameIndex);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //动画编辑///////////////////////////////////////////////////////////////////////////////
    //主渲染
    public final void render(Graphics g, Image tilesetImage) {
        // Off-screen sprites skip drawing but still advance, so animation timing and
        // animationEnded do not depend on visibility.
        boolean onScreen = this.isOnScreen();
        if (onScreen) {
            this.drawFrame(g, tilesetImage);
        }
        this.advanceAnimation();
    }

    //是否在屏幕
    private boolean isOnScreen() {
        int[] box = this.getBounds();
        // The screen is taken as 240 by 320, and box edges are offsets from the screen point:
        // screenX -30 with a right edge of 20 gives -10 and counts as off screen.
        return (screenX + box[0] <= 240 && screenX + box[2] >= 0 &&
            screenY + box[1] <= 320 && screenY + box[3] >= 0);
    }

    //绘制帧
    private void drawFrame(Graphics g, Image img) {
        try {
            animation.drawFrame(g, img, screenX, screenY, facingRight,attacking, spriteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //动画推进
    private void advanceAnimation() {
        frameTick++;
        // Same duration lookup as in Animator, the second int of each frame pair in frameIndexes;
        // playback loops and latches animationEnded on the wrap.
        if (frameTick < animation.frameIndexes[tileId][(frameIndex << 1) + 1]) return;
        frameIndex++;
        if (frameIndex > animation.frameCounts[tileId] - 1) {
            frameIndex = 0;
            animationEnded = true;
        }
        spriteId = animation.getFrameId(tileId, frameIndex);
        frameTick = 0;
    }
////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////
//怪物与玩家碰撞
    private boolean checkWorldHit() {
        int[] pBox = world.getBounds();
        this.bounds = animation.getBoundsA(this.spriteId);
        // Overlap of the player's world box with this frame's box at baseX plus patrolOffset;
        // touching edges count as a hit.
        return (world.worldX + pBox[2] >= bounds[0] + baseX+ patrolOffset &&
                world.worldX + pBox[0] <= bounds[2] + baseX+ patrolOffset &&
                world.worldY + pBox[3] >= bounds[1] + baseY &&
                world.worldY + pBox[1] <= bounds[3] + baseY);
    }
    //玩家与怪物碰撞（怪物攻击玩家）
    private boolean checkContact() {
        int[] pBox = world.getBounds();
        this.bounds = animation.getBoundsA(this.spriteId);
        // Unlike checkWorldHit, this box ignores patrolOffset and its right edge reaches
        // turnDistance further, matching the patrol range of 0 to turnDistance.
        if (world.worldX + pBox[2] >= bounds[0] + this.baseX &&
                world.worldX + pBox[0] <= bounds[2] + this.baseX  + turnDistance&&
                world.worldY + pBox[3] >= bounds[1] + this.baseY &&
                world.worldY + pBox[1] <= bounds[3] + this.baseY) {
            // 增加碰撞计时并限制最大值
            if (++contactTimer >= contactThreshold) {
                contactTimer = contactThreshold;
            }
            return true;
        }

        return false;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//主逻辑
    public final void updatePosition() {
        //更新屏幕坐标
        this.screenX =  (this.baseX + Camera.getOffsetX())+patrolOffset;
        this.screenY = this.baseY + Camera.getFocusY();
    }

    ////////////////////////////////////////////////////////////////////////
    public final void update() {
        // 状态逻辑(效果区)
        if(checkTrigger()){//触发发射条件
            // Firing needs the trigger zone and a contactTimer already at 20; because the counter
            // falls back to 0 whenever contact is lost or the player is invincible, that takes
            // about 20 updates of contact. Firing resets the count, faces the player and switches
            // to row 1.
            if(this.contactTimer >= contactThreshold){
            this.contactTimer=0;
            this.facingRight = (this.screenX <= world.screenX);
            setTile(1);
            phase = 1;
            if (!following) {
                startFollowing();
            }}
        }
        // checkContact runs first and counts even when the player is invincible, but then this
        // branch is skipped and the else path zeroes the counter.
        if(checkContact()&&!world.invincible){//碰撞-怪物
            // Contact damage is a fixed 10, not attackDamage; the player is knocked into state 4
            // and made invincible, which skips this branch on later updates while invincible stays
            // true.
            if(checkWorldHit()){
                Player.attackPhase = world.action;
                world.invincible = true;
                world.facingLeft =(this.screenX <= world.screenX);
                world.velocityY = 8;
                world.setState(4);
                world.takeDamage(10);
            }
            //移动
            if(world.worldX<baseX+patrolOffset){
                patrolOffset--;
                facingRight=false;
            }
            if(world.worldX>baseX+patrolOffset){
                patrolOffset++;
                facingRight=true;
            }
        }
        else{
            this.contactTimer=0;
                // Patrol: offset 9 facing right becomes 10, reaches turnDistance and turns left;
                // walking left it turns again at 0.
                if (facingRight) {
                    patrolOffset ++;
                    if (patrolOffset >= turnDistance) facingRight = !facingRight;
                } else {
                    patrolOffset --;
                    if (patrolOffset <= 0) facingRight = !facingRight;
                }
        }

        //xy推进（相机）
        this.screenX = baseX + patrolOffset + Camera.getOffsetX();
        this.screenY = this.baseY + Camera.getFocusY();
    }

    // 效果
    private void startFollowing() {
        // Places the follower at the player's current world position and starts its animation 0;
        // renderFollower clears following when that animation is done, which allows another start.
        following = true;
        follower.setAnim(0); // 设置跟随动画
        follower.baseX =world.worldX;
        follower.baseY =world.worldY;
    }
    //触发
    private boolean checkTrigger() {
        // Vertical overlap with the frame's box, horizontal overlap with the box widened by
        // triggerRange: a box of -10 to 10 at baseX plus offset 100 gives a zone from 10 to 190.
        int[] pBox = world.getBounds();
        this.bounds = animation.getBoundsA(this.spriteId);
        // 玩家属于发射范围
        return (
                (world.worldY + pBox[3] >= bounds[1] + baseY &&
                world.worldY + pBox[1] <= bounds[3] + baseY) &&
                (world.worldX + pBox[2] >= bounds[0] + baseX+patrolOffset -triggerRange &&
                world.worldX + pBox[0] <= bounds[2] + baseX+patrolOffset +triggerRange));
    }
    //怪物攻击角色
    public final void checkAttack() {
        // Uses the attack box from getBoundsB with attackDamage and the same knockback as contact;
        // the return to row 0 waits on animationEnded, which only the render methods set.
        if (checkAttackRange()&&!world.invincible) {
            Player.attackPhase = world.action;
            world.invincible = true;
            world.facingLeft =(this.screenX <= world.screenX);
            world.velocityY = 8;
            world.setState(4);
            world.takeDamage(this.attackDamage);
        }
        if (animationEnded) {
            setTile(0);
            phase = 0;
        }
    }

    private boolean checkAttackRange() {
        int[] pBox = world.getBounds();
         // Mirrors when facingRight, the opposite side from Animator; centerX is -(left + right),
         // turning [left, right] into [-right, -left].
         if(!facingRight){
        bounds  = animation.getBoundsB(spriteId);}
        else {
        bounds = animation.getBoundsB(spriteId);
        int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
        bounds [0] = bounds [0] + centerX;
        bounds [2] = bounds [2] + centerX;
        }
        return (world.worldY + pBox[3] >= bounds[1] +baseY&&
                world.worldY + pBox[1] <= bounds[3] +baseY)&&
               (world.worldX + pBox[2] >= bounds[0] +baseX+patrolOffset&&
                world.worldX + pBox[0] <= bounds[2] +baseX+patrolOffset);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////

    //动画编辑///////////////////////////////////////////////////////////////////////////////
    //主渲染
    public final void renderWithBounds(Graphics g, Image tilesetImage) {
        // Same as render, but playback holds on the last frame instead of looping.
        boolean onScreen = this.isOnScreen();
        if (onScreen) {
            this.drawFrame(g, tilesetImage);
        }
        this.advanceAnimationOnce();
    }
    //帧推进（单次）
    private void advanceAnimationOnce() {
        frameTick++;
        if (frameTick < animation.frameIndexes[tileId][(frameIndex << 1) + 1]) {
            return;
        }
        frameIndex++;
        // Clamped playback: the index stops on the last frame (frameCounts - 1) and stays there.
        if (frameIndex >= animation.frameCounts[tileId] - 1) {
            frameIndex= animation.frameCounts[tileId] - 1;
            animationEnded = true;
        }
        spriteId = animation.getFrameId(tileId, frameIndex);
        frameTick = 0;
    }
//系统函数///////////////////////////////////////////////////////////////////////////////
    //当前帧判定框
    public final int[] getBounds() {
        // Box A of the current frame as offsets from the sprite's position; Animator adds screenX
        // and screenY to it.
        return animation.getBoundsA(spriteId);
    }
    public final int getCenterX() {
        // Uses screenY and the top edge of whichever box a check method last stored in bounds,
        // halved with integer division; bounds stays null until one of those checks has run.
        return  screenY + bounds[1] / 2;
    }
    public final boolean checkPlayerTouch() {
        int[] pBox = world.getBounds();
        // Fixed box that ignores the animation: from 13 units above baseY down to baseY, and 6
        // units each side of baseX plus patrolOffset.
        if (world.worldY + pBox[3] >= -13 + baseY&&
            world.worldY + pBox[1] <= baseY)
        {if((world.worldX + pBox[2] >= -6 +baseX+patrolOffset&&
             world.worldX + pBox[0] <= 6 +baseX+patrolOffset))
            {
            // Each overlapping call adds another score from ResourceLoader.randomInt(100, 500) and
            // returns true; every other path returns false.
            world.addScore(ResourceLoader.randomInt(100,500));
            return true;
        }
        }else{
            return false;
        }
        return false;
    }
    public final void renderFollower(Graphics g, Image img) {
        // Advances the follower before drawing it; following turns false once its animation is
        // done, so startFollowing can run on the next trigger.
        follower.update();
        follower.draw(g, img);
        if (follower.animDone) following = false;
    }

}
