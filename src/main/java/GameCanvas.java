import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {
    public Image tileImage;
    public int tileCount;
    public int tileSize;
    public int tileFrame = 0;
    public SceneObject[] sceneObjects;
    public int sceneObjectCount = 0;
    public boolean mapLoaded;
    public TileMap tileMap;
    public Image[][] tileImages = null;
    public Image hudImage;
    public Image hpBarImage;
    public Image mpBarImage;
    public Animator playerAnim;
    public Player player;
    public AnimationData actorAnim;
    public AnimationData attackAnim;
    public AnimationData bulletAnim;
    public Image aaImage;
    public Image heroDeadImage;
    public Overlay overlay;
    public static int currentStage;
    public static boolean stageCleared;
    public Animator hudRenderer;
    public AnimationData frontLayer;
    public Image coinImage2;
    public Effect effect;
    public Image bossImage;
    public AnimationData bossAnim;
    public Boss boss;
    public Image monsterImage;
    public AnimationData monsterAnim;
    public Monster[] monsters;
    public Image ghostImage;
    public AnimationData ghostAnim;
    public Ghost[] ghosts;
    public Image spiritImage;
    public AnimationData spiritAnim;
    public Image flameImage;
    public AnimationData flameAnim;
    public Image spiderImage;
    public AnimationData spiderAnim;
    public Spider[] spiders;
    public Image knightImage;
    public AnimationData knightAnim;
    public Knight[] knights;
    public Image archerImage;
    public AnimationData archerAnim;
    public Archer[] archers;
    public Image arrowImage;
    public AnimationData arrowAnim;
    public Image trapImage;
    public AnimationData trapAnim;
    public Trap[] traps;
    public Platform[] platforms;
    public Image pickupImage;
    public Pickup[] pickups;
    public AnimationData pickupAnim;
    public Image shadowImage;
    public Camera camera2;
    public Image panelImage;
    public int panelX;
    public int panelY;
    public boolean panelVisible;
    public int menuCursor;
    public int menuTop;
    public int menuSize;
    public Door[] doors;
    public Image doorImage;
    public int doorCount = 0;
    public int shakeX;
    public int shakeY;
    public int shakeTime;
    public boolean firstFrame = true;
    public int stage = 0;
    public int dialogPage = 1;
    public int dialogLine = 0;
    public int dialogLength;
    public int dialogTimer = 0;
    public Bullet[] bullets;
    public byte[] progressFlags;
    public static byte[] saveData;
    //各购买项的价格（元）
    private byte[] logoTimer = {1, 1, 2, 2, 2, 2, 1};
    private int moneyAmount;
    private byte menuIndex;
    private String[] shopItems;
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
    public int equipCount;
    public String equipName;
    public int equipIndex;
    public int[] equipIds;
    public boolean equipChanged;
    public int[][] equipStats;
    public String equipTitle;
    public int equipX;
    public int equipY;
    public int[][] itemSlots;
    public int[] itemIds;
    public int[] itemCounts;
    public int itemRowHeight;
    public int itemTotal;
    public Image equipFrameImage;
    public Image equipIconImage;
    public Image equipCursorImage;
    public static int attackBonus;
    public static int defenseBonus;
    public static int speedBonus;
    public static int magicBonus;
    public static int attackLevel = 5;
    public static int defenseLevel = 5;
    public static int speedLevel = 5;
    public int cursorX;
    public int cursorY;
    public int cursorWidth;
    public int cursorHeight;
    public boolean showHint;
    public boolean hintShown;
    public int hintTimer;
    public int hintIndex;

    public GameCanvas(ActionMIDlet actionMIDlet) {
        String[] indexLabels = {"0", "1", "2", "3", "4", "5", "6"};
        String[] slotLabels = {"0", "1", "2", "3", "4", "5", "6"};
        moneyAmount = 20000;
        shopItems = new String[]{"购买金币", "经验强化", "无限法力", "二段跳", "魂购买", "激活游戏", "死亡后原地复活"};
        x = 120;
        // Centers the list vertically around y=160 on a 320-pixel screen: 160 - 7*20/2 = 90, with
        // 20 pixels per row.
        y = 160 - shopItems.length * 20 / 2;
        messageY = 160;
        messageX = 120;
        equipChanged = true;
        equipTitle = "身上装备";
        itemSlots = new int[50][2];
        itemIds = new int[50];
        itemCounts = new int[50];
        itemRowHeight = 16;
        super.midlet = actionMIDlet;
        GameCanvas2.shopIndex = 1;
        GameCanvas2.saveSlot = 1;
        ((GameCanvas2) this).setState((byte) 1);
        accessSave(true);
    }

    public final void paint(Graphics gameGraphics) {
        gameGraphics.setFont(super.font);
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
                drawLoading(gameGraphics, super.stageNumber, super.playerLevel, super.difficulty);
                return;
            case 8:
                drawMainScreen(gameGraphics);
                return;
            case 9:
                drawStatusScreen(gameGraphics);
                return;
            case 10:
                drawMessageBox(gameGraphics);
                return;
            case 11:
                // State 11 draws nothing and only runs triggerAction.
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
        gameGraphics.setClip(0, 0, 240, 320);
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        // Only the first five entries are listed and selectable (menuIndex stays in 0..4). Entries
        // 5 and 6 are reached only through showSmsMessage calls made elsewhere.
        for (int i = 0; i < 5; i++) {
            gameGraphics.drawString(shopItems[i], x, y + i * 20, 17);
        }
        // The cursor box is 60 pixels wide, centered on x, and moves in steps of the 20-pixel row
        // height.
        gameGraphics.drawRect(x - 30, y + menuIndex * 20, 60, 20);

        if (((GameCanvas2) this).consumeKeyPress((byte) 11)) {
            if (menuIndex > 0) {
                menuIndex--;
            }
        } else if (((GameCanvas2) this).consumeKeyPress((byte) 13) && menuIndex < 4) {
            menuIndex++;
        }

        drawSoftKeys(gameGraphics, "选择", "返回");

        if (((GameCanvas2) this).consumeAnyKey(super.cancelKeys)) {
            ((GameCanvas2) this).clearKeys();
            ((GameCanvas2) this).setState((byte) 3);
            return;
        }

        if (((GameCanvas2) this).consumeAnyKey(super.confirmKeys)) {
            ((GameCanvas2) this).clearKeys();
            //已购买过的项目标记为-1
            if (saveData[menuIndex] == -1) {
                showMessage("不需要购买", (byte) 64);
                return;
            }
            String text;
            switch (menuIndex) {
                case 0:
                    // The price is stored in yuan and shown in 拉币 at 100 per yuan: a price of 2
                    // reads "200拉币（2元）".
                    text = new StringBuffer("现在发送短信，购买").append(moneyAmount).append("金币，需要支付").append(logoTimer[menuIndex] * 100).append("拉币（").append(logoTimer[menuIndex]).append("元）。").toString();
                    break;
                case 1:
                    text = new StringBuffer("现在发送短信，提升经验所得经验为").append(saveData[menuIndex] + 1).append("00%，需要支付").append(logoTimer[menuIndex] * 100).append("拉币（").append(logoTimer[menuIndex]).append("元。").toString();
                    break;
                case 2:
                    text = new StringBuffer("现在发送短信，开启无限魔法功能（购买一次终身享用），需要支付").append(logoTimer[menuIndex] * 100).append("拉币（").append(logoTimer[menuIndex]).append("元。").toString();
                    break;
                case 3:
                    text = new StringBuffer("现在发送短信，学会二段跳，需要支付").append(logoTimer[menuIndex] * 100).append("拉币（").append(logoTimer[menuIndex]).append("元。").toString();
                    break;
                case 4:
                    text = new StringBuffer("现在发送短信，购买魂到上限状态，需要支付").append(logoTimer[menuIndex] * 100).append("拉币（").append(logoTimer[menuIndex]).append("元。").toString();
                    break;
                default:
                    return;
            }
            // Only stores the request; sending happens later in update() via applyPendingAction,
            // outside the paint call.
            showSmsMessage(text, menuIndex);
        }
    }

    private void drawMessage(Graphics gameGraphics) {
        gameGraphics.setClip(0, 0, 240, 320);
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        if (messageText != null) {
            // Anchor 33 is horizontal center plus bottom, so the text sits centered just above
            // messageY.
            gameGraphics.drawString(messageText, messageX, messageY, 33);
        }
        gameGraphics.drawString("返回", 236, 320, 40);
        // Key 18 is the right soft key, labeled "返回".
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
        gameGraphics.drawString(rightLabel, 236, 320, 40);
        gameGraphics.drawString(leftLabel, 4, 320, 36);
    }

    //rw为true时读取存档，为false时写入
    private static void accessSave(boolean rw) {
        // true reads the "wboz" record, false writes the current saveData back.
        if (rw) {
            saveData = ResourceLoader.accessRecordStore(true, saveData, "wboz");
            // A missing record creates a 20-byte default save with the experience level at 1 and
            // nothing else bought.
            if (saveData == null) {
                saveData = new byte[20];
                saveData[1] = 1;
            }
        } else ResourceLoader.accessRecordStore(false, saveData, "wboz");
        // Dumps every save byte to the console after each read or write.
        System.out.println(new StringBuffer("RMS RW:").append(rw).toString());
        for (int i = 0; i < saveData.length; i++)
            System.out.print(new StringBuffer(String.valueOf(saveData[i])).append(" ").toString());
        System.out.println();
    }

    public final void update() {
        switch (GameCanvas2.pendingState) {
            case 0:
                applyPendingAction();
                return;
            case 2:
                ((GameCanvas2) this).stopThread();
                super.midlet.quit();
                return;
            default:
                return;
        }
    }

    /**
     * Runs once per pending purchase. smsText doubles as the "request pending" flag, so it is
     * cleared right after the send attempt; a second update() therefore never sends the same
     * message twice. The result only picks the follow-up state: on success the reward is applied,
     * on failure the screen the request came from is restored.
     */
    private void applyPendingAction() {
        if (smsText == null) {
            return;
        }
        // smsType is the shop index 0–6 stored by showSmsMessage; each case below must match the
        // meaning of the same index in shopItems and saveData.
        boolean sent = SmsSender.send(smsType);
        smsText = null;
        GameCanvas gameGraphics;
        byte s1;
        if (sent) {
            switch (smsType) {
                case 0:
                    player.addScore(moneyAmount);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 1:
                    // saveData[1] is the experience level shown in the shop as "(value+1)00%". A
                    // fresh save starts it at 1, so the first offer reads 200%. It is written back
                    // at once so a purchase survives a restart.
                    saveData[1]++;
                    accessSave(false);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 2:
                    // -1 marks a one-time purchase as owned; drawShop then answers "不需要购买" instead
                    // of offering it again.
                    saveData[2] = -1;
                    accessSave(false);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 3:
                    saveData[3] = -1;
                    // Unlike the saved flag, bonusReady only affects the current Player and must
                    // be set by hand here.
                    player.bonusReady = true;
                    accessSave(false);
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 4:
                    // This reward goes to the live Player only and is not written to saveData, so
                    // it persists only through the continue save.
                    player.deaths += 9;
                    ((GameCanvas2) this).setState((byte) 64);
                    break;
                case 5://激活游戏
                    saveData[5] = -1;
                    accessSave(false);
                    ((GameCanvas2) this).resetGameData();
                    ((GameCanvas2) this).releaseMenuImages();
                    ((GameCanvas2) this).setState((byte) 4);
                    break;
                case 6://原地复活
                    // Revival restores full health and grants temporary invincibility with the
                    // timer restarted at 0, so the player does not die again on the same frame.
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
            switch (smsType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Failed shop purchases return to the shop screen (64).
                    gameGraphics = this;
                    s1 = 64;
                    gameGraphics.setState(s1);
                    break;
                case 5://激活游戏
                    gameGraphics = this;
                    // Failed activation goes back to the main menu (2), not into the game.
                    s1 = 2;
                    gameGraphics.setState(s1);
                    break;
                case 6://原地复活
                    gameGraphics = this;
                    // A failed revival goes to state 19, the wait screen that releases resources,
                    // instead of resuming play.
                    s1 = 19;
                    gameGraphics.setState(s1);
                    break;
            }
        }
    }

    //保存进度后返回游戏
    private void drawSaving(Graphics gameGraphics) {
        // Each tick does one step, spreading slow record-store work across frames: tick 0 saves
        // the continue data, tick 1 writes the stage flags, tick 12 ends the wait.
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
        // waitTicks and waiting are reset here so the next wait screen starts from tick 0.
        if (super.waiting) {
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
        // Progress bar width is min(ticks, 10) * 10, capped at 100 pixels; from tick 10 to 12 it
        // stays full.
        gameGraphics.fillRect(70, 150, (super.waitTicks > 10 ? 10 : super.waitTicks) * 10, 5);
    }

    private void drawMenuPanel(Graphics gameGraphics) {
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
        switch (stage) {
            case 0:
                // Both branches move to stage 1; readNextChar is called only for its side effect.
                if (((GameCanvas2) this).readNextChar()) {
                    gameGraphics2 = this;
                    r = 1;
                } else {
                    gameGraphics2 = this;
                    r = 1;
                }
                break;
            case 1:
                // When the typewriter finishes, textMode chooses what comes next: 2 stays, 3 opens
                // the status screen, and anything else restarts the text at stage 0.
                if (((GameCanvas2) this).drawTypewriter(gameGraphics, 8, 260, 2)) {
                    switch (super.textMode) {
                        case 2:
                            return;
                        case 3:
                            ((GameCanvas2) this).setState((byte) 9);
                            stage = 0;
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
        drawStage(gameGraphics);
        drawHud(gameGraphics);
        drawBottomBar(gameGraphics);
        super.sceneX = 0;
        super.sceneY = 260;
        gameGraphics.drawImage(super.femaleImage, super.sceneX, super.sceneY, 36);
        gameGraphics.drawString("请集齐9块魔匙,", 10, 260, 20);
        gameGraphics.drawString("诅咒之链,新月指环!", 10, 290, 20);
        // itemCount cycles through 0–3 to pick a 14×14 frame from backgroundImage; the frame's y
        // offset is itemCount*14.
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
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        ResourceLoader.drawOutlinedString(gameGraphics, "是否覆盖以前记录?", 240 / 2, 320 / 2, 17, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "是", 2, 320 - 2, 36, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "否", 240 - 2, 320 - 2, 40, 0xff, 0xffffff);
        // Key 17 is the left soft key ("是") and 18 is the right ("否").
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).setState((byte) 16);
            ((GameCanvas2) this).clearKeys();
        } else if (((GameCanvas2) this).consumeKeyPress((byte) 18)) {
            ((GameCanvas2) this).setState((byte) 19);
            ((GameCanvas2) this).clearKeys();
        }
    }

    private void drawWaiting(Graphics gameGraphics) {
        // Resources are released on tick 3 and garbage is collected on tick 5, after the release,
        // so memory is freed before the next state loads.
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
        // Finishing sets stateInit and leaves waitTicks and waiting as they are, so whatever
        // handles stateInit must reset them.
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
        ResourceLoader.drawOutlinedString(gameGraphics, "是否返回主菜单?", 240 / 2, 320 / 2, 17, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "是", 2, 320 - 2, 36, 0xff, 0xffffff);
        ResourceLoader.drawOutlinedString(gameGraphics, "否", 240 - 2, 320 - 2, 40, 0xff, 0xffffff);
        // "是" goes to the overwrite prompt (18); "否" resumes play.
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).setState((byte) 18);
            ((GameCanvas2) this).clearKeys();
        } else if (((GameCanvas2) this).consumeKeyPress((byte) 18)) {
            ((GameCanvas2) this).setState((byte) 3);
            ((GameCanvas2) this).clearKeys();
        }
    }

    private void drawWaitingStage(Graphics gameGraphics) {
        // This combines drawSaving's save steps (ticks 0–1) with drawWaiting's release and GC
        // (ticks 3 and 5). The save runs first because releaseResources may free the data it
        // writes.
        switch (super.waitTicks) {
            case 0:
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
        super.buffer = ResourceLoader.accessRecordStore(true, null, "continue");
        // Without a continue record, control returns to the main menu instead of loading.
        if (super.buffer == null) {
            ((GameCanvas2) this).setState((byte) 2);
            return;
        }
        loadStage(gameGraphics);
    }

    //分帧读取续关存档并装载关卡
    private void loadStage(Graphics gameGraphics) {
        // frameIndex moves forward one step per paint, so loading shows a progress bar instead of
        // freezing a single frame.
        switch (super.frameIndex) {
            case 0:
                // The old level is released before the player animation is loaded, so two levels
                // never stay in memory together.
                releaseResources();
                actorAnim = ResourceLoader.loadAnimationData("/ani_actor.dat");
                aaImage = ResourceLoader.loadImage("/aa.png");
                break;
            case 1:
                ByteArrayInputStream byteArray = new ByteArrayInputStream(super.buffer);
                DataInputStream data = new DataInputStream(byteArray);
                try {
                    // Fields are read in a fixed order: two ints for the shop and slot indices,
                    // thirteen player ints, then slot pairs. The code that writes the continue
                    // record must use exactly the same order and count.
                    GameCanvas2.shopIndex = data.readInt();
                    GameCanvas2.saveSlot = data.readInt();
                    // setupLevel runs before Player is constructed because the constructor
                    // receives camera2 and tileMap.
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
                    // At level 10 and above, the double jump is unlocked whether or not it was
                    // bought.
                    if (player.level >= 10) {
                        player.bonusReady = true;
                    }
                    // The number of pairs read depends on the current array lengths. Changing
                    // either array's size makes older saves load misaligned.
                    for (int i = 0; i < super.slotCounts.length; i++) {
                        super.slotCounts[i][0] = data.readInt();
                        super.slotCounts[i][1] = data.readInt();
                    }
                    for (int i = 0; i < player.slots.length; i++) {
                        player.slots[i][0] = data.readInt();
                        player.slots[i][1] = data.readInt();
                    }
                } catch (IOException ex) {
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
                loadStageData(false);
                break;
            case 5:
                playerAnim = new Animator(attackAnim, camera2, player);
                initStageActors();
                break;
            case 6:
                // The camera must follow the player before the screen offset is taken, because the
                // offset is read from Camera.
                camera2.follow(player.worldX, player.worldY, 80, 80);
                player.setScreenOffset(Camera.getOffsetX(), Camera.getFocusY());
                break;
            case 7:
                progressFlags = ResourceLoader.accessRecordStore(true, null, "stage");
                if (progressFlags == null) {
                    //没有关卡存档时新建
                    progressFlags = new byte[10];
                }
                break;
            // Steps 8–11 do nothing and only move the progress bar.
            case 12:
                super.musicEnabled = false;
                super.ready = true;
                break;
        }
        if (super.ready) {
            super.stateInit = true;
            return;
        }
        super.frameIndex++;
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 240, 320);
        gameGraphics.setColor(0xffffff);
        gameGraphics.drawString("装载中……", 120, 60, 17);
        gameGraphics.fillRect(70, 150, (super.frameIndex > 10 ? 10 : super.frameIndex) * 10, 5);
    }

    private void drawAbout(Graphics gameGraphics) {
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).releaseAboutText();
            ((GameCanvas2) this).setState((byte) 2);
            ((GameCanvas2) this).clearKeys();
            super.scrollY = 0;
            gameGraphics.setClip(0, 0, 240, 320);
            return;
        }
        gameGraphics.drawImage(super.back, 0, 0, 20);
        gameGraphics.drawImage(super.titleImage, super.titleX, 64, 20);
        gameGraphics.drawImage(super.jian, 0, 155, 20);
        //闪电效果
        if (GameConfig.score % 30 > 20) {
            gameGraphics.drawRegion(super.shandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
        }
        ResourceLoader.drawOutlinedString(gameGraphics, "关  于", 142, 90, 17, 13421772, 255);
        gameGraphics.drawString("确定", 2, 318, 36);
        ((GameCanvas2) this).drawTextList(gameGraphics, super.aboutText, 100, 110);
    }

    private void drawHelp(Graphics gameGraphics) {
        if (((GameCanvas2) this).consumeKeyPress((byte) 17)) {
            ((GameCanvas2) this).releaseHelpText();
            ((GameCanvas2) this).setState((byte) 2);
            ((GameCanvas2) this).clearKeys();
            super.scrollY = 0;
            gameGraphics.setClip(0, 0, 240, 320);
            return;
        }
        gameGraphics.drawImage(super.back, 0, 0, 20);
        gameGraphics.drawImage(super.titleImage, super.titleX, 64, 20);
        gameGraphics.drawImage(super.jian, 0, 155, 20);
        //闪电效果
        if (GameConfig.score % 30 > 20) {
            gameGraphics.drawRegion(super.shandian, 0, (GameConfig.score % 4 < 2 ? 0 : 1) * 113, 56, 113, 0, 0, 194, 20);
        }
        ResourceLoader.drawOutlinedString(gameGraphics, "游戏帮助", 142, 90, 17, 13421772, 255);
        gameGraphics.drawString("确定", 2, 318, 36);
        ((GameCanvas2) this).drawTextList(gameGraphics, super.helpText, 100, 110);
    }

}
