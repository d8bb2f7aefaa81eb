/**
 * Fixed 20x20 trigger square whose top-left corner follows the camera.
 */
public final class ProximityZone {
    public int baseX, baseY;
    public int x, y;
    public Camera camera;
    
    public ProximityZone(Camera camera) {
        this.camera = camera;
    }
    
    // Offset base position by camera scroll position
    public final void updateCenter() {
        // Must run before overlapsHero, which compares against x and y.
        x = baseX + Camera.getOffsetX();
        y = baseY + Camera.getFocusY();
    }
    
    // Check if hero overlaps trigger area
    public final boolean overlapsHero(Player player) {
        int[] hb = player.getBounds();
        // Compares screen coordinates, so both sides must be updated in the same frame.
        return player.screenX + hb[0] <= x + 20 && player.screenX + hb[2] >= x && player.screenY + hb[1] <= y + 20 && player.screenY + hb[3] >= y;
    }
}
