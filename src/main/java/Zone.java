/**
 * Tests a player's box against the left or right half of a 16 by 16 area at left and top; both
 * halves include the x = left + 8 line.
 */
public final class Zone {
	public int width = 16;

	public int height = 16;

	public int left;

	public int top;

	public int enterCount;

	public int exitCount;

	public int state;

	public Zone(Camera camera) {
	}

	public final boolean overlapsLeftHalf(Player player) {
		int[] bounds = player.getBounds();
		if (player.worldX + bounds[2] >= this.left && player.worldX <= this.left + this.width / 2
				&& player.worldY >= this.top && player.worldY + bounds[1] <= this.top + this.height) {
			return true;
		}
		return false;
	}

	public final boolean overlapsRightHalf(Player player) {
		int[] bounds = player.getBounds();
		// Only the player's worldX is tested here, not its box edges.
		if (player.worldX >= this.left + this.width / 2 && player.worldX <= this.left + this.width
				&& player.worldY >= this.top && player.worldY + bounds[1] <= this.top + this.height) {
			return true;
		}
		return false;
	}
}
