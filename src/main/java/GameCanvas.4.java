import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布：关卡加载、存档、天气效果与场景精灵的更新和绘制
 */
public final class GameCanvas extends GameCanvas2 {
    public int currentState;
    public int introState = 0;
    // 关卡出入口，玩家在其上按键时切换场景
    public Portal[] actors;
    // 装载进度帧
    public int frame = 0;
    // 装载完成标记
    public boolean paused;
    public TileMap tileMap;
    public Image[][] tileImages = null;
    public Image bgImage;
    public Image flashImage;
    public Animator playerAnim;
    public Player player;
    public AnimData attackAnim;
    public CollisionHandler dialog;
    public static int tickCount;
    public static boolean debugMode;
    public Animator hudRenderer;
    public AnimData coinAnim;
    public Image coinImage2;
    public Effect chuxianEffect;
    public Image bushImage;
    public Caster camera;
    public Image fashiImage;
    public Slime[] enemies;
    public Monster[] items3;
    public Image enemyImage;
    public AnimData enemyAnim;
    public Image itemImage;
    public AnimData itemAnim;
    public Creature[] bossObjs;
    public Image bossImage;
    public AnimData bossAnim;
    public Ghost[] items2;
    public Image ghostImage;
    public AnimData ghostAnim;
    public Flyer[] bombs;
    public Image bingshiImage;
    public AnimData bingshiAnim;
    public Image jiangshiImage;
    public AnimData jiangshiAnim;
    public Golem[] jiangshiObjs;
    public Turret[] monsters;
    public Image monsterImage;
    public Spider[] bingshiObjs;
    public Camera camera2;
    public int animFrame;
    public int attackFrames;
    // 过场效果的阶段（0-3）
    public int transitionStep;
    // 雨雪粒子坐标
    public int[][] starPositions;
    public int[] starSpeedX;
    public int[] starSpeedY;
    public int chuxianDelay;
    public static int coinCount;
    public static int keyCount;
    public static int killCount;

