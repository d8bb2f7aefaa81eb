import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {
    public int introTimer;
    public int introState = 0;
    public Zone[] actors;
    public int frame = 0;
    public boolean paused;
    public TileMap tileMap;
    public Image[][] tileImages = null;
    public Image hitSparkImage;
    public Image deathImage;
    public Player player;
    public SpriteData playerSprite;
    public Image heroDeadImage;
    public Animator animator;
    public static int frameCounter;
    public static boolean debugMode;
    public Image appearImage;
    public AppearEffect chuxianEffect;
    public Image skillImage;
    public SpriteData skillSprite;
    public SkillEffect skillEffect;
    public Image monsterImage;
    public SpriteData monsterSprite;
    public Enemy3[] enemies;
    public Image enemyImage;
    public SpriteData missileSprite;
    public Missile[] missiles;
    public Image boltImage;
    public SpriteData boltSprite;
    public Bolt[] bolts;
    public Image itemImage;
    public SpriteData itemSprite;
    public Image hudImage;
    public Image particleImage;
    public Particle[] particles;
    private byte[] payCosts = new byte[]{1, 1, 2, 2, 2, 2, 1};
    private byte priceIndex;
    public int heroFrame;

    // Draw enemies with their hit sparks, damage numbers and death animation.
    private void drawEffects2(Graphics graphics) {
        // Every enemy in the array is visited, including removed ones, which are skipped; enemies
        // is assumed non-null with no null slots.
        for (int counter = 0; counter < enemies.length; ++counter) {
            if (!enemies[counter].removed) {
                switch (enemies[counter].mode) {
                    case 0:
                        // Live enemies are updated here during drawing, so the update rate follows
                        // the draw rate.
                        enemies[counter].update();
                        enemies[counter].draw(graphics, enemyImage);

                        // hitFrame counts up to 2, so the spark shows for two passes after each
                        // reset and then stays hidden until hitFrame is set below 2 again.
                        if (enemies[counter].hitFrame < 2) {
                            drawFrame(graphics, enemies[counter].hitFrame, hitSparkImage,
                                    enemies[counter].x, enemies[counter].y - 20, 33);
                            enemies[counter].hitFrame++;
                        }

                        // Each damage number rises 2 pixels a pass and is skipped once its offset
                        // reaches 15; the += in the call both moves the number and ages it, so it
                        // lasts 8 passes from 0 (0, 2, ..., 14, then 16).
                        for (int idx = 0; idx < enemies[counter].damageOffsets.length; ++idx) {
                            if (enemies[counter].damageOffsets[idx] >= 15) {
                                continue;
                            }

                            // While either skill is active the shown damage is a fixed 10;
                            // otherwise it is player.jumpStrength.
                            if (player.skillOneUsed || player.crouching) {
                                drawNumber2(graphics,
                                        enemies[counter].x,
                                        enemies[counter].getTop() - (enemies[counter].damageOffsets[idx] += 2),
                                        10);
                            } else {
                                drawNumber2(graphics,
                                        enemies[counter].x,
                                        enemies[counter].getTop() - (enemies[counter].damageOffsets[idx] += 2),
                                        player.jumpStrength);
                            }
                        }
                        break;
                    case 1:
                        // Death plays frames 0..3 once; removed is set on the frame drawn as 3, so
                        // the enemy vanishes on the next pass and deathFrame stops advancing at 4.
                        if (enemies[counter].deathFrame < 4) {
                            drawFrameRegion(graphics, this.deathImage, enemies[counter].deathFrame,
                                    enemies[counter].x, enemies[counter].y, 33);
                            if (enemies[counter].deathFrame == 3) {
                                enemies[counter].removed = true;
                            }
                            enemies[counter].deathFrame++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only frame % 3 picks the row, so the sheet is read as three 64x55 strips stacked vertically;
     * frame 3 wraps back to the top row (3 % 3 = 0, source y 0), frame 2 starts at y 110.
     */
    private static void drawFrameRegion(Graphics graphics, Image image, int frame, int dx, int dy, int anchor) {
        graphics.drawRegion(image, 0, frame % 3 * 55, 64, 55, 0, dx, dy, anchor);
    }

    /**
     * Runs one frame of hero logic: the player updates first, then the handler for its current
     * state, then the global keys that work in any state except state 10.
     */
    private void updateState(Graphics graphics) {
        this.player.update();
        // States 0..12 each map to one handler; any other value runs only the key checks below.
        switch (this.player.state) {
            case 0:
                updateStand();
                break;
            case 1:
                updateAttack();
                break;
            case 2:
                updateRun();
                break;
            case 3:
                moveHero();
                break;
            case 4:
                checkTriggers();
                break;
            case 5:
                updateHurt();
                break;
            case 6:
                updateJumpRise();
                break;
            case 7:
                updateJumpPeak();
                break;
            case 8:
                updateFalling();
                break;
            case 9:
                updateLanding();
                break;
            case 10:
                drawPromptDialog(graphics);
                break;
            case 11:
                checkDoorAAndTimer();
                break;
            case 12:
                this.checkDoorA();
                break;
            default:
                break;
        }

        // Key 0 switches to state 5 unless the hero is down.
        if (this.wasKeyPressed((byte) 0)
                && this.player.lastState != 10) {
            this.setState((byte) 5);
        }

        // Use an HP potion.
        if (this.wasKeyPressed((byte) 7)
                && this.player.lastState != 10
                && this.player.hpPotions > 0) {
            this.player.hpPotions--;
            // The potion adds 50 HP and is clamped to maxHp, so a use at 90/100 leaves 100 and the
            // extra 40 is lost; the potion is spent even when HP is already full.
            this.player.hp += 50;
            if (this.player.hp > this.player.maxHp) {
                this.player.hp = this.player.maxHp;
            }
        }
        // Use an MP potion.
        if (this.wasKeyPressed((byte) 15)
                && this.player.lastState != 10
                && this.player.mpPotions > 0) {
            this.player.mpPotions--;
            // Same rule as the HP potion with 70 MP, clamped to maxMp.
            this.player.mp += 70;
            if (this.player.mp > this.player.maxMp) {
                this.player.mp = this.player.maxMp;
            }
        }

    }

    private void checkDoorA() {
        this.player.specialMove();
        // Cast the equipped skill for 8 MP.
        if (this.wasKeyPressed((byte) 9)) {
            // slots[0][0] picks the skill: 1 sets skillOneUsed, 2 sets crouching. Each costs 8 MP
            // and cannot start again while its own flag is set, so the flag must be cleared
            // elsewhere before the next cast.
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    // The effect is placed at screen x 40 by undoing the camera offset, with a
                    // fixed y of 192; both effects share this point and differ only in the
                    // animation index.
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching

                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
              }
        }
    }

    private void checkDoorAAndTimer() {
        this.player.comboAttack();
        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching

                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
            }
        }
        // frameCounter starts at or above 0 and is only incremented, so the check is always true
        // and one press of key 5 or 14 sets debugMode.
        if (wasKeyPressed((byte)5) || wasKeyPressed((byte)14)) {
            frameCounter += 1;
            if (frameCounter >= 1) {

                debugMode = true;

            }
        }
    }

    private void drawPromptDialog(Graphics graphics) {
        // State 10 marks the hero dead on every frame it runs; the death sheet is read as rows of
        // 74x71, four per cycle.
        this.player.dead = true;


        graphics.drawRegion(this.heroDeadImage, 0, this.heroFrame % 4 * 71, 74, 71, 0, this.player.screenX, this.player.screenY, 33);
        // The frame steps only when score % 4 is 3, one frame in four if score increases by one
        // per frame.
        if (GameMain.score % 4 > 2) {
            // Post-increment: the message appears when heroFrame was already 3, that is after the
            // fourth death frame, and the frame index resets to 0.
            if (this.heroFrame++ >= 3) {
                this.heroFrame = 0;


               // Both amounts come from payCosts: the first uses entry 6 times 100, the second
               // uses priceIndex, which must stay within 0..6. For entry 6 = 1 the first amount
               // reads 100.
               showSmsMessage(new StringBuffer("发送短信，让勇者原地复活（附赠2个血瓶），需要支付").append(payCosts[6] * 100).append("拉币（").append(payCosts[priceIndex]).append("元。").toString(), (byte) 6);

                // Keys are cleared so the press that was pending is not also taken as an answer to
                // the prompt.
                this.clearKeys();
            }
        }
    }

    /**
     * A transition fires only at the edge of the map the hero is walking toward and only when the
     * actor's matching half overlaps the hero. The actor's enterCount, exitCount and state become
     * the target.
     */
    private void checkTriggers() {
        this.player.walk();
        for (int counter = 0; counter < this.actors.length; ++counter) {
            if (Camera.isAtLeft()
                    && !this.player.facingLeft
                    && this.actors[counter].overlapsLeftHalf(this.player)) {
                this.targetMap = this.actors[counter].enterCount;
                this.targetEntry = this.actors[counter].exitCount;


                this.targetState = this.actors[counter].state;
                // Entry 2 of map 6 needs level 9 or more, or slots [3][0]=5, [3][1]=6, [4][0]=6
                // and [4][1]=6; otherwise state 20 is set instead of travelling.
                if (this.targetMap == 6
                        && this.targetEntry == 2
                        && this.player.level < 9
                        && (this.slots[3][0] != 5
                        || this.slots[3][1] != 6
                        || this.slots[4][0] != 6
                        || this.slots[4][1] != 6)) {
                    this.setState((byte) 20);
                } else if (GameCanvas2.shopIndex == this.targetMap) {
                    this.setState((byte) 7);
                } else {
                    this.setState((byte) 10);
                }
            }
            // Both tests can hit in one pass, and later actors overwrite the target set by earlier
            // ones in the same loop.
            if (Camera.isAtRight()
                    && this.player.facingLeft
                    && this.actors[counter].overlapsRightHalf(this.player)) {
                this.targetMap = this.actors[counter].enterCount;
                this.targetEntry = this.actors[counter].exitCount;


                this.targetState = this.actors[counter].state;
                if (this.targetMap == 6
                        && this.targetEntry == 2
                        && this.player.level < 9
                        && (this.slots[3][0] != 5
                        || this.slots[3][1] != 6
                        || this.slots[4][0] != 6
                        || this.slots[4][1] != 6)) {
                    this.setState((byte) 20);
                } else if (GameCanvas2.shopIndex == this.targetMap) {
                    this.setState((byte) 7);
                } else {
                    this.setState((byte) 10);
                }
            }
        }
    }

    private void moveHero() {
        // During a directional jump the hero keeps moving every frame; held keys only turn the
        // direction. Without that jump, movement happens only while a move key is held.
        if (this.player.directionalJump) {
            if (this.wasKeyHeld((byte) 1)
                    || this.wasKeyHeld((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyHeld((byte) 3)
                    || this.wasKeyHeld((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.speed);
            } else {

                this.player.moveRight(this.player.speed);


            }
        } else if (this.wasKeyHeld((byte) 10)
                || this.wasKeyHeld((byte) 4)) {
            this.player.moveLeft(this.player.speed);

        } else if (this.wasKeyHeld((byte) 12)
                || this.wasKeyHeld((byte) 6)) {
            this.player.moveRight(this.player.speed);

        }
        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching

                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;
                skillEffect.setAnim(1);
            }
        }
        // airAttack runs after the movement and skill input for this frame.
        this.player.airAttack();
    }

    private void updateAttack() {

        this.player.attack();



        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;

                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;

                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching
                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;

                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;

                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
            }
        }
        if (wasKeyPressed((byte)5) || wasKeyPressed((byte)14)) {
            frameCounter += 1;
            if (frameCounter >= 1) {
                debugMode = true;

            }
        }
    }

    private void updateLanding() {
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            // An attack key while landing switches to state 1 before landing finishes.
            this.player.setState(1);
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching

                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
            }
        }
        // directionalJump is cleared before land so that later ground movement needs a held key
        // again.
        this.player.directionalJump = false;
        this.player.land();
    }

    private void updateFalling() {
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(3);
            // airAttackType records which air phase the attack began from: 6 rising, 7 at the
            // peak, 8 falling.
            Player.airAttackType = 8;
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching

                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
            }
        }

        // Jump again in mid-air while double jumps remain.
        if (this.player.canDoubleJump
                && (this.wasKeyPressed((byte) 11)
                || this.wasKeyPressed((byte) 2))
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.canDoubleJump
                && this.wasKeyPressed((byte) 1)
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.directionalJump = true;
            this.player.facingLeft = true;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.canDoubleJump
                && this.wasKeyPressed((byte) 3)
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.directionalJump = true;
            this.player.facingLeft = false;
            this.player.velocityY = 15;
            this.player.setState(6);
        }
        if (this.player.directionalJump) {
            if (this.wasKeyHeld((byte) 1)
                    || this.wasKeyHeld((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyHeld((byte) 3)
                    || this.wasKeyHeld((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.speed);
            } else {


                this.player.moveRight(this.player.speed);
            }
        } else if (this.wasKeyHeld((byte) 10)
                || this.wasKeyHeld((byte) 4)) {
            this.player.moveLeft(this.player.speed);

        } else if (this.wasKeyHeld((byte) 12)
                || this.wasKeyHeld((byte) 6)) {
            this.player.moveRight(this.player.speed);

        }

        // Gravity is added before the collision test, so the test looks at where the hero would be
        // after this frame's fall.
        this.player.velocityY = this.player.velocityY + this.player.gravity;

        // The ground is tested along a vertical segment from posY to posY + velocityY; a hit lands
        // the hero and snaps screenY by the map's ground offset instead of applying the fall.
        if (this.tileMap.collides(TileMap.blockingTiles, this.player.posX, this.player.posY, this.player.posX, this.player.posY
                + this.player.velocityY)) {
            this.player.setState(9);

            this.player.screenY += this.tileMap.groundOffset(this.player.posX, this.player.posY);
        } else {
            this.player.fall();
        }
    }

    private void updateJumpPeak() {
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(3);
            Player.airAttackType = 7;
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching

                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
            }
        }
        if (this.player.canDoubleJump
                && (this.wasKeyPressed((byte) 11)
                || this.wasKeyPressed((byte) 2))
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.canDoubleJump
                && this.wasKeyPressed((byte) 1)
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.directionalJump = true;
            this.player.facingLeft = true;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.canDoubleJump
                && this.wasKeyPressed((byte) 3)
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.directionalJump = true;
            this.player.facingLeft = false;
            this.player.velocityY = 15;
            this.player.setState(6);
        }
        if (this.player.directionalJump) {
            if (this.wasKeyHeld((byte) 1)
                    || this.wasKeyHeld((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyHeld((byte) 3)
                    || this.wasKeyHeld((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.speed);
            } else {
                this.player.moveRight(this.player.speed);
            }
        } else if (this.wasKeyHeld((byte) 10)
                || this.wasKeyHeld((byte) 4)) {
            this.player.moveLeft(this.player.speed);

        } else if (this.wasKeyHeld((byte) 12)
                || this.wasKeyHeld((byte) 6)) {
            this.player.moveRight(this.player.speed);

        } else if (this.wasKeyHeld((byte) 10)
                || this.wasKeyHeld((byte) 4)) {
            this.player.moveLeft(this.player.speed);

        } else if (this.wasKeyHeld((byte) 12)
                || this.wasKeyHeld((byte) 6)) {



            this.player.moveRight(this.player.speed);

        }
        // peakDone is taken to be set by Player; when it is, the hero goes from the peak into
        // falling.
        if (this.player.peakDone) {
            this.player.setState(8);
        }
    }

    private void updateJumpRise() {
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(3);
            Player.airAttackType = 6;
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (this.slots[0][0] == 1) {
                if (!this.player.skillOneUsed && this.player.mp >= 8) {
                    this.player.skillOneUsed = true;
                    this.player.mp -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    skillEffect.worldX = -Camera.getOffsetX() + 40;
                    skillEffect.worldY = 192;

                    skillEffect.setAnim(0);
                }


            } else if (this.slots[0][0] == 2 && !this.player.crouching
                    && this.player.mp >= 8) {
                this.player.mp -= 8;
                this.player.crouching = true;

                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;

                chuxianEffect.setAnim(0);
                skillEffect.worldX = -Camera.getOffsetX() + 40;
                skillEffect.worldY = 192;

                skillEffect.setAnim(1);
            }

        }
        if (this.player.canDoubleJump
                && (this.wasKeyPressed((byte) 11)
                || this.wasKeyPressed((byte) 2))
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.canDoubleJump
                && this.wasKeyPressed((byte) 1)
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.directionalJump = true;
            this.player.facingLeft = true;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.canDoubleJump
                && this.wasKeyPressed((byte) 3)
                && Player.doubleJumps > 0) {
            --Player.doubleJumps;
            this.player.directionalJump = true;
            this.player.facingLeft = false;
            this.player.velocityY = 15;
            this.player.setState(6);
        }
        if (this.player.directionalJump) {
            if (this.wasKeyHeld((byte) 1)
                    || this.wasKeyHeld((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyHeld((byte) 3)
                    || this.wasKeyHeld((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.speed);
            } else {

                this.player.moveRight(this.player.speed);
            }
        } else if (this.wasKeyHeld((byte) 10)
                || this.wasKeyHeld((byte) 4)) {
            this.player.moveLeft(this.player.speed);

        } else if (this.wasKeyHeld((byte) 12)
                || this.wasKeyHeld((byte) 6)) {
            this.player.moveRight(this.player.speed);

        }
        this.player.rise();
        // The peak starts once the speed is within (-2, 2); for example 1 or -1 switches the
        // state, while 2 does not.
        if (this.player.velocityY < 2 && this.player.velocityY > -2) {
            this.player.setState(7);
        }

        // Stop rising when the head hits a ceiling tile.
        this.player.frameOffset = this.playerSprite.getFrameOffset(this.player.frame);
        this.player.frameOffset[1] += this.player.posY;
        // The ceiling is sampled at a single point 16 pixels above the frame's y offset; a hit
        // stops upward speed and switches straight to falling, which overrides the peak state set
        // above.
        if (this.tileMap.collides(TileMap.foregroundTiles, this.player.posX, this.player.frameOffset[1] - 16, this.player.posX, this.player.frameOffset[1] - 16)) {
            this.player.velocityY = 0;
            this.player.setState(8);
        }
    }

}
