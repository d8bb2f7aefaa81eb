/*
 * Runs one enemy that walks to and fro along patrolOffset, between 0 and patrolRange from baseX.
 * It lunges toward the player, throws its Pickup and damages the player on contact. update moves
 * the enemy and handles hits, and checkStomp handles the second frame box and returns to animation
 * 0 once the current one ends. render loops the animation, while draw holds its last frame.
 * Several checks store the frame box they read in currentBox, and getCenterY reads it later.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy4 {
	public int hitPoints = 2200;
	public int attackDamage = 80;
	public int xpReward = 50;
	public int screenX;
	public int screenY;
	public int sparkTimer = 6;
	public int deathTimer = 4;
	public int[][] hitOffsets = {{-1, -24}, {5, -12}, {-3, -20}};
	public int patrolRange = 100;
	public int patrolOffset = 40;
	private int detectRange = 80;
	/**
	 * Counts update calls with the player inside the wide box of collidesWithPlayer, capped at
	 * hitThreshold; reaching the cap lets update start a lunge.
	 */
	private int hitCounter = 0;
	private int hitThreshold = 20;
	private SpriteData animData;
	private boolean facingRight = true;
	private boolean flipped = false;
	private Camera camera;
	private Player player;

	public int baseX;
	public int baseY;
	public int animId;
	public int frameIndex;
	public byte frameTimer;
	public int frameId;
	public boolean animEnded;
	public int[] currentBox;
	public boolean hitFlag;
	public boolean dead;

	public int[] frameDurations = { 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };

	public int state = 0;

	/**
	 * Must be assigned before the first lunge, since launchPickup uses it without a check.
	 */
	public Pickup pickup;

	public boolean attacking;

	public Enemy4(SpriteData sprites, Camera camera, Player player) {
		this.animData = sprites;
		this.camera = camera;
		this.player = player;
	}

	private void setAnim(int animId) {
		// animId starts at 0, so a first setAnim(0) returns without touching the frame state.
		if (animId == this.animId) {
			return;
		}
		this.animEnded = false;
		this.animId = animId;
		this.frameIndex = 0;
		this.frameTimer = 0;
		this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
	}

	public final void render(Graphics g, Image image) {
		if (this.isOnScreen()) {
			this.drawFrame(g, image);
		}
		this.advanceFrame();
	}

	private boolean isOnScreen() {
		int[] bounds = this.getBounds();
		if (this.screenX + bounds[0] <= 240 && this.screenX + bounds[2] >= 0
				&& this.screenY + bounds[1] <= 320 && this.screenY + bounds[3] >= 0) {
			return true;
		}
		return false;
	}

	private void drawFrame(Graphics g, Image image) {
		try {
			this.animData.drawFrame(g, image, this.screenX, this.screenY, this.facingRight, this.flipped, this.frameId);
		} catch (Exception excepetion_) {
			excepetion_.printStackTrace();
		}
	}

	private void advanceFrame() {
		this.frameTimer += 1;
		if (this.frameTimer < this.animData.frameIndexes[this.animId][(this.frameIndex << 1) + 1]) {
			return;
		}
		this.frameIndex += 1;
		if (this.frameIndex > this.animData.frameCounts[this.animId] - 1) {
			this.frameIndex = 0;
			this.animEnded = true;
		}
		this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
		this.frameTimer = 0;
	}

	private boolean overlapsPlayer() {
		int[] playerBounds = this.player.getBounds();
		this.currentBox = this.animData.getBoundsA(this.frameId);
		if (this.player.worldX + playerBounds[2] >= this.currentBox[0] + this.baseX + this.patrolOffset
				&& this.player.worldX + playerBounds[0] <= this.currentBox[2] + this.baseX + this.patrolOffset
				&& this.player.worldY + playerBounds[3] >= this.currentBox[1] + this.baseY
				&& this.player.worldY + playerBounds[1] <= this.currentBox[3] + this.baseY) {
			return true;
		}
		return false;
	}

	private boolean collidesWithPlayer() {
		int[] playerBounds = this.player.getBounds();
		this.currentBox = this.animData.getBoundsA(this.frameId);
		// The left edge is at baseX and the right edge extends patrolRange further, so this box
		// covers the whole patrol path, not the current position.
		if (this.player.worldX + playerBounds[2] >= this.currentBox[0] + this.baseX
				&& this.player.worldX + playerBounds[0] <= this.currentBox[2] + this.baseX + this.patrolRange
				&& this.player.worldY + playerBounds[3] >= this.currentBox[1] + this.baseY
				&& this.player.worldY + playerBounds[1] <= this.currentBox[3] + this.baseY) {
			this.hitCounter++;
			if (this.hitCounter >= this.hitThreshold) {
				this.hitCounter = this.hitThreshold;
			}
			return true;
		}
		return false;
	}

	public final void updatePosition() {
		this.screenX = this.baseX + Camera.getOffsetX() + this.patrolOffset;
		this.screenY = this.baseY + Camera.getFocusY();
	}

	public final void update() {
		// The counter read here comes from earlier calls. The else branch below resets it whenever
		// the player is outside the wide box or invincible, so the player must stay in the box for
		// hitThreshold consecutive calls, 20 by default.
		if (this.isNearPlayer() && this.hitCounter >= this.hitThreshold) {
			this.hitCounter = 0;
			// Turn toward the player, then jump 10 pixels; reaching either end of the range
			// reverses the facing for the next move.
			this.facingRight = this.screenX > this.player.screenX ? false : true;
			if (this.facingRight) {
				this.patrolOffset += 10;
				if (this.patrolOffset >= this.patrolRange) {
					this.facingRight = !this.facingRight;
				}
			} else {
				this.patrolOffset -= 10;
				if (this.patrolOffset <= 0) {
					this.facingRight = !this.facingRight;
				}
			}
			this.setAnim(1);
			this.state = 1;
			// attacking stays set until renderPickup sees the pickup finish, so a new throw waits
			// for the last one.
			if (!this.attacking) {
				this.launchPickup();
			}
		}
		// Damage needs both the wide box and the box at the current position; the wide box alone
		// only moves the enemy one pixel per call toward the player.
		if (this.collidesWithPlayer() && !this.player.invincible) {
			if (this.overlapsPlayer()) {
				this.player.attackPhase = this.player.action;
				this.player.invincible = true;
				this.player.facingLeft = this.screenX <= this.player.screenX;
				this.player.takeDamage(this.attackDamage);
				this.player.velocityY = 8;
				this.player.setState(4);
			}
			if (this.player.worldX < this.baseX + this.patrolOffset) {
				this.patrolOffset -= 1;
				this.facingRight = false;
			}
			if (this.player.worldX > this.baseX + this.patrolOffset) {
				this.patrolOffset += 1;
				this.facingRight = true;
			}
		} else {
			// Otherwise patrol one pixel per call, turning around at 0 and at patrolRange.
			this.hitCounter = 0;
			if (this.facingRight) {
				this.patrolOffset += 1;
				if (this.patrolOffset >= this.patrolRange) {
					this.facingRight = !this.facingRight;
				}
			} else {
				this.patrolOffset -= 1;
				if (this.patrolOffset <= 0) {
					this.facingRight = !this.facingRight;
				}
			}
		}
		this.screenX = this.baseX + this.patrolOffset + Camera.getOffsetX();
		this.screenY = this.baseY + Camera.getFocusY();
	}

	private void launchPickup() {
		this.attacking = true;
		this.pickup.setAnim(0);
		// The pickup starts at the player's current world X and the enemy's base Y.
		this.pickup.offsetX = this.player.worldX;
		this.pickup.offsetY = this.baseY;
	}

	private boolean isNearPlayer() {
		int[] playerBounds = this.player.getBounds();
		this.currentBox = this.animData.getBoundsA(this.frameId);
		if (this.player.worldY + playerBounds[3] >= this.currentBox[1] + this.baseY
				&& this.player.worldY + playerBounds[1] <= this.currentBox[3] + this.baseY
				&& this.player.worldX + playerBounds[2] >= this.currentBox[0] + this.baseX + this.patrolOffset
						- this.detectRange
				&& this.player.worldX + playerBounds[0] <= this.currentBox[2] + this.baseX + this.patrolOffset
						+ this.detectRange) {
			return true;
		}
		return false;
	}

	public final void checkStomp() {
		if (isStomped() && !this.player.invincible) {
			this.player.attackPhase = this.player.action;
			this.player.invincible = true;
			this.player.facingLeft = this.screenX <= this.player.screenX;
			this.player.takeDamage(this.attackDamage);
			this.player.velocityY = 8;
			this.player.setState(4);
		}
		if (this.animEnded) {
			this.setAnim(0);
			this.state = 0;
		}
	}

	private boolean isStomped() {
		int[] playerBounds = this.player.getBounds();
		if (!this.facingRight) {
			this.currentBox = this.animData.getBoundsB(this.frameId);
		} else {
			this.currentBox = this.animData.getBoundsB(this.frameId);
			// 朝右时将判定框水平镜像
			int shift = -2 * this.currentBox[0] - (this.currentBox[2] - this.currentBox[0]);
			this.currentBox[0] += shift;
			this.currentBox[2] += shift;
		}
		if (this.player.worldY + playerBounds[3] >= this.currentBox[1] + this.baseY
				&& this.player.worldY + playerBounds[1] <= this.currentBox[3] + this.baseY
				&& this.player.worldX + playerBounds[2] >= this.currentBox[0] + this.baseX + this.patrolOffset
				&& this.player.worldX + playerBounds[0] <= this.currentBox[2] + this.baseX + this.patrolOffset) {
			return true;
		}
		return false;
	}

	public final void draw(Graphics g, Image image) {
		if (this.isOnScreen()) {
			this.drawFrame(g, image);
		}
		this.advanceAnim();
	}

	private void advanceAnim() {
		this.frameTimer += 1;
		if (this.frameTimer < this.animData.frameIndexes[this.animId][(this.frameIndex << 1) + 1]) {
			return;
		}
		this.frameIndex += 1;
		// Unlike advanceFrame, this stops on the last frame: with 4 frames, stepping to index 3
		// clamps there and sets animEnded at once.
		if (this.frameIndex >= this.animData.frameCounts[this.animId] - 1) {
			this.frameIndex = this.animData.frameCounts[this.animId] - 1;
			this.animEnded = true;
		}
		this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
		this.frameTimer = 0;
	}

	public final int[] getBounds() {
		return this.animData.getBoundsA(this.frameId);
	}

	public final int getCenterY() {
		// Uses currentBox from the most recent bounds check, so one of those checks must have run
		// first.
		return this.screenY + this.currentBox[1] / 2;
	}

	public final boolean attackPlayer() {
		int[] playerBounds = this.player.getBounds();
		// A box 12 pixels wide and 13 tall, just above baseY at the current patrol position;
		// touching it adds a random score of 100 to 500.
		if (this.player.worldY + playerBounds[3] >= this.baseY - 13
				&& this.player.worldY + playerBounds[1] <= this.baseY
				&& this.player.worldX + playerBounds[2] >= this.baseX + this.patrolOffset - 6
				&& this.player.worldX + playerBounds[0] <= this.baseX + this.patrolOffset + 6) {
			this.player.addScore(ResourceLoader.randomInt(100, 500));
			return true;
		}
		return false;
	}

	public final void renderPickup(Graphics g, Image image) {
		this.pickup.update();
		this.pickup.render(g, image);
		// Clearing attacking lets the next lunge throw again.
		if (this.pickup.finished) {
			this.attacking = false;
		}
	}
}
