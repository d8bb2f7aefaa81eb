/**
 * Places a trigger point at the camera's offset plus offsetX/offsetY and tests the player's screen
 * box against a window around it. hitsPlayer requires overlap within rangeX on each side and
 * rangeY above the point; isOnScreen checks the point against a 240 by 320 area.
 */
public final class Sensor
{
    public int worldX;

    public int worldY;

    public int offsetX;
    public int offsetY;

    //左右范围和上下范围
    public int rangeX = 18;
    public int rangeY = 40;

    public Camera camera;

    //存放坐标和触发点的二维数组
    public int[][] triggerData = {{8, 10000}, {9, 10000}, new int[2], new int[2], new int[2]};

    public int[] hitbox = new int[]{-5, -20, 5, 0};

    public Sensor(Camera _camera)
    {
        camera = _camera;
    }

    public final void updatePosition()
    {
        worldX = Camera.offsetX + (offsetX);
        worldY = Camera.getFocusY() + (offsetY);
    }

    public final boolean hitsPlayer(Player player)
    {
        // At worldX 100, the player's left edge must be at most 118 and its right edge at least
        // 82.
        if (player.screenX + hitbox[0] <= worldX + rangeX &&
                player.screenX + hitbox[2] >= worldX - rangeX &&
                player.screenY + hitbox[1] <= worldY &&
                player.screenY + hitbox[3] >= worldY - rangeY)
            return true;

        return false;
    }

    public final boolean isOnScreen()
    {
        if (worldX + 18 >= 0 &&
                worldX <= 240 &&
                worldY + 320 >= 0 &&
                worldY <= 320)
            return true;

        return false;
    }
}
