/*
 * Holds the hero's stats and position and moves it against a tile map and the shared static
 * Camera. Horizontal and vertical moves change screenX/screenY until the player reaches the middle
 * of the screen; after that the Camera and the GameCanvas background layers scroll instead.
 * syncWithCamera then rebuilds worldX/worldY from the screen position. setState maps a state
 * number to an animation action, render draws the current frame and advances it, and animFinished
 * tells the per-state handlers when to move on. update slides the player at a decaying speed and,
 * depending on the static attackPhase that Enemy3 also writes on a hit, runs the jump arc or
 * checks for ground.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player
{
    // 能力
    public int ammo;
    public int coins;
    public int health = 15;
    public int displayHealth = 16;
    public int deaths = 0;
    public int level = 1;
    // 最大生命值
    public int maxHealth = 15;
    public int baseHealth = 16;
    // 攻击力
    public int attackPower = 5;
    // 装甲（抵消攻击）
    public int armor = 5;
    // 未装备时的攻击力与装甲
    public int baseAttack = 5;
    public int baseArmor = 5;
    // 经验值
    public int experience = 0;
    /**
     * Cube of the next level: level 1 needs 8, level 2 needs 27; checkLevelUp recomputes it the
     * same way.
     */
    public int xpToNextLevel = (level + 1) * (level + 1) * (level + 1);
    // 分数
    public int score = 100000;
    public int[][] slots = { new int[2], new int[2], new int[2], new int[2], new int[2], new int[2] };

    // 精灵系统
    private SpriteData spriteData;
    private Camera camera;

    // 屏幕位置
    public int screenX;
    public int screenY;

    // 世界位置
    public int worldX;
    public int worldY;

    // 当前精灵参数
    public int frameId;
    public int state = 0;
    public int action;

    public int frameIndex;
    public byte frameTick;
    public boolean animFinished;

    // 无敌状态
    public boolean invincible = false;
    /**
     * Counts syncWithCamera calls while invincible; it is reset to 0 whenever invincibility ends.
     */
    public int invincibleTimer;

    // 命中标记
    public boolean hitFlag = false;

    /**
     * Static, so every Player shares it; update and updateAttack switch on it, and Enemy3 sets it
     * to the player's action when it lands a hit.
     */
    public static int attackPhase = 0;

    public int groundSnap = 5;
    /**
     * Vertical speed in pixels per step. The rising phase subtracts gravity and the falling phase
     * adds it; from 14 with gravity 3 the rise goes 11, 8, 5, 2, -1, and -1 is the first value
     * inside (-2, 2), so it ends the rise.
     */
    public int velocityY = 14;
    /**
     * Static slide speed; updateMovement lowers it each call, and update and updateJump reset it
     * to 8 when an animation ends.
     */
    public static int moveSpeed = 8;
    /**
     * Sub-state for updateJump: 2 rising, 1 falling, 0 landed. It starts at 2, so the first jump
     * update rises.
     */
    private int jumpPhase = 2;
    public int gravity = 3;

    public int levelUpFlash = 0;
    public int levelUpTimer = 0;

    public boolean facingLeft;
    public boolean wasMoving;

    public TileMap map;
    /**
     * Scratch box reused by the collision checks. Each check refills it from getBoundsA, which
     * returns a new array, so adding world offsets in place leaves SpriteData unchanged.
     */
    public int[] bounds;

    // 方向锁定
    public boolean pendingTurn = false;
    public boolean bonusReady = false;
    public static byte defaultDir = 1;

    /**
     * 是否禁止改变精灵的方向（对移动没影响）
     */
    public boolean turnLocked;

    public int attackDamage;

    // The two weapon skills: raining for weapon type 1, crouching for type 2.
    public boolean raining;
    public boolean crouching;
    public boolean flyingFlag;
    public byte waitCounter;

    /**
     * The screen position is the world position shifted by the given camera offsets.
     */
    public final void setScreenOffset(int offsetX, int offsetY)
    {
        screenX = worldX + offsetX;
        screenY = worldY + offsetY;
    }

    public Player(SpriteData spriteData, Camera camera, TileMap tileMap)
    {
        // 设置精灵系统
        this.spriteData = spriteData;
        this.camera = camera;
        map = tileMap;

        // 重置主角坐标
        worldY = 0;

        worldX = 0;
        action = 0;
    }

    /**
     * Moves right by offset unless wallOnLeft reports a tile. The player walks on screen while the
     * camera is at its right edge or the player is left of centre; otherwise the camera and
     * background layers scroll and screenX stays put.
     */
    public final void moveRight(int offset)
    {
        facingLeft = false;
        wasMoving = false;
        if (!wallOnLeft())
        {
            if (Camera.isAtRight())
            {
                screenX += offset;
                // Keeps the player on the 240-pixel-wide screen: reaching 240 snaps back to 235.
                if (screenX >= 240)
                    screenX = 235;
            }
            else if (screenX < Camera.getScreenWidth() / 2)
            {
                screenX += offset;
                // Crossing the centre scrolls the camera by offset minus the distance past centre
                // and pins the player at centre. If half the width is 120, screenX 115 with offset
                // 8 gives 123, so the camera scrolls 8 - 3 = 5 and screenX becomes 120.
                if (screenX > Camera.getScreenWidth() / 2)
                {
                    Camera.scrollRight(offset - (screenX - Camera.getScreenWidth() / 2));
                    screenX = Camera.getScreenWidth() / 2;
                }
            }
            else
            {
                Camera.scrollRight(offset);

                // Layers move only for a non-zero step. Steps below GameCanvas.levelParamA move
                // all three layers by the step itself, larger steps use the three level
                // parameters, and right steps pass negative amounts.
                if (offset != 0)
                {
                    // 滚动背景层
                    int parallaxA, parallaxB, parallaxC;

                    // 近景（第一层）：完全跟随相机
                    // 远景（第二层）：视差效果
                    // 天空（第三层）：视差效果

                    if (offset < GameCanvas.levelParamA)
                    {
                        parallaxC = parallaxB = parallaxA = offset;
                    }
                    else
                    {
                        parallaxA = GameCanvas.levelParamA;
                        parallaxB = GameCanvas.levelParamB;
                        parallaxC = GameCanvas.levelParamC;
                    }

                    // 更新每个层的位置
                    GameCanvas.scrollLayerA(-parallaxA);
                    GameCanvas.scrollLayerB(-parallaxB);
                    GameCanvas.scrollLayerC(-parallaxC);
                }
            }
        }
    }

    /**
     * Probes the column at the box's right edge in world space, from its top to 5 pixels above its
     * bottom, for any of TileMap.blankTiles; moveRight uses this as its wall test.
     */
    private boolean wallOnLeft()
    {
        bounds = spriteData.getBoundsA(frameId);
        bounds[2] += worldX;
        bounds[1] += worldY;
        bounds[3] += worldY;

        //脚下空缺不算
        if (map.containsTile(TileMap.blankTiles, bounds[2], bounds[1], bounds[2], bounds[3] - 5))
        {
            return true;
        }
        return false;
    }

    private boolean wallOnRight()
    {
        bounds = spriteData.getBoundsA(frameId);
        // The left edge is moved 10 pixels in and then probed 16 pixels out, so the tested column
        // lies 6 pixels left of the box's left edge and is checked against TileMap.lightTiles.
        bounds[0] += worldX + 0xa;
        bounds[1] += worldY;
        bounds[3] += worldY;

        //脚下空缺不算
        if (map.containsTile(TileMap.lightTiles, bounds[0] - 0x10, bounds[1], bounds[0] - 0x10, bounds[3] - 5))
        {
            return true;
        }
        return false;
    }

    /**
     * Mirror of moveRight: checks wallOnRight and walks on screen while the camera is at its left
     * edge or the player is right of centre. Otherwise it scrolls the camera left and moves the
     * layers by positive amounts.
     */
    public final void moveLeft(int offset)
    {
        facingLeft = true;
        wasMoving = false;

        if (!wallOnRight())
        {
            if (Camera.isAtLeft())
            {
                screenX -= offset;
                // Reaching the left edge snaps to 5, which keeps the player on screen.
                if (screenX <= 0) screenX = 5;
            }
            else if (screenX > Camera.getScreenWidth() / 2)
            {
                screenX -= offset;
                if (screenX < Camera.getScreenWidth() / 2)
                {
                    Camera.scrollLeft(offset - (Camera.getScreenWidth() / 2 - screenX));
                    screenX = Camera.getScreenWidth() / 2;
                }
            }
            else
            {
                Camera.scrollLeft(offset);

                if (offset != 0)
                {
                    int parallaxA, parallaxB, parallaxC;

                    // 近景（第一层）：完全跟随相机
                    // 远景（第二层）：视差效果
                    // 天空（第三层）：视差效果

                    if (offset < GameCanvas.levelParamA)
                    {
                        parallaxC = parallaxB = parallaxA = offset;
                    }
                    else
                    {
                        parallaxA = GameCanvas.levelParamA;
                        parallaxB = GameCanvas.levelParamB;
                        parallaxC = GameCanvas.levelParamC;
                    }

                    // 更新每个层的位置
                    GameCanvas.scrollLayerA(parallaxA);
                    GameCanvas.scrollLayerB(parallaxB);
                    GameCanvas.scrollLayerC(parallaxC);
                }
            }
        }
    }

    /**
     * Switches to state 8 when no blocking tile lies between the feet and 5 pixels below them.
     */
    public final void checkFall()
    {
        if (!map.containsTile(TileMap.blockingTiles, worldX, worldY, worldX, worldY + 5))
        {
            setState(8);
        }
    }

    public final void render(Graphics g, Image spriteSheet)
    {
        // 绘制精灵
        drawSprite(g, spriteSheet);
        // 推进动画帧
        advanceAnimation();
    }

    private void drawSprite(Graphics g, Image spriteSheet)
    {
        try
        {
            // 绘制精灵
            spriteData.drawFrame(g, spriteSheet, screenX, screenY, facingLeft, wasMoving, frameId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void advanceAnimation()
    {
        // 动画计时
        frameTick++;
        // Each animation row stores pairs of frame id and hold time, so frame n's hold sits at
        // 2n+1. A pair (12, 3) keeps frame 12 for three calls.
        if (frameTick < spriteData.frameIndexes[action][(frameIndex << 1) + 1]) return;

        // 下一帧
        frameIndex++;

        // 播放完
        if (frameIndex > spriteData.frameCounts[action] - 1)
        {
            frameIndex = 0;
            // animFinished stays true after the wrap until setAction starts another action, so the
            // handlers polling it still see completion.
            animFinished = true;
        }

        // 更新图像
        frameId = spriteData.getFrameId(action, frameIndex);
        frameTick = 0;
    }

    /**
     * Derives world coordinates from the screen position minus the camera offset and focus, then
     * rebuilds the screen position from them. Movement only writes screenX/screenY, so
     * worldX/worldY catch up only when this runs. It also counts down invincibility.
     */
    public final void syncWithCamera()
    {
        //将同步相机和屏幕坐标
        worldX += screenX - Camera.getOffsetX() - worldX;
        worldY += screenY - Camera.getFocusY() - worldY;

        screenX = worldX + Camera.getOffsetX();
        screenY = worldY + Camera.getFocusY();

        //无敌判断
        if (invincible)
        {
            // The post-increment compares the old value, so invincibility ends on the call that
            // sees 21, which is the 22nd call after a reset to 0.
            if ((invincibleTimer++) > 20)
            {
                invincible = false;
                invincibleTimer = 0;
            }
        }
    }

    /**
     * Once the current animation ends, switches to state 6.
     */
    public final void finishAnimation()
    {
        if (animFinished) setState(6);
    }

    /**
     * Starts a new animation at its first frame. Asking for the current action returns early, so
     * the running animation is not restarted.
     */
    public final void setAction(int action)
    {
        // 剔除重复动作
        if (action == this.action) return;

        switch (action)
        {
            case 3:
            case 1:
                // Actions 1 and 3 raise pendingTurn unless turnLocked forbids changes to the
                // sprite's direction.
                if (!turnLocked) pendingTurn = true;
                break;
        }

        // 更新动作
        animFinished = false;
        this.action = action;
        frameIndex = 0;
        frameTick = 0;
        frameId = spriteData.getFrameId(this.action, frameIndex);
    }

    /**
     * Subtracts gravity from velocityY, then moves up by velocityY using the same centre rule as
     * moveRight. The player moves on screen while the camera is at the top or the player is below
     * centre; otherwise the camera scrolls up.
     */
    public final void applyFall()
    {
        getBounds();

        velocityY -= gravity;
        if (Camera.isAtTop())
        {
            screenY -= velocityY;
        }
        else if (screenY > Camera.getScreenHeight() / 2)
        {
            screenY -= velocityY;
            if (screenY < Camera.getScreenHeight() / 2)
            {
                Camera.scrollUp(velocityY - (Camera.getScreenHeight() / 2 - screenY));
                screenY = Camera.getScreenHeight() / 2;
            }
        }
        //中间滚动镜头
        else
        {

            Camera.scrollUp(velocityY);
        }
    }

    /**
     * 装甲不低于伤害时扣 1 点，否则扣除差值
     */
    public final void takeDamage(int damage)
    {
        // With armor 5, a hit of 10 costs 5 health and a hit of 3 costs 1; health is floored at 0.
        int delta = armor - damage;
        if (delta >= 0) delta = -1;
        health += delta;
        if (health <= 0) health = 0;
    }

    public final void applyRise()
    {
        // Caps the downward step at 21 pixels per call.
        if (velocityY >= 21) velocityY = 21;

        if (Camera.isAtBottom())
        {
            screenY += velocityY;
        }
        else if (screenY < Camera.getScreenHeight() / 2)
        {
            // 途中向下移动
            screenY += velocityY;
            if (screenY > Camera.getScreenHeight() / 2)
            {
                Camera.scrollDown(velocityY - (screenY - Camera.getScreenHeight() / 2));
                screenY = Camera.getScreenHeight() / 2;
            }
        }
        else
        {
            // 镜头向下走
            Camera.scrollDown(velocityY);
        }
    }

    public final void addScore(int value)
    {
        score += value;
        // Score saturates, so 999990 plus 50 stays at 999999.
        if (score >= 999999) score = 999999;
    }

    /**
     * After the animation ends, resets defaultDir to 1 and returns to state 0.
     */
    public final void idle()
    {
        if (animFinished)
        {
            defaultDir = 1;
            setState(0);
        }
    }

    /**
     * Maps a state number to an animation action, mostly the same number. States 12 and 14 share
     * action 10 and state 13 uses action 11. A state with no case, such as 10, changes only state
     * and keeps the current animation.
     */
    public final void setState(int s)
    {
        state = s;

        switch (state)
        {
            case 1:
                setAction(1);
                break;
            case 3:
                setAction(3);
                break;
            case 2:
                setAction(2);
                break;
            case 5:
                setAction(5);
                break;
            case 4:
                setAction(4);
                break;
            case 7:
                setAction(7);
                break;
            case 8:
                setAction(8);
                break;
            case 12:
                setAction(10);
                break;
            case 9:
                setAction(9);
                break;
            case 6:
                setAction(6);
                break;
            case 0:
                setAction(0);
                break;
            case 11:
                setAction(11);
                break;
            case 14:
                setAction(10);
                break;
            case 13:
                setAction(11);
                break;
        }
    }

    /**
     * Once the animation ends, goes to state 11 if GameCanvas.debugMode is set, otherwise to idle,
     * and clears that flag and GameCanvas.frameCounter.
     */
    public final void finishJump()
    {
        if (animFinished)
        {
            //状态切换
            setState(GameCanvas.debugMode ? 11 : 0);
            GameCanvas.debugMode = false;
            GameCanvas.frameCounter = 0;
        }
    }

    public final void updateAttack()
    {
        // Steps the attack arc: phase 6 rises until the apex or a ceiling, 7 waits briefly, 8
        // falls until ground, and 0 means landed.
        switch (attackPhase)
        {
            case 6:

                applyFall();

                // At the apex, a velocity inside (-2, 2) starts the short wait of phase 7.
                if (velocityY < 2 && velocityY > -2)
                {
                    attackPhase = 7;
                }

                // Head check: a foreground tile 16 pixels above the box top stops the rise and
                // goes straight to falling.
                bounds = spriteData.getBoundsA(frameId);
                bounds[1] += worldY;

                // 头顶碰到障碍
                if (map.containsTile(TileMap.foregroundTiles, worldX, bounds[1] - 0x10, worldX, bounds[1] - 0x10))
                {
                    velocityY = 0;
                    attackPhase = 8;
                }
                break;
            case 7:
                // With the post-increment the counter reads 0, 1, 2, so phase 8 starts on the
                // third call.
                if ((waitCounter++) > 1)
                {
                    waitCounter = 0;
                    attackPhase = 8;
                }
                break;
            case 8:
                // 下落
                velocityY += gravity;

                // Lands if a blocking tile lies between the feet and where this step would put
                // them; the screen then moves by the map's ground distance instead of the full
                // step.
                if (map.containsTile(TileMap.blockingTiles, worldX, worldY, worldX, worldY + velocityY))
                {
                    // 着陆
                    attackPhase = 0;

                    // 微调到地面
                    screenY += map.getGroundDistance(worldX, worldY);
                }
                else
                {
                    // 未落地，继续下落
                    applyRise();
                }
                break;
        }

        // Leaves through setState with the phase number. Landing (0) goes idle, and a finished
        // animation enters the state numbered by the current phase.
        if (animFinished || attackPhase == 0)
        {
            hitFlag = false;
            setState(attackPhase);
        }
    }

    public final int[] getBounds()
    {
        return spriteData.getBoundsA(frameId);
    }

    public final void update()
    {
        // Phases 6, 7 and 8 run the slide plus the jump arc driven by jumpPhase; any other phase
        // slides and checks for ground.
        switch (attackPhase)
        {
            case 6:

                // 分离移动和跳跃逻辑
                updateMovement();
                updateJump();
                break;

            case 7:
            case 8:

                // 分离移动和跳跃逻辑
                updateMovement();
                updateJump();
                break;
            default:

                // 分离移动和跳跃逻辑
                updateMovement();

                // With no blocking tile within 5 pixels below the feet, the falling phase starts.
                if (!map.containsTile(TileMap.blockingTiles, worldX, worldY, worldX, worldY + 5))
                    attackPhase = 8;

                System.out.println(1);
                // 动画完成，设置回idle
                if (animFinished)
                {
                    // Resets the slide speed. A dead player ends in state 10 with the idle
                    // animation, since state 10 has no action of its own.
                    moveSpeed = 8;
                    //动作到位再切换
                    setState(0);
                    if (health <= 0) setState(10);
                    System.out.println(2);
                }
                break;
        }
    }

    /**
     * 处理角色的移动逻辑
     */
    private void updateMovement()
    {
        // Speed drops by one per call, checked on the old value: from 8 the steps are 7, 6, ...,
        // 1, 0 and then 0 again.
        if ((moveSpeed--) <= 0)
            moveSpeed = 0;

        // Steps away from the facing side. moveRight and moveLeft overwrite facingLeft, so it is
        // put back to keep the sprite's direction during the slide.
        if (facingLeft)
        {
            moveRight(moveSpeed);
            facingLeft = true;
        }
        else
        {
            moveLeft(moveSpeed);
            facingLeft = false;
        }
    }

    /**
     * 处理角色的跳跃逻辑
     */
    private void updateJump()
    {
        // Jump arc used by update for phases 6 to 8. Each branch applies the centre rule, so
        // either screenY or the camera takes the step.
        switch (jumpPhase)
        {
            case 1: // 下坠

                velocityY += gravity;

                if (Camera.isAtBottom())
                {
                    // With the camera at the bottom, only the player moves, and it lands when a
                    // blocking tile lies within this step.
                    if (map.containsTile(TileMap.blockingTiles, worldX, worldY, worldX, worldY + velocityY))
                    {
                        // 着陆
                        jumpPhase = 0;

                        // 微调到地面
                        screenY += map.getGroundDistance(worldX, worldY);
                    }
                    else
                    {
                        // 未落地，继续下落
                        screenY += velocityY;
                    }
                }
                else if (screenY < Camera.getScreenHeight() / 2)
                {
                    // 途中向下移动
                    //主角下移镜头不动
                    if (map.containsTile(TileMap.blockingTiles, worldX, worldY, worldX, worldY + velocityY))
                    {
                        // 着陆
                        jumpPhase = 0;

                        // 微调到地面
                        screenY += map.getGroundDistance(worldX, worldY);
                    }
                    else
                    {
                        // 未落地，继续下落
                        screenY += velocityY;
                        if (screenY > Camera.getScreenHeight() / 2)
                        {
                            Camera.scrollDown(velocityY - (screenY - Camera.getScreenHeight() / 2));
                            screenY = Camera.getScreenHeight() / 2;
                        }
                    }
                }
                else
                {
                    // With the player at or below centre, the camera scrolls instead, and landing
                    // scrolls it by the ground distance.
                    if (map.containsTile(TileMap.blockingTiles, worldX, worldY, worldX, worldY + velocityY))
                    {
                        // 着陆
                        jumpPhase = 0;

                        // 微调到地面
                        Camera.scrollDown(map.getGroundDistance(worldX, worldY));
                    }
                    else
                    {
                        Camera.scrollDown(velocityY);
                    }
                }
                break;
            case 2: // 上跳

                velocityY -= gravity;
                if (Camera.isAtTop())
                {
                    screenY -= velocityY;
                }
                else if (screenY > Camera.getScreenHeight() / 2)
                {
                    screenY -= velocityY;
                    if (screenY < Camera.getScreenHeight() / 2)
                    {
                        Camera.scrollUp(velocityY - (Camera.getScreenHeight() / 2 - screenY));
                        screenY = Camera.getScreenHeight() / 2;
                    }
                }
                //中间滚动镜头
                else
                {
                    Camera.scrollUp(velocityY);
                }

                if (velocityY < 2 && velocityY > -2)
                {
                    jumpPhase = 1;
                }

                bounds = spriteData.getBoundsA(frameId);
                bounds[1] += worldY;

                // 头顶碰到障碍
                if (map.containsTile(TileMap.foregroundTiles, worldX, bounds[1] - 0x10, worldX, bounds[1] - 0x10))
                {
                    velocityY = 0;
                    jumpPhase = 1;
                }
                break;
            case 0: // 着陆

                // Landing waits for the current animation to end before going idle and rearming
                // jumpPhase 2 for the next jump.
                if (animFinished)
                {
                    moveSpeed = 8;
                    //动作到位再切换
                    setState(0);
                    if (health <= 0) setState(10);
                    // 重置跳跃阶段
                    jumpPhase = 2;
                }
                break;
        }
    }

    public final void checkLevelUp()
    {
        // experience is never subtracted, so thresholds are cumulative. With 30 experience at
        // level 1 the loop passes 8 and 27 and stops at level 3 with a threshold of 64.
        while (experience > xpToNextLevel)
        {
            //升级防止溢出
            level++;
            // Past level 20 the threshold is fixed at 99999 and the loop exits without the stat
            // gains.
            if (level > 20)
            {
                xpToNextLevel = 99999;
                break;
            }
            // Each level adds 18 max health and 8 base health, refills health and sets
            // levelUpFlash to 20.
            maxHealth += 18;
            baseHealth += 8;
            displayHealth = baseHealth;
            health = maxHealth;
            levelUpFlash = 20;
            xpToNextLevel = (level + 1) * (level + 1) * (level + 1);

            // Reaching level 10 also sets bonusReady and a levelUpTimer of 40.
            if (level == 10)
            {
                levelUpTimer = 40;
                bonusReady = true;
            }
        }
    }

    /**
     * After the animation ends, enters state 12 and sets flyingFlag when GameCanvas.debugMode is
     * on, otherwise goes idle; both paths clear debugMode and frameCounter.
     */
    public final void handleLanding()
    {
        if (animFinished)
        {
            if (GameCanvas.debugMode)
            {
                setState(12);
                //记录飞行状态
                flyingFlag = true;
            }
            else
            {
                setState(0);
            }
            GameCanvas.debugMode = false;
            GameCanvas.frameCounter = 0;
        }
    }

    /**
     * The same exit as finishJump, but always to idle.
     */
    public final void idleAfterAnim()
    {
        //停止动作动画恢复
        if (animFinished)
        {
            setState(0);
            GameCanvas.debugMode = false;
            GameCanvas.frameCounter = 0;
        }
    }

}
