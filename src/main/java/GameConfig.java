/**
 * Static shared settings: a sound flag, a score and a line height of 18.
 */
public final class GameConfig {
    public static boolean soundEnabled = true;
    public static int score;
    
    public static int lineHeight = 18;
}
