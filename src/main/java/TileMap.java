/*
 * Holds a static byte grid of 16-pixel tiles read from a resource and answers tile queries against
 * it. setOffset splits a pixel offset into whole tiles and a remainder, which the getOffset and
 * getEnd methods use to pick a tile range. containsTile and getGroundDistance look up tile values
 * in one column. The arrays are static, so every instance shares the grid.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap {
	
	public static byte[][] tiles;
	
	public static byte[] blankTiles;
	
	public static byte[] lightTiles;
	
	public static byte[] foregroundTiles;
	
	public static byte[] blockingTiles;
	
	public int startCol;
	
	public int startRow;
	
	private int cols;
	
	private int rows;
	
	public int subX;
	
	private int subY;

	public TileMap(int w, int h) {
		this.cols = h / 16;
		this.rows = w / 16;
	}

	public final void loadMap(String s) {
		// Bytes are read with the first index outer; if the stream ends early, the unread cells
		// stay 0.
		tiles = new byte[this.rows][this.cols];
		InputStream mapStream = TileMap.class.getResourceAsStream(s);
		DataInputStream mapStreamData = new DataInputStream(mapStream);
		try {
			for (int x = 0; x < this.rows; x++) {
				for (int y = 0; y < this.cols; y++) {
					tiles[x][y] = mapStreamData.readByte();
					System.out.print(tiles[x][y] + " ");
				}
				System.out.println();
			}
		} catch (Exception e) {
			System.out.println("\u52a0\u8f7d\u5730\u56fe\u51fa\u9519!");
		}
		try {
			mapStreamData.close();
		} catch (Exception e) {
		}
	}
	
	public final void setOffset(int x, int y) {
		this.startCol = x / 16;
		this.startRow = y / 16;
		// Java division truncates toward zero, so x = -20 gives startCol -1 and subX -4.
		this.subX = x % 16;
		this.subY = y % 16;
	}
	
	public final int getOffsetX() {
		int reduce = 0;
		// x = -16 gives startCol -1 and subX 0, so this returns 0; x = -20 returns 1.
		if (this.startCol < 0 && this.subX >= 0) {
			reduce = -1;
		}
		return -this.startCol + reduce;
	}

	public final int getOffsetY() {
		int reduce = 0;
		if (this.startRow < 0 && this.subY >= 0) {
			reduce = -1;
		}
		return -this.startRow + reduce;
	}

	public final int getEndRow(int fY) {
		int reduce = 0;
		if (this.startRow > fY / 16 - this.rows && this.subY < 0) {
			reduce = 1;
		}
		return fY / 16 - this.startRow + reduce;
	}

	public final int getEndCol(int x) {
		int reduce = 0;
		if (this.startCol > x / 16 - this.cols && this.subX < 0) {
			reduce = 1;
		}
		return x / 16 - this.startCol + reduce;
	}
	
	public final int getBottomY() {
		return 56 + this.subY;
	}

	public final boolean containsTile(byte[] grid, int x1, int y1, int x2, int y2) {
		int column = x1 / 16;
		int row1 = y1 / 16;
		int row2 = y2 / 16;
		// A column outside the grid counts as a match, and a first row above the grid counts as
		// none.
		if (column < 0 || column >= this.cols) {
			return true;
		}
		if (row1 < 0) {
			return false;
		}
		for (int i = row1; i <= row2 && i < this.rows; i++) {
			for (int j = 0; j < grid.length; j++) {
				if (tiles[i][column] == grid[j]) {
					return true;
				}
			}
		}
		return false;
	}
	
	public final int getGroundDistance(int x, int y) {
		int column = x / 16;
		int entityRow = y / 16;
		if (column < 0 || column >= this.cols) {
			return 0;
		}
		for (int i = entityRow < 0 ? 0 : entityRow; i < rows; i++) {
			for (int j = 0; j < blockingTiles.length; j++) {
				if (tiles[i][column] == blockingTiles[j]) {
					// Distance from y down to the top of the first blocking tile: y = 40 with one
					// at row 4 gives 24. A result of 0 can also mean no tile.
					return i * 16 - y;
				}
			}
		}
		return 0;
	}
}
