import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2
{
    public int introState = 0;
    public TileMap tileMap;
    public Image[][] tileImages = null;
    public Image bgImage;
    public Player player ;
    public static boolean debugMode;
    public Image flashImage;
    public Image coinImage;
    public Image boxSheet;
    public Enemy4[] items2;
    public Image moneyImage;
    public PatrollingSprite[] bombs;
    public int frame = 0, animFrame, frameCount;
    public boolean paused;
    public CollisionHandler dialog;
    public static int frameCounter = 0;
    public Image waterImage;
    public Image bridgeImage;
    public Image bingshiImage;
    public Enemy[] bingshiObjs;
    public Image fireImage;
    public BouncingSprite[] jiangshiObjs;
    public Animator hudRenderer;
    public SpriteData frontLayer;
    public Bullet[] items3;
    public Image boss1Image;
    public Image bombSheet;
    public ChaserSprite[] bossObjs;
    public SpriteData label;
    public SpriteData groundLayer;
    public SpriteData backLayer;
    public Image cloudBackImage;
    public Zone[] actors;

    /**
     * Runs each turret's per-frame state machine, selected by hitOffsets: 0 and 1 draw the body, 2
     * plays a four-frame flash, and 3 shows the effect until tick() reports done. Once wasInRange
     * is set the turret is hidden and respawns after 50 frames.
     */
    private void drawTurrets(Graphics g) {
        int r;
        for (int i = 0; i < this.bingshiObjs.length; ++i) {
            if (!this.bingshiObjs[i].wasInRange) {
                switch (this.bingshiObjs[i].hitOffsets) {
                    case 0: {
                        this.bingshiObjs[i].update();
                        this.bingshiObjs[i].render(g, this.fireImage);
                        break;
                    }
                    case 1: {
                        this.bingshiObjs[i].getFrameBox();
                        this.bingshiObjs[i].render(g, this.fireImage);
                        // Picks one of the sizeW offsets at random each frame, so the burst
                        // jitters between preset points. The same column [0] is used for both x
                        // and y here.
                        r = RandomUtil.randomInt(0, this.bingshiObjs[i].sizeW.length - 1);
                        // frameTimer counts the burst frames from 0 to 5, then stops drawing. A
                        // respawn sets it to 6, so the burst stays off until something else lowers
                        // it.
                        if (this.bingshiObjs[i].frameTimer < 6) {
                            drawFrame(g, this.bingshiObjs[i].frameTimer, this.bgImage, this.bingshiObjs[i].worldX + this.bingshiObjs[i].sizeW[r][0], this.bingshiObjs[i].worldY + this.bingshiObjs[i].sizeW[r][0], 33);
                            final Enemy enemy = this.bingshiObjs[i];
                            ++enemy.frameTimer;
                        }
                        for (int j = 0; j < this.bingshiObjs[i].hitLog.length; ++j) {
                            // Each hitLog slot is a rising damage number. It climbs 2 px per frame
                            // until it reaches 15, about 8 frames from 0, and a slot holding 15 or
                            // more is not drawn.
                            if (this.bingshiObjs[i].hitLog[j] < 15) {
                                // The number shown is the player's jumpStrength normally, and a
                                // flat 10 while crouching or boosted.
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.bingshiObjs[i].worldX, this.bingshiObjs[i].attack() - (this.bingshiObjs[i].hitLog[j] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.bingshiObjs[i].worldX, this.bingshiObjs[i].attack() - (this.bingshiObjs[i].hitLog[j] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.bingshiObjs[i].collisionBox < 4) {
                            drawFrame(g, this.bingshiObjs[i].collisionBox, this.flashImage, this.bingshiObjs[i].worldX, this.bingshiObjs[i].worldY, 33);
                            // The state changes on the last of the four flash frames, 0 to 3, so
                            // state 3 begins on the next frame.
                            if (this.bingshiObjs[i].collisionBox == 3) {
                                this.bingshiObjs[i].setState(3);
                            }
                            final Enemy enemy2 = this.bingshiObjs[i];
                            ++enemy2.collisionBox;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.bingshiObjs[i].worldX, this.bingshiObjs[i].worldY);
                        this.bingshiObjs[i].checkTrigger();
                        if (this.bingshiObjs[i].tick()) {
                            this.bingshiObjs[i].wasInRange = true;
                            break;
                        }
                        break;
                    }
                }
                // Prints the current state of every turret that is not hidden, once per frame.
                System.out.println(this.bingshiObjs[i].hitOffsets);
            }
            else {
                // facing serves as the respawn countdown while the turret is hidden. The reset
                // values below put it back in state 0 with all damage numbers and the burst turned
                // off.
                final Enemy enemy3 = this.bingshiObjs[i];
                ++enemy3.facing;
                if (this.bingshiObjs[i].facing > 50) {
                    this.bingshiObjs[i].setState(0);
                    this.bingshiObjs[i].facing = 0;
                    this.bingshiObjs[i].wasInRange = false;
                    this.bingshiObjs[i].timeout = 30;
                    this.bingshiObjs[i].frameTimer = 6;
                    for (int k = 0; k < this.bingshiObjs[i].hitLog.length; ++k) {
                        this.bingshiObjs[i].hitLog[k] = 15;
                    }
                }
            }
        }
    }
    
    /**
     * Follows the same four-state cycle as the turrets, keyed on baseX, but the burst offsets use
     * both state[r][0] and state[r][1]. A walker stays dead once attackIfClose() succeeds, since
     * this method never revives it.
     */
    private void drawWalkers(final Graphics g) {
        for (int i = 0; i < this.bombs.length; ++i) {
            if (!this.bombs[i].dead) {
                switch (this.bombs[i].baseX) {
                    case 0: {
                        this.bombs[i].update();
                        this.bombs[i].draw(g, this.bingshiImage);
                        for (int k = 0; k < this.bombs[i].frameCounts.length; ++k) {
                            if (this.bombs[i].frameCounts[k] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getBounds() - (this.bombs[i].frameCounts[k] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getBounds() - (this.bombs[i].frameCounts[k] += 2), 10);
                                }
                            }
                        }
                        final int r = RandomUtil.randomInt(0, this.bombs[i].state.length - 1);
                        if (this.bombs[i].frameTable < 6) {
                            drawFrame(g, this.bombs[i].frameTable, this.bgImage, this.bombs[i].screenX + this.bombs[i].state[r][0], this.bombs[i].screenY + this.bombs[i].state[r][1], 33);
                            final PatrollingSprite patrollingSprite = this.bombs[i];
                            ++patrollingSprite.frameTable;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.bombs[i].snapToPosition();
                        this.bombs[i].getCenterY();
                        final PatrollingSprite patrollingSprite2 = this.bombs[i];
                        // patrolOffset cycles 0, 1, 2 and picks one of three 32 px tall rows from
                        // bombSheet, drawn 56 px below animSpeed's position with the idleTicks
                        // transform.
                        ++patrollingSprite2.patrolOffset;
                        if (this.bombs[i].patrolOffset >= 3) {
                            this.bombs[i].patrolOffset = 0;
                        }
                        g.drawRegion(this.bombSheet, 0, this.bombs[i].patrolOffset * 32, 40, 32, this.bombs[i].idleTicks, this.bombs[i].animSpeed.x, this.bombs[i].animSpeed.y + 56, 20);
                        this.bombs[i].draw(g, this.bingshiImage);
                        for (int l = 0; l < this.bombs[i].frameCounts.length; ++l) {
                            if (this.bombs[i].frameCounts[l] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getBounds() - (this.bombs[i].frameCounts[l] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getBounds() - (this.bombs[i].frameCounts[l] += 2), 10);
                                }
                            }
                        }
                        final int r2 = RandomUtil.randomInt(0, this.bombs[i].state.length - 1);
                        if (this.bombs[i].frameTable < 6) {
                            drawFrame(g, this.bombs[i].frameTable, this.bgImage, this.bombs[i].screenX + this.bombs[i].state[r2][0], this.bombs[i].screenY + this.bombs[i].state[r2][1], 33);
                            final PatrollingSprite patrollingSprite3 = this.bombs[i];
                            ++patrollingSprite3.frameTable;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.bombs[i].patrolRange < 4) {
                            drawFrame(g, this.bombs[i].patrolRange, this.flashImage, this.bombs[i].screenX, this.bombs[i].screenY, 33);
                            if (this.bombs[i].patrolRange == 3) {
                                this.bombs[i].setAnim(3);
                            }
                            final PatrollingSprite patrollingSprite4 = this.bombs[i];
                            ++patrollingSprite4.patrolRange;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.bombs[i].screenX, this.bombs[i].screenY);
                        this.bombs[i].isOnScreen();
                        if (this.bombs[i].attackIfClose()) {
                            this.bombs[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The bouncing sprites switch on their own state field, and their flash runs five frames
     * (animSpeed 0 to 4) where the other kinds run four.
     */
    private void drawBombs(final Graphics g) {
        for (int i = 0; i < this.jiangshiObjs.length; ++i) {
            if (!this.jiangshiObjs[i].dead) {
                switch (this.jiangshiObjs[i].state) {
                    case 0: {
                        this.jiangshiObjs[i].update();
                        this.jiangshiObjs[i].draw(g, this.cloudBackImage);
                        final int r = RandomUtil.randomInt(0, this.jiangshiObjs[i].frameTable.length - 1);
                        if (this.jiangshiObjs[i].walkSpeed < 6) {
                            drawFrame(g, this.jiangshiObjs[i].walkSpeed, this.bgImage, this.jiangshiObjs[i].screenX + this.jiangshiObjs[i].frameTable[r][0], this.jiangshiObjs[i].screenY + this.jiangshiObjs[i].frameTable[r][1], 33);
                            final BouncingSprite bouncingSprite = this.jiangshiObjs[i];
                            ++bouncingSprite.walkSpeed;
                        }
                        for (int k = 0; k < this.jiangshiObjs[i].frameCounts.length; ++k) {
                            if (this.jiangshiObjs[i].frameCounts[k] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[k] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.jiangshiObjs[i].onHit();
                        this.jiangshiObjs[i].draw(g, this.cloudBackImage);
                        final int r2 = RandomUtil.randomInt(0, this.jiangshiObjs[i].frameTable.length - 1);
                        if (this.jiangshiObjs[i].walkSpeed < 6) {
                            drawFrame(g, this.jiangshiObjs[i].walkSpeed, this.bgImage, this.jiangshiObjs[i].screenX + this.jiangshiObjs[i].frameTable[r2][0], this.jiangshiObjs[i].screenY + this.jiangshiObjs[i].frameTable[r2][1], 33);
                            final BouncingSprite bouncingSprite2 = this.jiangshiObjs[i];
                            ++bouncingSprite2.walkSpeed;
                        }
                        for (int l = 0; l < this.jiangshiObjs[i].frameCounts.length; ++l) {
                            if (this.jiangshiObjs[i].frameCounts[l] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[l] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[l] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.jiangshiObjs[i].animSpeed < 5) {
                            drawFrame(g, this.jiangshiObjs[i].animSpeed, this.flashImage, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].screenY, 33);
                            if (this.jiangshiObjs[i].animSpeed == 4) {
                                this.jiangshiObjs[i].state = 3;
                            }
                            final BouncingSprite bouncingSprite3 = this.jiangshiObjs[i];
                            ++bouncingSprite3.animSpeed;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].screenY);
                        this.jiangshiObjs[i].snapToPosition();
                        if (this.jiangshiObjs[i].attackIfClose()) {
                            this.jiangshiObjs[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Handles pickups only while active is false. The renderPickup overlay below is checked on its
     * own, so it still draws after the pickup is collected.
     */
    private void drawPickups(final Graphics g) {
        for (int i = 0; i < this.items2.length; ++i) {
            if (!this.items2[i].active) {
                this.items2[i].updatePosition();
                switch (this.items2[i].state) {
                    case 0: {
                        this.items2[i].update();
                        this.items2[i].render(g, this.boxSheet);
                        final int r = RandomUtil.randomInt(0, this.items2[i].hitOffsets.length - 1);
                        if (this.items2[i].moveSpeed < 6) {
                            drawFrame(g, this.items2[i].moveSpeed, this.bgImage, this.items2[i].screenX + this.items2[i].hitOffsets[r][0], this.items2[i].screenY + this.items2[i].hitOffsets[r][1], 33);
                            final Enemy4 enemy4 = this.items2[i];
                            ++enemy4.moveSpeed;
                        }
                        for (int k = 0; k < this.items2[i].frameDurations.length; ++k) {
                            if (this.items2[i].frameDurations[k] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[k] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.items2[i].checkStomp();
                        this.items2[i].draw(g, this.boxSheet);
                        final int r2 = RandomUtil.randomInt(0, this.items2[i].hitOffsets.length - 1);
                        if (this.items2[i].moveSpeed < 6) {
                            drawFrame(g, this.items2[i].moveSpeed, this.bgImage, this.items2[i].screenX + this.items2[i].hitOffsets[r2][0], this.items2[i].screenY + this.items2[i].hitOffsets[r2][1], 33);
                            final Enemy4 enemy4_2 = this.items2[i];
                            ++enemy4_2.moveSpeed;
                        }
                        for (int l = 0; l < this.items2[i].frameDurations.length; ++l) {
                            if (this.items2[i].frameDurations[l] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[l] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[l] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.items2[i].frameDelay < 4) {
                            drawFrame(g, this.items2[i].frameDelay, this.flashImage, this.items2[i].screenX, this.items2[i].screenY, 33);
                            if (this.items2[i].frameDelay == 3) {
                                this.items2[i].state = 3;
                            }
                            final Enemy4 enemy4_3 = this.items2[i];
                            ++enemy4_3.frameDelay;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.items2[i].screenX, this.items2[i].screenY);
                        if (this.items2[i].attackPlayer()) {
                            this.items2[i].active = true;
                            break;
                        }
                        break;
                    }
                }
            }
            if (this.items2[i].attacking) {
                this.items2[i].renderPickup(g, this.waterImage);
            }
        }
    }
    
    /**
     * The chasers' flash lasts 12 frames, with chaseDistance running 0 to 11. Each flash frame is
     * jittered horizontally by -20 to 20 px, and the effect is shifted by patrolOffset.
     */
    private void drawDebris(final Graphics g) {
        for (int i = 0; i < this.bossObjs.length; ++i) {
            if (!this.bossObjs[i].attacking) {
                this.bossObjs[i].updatePosition();
                switch (this.bossObjs[i].state) {
                    case 0: {
                        this.bossObjs[i].update();
                        this.bossObjs[i].draw(g, this.boss1Image);
                        final int r = RandomUtil.randomInt(0, this.bossObjs[i].frameTable.length - 1);
                        if (this.bossObjs[i].walkSpeed < 6) {
                            drawFrame(g, this.bossObjs[i].walkSpeed, this.bgImage, this.bossObjs[i].screenX + this.bossObjs[i].frameTable[r][0], this.bossObjs[i].screenY + this.bossObjs[i].frameTable[r][1], 33);
                            final ChaserSprite chaserSprite = this.bossObjs[i];
                            ++chaserSprite.walkSpeed;
                        }
                        for (int k = 0; k < this.bossObjs[i].frameCounts.length; ++k) {
                            if (this.bossObjs[i].frameCounts[k] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[k] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.bossObjs[i].onHit();
                        this.bossObjs[i].render(g, this.boss1Image);
                        final int r2 = RandomUtil.randomInt(0, this.bossObjs[i].frameTable.length - 1);
                        if (this.bossObjs[i].walkSpeed < 6) {
                            drawFrame(g, this.bossObjs[i].walkSpeed, this.bgImage, this.bossObjs[i].screenX + this.bossObjs[i].frameTable[r2][0], this.bossObjs[i].screenY + this.bossObjs[i].frameTable[r2][1], 33);
                            final ChaserSprite chaserSprite2 = this.bossObjs[i];
                            ++chaserSprite2.walkSpeed;
                        }
                        for (int l = 0; l < this.bossObjs[i].frameCounts.length; ++l) {
                            if (this.bossObjs[i].frameCounts[l] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[l] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[l] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.bossObjs[i].chaseDistance < 12) {
                            final int r3 = RandomUtil.randomInt(-20, 20);
                            drawFrame(g, this.bossObjs[i].chaseDistance, this.flashImage, this.bossObjs[i].screenX + r3 + this.bossObjs[i].patrolOffset, this.bossObjs[i].screenY, 33);
                            if (this.bossObjs[i].chaseDistance == 11) {
                                this.bossObjs[i].state = 3;
                            }
                            final ChaserSprite chaserSprite3 = this.bossObjs[i];
                            ++chaserSprite3.chaseDistance;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.bossObjs[i].screenX + this.bossObjs[i].patrolOffset, this.bossObjs[i].screenY);
                        if (this.bossObjs[i].tryHitHero()) {
                            this.bossObjs[i].attacking = true;
                            break;
                        }
                        break;
                    }
                }
            }
            if (this.bossObjs[i].hasMotion) {
                this.bossObjs[i].renderOverlay(g, this.waterImage);
            }
        }
    }
    
    private void drawEffect(final Graphics g, final int n, final int n2) {
        // Steps through six 11x11 frames stacked vertically, one per animFrame value; e.g.
        // animFrame 14 gives frame 2 at source y 22. Anchored at the centre of (n, n2).
        g.drawRegion(this.moneyImage, 0, this.animFrame % 6 * 11, 11, 11, 0, n, n2, 33);
    }
    
    /**
     * The bullets' burst lasts only two frames (speed 0 and 1) and always picks from the first
     * three hitOffsets rows, so hitOffsets needs at least three entries. The damage numbers here
     * are placed from getCenterX() rather than a Y value.
     */
    private void drawEnemies(final Graphics g) {
        int r2;
        for (int i = 0; i < this.items3.length; ++i) {
            if (!this.items3[i].hidden) {
                this.items3[i].updatePosition();
                switch (this.items3[i].phase) {
                    case 0: {
                        this.items3[i].update();
                        this.items3[i].render(g, this.coinImage);
                        if (this.items3[i].speed < 2) {
                            // The upper bound is assumed to be inclusive, matching the length - 1
                            // calls elsewhere, so r falls in 0..2.
                            final int r = RandomUtil.randomInt(0, 2);
                            drawFrame(g, this.items3[i].speed, this.bgImage, this.items3[i].screenX + this.items3[i].hitOffsets[r][0], this.items3[i].screenY + this.items3[i].hitOffsets[r][1], 33);
                            final Bullet bullet = this.items3[i];
                            ++bullet.speed;
                        }
                        for (int j = 0; j < this.items3[i].frameDurations.length; ++j) {
                            if (this.items3[i].frameDurations[j] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[j] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[j] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.items3[i].checkAttack();
                        this.items3[i].renderWithBounds(g, this.coinImage);
                        if (this.items3[i].speed < 2) {
                            r2 = RandomUtil.randomInt(0, 2);
                            drawFrame(g, this.items3[i].speed, this.bgImage, this.items3[i].screenX + this.items3[i].hitOffsets[r2][0], this.items3[i].screenY + this.items3[i].hitOffsets[r2][1], 33);
                            final Bullet bullet2 = this.items3[i];
                            ++bullet2.speed;
                        }
                        for (int k = 0; k < this.items3[i].frameDurations.length; ++k) {
                            if (this.items3[i].frameDurations[k] < 15) {
                                if (!this.player.crouching && !this.player.boosted) {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[k] += 2), this.player.jumpStrength);
                                }
                                else {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.items3[i].jumpHeight < 4) {
                            drawFrame(g, this.items3[i].jumpHeight, this.flashImage, this.items3[i].screenX, this.items3[i].screenY, 33);
                            if (this.items3[i].jumpHeight == 3) {
                                this.items3[i].phase = 3;
                            }
                            final Bullet bullet3 = this.items3[i];
                            ++bullet3.jumpHeight;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.items3[i].screenX, this.items3[i].screenY);
                        if (this.items3[i].checkPlayerTouch()) {
                            this.items3[i].hidden = true;
                            break;
                        }
                        break;
                    }
                }
            }
            if (this.items3[i].following) {
                this.items3[i].renderOverlay(g, this.bridgeImage);
            }
        }
    }
    
    // Draws one of two stacked 18x18 frames, picked by the counter's parity.
    private static void drawFrame(final Graphics g, final int shakeTimer, final Image src, final int x_dest, final int y_dest, final int anchor) {
        // Frames sit one above the other 18 px apart, so an even counter gives source y 0 and an
        // odd one gives 18. The anchor comes from the caller; every call here passes 33,
        // HCENTER|VCENTER.
        g.drawRegion(src, 0, shakeTimer % 2 * 18, 18, 18, 0, x_dest, y_dest, anchor);
    }
    
    // Draws a value of up to four digits from the 8x10 digit strip, left to right.
    private void drawNumber2(final Graphics g, final int n, final int n2, final int n3) {
        // The digit count is chosen by the value's magnitude, so no leading zeros are drawn.
        // Values of 10000 or more give n3 / 1000 >= 10, which reads past the tenth digit cell. A
        // negative value falls into the single-digit branch with a negative remainder.
        if (n3 >= 1000) {
            // Each digit cell in numImage is 10 px tall, so digit d starts at source y = d * 10;
            // e.g. 1234 gives rows 10, 20, 30 and 40. Digits advance 8 px to the right.
            g.drawRegion(super.numImage, 0, n3 / 1000 * 10, 8, 10, 0, n, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 1000 / 100 * 10, 8, 10, 0, n + 8, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 100 / 10 * 10, 8, 10, 0, n + 16, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n + 24, n2, 20);
        }
        else if (n3 >= 100) {
            g.drawRegion(super.numImage, 0, n3 / 100 * 10, 8, 10, 0, n, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 100 / 10 * 10, 8, 10, 0, n + 8, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n + 16, n2, 20);
        }
        else if (n3 >= 10) {
            g.drawRegion(super.numImage, 0, n3 / 10 * 10, 8, 10, 0, n, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n + 8, n2, 20);
        }
        else {
            // Anchor 20 is TOP|LEFT, so (n, n2) is the top-left corner of the first digit, unlike
            // the centred anchor 33 used for the effect frames.
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n, n2, 20);
        }
    }
    
}
