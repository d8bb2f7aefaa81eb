/**
 * Keeps one shared scroll offset in static fields for a 240 by 208 view over a map whose size init
 * sets; init zeroes the offsets and returns the single instance. The scroll methods move the
 * offset and clamp it so that offsetX stays between -(mapWidth - 240) and 0 and offsetY stays
 * between -(mapHeight - 208) and 0. The isAt methods compare the offset against those same limits.
 */
public final class Camera {
	private static int screenWidth = 240;
	private static int screenHeight = 208;

	public static int offsetX;
	public static int offsetY;

	public static int mapWidth;
	public static int mapHeight;

	private static Camera instance = new Camera();

	private Camera() {
	}

	/**
	 * 初始化摄像机
	 * 
	 * @param w       地图总宽度（像素）
	 * @param h       地图总高度（像素）
	 */
	public static Camera init(int w, int h) {
		Camera.offsetX = 0;
		Camera.offsetY = 0;
		Camera.mapWidth = w;
		Camera.mapHeight = h;
		return Camera.instance;
	}

	/** 按两点坐标差与当前偏移的差值滚动摄像机 */
	public final void follow(int topX, int topY, int bottomX, int bottomY) {
		// Both branches leave the offset equal to bottom minus top, clamped: on a 480-wide map a
		// difference of -50 gives offsetX -50, and -300 is clamped to -240.
		if (bottomX - topX <= Camera.offsetX) {
			Camera.scrollRight(Camera.offsetX - (bottomX - topX));
		} else {
			Camera.scrollLeft((bottomX - topX) - Camera.offsetX);
		}
		if (bottomY - topY <= Camera.offsetY) {
			Camera.scrollDown(Camera.offsetY - (bottomY - topY));
		} else {
			Camera.scrollUp((bottomY - topY) - Camera.offsetY);
		}
	}

	public static void scrollUp(int dy) {
		Camera.offsetY += dy;
		if (Camera.offsetY >= 0) {
			Camera.offsetY = 0;
		}
	}

	public static void scrollDown(int dy) {
		Camera.offsetY -= dy;
		// With mapHeight 400 the lower limit is -192.
		if (-Camera.offsetY > Camera.mapHeight - Camera.screenHeight) {
			Camera.offsetY = -(Camera.mapHeight - Camera.screenHeight);
		}
	}

	public static void scrollLeft(int dx) {
		Camera.offsetX += dx;
		if (Camera.offsetX >= 0) {
			Camera.offsetX = 0;
		}
	}

	public static void scrollRight(int dx) {
		Camera.offsetX -= dx;
		if (-Camera.offsetX >= Camera.mapWidth - Camera.screenWidth) {
			Camera.offsetX = -(Camera.mapWidth - Camera.screenWidth);
		}
	}

	public static int getScreenWidth() {
		return Camera.screenWidth;
	}

	public static int getScreenHeight() {
		return Camera.screenHeight;
	}

	public static int getOffsetX() {
		return Camera.offsetX;
	}

	public static int getFocusY() {
		// 208 / 2 - 48 is 56, so a sprite's screen Y is its world Y plus offsetY plus 56.
		return Camera.offsetY + 208 / 2 - 48;
	}

	public static boolean isAtTop() {
		if (Camera.offsetY == 0) {
			return true;
		}
		return false;
	}

	public static boolean isAtBottom() {
		if (Camera.offsetY == -(Camera.mapHeight - Camera.screenHeight)) {
			return true;
		}
		return false;
	}

	public static boolean isAtLeft() {
		if (Camera.offsetX == 0) {
			return true;
		}
		return false;
	}

	public static boolean isAtRight() {
		if (Camera.offsetX == -(Camera.mapWidth - Camera.screenWidth)) {
			return true;
		}
		return false;
	}
}
