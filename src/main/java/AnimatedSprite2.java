/*
 * Plays a looping animation from SpriteData at a world position. updatePosition turns world
 * coordinates into screen coordinates through Camera's static offsets. Each render call then draws
 * the current frame if its bounds touch a 240 by 320 area, and advances the frame timer. Frame
 * durations come from animData.frameIndexes and frame counts from animData.frameCounts, both
 * indexed by animId.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite2 {
	private SpriteData animData;
	private boolean mirrored = false;
	private boolean flipped = false;
	private Camera camera;

	public int worldX;
	public int worldY;

	public int animId;
	public int frameIndex;
	public byte frameTimer;
	public int frameId;

	public int screenX;
	public int screenY;

	public AnimatedSprite2(SpriteData spriteData, Camera camera, Player player) {
		int[] frameDurations = { 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
		this.animData = spriteData;
		this.camera = camera;
		// Starting at -1 stops the equality guard in setAnim from skipping the first setAnim(0),
		// so frameId gets loaded.
		this.animId = -1;
		this.setAnim(0);
	}

	public final void setAnim(int animId) {
		if (animId == this.animId) {
			return;
		}
	    this.animId = animId;
	    this.frameIndex = 0;
	    this.frameTimer = 0;
	    this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
	}

	public final void render(Graphics g, Image image) {
		if (this.isOnScreen()) {
			this.drawFrame(g, image);
		}
		// The frame advances even when nothing is drawn, so an off-screen sprite keeps its timing.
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
			this.animData.drawFrame(g, image, this.screenX, this.screenY, this.mirrored, this.flipped, this.frameId);
		} catch (Exception excepetion_) {
			excepetion_.printStackTrace();
		}
	}

	private void advanceFrame() {
		this.frameTimer += 1;
		// Each frame takes two slots in its row, and the odd slot is its tick count; a count of 3
		// changes frame on every third call.
		if (this.frameTimer < this.animData.frameIndexes[this.animId][(this.frameIndex << 1) + 1]) {
			return;
		}
		this.frameIndex += 1;
		if (this.frameIndex > this.animData.frameCounts[this.animId] - 1) {
			this.frameIndex = 0;
		}
		this.frameId = this.animData.getFrameId(this.animId, this.frameIndex);
		this.frameTimer = 0;
	}

	public final void updatePosition() {
		this.screenX = this.worldX + Camera.getOffsetX();
		this.screenY = this.worldY + Camera.getFocusY();
	}

	private int[] getBounds() {
		return this.animData.getBoundsA(this.frameId);
	}
}
