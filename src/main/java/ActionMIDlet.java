import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet class for the game.
 * This class manages the lifecycle of the MIDlet (start, pause, destroy).
 */
public class ActionMIDlet extends MIDlet {

    public static Display display;
    public static GameCanvas gameCanvas;

    public ActionMIDlet() {
        display = Display.getDisplay(this);
    }

    public void startApp() throws MIDletStateChangeException {
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas(this);
        }
        // Restarts the worker thread on every start, including resume after pauseApp stopped it;
        // the canvas itself is created only once.
        gameCanvas.startThread();
        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {
        // Assumes startApp ran first, since gameCanvas is null until then.
        gameCanvas.stopThread();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        exit();
    }

    public final void exit() {
        notifyDestroyed();
    }
}
