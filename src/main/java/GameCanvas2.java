/*
 * Implements a frame-driven game screen: a background thread calls update, then a per-state step,
 * then repaints, about once every 50 ms, while key events arrive on the UI thread and are turned
 * into bit masks. A byte state code picks the screen, and setState loads the images, text or tune
 * that screen needs, each only when the field is still null, while the matching release methods
 * drop them for garbage collection. The handlers for cover, menu, stage music, resume and exit act
 * only when stateInit is set, clear it, and then usually move to another state. Script files are
 * read as 16-bit characters, one page at a time, into a grid of rows by columns that
 * drawTypewriter reveals one character at a time. Subclasses supply update and showSmsMessage.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas2 extends FullCanvas implements Runnable {
    /**
     * State codes kept in state; setState and updateState switch on them, and some codes such as
     * STATE_STOP have no entry in either switch.
     */
    private  static final byte STATE_MENU = 2;
    private  static final byte STATE_MENUMUSIC = 3;
    private  static final byte STATE_STOP = 17;
    private  static final byte STATE_RESUME = 16;
    private static final byte STATE_EXIT = 19;
    private static final byte STATE_PLAY = 4;
    private static final byte STATE_COVER = 1;
    private static final byte STATE_MUSICSELECT = 11;
    private static final byte STATE_STAGEMUSIC = 12;
    private static final byte STATE_HEROSELECT = 13;
    private static final byte STATE_HELP = 14;
    private static final byte STATE_ABOUT = 15;
    private static final byte STATE_STATUS = 5;
    private static final byte STATE_XIANLIAN = 6;
    private static final byte STATE_SHOP = 7;
    private static final byte STATE_NAN = 8;
    private static final byte STATE_EQUIPMENT = 9;
    private static final byte STATE_SAVEMSG = 10;
    private static final byte STATE_STORY = 20;
    private static final byte STATE_SHOPSCREEN = 21;

    // Bit masks kept in heldKeys / pressedKeys
    private static final int INPUT_KEY_0 = 1;
    private static final int INPUT_KEY_1 = 2;
    private static final int INPUT_KEY_2 = 4;
    private static final int INPUT_KEY_3 = 8;
    private static final int INPUT_KEY_4 = 16;
    private static final int INPUT_KEY_5 = 32;
    private static final int INPUT_KEY_6 = 64;
    private static final int INPUT_KEY_7 = 128;
    private static final int INPUT_KEY_8 = 256;
    private static final int INPUT_KEY_9 = 512;
    private static final int INPUT_KEY_LEFT = 1024;
    private static final int INPUT_KEY_UP = 2048;
    private static final int INPUT_KEY_RIGHT = 4096;
    private static final int INPUT_KEY_DOWN = 8192;
    private static final int INPUT_KEY_FIRE = 16384;
    private static final int INPUT_KEY_STAR = 32768;
    private static final int INPUT_KEY_POUND = 65536;
    private static final int INPUT_KEY_SOFT1 = 131072;
    private static final int INPUT_KEY_SOFT2 = 262144;

    // Bit indices of the masks above
    private static final byte KEY_UP = 11;
    private static final byte KEY_DOWN = 13;

    /**
     * Values of textMode, chosen by readNextChar from the character that ended the last page;
     * MODE_TEXTJUMP and MODE_NUMJUMP make the next read start with a two-digit page number.
     */
    private static final byte MODE_ASCII = 0;
    private static final byte MODE_TEXTJUMP = 1;
    private static final byte MODE_NUMJUMP = 2;
    private static final byte MODE_SCENREJUMP = 3;

    /**
     * Set outside these methods; the cover, menu, stage-music, resume and exit handlers act only
     * while it is true and clear it first, so each runs its step once per arming.
     */
    public boolean stateInit;
    public Thread thread;
    public ActionMIDlet midlet;
    public boolean musicEnabled = true;
    /**
     * Both cleared whenever resume or exit returns to the menu.
     */
    public boolean waiting;
    public int waitTicks;
    public byte[] buffer;
    public int musicOffset;
    public boolean ready;
    public Image coverBack;
    public Image coverJian;
    public Image coverZ1;
    public Image coverZ2;
    public Image coverShandian;
    public Image coverZi;
    public int viewWidth = 240;
    public Image menuBack;
    public Image menuWords;
    public Image menuChoose;
    public Image menuJian;
    public Image menuShandian;
    public Image menuZ2;
    public int sendStep = 0;
    public String[] helpText;
    public String[] aboutText;
    public Image nanImage;
    public Image femaleImage;
    public Image extraImage;
    public int sceneX;
    public int sceneY;
    public MidiPlayer music;
    public static int shopIndex;
    public static int saveSlot;
    public int stageNumber = 1;
    public int playerLevel = 1;
    public int sceneNumber = 1;
    /**
     * Starts as STATE_MENUMUSIC by plain assignment, so no setState loading runs for this first
     * value.
     */
    public byte state = 3;
    public Image numImage;
    public Image statusImage;
    public Image daoImage;
    public Image jianImage;
    public Image helmetImage;
    public Image armorImage;
    public Image necklaceImage;
    public Image bootsImage;
    public Image ringImage;
    public Image slotImage;
    public Image panelImage;
    public Image statusCellImage;
    public Image statusWords;
    public Image propChoose;
    public Image yesImage;
    public Image noImage;
    /**
     * Six x,y pairs laid out as two rows of three, 25 pixels apart across and 41 pixels apart
     * down.
     */
    public int[][] slotPositions = {{148, 219}, {173, 219}, {198, 219}, {148, 260}, {173, 260}, {198, 260}};
    /**
     * resetGameData replaces this table and leaves its fifth pair zeroed, while this initializer
     * starts that pair at {6, 1}.
     */
    public int[][] slotCounts = {{1, 1}, {3, 1}, new int[2], new int[2], {6, 1}, new int[2]};
    public String[] stageText;
    public int scrollY = 0;
    public Font font;
    public ItemCatalog[] items;
    public int itemCount;
    public Image backgroundImage;
    public long lastFrameTime = 0L;
    /**
     * Static, so it is shared by every instance; runSmsStep copies defaultState into it.
     */
    public static byte pendingState;
    public static byte defaultState = STATE_MENU;
    public DataInputStream dataStream = null;
    /**
     * Typewriter state: charsShown counts drawn characters, charCount is the length of the current
     * page, and charTimer counts frames toward the next character.
     */
    public byte charsShown = 0;
    public byte pageCount = 0;
    public byte charCount = 0;
    public byte textMode = 0;
    public byte charTimer = 0;
    /**
     * Grid used by drawTypewriter: columns is set by openScript, and each cell is charWidth by
     * charHeight pixels.
     */
    public byte columns = 0;
    public byte charWidth = 20;
    public byte charHeight = 22;
    public char[] charBuffer = null;
    public char currentChar;
    public InputStream resourceStream = null;
    /**
     * Bit indices, not masks: 5, 17 and 14 select the bits of INPUT_KEY_5, INPUT_KEY_SOFT1 and
     * INPUT_KEY_FIRE, and 18 selects INPUT_KEY_SOFT2.
     */
    public final byte[] confirmKeys;
    public final byte[] cancelKeys;
    /**
     * heldKeys holds the bits of keys that are down now; pressedKeys is a copy taken at each key
     * event, whose bits are cleared as they are consumed.
     */
    public int heldKeys = 0;
    public int pressedKeys = 0;

    public GameCanvas2() {
        confirmKeys = new byte[]{5, 17, 14};
        cancelKeys = new byte[]{18};
        (new byte[1])[0] = 18;
        (new byte[1])[0] = 17;
        // The font size follows ResourceLoader.largeFont: large when it is set, small otherwise.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, ResourceLoader.largeFont ? Font.SIZE_LARGE : Font.SIZE_SMALL);
    }
    
    /**
     * Stores the new state and loads that screen's resources; it does not set stateInit, so any
     * one-shot step for the new state waits for that flag to be armed elsewhere.
     */
    public final void setState(byte newState) {
        state = newState;
        
        switch(state) {
            case STATE_COVER:
                loadCoverImages();
                break;
            case STATE_MENU:
                // Entering the menu releases the cover images before loading the menu set, so only
                // one of the two groups is held at a time.
                releaseCoverImages();
                loadMenuImages();
                break;
            case STATE_SAVEMSG:
                loadStageText();
                break;
            case STATE_EQUIPMENT:
                loadEquipImages();
                break;
            case STATE_STATUS:
                loadStatusScreen();
                break;
            case STATE_NAN:
                loadNanScreen();
                break;
            case STATE_HELP:
                loadHelpText();
                break;
            case STATE_ABOUT:
                loadAboutText();
                break;
            case STATE_STORY:
                loadBackgroundImages();
                break;
            case STATE_SHOPSCREEN:
                loadShopScreen();
                break;
        }
    }
    
    /**
     * The shop script is chosen by the static shopIndex, so shopIndex 1 opens /shop1.txt, laid out
     * as 2 rows of 11 characters, 22 per page.
     */
    private void loadShopScreen() {
        String fileName = "/shop" + shopIndex + ".txt";
        openScript(2, 11, fileName);
        if(femaleImage == null) {
            femaleImage = ResourceLoader.loadImage("/nv.png");
        }
    }
    
    /**
     * Loads only what is still null, so entering the story screen again reuses the images already
     * held.
     */
    private void loadBackgroundImages() {
        if(femaleImage == null) {
            femaleImage = ResourceLoader.loadImage("/nv.png");
        }
        if(backgroundImage == null) {
            backgroundImage = ResourceLoader.loadImage("/11.png");
        }
    }
    
    /**
     * Nulls the field so a later load reads the image again; the same holds for the other release
     * methods.
     */
    public final void releaseFemaleImage() {
        femaleImage = null;
    }
    
    private void loadNanScreen() {
        if(nanImage == null) {
            nanImage = ResourceLoader.loadImage("/nan.png");
        }
        if(femaleImage == null) {
            femaleImage = ResourceLoader.loadImage("/nv.png");
        }
    }
    
    private void loadAboutText() {
        if(aboutText == null) {
            aboutText = ResourceLoader.loadStrings("/about.txt");
        }
    }
    
    public final void releaseAboutText() {
        aboutText = null;
    }
    
    private void loadHelpText() {
        if(helpText == null) {
            helpText = ResourceLoader.loadStrings("/help.txt");
        }
    }
    
    public final void releaseHelpText() {
        helpText = null;
    }
    
    /**
     * Besides the images, this loads the menu tune into music unless one is already held.
     */
    private void loadMenuImages() {
        if(menuBack == null) {
            menuBack = ResourceLoader.loadImage("/cover_back.png");
        }
        if(menuChoose == null) {
            menuChoose = ResourceLoader.loadImage("/menu_choose.png");
        }
        if(menuJian == null) {
            menuJian = ResourceLoader.loadImage("/cover_jian.png");
        }
        if(menuShandian == null) {
            menuShandian = ResourceLoader.loadImage("/cover_shandian.png");
        }
        if(menuWords == null) {
            menuWords = ResourceLoader.loadImage("/menu_words.png");
        }
        if(menuZ2 == null) {
            menuZ2 = ResourceLoader.loadImage("/z2.png");
        }
        // After releaseMenuImages music is null, so the next visit to the menu loads the tune
        // again.
        if(music == null) {
            music = MidiPlayer.load("/main.mid");
        }
    }
    
    /**
     * Drops all menu images and stops, closes and discards the tune held in music.
     */
    public final void releaseMenuImages() {
        menuBack = null;
        menuChoose = null;
        menuJian = null;
        menuShandian = null;
        menuWords = null;
        menuZ2 = null;
        music.stop();
        music.close();
        music = null;
    }
    
    /**
     * Same load-if-null pattern as the menu set; releaseCoverImages undoes it.
     */
    private void loadCoverImages() {
        if(coverBack == null) {
            coverBack = ResourceLoader.loadImage("/cover_back.png");
        }
        if(coverZ1 == null) {
            coverZ1 = ResourceLoader.loadImage("/z1.png");
        }
        if(coverZ2 == null) {
            coverZ2 = ResourceLoader.loadImage("/z2.png");
        }
        if(coverJian == null) {
            coverJian = ResourceLoader.loadImage("/cover_jian.png");
        }
        if(coverShandian == null) {
            coverShandian = ResourceLoader.loadImage("/cover_shandian.png");
        }
        if(coverZi == null) {
            coverZi = ResourceLoader.loadImage("/zi.png");
        }
    }
    
    public final void releaseCoverImages() {
        coverBack = null;
        coverZ1 = null;
        coverZ2 = null;
        coverJian = null;
        coverShandian = null;
        coverZi = null;
    }
    
    /**
     * The stage number picks the file, so stageNumber 2 reads /stage2.txt; text already held is
     * kept even if stageNumber has since changed.
     */
    private void loadStageText() {
        if(stageText == null) {
            stageText = ResourceLoader.loadStrings("/stage" + stageNumber + ".txt");
        }
    }
    
    public final void releaseStageText() {
        stageText = null;
    }
    
    /**
     * Loads every equipment image at once along with the character picture, cell and selection
     * images used by the equipment screen.
     */
    private void loadEquipImages() {
        if(daoImage == null) {
            daoImage = ResourceLoader.loadImage("/dao.png");
        }
        if(jianImage == null) {
            jianImage = ResourceLoader.loadImage("/jian.png");
        }
        if(ringImage == null) {
            ringImage = ResourceLoader.loadImage("/jiezhi.png");
        }
        if(necklaceImage == null) {
            necklaceImage = ResourceLoader.loadImage("/xianglian.png");
        }
        if(armorImage == null) {
            armorImage = ResourceLoader.loadImage("/kuijia.png");
        }
        if(helmetImage == null) {
            helmetImage = ResourceLoader.loadImage("/toukui.png");
        }
        if(bootsImage == null) {
            bootsImage = ResourceLoader.loadImage("/xiezi.png");
        }
        if(femaleImage == null) {
            femaleImage = ResourceLoader.loadImage("/nv.png");
        }
        if(statusCellImage == null) {
            statusCellImage = ResourceLoader.loadImage("/zhuangtai_c.png");
        }
        if(propChoose == null) {
            propChoose = ResourceLoader.loadImage("/prop_choose.png");
        }
    }
    
    /**
     * Drops the equipment screen's extra images and all seven item images, then loads back only
     * the item images whose type appears in items.
     */
    public final void reloadItemImages() {
        femaleImage = null;
        statusCellImage = null;
        propChoose = null;
        clearItemImages();
        // items must be set before this runs; carryX type 1 loads /dao.png, 2 /jian.png, 3
        // /kuijia.png, 4 /xiezi.png, 5 /jiezhi.png, 6 /xianglian.png and 7 /toukui.png, and any
        // other value loads nothing.
        for(int i = 0; i < items.length; i++) {
            switch(items[i].carryX) {
                case 1:
                    if(daoImage == null) {
                        daoImage = ResourceLoader.loadImage("/dao.png");
                    }
                    break;
                case 2:
                    if(jianImage == null) {
                        jianImage = ResourceLoader.loadImage("/jian.png");
                    }
                    break;
                case 3:
                    if(armorImage == null) {
                        armorImage = ResourceLoader.loadImage("/kuijia.png");
                    }
                    break;
                case 4:
                    if(bootsImage == null) {
                        bootsImage = ResourceLoader.loadImage("/xiezi.png");
                    }
                    break;
                case 5:
                    if(ringImage == null) {
                        ringImage = ResourceLoader.loadImage("/jiezhi.png");
                    }
                    break;
                case 6:
                    if(necklaceImage == null) {
                        necklaceImage = ResourceLoader.loadImage("/xianglian.png");
                    }
                    break;
                case 7:
                    if(helmetImage == null) {
                        helmetImage = ResourceLoader.loadImage("/toukui.png");
                    }
                    break;
            }
        }
    }
    
    /**
     * Clears the seven item images shared by the status, equipment and reload methods.
     */
    private void clearItemImages() {
        daoImage = null;
        jianImage = null;
        ringImage = null;
        necklaceImage = null;
        armorImage = null;
        helmetImage = null;
        bootsImage = null;
    }
    
    /**
     * Loads the full status-screen set, including every item image whether or not the player holds
     * that item.
     */
    private void loadStatusScreen() {
        if(statusImage == null) {
            statusImage = ResourceLoader.loadImage("/zhuangtai.png");
        }
        if(daoImage == null) {
            daoImage = ResourceLoader.loadImage("/dao.png");
        }
        if(jianImage == null) {
            jianImage = ResourceLoader.loadImage("/jian.png");
        }
        if(statusCellImage == null) {
            statusCellImage = ResourceLoader.loadImage("/zhuangtai_c.png");
        }
        if(statusWords == null) {
            statusWords = ResourceLoader.loadImage("/z_words.png");
        }
        if(propChoose == null) {
            propChoose = ResourceLoader.loadImage("/prop_choose.png");
        }
        if(ringImage == null) {
            ringImage = ResourceLoader.loadImage("/jiezhi.png");
        }
        if(necklaceImage == null) {
            necklaceImage = ResourceLoader.loadImage("/xianglian.png");
        }
        if(armorImage == null) {
            armorImage = ResourceLoader.loadImage("/kuijia.png");
        }
        if(helmetImage == null) {
            helmetImage = ResourceLoader.loadImage("/toukui.png");
        }
        if(bootsImage == null) {
            bootsImage = ResourceLoader.loadImage("/xiezi.png");
        }
        if(numImage == null) {
            numImage = ResourceLoader.loadImage("/num.png");
        }
        if(yesImage == null) {
            yesImage = ResourceLoader.loadImage("/yes.png");
        }
        if(noImage == null) {
            noImage = ResourceLoader.loadImage("/no.png");
        }
    }
    
    /**
     * Same keep-only-held-items pass as reloadItemImages, after dropping the status-screen images
     * and the yes and no images.
     */
    public final void reloadStatusImages() {
        statusImage = null;
        propChoose = null;
        statusWords = null;
        propChoose = null;
        clearItemImages();
        yesImage = null;
        noImage = null;
        for(int i = 0; i < items.length; i++) {
            switch(items[i].carryX) {
                case 1:
                    if(daoImage == null) {
                        daoImage = ResourceLoader.loadImage("/dao.png");
                    }
                    break;
                case 2:
                    if(jianImage == null) {
                        jianImage = ResourceLoader.loadImage("/jian.png");
                    }
                    break;
                case 3:
                    if(armorImage == null) {
                        armorImage = ResourceLoader.loadImage("/kuijia.png");
                    }
                    break;
                case 4:
                    if(bootsImage == null) {
                        bootsImage = ResourceLoader.loadImage("/xiezi.png");
                    }
                    break;
                case 5:
                    if(ringImage == null) {
                        ringImage = ResourceLoader.loadImage("/jiezhi.png");
                    }
                    break;
                case 6:
                    if(necklaceImage == null) {
                        necklaceImage = ResourceLoader.loadImage("/xianglian.png");
                    }
                    break;
                case 7:
                    if(helmetImage == null) {
                        helmetImage = ResourceLoader.loadImage("/toukui.png");
                    }
                    break;
            }
        }
    }
    
    /**
     * Each call makes a new thread; run keeps looping only while thread still points at the thread
     * running it.
     */
    public final void startThread() {
        thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Clearing thread ends the run loop. The tune, if one is loaded, is only stopped, so the game
     * that startThread resumes plays it again.
     */
    public final void stopThread() {
        thread = null;
        if(music != null) {
            music.stop();
        }
    }
    
    /**
     * Comparing against the thread captured at the start lets stopThread or a second startThread
     * end this loop at its next check.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while(currentThread == thread) {
            try {
                // Frame counter in GameConfig; once it reaches 120 it goes back to 0, so from
                // below 120 it cycles through 0 to 119.
                GameConfig.score++;
                if(GameConfig.score == 120) {
                    GameConfig.score = 0;
                }
                // Holds the frame start time here, then is reused below to hold how long the frame
                // took.
                lastFrameTime = System.currentTimeMillis();
                
                update();
                updateState();
                
                // Painting is skipped while the canvas is hidden, but update and the state step
                // still run.
                if(isShown()) {
                    repaint();
                    serviceRepaints();
                }
                
                // The frame is padded to 50 ms, about 20 frames per second: a frame that took 30
                // ms waits 20 ms, and one that took 50 ms or more only yields. A notify on this
                // canvas can end the wait early, and any exception in the frame is swallowed so
                // the loop goes on.
                lastFrameTime = System.currentTimeMillis() - lastFrameTime;
                if(lastFrameTime < 50L) {
                    synchronized(this) {
                        this.wait(50L - lastFrameTime);
                    }
                } else {
                    Thread.yield();
                }
            } catch(Exception e) {
            }
        }
    }
    
    /**
     * Called once per frame on the game thread, before the state step.
     */
    public abstract void update();
    
    /**
     * One-shot steps for states that need them; the other states do nothing here.
     */
    private void updateState() {
        switch(state) {
            case STATE_PLAY:
                break;
            case STATE_COVER:
                resetToCover();
                break;
            case STATE_MENU:
                updateSendSms();
                break;
            case STATE_MENUMUSIC:
                break;
            case STATE_STATUS:
			case STATE_MUSICSELECT:
			case STATE_HEROSELECT:
			case STATE_HELP:
			case STATE_ABOUT:
			case STATE_XIANLIAN:
			case STATE_SHOP:
			case STATE_NAN:
			case STATE_EQUIPMENT:
			case STATE_STORY:
			case STATE_SHOPSCREEN:
                break;
            case STATE_STAGEMUSIC:
                loadStageMusic();
                break;
            case STATE_RESUME:
                resumeGame();
                break;
            case STATE_EXIT:
                restartGame();
                break;
        }
    }
    
    /**
     * Runs once stateInit is armed: clears the wait flag and counter and returns to the menu, the
     * same steps resumeGame takes.
     */
    private void restartGame() {
        if(stateInit) {
            stateInit = false;
            waiting = false;
            waitTicks = 0;
            setState(STATE_MENU);
        }
    }
    
    private void resumeGame() {
        if(stateInit) {
            stateInit = false;
            waiting = false;
            waitTicks = 0;
            setState(STATE_MENU);
        }
    }
    
    /**
     * Keeps a tune that is already loaded, otherwise loads /Mstage1.mid, then resets musicOffset
     * and ready and moves to STATE_MENUMUSIC.
     */
    private void loadStageMusic() {
        if(stateInit) {
            stateInit = false;
            if(music == null) {
                music = MidiPlayer.load("/Mstage1.mid");
            }
            musicOffset = 0;
            ready = false;
            setState(STATE_MENUMUSIC);
        }
    }
    
    /**
     * Runs the menu entry chosen by sendStep once, then sets sendStep back to 0 so the choice
     * starts over from the first entry.
     */
    private void updateSendSms() {
        if(stateInit) {
            stateInit = false;
            runSmsStep();
            sendStep = 0;
        }
    }
    
    /**
     * Called with a message and a code when the unlock check fails.
     */
    public abstract void showSmsMessage(String message, byte errorCode);
    
    /**
     * Maps the menu index in sendStep to an action; an index outside 0 to 5 does nothing.
     */
    private void runSmsStep() {
        switch(sendStep) {
            case 0:
                // Only when SmsSender reports code 5 unlocked does the game reset its data, free
                // the menu resources and start play; otherwise the message is shown with code 5
                // and all keys are cleared so the press does not carry over.
                if(SmsSender.isUnlocked((byte) 5)) {
                    resetGameData();
                    releaseMenuImages();
                    setState(STATE_PLAY);
                } else {
                    showSmsMessage("\u73b0\u5728\u53d1\u9001\u77ed\u3002", (byte) 5);
                    clearKeys();
                }
                break;
            case 1:
                releaseMenuImages();
                setState(STATE_STAGEMUSIC);
                break;
            case 2:
                setState(STATE_HEROSELECT);
                break;
            case 3:
                setState(STATE_HELP);
                break;
            case 4:
                setState(STATE_ABOUT);
                break;
            // Entry 5 only sets pendingState to defaultState and does not change state itself.
            case 5:
                pendingState = defaultState;
        }
    }
    
    /**
     * Restores music, shop index, save slot and the slot table to their starting values.
     */
    public final void resetGameData() {
        musicEnabled = true;
        shopIndex = 1;
        saveSlot = 1;
        slotCounts = new int[][] {
            {1, 1},
            {3, 1},
            new int[2],
            new int[2],
            new int[2],
            new int[2]
        };
    }
    
    /**
     * Leaves the cover for the menu once armed, clearing keys after the change so a key held on
     * the cover does not act on the menu.
     */
    private void resetToCover() {
        if(stateInit) {
            stateInit = false;
            setState(STATE_MENU);
            clearKeys();
        }
    }
    
    /**
     * Canvas callback for when the screen is hidden; only in STATE_MENUMUSIC does it stop the tune
     * and switch to STATE_STOP, which loads nothing.
     */
    public void hideNotify() {
        if(state == STATE_MENUMUSIC) {
            if(music != null) {
                music.stop();
            }
            setState(STATE_STOP);
        }
    }
    
    /**
     * Draws the lines one lineHeight apart, shifted up by scrollY, inside a clip from (x, y) to
     * (220, 300), and reads the up and down keys to change scrollY.
     */
    public final void drawTextList(Graphics g, String[] texts, int x, int y) {
        g.setClip(x, y, 220 - x, 300 - y);
        g.setColor(16769828);
        for(int i = 0; i < texts.length; i++) {
            // Anchor 20 is Graphics.TOP plus Graphics.LEFT.
            g.drawString(texts[i], x + 5, y + 5 + i * GameConfig.lineHeight - scrollY, 20);
        }
        
        // wasKeyPressed stays true while the key is held, so holding up scrolls 8 pixels per frame
        // until scrollY is clamped at 0.
        if(wasKeyPressed(KEY_UP) && scrollY >= 0) {
            scrollY -= 8;
            if(scrollY <= 0) {
                scrollY = 0;
            }
        }
        
        // Scrolling down is allowed while scrollY is at most lines times lineHeight minus 295 plus
        // y. With 20 lines, lineHeight 18 and y 30 the limit is 95, so scrollY steps 0, 8, up to
        // 96 and then stops.
        if(wasKeyPressed(KEY_DOWN) && scrollY <= texts.length * GameConfig.lineHeight - 320 + 25 + y) {
            scrollY += 8;
        }
    }
    
    /**
     * Returns true only when a confirm key is pressed after the whole page is shown; a confirm
     * press before that shows the rest of the page at once and returns false.
     */
    public final boolean drawTypewriter(Graphics g, int x, int y, int charDelay) {
        g.setColor(16777215);
        // Characters fill the grid row by row: with 11 columns, character 13 sits in column 2 of
        // row 1, at x plus 40 and y plus 22.
        for(int i = 0; i < charsShown; i++) {
            g.drawChar(charBuffer[i], x + i % columns * charWidth, y + i / columns * charHeight, 20);
        }
        
        // One more character appears each time charTimer reaches charDelay frames, so a delay of 3
        // shows a 22-character page over 63 frames.
        if(charsShown < charCount) {
            charTimer++;
            if(charTimer >= charDelay) {
                charsShown++;
                charTimer = 0;
            }
        }
        
        if(consumeAnyKey(confirmKeys)) {
            if(charsShown >= charCount) {
                return true;
            }
            charsShown = charCount;
        }
        return false;
    }
    
    /**
     * Reads the next page of script text into charBuffer. A page ends at
     * '\r', '@' or '~'; after '\r' and '@' the next page starts with a
     * two-digit number stored in pageCount.
     */
    public final boolean readNextChar() {
        boolean addedLine = false;
        
        try {
            // Each readChar reads one 16-bit character; the digits are ASCII, so '0' then '3' give
            // 0 times 10 plus 3, a pageCount of 3.
            if(textMode == MODE_TEXTJUMP || textMode == MODE_NUMJUMP) {
                int tens = dataStream.readChar() - 48;
                int units = dataStream.readChar() - 48;
                pageCount = (byte)(tens * 10 + units);
                addedLine = true;
                charBuffer[0] = dataStream.readChar();
            } else {
                // Without a page number, the page starts with the character read ahead at the end
                // of the previous call.
                charBuffer[0] = currentChar;
            }
            
            boolean controlHit = false;
            
            // charCount ends as the index of the control character, so that character is kept in
            // the buffer but never drawn; if none is met, charCount ends equal to the buffer
            // length.
            for(charCount = 1; charCount < charBuffer.length; charCount++) {
                charBuffer[charCount] = dataStream.readChar();
                if(charBuffer[charCount] == 13 || charBuffer[charCount] == 126 || charBuffer[charCount] == 64) {
                    controlHit = true;
                }
                if(controlHit) {
                    break;
                }
            }
            
            // When the buffer filled with no control character, one more character is read ahead
            // to start the next page.
            if(controlHit) {
                currentChar = charBuffer[charCount];
            } else {
                currentChar = dataStream.readChar();
            }
            
            switch(currentChar) {
                // After '\r' one more character is skipped, and after '@' two are; '~' skips
                // nothing.
                case 13:
                    textMode = MODE_TEXTJUMP;
                    dataStream.readChar();
                    break;
                case 64:
                    textMode = MODE_NUMJUMP;
                    dataStream.readChar();
                    dataStream.readChar();
                    break;
                case 126:
                    textMode = MODE_SCENREJUMP;
                    break;
                // Any other character means the page broke because the buffer was full, so the
                // next call starts from currentChar.
                default:
                    textMode = MODE_ASCII;
            }
            
            // The new page begins with its first character shown; reaching the end of the stream
            // raises an exception that is swallowed, leaving the fields as the read left them.
            charsShown = 1;
            charTimer = 0;
        } catch(Exception e) {
        }
        
        return addedLine;
    }
    
    /**
     * Prepares a script for readNextChar: setting currentChar to '\r' with MODE_TEXTJUMP makes the
     * first read start with a page number. charsShown is 0 and charCount keeps its old value, so
     * nothing is drawn until readNextChar is called.
     */
    public final void openScript(int rows, int cols, String fileName) {
        dataStream = null;
        dataStream = openResource(fileName);
        charsShown = 0;
        currentChar = '\r';
        textMode = MODE_TEXTJUMP;
        columns = (byte)cols;
        // One page holds rows times columns characters, for example 2 by 11 gives 22.
        charBuffer = new char[rows * cols];
    }
    
    /**
     * Also drops the character and extra images, so screens that need them load them again on
     * entry.
     */
    public final void closeScript() {
        extraImage = null;
        femaleImage = null;
        nanImage = null;
        try {
            dataStream.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        dataStream = null;
        charBuffer = null;
    }
    
    /**
     * Opens the file from the JAR through Class.getResourceAsStream and wraps it for 16-bit
     * character reads; a failed first read is ignored.
     */
    public final DataInputStream openResource(String fileName) {
        resourceStream = null;
        Object obj = this;
        resourceStream = obj.getClass().getResourceAsStream(fileName);
        DataInputStream dis = new DataInputStream(resourceStream);
        // skip the leading byte order mark
        try {
            dis.readChar();
        } catch(IOException e) {
        }
        return dis;
    }
    
    /**
     * Digit, '#' and '*' key codes arrive as their ASCII values, 48 to 57, 35 and 42, and each
     * sets its bit in heldKeys.
     */
    public void keyPressed(int keyCode) {
        switch(keyCode) {
            case 48:
                heldKeys |= INPUT_KEY_0;
                break;
            case 49:
                heldKeys |= INPUT_KEY_1;
                break;
            case 50:
                heldKeys |= INPUT_KEY_2;
                break;
            case 51:
                heldKeys |= INPUT_KEY_3;
                break;
            case 52:
                heldKeys |= INPUT_KEY_4;
                break;
            case 53:
                heldKeys |= INPUT_KEY_5;
                break;
            case 54:
                heldKeys |= INPUT_KEY_6;
                break;
            case 55:
                heldKeys |= INPUT_KEY_7;
                break;
            case 56:
                heldKeys |= INPUT_KEY_8;
                break;
            case 57:
                heldKeys |= INPUT_KEY_9;
                break;
            case 35:
                heldKeys |= INPUT_KEY_POUND;
                break;
            case 42:
                heldKeys |= INPUT_KEY_STAR;
                break;
            // Code 99 sets the same bit as the 3 key.
            case 99:
                heldKeys |= INPUT_KEY_3;
                break;

			// Negative codes -1 to -7 are the device's direction, select and soft keys, each
			// mapped to one bit.
			case -1:
                heldKeys |= INPUT_KEY_UP;
                break;
            case -2:
                heldKeys |= INPUT_KEY_DOWN;
                break;
            case -3:
                heldKeys |= INPUT_KEY_LEFT;
                break;
            case -4:
                heldKeys |= INPUT_KEY_RIGHT;
                break;

			case -5:
                heldKeys |= INPUT_KEY_FIRE;
                break;
            case -6:
                heldKeys |= INPUT_KEY_SOFT1;
                break;
            case -7:
                heldKeys |= INPUT_KEY_SOFT2;
                break;
        }
        
        // Each key event copies all held bits into pressedKeys, so bits already consumed come back
        // while their keys are still down.
        pressedKeys = heldKeys;
    }
    
    /**
     * Clears the released key's bit, then takes the same copy into pressedKeys.
     */
    public void keyReleased(int keyCode) {
        switch(keyCode) {
            case 48:
                heldKeys &= ~INPUT_KEY_0;
                break;
            case 49:
                heldKeys &= ~INPUT_KEY_1;
                break;
            case 50:
                heldKeys &= ~INPUT_KEY_2;
                break;
            case 51:
                heldKeys &= ~INPUT_KEY_3;
                break;
            case 52:
                heldKeys &= ~INPUT_KEY_4;
                break;
            case 53:
                heldKeys &= ~INPUT_KEY_5;
                break;
            case 54:
                heldKeys &= ~INPUT_KEY_6;
                break;
            case 55:
                heldKeys &= ~INPUT_KEY_7;
                break;
            case 56:
                heldKeys &= ~INPUT_KEY_8;
                break;
            case 57:
                heldKeys &= ~INPUT_KEY_9;
                break;
            case 35:
                heldKeys &= ~INPUT_KEY_POUND;
                break;
            case 42:
                heldKeys &= ~INPUT_KEY_STAR;
                break;

			case -1:
                heldKeys &= ~INPUT_KEY_UP;
                break;
            case -2:
                heldKeys &= ~INPUT_KEY_DOWN;
                break;
            case -3:
                heldKeys &= ~INPUT_KEY_LEFT;
                break;
            case -4:
                heldKeys &= ~INPUT_KEY_RIGHT;
                break;

			case -5:
                heldKeys &= ~INPUT_KEY_FIRE;
                break;
            case -6:
                heldKeys &= ~INPUT_KEY_SOFT1;
                break;
            case -7:
                heldKeys &= ~INPUT_KEY_SOFT2;
                break;
        }
        
        pressedKeys = heldKeys;
    }
    
    /**
     * Takes a bit index, not a mask. A fresh press is consumed from pressedKeys, but a key that is
     * still held returns true every call, so callers see repeats while it stays down.
     */
    public final boolean wasKeyPressed(byte keyAction) {
        if((pressedKeys >>> keyAction & 1) == 1) {
            pressedKeys &= ~(1 << keyAction);
            return true;
        }
        if((heldKeys >>> keyAction & 1) == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Clears the bit in both masks, so a held key reports once and not again until the next key
     * event sets it.
     */
    public final boolean consumeKeyPress(byte keyAction) {
        if((pressedKeys >>> keyAction & 1) == 1) {
            pressedKeys &= ~(1 << keyAction);
            heldKeys &= ~(1 << keyAction);
            return true;
        }
        return false;
    }
    
    /**
     * Checks the indices in array order and consumes only the first one found pressed; it returns
     * false at once when no press is waiting.
     */
    public final boolean consumeAnyKey(byte[] keyActions) {
        if(pressedKeys == 0) {
            return false;
        }
        for(int i = 0; i < keyActions.length; i++) {
            if((pressedKeys >>> keyActions[i] & 1) == 1) {
                pressedKeys &= ~(1 << keyActions[i]);
                heldKeys &= ~(1 << keyActions[i]);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Forgets both held and pending keys, so nothing held across a screen change acts on the next
     * screen.
     */
    public final void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
    }
}
