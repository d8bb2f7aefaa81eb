/*
 * Plays a hazard animation at the world coordinates offsetX and offsetY, and damages the player
 * while the second box of its frame touches them. update runs the hit test and refreshes the
 * screen position from Camera, so it goes before render. render draws with no on-screen test and
 * then advances the frame. finished is raised when the animation wraps and cleared by setAnim.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickup {
	/**
	 * Passed to takeDamage as the damage of one hit.
	 */
	public int pickupValue = 175;
	
	public int[] box;
	
	private SpriteData animData;
	
	private boolean mirrored = false;
	
	private boolean flipped = false;
	
	private Camera camera;
	
	private Player player;
	
	public int animId;
	
	public int frameIndex;
	
	public int screenX;
	
	public int screenY;

	public byte frameTimer;

	public int frameId;

	public int offsetX;

	public int offsetY;

	public boolean finished;
	
	public Pickup(SpriteData spriteData, Camera camera, Player player) {
		int[][] frameOffsets = { { -7, -10 }, { 1, -16 }, { 8, -15 } };
		int[] frameDurations = { 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
		this.animData = spriteData;
		this.camera = camera;
		this.player = player;
	}
	
	public final void setAnim(int animId) {
		// There is no same-animation guard, so setAnim(0) restarts from frame 0 even when
		// animation 0 is already playing; each Enemy4 launch restarts it this way.
		this.finished = false;
	    this.animId = animId;
	    this.frameIndex = 0;
	    this.frameTimer = 0;
	    this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
	}

	public final void render(Graphics g, Image image) {
		this.drawFrame(g, image);
	    this.advanceFrame();
	}
	
	private void drawFrame(Graphics g, Image image) {
		try {
			this.animData.drawFrame(g, image, this.screenX, this.screenY, this.mirrored, this.flipped, this.frameId);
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
			this.finished = true;
		}
		this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
		this.frameTimer = 0;
	}
	
	public final void update() {
		if (!this.player.invincible && this.isCollidingPlayer()) {
			this.player.attackPhase = this.player.action;
			this.player.invincible = true;
			// Marking the player invincible stops repeat hits on later calls until something
			// clears the flag.
			this.player.facingLeft = this.screenX > this.player.screenX ? false : true;
			this.player.takeDamage(this.pickupValue);
			this.player.velocityY = 8;
			this.player.setState(4);
		}
		this.screenX = this.offsetX + Camera.getOffsetX();
	    this.screenY = this.offsetY + Camera.getFocusY();
	}
	
	private boolean isCollidingPlayer() {
		int[] playerBounds = this.player.getBounds();
		this.box = this.animData.getBoundsB(this.frameId);
		// A frame whose second box has no width cannot hit.
		if (this.box[2] - this.box[0] > 0) {
			if (this.player.worldX + playerBounds[2] >= this.box[0] + this.offsetX
					&& this.player.worldX + playerBounds[0] <= this.box[2] + this.offsetX
					&& this.player.worldY + playerBounds[3] >= this.box[1] + this.offsetY
					&& this.player.worldY + playerBounds[1] <= this.box[3] + this.offsetY) {
				return true;
			}
			return false;
		}
		return false;
	}
}