    /**
     * Serializes the save as a flat run of ints with no tags or lengths, so the loader must read
     * the same fields in exactly this order and the slot arrays must keep their lengths; adding,
     * removing or reordering a write breaks every existing "continue" record.
     */
    private void saveState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // 写入存档数据：当前场景、玩家坐标与属性、以及各槽位
            out.writeInt(GameCanvas2.shopIndex);
            out.writeInt(GameCanvas2.saveSlot);
            out.writeInt(player.worldX);
            out.writeInt(player.worldY);
            out.writeInt(player.score);
            out.writeInt(player.health);
            out.writeInt(player.maxHealth);
            out.writeInt(player.displayHealth);
            out.writeInt(player.baseHealth);
            out.writeInt(player.level);
            out.writeInt(player.ammo);
            out.writeInt(player.coins);
            out.writeInt(player.experience);
            out.writeInt(player.xpToNextLevel);
            out.writeInt(player.deaths);
            // Each slot entry is written as two ints, index 0 then index 1, first the slot counts
            // and then the player's slots.
            for (int idx = 0; idx < super.slotCounts.length; idx++) {
                out.writeInt(super.slotCounts[idx][0]);
                out.writeInt(super.slotCounts[idx][1]);
            }
            for (int idx = 0; idx < player.slots.length; idx++) {
                out.writeInt(player.slots[idx][0]);
                out.writeInt(player.slots[idx][1]);
            }
            out.flush();
            // The byte array is taken after flush and before close, so the stored record already
            // holds every field written above.
            super.buffer = bytes.toByteArray();
            // 将存档数据保存到RMS存档记录
            ResourceLoader.accessRecordStore(false, super.buffer, "continue");
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用数字图片逐位绘制数值
     */
    private void drawNumber(Graphics graphics, int value, int x, int y) {
        Graphics target;
        Image numImage;
        int srcX;
        int srcY;
        int srcW;
        int srcH;
        int transform;
        int destX;
        // Values of 100000 and above use six glyphs; the leading digit is value / 100000, so
        // anything past 999999 gives a source row beyond the digit 9 glyph.
        if (value >= 100000) {
            graphics.drawRegion(super.numImage, 0, value / 100000 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100000 / 10000 * 10, 8, 10, 0, x + 8, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 10000 / 1000 * 10, 8, 10, 0, x + 16, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 1000 / 100 * 10, 8, 10, 0, x + 24, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 32, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 40;
        } else if (value >= 10000) {
            graphics.drawRegion(super.numImage, 0, value / 10000 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 10000 / 1000 * 10, 8, 10, 0, x + 8, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 1000 / 100 * 10, 8, 10, 0, x + 16, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 24, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 32;
        } else if (value >= 1000) {
            graphics.drawRegion(super.numImage, 0, value / 1000 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 1000 / 100 * 10, 8, 10, 0, x + 8, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 16, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 24;
        } else if (value >= 100) {
            graphics.drawRegion(super.numImage, 0, value / 100 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 8, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 16;
        } else if (value >= 10) {
            // A two-digit value starts at x+8 rather than x, so its ones digit lands at x+16, the
            // same column as a three-digit value.
            graphics.drawRegion(super.numImage, 0, value / 10 * 10, 8, 10, 0, x + 8, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 16;
        } else {
            // Zero and negative values both fall through to the 0 glyph drawn at x.
            if (value < 10 && value > 0) { target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; } 
            else { target = graphics; numImage = super.numImage; srcX = 0; srcY = 0; }
            srcW = 8; srcH = 10; transform = 0; destX = x;
        }
        // Anchor 20 is TOP|LEFT, so (destX, y) is the top-left corner of the glyph.
        target.drawRegion(numImage, srcX, srcY, srcW, srcH, transform, destX, y, 20);
    }

    /**
     * 按装备种类绘制对应的图标
     */
    private void drawIcon(Graphics graphics, int kind, int frame, int x, int y) {
        Graphics target;
        Image image;
        switch (kind) {
            case 1: graphics.drawRegion(super.daoImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 2: graphics.drawRegion(super.jianImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 3: graphics.drawRegion(super.armorImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 4: graphics.drawRegion(super.bootsImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 5: graphics.drawRegion(super.ringImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 6: graphics.drawRegion(super.necklaceImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 7: graphics.drawRegion(super.helmetImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            // Kinds 8 and 9 draw a whole image 10 pixels lower, with anchor 6 (LEFT|VCENTER). The
            // red colour set here only affects later primitive drawing, not drawImage.
            case 8: graphics.setColor(16711680); target = graphics; image = super.shadowImage; break;
            case 9: graphics.setColor(16711680); target = graphics; image = super.selectImage; break;
            default: return;
        }
        // Any other kind returns before this line, so target and image are always set when it
        // runs.
        target.drawImage(image, x, y + 10, 6);
    }

    private void drawOverlay(Graphics graphics) { updatePlayerAnim(graphics); drawEffects(graphics); drawSprites(graphics); }

    /**
     * 把未消失的场景对象交给HUD动画器并绘制
     */
    private void drawSprites(Graphics graphics) {
        hudRenderer.updateFacing();
        if (player.flyingFlag) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (!enemies[idx].dead) { hudRenderer.collideSlime(enemies[idx]); }
            }
            for (int idx = 0; idx < items3.length; idx++) {
                if (!items3[idx].hidden) { hudRenderer.collideMonster(items3[idx]); }
            }
            for (int idx = 0; idx < bossObjs.length; idx++) {
                if (!bossObjs[idx].attacking) { hudRenderer.collideCreature(bossObjs[idx]); }
            }
            for (int idx = 0; idx < items2.length; idx++) {
                if (!items2[idx].active) { hudRenderer.collideGhost(items2[idx]); }
            }
            for (int idx = 0; idx < bombs.length; idx++) {
                if (!bombs[idx].dead) { hudRenderer.collideFlyer(bombs[idx]); }
            }
            for (int idx = 0; idx < monsters.length; idx++) {
                if (!monsters[idx].collidedY) { hudRenderer.collideTurret(monsters[idx]); }
            }
            for (int idx = 0; idx < jiangshiObjs.length; idx++) {
                if (!jiangshiObjs[idx].dead) { hudRenderer.collideGolem(jiangshiObjs[idx]); }
            }
            for (int idx = 0; idx < bingshiObjs.length; idx++) {
                if (!bingshiObjs[idx].wasInRange) { hudRenderer.collideSpider(bingshiObjs[idx]); }
            }
            hudRenderer.render(graphics, coinImage2);
        } else {
            hudRenderer.reset();
        }
    }

    /**
     * 下雨或下雪时播放过场效果
     */
    private void drawEffects(Graphics graphics) { if (player.raining) { runTransition(graphics); } if (player.crouching) { runTransition(graphics); } }

    /**
     * 对所有未消失的场景对象做碰撞处理
     */
    private void updateSprites() { for (int idx = 0; idx < enemies.length; idx++) { if (!enemies[idx].dead) { dialog.handleHit(enemies[idx]); } } for (int idx = 0; idx < items3.length; idx++) { if (!items3[idx].hidden) { dialog.handleHit(items3[idx]); } } for (int idx = 0; idx < bossObjs.length; idx++) { if (!bossObjs[idx].attacking) { dialog.handleHit(bossObjs[idx]); } } for (int idx = 0; idx < items2.length; idx++) { if (!items2[idx].active) { dialog.handleHit(items2[idx]); } } for (int idx = 0; idx < bombs.length; idx++) { if (!bombs[idx].dead) { dialog.handleHit(bombs[idx]); } } for (int idx = 0; idx < monsters.length; idx++) { if (!monsters[idx].collidedY) { dialog.handleHit(monsters[idx]); } } for (int idx = 0; idx < jiangshiObjs.length; idx++) { if (!jiangshiObjs[idx].dead) { dialog.handleHit(jiangshiObjs[idx]); } } for (int idx = 0; idx < bingshiObjs.length; idx++) { if (!bingshiObjs[idx].wasInRange) { dialog.handleHit(bingshiObjs[idx]); } } }

    /**
     * 过场效果：出现、停留、雨雪与碰撞、消失四个阶段
     */
    private void runTransition(Graphics graphics) {
        // Advances one step per call. Step 1 lasts 7 calls because the counter is tested before
        // the increment. Step 2 lasts 22 calls, and then the counter is reset to 0 for the next
        // step.
        switch (transitionStep) {
            case 0:
                chuxianEffect.update(); chuxianEffect.draw(graphics, bushImage);
                // Switching the effect to animation 1 before step 3 makes step 3 play it out and
                // return to step 0.
                if (chuxianEffect.animDone) { transitionStep = 1; chuxianEffect.setAnim(1); }
                break;
            case 1:
                camera.updatePosition(); camera.render(graphics, fashiImage);
                if (dialog.counter++ > 5) { dialog.counter = 0; transitionStep = 2; }
                break;
            case 2:
                camera.updatePosition(); camera.render(graphics, fashiImage);
                if (player.raining) { drawRain(graphics); }
                if (player.crouching) { drawSnow(graphics); }
                // attackDamage is used here as a tick counter. CollisionHandler.paused is true on
                // one call out of every attackFrames + 1, then the counter restarts at 0.
                player.attackDamage++;
                boolean flag;
                if (player.attackDamage > attackFrames) { player.attackDamage = 0; flag = true; } else { flag = false; }
                CollisionHandler.paused = flag;
                // Collisions run only in step 2, while the rain or snow is on screen.
                updateSprites();
                if (dialog.counter++ > 20) { dialog.counter = 0; transitionStep = 3; }
                break;
            case 3:
                chuxianEffect.update(); chuxianEffect.draw(graphics, bushImage);
                // Clearing both weather flags ends the effect, so drawEffects stops calling this
                // until a flag is set again.
                if (chuxianEffect.animDone) { transitionStep = 0; player.raining = false; player.crouching = false; }
                break;
        }
    }

    /**
     * 随机分布粒子位置
     */
    private void initStars() { for (int idx = 0; idx < 50; idx++) { starPositions[idx][0] = ResourceLoader.randomInt(0, 240); starPositions[idx][1] = ResourceLoader.randomInt(0, 320); } }

    /**
     * 绘制斜向下落的雨线，出屏后回绕
     */
    private void drawRain(Graphics graphics) {
        graphics.setColor(16777215);
        for (int idx = 0; idx < 50; idx++) {
            graphics.drawLine(starPositions[idx][0], starPositions[idx][1], starPositions[idx][0] - starSpeedX[idx], starPositions[idx][1] + starSpeedY[idx]);
            starPositions[idx][0] -= chuxianDelay; starPositions[idx][1] += chuxianDelay;
            // Wrapping by one screen width or height keeps the drops on screen, as long as
            // chuxianDelay stays below 240.
            if (starPositions[idx][0] < 0) { starPositions[idx][0] += 240; }
            if (starPositions[idx][1] > 320) { starPositions[idx][1] -= 320; }
        }
    }

    /**
     * 随机分布雨滴位置并设定雨线长度
     */
    private void initRain() { for (int idx = 0; idx < 50; idx++) { starPositions[idx][0] = ResourceLoader.randomInt(0, 480); starPositions[idx][1] = ResourceLoader.randomInt(0, 320); starSpeedX[idx] = (idx + 10) * 3 / 4; starSpeedY[idx] = (idx + 10) * 4 / 4; } }

    /**
     * 绘制左右飘动下落的雪花，出屏后回绕
     */
    private void drawSnow(Graphics graphics) {
        graphics.setColor(16777215);
        for (int idx = 0; idx < 50; idx++) {
            graphics.fillRect(starPositions[idx][0], starPositions[idx][1], 2, 3);
            // The horizontal jitter makes flakes sway, while the vertical fall is the same
            // chuxianDelay as the rain.
            starPositions[idx][0] += ResourceLoader.randomInt(-3, 3); starPositions[idx][1] += chuxianDelay;
            if (starPositions[idx][0] < 0) { starPositions[idx][0] += 240; }
            if (starPositions[idx][0] > 240) { starPositions[idx][0] -= 240; }
            if (starPositions[idx][1] > 320) { starPositions[idx][1] -= 320; }
        }
    }

    /**
     * 把未消失的场景对象交给玩家动画器并更新
     */
    private void updatePlayerAnim(Graphics graphics) {
        playerAnim.updateFacing();
        if (player.pendingTurn) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (!enemies[idx].dead) { playerAnim.collideSlime(enemies[idx]); }
            }
            for (int idx = 0; idx < items3.length; idx++) {
                if (!items3[idx].hidden) { playerAnim.collideMonster(items3[idx]); }
            }
            for (int idx = 0; idx < bossObjs.length; idx++) {
                if (!bossObjs[idx].attacking) { playerAnim.collideCreature(bossObjs[idx]); }
            }
            for (int idx = 0; idx < items2.length; idx++) {
                if (!items2[idx].active) { playerAnim.collideGhost(items2[idx]); }
            }
            for (int idx = 0; idx < bombs.length; idx++) {
                if (!bombs[idx].dead) { playerAnim.collideFlyer(bombs[idx]); }
            }
            for (int idx = 0; idx < monsters.length; idx++) {
                if (!monsters[idx].collidedY) { playerAnim.collideTurret(monsters[idx]); }
            }
            for (int idx = 0; idx < jiangshiObjs.length; idx++) {
                if (!jiangshiObjs[idx].dead) { playerAnim.collideGolem(jiangshiObjs[idx]); }
            }
            for (int idx = 0; idx < bingshiObjs.length; idx++) {
                if (!bingshiObjs[idx].wasInRange) { playerAnim.collideSpider(bingshiObjs[idx]); }
            }
            playerAnim.update();
        } else {
            playerAnim.reset();
        }
    }

    /**
     * 玩家站在出入口上按键时切换场景
     */
    private void checkTriggers() {
        for (int idx = 0; idx < actors.length; idx++) {
            if (Camera.isAtLeft() && (((GameCanvas2) this).wasKeyPressed((byte) 10) || ((GameCanvas2) this).wasKeyPressed((byte) 4)) && actors[idx].overlapsLeftHalf(player)) {
                // Copies the portal's target into the shared stage fields before the state change,
                // so the loading state reads them.
                super.stageNumber = actors[idx].enterCount; super.playerLevel = actors[idx].exitCount; super.difficulty = actors[idx].state;
                // Stage 6, entry 2 with fewer than 9 deaths goes to state 20 unless slots 3 and 4
                // hold exactly 5,6 and 6,6. Otherwise a different scene goes to state 10, and the
                // same scene goes to state 7.
                if (super.stageNumber == 6 && super.playerLevel == 2 && player.deaths < 9 && (super.slotCounts[3][0] != 5 || super.slotCounts[3][1] != 6 || super.slotCounts[4][0] != 6 || super.slotCounts[4][1] != 6)) { ((GameCanvas2) this).setState((byte) 20); }
                else if (GameCanvas2.shopIndex != super.stageNumber) { ((GameCanvas2) this).setState((byte) 10); }
                else { ((GameCanvas2) this).setState((byte) 7); }
            }
            if (Camera.isAtRight() && (((GameCanvas2) this).wasKeyPressed((byte) 12) || ((GameCanvas2) this).wasKeyPressed((byte) 6)) && actors[idx].overlapsRightHalf(player)) {
                super.stageNumber = actors[idx].enterCount; super.playerLevel = actors[idx].exitCount; super.difficulty = actors[idx].state;
                if (super.stageNumber == 6 && super.playerLevel == 2 && player.deaths < 9 && (super.slotCounts[3][0] != 5 || super.slotCounts[3][1] != 6 || super.slotCounts[4][0] != 6 || super.slotCounts[4][1] != 6)) { ((GameCanvas2) this).setState((byte) 20); }
                else if (GameCanvas2.shopIndex != super.stageNumber) { ((GameCanvas2) this).setState((byte) 10); }
                else { ((GameCanvas2) this).setState((byte) 7); }
            }
        }
    }

    /**
     * 分帧装载关卡并绘制进度条
     */
    private void drawLoading(Graphics graphics, int shop, int slot, int stage) {
        switch (frame) {
            case 0:
                // 释放资源
                releaseScrollImages(); releasePlateImage(); releaseHudFields(); releaseTileImages(); releaseSpriteImages(); releaseItems(); releaseAnimImages(); releaseArrays(); releaseHandles(); break;
            case 1:
                // The scene index and slot must be set before loadLevelImages and loadTiles, which
                // depend on them.
                GameCanvas2.shopIndex = shop; GameCanvas2.saveSlot = slot; loadLevelImages(); loadTiles(); break;
            case 2:
                setupLevel(); break;
            case 3:
                loadStageData(false); break;
            case 4:
                // 创建玩家动画器，并把玩家放到目标出入口的位置
                playerAnim = new Animator(attackAnim, camera2, player); initStageActors();
                for (int idx = 0; idx < actors.length; idx++) {
                    if (actors[idx].state == stage) { player.worldX = actors[idx].left + actors[idx].width / 2; player.worldY = actors[idx].top + actors[idx].height; player.map = tileMap; }
                }
                break;
            case 5:
                // 重置相机偏移与计数，并让相机跟随玩家
                Camera.offsetX = 0; Camera.offsetY = 0; coinCount = 0; keyCount = 0; killCount = 0;
                // The camera follows the player only after the player has been placed in step 4.
                camera2.follow(player.worldX, player.worldY, 80, 80);
                player.setScreenOffset(Camera.getOffsetX(), Camera.getFocusY()); break;
            case 6: System.gc(); break;
            // Setting paused at frame 12 makes this same call reset frame to 0 and switch to state
            // 3 without drawing, so the next load starts from step 0.
            case 12: paused = true; break;
        }
        if (paused) { frame = 0; paused = false; ((GameCanvas2) this).setState((byte) 3); return; }
        frame++;
        graphics.setColor(0); graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215); graphics.drawString("装载中……", 120, 60, 17);
        // The bar grows 10 pixels per frame and is capped at 100 pixels from frame 10 on.
        graphics.fillRect(70, 150, (frame > 10 ? 10 : frame) * 10, 5);
    }

    /**
     * 绘制各类场景对象的动画，动画帧在0-5之间循环
     */
    private void drawAnimations(Graphics graphics) {
        if (animFrame >= 6) { animFrame = 0; }
        drawEffects2(graphics); drawEnemies(graphics); drawDebris(graphics); drawPickups(graphics); drawBombs(graphics); drawTurrets(graphics); drawMonsters(graphics); drawWalkers(graphics); animFrame++;
    }

    /**
     * 按状态更新并绘制怪物：移动、受击数字、闪光与消失
     */
    private void drawMonsters(Graphics graphics) {
        for (int idx = 0; idx < monsters.length; idx++) {
            if (!monsters[idx].collidedY) {
                switch (monsters[idx].mode) {
                    case 0:
                        monsters[idx].update(); monsters[idx].draw(graphics, bingshiImage);
                        int pick = ResourceLoader.randomInt(0, monsters[idx].hitboxOffsets.length - 1);
                        // chaseSpeed counts the 6 frames of the hit spark, which is drawn at a
                        // random hitbox offset with anchor 33 (HCENTER|BOTTOM).
                        if (monsters[idx].chaseSpeed < 6) { drawFrame(graphics, monsters[idx].chaseSpeed, bgImage, monsters[idx].posX + monsters[idx].hitboxOffsets[pick][0], monsters[idx].posY + monsters[idx].hitboxOffsets[pick][1], 33); monsters[idx].chaseSpeed++; }
                        for (int hitIdx = 0; hitIdx < monsters[idx].damageTaken.length; hitIdx++) {
                            // Each damage counter rises by 2 per frame until it reaches 15, so a
                            // number starting at 0 floats upward over 8 frames (0 to 14).
                            if (monsters[idx].damageTaken[hitIdx] < 15) {
                                GameCanvas owner; Graphics target; int startX; int startY; int offset; 
                                if (!player.crouching && !player.raining) {
                                    owner = this; target = graphics; startX = monsters[idx].posX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = player.jumpStrength; 
                                } else { 
                                    // While rain or snow is active, the floating number shows 10
                                    // instead of the player's jumpStrength.
                                    owner = this; target = graphics; startX = monsters[idx].posX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = 10; 
                                }
                                owner.drawNumber2(target, startX, startY, offset);
                            }
                        }
                        break;
                    case 1:
                        monsters[idx].checkPlayerHit(); monsters[idx].draw(graphics, bingshiImage);
                        int pick2 = ResourceLoader.randomInt(0, monsters[idx].hitboxOffsets.length - 1);
                        if (monsters[idx].chaseSpeed < 6) { drawFrame(graphics, monsters[idx].chaseSpeed, bgImage, monsters[idx].posX + monsters[idx].hitboxOffsets[pick2][0], monsters[idx].posY + monsters[idx].hitboxOffsets[pick2][1], 33); monsters[idx].chaseSpeed++; }
                        for (int hitIdx = 0; hitIdx < monsters[idx].damageTaken.length; hitIdx++) {
                            if (monsters[idx].damageTaken[hitIdx] < 15) {
                                GameCanvas owner; Graphics target; int startX; int startY; int offset; 
                                if (!player.crouching && !player.raining) {
                                    owner = this; target = graphics; startX = monsters[idx].posX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = player.jumpStrength; 
                                } else { 
                                    owner = this; target = graphics; startX = monsters[idx].posX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = 10; 
                                }
                                owner.drawNumber2(target, startX, startY, offset);
                            }
                        }
                        break;
                    case 2:
                        // The flash frame 3 switches the monster to mode 3; wanderSpeed still ends
                        // at 4, so the flash is not replayed.
                        if (monsters[idx].wanderSpeed < 4) { drawFrameRegion(graphics, flashImage, monsters[idx].wanderSpeed, monsters[idx].posX, monsters[idx].posY, 33); if (monsters[idx].wanderSpeed == 3) { monsters[idx].mode = 3; } monsters[idx].wanderSpeed++; }
                        break;
                    case 3:
                        // collidedY is set once checkContact succeeds, which makes every loop here
                        // skip this monster afterwards.
                        drawEffect(graphics, monsters[idx].posX, monsters[idx].posY); monsters[idx].resetPosition(); if (monsters[idx].checkContact()) { monsters[idx].collidedY = true; }
                        break;
                }
            }
        }
    }

}
