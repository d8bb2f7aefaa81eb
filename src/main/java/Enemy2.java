/*
 * Drives a patrolling enemy that walks back and forth along a fixed stretch in world space and
 * damages the player on contact or with its attack frames. update moves the patrol offset each
 * tick, turns to face the player while the player is inside the patrol area, and every 20 ticks
 * switches to mode 1. checkPlayerHit tests the attack box and drops back to mode 0 once the
 * animation loops. Screen position is always rebuilt as base + patrol offset + camera offset,
 * while the hit tests compare the player's world coordinates against base + patrol offset. draw
 * renders the current frame when it is visible and advances the animation one tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy2 {
  public int hitPoints;
  public int attackDamage;
  public int xpReward;
  public int positionX;
  public int positionY;
  public int sparkTimer;
  public int deathTimer;
  public int[][] hitboxOffsets;
  public int patrolDistance;
  /**
   * Moves by patrolStep per tick, and direction flips once it reaches patrolDistance or 0;
   * starting at 0 with step 2 and distance 150, it lands exactly on both ends.
   */
  public int patrolOffset;
  private int patrolStep;
  private SpriteData sprites;
  private boolean facingRight = true;
  private boolean inAir;
  private Camera camera;
  private Player player;
  /**
   * Mode 0 plays animation 1, the walk, and mode 1 plays animation 0; setMode ignores other
   * values.
   */
  public int mode = 0;
  public int baseX;
  public int baseY;
  public int animationIndex;
  public int frameIndex;
  public byte frameTick;
  public int frameId;
  public boolean frameEnded;
  /**
   * Scratch box from the most recent hit test, which getCenterY reads afterwards.
   */
  public int[] bounds;
  public boolean hitFlag;
  public boolean dead;
  public int[] damageTaken;
  public int idleTimer;

  public Enemy2(SpriteData sprites, Camera camera, Player player) {
    this.hitPoints = 500;
    this.attackDamage = 50;
    this.xpReward = 40;
    this.sparkTimer = 6;
    this.deathTimer = 4;
    this.hitboxOffsets = new int[][]{{-7, -10}, {1, -16}, {8, -15}};
    this.patrolDistance = 150;
    this.patrolStep = 2;
    this.damageTaken = new int[]{15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    this.sprites = sprites;
    this.camera = camera;
    this.player = player;
    // animationIndex starts at 0, so requesting animation 1 passes setAnimation's change check and
    // loads the first frameId.
    this.setAnimation(1);
  }

  private void setAnimation(int animation) {
    // Re-requesting the running animation is a no-op, so it does not restart mid-loop.
    if(animation != this.animationIndex) {
      this.frameEnded = false;
      this.animationIndex = animation;
      this.frameIndex = 0;
      this.frameTick = 0;
      this.frameId = this.sprites.getFrameId(this.animationIndex, this.frameIndex);
    }

  }

  public final void draw(Graphics graphics, Image image) {
    if(this.isOnScreen()) {
      this.drawFrame(graphics, image);
    }

    this.advanceFrame();
  }

  private boolean isOnScreen() {
    int[] frameBounds = this.getBounds();
    // Culls against a 240x320 screen; for example positionX 250 with a left edge of -20 gives 230,
    // which is not past 240, so the enemy is drawn.
    return !(this.positionX + frameBounds[0] > 240) && !(this.positionX + frameBounds[2] < 0) && !(this.positionY + frameBounds[1] > 320) && !(this.positionY + frameBounds[3] < 0);
  }

  private void drawFrame(Graphics graphics, Image image) {
    try {
      this.sprites.drawFrame(graphics, image, this.positionX, this.positionY, this.facingRight, this.inAir, this.frameId);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void advanceFrame() {
    ++this.frameTick;
    // Entry 2k+1 of the animation row is how many ticks frame k is held; with a value of 3, the
    // frame changes on the third call.
    if(this.frameTick >= this.sprites.frameIndexes[this.animationIndex][(this.frameIndex << 1) + 1]) {
      ++this.frameIndex;
      if(this.frameIndex > this.sprites.frameCounts[this.animationIndex] - 1) {
        this.frameIndex = 0;
        // frameEnded stays true after the first wrap until setAnimation clears it, and
        // checkPlayerHit uses it to leave attack mode.
        this.frameEnded = true;
      }

      this.frameId = this.sprites.getFrameId(this.animationIndex, this.frameIndex);
      this.frameTick = 0;
    }

  }

  public final void update() {
    ++this.idleTimer;
    // Every 20 updates the enemy enters mode 1, whatever the player is doing.
    if(this.idleTimer >= 20) {
      this.idleTimer = 0;
      this.setMode(1);
    }

    if(this.checkSightHit()) {
      boolean faceRight;
      // Faces whichever side the player's screen X lies on, so the patrol step below walks toward
      // the player, still bounded by the flips at 0 and patrolDistance.
      if(this.positionX > this.player.screenX) {
        faceRight = false;
      } else {
        faceRight = true;
      }

      this.facingRight = faceRight;
      // The invincible check stops the same contact from dealing damage again on every tick; a hit
      // costs attackDamage (50), pushes the player with velocityY 8, and sets state 4.
      if(this.checkChaseHit() && !this.player.invincible) {
        Player.attackPhase = this.player.action;
        this.player.invincible = true;
        boolean playerFacing;
        if(this.positionX > this.player.screenX) {
          playerFacing = false;
        } else {
          playerFacing = true;
        }

        this.player.facingLeft = playerFacing;
        this.player.takeDamage(this.attackDamage);
        this.player.velocityY = 8;
        this.player.setState(4);
      }

      if(this.facingRight) {
        this.patrolOffset += this.patrolStep;
        if(this.patrolOffset >= this.patrolDistance) {
          this.facingRight = !this.facingRight;
        }
      } else {
        this.patrolOffset -= this.patrolStep;
        if(this.patrolOffset <= 0) {
          this.facingRight = !this.facingRight;
        }
      }
    } else if(this.facingRight) {
      this.patrolOffset += this.patrolStep;
      if(this.patrolOffset >= this.patrolDistance) {
        this.facingRight = !this.facingRight;
      }
    } else {
      this.patrolOffset -= this.patrolStep;
      if(this.patrolOffset <= 0) {
        this.facingRight = !this.facingRight;
      }
    }

    // Recomputed after each step so drawing and culling follow both the patrol and the camera.
    this.positionX = this.baseX + this.patrolOffset + Camera.getOffsetX();
    this.positionY = this.baseY + Camera.getFocusY();
  }

  public final void checkPlayerHit() {
    if(this.checkAttackHit() && !this.player.invincible) {
      Player.attackPhase = this.player.action;
      this.player.invincible = true;
      boolean playerFacing;
      if(this.positionX > this.player.screenX) {
        playerFacing = false;
      } else {
        playerFacing = true;
      }

      this.player.facingLeft = playerFacing;
      this.player.takeDamage(60);
      this.player.velocityY = 8;
      this.player.setState(4);
    }

    // Once the attack animation has played through once, the enemy returns to patrolling.
    if(this.frameEnded) {
      this.setMode(0);
    }

    this.positionX = this.baseX + this.patrolOffset + Camera.getOffsetX();
    this.positionY = this.baseY + Camera.getFocusY();
  }

  private boolean checkAttackHit() {
    int[] playerBounds = this.player.getBounds();
    if(!this.facingRight) {
      this.bounds = this.sprites.getBoundsB(this.frameId);
    } else {
      // The mirror maps [left, right] to [-right, -left]; for example left 5 and right 20 give a
      // shift of -25, so the box becomes -20..-5.
      this.bounds = this.sprites.getBoundsB(this.frameId);
      // mirror the attack box horizontally when facing right
      int mirrorShift = -2 * this.bounds[0] - (this.bounds[2] - this.bounds[0]);
      this.bounds[0] += mirrorShift;
      this.bounds[2] += mirrorShift;
    }

    // Boxes touch when edges meet, because the comparisons use >= and <=; the attack deals a fixed
    // 60.
    return this.player.worldY + playerBounds[3] >= this.bounds[1] + this.baseY && this.player.worldY + playerBounds[1] <= this.bounds[3] + this.baseY && this.player.worldX + playerBounds[2] >= this.bounds[0] + this.baseX + this.patrolOffset && this.player.worldX + playerBounds[0] <= this.bounds[2] + this.baseX + this.patrolOffset;
  }

  private void setMode(int mode) {
    this.mode = mode;
    int animation;
    switch(this.mode) {
    case 0:
      animation = 1;
      break;
    case 1:
      animation = 0;
      break;
    default:
      return;
    }

    this.setAnimation(animation);
  }

  private boolean checkChaseHit() {
    int[] playerBounds = this.player.getBounds();
    this.bounds = this.sprites.getBoundsA(this.frameId);
    return this.player.worldX + playerBounds[2] >= this.bounds[0] + this.baseX + this.patrolOffset && this.player.worldX + playerBounds[0] <= this.bounds[2] + this.baseX + this.patrolOffset && this.player.worldY + playerBounds[3] >= this.bounds[1] + this.baseY && this.player.worldY + playerBounds[1] <= this.bounds[3] + this.baseY;
  }

  private boolean checkSightHit() {
    int[] playerBounds = this.player.getBounds();
    this.bounds = this.sprites.getBoundsA(this.frameId);
    // The horizontal span runs from the box's left edge at baseX to its right edge at baseX +
    // patrolDistance, so it covers the whole patrol path, not just the enemy's current spot.
    return this.player.worldX + playerBounds[2] >= this.bounds[0] + this.baseX && this.player.worldX + playerBounds[0] <= this.bounds[2] + this.baseX + this.patrolDistance && this.player.worldY + playerBounds[3] >= this.bounds[1] + this.baseY && this.player.worldY + playerBounds[1] <= this.bounds[3] + this.baseY;
  }

  public final int[] getBounds() {
    return this.sprites.getBoundsA(this.frameId);
  }

  public final int getCenterY() {
    // Reads bounds left by the last hit test, not the current frame.
    return this.positionY + this.bounds[1] / 2;
  }

  public final void resetPosition() {
    this.positionX = this.baseX + this.patrolOffset + Camera.getOffsetX();
    this.positionY = this.baseY + Camera.getFocusY();
  }

  public final boolean checkContact() {
    int[] playerBounds = this.player.getBounds();
    // Uses a fixed box 12 wide (-6..6) and 13 tall (-13..0) around the enemy's world position,
    // independent of the sprite. On overlap it adds a score from ResourceLoader.randomInt(100,
    // 500) and returns true.
    if(this.player.worldY + playerBounds[3] >= -13 + this.baseY && this.player.worldY + playerBounds[1] <= this.baseY && this.player.worldX + playerBounds[2] >= -6 + this.baseX + this.patrolOffset && this.player.worldX + playerBounds[0] <= 6 + this.baseX + this.patrolOffset) {
      this.player.addScore(ResourceLoader.randomInt(100, 500));
      return true;
    }

    return false;
  }
}
