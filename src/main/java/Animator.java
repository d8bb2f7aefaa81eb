/*
 * Drives the player's attack sprite: it places a frame next to the Player's screen point, draws
 * and steps its animation, and tests the frame's attack box against each kind of enemy.
 * updateFacing sets x, y and facing from the Player's state and facing. render draws at that point
 * and advances a looping animation, while update advances one that holds on its last frame, and
 * reset restarts the row chosen by state. Every collide method mirrors the attack box when facing
 * left and overlaps it with the enemy's box. On the first overlapping call it applies the Player's
 * attackPower, and on a kill it grants experience and asks the Player to check for a level up.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animator {

    // 主动画属性
    public int x, y;
    /**
     * state selects the animation row in frameIndexes and frameCounts, and frameIndex is the
     * position within that row; x and y are the screen point the frame is drawn at, set by
     * updateFacing.
     */
    public int state,frameIndex;
    public SpriteData animation;
    /**
     * Frame id from animation.getFrameId(state, frameIndex); drawFrame draws it and the collide
     * methods fetch its attack box through getBoundsB.
     */
    public int tileId;
    /**
     * Ticks spent on the current frame, compared with that frame's duration and set back to 0
     * whenever the frame changes.
     */
    public byte frameTick;
    /**
     * Latched true by advanceFrame or advanceOnce and cleared only by reset, so the Player flags
     * it clears are cleared again on every later render or updateFacing until reset runs.
     */
    public boolean animationEnded;
    /**
     * Last attack box read by a collide method, as [left, top, right, bottom] offsets from x and
     * y, with left and right mirrored when facing left.
     */
    public  int[] bounds;
    /**
     * Passed to drawFrame as the flip choice and read by the collide methods to decide whether to
     * mirror the box; updateFacing copies it from the Player's facingLeft.
     */
    private boolean facingLeft=true;
    private boolean flag;
    private Player world;
    /**
     * updateFacing reads column 0 as a horizontal distance, subtracted from the Player's screenX
     * when facing left and added when facing right, and column 1 as a distance subtracted from
     * screenY; rows 1 and 2 serve states 3 and 1 and are both {15, 15}.
     */
    public static int[][] leftHitbox  = {
        {15, -1}, // 坐标 腿
        {15, 15}, // 坐标 身体
        {15, 15}, // 坐标 头
    };

    /**
     * Rows 1 and 2 serve the default case and state 12; both are {0, 0}, so in those states the
     * frame sits exactly on the Player's screen point.
     */
    public static int[][] rightHitbox = {
        {15, -1},
        { 0, 0}, //后两位为偏移量
        { 0, 0},
    };

    /**
     * The Player is kept as world: positioning reads its screen point, facing and state, and hits
     * read its attackPower and add to its experience.
     */
    public Animator(SpriteData anim, Camera camera, Player world) {
        this.animation = anim;
        this.world = world;
    }
    private void drawFrame(Graphics g, Image tilesetImage)
    {
        // An exception from SpriteData.drawFrame is printed and swallowed, so a bad frame skips
        // drawing for this call while render still advances the animation.
        try {
            animation.drawFrame(g, tilesetImage, x,y, facingLeft,flag, tileId );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void advanceFrame() {
        frameTick++;
        // frameIndexes holds two ints per frame and the second is the frame's duration in ticks:
        // frameIndex 2 reads index 5, and with a duration of 3 the frame changes on the third
        // call.
        if (frameTick < animation.frameIndexes[state][(frameIndex << 1) + 1]) {
            return;
        }
        frameIndex++;
        // Looping playback: stepping past the last frame wraps to 0 and latches animationEnded;
        // with 4 frames, index 3 becomes 4 and then 0.
        if (frameIndex > animation.frameCounts[state] - 1) {
            frameIndex = 0;
            animationEnded = true;
        }
        // tileId is refreshed only when the frame changes, then the tick count restarts for the
        // new frame.
        tileId = animation.getFrameId(state, frameIndex);
        frameTick = 0;
    }

    // 渲染动画
    public final void render(Graphics g, Image tilesetImage) {
        // Draws before advancing, so the frame shown is the one chosen on the previous call; once
        // the loop has wrapped, the Player's flyingFlag is cleared on this and every later call
        // until reset.
        this.drawFrame(g, tilesetImage);
        this.advanceFrame();
        if (animationEnded) {
            world.flyingFlag = false;
        }
    }

    // 设置动画状态和逻辑位置
    public final void updateFacing() {
        // Each case picks a table row by the Player's state, and any state other than 1, 3 and 12
        // takes the default row. For state 1 facing right with screenX 100 and screenY 200, x
        // becomes 115 and y 185; facing left gives x 85.
        switch (world.state) {
            default:
                if (world.facingLeft) {
                    facingLeft = true; // 面向左
                    x = world.screenX - rightHitbox[1][0]; // 左侧
                } else {
                    facingLeft = false; // 面向右
                    x = world.screenX + rightHitbox[1][0];  // 右侧
                }
                y = world.screenY - rightHitbox[1][1];
                break;
            case 1:                                                  // 下蹲/攻击状态
                if (world.facingLeft) {
                    facingLeft = true;
                    x = world.screenX - leftHitbox[2][0];
                } else {
                    facingLeft = false;
                    x = world.screenX + leftHitbox[2][0];
                }
                y = world.screenY - leftHitbox[2][1];
                break;
            case 3:                                                  // 双起状态
                if (world.facingLeft) {
                    facingLeft = true;
                    x = world.screenX - leftHitbox[1][0];
                } else {
                    facingLeft = false;
                    x = world.screenX + leftHitbox[1][0];
                }
                y = world.screenY - leftHitbox[1][1];
                break;
            case 12:                                                  // 技能攻击状态
                System.out.println(12);
                if (world.facingLeft) {
                    facingLeft = true;
                    x = world.screenX - rightHitbox[2][0]; // 左侧
                } else {
                    facingLeft = false;
                    x = world.screenX + rightHitbox[2][0];  // 右侧
                }
                y = world.screenY - rightHitbox[2][1]; // 角色脚下
                break;
        }
        // 结束动画时重置状态
        if (animationEnded) {
            // Reads animationEnded as the last advance left it, so the result depends on whether
            // render or update ran earlier in the same tick.
            world.pendingTurn = false;
            world.flyingFlag = false;

        }
    }

    public final void update() {
        // 更新动画逻辑
        this.advanceOnce();
    }
    private void advanceOnce() {
        // Same tick counting as advanceFrame, but playback holds on the last frame instead of
        // looping.
        frameTick++;
        if (frameTick < animation.frameIndexes[state][(frameIndex << 1) + 1]) {
            return;
        }
        frameIndex++;
        // Fires on reaching the last frame, not after it has played: with 4 frames, moving to
        // index 3 clamps at 3 and sets animationEnded at once. Later calls re-enter this branch
        // each time the last frame's duration elapses.
        if (frameIndex >= animation.frameCounts[state] - 1) {
            frameIndex = animation.frameCounts[state] - 1;
            animationEnded = true;
        }
        tileId = animation.getFrameId(state, frameIndex);
        frameTick = 0;
    }

    public final void reset() {
        // Call after changing state: it restarts the row at frame 0, clears the end latch and
        // loads tileId for the new row, so the next draw and box lookup use it.
        animationEnded = false;
        frameIndex = 0;
        frameTick = 0;
        tileId = animation.getFrameId(state, frameIndex);
    }

        /////////////////////////////////怪物判定(带受击状态)/////////////////////////////////////////////
    /////////////////////////////////史莱姆/////////////////////////////////////////////
    public final void collideMonster(Bullet m) {
        // 获取判定框
        if (!facingLeft) {
            // The same pattern of reading the box, mirroring it, testing overlap and applying a
            // single hit repeats in every collide method below; only the enemy class and its
            // fields differ.
            bounds = animation.getBoundsB(tileId);
        } else {
            bounds = animation.getBoundsB(tileId);
            // centerX equals -(left + right), so adding it turns [left, right] into [-right,
            // -left], a mirror around x = 0: left 5 and right 20 give centerX -25 and a box from
            // -20 to -5.
            int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
            bounds[0] = bounds[0] + centerX;
            bounds[2] = bounds[2] + centerX;
        }
        //碰撞? right+ left- bounds+
        int[] mBox = m.getBounds();
        // A hit needs overlap on both axes, with each box shifted by its own position; touching
        // edges count because the tests use <= and >=. Any separation clears hitFlag, so the next
        // contact can hit again.
        if (!(bounds[0] + x <= mBox[2] + m.screenX &&
                bounds[2] + x >= mBox[0] + m.screenX) ||
                !(bounds[1] + y <= mBox[3] + m.screenY &&
                        bounds[3] + y >= mBox[1] + m.screenY)) {
            m.hitFlag=false;
        }else {
            // hitFlag stays true while the boxes keep overlapping, so a long contact deals
            // attackPower only once.
            if (!m.hitFlag) {
                m.hitFlag=true;
                m.sparkTimer=0;
                resetFirstAtLeast(m.frameDurations, 15);
                m.maxHealth -= world.attackPower;
                // phase below 2 is required so that a kill is rewarded once; health at or below 0
                // then moves phase to 2 and zeroes deathTimer.
                if (m.maxHealth <= 0 && m.phase < 2) {
                    m.phase = 2;
                    m.deathTimer= 0;
                    // Experience is xpReward times saveData[1]; for example, 30 times 2 adds 60.
                    world.experience +=m.xpReward*GameCanvas.saveData[1];
                    world.checkLevelUp();
                }
            }
        }
    }

    // 将第一个达到上限的计时归零
    private static void resetFirstAtLeast(int[] timers, int limit) {
        // Scans in index order and zeroes only the first entry at or above limit: {15, 3, 20} with
        // limit 15 becomes {0, 3, 20}. If no entry reaches limit, or the array is empty, nothing
        // changes.
        for (int i = 0; i < timers.length; i++) {
            if (timers[i] >= limit) {
                timers[i] = 0;
                return;
            }
        }
    }
    /////////////////////////////////炸弹人/////////////////////////////////////////////
    public final void collideCreature(ChaserSprite c) {
        // 获取判定框
        if (!facingLeft) {
            // Same as collideMonster, with the ChaserSprite's hitPoints, state and frameCounts in
            // place of health, phase and timers.
            bounds = animation.getBoundsB(tileId);
        } else {
            bounds = animation.getBoundsB(tileId);
            int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
            bounds[0] = bounds[0] + centerX;
            bounds[2] = bounds[2] + centerX;
        }
        //碰撞? right+ left- bounds+
        int[] mBox = c.getBounds();
        if (!(bounds[0] + x <= mBox[2] + c.screenX &&
                bounds[2] + x >= mBox[0] + c.screenX) ||
                !(bounds[1] + y <= mBox[3] + c.screenY &&
                        bounds[3] + y >= mBox[1] + c.screenY)) {
            c.hitFlag=false;
        }else {
            if (!c.hitFlag) {
                c.hitFlag=true;
                c.sparkTimer=0;
                resetFirstAtLeast(c.frameCounts, 15);
                c.hitPoints-= world.attackPower;
                if (c.hitPoints<= 0 && c.state < 2) {
                    c.state = 2;
                    c.deathTimer= 0;
                    world.experience +=c.xpReward*GameCanvas.saveData[1];
                    world.checkLevelUp();
                }
            }
        }
    }
    /////////////////////////////////幽灵/////////////////////////////////////////////
public final void collideGhost(Enemy4 g) {
    // 获取判定框
    if(!facingLeft){
    // Same pattern for Enemy4, using hitPoints, state and frameDurations.
    bounds  = animation.getBoundsB(tileId);}
    else {
        bounds = animation.getBoundsB(tileId);
        int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
        bounds [0] = bounds [0] + centerX;
        bounds [2] = bounds [2] + centerX;
    }
    //碰撞? right+ left- bounds+
    int[] mBox = g.getBounds();
    if (!(bounds[0]+ x <= mBox[2]+ g.screenX&&
            bounds[2] + x >= mBox[0]+ g.screenX)    ||
            !(bounds[1] + y <= mBox[3]+ g.screenY &&
                    bounds[3] + y >= mBox[1]+ g.screenY)) {
        g.hitFlag=false;
    }else {
        if(!g.hitFlag){
        g.hitFlag=true;
            g.sparkTimer=0;
            resetFirstAtLeast(g.frameDurations, 15);
        g.hitPoints-= world.attackPower;
        if (g.hitPoints<= 0 && g.state < 2) {
            g.state = 2;
            g.deathTimer=0;
            world.experience+=g.xpReward*GameCanvas.saveData[1];
            world.checkLevelUp();

        }}
    }
}
/////////////////////////////////飞行鸟人/////////////////////////////////////////////
public final void collideFlyer(PatrollingSprite f) {
    // 获取判定框
    if(!facingLeft){
    // Same pattern for PatrollingSprite, using hitPoints, state and frameCounts.
    bounds  = animation.getBoundsB(tileId);}
    else {
        bounds = animation.getBoundsB(tileId);
        int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
        bounds [0] = bounds [0] + centerX;
        bounds [2] = bounds [2] + centerX;
    }
    //碰撞? right+ left- bounds+
    int[] mBox = f.getBounds();
    if (!(bounds[0]+ x <= mBox[2]+f.screenX &&
            bounds[2] + x >= mBox[0]+ f.screenX)  ||
            !(bounds[1] + y <= mBox[3]+ f.screenY &&
                    bounds[3] + y >= mBox[1]+ f.screenY)) {
        f.hitFlag=false;
    }else {
        if(!f.hitFlag){
        f.hitFlag=true;
            f.sparkTimer=0;
            resetFirstAtLeast(f.frameCounts, 15);
        f.hitPoints-= world.attackPower;
        if (f.hitPoints<= 0 && f.state < 2) {
            f.state = 2;
            f.deathTimer=0;
            world.experience+=f.xpReward*GameCanvas.saveData[1];
            world.checkLevelUp();
        }}
    }
}
    /////////////////////////////////棒子人/////////////////////////////////////////////
public final void collideSlime(Enemy3 m) {
    // 获取判定框
    int[] mBox = m.getBounds();
    // Enemy3 uses attacked as its once-per-contact flag and spawnIndex as its death marker: a kill
    // needs spawnIndex other than 1 and then sets it to 1, so experience is granted once.
    if(!facingLeft){
    bounds  = animation.getBoundsB(tileId);}
    else {
        bounds = animation.getBoundsB(tileId);
        int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
        bounds [0] = bounds [0] + centerX;
        bounds [2] = bounds [2] + centerX;
    }

    if (!(bounds[0] + x <= mBox[2]+m.screenX &&
                                   bounds[2] + x >= mBox[0]+m.screenX)
        ||
          !(bounds[1] + y <= mBox[3]+m.screenY &&
                                   bounds[3] + y >= mBox[1]+m.screenY)
    )
    { m.attacked=false;

    }else{
        if(!m.attacked){
          //无敌帧
        m.attacked=true;
        m.sparkTimer=0;
        m.hitPoints-= world.attackPower;
        resetFirstAtLeast(m.healthLevels, 15);
        if (m.hitPoints<= 0 && m.spawnIndex!= 1) {
            m.spawnIndex= 1;
            m.deathTimer= 0;
            world.experience+=m.xpReward*GameCanvas.saveData[1];
            world.checkLevelUp();
        }}
    }
}
    /////////////////////////////////GOLEM/////////////////////////////////////////////
    public final void collideGolem(BouncingSprite g) {
        // 获取判定框
        int[] mBox = g.getBounds();
        // Same pattern for BouncingSprite, using hitPoints, state and frameCounts.
        if(!facingLeft){
        bounds  = animation.getBoundsB(tileId);}
        else {
            bounds = animation.getBoundsB(tileId);
            int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
            bounds [0] = bounds [0] + centerX;
            bounds [2] = bounds [2] + centerX;
        }
        //碰撞? right+ left- bounds+
        if (!(bounds[0]+ x <= mBox[2]+ g.screenX &&
                bounds[2] + x >= mBox[0]+ g.screenX)||
        !(bounds[1] + y <= mBox[3]+ g.screenY &&
                bounds[3] + y >= mBox[1]+ g.screenY))
        {g.hitFlag = false;
        }
        else {
            if(!g.hitFlag){
            //是否收到攻击过//无敌帧
            g.hitFlag=true;
                g.sparkTimer=0;
                g.hitPoints-= world.attackPower;
            resetFirstAtLeast(g.frameCounts, 15);
                    if (g.state < 2&& g.hitPoints<=0) {
                        g.state = 2;
                        g.deathTimer=0;
                        world.experience += g.xpReward * GameCanvas.saveData[1];
                        world.checkLevelUp();
                    }
                }
        }
    }

/////////////////////////////////蜘蛛/////////////////////////////////////////////
    public final void collideSpider(Enemy g) {
        // 获取判定框
        int[] mBox = g.getFrameBox();
        // Enemy's box comes from getFrameBox and is offset by worldX and worldY, while this
        // sprite's box is still offset by its screen point x and y.
        if(!facingLeft){
            bounds  = animation.getBoundsB(tileId);}
        else {
            bounds = animation.getBoundsB(tileId);
            int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
            bounds [0] = bounds [0] + centerX;
            bounds [2] = bounds [2] + centerX;
        }
        //碰撞? right+ left- bounds+
        if (!(bounds[0]+ x <= mBox[2]+ g.worldX  &&
                bounds[2] + x >= mBox[0]+ g.worldX  )||
                !(bounds[1] + y <= mBox[3]+ g.worldY &&
                        bounds[3] + y >= mBox[1]+ g.worldY  ))
        {g.hitFlag = false;}
        else {
            if(!g.hitFlag){
                //是否收到攻击过//无敌帧
                g.hitFlag=true;
                g.sparkTimer=0;
                g.hitPoints-= world.attackPower;
                resetFirstAtLeast(g.hitLog, 15);
                if (g.hitPoints<=0 && g.state < 2) {
                    g.state = 2;
                    g.deathTimer=0;
                    world.experience += g.xpReward * GameCanvas.saveData[1];
                    world.checkLevelUp();
                }
            }
        }

    }
/////////////////////////////////炮台/////////////////////////////////////////////
    public final void collideTurret(Enemy2 t) {
        // 获取判定框
        int[] mBox = t.getBounds();
        // Enemy2 is placed by positionX and positionY, marks death with mode 2, and has its
        // damageTaken entries reset by resetFirstAtLeast.
        if(!facingLeft){
            bounds  = animation.getBoundsB(tileId);}
        else {
            bounds = animation.getBoundsB(tileId);
            int centerX = -2 * bounds[0] - (bounds[2] - bounds[0]);
            bounds [0] = bounds [0] + centerX;
            bounds [2] = bounds [2] + centerX;
        }
        //碰撞? right+ left- bounds+
        if (!(bounds[0]+ x <= mBox[2]+ t.positionX &&
                bounds[2] + x >= mBox[0] + t.positionX)||
                !(bounds[1] + y <= mBox[3]+ t.positionY &&
                        bounds[3] + y >= mBox[1] + t.positionY))
        {        t.hitFlag = false;     }
        else {
            if(!t.hitFlag){
                //是否收到攻击过//无敌帧
                t.hitFlag=true;
                t.sparkTimer=0;
                t.hitPoints-= world.attackPower;
                resetFirstAtLeast(t.damageTaken, 15);
                if (t.hitPoints<=0 && t.mode < 2) {
                    t.mode = 2;
                    t.deathTimer=0;
                    world.experience += t.xpReward * GameCanvas.saveData[1];
                    world.checkLevelUp();
                }
            }
        }
    }



}
