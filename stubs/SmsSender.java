/*
 * Stand-in for the SMS billing, which cannot be had here: no message is sent and every
 * purchase answers unpaid. Only a test's own call to setPaid makes send answer paid.
 */
public final class SmsSender {

    private static boolean paid;

    private SmsSender() {
    }

    /** For tests only: what the next sends answer. */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    /** Sends the purchase SMS of that type; true when it was paid. */
    public static boolean send(byte type) {
        return paid;
    }

    /** Whether the game has saved that purchase as owned. */
    public static boolean isUnlocked(byte type) {
        return GameCanvas.saveData[type] == -1;
    }
}
