/*
 * Runs a MIDP game screen as a state machine: paint dispatches on the inherited state byte to one
 * draw-and-input method per screen, and each screen switches to the next with setState as its keys
 * are consumed. Loading, saving and freeing are spread over successive paint calls by tick
 * counters, which also fill a progress bar. During play, paintGame draws the tile map and parallax
 * layers, steps every enemy array through its own small state machine, then runs the hero's state
 * machine in updateState. Paid options are only queued by showSmsMessage; update carries them out
 * later through applyPendingAction, and the results are kept in the saveData record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {
    /**
     * Collision and drawing map for the current level, built by setupLevel from the stage and area
     * numbers; the player, the tile-based movement checks and renderMap all read it, so it must be
     * rebuilt whenever the level changes.
     */
    public TileMap tileMap;
    /**
     * Filled by loadTiles and read by renderMap. Both releaseScrollImages and the stage switch in
     * drawLoading drop it, so loadTiles must run for the new stage before the first renderMap
     * call, or drawing fails on a null array.
     */
    public Image[][] tileImages = null;
    /**
     * Animator built on attackAnim. While player.pendingTurn is set, updatePlayerAnim hands it
     * every live enemy; initStageActors replaces its animation for the worn weapon, so it must
     * exist before that call.
     */
    public Animator playerAnim;
    /**
     * Hero shared by reference with every camera-bound sprite built in loadStageData.
     * releaseCaches nulls it, so after releaseResources a loader must create a new Player before
     * building any sprite or drawing play.
     */
    public Player player;
    /**
     * Hero animation data loaded with the player; updateJumpRise also reads frame bounds from it
     * for the ceiling test, so it must stay loaded while the hero can jump.
     */
    public SpriteData actorAnim;
    public SpriteData attackAnim;
    public Image aaImage;
    /**
     * Death sheet read in rows of 74x71 by drawPromptDialog while player.state is 10.
     */
    public Image heroDeadImage;
    /**
     * Second Animator, built on the ani_special data, that receives every live enemy in
     * drawSprites while player.flyingFlag is set and draws them with coinImage2.
     */
    public Animator hudRenderer;
    public SpriteData frontLayer;
    public Image coinImage2;
    public AnimatedSprite effect;
    public Enemy2[] monsters;
    public Pickup[] pickups;
    public Image shadowImage;
    /**
     * Camera returned by Camera.init in setupLevel for the current level size. Every sprite built
     * afterwards keeps this reference, so setupLevel must run before loadStageData and before any
     * Player is constructed.
     */
    public Camera camera2;
    
    /** Dialogue step */
    public int stage = 0;
    public Bullet[] bullets;
    /**
     * One byte per stage area, ten areas in all, laid out as in markCleared; a nonzero byte hides
     * that area's collectable markers. Saved to the stage record together with the continue record
     * and restored by loadStage.
     */
    public byte[] progressFlags;
    
    /**
     * Purchase record kept in the wboz record store and loaded by the constructor. Index 1 counts
     * experience boosts; this class sets indices 2, 3 and 5 to -1 once bought, which drawShop
     * reads as already owned.
     */
    public static byte[] saveData;
    /**
     * Price of each SMS option in yuan, indexed like shopItems; each prompt shows the value times
     * 100 in the other currency and the value itself, so option 2 reads 200 and 2.
     */
    private byte[] payCosts = new byte[]{1, 1, 2, 2, 2, 2, 1};
    /**
     * Coins added to player.score by a successful option 0 purchase, and quoted in that option's
     * prompt text.
     */
    private int moneyAmount;
    /**
     * Highlighted row of the SMS shop list; drawShop clamps it to 0 through 4, so only the first
     * five options can be picked there.
     */
    private byte smsMenuIndex;
    /**
     * Seven SMS option labels. Options 5 and 6 have no list row in drawShop; their purchases are
     * queued by other code through showSmsMessage.
     */
    private String[] shopItems;
    /**
     * Horizontal centre of the SMS list; y below is its top edge, chosen in the constructor so
     * that the seven 20 px rows are centred vertically.
     */
    private int x;
    private int y;
    //待发送短信对应的购买类型
    private byte smsType;
    //待发送短信的提示文字
    private String smsText;
    //购买结果框的xy坐标
    private short messageY;
    private short messageX;
    //购买结果框的文字
    private String messageText;
    //购买结果框点击返回后切换到的状态
    private byte messageNextState;
    
    /**
     * Inverted flag: drawDiscardPanel sets it false when taking off an item finds no empty bag
     * slot, which shows the full-bag notice; the back key in that popup sets it true again.
     */
    public boolean bagFull;
    
    /**
     * Heading drawn above the selected item's stats in drawEquipList, switched between the worn
     * list label and the bag label as the list changes.
     */
    public String bagTitle;
    // 雨雪粒子坐标
    public int[][] starPositions;
    /**
     * Per-particle rain streak length along x; starSpeedY is the length along y. Only initRain
     * fills them and only drawRain reads them.
     */
    public int[] starSpeedX;
    public int[] starSpeedY;
    /**
     * Pixels each rain or snow particle moves per frame; it starts at 16 and initStageActors sets
     * 18 when a skill weapon is worn.
     */
    public int chuxianDelay;
    
    public Image logoImage;
    
    /**
     * Frames the current logo has been up; drawLogo moves to the next logo at 20 frames or on key
     * 14.
     */
    public int logoTimer;
    /**
     * Index of the logo being shown; the third advance leaves the logo screen for the cover.
     */
    public int frameCount;
    /**
     * Phase of the cover animation in drawIntroScroll: 0, 1 and 2 slide the title, 4 swaps its
     * image, 5 waits for a key; there is no phase 3.
     */
    public int introState = 0;
    public Image bgImage;
    public SpriteData attackAnimBase;
    /**
     * Applies skill hits to enemies in updateSprites; its counter field also times the hold and
     * strike phases of runTransition, so both uses share one count.
     */
    public CollisionHandler dialog;
    public static int frameCounter;
    public Image bushImage;
    public SpriteData bagPanel;
    /**
     * Sprite drawn with fashiImage during the middle phases of runTransition; each skill cast
     * places it at a fixed spot and picks animation 0 for the rain skill or 1 for the snow skill.
     */
    public AnimatedSprite2 camera;
    public Image bagIcon;
    public Image bridgeImage;
    public Image boss1Image;
    public SpriteData bingData;
    public Enemy[] bingshiObjs;
    /**
     * Shared one-shot flag: drawLogo uses it to load each logo only once, and drawLoadingScreen
     * uses it to leave the loading screen on the frame after step 12; each method clears it before
     * handing over.
     */
    public boolean flipFlag;
    
    /**
     * Number of tile columns in the current tileset image, set by loadTiles; renderMap splits each
     * tile number into a row and a column with it.
     */
    public int mapOffset;
    /**
     * Merchants read from the stage record. Each triggerData row is a stock entry of item kind and
     * level; the shop screens always read gates[0], so the first merchant's stock is the one sold.
     */
    public Sensor[] gates;
    
    /**
     * Shop page shown by drawShop2: 1 is the buy list, 0 the sell list.
     */
    public int menuIndex2 = 1;
    
    /**
     * Buy page mode: 0 is browsing, 1 shows the purchase popup.
     */
    public int shopState = 0;
    
    /**
     * Selected stock or bag cell on the shop pages; reset to 0 when the page changes and after
     * every deal.
     */
    public int cursor;
    
    /**
     * Sell page mode: 0 is browsing, 1 shows the sell popup.
     */
    public int sellPopupState = 0;
    /**
     * Collectable markers of the stage; updateEnemies draws them while the area's progress flag is
     * clear.
     */
    public ProximityZone[] enemies2;
    
    /**
     * Frames spent in cover phase 4; the title image swaps after six and phase 5 starts after
     * sixteen.
     */
    public int introFrames;
    
    /**
     * Result text of the last purchase, shown by drawPurchaseDialog for popupTimer frames.
     */
    public String message;
    
    /**
     * Frames left to show the purchase result; 0 means the yes and no prompt is showing instead.
     */
    public int popupTimer;
    
    /**
     * Stats of the item under the cursor as returned by ItemCatalog.loadItemStats, read in order
     * as price, attack, defence, HP bonus and MP bonus, the order the shop labels show.
     */
    public int[] itemPrices;
    
    public int counter;
    
    public Zone[] zones;
    public Image coinImage;
    public Image barImage;
    public SpriteData backButton;
    public SpriteData datouData;
    /**
     * Exit zones of the stage. Each holds its box plus the target stage, area and entry id in
     * enterCount, exitCount and state, which checkTriggers copies for drawLoading.
     */
    public Zone[] actors;
    public SpriteData boxSprite;
    public Image fashiImage;
    public SpriteData huoyuansuData;
    public Image groundImage;
    
    /** Selected option in the item menu */
    public int menuIndex = 0;
    
    /** Row of the cursor in the equipment screen */
    public int equipRow;
    
    /** Selected slot in the equipment screen */
    public int slotIndex;
    
    /** Equipment screen mode: list, unequip popup or equip popup */
    public int panelMode;
    
    /** Whether the left option of a popup is selected */
    public boolean confirmChoice = true;
    
    /** Message shown after a sale */
    public String confirmMsg;
    
    /** Frames left to show the sale message */
    public int confirmTimer;
    
    /** List shown in the equipment screen: worn items or the bag */
    public int[][] currentList;
    /**
     * Step counter of drawLoading, advanced once per paint and reset when play resumes.
     */
    public int frame = 0;
    // 装载完成标记
    public boolean paused;
    public Image flashImage;
    /**
     * Set to true by a press of key 5 or 14 in updateAttack or checkDoorAAndTimer.
     */
    public static boolean debugMode;
    /**
     * Appear and vanish animation that opens and closes runTransition; initStageActors builds a
     * new one for the worn skill weapon.
     */
    public AnimatedSprite chuxianEffect;
    public Enemy3[] enemies;
    public Bullet[] items3;
    public ChaserSprite[] bossObjs;
    public Enemy4[] items2;
    public PatrollingSprite[] bombs;
    public Image bombSheet;
    public Image fireImage;
    public BouncingSprite[] jiangshiObjs;
    public Image bingshiImage;
    /**
     * Shared clock for enemy effects, cycling 0 to 5 in drawAnimations; drawEffect and the
     * walkers' extra strip read it.
     */
    public int animFrame;
    /**
     * Frames between skill strikes during runTransition, set from the weapon level in
     * initStageActors; a smaller value gives more frequent strikes.
     */
    public int attackFrames;
    // 过场效果的阶段（0-3）
    public int transitionStep;
    /**
     * Horizontal offset of back layer A, moved by scrollLayerA; keyCount and killCount below hold
     * the offsets for the layers drawn by drawLayerB and drawLayerC.
     */
    public static int coinCount;
    public static int keyCount;
    public static int killCount;
    public Image boxSheet;
    public Image moneyImage;
    public Image waterImage;
    public SpriteData label;
    public SpriteData groundLayer;
    public Image cloudBackImage;
    private byte priceIndex;
    /**
     * Row of the death animation drawn by drawPromptDialog, kept in 0 to 3.
     */
    public int heroFrame;
    public SpriteData boss1Data;
    public SpriteData waterData;
    public SpriteData bingshiData;
    /**
     * Step counter of drawLoadingScreen for a new game, reset when play starts.
     */
    public int frameTick;
    /**
     * Back layer drawn behind the tiles; layerImageB is the middle layer and layerImageC the front
     * layer. loadLevelImages loads each per stage and nulls the ones a stage does not have.
     */
    public Image layerImageA;
    public Image layerImageB;
    public Image layerImageC;
    /**
     * Extra y offset of the middle layer, set to 116 for stage 3 and 99 for stage 5.
     */
    public static int layerYOffset;
    public static int levelParamA = 5;
    public static int levelParamB = 5;
    public static int levelParamC = 5;
    public SpriteData extraSprite;
    /**
     * Level size in pixels, set by setupLevel; every listed level is 208 high, which is 13 rows of
     * 16 px tiles.
     */
    public int levelWidth;
    public int levelHeight;
    /**
     * Offset of the swaying stage 6 backdrop; animateBackdrop keeps both axes between -10 and 0.
     */
    public int bgX;
    public int bgY;
    public int bgDirX;
    public int bgDirY;
    /**
     * True while the backdrop moves toward 0 on x; bgFlipY does the same for y.
     */
    public boolean bgFlipX;
    public boolean bgFlipY;
    /**
     * Frames since the last x step; x moves every third call of animateBackdrop and y every
     * fourth.
     */
    public int bgTickX;
    public int bgTickY;
    public Image selectImage;

    /**
     * Sets up the SMS shop layout and the particle buffers, selects stage 1 area 1, starts at the
     * cover screen and loads the purchase record before the first paint.
     */
    public GameCanvas(ActionMIDlet actionMIDlet) {
        String[] indexLabels = {"0", "1", "2", "3", "4", "5", "6"};
        String[] slotLabels = {"0", "1", "2", "3", "4", "5", "6"};
        moneyAmount = 20000;
        shopItems = new String[]{"购买金币", "经验强化", "无限法力", "二段跳", "魂购买", "激活游戏", "死亡后原地复活"};
        x = 120;
        // Centres the seven-row list: 160 - 7 * 20 / 2 = 90, so the rows start at y 90, 110, 130
        // and so on.
        y = 160 - shopItems.length * 20 / 2;
        messageY = 160;
        messageX = 120;
        bagFull = true;
        bagTitle = "身上装备";
        // Fifty particles whose positions are shared between rain and snow; initRain or initStars
        // refills them when a skill weapon is set up.
        starPositions = new int[50][2];
        starSpeedX = new int[50];
        starSpeedY = new int[50];
        chuxianDelay = 16;
        super.midlet = actionMIDlet;
        // Defaults to stage 1 area 1; a continue or a stage change overwrites these statics before
        // any level is loaded.
        GameCanvas2.shopIndex = 1;
        GameCanvas2.saveSlot = 1;
        ((GameCanvas2) this).setState((byte) 1);
        // Reads the purchase record now so drawShop and paintGame can index saveData from the
        // first frame.
        accessSave(true);
    }

    /**
     * Called by the platform for every frame. Each screen method both draws and reads keys, so
     * input is only ever handled by the screen of the current state.
     */
    public final void paint(Graphics gameGraphics) {
        gameGraphics.setFont(super.font);
        // State numbers: 3 is play; 5, 6, 9 and 21 are menus over play; 4, 7, 12, 16, 19 and 22
        // are multi-frame load, free or save sequences; 64 and 67 are the SMS shop and its result
        // box.
        switch (super.state) {
            case 0:
                drawLogo(gameGraphics);
                return;
            case 1:
                drawIntroScroll(gameGraphics);
                return;
            case 2:
                drawMainMenu(gameGraphics);
                return;
            case 3:
                paintGame(gameGraphics);
                return;
            case 4:
                drawLoadingScreen(gameGraphics);
                return;
            case 5:
                drawItemMenu(gameGraphics);
                return;
            case 6:
                drawSubPanel(gameGraphics);
                return;
            case 7:
                drawLoading(gameGraphics, super.stageNumber, super.playerLevel, super.sceneNumber);
                return;
            case 8:
                drawMainScreen(gameGraphics);
                return;
            case 9:
                drawShop2(gameGraphics);
                return;
            case 10:
                drawMessageBox(gameGraphics);
                return;
            case 11:
                // State 11 draws nothing and only forwards to state 19, the freeing sequence.
                triggerAction();
                return;
            case 12:
                loadContinueData(gameGraphics);
                return;
            case 13:
                drawSettings(gameGraphics);
                return;
            case 14:
                drawHelp(gameGraphics);
                return;
            case 15:
                drawAbout(gameGraphics);
                return;
            case 16:
                drawWaitingStage(gameGraphics);
                return;
            case 17:
                drawConfirmMenu(gameGraphics);
                return;
            case 18:
                drawConfirmRecord(gameGraphics);
                return;
            case 19:
                drawWaiting(gameGraphics);
                return;
            case 20:
                drawIntro(gameGraphics);
                return;
            case 21:
                drawMenuPanel(gameGraphics);
                return;
            case 22:
                drawSaving(gameGraphics);
                return;
            case 64:
                drawShop(gameGraphics);
                return;
            case 67:
                drawMessage(gameGraphics);
                return;
            default:
                return;
        }
    }

    //短信购买菜单
    private void drawShop(Graphics gameGraphics) {
        // Clears the full 240x320 screen, since this state does not draw the map behind the list.
        gameGraphics.setClip(0, 0, 240, 320);
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        // Only the first five entries are listed and selectable (smsMenuIndex stays in 0..4). Entries
        // 5 and 6 are reached only through showSmsMessage calls made elsewhere.
        for (int i = 0; i < 5; i++) {
            gameGraphics.drawString(shopItems[i], x, y + i * 20, 17);
        }
        // Box around the highlighted row: 60 px wide centred on x, one 20 px row tall at the row's
        // top edge.
        gameGraphics.drawRect(x - 30, y + smsMenuIndex * 20, 60, 20);

        // Key 11 moves up and key 13 down, clamped at 0 and 4 rather than wrapping.
        if (((GameCanvas2) this).consumeKeyPress((byte) 11)) {
            if (smsMenuIndex > 0) {
                smsMenuIndex--;
            }
        } else if (((GameCanvas2) this).consumeKeyPress((byte) 13) && smsMenuIndex < 4) {
            smsMenuIndex++;
        }

        drawSoftKeys(gameGraphics, "选择", "返回");

        // Cancel returns straight to play; clearKeys first so the same press cannot act on the
        // play screen in the next frame.
        if (((GameCanvas2) this).consumeAnyKey(super.cancelKeys)) {
            ((GameCanvas2) this).clearKeys();
            ((GameCanvas2) this).setState((byte) 3);
            return;
        }

        if (((GameCanvas2) this).consumeAnyKey(super.confirmKeys)) {
            ((GameCanvas2) this).clearKeys();
            //已购买过的项目标记为-1
            if (saveData[smsMenuIndex] == -1) {
                // An owned one-time option shows a notice box whose back key returns here, to
                // state 64.
                showMessage("不需要购买", (byte) 64);
                return;
            }
            String text;
            // Each prompt quotes payCosts times 100 and payCosts in yuan. Option 1 quotes the
            // level the boost will reach: with saveData[1] = 1 the text reads 200%.
            switch (smsMenuIndex) {
                case 0:
                    text = new StringBuffer("现在发送短信，购买").append(moneyAmount).append("金币，需要支付").append(payCosts[smsMenuIndex] * 100).append("拉币（").append(payCosts[smsMenuIndex]).append("元）。").toString();
                    break;
                case 1:
                    text = new StringBuffer("现在发送短信，提升经验所得经验为").append(saveData[smsMenuIndex] + 1).append("00%，需要支付").append(payCosts[smsMenuIndex] * 100).append("拉币（").append(payCosts[smsMenuIndex]).append("元。").toString();
                    break;
                case 2:
                    text = new StringBuffer("现在发送短信，开启无限魔法功能（购买一次终身享用），需要支付").append(payCosts[smsMenuIndex] * 100).append("拉币（").append(payCosts[smsMenuIndex]).append("元。").toString();
                    break;
                case 3:
                    text = new StringBuffer("现在发送短信，学会二段跳，需要支付").append(payCosts[smsMenuIndex] * 100).append("拉币（").append(payCosts[smsMenuIndex]).append("元。").toString();
                    break;
                case 4:
                    text = new StringBuffer("现在发送短信，购买魂到上限状态，需要支付").append(payCosts[smsMenuIndex] * 100).append("拉币（").append(payCosts[smsMenuIndex]).append("元。").toString();
                    break;
                default:
                    return;
            }
            // Only queues the purchase and stays on this screen; the SMS is sent later by update
            // when the pending state is 0.
            showSmsMessage(text, smsMenuIndex);
        }
    }

    private void drawMessage(Graphics gameGraphics) {
        // Result box of state 67: the text is anchored bottom-centre at (120, 160), the screen
        // centre, and key 18 leaves to the state passed to showMessage.
        gameGraphics.setClip(0, 0, 240, 320);
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        if (messageText != null) {
            gameGraphics.drawString(messageText, messageX, messageY, 33);
        }
        gameGraphics.drawString("返回", 236, 320, 40);
        if (((GameCanvas2) this).wasKeyPressed((byte) 18)) {
            ((GameCanvas2) this).setState(messageNextState);
        }
    }

    /**
     * @param smsText 短信确认提示文字
     * @param smsType 购买类型
     * 记录待发送的短信，由 applyPendingAction 发送并执行对应的购买。
     */
    public final void showSmsMessage(String smsText, byte smsType) {
        // A later call replaces a purchase that has not been sent yet, so only one purchase is
        // pending at any time.
        this.smsText = smsText;
        this.smsType = smsType;
    }

    /**
     * @param messageText      提示文字
     * @param messageNextState 点击返回后切换到的状态
     *                         显示购买结果提示框
     */
    private void showMessage(String messageText, byte messageNextState) {
        this.messageText = messageText;
        this.messageNextState = messageNextState;
        ((GameCanvas2) this).setState((byte) 67);
    }

    /**
     * @param gameGraphics
     * @param leftLabel    左下角软键文字
     * @param rightLabel   右下角软键文字
     */
    private static void drawSoftKeys(Graphics gameGraphics, String leftLabel, String rightLabel) {
        // Right label anchored bottom-right and left label bottom-left, each 4 px in from its
        // screen edge.
        gameGraphics.drawString(rightLabel, 236, 320, 40);
        gameGraphics.drawString(leftLabel, 4, 320, 36);
    }

    //rw为true时读取存档，为false时写入
    private static void accessSave(boolean rw) {
        // Read: a missing record yields 20 zero bytes with index 1 set to 1, the first experience
        // boost level; write: the current bytes replace the stored record.
        if (rw) {
            saveData = ResourceLoader.accessRecordStore(true, saveData, "wboz");
            if (saveData == null) {
                saveData = new byte[20];
                saveData[1] = 1;
            }
        } else ResourceLoader.accessRecordStore(false, saveData, "wboz");
        // Prints the record's bytes to the console after each access.
        System.out.println(new StringBuffer("RMS RW:").append(rw).toString());
        for (int i = 0; i < saveData.length; i++)
            System.out.print(new StringBuffer(String.valueOf(saveData[i])).append(" ").toString());
        System.out.println();
    }

    public final void update() {
        // Runs outside paint on the static pending state: 0 sends any queued SMS purchase, 2 stops
        // the game thread and exits the MIDlet; other values do nothing.
        switch (GameCanvas2.pendingState) {
            case 0:
                applyPendingAction();
                return;
            case 2:
                ((GameCanvas2) this).stopThread();
                super.midlet.exit();
                return;
            default:
                return;
        }
    }

    private void applyPendingAction() {
        // Nothing is queued, so there is nothing to send.
        if (smsText == null) {
            return;
        }
        boolean sent = SmsSender.send(smsType);
        // Cleared before the result is handled so a repeated update cannot send the same purchase
        // a second time.
        smsText = null;
        GameCanvas gameGraphics;
        byte s1;
        if (sent) {
            switch (smsType) {
                case 0:
                    // Option 0 adds the coins straight to the player's money and is not marked in
                    // saveData, so it can be bought again.
                    player.addScore(moneyAmount);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 1:
                    // Each boost raises the level quoted in the option 1 prompt and is written to
                    // the store at once.
                    saveData[1]++;
                    accessSave(false);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 2:
                    // -1 marks unlimited mana as owned; paintGame then refills displayHealth every
                    // frame.
                    saveData[2] = -1;
                    accessSave(false);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 3:
                    // Marks double jump as owned and enables it now; paintGame keeps bonusReady
                    // and this byte in step from then on.
                    saveData[3] = -1;
                    player.bonusReady = true;
                    accessSave(false);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 4:
                    // Adds nine to the collected count; paintGame caps it at 9 on the next frame
                    // of play.
                    player.deaths += 9;
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 5://激活游戏
                    // Activation is stored first, then the game data and menu images are reset and
                    // the new-game loader, state 4, starts.
                    saveData[5] = -1;
                    accessSave(false);
                    ((GameCanvas2) this).resetGameData();
                    ((GameCanvas2) this).releaseMenuImages();
                    ((GameCanvas2) this).setState((byte) 4);
                    break;
                case 6://原地复活
                    // Revive: clears the death action and state, restores health and displayHealth
                    // to their maximums, adds two HP potions and starts invincibility from a zero
                    // timer, then resumes play.
                    player.setAction(0);
                    player.setState(0);
                    player.health = player.maxHealth;
                    player.displayHealth = player.baseHealth;
                    player.ammo += 2;
                    player.invincible = true;
                    player.invincibleTimer = 0;
                    ((GameCanvas2) this).setState((byte) 3);
                    break;
            }
        } else {
            // On failure the shop options return to the SMS shop, activation returns to the main
            // menu, and revive goes to state 19, which frees the stage.
            switch (smsType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    gameGraphics = this;
                    s1 = 64;
                    gameGraphics.setState(s1);
                    break;
                case 5://激活游戏
                    gameGraphics = this;
                    s1 = 2;
                    gameGraphics.setState(s1);
                    break;
                case 6://原地复活
                    gameGraphics = this;
                    s1 = 19;
                    gameGraphics.setState(s1);
                    break;
            }
        }
    }

    //保存进度后返回游戏
    private void drawSaving(Graphics gameGraphics) {
        // Save from the item menu (state 22): tick 0 writes the continue record, tick 1 the stage
        // flags, tick 12 returns to play; the ticks in between only advance the progress bar.
        switch (super.waitTicks) {
            case 0:
                saveState();
                break;
            case 1:
                ResourceLoader.accessRecordStore(false, progressFlags, "stage");
                break;
            case 12:
                super.waiting = true;
                break;
        }
        if (super.waiting) {
            // Resets the shared tick counter so the next sequence that uses waitTicks starts from
            // 0.
            super.waitTicks = 0;
            super.waiting = false;
            ((GameCanvas2) this).setState((byte) 3);
            return;
        }
        super.waitTicks++;
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        gameGraphics.drawString("请等待……", 120, 60, 17);
        // The bar grows 10 px per tick from x 70 and stops at 100 px from tick 10 onward.
        gameGraphics.fillRect(70, 150, (super.waitTicks > 10 ? 10 : super.waitTicks) * 10, 5);
    }

    private void drawMenuPanel(Graphics gameGraphics) {
        // Merchant greeting over the map (state 21): plays the loaded dialogue beside the portrait
        // and opens the shop, state 9, when the script reports text mode 3.
        renderMap(gameGraphics);
        drawStage(gameGraphics);
        gameGraphics.setColor(539232);
        gameGraphics.fillRect(0, 250, 240, 70);
        gameGraphics.setColor(0);
        gameGraphics.drawRect(0, 250, 240, 70);
        gameGraphics.setColor(0xffffff);
        gameGraphics.drawRect(1, 251, 238, 68);
        super.sceneX = 0;
        super.sceneY = 260;
        gameGraphics.drawImage(super.femaleImage, super.sceneX, super.sceneY, 36);
        GameCanvas gameGraphics2;
        int r;
        // stage 0 reads the next chunk and always moves to 1; stage 1 types it out and, once done,
        // waits in mode 2, opens the shop in mode 3, or returns to 0 for the next chunk.
        switch (stage) {
            case 0:
                if (((GameCanvas2) this).readNextChar()) {
                    gameGraphics2 = this;
                    r = 1;
                } else {
                    gameGraphics2 = this;
                    r = 1;
                }
                break;
            case 1:
                if (((GameCanvas2) this).drawTypewriter(gameGraphics, 8, 260, 2)) {
                    switch (super.textMode) {
                        case 2:
                            return;
                        case 3:
                            ((GameCanvas2) this).setState((byte) 9);
                            stage = 0;
                            // Clearing musicEnabled here also stops checkAutoTrigger from
                            // replaying the opening dialogue of stage 1.
                            super.musicEnabled = false;
                            return;
                        default:
                            gameGraphics2 = this;
                            r = 0;
                            gameGraphics2.stage = r;
                            return;
                    }
                }
                return;
            default:
                return;
        }
        gameGraphics2.stage = r;
    }

    private void drawIntro(Graphics gameGraphics) {
        // Gate message (state 20) shown when the final area is entered without the requirements
        // tested in checkTriggers; confirm frees the portrait and resumes play.
        drawStage(gameGraphics);
        drawStatusBar(gameGraphics);
        drawBottomBar(gameGraphics);
        super.sceneX = 0;
        super.sceneY = 260;
        gameGraphics.drawImage(super.femaleImage, super.sceneX, super.sceneY, 36);
        gameGraphics.drawString("请集齐9块魔匙,", 10, 260, 20);
        gameGraphics.drawString("诅咒之链,新月指环!", 10, 290, 20);
        // itemCount cycles 0 to 3 and picks one of four 14x14 frames stacked in backgroundImage.
        if (super.itemCount >= 4) {
            super.itemCount = 0;
        }
        gameGraphics.drawRegion(super.backgroundImage, 0, (super.itemCount % 4) * 14, 14, 14, 0, 150, 260, 20);
        super.itemCount++;
        if (((GameCanvas2) this).consumeAnyKey(super.confirmKeys)) {
            ((GameCanvas2) this).releaseFemaleImage();
            ((GameCanvas2) this).setState((byte) 3);
            ((GameCanvas2) this).clearKeys();
        }
    }

    private void drawConfirmRecord(Graphics gameGraphics) {
        // Asks whether to overwrite the saved game: key 17 saves and then frees (state 16), key 18
        // frees without saving (state 19).
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        ResourceLoader.drawOutlinedString(gameGraphics, "是否覆盖以前记录?", 240 / 2, 320 / 2, 17, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "是", 2, 320 - 2, 36, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "否", 240 - 2, 320 - 2, 40, 0xff, 0xffffff);
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).setState((byte) 16);
            ((GameCanvas2) this).clearKeys();
        } else if (((GameCanvas2) this).consumeKeyPress((byte) 18)) {
            ((GameCanvas2) this).setState((byte) 19);
            ((GameCanvas2) this).clearKeys();
        }
    }

    private void drawWaiting(Graphics gameGraphics) {
        // Frees the stage over several frames: tick 3 releases resources, tick 5 runs the garbage
        // collector, and tick 12 sets waiting, after which stateInit hands the transition to the
        // inherited handling.
        switch (super.waitTicks) {
            case 3:
                releaseResources();
                break;
            case 5:
                System.gc();
                break;
            case 12:
                super.waiting = true;
                break;
        }
        if (super.waiting) {
            super.stateInit = true;
            return;
        }
        super.waitTicks++;
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        gameGraphics.drawString("请等待……", 120, 60, 17);
        gameGraphics.fillRect(70, 150, (super.waitTicks > 10 ? 10 : super.waitTicks) * 10, 5);
    }

    private void drawConfirmMenu(Graphics gameGraphics) {
        // Opened from play by key 17 or 18; key 17 goes on to the overwrite question, key 18
        // resumes play. It draws over the last frame without clearing the screen.
        ResourceLoader.drawOutlinedString(gameGraphics, "是否返回主菜单?", 240 / 2, 320 / 2, 17, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "是", 2, 320 - 2, 36, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "否", 240 - 2, 320 - 2, 40, 0xff, 0xffffff);
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).setState((byte) 18);
            ((GameCanvas2) this).clearKeys();
        } else if (((GameCanvas2) this).consumeKeyPress((byte) 18)) {
            ((GameCanvas2) this).setState((byte) 3);
            ((GameCanvas2) this).clearKeys();
        }
    }

    private void drawWaitingStage(Graphics gameGraphics) {
        // Same steps as drawWaiting, but saves the continue and stage records at ticks 0 and 1
        // first.
        switch (super.waitTicks) {
            case 0:
                // Must run before releaseResources at tick 3, which nulls the player that
                // saveState reads.
                saveState();
                break;
            case 1:
                ResourceLoader.accessRecordStore(false, progressFlags, "stage");
                break;
            case 3:
                releaseResources();
                break;
            case 5:
                System.gc();
                break;
            case 12:
                super.waiting = true;
                break;
        }
        if (super.waiting) {
            super.stateInit = true;
            return;
        }
        super.waitTicks++;
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        gameGraphics.drawString("请等待……", 120, 60, 17);
        gameGraphics.fillRect(70, 150, (super.waitTicks > 10 ? 10 : super.waitTicks) * 10, 5);
    }

    private void loadContinueData(Graphics gameGraphics) {
        // Continue from the menu (state 12): reads the continue record on each frame and hands it
        // to loadStage, or returns to the main menu when no record exists.
        super.buffer = ResourceLoader.accessRecordStore(true, null, "continue");
        if (super.buffer == null) {
            ((GameCanvas2) this).setState((byte) 2);
            return;
        }
        loadStage(gameGraphics);
    }

    //分帧读取续关存档并装载关卡
    private void loadStage(Graphics gameGraphics) {
        // musicOffset serves as the step counter here; one step runs per paint call.
        switch (super.musicOffset) {
            case 0:
                // Frees everything, player included, then loads the hero animation and image that
                // the Player built in the next step needs.
                releaseResources();
                actorAnim = ResourceLoader.loadAnimationData("/ani_actor.dat");
                aaImage = ResourceLoader.loadImage("/aa.png");
                break;
            case 1:
                ByteArrayInputStream byteArray = new ByteArrayInputStream(super.buffer);
                DataInputStream data = new DataInputStream(byteArray);
                try {
                    // Fields are read in exactly the order saveState writes them; changing one
                    // side without the other shifts every later value.
                    GameCanvas2.shopIndex = data.readInt();
                    GameCanvas2.saveSlot = data.readInt();
                    // Must come before the Player constructor because it creates the tileMap and
                    // camera2 the new player is bound to.
                    setupLevel();
                    heroDeadImage = ResourceLoader.loadImage("/zhujue_dead.png");
                    player = new Player(actorAnim, camera2, tileMap);
                    player.worldX = data.readInt();
                    player.worldY = data.readInt();
                    player.score = data.readInt();
                    player.health = data.readInt();
                    player.maxHealth = data.readInt();
                    player.displayHealth = data.readInt();
                    player.baseHealth = data.readInt();
                    player.level = data.readInt();
                    player.ammo = data.readInt();
                    player.coins = data.readInt();
                    player.experience = data.readInt();
                    player.xpToNextLevel = data.readInt();
                    player.deaths = data.readInt();
                    frontLayer = ResourceLoader.loadAnimationData("/ani_special.dat");
                    hudRenderer = new Animator(frontLayer, camera2, player);
                    coinImage2 = ResourceLoader.loadImage("/daohua.png");
                    // A level of 10 or more enables double jump even without the purchase.
                    if (player.level >= 10) {
                        player.bonusReady = true;
                    }
                    // Equipment pairs and then bag pairs follow the stats; both array lengths must
                    // match those at save time or the reads fall out of step.
                    for (int i = 0; i < super.slotCounts.length; i++) {
                        super.slotCounts[i][0] = data.readInt();
                        super.slotCounts[i][1] = data.readInt();
                    }
                    for (int i = 0; i < player.slots.length; i++) {
                        player.slots[i][0] = data.readInt();
                        player.slots[i][1] = data.readInt();
                    }
                } catch (IOException ex) {
                    // On a read error the partly restored player is kept and loading carries on
                    // with the next step.
                    ex.printStackTrace();
                }
                break;
            case 2:
                loadLevelImages();
                break;
            case 3:
                loadTiles();
                break;
            case 4:
                // false skips the player record of the stage file so the restored player is kept.
                loadStageData(false);
                break;
            case 5:
                // playerAnim must exist before initStageActors, which sets its animation for the
                // worn weapon and recomputes attack and armor.
                playerAnim = new Animator(attackAnim, camera2, player);
                initStageActors();
                break;
            case 6:
                // Centres the view on the restored position, then syncs the player's screen offset
                // to the new camera.
                camera2.follow(player.worldX, player.worldY, 80, 80);
                player.setScreenOffset(Camera.getOffsetX(), Camera.getFocusY());
                break;
            case 7:
                // Restores which stage markers were collected; a missing record starts with all
                // ten areas clear.
                progressFlags = ResourceLoader.accessRecordStore(true, null, "stage");
                if (progressFlags == null) {
                    //没有关卡存档时新建
                    progressFlags = new byte[10];
                }
                break;
            case 12:
                // Prevents the stage 1 opening dialogue from replaying after a continue; ready
                // then ends the sequence through stateInit.
                super.musicEnabled = false;
                super.ready = true;
                break;
        }
        // Steps 8 to 11 do nothing but advance the bar; step 12 sets ready and the next paint
        // returns here.
        if (super.ready) {
            super.stateInit = true;
            return;
        }
        super.musicOffset++;
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        gameGraphics.drawString("装载中……", 120, 60, 17);
        gameGraphics.fillRect(70, 150, (super.musicOffset > 10 ? 10 : super.musicOffset) * 10, 5);
    }

    private void drawAbout(Graphics gameGraphics) {
        // Key 17 frees the about text, returns to the main menu and resets the scroll so the next
        // text starts at the top.
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).releaseAboutText();
            ((GameCanvas2) this).setState((byte) 2);
            ((GameCanvas2) this).clearKeys();
            super.scrollY = 0;
            // Restores a full-screen clip for whatever draws next.
            gameGraphics.setClip(0, 0, 240, 320);
            return;
        }
        gameGraphics.drawImage(super.menuBack, 0, 0, 20);
        gameGraphics.drawImage(super.menuZ2, super.viewWidth, 64, 20);
        gameGraphics.drawImage(super.menuJian, 0, 155, 20);
        //闪电效果
        if (GameConfig.score % 30 > 20) {
            // The lightning shows on 9 of every 30 ticks of GameConfig.score (21 to 29), switching
            // between its two 113 px rows every two ticks.
            gameGraphics.drawRegion(super.menuShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
        }
        ResourceLoader.drawOutlinedString(gameGraphics, "关  于", 142, 90, 17, 13421772, 255);
        gameGraphics.drawString("确定", 2, 318, 36);
        ((GameCanvas2) this).drawTextList(gameGraphics, super.aboutText, 100, 110);
    }

    private void drawHelp(Graphics gameGraphics) {
        // Same layout and keys as drawAbout, with the help text instead.
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).releaseHelpText();
            ((GameCanvas2) this).setState((byte) 2);
            ((GameCanvas2) this).clearKeys();
            super.scrollY = 0;
            gameGraphics.setClip(0, 0, 240, 320);
            return;
        }
        gameGraphics.drawImage(super.menuBack, 0, 0, 20);
        gameGraphics.drawImage(super.menuZ2, super.viewWidth, 64, 20);
        gameGraphics.drawImage(super.menuJian, 0, 155, 20);
        //闪电效果
        if (GameConfig.score % 30 > 20) {
            gameGraphics.drawRegion(super.menuShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
        }
        ResourceLoader.drawOutlinedString(gameGraphics, "游戏帮助", 142, 90, 17, 13421772, 255);
        gameGraphics.drawString("确定", 2, 318, 36);
        ((GameCanvas2) this).drawTextList(gameGraphics, super.helpText, 100, 110);
    }

   private void drawSettings(Graphics graphics) {
      // Sound setting screen: key 17 returns to the main menu, key 10 turns sound on and key 12
      // off.
      if (this.consumeKeyPress((byte) 17)) {
         this.setState((byte) 2);
         this.clearKeys();
      } else {
         boolean soundOn;
         if (this.wasKeyPressed((byte) 10)) {
            soundOn = true;
            GameConfig.soundEnabled = soundOn;
         } else if (this.wasKeyPressed((byte) 12)) {
            soundOn = false;
            GameConfig.soundEnabled = soundOn;
         }

         graphics.drawImage(this.menuBack, 0, 0, 20);
         graphics.drawImage(this.menuZ2, this.viewWidth, 64, 20);
         graphics.drawImage(this.menuJian, 0, 155, 20);
         if (GameConfig.score % 30 > 20) {
            graphics.drawRegion(this.menuShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
         }

         graphics.setColor(16776960);
         graphics.drawString("声音", 162, 130, 17);
         // The chosen option is drawn white and the other grey.
         graphics.setColor(GameConfig.soundEnabled ? 16777215 : 8947848);
         graphics.drawString("开", 142, 190, 17);
         graphics.setColor(!GameConfig.soundEnabled ? 16777215 : 8947848);
         graphics.drawString("关", 182, 190, 17);
         graphics.setColor(16711680);
         graphics.drawString("确定", 2, 318, 36);
      }
   }

   private void paintGame(Graphics graphics) {
      // Music follows the sound setting every frame, so a change made in settings takes effect on
      // the return to play.
      if (GameConfig.soundEnabled) {
         this.music.play(true);
      } else {
         this.music.stop();
      }

      // Wraps the shared icon frame counter at 4 before anything reads it.
      if (this.itemCount >= 4) {
         this.itemCount = 0;
      }

      // One frame of play: the map, enemies, items, markers, merchants and hero are drawn first,
      // then banners, skill overlay and front layer; exits, status bar and scripted triggers are
      // checked before updateState runs the hero's input, and purchase flags are reapplied at the
      // end.
      this.renderMap(graphics);
      this.drawAnimations(graphics);
      this.drawMapItems(graphics);
      this.updateEnemies(graphics);
      this.drawMerchantPanel(graphics);
      // In state 10 the hero is drawn by drawPromptDialog from the death sheet instead.
      if (this.player.state != 10) {
         this.player.render(graphics, this.aaImage);
      }

      // The level-up banner shows while levelUpFlash, decremented every frame, stays above 0, and
      // is hidden while player.action is 10.
      if (--this.player.levelUpFlash > 0 && this.player.action != 10) {
         graphics.setColor(539232);
         graphics.fillRect(70, 106, 100, 30);
         graphics.setColor(0);
         graphics.drawRect(70, 106, 100, 30);
         graphics.setColor(16777215);
         graphics.drawRect(71, 107, 98, 28);
         graphics.setColor(16777215);
         graphics.drawString("升级", 120, 111, 17);
      }

      // The second banner announces the double jump and enables it on every frame levelUpTimer
      // stays positive.
      if (--this.player.levelUpTimer > 0 && this.player.action != 10) {
         graphics.setColor(539232);
         graphics.fillRect(70, 156, 100, 30);
         graphics.setColor(0);
         graphics.drawRect(70, 156, 100, 30);
         graphics.setColor(16777215);
         graphics.drawRect(71, 157, 98, 28);
         graphics.setColor(16777215);
         graphics.drawString("学会二段踢", 120, 161, 17);
         this.player.bonusReady = true;
      }

      this.drawOverlay(graphics);
      this.drawStage(graphics);
      this.checkTriggers();
      this.drawStatusBar(graphics);
      this.checkAutoTrigger();
      this.updateState(graphics);
      ++this.itemCount;
      // Key 17 or 18 opens the return-to-menu confirmation.
      if (this.consumeKeyPress((byte) 17) || this.consumeKeyPress((byte) 18)) {
         this.setState((byte) 17);
         this.clearKeys();
      }

      graphics.setColor(16711680);
      graphics.drawString("按#键购买", 240, 320, 40);
      // Key 16 opens the SMS shop.
      if (this.consumeKeyPress((byte) 16)) {
         this.setState((byte) 64);
         this.clearKeys();
      }

      // Unlimited mana: displayHealth is topped up every frame, so skill costs have no lasting
      // effect.
      if (saveData[2] == -1) {
         this.player.displayHealth = this.player.baseHealth;
      }

      // Keeps double jump and saveData[3] in step both ways; the byte only reaches the store on
      // the next accessSave(false).
      if (this.player.bonusReady) {
         saveData[3] = -1;
      } else if (saveData[3] == -1) {
         this.player.levelUpTimer = 0;
         this.player.bonusReady = true;
      }

      // The collected count shown in the status bar is capped at 9.
      if (this.player.deaths > 9) {
         this.player.deaths = 9;
      }

   }

   /**
    * Draws the stage's collectable markers until one is touched; the touch sets the area's
    * progress flag and adds one to player.deaths, which the status bar and checkTriggers treat as
    * the collected count.
    */
   private void updateEnemies(Graphics graphics) {
      // Saved flag of the current stage and sub-stage; once set, nothing is drawn
      byte cleared;
      // Maps stage and area to a progress byte: stages 1 and 5 have one area, stages 2, 3, 4 and 6
      // have two, so stage 3 area 2 reads byte 4; unlisted combinations count as not cleared.
      switch(shopIndex) {
      case 1:
         cleared = this.progressFlags[0];
         break;
      case 2:
         switch(saveSlot) {
         case 1:
            cleared = this.progressFlags[1];
            break;
         case 2:
            cleared = this.progressFlags[2];
            break;
         default:
            cleared = 0;
         }
         break;
      case 3:
         switch(saveSlot) {
         case 1:
            cleared = this.progressFlags[3];
            break;
         case 2:
            cleared = this.progressFlags[4];
            break;
         default:
            cleared = 0;
         }
         break;
      case 4:
         switch(saveSlot) {
         case 1:
            cleared = this.progressFlags[5];
            break;
         case 2:
            cleared = this.progressFlags[6];
            break;
         default:
            cleared = 0;
         }
         break;
      case 5:
         cleared = this.progressFlags[7];
         break;
      case 6:
         switch(saveSlot) {
         case 1:
            cleared = this.progressFlags[8];
            break;
         case 2:
            cleared = this.progressFlags[9];
            break;
         default:
            cleared = 0;
         }
         break;
      default:
         cleared = 0;
      }

      // Once a marker is touched, cleared becomes 1, so the remaining markers of this area are
      // skipped at once and, through the saved flag, on every later frame.
      for(int i = 0; i < this.enemies2.length; ++i) {
         if (cleared == 0) {
            this.enemies2[i].updateCenter();
            graphics.drawRegion(this.backgroundImage, 0, this.itemCount % 4 * 14, 14, 14, 0, this.enemies2[i].x, this.enemies2[i].y, 20);
            if (this.enemies2[i].overlapsHero(this.player)) {
               markCleared(this.progressFlags);
               ++this.player.deaths;
               cleared = 1;
            }
         }
      }

   }

   /**
    * Sets the same byte that updateEnemies reads for the current stage and area; other
    * combinations leave the flags untouched.
    */
   private static void markCleared(byte[] flags) {
      switch(shopIndex) {
      case 1:
         flags[0] = 1;
         break;
      case 2:
         switch(saveSlot) {
         case 1:
            flags[1] = 1;
            break;
         case 2:
            flags[2] = 1;
         }
         break;
      case 3:
         switch(saveSlot) {
         case 1:
            flags[3] = 1;
            break;
         case 2:
            flags[4] = 1;
         }
         break;
      case 4:
         switch(saveSlot) {
         case 1:
            flags[5] = 1;
            break;
         case 2:
            flags[6] = 1;
         }
         break;
      case 5:
         flags[7] = 1;
         break;
      case 6:
         switch(saveSlot) {
         case 1:
            flags[8] = 1;
            break;
         case 2:
            flags[9] = 1;
         }
      }

   }

   private void drawStage(Graphics graphics) {
      // Only stages 1, 4 and 5 have a front layer, the ones loadLevelImages gives a layerImageC.
      switch(shopIndex) {
      case 1:
      case 4:
      case 5:
         this.drawLayerB(graphics);
         break;
      default:
         break;
      }

   }

   private void drawMainMenu(Graphics graphics) {
      // Main menu (state 2): music follows the sound setting, and six entries share one cursor,
      // sendStep, which wraps between 0 and 5.
      if (GameConfig.soundEnabled) {
         this.music.play(true);
      } else {
         this.music.stop();
      }

      graphics.drawImage(this.menuBack, 0, 0, 20);
      graphics.drawImage(this.menuZ2, this.viewWidth, 64, 20);
      graphics.drawImage(this.menuJian, 0, 155, 20);
      if (GameConfig.score % 30 > 20) {
         graphics.drawRegion(this.menuShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
      }

      graphics.drawImage(this.menuWords, 125, 90, 20);
      // Two arrow frames alternate beside the selected row, 24 px per row: one pair on ticks 4 and
      // 5 of every 6, the other on ticks 0 and 1, nothing on 2 and 3.
      if (GameConfig.score % 6 > 3) {
         graphics.drawRegion(this.menuChoose, 0, 0, 13, 13, 0, 110, 93 + this.sendStep * 24, 20);
         graphics.drawRegion(this.menuChoose, 0, 26, 13, 13, 0, 191, 93 + this.sendStep * 24, 20);
      }

      if (GameConfig.score % 6 < 2) {
         graphics.drawRegion(this.menuChoose, 0, 13, 13, 13, 0, 110, 93 + this.sendStep * 24, 20);
         graphics.drawRegion(this.menuChoose, 0, 39, 13, 13, 0, 191, 93 + this.sendStep * 24, 20);
      }

      // Keys 2 or 11 move up and keys 8 or 13 down, wrapping at both ends.
      if (this.consumeKeyPress((byte) 2) || this.consumeKeyPress((byte) 11)) {
         --this.sendStep;
         if (this.sendStep < 0) {
            this.sendStep = 5;
         }
      }

      if (this.consumeKeyPress((byte) 8) || this.consumeKeyPress((byte) 13)) {
         ++this.sendStep;
         if (this.sendStep > 5) {
            this.sendStep = 0;
         }
      }

      // The chosen entry itself is acted on by the inherited handling once pollSelect sets
      // stateInit.
      if (this.pollSelect()) {
         this.clearKeys();
      }

   }

   private boolean pollSelect() {
      // Returns true only when a confirm key is among the pressed keys; any press, confirming or
      // not, is then discarded by clearKeys.
      if (this.pressedKeys == 0) {
         return false;
      } else {
         boolean selected = false;
         if (this.consumeAnyKey(this.confirmKeys)) {
            this.stateInit = true;
            selected = true;
         }

         this.clearKeys();
         return selected;
      }
   }

   private void drawIntroScroll(Graphics graphics) {
      // Cover animation (state 1); each phase redraws the background, title, sword image and
      // lightning.
      graphics.drawImage(this.coverBack, 0, 0, 20);
      switch(this.introState) {
      case 0:
         // Phase 0 slides the title left 35 px a frame until it passes -15, phase 1 brings it
         // right to 10, and phase 2 settles it at 0.
         if (this.viewWidth >= -15) {
            this.viewWidth -= 35;
         } else {
            this.introState = 1;
         }

         graphics.drawImage(this.coverZ1, this.viewWidth, 64, 20);
         graphics.drawImage(this.coverJian, 0, 155, 20);
         if (GameConfig.score % 30 > 20) {
            graphics.drawRegion(this.coverShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
         }
         return;
      case 1:
         if (this.viewWidth < 10) {
            this.viewWidth += 35;
            if (this.viewWidth >= 10) {
               this.viewWidth = 10;
            }
         } else {
            this.introState = 2;
            this.clearKeys();
         }

         graphics.drawImage(this.coverZ1, this.viewWidth, 64, 20);
         graphics.drawImage(this.coverJian, 0, 155, 20);
         if (GameConfig.score % 30 > 20) {
            graphics.drawRegion(this.coverShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
         }
         return;
      case 2:
         if (this.viewWidth > 0) {
            this.viewWidth -= 35;
            if (this.viewWidth < 0) {
               this.viewWidth = 0;
            }
         } else {
            this.introState = 4;
         }

         graphics.drawImage(this.coverZ1, this.viewWidth, 64, 20);
         graphics.drawImage(this.coverJian, 0, 155, 20);
         if (GameConfig.score % 30 > 20) {
            graphics.drawRegion(this.coverShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
         }
         return;
      case 4:
         Image titleImage;
         // The first six frames show coverZ1 and later ones coverZ2; after sixteen frames phase 5
         // starts.
         if (this.introFrames++ > 5) {
            titleImage = this.coverZ2;
         } else {
            titleImage = this.coverZ1;
         }

         graphics.drawImage(titleImage, this.viewWidth, 64, 20);
         graphics.drawImage(this.coverJian, 0, 155, 20);
         if (GameConfig.score % 30 > 20) {
            graphics.drawRegion(this.coverShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
         }

         if (this.introFrames > 15) {
            this.introState = 5;
            break;
         }

         return;
      case 5:
         graphics.drawImage(this.coverZ2, this.viewWidth, 64, 20);
         graphics.drawImage(this.coverJian, 0, 155, 20);
         if (GameConfig.score % 30 > 20) {
            graphics.drawRegion(this.coverShandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
         }

         graphics.drawImage(this.coverZi, 120, 30, 20);
         // The prompt blinks, visible on 3 of every 5 ticks.
         if (GameConfig.score % 5 < 3) {
            ResourceLoader.drawOutlinedString(graphics, "按任意键继续", 120, 280, 17, 13421772, 255);
         }

         // Any key leaves the cover; stateInit lets the inherited handling move on.
         if (this.pressedKeys == 0) {
            return;
         }

         this.stateInit = true;
         break;
      default:
         return;
      }

      this.clearKeys();
   }

   private void drawLogo(Graphics graphics) {
      // Shows three logo images in turn, each for 20 frames or until key 14, then goes to the
      // cover (state 1).
      if (this.consumeKeyPress((byte) 14) || this.logoTimer >= 20) {
         ++this.frameCount;
         if (this.frameCount < 3) {
            this.flipFlag = false;
            this.logoTimer = 0;
         } else {
            if (this.logoImage != null) {
               this.logoImage = null;
            }

            this.logoTimer = 0;
            this.setState((byte) 1);
            this.clearKeys();
            this.flipFlag = false;
            return;
         }
      }

      // flipFlag ensures each logo is loaded once; frameCount picks which file.
      if (!this.flipFlag) {
         switch(this.frameCount) {
         case 0:
            this.logoImage = ResourceLoader.loadImage("/logo_0.png");
            this.flipFlag = true;
            break;
         case 1:
            this.logoImage = ResourceLoader.loadImage("/logo_1.png");
            this.flipFlag = true;
            break;
         case 2:
            this.logoImage = ResourceLoader.loadImage("/logo_2.png");
            this.flipFlag = true;
         }
      }

      if (this.logoImage != null) {
         graphics.setColor(10537728);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(this.logoImage, 120, 160, 3);
         // The image is dropped after one draw, so each logo is painted only on the frame it was
         // loaded.
         this.logoImage = null;
      }

      ++this.logoTimer;
   }

   private void triggerAction() {
      // Forwards to state 19, the freeing sequence.
      this.setState((byte) 19);
   }

   private void drawMessageBox(Graphics graphics) {
      // Stage intro text (state 10) shown before loading a different stage; confirm frees it and
      // starts drawLoading (state 7).
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16776960);

      for(int i = 0; i < this.stageText.length; ++i) {
         // Lines are stepped by GameConfig.lineHeight and shifted up by scrollY.
         graphics.drawString(this.stageText[i], 60, 80 + i * GameConfig.lineHeight - this.scrollY, 20);
      }

      graphics.setColor(16711680);
      graphics.drawString("确定", 120, 290, 17);
      if (this.consumeAnyKey(this.confirmKeys)) {
         this.stageText = null;
         this.releaseStageText();
         this.setState((byte) 7);
         this.scrollY = 0;
         this.clearKeys();
      }

   }

   private void drawShop2(Graphics graphics) {
      // Shop over the map (state 9): draws the dialogue panel and the stats panel with their
      // outlines, then the buy or sell page picked by menuIndex2.
      this.renderMap(graphics);
      this.drawStage(graphics);
      graphics.setColor(539232);
      graphics.fillRect(0, 250, 240, 70);
      graphics.fillRect(120, 80, 100, 160);
      graphics.setColor(0);
      graphics.drawRect(0, 250, 240, 70);
      graphics.drawRect(120, 80, 100, 160);
      graphics.setColor(16777215);
      graphics.drawRect(1, 251, 238, 68);
      graphics.drawRect(121, 81, 98, 158);
      this.sceneX = 0;
      this.sceneY = 260;
      graphics.drawImage(this.femaleImage, this.sceneX, this.sceneY, 36);
      switch(this.menuIndex2) {
      case 0:
         this.drawInventory(graphics);
         return;
      case 1:
         this.drawShopList(graphics);
         break;
      default:
         break;
      }
   }

   private void drawShopList(Graphics graphics) {
      // Buy page: keys 10 and 12 step through gates[0]'s stock with wrap, confirm opens the
      // purchase popup, key 13 switches to the sell page, cancel reloads item images and resumes
      // play.
      this.drawShopItems(graphics);
      switch(this.shopState) {
      case 0:
         if (this.consumeKeyPress((byte) 12)) {
            ++this.cursor;
            if (this.cursor >= this.gates[0].triggerData.length) {
               this.cursor = 0;
            }
         }

         if (this.consumeKeyPress((byte) 10)) {
            --this.cursor;
            if (this.cursor < 0) {
               this.cursor = this.gates[0].triggerData.length - 1;
            }
         }

         if (this.consumeAnyKey(this.confirmKeys)) {
            this.shopState = 1;
            this.clearKeys();
         }

         if (this.consumeKeyPress((byte) 13)) {
            this.menuIndex2 = 0;
            this.cursor = 0;
         }

         if (this.consumeKeyPress((byte) 11)) {
            this.menuIndex2 = 1;
         }

         if (this.consumeAnyKey(this.cancelKeys)) {
            this.reloadItemImages();
            this.setState((byte) 3);
            this.clearKeys();
         }
         break;
      case 1:
         this.drawPurchaseDialog(graphics);
         break;
      default:
         break;
      }

   }

   private void drawPurchaseDialog(Graphics graphics) {
      // Purchase popup: while popupTimer runs it shows the result, otherwise a blinking prompt
      // with yes and no.
      graphics.setColor(5329233);
      graphics.fillRect(130, 140, 85, 50);
      graphics.setColor(0);
      graphics.drawRect(130, 140, 85, 50);
      graphics.setColor(16777215);
      graphics.drawRect(131, 141, 83, 48);
      graphics.setColor(16711680);
      if (this.popupTimer > 0) {
         // Post-decrement: the timer reads 1 on the last shown frame, after which the page returns
         // to browsing.
         if (this.popupTimer-- <= 1) {
            this.shopState = 0;
            this.popupTimer = 0;
            this.clearKeys();
         }

         graphics.drawString(this.message, 175, 145, 17);
      } else {
         if (GameConfig.score % 5 < 3) {
            graphics.drawString("确定购买", 172, 143, 17);
         }

         graphics.drawString("是", 142, 166, 17);
         graphics.drawString("否", 202, 166, 17);
         if (this.consumeAnyKey(this.confirmKeys)) {
            // Rows 0 and 1 are potions: row 0 adds an HP potion (ammo), row 1 an MP potion
            // (coins), each for itemPrices[0] taken from player.score.
            if ((this.cursor == 0 || this.cursor == 1) && this.player.score < this.itemPrices[0]) {
               this.message = "钱不够";
            } else if (this.cursor == 0 || this.cursor == 1) {
               if (this.player.score >= this.itemPrices[0]) {
                  this.message = "购买成功";
                  if (this.cursor == 0) {
                     ++this.player.ammo;
                  } else {
                     ++this.player.coins;
                  }

                  this.player.score -= this.itemPrices[0];
                  // Lowers the second value of the bought stock row.
                  this.gates[0].triggerData[this.cursor][1]--;
               }
            } else if (this.cursor > 1) {
               // Equipment goes to the first empty bag slot and its stock row is emptied. Each
               // occupied slot sets the bag-full text and a later empty slot overwrites it, so
               // that text remains only when every slot is taken.
               for(int i = 0; i < this.player.slots.length; ++i) {
                  if (this.player.slots[i][0] == 0) {
                     if (this.player.score >= this.itemPrices[0]) {
                        this.player.slots[i][0] = this.gates[0].triggerData[this.cursor][0];
                        this.player.slots[i][1] = this.gates[0].triggerData[this.cursor][1];
                        this.gates[0].triggerData[this.cursor][0] = 0;
                        this.gates[0].triggerData[this.cursor][1] = 0;
                        this.player.score -= this.itemPrices[0];
                        this.message = "购买成功";
                        break;
                     }

                     this.message = "钱不够";
                     break;
                  }

                  this.message = "携带箱满";
               }
            }

            // The cursor resets and the result shows for 20 frames.
            this.cursor = 0;
            this.popupTimer = 20;
            this.clearKeys();
         }

         if (this.consumeAnyKey(this.cancelKeys)) {
            this.shopState = 0;
            this.popupTimer = 0;
            this.clearKeys();
         }
      }

   }

   private void drawShopItems(Graphics graphics) {
      // Draws the stock row and, for the cursor cell, loads that item's stats into itemPrices,
      // which drawPurchaseDialog then charges; this must therefore run before the popup in each
      // frame.
      graphics.setColor(16777215);
      graphics.drawString("买", 10, 260, 20);
      graphics.setColor(6710886);
      graphics.drawString("卖", 10, 285, 20);

      for(int i = 0; i < this.gates[0].triggerData.length; ++i) {
         // Cells are 30 px apart from x 35, at y 265.
         this.drawIcon(graphics, this.gates[0].triggerData[i][0], this.gates[0].triggerData[i][1], 35 + i * 30, 265);
         if (this.player.slots[i][0] == 0) {
            graphics.setColor(16777215);
            graphics.drawRect(35 + i * 30, 265, 17, 17);
         }

         if (this.cursor == i) {
            this.itemPrices = ItemCatalog.loadItemStats(this.gates[0].triggerData[i][0], this.gates[0].triggerData[i][1]);
            graphics.setColor(16777215);
            graphics.drawString(ItemCatalog.getItemName(this.gates[0].triggerData[i][0], this.gates[0].triggerData[i][1]), 50, 285, 20);
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer("攻+ ").append(this.itemPrices[1]).toString(), 130, 85, 20);
            graphics.setColor(65280);
            graphics.drawString(new StringBuffer("防+ ").append(this.itemPrices[2]).toString(), 130, 110, 20);
            graphics.setColor(16515327);
            graphics.drawString(new StringBuffer("价钱：").append(this.itemPrices[0]).toString(), 130, 135, 20);
            graphics.setColor(4095);
            graphics.drawString(new StringBuffer("血+ ").append(this.itemPrices[3]).toString(), 130, 160, 20);
            graphics.drawString(new StringBuffer("魔+：").append(this.itemPrices[4]).toString(), 130, 185, 20);
            graphics.setColor(255);
            // Weapon kinds 1 and 2 also name their skill, the rain skill for kind 1 and the snow
            // skill for kind 2, matching the skill initStageActors sets up.
            if (this.gates[0].triggerData[i][0] == 1 && this.gates[0].triggerData[i][1] != 0) {
               graphics.drawString("混乱之雨", 130, 210, 20);
            } else if (this.gates[0].triggerData[i][0] == 2 && this.gates[0].triggerData[i][1] != 0) {
               graphics.drawString("冰封之雪", 130, 210, 20);
            }
         }
      }

      // The selection frame blinks off on one tick in four.
      if (GameConfig.score % 4 > 0) {
         graphics.drawImage(this.propChoose, 31 + this.cursor * 30, 261, 20);
      }

      graphics.setColor(16776960);
      graphics.drawString("返回", 237, 317, 40);
   }

   private void drawInventory(Graphics graphics) {
      // Sell page: same keys as the buy page but over player.slots; the sell popup opens on
      // confirm.
      this.drawBuyPanel(graphics);
      switch(this.sellPopupState) {
      case 0:
         if (this.consumeKeyPress((byte) 12)) {
            ++this.cursor;
            if (this.cursor >= this.player.slots.length) {
               this.cursor = 0;
            }
         }

         if (this.consumeKeyPress((byte) 10)) {
            --this.cursor;
            if (this.cursor < 0) {
               this.cursor = this.player.slots.length - 1;
            }
         }

         if (this.consumeAnyKey(this.confirmKeys)) {
            this.sellPopupState = 1;
            this.clearKeys();
         }

         if (this.consumeKeyPress((byte) 13)) {
            this.menuIndex2 = 0;
            this.cursor = 0;
         }

         if (this.consumeKeyPress((byte) 11)) {
            this.menuIndex2 = 1;
         }

         if (this.consumeAnyKey(this.cancelKeys)) {
            this.reloadItemImages();
            this.setState((byte) 3);
            this.clearKeys();
         }
         break;
      case 1:
         this.drawSellPopup(graphics);
         break;
      default:
         break;
      }

   }

    /**
     * Draws the sell confirmation popup and handles its keys.
     *
     * @param g the graphics context used for drawing
     */
    private void drawSellPopup(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(130, 140, 85, 50);
        g.setColor(0);
        g.drawRect(130, 140, 85, 50);
        g.setColor(0xffffff);
        g.drawRect(131, 141, 83, 48);
        g.setColor(0xff0000);
        // confirmTimer 0 means the prompt is showing; a positive value shows the result message
        // instead.
        if (confirmTimer <= 0) {
            if (GameConfig.score % 5 < 3) g.drawString("确定卖出", 172, 143, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 142, 166, Graphics.HCENTER | Graphics.TOP);
            g.drawString("否", 202, 166, Graphics.HCENTER | Graphics.TOP);
            if (consumeAnyKey(confirmKeys) != false) {
                if (player.slots[cursor][0] == 0) {
                confirmMsg = "无道具";
                } else {
                    player.slots[cursor][0] = 0;
                    player.slots[cursor][0] = 0;
                    // Pays half the listed price, rounded down by integer division: a price of 155
                    // gives 77. itemPrices was loaded for this slot by drawBuyPanel in the same
                    // frame.
                    player.addScore(itemPrices[0] / 2);
                confirmMsg = "卖出成功";
                }
                cursor = 0;
                confirmTimer = 20;
                clearKeys();
            }
            if (consumeAnyKey(cancelKeys) != false) {
                sellPopupState = 0;
                confirmTimer = 0;
                clearKeys();
            }
        } else {
            // The result stays for 20 frames, then the page returns to browsing.
            if (confirmTimer-- <= 1) {
                sellPopupState = 0;
                confirmTimer = 0;
                clearKeys();
            }
            g.drawString(confirmMsg, 175, 145, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws the bag contents of the sell panel with the stats of the selected item.
     *
     * @param g the graphics context used for drawing
     */
    private void drawBuyPanel(Graphics g) {
        g.setColor(0x666666);
        g.drawString("买", 10, 260, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString("卖", 10, 285, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < player.slots.length; ++i) {
            drawIcon(g, player.slots[i][0], player.slots[i][1], 35 + i * 30, 265);
            if(player.slots[i][0] == 0) {
                g.setColor(0xffffff);
                g.drawRect(35 + i * 30, 265, 17,17);
            }
            if (cursor == i) {
                // Loads the selected bag item's stats into itemPrices; drawSellPopup pays half of
                // itemPrices[0].
                itemPrices = ItemCatalog.loadItemStats(player.slots[i][0], player.slots[i][1]);
                g.setColor(0xffffff);
                g.drawString(ItemCatalog.getItemName(player.slots[i][0], player.slots[i][1]), 50, 285, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xff0000);
                g.drawString("攻+ " + itemPrices[1], 130, 85, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00ff00);
                g.drawString("防+ " + itemPrices[2], 130, 110, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xfc00ff);
                g.drawString("价钱：" + itemPrices[0], 130, 135, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00FFF);
                g.drawString("血+ " + itemPrices[3], 130, 160, Graphics.LEFT | Graphics.TOP);
                g.drawString("魔+：" + itemPrices[4], 130, 185, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x0000ff);
                if (player.slots[i][0] == 1 && player.slots[i][1] != 0) {
                g.drawString("混乱之雨", 130, 210, Graphics.LEFT | Graphics.TOP);
                } else if (player.slots[i][0] == 2 && player.slots[i][1] != 0) {
                g.drawString("冰封之雪", 130, 210, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        if (GameConfig.score % 4 > 0) {
            g.drawImage(propChoose, 35 - 4 + cursor * 30, 265 - 4, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xffff00);
        g.drawString("返回", 240 - 3, 317, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws the merchants of the current map.
     *
     * @param g the graphics context used for drawing
     */
    private void drawMerchantPanel(Graphics g) {
        drawMerchants(g);
    }

    /**
     * Draw all visible merchants on the current map.
     */
    private void drawMerchants(Graphics g) {
        // For each merchant: refresh its screen position, draw it when visible, offer trade when
        // touching the hero, and reroll its stock.
        for (int i = 0; i < gates.length; ++i) {
            gates[i].updatePosition();
            // Draw the shop icon if the merchant is on screen
            if (gates[i].isOnScreen()) {
                g.drawImage(groundImage, gates[i].worldX, gates[i].worldY, Graphics.HCENTER | Graphics.BOTTOM);
                // Show trade prompt if player is nearby
                if (gates[i].hitsPlayer(player)) {
                    int popupX = gates[i].worldX;
                    int popupY = gates[i].worldY;
                    g.setColor(0x083a60);
                    g.fillRect(popupX - 50, popupY - 75, 100, 30);
                    g.setColor(0);
                    g.drawRect(popupX - 50, popupY - 75, 100, 30);
                    g.setColor(0xffffff);
                    g.drawRect(popupX - 50 + 1, popupY - 75 + 1, 100 - 2, 30 - 2);
                    g.setColor(0xffffff);
                    g.drawString("按5交易", popupX, popupY - 70, Graphics.HCENTER | Graphics.TOP);
                    // Key 5 switches to the buy page and starts the greeting dialogue (state 21).
                    if (wasKeyPressed((byte) 5)) {
                        menuIndex2 = 1;
                        setState((byte) 21);
                    }
                }
                // Stock rows from 2 onward are redrawn at random every frame the merchant is on
                // screen, so the stock only stays fixed once the shop screen takes over and this
                // loop stops running.
                rerollStock(gates[i]);
            }
        }
    }

    /**
     * Refresh the merchant's random stock.
     */
    private static void rerollStock(Sensor merchant) {
        // Rows 0 and 1 stay as loaded; each other row gets a kind from randomInt(1, 7), then a
        // level from randomInt(1, 3) for kinds 1 and 2 or randomInt(1, 6) for kinds 3 to 7.
        for (int j = 2; j < merchant.triggerData.length; ++j) {
            merchant.triggerData[j][0] = ResourceLoader.randomInt(1, 7);
            switch (merchant.triggerData[j][0]) {
                case 1:
                case 2:
                    merchant.triggerData[j][1] = ResourceLoader.randomInt(1, 3);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    merchant.triggerData[j][1] = ResourceLoader.randomInt(1, 6);
                    break;
            }
        }
    }

    /**
     * Draws the map screen with its bars and runs the scripted dialogue.
     *
     * @param g the graphics context used for drawing
     */
    private void drawMainScreen(Graphics g) {
        // Only stages 1 and 6 have a script here; other stages just draw the map and bars.
        drawStage(g);
        renderMap(g);
        drawStatusBar(g);
        drawBottomBar(g);
        switch (shopIndex) {
            case 1:
                switch (stage) {
                    case 0:
                        if (readNextChar()) {
                            // pageCount picks the portrait: 1 the man at x 159, 2 the woman at x
                            // 0, 3 none; other values keep the previous one.
                            switch (pageCount) {
                                case 1:
                                    extraImage = nanImage;
                                    sceneX = 159;
                                    sceneY = 260;
                                    break;
                                case 2:
                                    extraImage = femaleImage;
                                    sceneX = 0;
                                    sceneY = 260;
                                    break;
                                case 3:
                                    extraImage = null;
                                    break;
                            }
                        }
                        stage = 1;
                        if (extraImage != null) {
                            g.drawImage(extraImage, sceneX, sceneY, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        return;
                    case 1:
                        if (extraImage != null) {
                            g.drawImage(extraImage, sceneX, sceneY, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        // The typewriter returns true once the current chunk is fully shown; text
                        // mode 2 keeps waiting and mode 3 ends the script.
                        boolean done = drawTypewriter(g, 8, 265, 2);
                        if (done) {
                            switch (textMode) {
                                case 2:
                                    break;
                                case 3:
                                    // End of the stage 1 script: back to play, with musicEnabled
                                    // cleared so checkAutoTrigger does not start it again.
                                    closeScript();
                                    setState((byte) 3);
                                    stage = 0;
                                    this.musicEnabled = false;
                                default:
                                    stage = 0;
                            }
                        }
                    default:
                        return;
                }
            case 6:
                switch (stage) {
                    case 0:
                        if (readNextChar()) {
                            switch (pageCount) {
                                case 1:
                                    extraImage = nanImage;
                                    sceneX = 159;
                                    sceneY = 260;
                                    break;
                                case 2:
                                    extraImage = femaleImage;
                                    sceneX = 0;
                                    sceneY = 260;
                                    break;
                                case 3:
                                    extraImage = null;
                                    break;
                            }
                        }
                        stage = 1;
                        if (extraImage != null) {
                            g.drawImage(extraImage, sceneX, sceneY, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        return;
                    case 1:
                        if (extraImage != null) {
                            g.drawImage(extraImage, sceneX, sceneY, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        boolean done = drawTypewriter(g, 8, 265, 2);
                        if (done) {
                            switch (textMode) {
                                case 2:
                                    return;
                                case 3:
                                    // End of the stage 6 script goes to state 19, which frees the
                                    // stage.
                                    closeScript();
                                    setState((byte) 19);
                            }
                            stage = 0;
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Auto-trigger scripted events when conditions are met.
     */
    private void checkAutoTrigger() {
        // Stage 1 plays dialog1 while musicEnabled is still set; the script's end clears it, so
        // the dialogue runs once.
        if (shopIndex == 1 && musicEnabled) {
            showDialog(1);
            setState((byte) 8);
        }
        // A count of 99 or more starts dialog6.
        if (player.deaths >= 99) {
            showDialog(6);
            setState((byte) 8);
        }
    }

    /**
     * Draw the bottom action bar background.
     */
    private static void drawBottomBar(Graphics g) {
        // Dialogue panel over the bottom 70 px: a filled box with a black outline and a white
        // outline 1 px inside.
        g.setColor(0x083a60);
        g.fillRect(0, 250, 240, 70);
        g.setColor(0);
        g.drawRect(0, 250, 240, 70);
        g.setColor(0xffffff);
        g.drawRect(0 + 1, 250 + 1, 240 - 2, 70 - 2);
    }

    /**
     * Draw the top and bottom status bars (player info).
     */
    private void drawStatusBar(Graphics g) {
        // Top status bar background
        g.setColor(0);
        g.fillRect(0, 0, 240, 56);
        // Bottom status bar background
        g.fillRect(0, 320 - 56, 240, 56);
        // HP bar frame
        g.drawImage(barImage, 10, 10, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xff0000);
        // The HP bar scales to 69 px: health 30 of 120 gives 69 * 30 / 120 = 17 px. The MP bar
        // below scales displayHealth to 52 px the same way.
        g.fillRect(31 + 10, 7 + 10, 69 * player.health / player.maxHealth, 5);
        g.setColor(0x0000ff);
        g.fillRect((31 + 12), (7 + 22), 52 * player.displayHealth / player.baseHealth, 3);
        g.drawImage(shadowImage, 165, 12, Graphics.LEFT | Graphics.TOP);
        g.drawImage(selectImage, 165, 35, Graphics.LEFT | Graphics.TOP);
        // Potion counts beside their icons, money top-left, and the collected count bottom-left
        // next to the animated marker icon.
        drawNumber(g, player.ammo, 185, 17);
        drawNumber(g, player.coins, 185, 38);
        drawNumber(g, player.score, 31, 45);
        g.drawRegion(backgroundImage, 0, 14 * (itemCount % 4), 14, 14, 0, 5, 315, 36);
        drawNumber(g, player.deaths, 31, 300);
    }

    /**
     * Draws the equipment screen or one of its popups.
     *
     * @param g the graphics context used for drawing
     */
    private void drawSubPanel(Graphics g) {
        switch (panelMode) {
            case 0:
                drawEquipList(g);
                break;
            case 1:
                drawDiscardPanel(g);
                break;
            case 2:
                drawEquipPanel(g);
                break;
            default:
                return;
        }
    }

    /**
     * Draws the popup to wear or drop a bag item and handles its keys.
     *
     * @param g the graphics context used for drawing
     */
    private void drawEquipPanel(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(85, 80, 76, 50);
        g.setColor(0);
        g.drawRect(85, 80, 76, 50);
        g.setColor(0xffffff);
        g.drawRect(86, 81, 74, 48);
        if (confirmChoice) {
            g.setColor(0xffffff);
            g.drawString("穿上", 90, 90, Graphics.LEFT | Graphics.TOP);
            g.setColor(0x666666);
        } else {
            // Show option as unselected
            g.setColor(0x666666);
            g.drawString("穿上", 90, 90, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xffffff);
        }
        g.drawString("丢弃", 135, 90, Graphics.LEFT | Graphics.TOP);
        // Keys 4 and 10 select the left option, keys 6 and 12 the right.
        if (consumeKeyPress((byte) 4) || consumeKeyPress((byte) 10)) {
            confirmChoice = true;
        }
        if (consumeKeyPress((byte) 6) || consumeKeyPress((byte) 12)) {
            confirmChoice = false;
        }
        if (consumeAnyKey(confirmKeys) != false) {
            // Handle equip or discard based on selection
            if (confirmChoice) {
                // Wearing swaps the bag item into the worn slot for its kind: weapons (kinds 1 and
                // 2) to slot 0, kinds 3 to 7 to slots 1 to 5. An empty bag slot, kind 0, changes
                // nothing.
                switch (player.slots[slotIndex][0]) {
                    case 7:
                        swapSlot(5, slotIndex);
                        break;
                    case 6:
                        swapSlot(4, slotIndex);
                        break;
                    case 5:
                        swapSlot(3, slotIndex);
                        break;
                    case 4:
                        swapSlot(2, slotIndex);
                        break;
                    case 3:
                        swapSlot(1, slotIndex);
                        break;
                    case 1:
                    case 2:
                        swapSlot(0, slotIndex);
                        break;
                }
            } else {
                // Discard the item from bag
                player.slots[slotIndex][0] = 0;
                player.slots[slotIndex][1] = 0;
            }
            // Returns to the list with the cursor at 0 and recomputes attack, armor and skill from
            // the new equipment.
            slotIndex = 0;
            equipRow = 0;
            panelMode = 0;
            initStageActors();
        }
        // Key 18 closes the popup without changes.
        if (consumeKeyPress((byte) 18)) {
            panelMode = 0;
        }
    }

    /**
     * Swap an equipment slot with the player's inventory slot.
     */
    private void swapSlot(int fromSlot, int toSlot) {
        int offset = 0;
        int temp1 = 0;
        int temp2 = 0;
        // Plain exchange of the kind and level pairs: wearing over an item puts the old item in
        // the bag slot, and wearing into an empty worn slot leaves (0, 0) there.
        temp1 = slotCounts[fromSlot][0];
        temp2 = slotCounts[fromSlot][1];
        slotCounts[fromSlot][0] = player.slots[toSlot][0];
        slotCounts[fromSlot][1] = player.slots[toSlot][1];
        player.slots[toSlot][0] = temp1;
        player.slots[toSlot][1] = temp2;
    }

    /**
     * Draws the popup to take off or drop a worn item and handles its keys.
     *
     * @param g the graphics context used for drawing
     */
    private void drawDiscardPanel(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(85, 80, 76, 50);
        g.setColor(0);
        g.drawRect(85, 80, 76, 50);
        g.setColor(0xffffff);
        g.drawRect(86, 81, 74, 48);
        if (confirmChoice) {
            g.setColor(0xffffff);
            g.drawString("脱下", 90, 90, Graphics.LEFT | Graphics.TOP);
            g.setColor(0x666666);
        } else {
            // Show option as unselected
            g.setColor(0x666666);
            g.drawString("脱下", 90, 90, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xffffff);
        }
        g.drawString("丢弃", 135, 90, Graphics.LEFT | Graphics.TOP);
        // No free bag slot was found on the last attempt
        if (!bagFull) {
            g.setColor(0x515151);
            g.fillRect(85, 80, 76, 50);
            g.setColor(0);
            g.drawRect(85, 80, 76, 50);
            g.setColor(0xffffff);
            g.drawRect(86, 81, 74, 48);
            g.drawString("携带箱满", 90, 85, Graphics.LEFT | Graphics.TOP);
            g.drawString("请返回", 90, 105, Graphics.LEFT | Graphics.TOP);
        }
        if (consumeKeyPress((byte) 4) || consumeKeyPress((byte) 10)) {
            confirmChoice = true;
        }
        if (consumeKeyPress((byte) 6) || consumeKeyPress((byte) 12)) {
            confirmChoice = false;
        }
        if (consumeAnyKey(confirmKeys) != false) {
            // Both actions need kind 3 or more, so weapons (kinds 1 and 2) and empty slots leave
            // removed false; a weapon can only be swapped through the wear popup.
            boolean removed = false;
            if (confirmChoice) {
                // Move the worn item into the first free bag slot
                if (slotCounts[slotIndex][0] >= 3) {
                for (int i = 0; i < player.slots.length; ++i) {
                    if (player.slots[i][0] == 0) {
                        player.slots[i][0] = slotCounts[slotIndex][0];
                        player.slots[i][1] = slotCounts[slotIndex][1];
                        removed = true;
                        break;
                    }
                    // Reached only when the last slot is occupied and no earlier slot was free,
                    // that is when every bag slot is taken.
                    if (i == player.slots.length - 1) {
                        bagFull = false;
                    }
                }
                }
            } else {
                if (slotCounts[slotIndex][0] >= 3) {
                removed = true;
                }
            }
            if (removed) {
                slotCounts[slotIndex][0] = 0;
                slotCounts[slotIndex][1] = 0;
                slotIndex = 0;
                equipRow = 0;
                panelMode = 0;
            }
            // Stats are recomputed after any confirm, even when nothing changed.
            initStageActors();
        }
        // Back also clears the full-bag notice.
        if (consumeKeyPress((byte) 18)) {
            panelMode = 0;
            bagFull = true;
        }
    }

    /**
     * Draw the equipment list (equipment slots + inventory).
     */
    private void drawEquipList(Graphics g) {
        g.drawImage(statusImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // Draws the current list's icons at the cell positions from slotPositions.
        for (int i = 0; i < currentList.length; ++i) {
            drawIcon(g, currentList[i][0], currentList[i][1], slotPositions[i][0], slotPositions[i][1]);
        }
        drawNumber(g, player.attackPower, 45, 18);
        drawNumber(g, player.armor, 45, 39);
        g.drawImage(yesImage, 0 + 2, 320 + -2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(noImage, 240 + -2, 320 + -2, Graphics.RIGHT | Graphics.BOTTOM);
        // Draw menu options
        g.drawImage(statusCellImage, 220, 122 + menuIndex * 32, Graphics.LEFT | Graphics.TOP);
        if (GameConfig.score % 4 >= 1) {
            // Six cells in two rows of three: slotIndex 4 gives row 1, column 1, so the frame
            // lands at (169, 256).
            equipRow = (slotIndex >= 3) ? (equipRow = 1) : (equipRow = 0);
            g.drawImage(propChoose, 144 + 25 * ((slotIndex <= 2) ? (slotIndex) : (slotIndex - 3)), 215 + 41 * equipRow, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xffffff);
        // Only the selected entry's stats are shown.
        for (int i = 0; i < currentList.length; ++i) {
            if (slotIndex != i) {
                continue;
            }
            // Show stats of selected item
            int[] stats = ItemCatalog.loadItemStats(currentList[i][0], currentList[i][1]);
            g.setColor(0xff0000);
            g.drawString(bagTitle, 30, 75, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xffffff);
            g.drawString(ItemCatalog.getItemName(currentList[i][0], currentList[i][1]), 30, 100, Graphics.LEFT | Graphics.TOP);
            g.drawString("攻+ " + stats[1], 30, 125, Graphics.LEFT | Graphics.TOP);
            g.drawString("防+ " + stats[2], 30, 150, Graphics.LEFT | Graphics.TOP);
            g.drawString("价钱：" + stats[0], 30, 175, Graphics.LEFT | Graphics.TOP);
            if (currentList[i][0] == 1 && currentList[i][1] != 0) {
                g.drawString("混乱之雨", 30, 200, Graphics.LEFT | Graphics.TOP);
            } else if (currentList[i][0] == 2 && currentList[i][1] != 0) {
                g.drawString("冰封之雪", 30, 200, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Handle key navigation
        if (consumeKeyPress((byte) 10) || consumeKeyPress((byte) 4)) {
            // slotIndex wraps over 0 to 5, which assumes both lists have six entries.
            if (--slotIndex < 0) {
                slotIndex = 5;
            }
        }
        if (consumeKeyPress((byte) 12) || consumeKeyPress((byte) 6)) {
            if (++slotIndex >= 6) {
                slotIndex = 0;
            }
        }
        // Switch list to equipment
        if (consumeKeyPress((byte) 2) || consumeKeyPress((byte) 11)) {
            currentList = slotCounts;
            bagTitle = "身上装备";
        }
        // Switch list to inventory
        if (consumeKeyPress((byte) 8) || consumeKeyPress((byte) 13)) {
            currentList = player.slots;
            bagTitle = "携带箱";
        }
        // Open the unequip or equip popup
        if (consumeAnyKey(confirmKeys) != false) {
            // The popup depends on which array currentList is: the worn array opens the take-off
            // popup (1), the bag opens the wear popup (2).
            panelMode = ((currentList == slotCounts) ? 1 : 2);
        }
        // Leave the equipment screen
        if (consumeKeyPress((byte) 18)) {
            menuIndex = 0;
            setState((byte) 5);
        }
    }

    /**
     * Draws the items lying on the map and lets the player pick them up.
     *
     * @param g the graphics context used for drawing
     */
    private void drawMapItems(Graphics g) {
        // Iterate through all items on the current map
        for (int i = 0; i < items.length; ++i) {
            items[i].updatePosition();
            // Only draw items that are on screen
            if (items[i].screenX <= 240 && items[i].screenX + 20 >= 0 && items[i].screenY <= 320 && items[i].screenY + 20 >= 0) {
                // Skip items with no carry data
                if (items[i].carryX == 0) {
                    continue;
                }
                // Skip items the player already carries or wears
                if (isSlotFree(items[i].carryX, items[i].carryY)) {
                    drawIcon(g, items[i].carryX, items[i].carryY, items[i].screenX, items[i].screenY);
                    // Try to place the item in the player's backpack
                    if (items[i].tryPlaceItem(player)) {
                        continue;
                    }
                    // Show "bag full" message if backpack is full
                    g.setColor(0xff0000);
                    g.drawString("携带箱满", items[i].screenX + 10, items[i].screenY - 20, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Check if an item (by type and quality) is in neither the bag nor the worn slots.
     */
private boolean isSlotFree(int carryX, int carryY) {
    // Returns false as soon as a bag or worn slot holds the same kind and level, so an owned item
    // stops being drawn on the map.
    for (int i = 0; i < player.slots.length; ++i) {
        if (carryX == player.slots[i][0] && carryY == player.slots[i][1]) {
            return false;
        }
    }
    for (int i = 0; i < slotCounts.length; ++i) {
        if (carryX == slotCounts[i][0] && carryY == slotCounts[i][1]) {
            return false;
        }
    }
    return true;
}

    /**
     * Draws the status menu with the worn items and player stats and handles its keys.
     *
     * @param g the graphics context used for drawing
     */
    private void drawItemMenu(Graphics g) {
        // Resets the heading so the equipment screen opens with the worn list label.
        bagTitle = "身上装备";
        // Draw the menu cell background
        g.drawImage(statusImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // Draw player's equipment slots
        for (int i = 0; i < slotCounts.length; ++i) {
            drawIcon(g, slotCounts[i][0], slotCounts[i][1], slotPositions[i][0], slotPositions[i][1]);
        }
        g.drawImage(statusWords, 28, 86, Graphics.LEFT | Graphics.TOP);
        // Draw player stats
        drawNumber(g, player.health, 60, 88);
        drawNumber(g, player.displayHealth, 60, 132);
        drawNumber(g, player.level, 60, 110);
        drawNumber(g, player.score, 60, 198);
        drawNumber(g, player.attackPower, 45, 18);
        drawNumber(g, player.armor, 45, 39);
        drawNumber(g, player.experience, 60, 154);
        drawNumber(g, player.xpToNextLevel, 60, 176);
        // Draw menu options
        g.setColor(0xff0000);
        g.drawImage(yesImage, 0 + 2, 320 + -2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(noImage, 240 + -2, 320 + -2, Graphics.RIGHT | Graphics.BOTTOM);
        // Highlight selected menu option
        if (GameConfig.score % 4 >= 1) {
            g.drawImage(statusCellImage, 220, 122 + menuIndex * 32, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(propChoose, 144, 215, Graphics.LEFT | Graphics.TOP);
        // Handle menu navigation
        if (consumeKeyPress((byte) 11) || consumeKeyPress((byte) 2)) {
            if (--menuIndex < 0) {
                menuIndex = 2;
            }
        }
        if (consumeKeyPress((byte) 13) || consumeKeyPress((byte) 8)) {
            if (++menuIndex > 2) {
                menuIndex = 0;
            }
        }
        // Handle action selection
        if (consumeAnyKey(confirmKeys) != false) {
            // Entry 0 does nothing, 1 opens the equipment screen on the worn list, 2 saves the
            // game (state 22).
            switch (menuIndex) {
                case 0:
                    break;
                case 1:
                    // Go to the equipment screen
                    currentList = slotCounts;
                    setState((byte) 6);
                    break;
                case 2:
                    reloadStatusImages();
                    setState((byte) 22);
            }
        }
        // Return to previous screen
        if (consumeKeyPress((byte) 18) || consumeKeyPress((byte) 0)) {
            reloadStatusImages();
            setState((byte) 3);
        }
    }

    private void saveState() {
        // Serialises stage, area, player stats and both item lists into buffer and the continue
        // record; loadStage reads the same order back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // 写入存档数据：当前场景、玩家坐标与属性、以及各槽位
            out.writeInt(GameCanvas2.shopIndex);
            out.writeInt(GameCanvas2.saveSlot);
            out.writeInt(player.worldX);
            out.writeInt(player.worldY);
            out.writeInt(player.score);
            out.writeInt(player.health);
            out.writeInt(player.maxHealth);
            out.writeInt(player.displayHealth);
            out.writeInt(player.baseHealth);
            out.writeInt(player.level);
            out.writeInt(player.ammo);
            out.writeInt(player.coins);
            out.writeInt(player.experience);
            out.writeInt(player.xpToNextLevel);
            out.writeInt(player.deaths);
            for (int idx = 0; idx < super.slotCounts.length; idx++) {
                out.writeInt(super.slotCounts[idx][0]);
                out.writeInt(super.slotCounts[idx][1]);
            }
            for (int idx = 0; idx < player.slots.length; idx++) {
                out.writeInt(player.slots[idx][0]);
                out.writeInt(player.slots[idx][1]);
            }
            out.flush();
            super.buffer = bytes.toByteArray();
            // 将存档数据保存到RMS存档记录
            ResourceLoader.accessRecordStore(false, super.buffer, "continue");
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用数字图片逐位绘制数值
     */
    private void drawNumber(Graphics graphics, int value, int x, int y) {
        Graphics target;
        Image numImage;
        int srcX;
        int srcY;
        int srcW;
        int srcH;
        int transform;
        int destX;
        // Digits come from numImage, 8 px wide and 10 px tall, with digit d at y = d * 10. Each
        // branch draws the leading digits and leaves the last one for the shared call at the end.
        if (value >= 100000) {
            graphics.drawRegion(super.numImage, 0, value / 100000 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100000 / 10000 * 10, 8, 10, 0, x + 8, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 10000 / 1000 * 10, 8, 10, 0, x + 16, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 1000 / 100 * 10, 8, 10, 0, x + 24, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 32, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 40;
        } else if (value >= 10000) {
            graphics.drawRegion(super.numImage, 0, value / 10000 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 10000 / 1000 * 10, 8, 10, 0, x + 8, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 1000 / 100 * 10, 8, 10, 0, x + 16, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 24, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 32;
        } else if (value >= 1000) {
            graphics.drawRegion(super.numImage, 0, value / 1000 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 1000 / 100 * 10, 8, 10, 0, x + 8, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 16, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 24;
        } else if (value >= 100) {
            // Three digits start at x: 345 draws 3 at x, 4 at x + 8 and 5 at x + 16.
            graphics.drawRegion(super.numImage, 0, value / 100 * 10, 8, 10, 0, x, y, 20);
            graphics.drawRegion(super.numImage, 0, value % 100 / 10 * 10, 8, 10, 0, x + 8, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 16;
        } else if (value >= 10) {
            // Two-digit values start at x + 8: 42 draws 4 at x + 8 and 2 at x + 16.
            graphics.drawRegion(super.numImage, 0, value / 10 * 10, 8, 10, 0, x + 8, y, 20);
            target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; srcW = 8; srcH = 10; transform = 0; destX = x + 16;
        } else {
            // Zero and negative values draw the 0 glyph at x.
            if (value < 10 && value > 0) { target = graphics; numImage = super.numImage; srcX = 0; srcY = value % 10 * 10; } 
            else { target = graphics; numImage = super.numImage; srcX = 0; srcY = 0; }
            srcW = 8; srcH = 10; transform = 0; destX = x;
        }
        target.drawRegion(numImage, srcX, srcY, srcW, srcH, transform, destX, y, 20);
    }

    /**
     * 按装备种类绘制对应的图标
     */
    private void drawIcon(Graphics graphics, int kind, int frame, int x, int y) {
        Graphics target;
        Image image;
        switch (kind) {
            // Kinds 1 to 7 each use their own sheet of 17x17 icons, one row per level, so level 1
            // is the top row.
            case 1: graphics.drawRegion(super.daoImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 2: graphics.drawRegion(super.jianImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 3: graphics.drawRegion(super.armorImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 4: graphics.drawRegion(super.bootsImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 5: graphics.drawRegion(super.ringImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 6: graphics.drawRegion(super.necklaceImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            case 7: graphics.drawRegion(super.helmetImage, 0, (frame - 1) * 17, 17, 17, 0, x, y, 20); return;
            // Kinds 8 and 9 draw the images loaded from hp.png and mp.png, anchored left and
            // vertically centred 10 px lower; other kinds, including 0 for an empty slot, draw
            // nothing.
            case 8: graphics.setColor(16711680); target = graphics; image = shadowImage; break;
            case 9: graphics.setColor(16711680); target = graphics; image = selectImage; break;
            default: return;
        }
        target.drawImage(image, x, y + 10, 6);
    }

    /**
     * Order matters: the hero's animator runs first, then the skill effect, then the second
     * animator draws over both.
     */
    private void drawOverlay(Graphics graphics) { updatePlayerAnim(graphics); drawEffects(graphics); drawSprites(graphics); }

    /**
     * 把未消失的场景对象交给HUD动画器并绘制
     */
    private void drawSprites(Graphics graphics) {
        hudRenderer.updateFacing();
        // Only while flyingFlag is set does the animator receive every live enemy, each kind
        // through its own collide method; otherwise it is reset.
        if (player.flyingFlag) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (!enemies[idx].dead) { hudRenderer.collideSlime(enemies[idx]); }
            }
            for (int idx = 0; idx < items3.length; idx++) {
                if (!items3[idx].hidden) { hudRenderer.collideMonster(items3[idx]); }
            }
            for (int idx = 0; idx < bossObjs.length; idx++) {
                if (!bossObjs[idx].dead) { hudRenderer.collideCreature(bossObjs[idx]); }
            }
            for (int idx = 0; idx < items2.length; idx++) {
                if (!items2[idx].dead) { hudRenderer.collideGhost(items2[idx]); }
            }
            for (int idx = 0; idx < bombs.length; idx++) {
                if (!bombs[idx].dead) { hudRenderer.collideFlyer(bombs[idx]); }
            }
            for (int idx = 0; idx < monsters.length; idx++) {
                if (!monsters[idx].dead) { hudRenderer.collideTurret(monsters[idx]); }
            }
            for (int idx = 0; idx < jiangshiObjs.length; idx++) {
                if (!jiangshiObjs[idx].dead) { hudRenderer.collideGolem(jiangshiObjs[idx]); }
            }
            for (int idx = 0; idx < bingshiObjs.length; idx++) {
                if (!bingshiObjs[idx].dead) { hudRenderer.collideSpider(bingshiObjs[idx]); }
            }
            hudRenderer.render(graphics, coinImage2);
        } else {
            hudRenderer.reset();
        }
    }

    /**
     * 下雨或下雪时播放过场效果
     */
    private void drawEffects(Graphics graphics) { if (player.raining) { runTransition(graphics); } if (player.crouching) { runTransition(graphics); } }

    /**
     * 对所有未消失的场景对象做碰撞处理
     */
    private void updateSprites() { for (int idx = 0; idx < enemies.length; idx++) { if (!enemies[idx].dead) { dialog.handleHit(enemies[idx]); } } for (int idx = 0; idx < items3.length; idx++) { if (!items3[idx].hidden) { dialog.handleHit(items3[idx]); } } for (int idx = 0; idx < bossObjs.length; idx++) { if (!bossObjs[idx].dead) { dialog.handleHit(bossObjs[idx]); } } for (int idx = 0; idx < items2.length; idx++) { if (!items2[idx].dead) { dialog.handleHit(items2[idx]); } } for (int idx = 0; idx < bombs.length; idx++) { if (!bombs[idx].dead) { dialog.handleHit(bombs[idx]); } } for (int idx = 0; idx < monsters.length; idx++) { if (!monsters[idx].dead) { dialog.handleHit(monsters[idx]); } } for (int idx = 0; idx < jiangshiObjs.length; idx++) { if (!jiangshiObjs[idx].dead) { dialog.handleHit(jiangshiObjs[idx]); } } for (int idx = 0; idx < bingshiObjs.length; idx++) { if (!bingshiObjs[idx].dead) { dialog.handleHit(bingshiObjs[idx]); } } }

    /**
     * 过场效果：出现、停留、雨雪与碰撞、消失四个阶段
     */
    private void runTransition(Graphics graphics) {
        switch (transitionStep) {
            case 0:
                chuxianEffect.update(); chuxianEffect.draw(graphics, bushImage);
                // Phase 0 ends when the appear animation finishes and switches it to its vanish
                // animation, ready for phase 3.
                if (chuxianEffect.animDone) { transitionStep = 1; chuxianEffect.setAnim(1); }
                break;
            case 1:
                camera.updatePosition(); camera.render(graphics, fashiImage);
                // dialog.counter is read before the increment, so the hold lasts seven calls
                // before phase 2 starts with the counter reset.
                if (dialog.counter++ > 5) { dialog.counter = 0; transitionStep = 2; }
                break;
            case 2:
                camera.updatePosition(); camera.render(graphics, fashiImage);
                if (player.raining) { drawRain(graphics); }
                if (player.crouching) { drawSnow(graphics); }
                // attackDamage counts frames between strikes: with attackFrames 3 it passes 3 on
                // every fourth frame, sets CollisionHandler.paused true for that frame and
                // restarts at 0.
                player.attackDamage++;
                boolean flag;
                if (player.attackDamage > attackFrames) { player.attackDamage = 0; flag = true; } else { flag = false; }
                CollisionHandler.paused = flag;
                updateSprites();
                // Phase 2 lasts twenty-two calls by the same counter.
                if (dialog.counter++ > 20) { dialog.counter = 0; transitionStep = 3; }
                break;
            case 3:
                chuxianEffect.update(); chuxianEffect.draw(graphics, bushImage);
                // Clearing the flags stops drawEffects from calling this and lets the skill be
                // cast again.
                if (chuxianEffect.animDone) { transitionStep = 0; player.raining = false; player.crouching = false; }
                break;
        }
    }

    /**
     * 随机分布粒子位置
     */
    private void initStars() { for (int idx = 0; idx < 50; idx++) { starPositions[idx][0] = ResourceLoader.randomInt(0, 240); starPositions[idx][1] = ResourceLoader.randomInt(0, 320); } }

    /**
     * 绘制斜向下落的雨线，出屏后回绕
     */
    private void drawRain(Graphics graphics) {
        // Each drop is a line from its head toward the lower left by its streak lengths; heads
        // move chuxianDelay px left and down per frame and wrap, x by +240 and y by -320.
        graphics.setColor(16777215);
        for (int idx = 0; idx < 50; idx++) {
            graphics.drawLine(starPositions[idx][0], starPositions[idx][1], starPositions[idx][0] - starSpeedX[idx], starPositions[idx][1] + starSpeedY[idx]);
            starPositions[idx][0] -= chuxianDelay; starPositions[idx][1] += chuxianDelay;
            if (starPositions[idx][0] < 0) { starPositions[idx][0] += 240; }
            if (starPositions[idx][1] > 320) { starPositions[idx][1] -= 320; }
        }
    }

    /**
     * 随机分布雨滴位置并设定雨线长度
     */
    private void initRain() { for (int idx = 0; idx < 50; idx++) { starPositions[idx][0] = ResourceLoader.randomInt(0, 480); starPositions[idx][1] = ResourceLoader.randomInt(0, 320); starSpeedX[idx] = (idx + 10) * 3 / 4; starSpeedY[idx] = (idx + 10) * 4 / 4; } }

    /**
     * 绘制左右飘动下落的雪花，出屏后回绕
     */
    private void drawSnow(Graphics graphics) {
        // Flakes are 2x3 rectangles that drift by randomInt(-3, 3) each frame, fall chuxianDelay
        // px and wrap at both x edges and at the bottom.
        graphics.setColor(16777215);
        for (int idx = 0; idx < 50; idx++) {
            graphics.fillRect(starPositions[idx][0], starPositions[idx][1], 2, 3);
            starPositions[idx][0] += ResourceLoader.randomInt(-3, 3); starPositions[idx][1] += chuxianDelay;
            if (starPositions[idx][0] < 0) { starPositions[idx][0] += 240; }
            if (starPositions[idx][0] > 240) { starPositions[idx][0] -= 240; }
            if (starPositions[idx][1] > 320) { starPositions[idx][1] -= 320; }
        }
    }

    /**
     * 把未消失的场景对象交给玩家动画器并更新
     */
    private void updatePlayerAnim(Graphics graphics) {
        // Same hand-over as drawSprites but for playerAnim, gated by player.pendingTurn, and it
        // calls update instead of render.
        playerAnim.updateFacing();
        if (player.pendingTurn) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (!enemies[idx].dead) { playerAnim.collideSlime(enemies[idx]); }
            }
            for (int idx = 0; idx < items3.length; idx++) {
                if (!items3[idx].hidden) { playerAnim.collideMonster(items3[idx]); }
            }
            for (int idx = 0; idx < bossObjs.length; idx++) {
                if (!bossObjs[idx].dead) { playerAnim.collideCreature(bossObjs[idx]); }
            }
            for (int idx = 0; idx < items2.length; idx++) {
                if (!items2[idx].dead) { playerAnim.collideGhost(items2[idx]); }
            }
            for (int idx = 0; idx < bombs.length; idx++) {
                if (!bombs[idx].dead) { playerAnim.collideFlyer(bombs[idx]); }
            }
            for (int idx = 0; idx < monsters.length; idx++) {
                if (!monsters[idx].dead) { playerAnim.collideTurret(monsters[idx]); }
            }
            for (int idx = 0; idx < jiangshiObjs.length; idx++) {
                if (!jiangshiObjs[idx].dead) { playerAnim.collideGolem(jiangshiObjs[idx]); }
            }
            for (int idx = 0; idx < bingshiObjs.length; idx++) {
                if (!bingshiObjs[idx].dead) { playerAnim.collideSpider(bingshiObjs[idx]); }
            }
            playerAnim.update();
        } else {
            playerAnim.reset();
        }
    }

    /**
     * 玩家站在出入口上按键时切换场景
     */
    private void checkTriggers() {
        for (int idx = 0; idx < actors.length; idx++) {
            // An exit fires only when Camera.isAtLeft() holds, key 10 or 4 is pressed and the hero
            // overlaps the zone's left half, or in the mirror case on the right below.
            if (Camera.isAtLeft() && (((GameCanvas2) this).wasKeyPressed((byte) 10) || ((GameCanvas2) this).wasKeyPressed((byte) 4)) && actors[idx].overlapsLeftHalf(player)) {
                // Copies the zone's target stage, area and entry id for drawLoading.
                super.stageNumber = actors[idx].enterCount; super.playerLevel = actors[idx].exitCount; super.sceneNumber = actors[idx].state;
                // Stage 6 area 2 needs nine collected markers, or slot 3 holding kind 5 level 6
                // and slot 4 holding kind 6 level 6; otherwise the gate message shows. A different
                // stage shows its intro text first, the same stage loads at once.
                if (super.stageNumber == 6 && super.playerLevel == 2 && player.deaths < 9 && (super.slotCounts[3][0] != 5 || super.slotCounts[3][1] != 6 || super.slotCounts[4][0] != 6 || super.slotCounts[4][1] != 6)) { ((GameCanvas2) this).setState((byte) 20); }
                else if (GameCanvas2.shopIndex != super.stageNumber) { ((GameCanvas2) this).setState((byte) 10); }
                else { ((GameCanvas2) this).setState((byte) 7); }
            }
            if (Camera.isAtRight() && (((GameCanvas2) this).wasKeyPressed((byte) 12) || ((GameCanvas2) this).wasKeyPressed((byte) 6)) && actors[idx].overlapsRightHalf(player)) {
                super.stageNumber = actors[idx].enterCount; super.playerLevel = actors[idx].exitCount; super.sceneNumber = actors[idx].state;
                if (super.stageNumber == 6 && super.playerLevel == 2 && player.deaths < 9 && (super.slotCounts[3][0] != 5 || super.slotCounts[3][1] != 6 || super.slotCounts[4][0] != 6 || super.slotCounts[4][1] != 6)) { ((GameCanvas2) this).setState((byte) 20); }
                else if (GameCanvas2.shopIndex != super.stageNumber) { ((GameCanvas2) this).setState((byte) 10); }
                else { ((GameCanvas2) this).setState((byte) 7); }
            }
        }
    }

    /**
     * 分帧装载关卡并绘制进度条
     */
    private void drawLoading(Graphics graphics, int shop, int slot, int stage) {
        switch (frame) {
            // Frees stage images, sprites, arrays and handles but keeps the player, his animation
            // data and images, and the music, so his stats carry over to the new stage.
            case 0:
                // 释放资源
                releaseScrollImages(); releasePlateImage(); releaseHudFields(); releaseTileImages(); releaseSpriteImages(); releaseItems(); releaseMenuSprites(); releaseArrays(); releaseHandles(); break;
            case 1:
                // The new stage and area are set before loading, since the loaders build file
                // names from these statics.
                GameCanvas2.shopIndex = shop; GameCanvas2.saveSlot = slot; loadLevelImages(); loadTiles(); break;
            case 2:
                setupLevel(); break;
            case 3:
                // false keeps the existing player and skips the file's player record.
                loadStageData(false); break;
            case 4:
                // 创建玩家动画器，并把玩家放到目标出入口的位置
                playerAnim = new Animator(attackAnim, camera2, player); initStageActors();
                for (int idx = 0; idx < actors.length; idx++) {
                    // Places the hero at the bottom centre of the entry zone whose state matches
                    // the target, and rebinds him to the new tileMap.
                    if (actors[idx].state == stage) { player.worldX = actors[idx].left + actors[idx].width / 2; player.worldY = actors[idx].top + actors[idx].height; player.map = tileMap; }
                }
                break;
            case 5:
                // 重置相机偏移与计数，并让相机跟随玩家
                Camera.offsetX = 0; Camera.offsetY = 0; coinCount = 0; keyCount = 0; killCount = 0;
                camera2.follow(player.worldX, player.worldY, 80, 80);
                player.setScreenOffset(Camera.getOffsetX(), Camera.getFocusY()); break;
            case 6: System.gc(); break;
            case 12: paused = true; break;
        }
        // At step 12 the counter resets and play resumes; steps 7 to 11 only draw the bar.
        if (paused) { frame = 0; paused = false; ((GameCanvas2) this).setState((byte) 3); return; }
        frame++;
        graphics.setColor(0); graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215); graphics.drawString("装载中……", 120, 60, 17);
        graphics.fillRect(70, 150, (frame > 10 ? 10 : frame) * 10, 5);
    }

    /**
     * 绘制各类场景对象的动画，动画帧在0-5之间循环
     */
    private void drawAnimations(Graphics graphics) {
        // Wraps the shared effect clock; each enemy kind then runs its own state machine in this
        // fixed draw order.
        if (animFrame >= 6) { animFrame = 0; }
        drawEffects2(graphics); drawEnemies(graphics); drawDebris(graphics); drawPickups(graphics); drawBombs(graphics); drawTurrets(graphics); drawMonsters(graphics); drawWalkers(graphics); animFrame++;
    }

    /**
     * 按状态更新并绘制怪物：移动、受击数字、闪光与消失
     */
    private void drawMonsters(Graphics graphics) {
        for (int idx = 0; idx < monsters.length; idx++) {
            if (!monsters[idx].dead) {
                switch (monsters[idx].mode) {
                    case 0:
                        monsters[idx].update(); monsters[idx].draw(graphics, bombSheet);
                        // A random hit-box offset each frame makes the spark jump between preset
                        // points.
                        int pick = ResourceLoader.randomInt(0, monsters[idx].hitboxOffsets.length - 1);
                        // sparkTimer counts the 6 frames of the hit spark, which is drawn at a
                        // random hitbox offset with anchor 33 (HCENTER|BOTTOM).
                        if (monsters[idx].sparkTimer < 6) { drawFrame(graphics, monsters[idx].sparkTimer, bgImage, monsters[idx].positionX + monsters[idx].hitboxOffsets[pick][0], monsters[idx].positionY + monsters[idx].hitboxOffsets[pick][1], 33); monsters[idx].sparkTimer++; }
                        // Each damageTaken entry below 15 is a floating number that rises 2 px a
                        // frame and stops at 15: an entry set to 1 shows at 3, 5, up to 15 above
                        // the centre, seven frames.
                        for (int hitIdx = 0; hitIdx < monsters[idx].damageTaken.length; hitIdx++) {
                            if (monsters[idx].damageTaken[hitIdx] < 15) {
                                GameCanvas owner; Graphics target; int startX; int startY; int offset; 
                                if (!player.crouching && !player.raining) {
                                    owner = this; target = graphics; startX = monsters[idx].positionX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = player.attackPower; 
                                } else { 
                                    // While rain or snow is active, the floating number shows 10
                                    // instead of the player's attackPower.
                                    owner = this; target = graphics; startX = monsters[idx].positionX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = 10; 
                                }
                                owner.drawNumber2(target, startX, startY, offset);
                            }
                        }
                        break;
                    case 1:
                        // Mode 1 checks the hit on the player before drawing, then shows the same
                        // spark and numbers as mode 0.
                        monsters[idx].checkPlayerHit(); monsters[idx].draw(graphics, bombSheet);
                        int pick2 = ResourceLoader.randomInt(0, monsters[idx].hitboxOffsets.length - 1);
                        if (monsters[idx].sparkTimer < 6) { drawFrame(graphics, monsters[idx].sparkTimer, bgImage, monsters[idx].positionX + monsters[idx].hitboxOffsets[pick2][0], monsters[idx].positionY + monsters[idx].hitboxOffsets[pick2][1], 33); monsters[idx].sparkTimer++; }
                        for (int hitIdx = 0; hitIdx < monsters[idx].damageTaken.length; hitIdx++) {
                            if (monsters[idx].damageTaken[hitIdx] < 15) {
                                GameCanvas owner; Graphics target; int startX; int startY; int offset; 
                                if (!player.crouching && !player.raining) {
                                    owner = this; target = graphics; startX = monsters[idx].positionX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = player.attackPower; 
                                } else { 
                                    owner = this; target = graphics; startX = monsters[idx].positionX; startY = monsters[idx].getCenterY() - (monsters[idx].damageTaken[hitIdx] += 2); offset = 10; 
                                }
                                owner.drawNumber2(target, startX, startY, offset);
                            }
                        }
                        break;
                    case 2:
                        // The flash frame 3 switches the monster to mode 3; deathTimer still ends
                        // at 4, so the flash is not replayed.
                        if (monsters[idx].deathTimer < 4) { drawFrameRegion(graphics, flashImage, monsters[idx].deathTimer, monsters[idx].positionX, monsters[idx].positionY, 33); if (monsters[idx].deathTimer == 3) { monsters[idx].mode = 3; } monsters[idx].deathTimer++; }
                        break;
                    case 3:
                        // dead is set once checkContact succeeds, which makes every loop here
                        // skip this monster afterwards.
                        drawEffect(graphics, monsters[idx].positionX, monsters[idx].positionY); monsters[idx].resetPosition(); if (monsters[idx].checkContact()) { monsters[idx].dead = true; }
                        break;
                }
            }
        }
    }

    /**
     * Runs each turret's per-frame state machine, selected by hitOffsets: 0 and 1 draw the body, 2
     * plays a four-frame flash, and 3 shows the effect until tick() reports done. Once dead
     * is set the turret is hidden and respawns after 50 frames.
     */
    private void drawTurrets(Graphics g) {
        int r;
        for (int i = 0; i < this.bingshiObjs.length; ++i) {
            if (!this.bingshiObjs[i].dead) {
                switch (this.bingshiObjs[i].state) {
                    case 0: {
                        // State 0 moves the turret; state 1 attacks and ticks before drawing.
                        this.bingshiObjs[i].update();
                        this.bingshiObjs[i].render(g, this.bingshiImage);
                        break;
                    }
                    case 1: {
                        this.bingshiObjs[i].attack();
                        this.bingshiObjs[i].tick();
                        this.bingshiObjs[i].render(g, this.bingshiImage);
                        // Picks one of the hitOffsets at random each frame, so the burst
                        // jitters between preset points.
                        r = ResourceLoader.randomInt(0, this.bingshiObjs[i].hitOffsets.length - 1);
                        // sparkTimer counts the burst frames from 0 to 5, then stops drawing. A
                        // respawn sets it to 6, so the burst stays off until a hit lowers it.
                        if (this.bingshiObjs[i].sparkTimer < 6) {
                            drawFrame(g, this.bingshiObjs[i].sparkTimer, this.bgImage, this.bingshiObjs[i].worldX + this.bingshiObjs[i].hitOffsets[r][0], this.bingshiObjs[i].worldY + this.bingshiObjs[i].hitOffsets[r][1], 33);
                            final Enemy enemy = this.bingshiObjs[i];
                            ++enemy.sparkTimer;
                        }
                        for (int j = 0; j < this.bingshiObjs[i].hitLog.length; ++j) {
                            // Same rising number as in drawMonsters: entries below 15 climb 2 px a
                            // frame.
                            if (this.bingshiObjs[i].hitLog[j] < 15) {
                                // The number shown is the player's attackPower normally, and a
                                // flat 10 while crouching or raining.
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.bingshiObjs[i].worldX, this.bingshiObjs[i].getCenterY() - (this.bingshiObjs[i].hitLog[j] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.bingshiObjs[i].worldX, this.bingshiObjs[i].getCenterY() - (this.bingshiObjs[i].hitLog[j] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Four flash frames at drawFrame's two-frame parity, with state 3 set on
                        // the fourth.
                        if (this.bingshiObjs[i].deathTimer < 4) {
                            drawFrame(g, this.bingshiObjs[i].deathTimer, this.flashImage, this.bingshiObjs[i].worldX, this.bingshiObjs[i].worldY, 33);
                            if (this.bingshiObjs[i].deathTimer == 3) {
                                this.bingshiObjs[i].setState(3);
                            }
                            final Enemy enemy2 = this.bingshiObjs[i];
                            ++enemy2.deathTimer;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.bingshiObjs[i].worldX, this.bingshiObjs[i].worldY);
                        this.bingshiObjs[i].reposition();
                        if (this.bingshiObjs[i].checkTrigger()) {
                            this.bingshiObjs[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
                System.out.println(this.bingshiObjs[i].state);
            }
            else {
                // hitCount serves as the respawn countdown while the turret is hidden. The reset
                // values below put it back in state 0 with all damage numbers and the burst turned
                // off.
                final Enemy enemy3 = this.bingshiObjs[i];
                ++enemy3.hitCount;
                if (this.bingshiObjs[i].hitCount > 50) {
                    this.bingshiObjs[i].setState(0);
                    this.bingshiObjs[i].hitCount = 0;
                    this.bingshiObjs[i].dead = false;
                    this.bingshiObjs[i].hitPoints = 30;
                    this.bingshiObjs[i].sparkTimer = 6;
                    for (int k = 0; k < this.bingshiObjs[i].hitLog.length; ++k) {
                        this.bingshiObjs[i].hitLog[k] = 15;
                    }
                }
            }
        }
    }

    /**
     * Follows the same four-state cycle as the turrets, keyed on state; the burst offsets use
     * both frameTable[r][0] and frameTable[r][1]. A walker stays dead once attackIfClose() succeeds, since
     * this method never revives it.
     */
    private void drawWalkers(final Graphics g) {
        for (int i = 0; i < this.bombs.length; ++i) {
            if (!this.bombs[i].dead) {
                switch (this.bombs[i].state) {
                    case 0: {
                        this.bombs[i].update();
                        this.bombs[i].draw(g, this.bombSheet);
                        // Floating damage numbers rise as for the other kinds.
                        for (int k = 0; k < this.bombs[i].frameCounts.length; ++k) {
                            if (this.bombs[i].frameCounts[k] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getCenterY() - (this.bombs[i].frameCounts[k] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getCenterY() - (this.bombs[i].frameCounts[k] += 2), 10);
                                }
                            }
                        }
                        final int r = ResourceLoader.randomInt(0, this.bombs[i].frameTable.length - 1);
                        if (this.bombs[i].sparkTimer < 6) {
                            drawFrame(g, this.bombs[i].sparkTimer, this.bgImage, this.bombs[i].screenX + this.bombs[i].frameTable[r][0], this.bombs[i].screenY + this.bombs[i].frameTable[r][1], 33);
                            final PatrollingSprite patrollingSprite = this.bombs[i];
                            ++patrollingSprite.sparkTimer;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.bombs[i].onHit();
                        // animFrame cycles and picks one of three 32 px tall rows from bombSheet,
                        // drawn 56 px below the sprite's position with the idleTicks transform.
                        g.drawRegion(this.bombSheet, 0, this.animFrame % 3 * 32, 40, 32, this.bombs[i].idleTicks, this.bombs[i].screenX, this.bombs[i].screenY + 56, 20);
                        this.bombs[i].draw(g, this.bombSheet);
                        for (int l = 0; l < this.bombs[i].frameCounts.length; ++l) {
                            if (this.bombs[i].frameCounts[l] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getCenterY() - (this.bombs[i].frameCounts[l] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.bombs[i].screenX, this.bombs[i].getCenterY() - (this.bombs[i].frameCounts[l] += 2), 10);
                                }
                            }
                        }
                        final int r2 = ResourceLoader.randomInt(0, this.bombs[i].frameTable.length - 1);
                        if (this.bombs[i].sparkTimer < 6) {
                            drawFrame(g, this.bombs[i].sparkTimer, this.bgImage, this.bombs[i].screenX + this.bombs[i].frameTable[r2][0], this.bombs[i].screenY + this.bombs[i].frameTable[r2][1], 33);
                            final PatrollingSprite patrollingSprite3 = this.bombs[i];
                            ++patrollingSprite3.sparkTimer;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Four flash frames, then state 3 for the effect.
                        if (this.bombs[i].deathTimer < 4) {
                            drawFrame(g, this.bombs[i].deathTimer, this.flashImage, this.bombs[i].screenX, this.bombs[i].screenY, 33);
                            if (this.bombs[i].deathTimer == 3) {
                                this.bombs[i].state = 3;
                            }
                            final PatrollingSprite patrollingSprite4 = this.bombs[i];
                            ++patrollingSprite4.deathTimer;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.bombs[i].screenX, this.bombs[i].screenY);
                        this.bombs[i].snapToPosition();
                        if (this.bombs[i].attackIfClose()) {
                            this.bombs[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The bouncing sprites switch on their own state field, and their flash runs five frames
     * (deathTimer 0 to 4) where the other kinds run four.
     */
    private void drawBombs(final Graphics g) {
        for (int i = 0; i < this.jiangshiObjs.length; ++i) {
            if (!this.jiangshiObjs[i].dead) {
                switch (this.jiangshiObjs[i].state) {
                    case 0: {
                        this.jiangshiObjs[i].update();
                        // The body is drawn with fireImage in both live states.
                        this.jiangshiObjs[i].draw(g, this.fireImage);
                        final int r = ResourceLoader.randomInt(0, this.jiangshiObjs[i].frameTable.length - 1);
                        if (this.jiangshiObjs[i].sparkTimer < 6) {
                            drawFrame(g, this.jiangshiObjs[i].sparkTimer, this.bgImage, this.jiangshiObjs[i].screenX + this.jiangshiObjs[i].frameTable[r][0], this.jiangshiObjs[i].screenY + this.jiangshiObjs[i].frameTable[r][1], 33);
                            final BouncingSprite bouncingSprite = this.jiangshiObjs[i];
                            ++bouncingSprite.sparkTimer;
                        }
                        for (int k = 0; k < this.jiangshiObjs[i].frameCounts.length; ++k) {
                            if (this.jiangshiObjs[i].frameCounts[k] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[k] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.jiangshiObjs[i].onHit();
                        this.jiangshiObjs[i].draw(g, this.fireImage);
                        final int r2 = ResourceLoader.randomInt(0, this.jiangshiObjs[i].frameTable.length - 1);
                        if (this.jiangshiObjs[i].sparkTimer < 6) {
                            drawFrame(g, this.jiangshiObjs[i].sparkTimer, this.bgImage, this.jiangshiObjs[i].screenX + this.jiangshiObjs[i].frameTable[r2][0], this.jiangshiObjs[i].screenY + this.jiangshiObjs[i].frameTable[r2][1], 33);
                            final BouncingSprite bouncingSprite2 = this.jiangshiObjs[i];
                            ++bouncingSprite2.sparkTimer;
                        }
                        for (int l = 0; l < this.jiangshiObjs[i].frameCounts.length; ++l) {
                            if (this.jiangshiObjs[i].frameCounts[l] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[l] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].getCenterY() - (this.jiangshiObjs[i].frameCounts[l] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Flash frames run while deathTimer is below 5.
                        if (this.jiangshiObjs[i].deathTimer < 5) {
                            drawFrame(g, this.jiangshiObjs[i].deathTimer, this.flashImage, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].screenY, 33);
                            if (this.jiangshiObjs[i].deathTimer == 4) {
                                this.jiangshiObjs[i].state = 3;
                            }
                            final BouncingSprite bouncingSprite3 = this.jiangshiObjs[i];
                            ++bouncingSprite3.deathTimer;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.jiangshiObjs[i].screenX, this.jiangshiObjs[i].screenY);
                        this.jiangshiObjs[i].snapToPosition();
                        if (this.jiangshiObjs[i].tryHitHero()) {
                            this.jiangshiObjs[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles pickups only while dead is false. The renderPickup overlay below is checked on its
     * own, so it still draws after the pickup is collected.
     */
    private void drawPickups(final Graphics g) {
        for (int i = 0; i < this.items2.length; ++i) {
            if (!this.items2[i].dead) {
                this.items2[i].updatePosition();
                switch (this.items2[i].state) {
                    case 0: {
                        this.items2[i].update();
                        this.items2[i].render(g, this.boxSheet);
                        final int r = ResourceLoader.randomInt(0, this.items2[i].hitOffsets.length - 1);
                        if (this.items2[i].sparkTimer < 6) {
                            drawFrame(g, this.items2[i].sparkTimer, this.bgImage, this.items2[i].screenX + this.items2[i].hitOffsets[r][0], this.items2[i].screenY + this.items2[i].hitOffsets[r][1], 33);
                            final Enemy4 enemy4 = this.items2[i];
                            ++enemy4.sparkTimer;
                        }
                        for (int k = 0; k < this.items2[i].frameDurations.length; ++k) {
                            if (this.items2[i].frameDurations[k] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[k] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.items2[i].checkStomp();
                        this.items2[i].draw(g, this.boxSheet);
                        final int r2 = ResourceLoader.randomInt(0, this.items2[i].hitOffsets.length - 1);
                        if (this.items2[i].sparkTimer < 6) {
                            drawFrame(g, this.items2[i].sparkTimer, this.bgImage, this.items2[i].screenX + this.items2[i].hitOffsets[r2][0], this.items2[i].screenY + this.items2[i].hitOffsets[r2][1], 33);
                            final Enemy4 enemy4_2 = this.items2[i];
                            ++enemy4_2.sparkTimer;
                        }
                        for (int l = 0; l < this.items2[i].frameDurations.length; ++l) {
                            if (this.items2[i].frameDurations[l] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[l] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.items2[i].screenX, this.items2[i].getCenterY() - (this.items2[i].frameDurations[l] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.items2[i].deathTimer < 4) {
                            drawFrame(g, this.items2[i].deathTimer, this.flashImage, this.items2[i].screenX, this.items2[i].screenY, 33);
                            if (this.items2[i].deathTimer == 3) {
                                this.items2[i].state = 3;
                            }
                            final Enemy4 enemy4_3 = this.items2[i];
                            ++enemy4_3.deathTimer;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.items2[i].screenX, this.items2[i].screenY);
                        // In state 3 the effect stays until attackPlayer reports true; unlike
                        // turrets and walkers there is no repositioning first.
                        if (this.items2[i].attackPlayer()) {
                            this.items2[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
            }
            if (this.items2[i].attacking) {
                this.items2[i].renderPickup(g, this.waterImage);
            }
        }
    }

    /**
     * The chasers' flash lasts 12 frames, with deathTimer running 0 to 11. Each flash frame is
     * jittered horizontally by -20 to 20 px, and the effect is shifted by patrolOffset.
     */
    private void drawDebris(final Graphics g) {
        for (int i = 0; i < this.bossObjs.length; ++i) {
            if (!this.bossObjs[i].dead) {
                this.bossObjs[i].updatePosition();
                switch (this.bossObjs[i].state) {
                    case 0: {
                        this.bossObjs[i].update();
                        this.bossObjs[i].draw(g, this.boss1Image);
                        final int r = ResourceLoader.randomInt(0, this.bossObjs[i].frameTable.length - 1);
                        if (this.bossObjs[i].sparkTimer < 6) {
                            drawFrame(g, this.bossObjs[i].sparkTimer, this.bgImage, this.bossObjs[i].screenX + this.bossObjs[i].frameTable[r][0], this.bossObjs[i].screenY + this.bossObjs[i].frameTable[r][1], 33);
                            final ChaserSprite chaserSprite = this.bossObjs[i];
                            ++chaserSprite.sparkTimer;
                        }
                        for (int k = 0; k < this.bossObjs[i].frameCounts.length; ++k) {
                            if (this.bossObjs[i].frameCounts[k] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[k] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.bossObjs[i].onHit();
                        this.bossObjs[i].render(g, this.boss1Image);
                        final int r2 = ResourceLoader.randomInt(0, this.bossObjs[i].frameTable.length - 1);
                        if (this.bossObjs[i].sparkTimer < 6) {
                            drawFrame(g, this.bossObjs[i].sparkTimer, this.bgImage, this.bossObjs[i].screenX + this.bossObjs[i].frameTable[r2][0], this.bossObjs[i].screenY + this.bossObjs[i].frameTable[r2][1], 33);
                            final ChaserSprite chaserSprite2 = this.bossObjs[i];
                            ++chaserSprite2.sparkTimer;
                        }
                        for (int l = 0; l < this.bossObjs[i].frameCounts.length; ++l) {
                            if (this.bossObjs[i].frameCounts[l] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[l] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.bossObjs[i].screenX, this.bossObjs[i].getCenterY() - (this.bossObjs[i].frameCounts[l] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.bossObjs[i].deathTimer < 12) {
                            final int r3 = ResourceLoader.randomInt(-20, 20);
                            // Each frame's jitter comes from randomInt(-20, 20).
                            drawFrame(g, this.bossObjs[i].deathTimer, this.flashImage, this.bossObjs[i].screenX + r3 + this.bossObjs[i].patrolOffset, this.bossObjs[i].screenY, 33);
                            if (this.bossObjs[i].deathTimer == 11) {
                                this.bossObjs[i].state = 3;
                            }
                            final ChaserSprite chaserSprite3 = this.bossObjs[i];
                            ++chaserSprite3.deathTimer;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.bossObjs[i].screenX + this.bossObjs[i].patrolOffset, this.bossObjs[i].screenY);
                        if (this.bossObjs[i].tryHitHero()) {
                            this.bossObjs[i].dead = true;
                            break;
                        }
                        break;
                    }
                }
            }
            // The motion overlay is checked on its own, so it can still draw after the chaser is
            // gone.
            if (this.bossObjs[i].hasMotion) {
                this.bossObjs[i].drawMotion(g, this.waterImage);
            }
        }
    }

    private void drawEffect(final Graphics g, final int n, final int n2) {
        // Six-frame 11x11 strip from moneyImage, anchored bottom-centre and stepped by animFrame.
        g.drawRegion(this.moneyImage, 0, this.animFrame % 6 * 11, 11, 11, 0, n, n2, 33);
    }

    /**
     * The bullets' burst lasts only two frames (sparkTimer 0 and 1) and always picks from the first
     * three hitOffsets rows, so hitOffsets needs at least three entries. The damage numbers here
     * are placed from getCenterX() rather than a Y value.
     */
    private void drawEnemies(final Graphics g) {
        int r2;
        for (int i = 0; i < this.items3.length; ++i) {
            if (!this.items3[i].hidden) {
                this.items3[i].updatePosition();
                switch (this.items3[i].phase) {
                    case 0: {
                        this.items3[i].update();
                        this.items3[i].render(g, this.coinImage);
                        if (this.items3[i].sparkTimer < 2) {
                            final int r = ResourceLoader.randomInt(0, 2);
                            drawFrame(g, this.items3[i].sparkTimer, this.bgImage, this.items3[i].screenX + this.items3[i].hitOffsets[r][0], this.items3[i].screenY + this.items3[i].hitOffsets[r][1], 33);
                            final Bullet bullet = this.items3[i];
                            ++bullet.sparkTimer;
                        }
                        for (int j = 0; j < this.items3[i].frameDurations.length; ++j) {
                            if (this.items3[i].frameDurations[j] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[j] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[j] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.items3[i].checkAttack();
                        this.items3[i].renderWithBounds(g, this.coinImage);
                        if (this.items3[i].sparkTimer < 2) {
                            r2 = ResourceLoader.randomInt(0, 2);
                            drawFrame(g, this.items3[i].sparkTimer, this.bgImage, this.items3[i].screenX + this.items3[i].hitOffsets[r2][0], this.items3[i].screenY + this.items3[i].hitOffsets[r2][1], 33);
                            final Bullet bullet2 = this.items3[i];
                            ++bullet2.sparkTimer;
                        }
                        for (int k = 0; k < this.items3[i].frameDurations.length; ++k) {
                            if (this.items3[i].frameDurations[k] < 15) {
                                if (!this.player.crouching && !this.player.raining) {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[k] += 2), this.player.attackPower);
                                }
                                else {
                                    this.drawNumber2(g, this.items3[i].screenX, this.items3[i].getCenterX() - (this.items3[i].frameDurations[k] += 2), 10);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.items3[i].deathTimer < 4) {
                            drawFrame(g, this.items3[i].deathTimer, this.flashImage, this.items3[i].screenX, this.items3[i].screenY, 33);
                            if (this.items3[i].deathTimer == 3) {
                                this.items3[i].phase = 3;
                            }
                            final Bullet bullet3 = this.items3[i];
                            ++bullet3.deathTimer;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawEffect(g, this.items3[i].screenX, this.items3[i].screenY);
                        if (this.items3[i].checkPlayerTouch()) {
                            this.items3[i].hidden = true;
                            break;
                        }
                        break;
                    }
                }
            }
            // The follower overlay draws whenever following is set, independent of hidden.
            if (this.items3[i].following) {
                this.items3[i].renderFollower(g, this.bridgeImage);
            }
        }
    }

    // Draws one of two stacked 18x18 frames, picked by the counter's parity.
    private static void drawFrame(final Graphics g, final int shakeTimer, final Image src, final int x_dest, final int y_dest, final int anchor) {
        // Example: shakeTimer 3 gives 3 % 2 * 18 = 18, the lower frame; 4 gives 0, the upper one.
        g.drawRegion(src, 0, shakeTimer % 2 * 18, 18, 18, 0, x_dest, y_dest, anchor);
    }

    // Draws a value of up to four digits from the 8x10 digit strip, left to right.
    private void drawNumber2(final Graphics g, final int n, final int n2, final int n3) {
        // Example: 250 takes the three-digit branch and draws 2, 5 and 0 at n, n + 8 and n + 16;
        // unlike drawNumber, two-digit values start at n.
        if (n3 >= 1000) {
            g.drawRegion(super.numImage, 0, n3 / 1000 * 10, 8, 10, 0, n, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 1000 / 100 * 10, 8, 10, 0, n + 8, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 100 / 10 * 10, 8, 10, 0, n + 16, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n + 24, n2, 20);
        }
        else if (n3 >= 100) {
            g.drawRegion(super.numImage, 0, n3 / 100 * 10, 8, 10, 0, n, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 100 / 10 * 10, 8, 10, 0, n + 8, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n + 16, n2, 20);
        }
        else if (n3 >= 10) {
            g.drawRegion(super.numImage, 0, n3 / 10 * 10, 8, 10, 0, n, n2, 20);
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n + 8, n2, 20);
        }
        else {
            g.drawRegion(super.numImage, 0, n3 % 10 * 10, 8, 10, 0, n, n2, 20);
        }
    }

    // Draw enemies with their hit sparks, damage numbers and death animation.
    private void drawEffects2(Graphics graphics) {
        for (int counter = 0; counter < enemies.length; ++counter) {
            if (!enemies[counter].dead) {
                // spawnIndex selects the phase: 0 alive, 1 dying; other values draw nothing.
                switch (enemies[counter].spawnIndex) {
                    case 0:
                        enemies[counter].update();
                        enemies[counter].render(graphics, bagIcon);

                        // sparkTimer counts up to 2, so the spark shows for two passes after each
                        // reset and then stays hidden until sparkTimer is set below 2 again.
                        if (enemies[counter].sparkTimer < 2) {
                            drawFrame(graphics, enemies[counter].sparkTimer, bgImage,
                                    enemies[counter].screenX, enemies[counter].screenY - 20, 33);
                            enemies[counter].sparkTimer++;
                        }

                        for (int idx = 0; idx < enemies[counter].healthLevels.length; ++idx) {
                            if (enemies[counter].healthLevels[idx] >= 15) {
                                continue;
                            }

                            // While either skill is active the shown damage is a fixed 10;
                            // otherwise it is player.attackPower.
                            if (player.raining || player.crouching) {
                                drawNumber2(graphics,
                                        enemies[counter].screenX,
                                        enemies[counter].getCenterY() - (enemies[counter].healthLevels[idx] += 2),
                                        10);
                            } else {
                                drawNumber2(graphics,
                                        enemies[counter].screenX,
                                        enemies[counter].getCenterY() - (enemies[counter].healthLevels[idx] += 2),
                                        player.attackPower);
                            }
                        }
                        break;
                    case 1:
                        // Death plays frames 0..3 once; dead is set on the frame drawn as 3, so
                        // the enemy vanishes on the next pass and deathTimer stops advancing at 4.
                        if (enemies[counter].deathTimer < 4) {
                            drawFrameRegion(graphics, this.flashImage, enemies[counter].deathTimer,
                                    enemies[counter].screenX, enemies[counter].screenY, 33);
                            if (enemies[counter].deathTimer == 3) {
                                enemies[counter].dead = true;
                            }
                            enemies[counter].deathTimer++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void drawFrameRegion(Graphics graphics, Image image, int frame, int dx, int dy, int anchor) {
        // Frames are 64x55 rows in a three-row sheet, so frame 3 wraps to the top row and the
        // fourth frame repeats the first.
        graphics.drawRegion(image, 0, frame % 3 * 55, 64, 55, 0, dx, dy, anchor);
    }

    private void updateState(Graphics graphics) {
        // Syncs the hero to the camera, runs the handler for player.state, then handles the menu
        // and potion keys, which work in every state except 10.
        this.player.syncWithCamera();
        // Handlers set the next state: from 0 a side key gives 2, a jump key 5, key 14 or 5 gives
        // 1; rising 6 reaches peak 7 when velocityY is between -2 and 2, then falling 8, which
        // lands in 9.
        switch (this.player.state) {
            case 0:
                updateHeroAction();
                break;
            case 1:
                updateAttack();
                break;
            case 2:
                updateHeroAttack();
                break;
            case 3:
                moveHero();
                break;
            case 4:
                this.player.update();
                break;
            case 5:
                updateHeroInput();
                break;
            case 6:
                updateJumpRise();
                break;
            case 7:
                updateJumpPeak();
                break;
            case 8:
                updateFalling();
                break;
            case 9:
                updateLanding();
                break;
            case 10:
                drawPromptDialog(graphics);
                break;
            case 11:
                checkDoorAAndTimer();
                break;
            case 12:
                this.checkDoorA();
                break;
            default:
                break;
        }

        // Key 0 switches to state 5 unless the hero is down.
        if (this.wasKeyPressed((byte) 0)
                && this.player.state != 10) {
            this.setState((byte) 5);
        }

        // Use an HP potion.
        if (this.wasKeyPressed((byte) 7)
                && this.player.state != 10
                && this.player.ammo > 0) {
            // Heals 50, capped at maxHealth: 80 of 100 becomes 100.
            this.player.ammo--;
            this.player.health += 50;
            if (this.player.health > this.player.maxHealth) {
                this.player.health = this.player.maxHealth;
            }
        }
        // Use an MP potion.
        if (this.wasKeyPressed((byte) 15)
                && this.player.state != 10
                && this.player.coins > 0) {
            this.player.coins--;
            // Restores 70 of displayHealth, capped at baseHealth.
            this.player.displayHealth += 70;
            if (this.player.displayHealth > this.player.baseHealth) {
                this.player.displayHealth = this.player.baseHealth;
            }
        }

    }

    private void checkDoorA() {
        // State 12: idleAfterAnim runs the hero's animation while a skill cast is still allowed.
        this.player.idleAfterAnim();
        // Cast the equipped skill for 8 MP.
        if (this.wasKeyPressed((byte) 9)) {
            // slotCounts[0][0] picks the skill: 1 sets raining, 2 sets crouching. Each costs 8 MP
            // and cannot start again while its own flag is set, so the flag must be cleared
            // elsewhere before the next cast.
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    // The appear effect and the caster sprite both start at x = 40 -
                    // Camera.getOffsetX(), y 192, so the spot follows the camera rather than the
                    // hero; runTransition plays them.
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    // Animation 0 is the rain caster; the snow cast below picks 1.
                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching

                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
              }
        }
    }

    private void checkDoorAAndTimer() {
        // State 11: handles landing with the same skill cast as checkDoorA.
        this.player.handleLanding();
        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching

                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
            }
        }
        // Key 5 or 14 sets debugMode already on the first press, since frameCounter reaches 1 at
        // once.
        if (wasKeyPressed((byte)5) || wasKeyPressed((byte)14)) {
            frameCounter += 1;
            if (frameCounter >= 1) {

                debugMode = true;

            }
        }
    }

    private void drawPromptDialog(Graphics graphics) {
        // The death sheet is read as rows of
        // 74x71, four per cycle.


        graphics.drawRegion(this.heroDeadImage, 0, this.heroFrame % 4 * 71, 74, 71, 0, this.player.screenX, this.player.screenY, 33);
        // heroFrame advances on one tick in four of GameConfig.score; after the fourth row it
        // wraps and queues the revive purchase, so the offer is queued again on every cycle while
        // dead.
        if (GameConfig.score % 4 > 2) {
            if (this.heroFrame++ >= 3) {
                this.heroFrame = 0;


               showSmsMessage(new StringBuffer("发送短信，让勇者原地复活（附赠2个血瓶），需要支付").append(payCosts[6] * 100).append("拉币（").append(payCosts[priceIndex]).append("元。").toString(), (byte) 6);

                this.clearKeys();
            }
        }
    }

    private void moveHero() {
        // State 3, the attack move: with hitFlag the hero keeps moving in his facing direction and
        // side keys only turn him; otherwise a side key moves one step.
        if (this.player.hitFlag) {
            if (this.wasKeyPressed((byte) 1)
                    || this.wasKeyPressed((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyPressed((byte) 3)
                    || this.wasKeyPressed((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.groundSnap);
            } else {

                this.player.moveRight(this.player.groundSnap);


            }
        } else if (this.wasKeyPressed((byte) 10)
                || this.wasKeyPressed((byte) 4)) {
            this.player.moveLeft(this.player.groundSnap);

        } else if (this.wasKeyPressed((byte) 12)
                || this.wasKeyPressed((byte) 6)) {
            this.player.moveRight(this.player.groundSnap);

        }
        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching

                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;
                camera.setAnim(1);
            }
        }
        // Casting is checked first; updateAttack on the player then advances the attack.
        this.player.updateAttack();
    }

    private void updateAttack() {

        // State 1: finishJump runs the ground attack while a skill cast is still allowed.
        this.player.finishJump();



        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;

                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;

                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching
                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;

                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;

                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
            }
        }
        // Key 5 or 14 sets debugMode, already on the first press.
        if (wasKeyPressed((byte)5) || wasKeyPressed((byte)14)) {
            frameCounter += 1;
            if (frameCounter >= 1) {
                debugMode = true;

            }
        }
    }

    private void updateLanding() {
        // State 9: an attack key gives state 1.
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(1);
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching

                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
            }
        }
        // Clears hitFlag so the next jump starts without forced sideways drift, then idle()
        // settles the hero.
        this.player.hitFlag = false;
        this.player.idle();
    }

    private void updateFalling() {
        // State 8: an attack in the air uses attackPhase 8, followed by casting, double jump,
        // steering, gravity and the ground test.
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(3);
            Player.attackPhase = 8;
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching

                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
            }
        }

        // Jump again in mid-air while double jumps remain.
        if (this.player.bonusReady
                && (this.wasKeyPressed((byte) 11)
                || this.wasKeyPressed((byte) 2))
                && Player.defaultDir > 0) {
            // Player.defaultDir counts the double jumps left; each one costs one and restarts the
            // rise at velocityY 15.
            --Player.defaultDir;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.bonusReady
                && this.wasKeyPressed((byte) 1)
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.hitFlag = true;
            this.player.facingLeft = true;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.bonusReady
                && this.wasKeyPressed((byte) 3)
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.hitFlag = true;
            this.player.facingLeft = false;
            this.player.velocityY = 15;
            this.player.setState(6);
        }
        // hitFlag comes from a diagonal jump: the hero keeps drifting in his facing direction and
        // side keys only turn him.
        if (this.player.hitFlag) {
            if (this.wasKeyPressed((byte) 1)
                    || this.wasKeyPressed((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyPressed((byte) 3)
                    || this.wasKeyPressed((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.groundSnap);
            } else {


                this.player.moveRight(this.player.groundSnap);
            }
        } else if (this.wasKeyPressed((byte) 10)
                || this.wasKeyPressed((byte) 4)) {
            this.player.moveLeft(this.player.groundSnap);

        } else if (this.wasKeyPressed((byte) 12)
                || this.wasKeyPressed((byte) 6)) {
            this.player.moveRight(this.player.groundSnap);

        }

        // Gravity is added first, then the path from worldY down to worldY + velocityY is tested
        // for a blocking tile.
        this.player.velocityY = this.player.velocityY + this.player.gravity;

        if (this.tileMap.containsTile(TileMap.blockingTiles, this.player.worldX, this.player.worldY, this.player.worldX, this.player.worldY
                + this.player.velocityY)) {
            this.player.setState(9);

            // On landing, screenY shifts by the distance to the ground so the hero stands on it.
            this.player.screenY += this.tileMap.getGroundDistance(this.player.worldX, this.player.worldY);
        } else {
            this.player.applyRise();
        }
    }

    private void updateJumpPeak() {
        // State 7: like falling but without gravity; an attack here uses attackPhase 7.
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(3);
            Player.attackPhase = 7;
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching

                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;
                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;
                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
            }
        }
        if (this.player.bonusReady
                && (this.wasKeyPressed((byte) 11)
                || this.wasKeyPressed((byte) 2))
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.bonusReady
                && this.wasKeyPressed((byte) 1)
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.hitFlag = true;
            this.player.facingLeft = true;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.bonusReady
                && this.wasKeyPressed((byte) 3)
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.hitFlag = true;
            this.player.facingLeft = false;
            this.player.velocityY = 15;
            this.player.setState(6);
        }
        if (this.player.hitFlag) {
            if (this.wasKeyPressed((byte) 1)
                    || this.wasKeyPressed((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyPressed((byte) 3)
                    || this.wasKeyPressed((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.groundSnap);
            } else {
                this.player.moveRight(this.player.groundSnap);
            }
        } else if (this.wasKeyPressed((byte) 10)
                || this.wasKeyPressed((byte) 4)) {
            this.player.moveLeft(this.player.groundSnap);

        } else if (this.wasKeyPressed((byte) 12)
                || this.wasKeyPressed((byte) 6)) {
            this.player.moveRight(this.player.groundSnap);

        } else if (this.wasKeyPressed((byte) 10)
                || this.wasKeyPressed((byte) 4)) {
            this.player.moveLeft(this.player.groundSnap);

        } else if (this.wasKeyPressed((byte) 12)
                || this.wasKeyPressed((byte) 6)) {



            this.player.moveRight(this.player.groundSnap);

        }
        // Once the peak animation has played, the hero goes from the peak into
        // falling.
        if (this.player.animFinished) {
            // Leaves the peak for falling.
            this.player.setState(8);
        }
    }

    private void updateJumpRise() {
        // State 6: rising; an attack here uses attackPhase 6.
        if (this.wasKeyPressed((byte) 14)
                || this.wasKeyPressed((byte) 5)) {
            this.player.setState(3);
            Player.attackPhase = 6;
        }
        if (this.wasKeyPressed((byte) 9)) {
            if (slotCounts[0][0] == 1) {
                if (!this.player.raining && this.player.displayHealth >= 8) {
                    this.player.raining = true;
                    this.player.displayHealth -= 8;
                    chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                    chuxianEffect.baseY = 192;
                    chuxianEffect.setAnim(0);
                    camera.worldX = -Camera.getOffsetX() + 40;
                    camera.worldY = 192;

                    camera.setAnim(0);
                }


            } else if (slotCounts[0][0] == 2 && !this.player.crouching
                    && this.player.displayHealth >= 8) {
                this.player.displayHealth -= 8;
                this.player.crouching = true;

                chuxianEffect.baseX = -Camera.getOffsetX() + 40;
                chuxianEffect.baseY = 192;

                chuxianEffect.setAnim(0);
                camera.worldX = -Camera.getOffsetX() + 40;
                camera.worldY = 192;

                camera.setAnim(1);
            }

        }
        if (this.player.bonusReady
                && (this.wasKeyPressed((byte) 11)
                || this.wasKeyPressed((byte) 2))
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.bonusReady
                && this.wasKeyPressed((byte) 1)
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.hitFlag = true;
            this.player.facingLeft = true;
            this.player.velocityY = 15;
            this.player.setState(6);
        } else if (this.player.bonusReady
                && this.wasKeyPressed((byte) 3)
                && Player.defaultDir > 0) {
            --Player.defaultDir;
            this.player.hitFlag = true;
            this.player.facingLeft = false;
            this.player.velocityY = 15;
            this.player.setState(6);
        }
        if (this.player.hitFlag) {
            if (this.wasKeyPressed((byte) 1)
                    || this.wasKeyPressed((byte) 10)) {
                this.player.facingLeft = true;
            } else if (this.wasKeyPressed((byte) 3)
                    || this.wasKeyPressed((byte) 12)) {
                this.player.facingLeft = false;
            }
            if (this.player.facingLeft) {
                this.player.moveLeft(this.player.groundSnap);
            } else {

                this.player.moveRight(this.player.groundSnap);
            }
        } else if (this.wasKeyPressed((byte) 10)
                || this.wasKeyPressed((byte) 4)) {
            this.player.moveLeft(this.player.groundSnap);

        } else if (this.wasKeyPressed((byte) 12)
                || this.wasKeyPressed((byte) 6)) {
            this.player.moveRight(this.player.groundSnap);

        }
        // applyFall runs each frame until velocityY lies between -2 and 2, which gives the peak
        // state 7.
        this.player.applyFall();
        if (this.player.velocityY < 2 && this.player.velocityY > -2) {
            this.player.setState(7);
        }

        // Stop rising when the head hits a ceiling tile.
        this.player.bounds = this.actorAnim.getBoundsA(this.player.frameId);
        // bounds[1] becomes absolute by adding worldY, and the tile 16 px above that top edge is
        // tested.
        this.player.bounds[1] += this.player.worldY;
        if (this.tileMap.containsTile(TileMap.foregroundTiles, this.player.worldX, this.player.bounds[1] - 16, this.player.worldX, this.player.bounds[1] - 16)) {
            this.player.velocityY = 0;
            this.player.setState(8);
        }
    }

   private void updateHeroInput() {
      // State 5, jump start: a plain jump sets velocityY 15, an up key or a diagonal raises it to
      // 21, and the diagonals also set facing and hitFlag for forced drift.
      this.player.velocityY = 15;
      if (this.wasKeyPressed((byte)11) || this.wasKeyPressed((byte)2)) {
         this.player.velocityY = 21;
      } else if (this.wasKeyPressed((byte)1)) {
         this.player.facingLeft = true;
         this.player.hitFlag = true;
         this.player.velocityY = 21;
         this.player.setState(5);
      } else if (this.wasKeyPressed((byte)3)) {
         this.player.facingLeft = false;
         this.player.hitFlag = true;
         this.player.velocityY = 21;
         this.player.setState(5);
      }

      // An attack on take-off uses attackPhase 6, the same as while rising.
      if (this.consumeKeyPress((byte)14) || this.consumeKeyPress((byte)5)) {
         this.player.setState(3);
         Player.attackPhase = 6;
      }

      if (this.consumeKeyPress((byte)9)) {
         // Slot 0 type 1 sets raining and type 2 sets crouching. The check against 8 keeps
         // displayHealth from going negative.
         if (super.slotCounts[0][0] == 1 && !this.player.raining && this.player.displayHealth >= 8) {
            this.player.raining = true;
            this.player.displayHealth -= 8;
            this.chuxianEffect.baseX = -Camera.getOffsetX() + 40;
            this.chuxianEffect.baseY = 192;
            this.chuxianEffect.setAnim(0);
            this.camera.worldX = -Camera.getOffsetX() + 40;
            this.camera.worldY = 192;
            this.camera.setAnim(0);
         } else if (super.slotCounts[0][0] == 2 && !this.player.crouching && this.player.displayHealth >= 8) {
            this.player.displayHealth -= 8;
            this.player.crouching = true;
            this.chuxianEffect.baseX = -Camera.getOffsetX() + 40;
            this.chuxianEffect.baseY = 192;
            this.chuxianEffect.setAnim(0);
            this.camera.worldX = -Camera.getOffsetX() + 40;
            this.camera.worldY = 192;
            this.camera.setAnim(1);
         }
      }

      this.player.finishAnimation();
   }

   private void updateHeroAttack() {
      // State 2, walking: a side key moves one step and, if the walk action finds no blocking tile
      // within 5 px below, the hero starts falling (state 8); no side key returns to standing.
      if (this.wasKeyPressed((byte)10) || this.wasKeyPressed((byte)4)) {
         this.player.moveLeft(this.player.groundSnap);
         if (this.player.action == 2
            && !this.player.map.containsTile(
               TileMap.blockingTiles,
               this.player.worldX,
               this.player.worldY,
               this.player.worldX,
               this.player.worldY + 5
            )) {
            this.player.setState(8);
         }
      } else if (this.wasKeyPressed((byte)12) || this.wasKeyPressed((byte)6)) {
         this.player.moveRight(this.player.groundSnap);
         if (this.player.action == 2
            && !this.player.map.containsTile(
               TileMap.blockingTiles,
               this.player.worldX,
               this.player.worldY,
               this.player.worldX,
               this.player.worldY + 5
            )) {
            this.player.setState(8);
         }
      } else {
         this.player.setState(0);
      }

      // Jump keys override the state set above, since they are checked after it.
      if (this.wasKeyPressed((byte)11) || this.wasKeyPressed((byte)2)) {
         this.player.setState(5);
      } else if (this.wasKeyPressed((byte)1)) {
         this.player.facingLeft = true;
         this.player.hitFlag = true;
         this.player.setState(5);
      } else if (this.wasKeyPressed((byte)3)) {
         this.player.facingLeft = false;
         this.player.hitFlag = true;
         this.player.setState(5);
      }

      if (this.consumeKeyPress((byte)9)) {
         if (super.slotCounts[0][0] == 1 && !this.player.raining && this.player.displayHealth >= 8) {
            this.player.raining = true;
            this.player.displayHealth -= 8;
            this.chuxianEffect.baseX = -Camera.getOffsetX() + 40;
            this.chuxianEffect.baseY = 192;
            this.chuxianEffect.setAnim(0);
            this.camera.worldX = -Camera.getOffsetX() + 40;
            this.camera.worldY = 192;
            this.camera.setAnim(0);
         } else if (super.slotCounts[0][0] == 2 && !this.player.crouching && this.player.displayHealth >= 8) {
            this.player.displayHealth -= 8;
            this.player.crouching = true;
            this.chuxianEffect.baseX = -Camera.getOffsetX() + 40;
            this.chuxianEffect.baseY = 192;
            this.chuxianEffect.setAnim(0);
            this.camera.worldX = -Camera.getOffsetX() + 40;
            this.camera.worldY = 192;
            this.camera.setAnim(1);
         }
      }
   }

   private void updateHeroAction() {
      // State 0, standing: the first matching key wins, side before jump before attack.
      if (this.wasKeyPressed((byte)10) || this.wasKeyPressed((byte)4)) {
         this.player.setState(2);
      } else if (this.wasKeyPressed((byte)12) || this.wasKeyPressed((byte)6)) {
         this.player.setState(2);
      } else if (this.wasKeyPressed((byte)11) || this.wasKeyPressed((byte)2)) {
         this.player.setState(5);
      } else if (this.wasKeyPressed((byte)1)) {
         this.player.facingLeft = true;
         this.player.hitFlag = true;
         this.player.setState(5);
      } else if (this.wasKeyPressed((byte)3)) {
         this.player.facingLeft = false;
         this.player.hitFlag = true;
         this.player.setState(5);
      } else if (this.consumeKeyPress((byte)14) || this.consumeKeyPress((byte)5)) {
         this.player.setState(1);
      }

      if (this.consumeKeyPress((byte)9)) {
         if (super.slotCounts[0][0] == 1 && !this.player.raining && this.player.displayHealth >= 8) {
            this.player.raining = true;
            this.player.displayHealth -= 8;
            this.chuxianEffect.baseX = -Camera.getOffsetX() + 40;
            this.chuxianEffect.baseY = 192;
            this.chuxianEffect.setAnim(0);
            this.camera.worldX = -Camera.getOffsetX() + 40;
            this.camera.worldY = 192;
            this.camera.setAnim(0);
         } else if (super.slotCounts[0][0] == 2 && !this.player.crouching && this.player.displayHealth >= 8) {
            this.player.displayHealth -= 8;
            this.player.crouching = true;
            this.chuxianEffect.baseX = -Camera.getOffsetX() + 40;
            this.chuxianEffect.baseY = 192;
            this.chuxianEffect.setAnim(0);
            this.camera.worldX = -Camera.getOffsetX() + 40;
            this.camera.worldY = 192;
            this.camera.setAnim(1);
         }
      } else {
         // checkFall only runs when no skill key was consumed this frame.
         this.player.checkFall();
      }
   }

   private void drawLoadingScreen(Graphics g) {
      // New-game loader (state 4): one runLoadStep per frame with a bar; after step 12 sets
      // flipFlag, the next frame resets and starts play.
      int barWidth;
      if (this.flipFlag) {
         this.frameTick = 0;
         this.flipFlag = false;
         this.setState((byte)3);
      } else {
         this.runLoadStep();
         ++this.frameTick;
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         g.drawString("装载中……", 120, 60, 17);
         barWidth = this.frameTick > 10 ? 10 : this.frameTick;
         g.fillRect(70, 150, barWidth * 10, 5);
      }
   }

   // Performs one loading step per frame, selected by the frame tick.
   private void runLoadStep() {
      switch (this.frameTick) {
         case 0:
            // Frees the previous game entirely, player included.
            this.releaseResources();
            break;
         case 1:
            this.loadLevelImages();
            if (super.music == null) {
               // Music is loaded once here and then kept across stage changes.
               super.music = MidiPlayer.load("/Mstage1.mid");
            }
            break;
         case 2:
            this.loadTiles();
            break;
         case 3:
            this.setupLevel();
            break;
         case 4:
            // true builds the player from the stage file along with his animators.
            this.loadStageData(true);
            break;
         case 5:
         default:
            break;
         case 6:
            // Needs playerAnim, which loadStageData creates only when the file holds a player
            // record.
            this.initStageActors();
            break;
         case 7:
            // A new game starts with every marker uncollected.
            this.progressFlags = new byte[10];
            break;
         case 12:
            this.flipFlag = true;
      }
   }

   private void showDialog(int dialogId) {
      // Example: id 6 opens /dialog6.txt; the values 2 and 11 are passed to openScript unchanged.
      this.openScript(2, 11, new StringBuffer("/dialog").append(dialogId).append(".txt").toString());
   }

   private void loadLevelImages() {
      // Shared images load only when missing; the switch below then picks layers and offsets for
      // shopIndex, so shopIndex must be set first.
      if (this.moneyImage == null) {
         this.moneyImage = ResourceLoader.loadImage("/money.png");
      }

      if (super.numImage == null) {
         super.numImage = ResourceLoader.loadImage("/num.png");
      }

      if (this.bgImage == null) {
         this.bgImage = ResourceLoader.loadImage("/idattacted.png");
      }

      if (shadowImage == null) {
         shadowImage = ResourceLoader.loadImage("/hp.png");
      }

      if (selectImage == null) {
         selectImage = ResourceLoader.loadImage("/mp.png");
      }

      if (this.barImage == null) {
         this.barImage = ResourceLoader.loadImage("/tiao.png");
      }

      if (this.flashImage == null) {
         this.flashImage = ResourceLoader.loadImage("/xiaobingdead.png");
      }

      switch(shopIndex) {
         case 1:
            levelParamA = 1;
            levelParamB = 5;
            layerYOffset = 0;
            if (this.layerImageA == null) {
               this.layerImageA = ResourceLoader.loadImage("/1b.png");
            }

            if (this.layerImageC == null) {
               this.layerImageC = ResourceLoader.loadImage("/1f.png");
            }

            // Stage 1 has no middle layer, so renderScroll skips it.
            this.layerImageB = null;
            break;
         case 2:
            levelParamA = 1;
            levelParamC = 5;
            layerYOffset = 0;
            if (this.layerImageA == null) {
               this.layerImageA = ResourceLoader.loadImage("/2b.png");
            }

            if (this.layerImageB == null) {
               this.layerImageB = ResourceLoader.loadImage("/2z.png");
            }

            this.layerImageC = null;
            break;
         case 3:
            layerYOffset = 116;
            levelParamA = 1;
            levelParamC = 3;
            levelParamB = 5;
            if (this.layerImageA == null) {
               this.layerImageA = ResourceLoader.loadImage("/3b.png");
            }

            if (this.layerImageB == null) {
               this.layerImageB = ResourceLoader.loadImage("/3z.png");
            }

            this.layerImageC = null;
            break;
         case 4:
            if (this.cloudBackImage == null) {
               this.cloudBackImage = ResourceLoader.loadImage("/80.png");
            }

            layerYOffset = 0;
            levelParamA = 1;
            levelParamC = 3;
            levelParamB = 5;
            if (this.layerImageA == null) {
               this.layerImageA = ResourceLoader.loadImage("/4b.png");
            }

            if (this.layerImageB == null) {
               this.layerImageB = ResourceLoader.loadImage("/4z.png");
            }

            if (this.layerImageC == null) {
               this.layerImageC = ResourceLoader.loadImage("/4f.png");
            }
            break;
         case 5:
            layerYOffset = 99;
            levelParamA = 1;
            levelParamC = 3;
            levelParamB = 5;
            if (this.layerImageA == null) {
               this.layerImageA = ResourceLoader.loadImage("/5b.png");
            }

            if (this.layerImageB == null) {
               this.layerImageB = ResourceLoader.loadImage("/5z.png");
            }

            if (this.layerImageC == null) {
               this.layerImageC = ResourceLoader.loadImage("/5f.png");
            }

            if (this.cloudBackImage == null) {
               this.cloudBackImage = ResourceLoader.loadImage("/80.png");
            }
            break;
         case 6:
            if (this.cloudBackImage == null) {
               this.cloudBackImage = ResourceLoader.loadImage("/80.png");
            }

            layerYOffset = 0;
            levelParamA = 1;
            levelParamC = 5;
            if (this.layerImageA == null) {
               this.layerImageA = ResourceLoader.loadImage("/6b.png");
            }

            if (this.layerImageB == null) {
               this.layerImageB = ResourceLoader.loadImage("/6z.png");
            }

            this.layerImageC = null;
            break;
         default:
            break;
      }
   }

   // Reads the stage layout (player, enemies, zones, items, NPCs) from the level's record file.
   private void loadStageData(boolean loadPlayer) {
      try {
         // The name joins stage and area: stage 2 area 1 reads /record21.dat.
         DataInputStream stream = new DataInputStream(
            getClass().getResourceAsStream(new StringBuffer().append("/record").append(shopIndex).append(saveSlot).append(".dat").toString())
         );
         // The file is a run of sections, each a count followed by that many records, in order:
         // Player, Enemy3, Bullet, ChaserSprite, Zone, Enemy4, ProximityZone, BouncingSprite,
         // Enemy2, PatrollingSprite, Enemy, ItemCatalog, Sensor.
         int count = stream.readInt();
         if (count > 0 && loadPlayer) {
            this.actorAnim = ResourceLoader.loadAnimationData("/ani_actor.dat");
            this.aaImage = ResourceLoader.loadImage("/aa.png");
            this.heroDeadImage = ResourceLoader.loadImage("/zhujue_dead.png");

            // Each record builds a new Player, so with several records the last one wins.
            for(int i = 0; i < count; ++i) {
               this.player = new Player(this.actorAnim, this.camera2, this.tileMap);
               this.player.worldX = stream.readInt();
               this.player.worldY = stream.readInt();
               this.player.facingLeft = stream.readBoolean();
               this.camera2.follow(this.player.worldX, this.player.worldY, 80, 80);
               this.player.setScreenOffset(Camera.getOffsetX(), Camera.getFocusY());
            }

            this.playerAnim = new Animator(this.attackAnim, this.camera2, this.player);
            this.frontLayer = ResourceLoader.loadAnimationData("/ani_special.dat");
            this.hudRenderer = new Animator(this.frontLayer, this.camera2, this.player);
            this.coinImage2 = ResourceLoader.loadImage("/daohua.png");
         } else if (count > 0) {
            // skip the stored player record
            stream.readInt();
            stream.readInt();
            stream.readBoolean();
         }

         count = stream.readInt();
         if (count > 0) {
            this.datouData = ResourceLoader.loadAnimationData("/datou.dat");
            this.bagIcon = ResourceLoader.loadImage("/datou.png");
         }

         // Arrays are created even for a zero count, so the draw loops can iterate them.
         this.enemies = new Enemy3[count];

         for(int i = 0; i < count; ++i) {
            this.enemies[i] = new Enemy3(this.datouData, this.camera2, this.player);
            this.enemies[i].worldX = stream.readInt();
            this.enemies[i].worldY = stream.readInt();
            this.enemies[i].patrolDistance = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            this.huoyuansuData = ResourceLoader.loadAnimationData("/huoyuansu.dat");
            this.coinImage = ResourceLoader.loadImage("/huoyuansu.png");
            this.bridgeImage = ResourceLoader.loadImage("/huoyan.png");
            this.backButton = ResourceLoader.loadAnimationData("/huoyan.dat");
         }

         this.items3 = new Bullet[count];

         for(int i = 0; i < count; ++i) {
            this.items3[i] = new Bullet(this.huoyuansuData, this.camera2, this.player);
            // Each bullet gets a follower sprite, drawn by drawEnemies while following is set.
            this.items3[i].follower = new SimpleSprite(this.backButton, this.camera2, this.player);
            this.items3[i].baseX = stream.readInt();
            this.items3[i].baseY = stream.readInt();
            this.items3[i].turnDistance = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            this.boss1Data = ResourceLoader.loadAnimationData("/boss_1.dat");
            this.boss1Image = ResourceLoader.loadImage("/boss_1.png");
            this.waterImage = ResourceLoader.loadImage("/bing.png");
            this.bingData = ResourceLoader.loadAnimationData("/bing.dat");
         }

         this.bossObjs = new ChaserSprite[count];

         for(int i = 0; i < count; ++i) {
            this.bossObjs[i] = new ChaserSprite(this.boss1Data, this.camera2, this.player);
            // Each chaser gets a motion overlay, drawn by drawDebris while hasMotion is set.
            this.bossObjs[i].motion = new Pickup(this.bingData, this.camera2, this.player);
            this.bossObjs[i].baseX = stream.readInt();
            this.bossObjs[i].baseY = stream.readInt();
            this.bossObjs[i].facingRight = stream.readBoolean();
         }

         count = stream.readInt();
         // Exit zones have seven ints: box left, top, width, height, then target stage, area and
         // entry id.
         this.actors = new Zone[count];

         for(int i = 0; i < count; ++i) {
            this.actors[i] = new Zone(this.camera2);
            this.actors[i].left = stream.readInt();
            this.actors[i].top = stream.readInt();
            this.actors[i].width = stream.readInt();
            this.actors[i].height = stream.readInt();
            this.actors[i].enterCount = stream.readInt();
            this.actors[i].exitCount = stream.readInt();
            this.actors[i].state = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            this.waterData = ResourceLoader.loadAnimationData("/shuiyuansu.dat");
            this.boxSheet = ResourceLoader.loadImage("/shuiyuansu.png");
            this.waterImage = ResourceLoader.loadImage("/bing.png");
            this.bingData = ResourceLoader.loadAnimationData("/bing.dat");
         }

         this.items2 = new Enemy4[count];

         for(int i = 0; i < count; ++i) {
            this.items2[i] = new Enemy4(this.waterData, this.camera2, this.player);
            this.items2[i].pickup = new Pickup(this.bingData, this.camera2, this.player);
            this.items2[i].baseX = stream.readInt();
            this.items2[i].baseY = stream.readInt();
            this.items2[i].patrolRange = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            // Markers share backgroundImage, which also supplies the status bar icon.
            this.backgroundImage = ResourceLoader.loadImage("/11.png");
         }

         this.enemies2 = new ProximityZone[count];

         for(int i = 0; i < count; ++i) {
            this.enemies2[i] = new ProximityZone(this.camera2);
            this.enemies2[i].baseX = stream.readInt();
            this.enemies2[i].baseY = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            this.groundLayer = ResourceLoader.loadAnimationData("/jiangshi.dat");
            this.fireImage = ResourceLoader.loadImage("/jiangshi.png");
         }

         this.jiangshiObjs = new BouncingSprite[count];

         for(int i = 0; i < count; ++i) {
            this.jiangshiObjs[i] = new BouncingSprite(this.groundLayer, this.camera2, this.player);
            this.jiangshiObjs[i].baseX = stream.readInt();
            this.jiangshiObjs[i].baseY = stream.readInt();
            this.jiangshiObjs[i].patrolRange = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            // Monsters and walkers share one animation data and sheet, loaded by whichever section
            // comes first.
            if (this.label == null) {
               this.label = ResourceLoader.loadAnimationData("/wutouqishi.dat");
            }

            if (this.bombSheet == null) {
               this.bombSheet = ResourceLoader.loadImage("/wutouqishi.png");
            }
         }

         this.monsters = new Enemy2[count];

         for(int i = 0; i < count; ++i) {
            this.monsters[i] = new Enemy2(this.label, this.camera2, this.player);
            this.monsters[i].baseX = stream.readInt();
            this.monsters[i].baseY = stream.readInt();
            this.monsters[i].patrolDistance = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            if (this.label == null) {
               this.label = ResourceLoader.loadAnimationData("/wutouqishi.dat");
            }

            if (this.bombSheet == null) {
               this.bombSheet = ResourceLoader.loadImage("/wutouqishi.png");
            }
         }

         this.bombs = new PatrollingSprite[count];

         for(int i = 0; i < count; ++i) {
            this.bombs[i] = new PatrollingSprite(this.label, this.camera2, this.player);
            this.bombs[i].baseX = stream.readInt();
            this.bombs[i].baseY = stream.readInt();
            this.bombs[i].patrolRange = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            this.bingshiData = ResourceLoader.loadAnimationData("/bingshi.dat");
            this.bingshiImage = ResourceLoader.loadImage("/bingshi.png");
         }

         this.bingshiObjs = new Enemy[count];

         for(int i = 0; i < count; ++i) {
            this.bingshiObjs[i] = new Enemy(this.bingshiData, this.camera2, this.player);
            this.bingshiObjs[i].spawnX = stream.readInt();
            this.bingshiObjs[i].spawnY = stream.readInt();
            // The third int of each turret record is read and discarded.
            stream.readInt();
         }

         count = stream.readInt();
         super.items = new ItemCatalog[count];

         for(int i = 0; i < count; ++i) {
            super.items[i] = new ItemCatalog(this.camera2, this.player);
            super.items[i].carryX = stream.readInt();
            super.items[i].carryY = stream.readInt();
            super.items[i].baseX = stream.readInt();
            super.items[i].baseY = stream.readInt();
            // Each map item's kind loads its icon sheet on demand, so drawIcon has a sheet for
            // every item present.
            switch(super.items[i].carryX) {
               case 1:
                  if (super.daoImage == null) {
                     super.daoImage = ResourceLoader.loadImage("/dao.png");
                  }
                  break;
               case 2:
                  if (super.jianImage == null) {
                     super.jianImage = ResourceLoader.loadImage("/jian.png");
                  }
                  break;
               case 3:
                  if (super.armorImage == null) {
                     super.armorImage = ResourceLoader.loadImage("/kuijia.png");
                  }
                  break;
               case 4:
                  if (super.bootsImage == null) {
                     super.bootsImage = ResourceLoader.loadImage("/xiezi.png");
                  }
                  break;
               case 5:
                  if (super.ringImage == null) {
                     super.ringImage = ResourceLoader.loadImage("/jiezhi.png");
                  }
                  break;
               case 6:
                  if (super.necklaceImage == null) {
                     super.necklaceImage = ResourceLoader.loadImage("/xianglian.png");
                  }
                  break;
               case 7:
                  if (super.helmetImage == null) {
                     super.helmetImage = ResourceLoader.loadImage("/toukui.png");
                  }
            }
         }

         count = stream.readInt();
         if (count > 0 && this.groundImage == null) {
            this.groundImage = ResourceLoader.loadImage("/npc.png");
         }

         this.gates = new Sensor[count];

         for(int i = 0; i < count; ++i) {
            // Merchant positions only; their stock rows are filled by rerollStock.
            this.gates[i] = new Sensor(this.camera2);
            this.gates[i].offsetX = stream.readInt();
            this.gates[i].offsetY = stream.readInt();
         }

         stream.close();
      } catch (Exception e) {
         // A failure is printed; the sections not reached keep their earlier or null values.
         e.printStackTrace();
      }
   }

   /**
    * Base stats come from baseAttack and baseArmor, and each equipment slot's item stats are added
    * on top. This requires loadStageData to have created the player and playerAnim already.
    */
   private void initStageActors() {
      this.player.attackPower = this.player.baseAttack;
      this.player.armor = this.player.baseArmor;

      for(int i = 0; i < super.slotCounts.length; ++i) {
         int[] stats = ItemCatalog.loadItemStats(super.slotCounts[i][0], super.slotCounts[i][1]);
         this.player.attackPower += stats[1];
         this.player.armor += stats[2];
      }

      // Stats never fall below 1: a negative bonus sum leaves attack and armor at 1.
      if (this.player.attackPower <= 0) {
         this.player.attackPower = 1;
      }

      if (this.player.armor <= 0) {
         this.player.armor = 1;
      }

      // The worn weapon kind picks the skill objects; other kinds leave them as they were.
      switch(super.slotCounts[0][0]) {
         case 1:
            if (this.attackAnimBase == null) {
               this.attackAnimBase = ResourceLoader.loadAnimationData("/attack_1.dat");
            }

            this.attackAnim = this.attackAnimBase;
            this.playerAnim.animation = this.attackAnim;
            if (this.dialog == null) {
               this.dialog = new CollisionHandler(this.camera2, this.player, 41, 205);
            }

            if (this.bagPanel == null) {
               this.bagPanel = ResourceLoader.loadAnimationData("/chuxian_xiaoshi.dat");
            }

            this.chuxianEffect = new AnimatedSprite(this.bagPanel, this.camera2);
            this.bushImage = ResourceLoader.loadImage("/chuxian.png");
            this.fashiImage = ResourceLoader.loadImage("/fashi.png");
            this.boxSprite = ResourceLoader.loadAnimationData("/fashi.dat");
            this.camera = new AnimatedSprite2(this.boxSprite, this.camera2, this.player);
            // Rain weapon: drops get random positions and streak lengths; levels 1, 2 and 3 give
            // 6, 4 and 3 frames between strikes.
            initRain();
            this.chuxianDelay = 18;
            switch(super.slotCounts[0][1]) {
               case 1:
                  this.attackFrames = 6;
                  break;
               case 2:
                  this.attackFrames = 4;
                  break;
               case 3:
                  this.attackFrames = 3;
            }
            break;
         case 2:
            if (this.attackAnimBase == null) {
               this.attackAnimBase = ResourceLoader.loadAnimationData("/attack_1.dat");
            }

            this.dialog = new CollisionHandler(this.camera2, this.player, 41, 205);
            this.attackAnim = this.attackAnimBase;
            this.playerAnim.animation = this.attackAnim;
            this.bagPanel = ResourceLoader.loadAnimationData("/chuxian_xiaoshi.dat");
            this.chuxianEffect = new AnimatedSprite(this.bagPanel, this.camera2);
            this.bushImage = ResourceLoader.loadImage("/chuxian.png");
            this.fashiImage = ResourceLoader.loadImage("/fashi.png");
            this.boxSprite = ResourceLoader.loadAnimationData("/fashi.dat");
            this.camera = new AnimatedSprite2(this.boxSprite, this.camera2, this.player);
            // Snow weapon: frames between strikes are 5, 3 or 2 for the levels read below.
            initStars();
            this.chuxianDelay = 18;
            switch(super.slotCounts[1][1]) {
               case 1:
                  this.attackFrames = 5;
                  break;
               case 2:
                  this.attackFrames = 3;
                  break;
               case 3:
                  this.attackFrames = 2;
            }
      }

   }

 private void setupLevel()
    {
        // Sets the level size for the stage and area, then builds the tileMap from
        // /map<stage><area>.dat and a camera bounded by that size; unlisted areas keep the
        // previous size.
        switch (GameCanvas2.shopIndex)
        {
        case 1: // '\001'
            switch (GameCanvas2.saveSlot)
            {
            default:
                break;

            case 1: // '\001'
                levelWidth = 1600;
                levelHeight = 208;
                break;

          
            }
            break;

        case 2: // '\002'
            switch (GameCanvas2.saveSlot)
            {
            default:
                break;

            case 1: // '\001'
               levelWidth = 1600;
                levelHeight = 208;
                break;

            case 2: // '\002'
               levelWidth = 640;
                levelHeight = 208;
                break;

            
            }
            break;

        case 3: // '\003'
            switch (GameCanvas2.saveSlot)
            {
            default:
                break;

            case 1: // '\001'
              levelWidth = 480;
                levelHeight = 208;
                break;

            case 2: // '\002'
                 levelWidth = 1280;
                levelHeight = 208;
                break;

          
            }
            break;

        case 4: // '\004'
            switch (GameCanvas2.saveSlot)
            {
            default:
                break;

            case 1: // '\001'
                levelWidth = 1280;
                levelHeight = 208;
                break;

            case 2: // '\002'
                levelWidth = 640;
                levelHeight = 208;
                break;

          
            }
            break;

        case 5: // '\005'
            switch (GameCanvas2.saveSlot)
            {
            default:
                break;

            case 1: // '\001'
            levelWidth = 1600;
                levelHeight = 208;
                break;

         
            }
            break;

        case 6: // '\006'
            switch (GameCanvas2.saveSlot)
            {
            default:
                break;

            case 1: // '\001'
               levelWidth = 800;
                levelHeight = 208;
                break;

            case 2: // '\002'
                levelWidth = 1600;
                levelHeight = 208;
                break;

            
            }
            break;
        }
        tileMap = new TileMap(levelHeight, levelWidth);
        tileMap.loadMap((new StringBuffer("/map")).append(GameCanvas2.shopIndex).append(GameCanvas2.saveSlot).append(".dat").toString());
        camera2 = Camera.init(levelWidth, levelHeight);
    }

    private void loadTiles()
    {
        // Loads the stage tileset, the four tile-number sets TileMap uses, and mapOffset, then
        // slices the sheet; shopIndex must be 1 to 6, since image stays null otherwise.
        Image image = null;
        switch (GameCanvas2.shopIndex)
        {
        default:
            break;

        case 1: // '\001'
            image = ResourceLoader.loadImage("/tile1.png");
            // All four sets hold the same tile numbers, here 0 to 11 for stage 1.
            TileMap.blockingTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
                10, 11
            });
            TileMap.lightTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
                10, 11
            });
            TileMap.blankTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
                10, 11
            });
            TileMap.foregroundTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
                10, 11
            });
            mapOffset = 6;
            break;

        case 2: // '\002'
            image = ResourceLoader.loadImage("/tile2.png");
            TileMap.blockingTiles = (new byte[] {
                0, 1, 2
            });
            TileMap.lightTiles = (new byte[] {
                0, 1, 2
            });
            TileMap.blankTiles = (new byte[] {
                0, 1, 2
            });
            TileMap.foregroundTiles = (new byte[] {
                0, 1, 2
            });
            mapOffset = 3;
            break;

        case 3: // '\003'
            image = ResourceLoader.loadImage("/tile3.png");
            TileMap.blockingTiles = (new byte[] {
                0, 1, 2, 3, 4, 5
            });
            TileMap.lightTiles = (new byte[] {
                0, 1, 2, 3, 4, 5
            });
            TileMap.blankTiles = (new byte[] {
                0, 1, 2, 3, 4, 5
            });
            TileMap.foregroundTiles = (new byte[] {
                0, 1, 2, 3, 4, 5
            });
            mapOffset = 6;
            break;

        case 4: // '\004'
            image = ResourceLoader.loadImage("/tile4.png");
            TileMap.blockingTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8
            });
            TileMap.lightTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8
            });
            TileMap.blankTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8
            });
            TileMap.foregroundTiles = (new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8
            });
            mapOffset = 3;
            break;

        case 5: // '\005'
            image = ResourceLoader.loadImage("/tile5.png");
            TileMap.blockingTiles = (new byte[] {
                0, 1, 2, 3
            });
            TileMap.lightTiles = (new byte[] {
                0, 1, 2, 3
            });
            TileMap.blankTiles = (new byte[] {
                0, 1, 2, 3
            });
            TileMap.foregroundTiles = (new byte[] {
                0, 1, 2, 3
            });
            mapOffset = 2;
            break;

        case 6: // '\006'
            image = ResourceLoader.loadImage("/tile6.png");
            TileMap.blockingTiles = (new byte[] {
                0, 1, 2, 3, 4
            });
            TileMap.lightTiles = (new byte[] {
                0, 1, 2, 3, 4
            });
            TileMap.blankTiles = (new byte[] {
                0, 1, 2, 3, 4
            });
            TileMap.foregroundTiles = (new byte[] {
                0, 1, 2, 3, 4
            });
            mapOffset = 5;
            break;
        }
        // Cut the tileset into 16x16 tiles, indexed [row][column]
        tileImages = new Image[image.getHeight() / 16][image.getWidth() / 16];
        for (int i = 0; i < image.getHeight() / 16; i++)
        {
            for (int j = 0; j < image.getWidth() / 16; j++)
                tileImages[i][j] = Image.createImage(image, j * 16, i * 16, 16, 16, 0);

        }

    }

    private void releaseResources()
    {
        // Frees everything this class holds: images, music, animation data, sprites, player and
        // camera; a loader must rebuild them before play.
        releaseImages();
        // Stops and closes the music, so the new-game loader loads it again.
        disposeOverlay();
        releaseActors();
        releaseCaches();
    }

    private void releaseActors()
    {
        // Hero and special-layer animation data, then enemy and skill data.
        actorAnim = null;
        frontLayer = null;
        releaseItems();
        releaseMenuSprites();
    }

    private void releaseMenuSprites()
    {
        attackAnim = null;
        attackAnimBase = null;
        backButton = null;
        bingData = null;
        bagPanel = null;
        boxSprite = null;
    }

    private void releaseItems()
    {
        datouData = null;
        huoyuansuData = null;
        label = null;
        groundLayer = null;
        bingshiData = null;
        extraSprite = null;
        boss1Data = null;
    }

    private void releaseCaches()
    {
        // Drops the player and his second animator along with arrays and handles.
        player = null;
        hudRenderer = null;
        releaseArrays();
        releaseHandles();
    }

    private void releaseHandles()
    {
        playerAnim = null;
        dialog = null;
        camera2 = null;
        tileMap = null;
        camera2 = null;
        chuxianEffect = null;
        camera = null;
    }

    private void releaseArrays()
    {
        gates = null;
        items3 = null;
        bossObjs = null;
        enemies = null;
        monsters = null;
        items2 = null;
        jiangshiObjs = null;
        bombs = null;
        actors = null;
        enemies2 = null;
        bingshiObjs = null;
        super.items = null;
    }

    private void disposeOverlay()
    {
        if (super.music != null)
        {
            super.music.stop();
            super.music.close();
        }
        super.music = null;
    }

    private void releaseImages()
    {
        releaseBackgrounds();
        releaseTileImages();
        releasePlateImage();
        releaseSpriteImages();
        releaseScrollImages();
        releaseHudFields();
    }

    private void releaseBackgrounds()
    {
        aaImage = null;
        heroDeadImage = null;
        coinImage2 = null;
    }

    private void releaseHudFields()
    {
        super.daoImage = null;
        super.jianImage = null;
        super.ringImage = null;
        super.armorImage = null;
        super.helmetImage = null;
        super.necklaceImage = null;
        super.bootsImage = null;
        shadowImage = null;
        selectImage = null;
        super.backgroundImage = null;
        super.numImage = null;
        moneyImage = null;
    }

    private void releaseScrollImages()
    {
        layerImageA = null;
        layerImageB = null;
        layerImageC = null;
        barImage = null;
        tileImages = null;
    }

    private void releaseSpriteImages()
    {
        flashImage = null;
        bgImage = null;
        bushImage = null;
        bridgeImage = null;
        waterImage = null;
    }

    private void releasePlateImage()
    {
        cloudBackImage = null;
    }

    private void releaseTileImages()
    {
        groundImage = null;
        bagIcon = null;
        coinImage = null;
        boss1Image = null;
        fireImage = null;
        bingshiImage = null;
        bombSheet = null;
        boxSheet = null;
        fashiImage = null;
    }

    private void renderMap(Graphics g)
    {
        // Clears the screen, draws backdrop and middle layers, then the visible tiles; -1 marks an
        // empty cell.
        tileMap.setOffset(Camera.offsetX, Camera.offsetY);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        renderBackdrop(g);
        renderScroll(g);
        // Tile number t is drawn from tileImages[t / mapOffset][t % mapOffset]: with mapOffset 6,
        // tile 8 is row 1, column 2.
        for (int i = tileMap.getOffsetY(); i < tileMap.getEndRow(Camera.getScreenHeight()); i++)
        {
            for (int j = tileMap.getOffsetX(); j < tileMap.getEndCol(Camera.getScreenWidth()); j++)
                if (TileMap.tiles[i][j] != -1)
                    g.drawImage(tileImages[TileMap.tiles[i][j] / mapOffset][TileMap.tiles[i][j] % mapOffset], (j + tileMap.startCol) * 16 + tileMap.subX, (i + tileMap.startRow) * 16 + tileMap.getBottomY(), 20);

        }
    }

    private void renderScroll(Graphics g)
    {
        // Middle layer for stages 2 to 6, the ones loadLevelImages gives a layerImageB.
        switch (GameCanvas2.shopIndex)
        {
        default:
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            drawLayerC(g);
            break;
        }
    }

    // Draws the layer twice, 240 px apart, so it wraps around the screen while scrolling
    private void drawLayerC(Graphics g)
    {
        // Java's remainder keeps the sign: killCount -250 draws at -10 and 230, while 100 draws at
        // 100 and -140.
        if (killCount <= 0)
        {
            g.drawImage(layerImageB, killCount % 240, GameCanvas.layerYOffset + 56, 20);
            g.drawImage(layerImageB, killCount % 240 + 240, GameCanvas.layerYOffset + 56, 20);
        } else
        if (killCount > 0)
        {
            g.drawImage(layerImageB, killCount % 240, GameCanvas.layerYOffset + 56, 20);
            g.drawImage(layerImageB, killCount % 240 - 240, GameCanvas.layerYOffset + 56, 20);
        }
    }

    private void renderBackdrop(Graphics g)
    {
        // Stages 1 to 5 scroll the back layer with coinCount; stage 6 sways it instead.
        switch (GameCanvas2.shopIndex)
        {
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
            drawLayerA(g);
            break;

        case 6: // '\006'
           animateBackdrop(g);
            break;

        }
    }

    // Sways the backdrop back and forth between -10 and 0 on both axes
    private void animateBackdrop(Graphics g)
    {
        bgDirX = bgFlipX ? 1 : -1;
        if (bgFlipX)
        {
            // Post-increment: x moves one pixel on every third call, y below on every fourth.
            if (bgTickX++ > 1)
            {
                bgX += bgDirX;
                bgTickX = 0;
            }
            // Direction flips at the range ends, so bgX runs 0, -1, down to -10 and back.
            if (bgX >= 0)
                bgFlipX = !bgFlipX;
        } else
        {
            if (bgTickX++ > 1)
            {
                bgX += bgDirX;
                bgTickX = 0;
            }
            if (bgX <= -10)
                bgFlipX = !bgFlipX;
        }
        bgDirY = bgFlipY ? 1 : -1;
        if (bgFlipY)
        {
            if (bgTickY++ > 2)
            {
                bgY += bgDirY;
                bgTickY = 0;
            }
            if (bgY >= 0)
                bgFlipY = !bgFlipY;
        } else
        {
            if (bgTickY++ > 2)
            {
                bgY += bgDirY;
                bgTickY = 0;
            }
            if (bgY <= -10)
                bgFlipY = !bgFlipY;
        }
        g.drawImage(layerImageA, bgX, bgY + 56, 20);
    }

    private void drawLayerB(Graphics g)
    {
        // The front layer is anchored bottom-left at y 264, the top of the bottom status bar, and
        // tiles horizontally like drawLayerC.
        if (keyCount <= 0)
        {
            g.drawImage(layerImageC, keyCount % 240, 264, 36);
            g.drawImage(layerImageC, keyCount % 240 + 240, 264, 36);
        } else
        if (keyCount > 0)
        {
            g.drawImage(layerImageC, keyCount % 240, 264, 36);
            g.drawImage(layerImageC, keyCount % 240 - 240, 264, 36);
        }
    }

    public static void scrollLayerA(int i)
    {
        // Stage 6 ignores back-layer scrolling because animateBackdrop moves that layer itself.
        if (GameCanvas2.shopIndex != 6)
            GameCanvas.coinCount += i;
    }

    public static void scrollLayerB(int i)
    {
        GameCanvas.keyCount += i;
    }

    public static void scrollLayerC(int i)
    {
        GameCanvas.killCount += i;
    }

    private void drawLayerA(Graphics g)
    {
        // The back layer sits just below the 56 px top bar.
        if (coinCount <= 0)
        {
           g.drawImage(layerImageA, coinCount % 240, 56, 20);
            g.drawImage(layerImageA, coinCount % 240 + 240, 56, 20);
        } else
        if (coinCount > 0)
        {
            g.drawImage(layerImageA, coinCount % 240, 56, 20);
           g.drawImage(layerImageA, coinCount % 240 - 240, 56, 20);
        }
    }
}
