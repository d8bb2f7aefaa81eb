import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {

    public int counter;

    public int introState = 0;

    public Zone[] zones;

    public Image[][] tileImages = null;

    public Image coinImage;

    public Image barImage;

    /** Player state: stats and carried items */
    public Player player;

    public SpriteData actorAnim;
    public SpriteData attackAnim;
    public SpriteData backButton;
    public Image bagIcon;
    public SpriteData bagPanel;
    public Boss2 boss;
    public Image bridgeImage;
    public SpriteData datouData;
    public Bullet[] bullets;
    public Image bgImage;
    public SpriteData attackAnimBase;
    public Actor[] actors;
    public Image bushImage;
    public SpriteData boxSprite;
    public Image fashiImage;
    public SpriteData huoyuansuData;
    public Camera camera;

    /** Merchants on the current map */
    public Sensor[] gates;

    /** Merchant icon */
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

    /** Dialogue step */
    public int stage = 0;

    public int menuIndex2 = 1;

    /** Selected bag slot in the sell panel */
    public int cursor;

    public int sellPopupState = 0;

    /** Message shown after a sale */
    public String confirmMsg;

    /** Frames left to show the sale message */
    public int confirmTimer;

    /** Stats of the item under the sell cursor */
    public int[] itemPrices;

    public boolean bagFull;

    /** List shown in the equipment screen: worn items or the bag */
    public int[][] currentList;

    public String bagTitle;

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
        if (confirmTimer <= 0) {
            // The title blinks: it is drawn on 3 of every 5 values of GameConfig.score (remainders
            // 0 to 2) and hidden on the other 2.
            if (GameConfig.score % 5 < 3) g.drawString("确定卖出", 172, 143, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 142, 166, Graphics.HCENTER | Graphics.TOP);
            g.drawString("否", 202, 166, Graphics.HCENTER | Graphics.TOP);
            // itemPrices is the stat array that drawBuyPanel loaded for the slot under the cursor,
            // so the buy panel must be drawn before this popup for the price to match the slot
            // being sold.
            if (consumeAnyKey(confirmKeys) != false) {
                if (player.slots[cursor][0] == 0) {
                confirmMsg = "无道具";
                } else {
                    // Only the type column is cleared. A type of 0 is what marks a bag slot as
                    // empty in the buy panel and in the check above.
                    player.slots[cursor][0] = 0;
                    player.slots[cursor][0] = 0;
                    // A sale pays half the listed price, using integer division: a price of 30
                    // pays 15, and a price of 7 pays 3.
                    player.modifyScoreInternal(itemPrices[0] / 2);
                confirmMsg = "卖出成功";
                }
                // The cursor goes back to the first slot, because the sold slot is now empty.
                cursor = 0;
                // A non-zero timer switches the popup from the question to the result message for
                // about 20 frames.
                confirmTimer = 20;
                clearKeys();
            }
            if (consumeAnyKey(cancelKeys) != false) {
                sellPopupState = 0;
                confirmTimer = 0;
                clearKeys();
            }
        } else {
            // The timer is compared before it is decremented. Starting from 20, the message shows
            // until the frame that reads 1, and then the popup closes.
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
            // Bag slot i is drawn 30 pixels to the right of slot i-1, starting at x = 35. For
            // example, slot 2 is drawn at x = 95.
            drawIcon(g, player.slots[i][0], player.slots[i][1], 35 + i * 30, 265);
            if(player.slots[i][0] == 0) {
                g.setColor(0xffffff);
                // An empty slot has no icon, so a 17x17 white outline marks where it is.
                g.drawRect(35 + i * 30, 265, 17,17);
            }
            if (cursor == i) {
                // This refreshes the stats that the sell popup reads. Only the slot under the
                // cursor is loaded each frame.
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
                // The extra effect line appears only for types 1 and 2 with a non-zero second
                // value.
                if (player.slots[i][0] == 1 && player.slots[i][1] != 0) {
                g.drawString("混乱之雨", 130, 210, Graphics.LEFT | Graphics.TOP);
                } else if (player.slots[i][0] == 2 && player.slots[i][1] != 0) {
                g.drawString("冰封之雪", 130, 210, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        // The selection frame is hidden whenever GameConfig.score % 4 is 0, which makes it blink.
        // It is offset by 4 pixels so it surrounds the icon. For cursor 2 it is drawn at (91,
        // 261).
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
        for (int i = 0; i < gates.length; ++i) {
            // Each merchant is updated before its visibility is tested, so its position is current
            // for this frame.
            gates[i].update();
            // Draw the shop icon if the merchant is on screen
            if (gates[i].isVisible()) {
                g.drawImage(groundImage, gates[i].x, gates[i].y, Graphics.HCENTER | Graphics.BOTTOM);
                // Show trade prompt if player is nearby
                if (gates[i].hitsPlayer(player)) {
                    int popupX = gates[i].x;
                    int popupY = gates[i].y;
                    g.setColor(0x083a60);
                    // The prompt box is 100x30, centred on the merchant and placed 75 pixels above
                    // its base point.
                    g.fillRect(popupX - 50, popupY - 75, 100, 30);
                    g.setColor(0);
                    g.drawRect(popupX - 50, popupY - 75, 100, 30);
                    g.setColor(0xffffff);
                    g.drawRect(popupX - 50 + 1, popupY - 75 + 1, 100 - 2, 30 - 2);
                    g.setColor(0xffffff);
                    g.drawString("按5交易", popupX, popupY - 70, Graphics.HCENTER | Graphics.TOP);
                    // The trade state always opens with menuIndex2 set to 1.
                    if (wasKeyPressed((byte) 5)) {
                        menuIndex2 = 1;
                        setState((byte) 21);
                    }
                }
                // This runs on every frame that the merchant is visible, so its stock is rolled
                // again each of those frames.
                rerollStock(gates[i]);
            }
        }
    }

    /**
     * Refresh the merchant's random stock.
     */
    private static void rerollStock(Sensor merchant) {
        // Rows 0 and 1 of triggerData are left as they are. Only rows from index 2 onward are
        // randomized.
        for (int j = 2; j < merchant.triggerData.length; ++j) {
            // The item type falls in 1..7. Types 1 and 2 then take a second value in 1..3, and
            // types 3 to 7 take one in 1..6.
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
        drawStage(g);
        renderMap(g);
        drawStatusBar(g);
        drawBottomBar(g);
        // Every branch of the inner stage switch ends in a return, so script 1 never continues
        // into the handling for script 6.
        switch (shopIndex) {
            case 1:
                switch (stage) {
                    case 0:
                        // Stage 0 reads the next piece of the script and chooses the portrait from
                        // pageCount. Page 1 places one image at x 159 and page 2 places another at
                        // x 0. Page 3 hides the portrait. Any other page keeps the previous one.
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
                        // The text is typed out from the next frame on. Stage 0 only prepares the
                        // page.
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
                            // Text mode 2 keeps the finished page on screen. Mode 3 closes the
                            // script, switches state and turns musicEnabled off, and then falls
                            // through to reset stage. Every other mode returns to stage 0 to read
                            // the next page.
                            switch (textMode) {
                                case 2:
                                    break;
                                case 3:
                                    closeScript();
                                    setState((byte) 3);
                                    stage = 0;
                                    // Clearing this flag stops checkAutoTrigger from starting
                                    // dialogue 1 again.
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
                                // In script 6, mode 2 keeps the finished page on screen. Mode 3
                                // closes the script and goes to state 19. Every other mode only
                                // restarts at stage 0.
                                case 2:
                                    return;
                                case 3:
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
        // Dialogue 1 starts only while musicEnabled is set on shop 1. The end of that dialogue
        // clears the flag.
        if (shopIndex == 1 && musicEnabled) {
            showDialog(1);
            setState((byte) 8);
        }
        // Dialogue 6 fires on every call once deaths reaches 99.
        if (player.deaths >= 99) {
            showDialog(6);
            setState((byte) 8);
        }
    }

    /**
     * Draw the bottom action bar background.
     */
    private static void drawBottomBar(Graphics g) {
        g.setColor(0x083a60);
        // The bar covers y 250..320. It has a black outer border and a white inner border inset by
        // 1 pixel.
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
        // Multiplying before dividing keeps the precision of the bar width. Full health gives 69
        // pixels, and 30 of 60 gives 34. maxHealth must not be 0.
        g.fillRect(31 + 10, 7 + 10, 69 * player.health / player.maxHealth, 5);
        g.setColor(0x0000ff);
        // This works the same way with a 52-pixel width. baseHealth must not be 0.
        g.fillRect((31 + 12), (7 + 22), 52 * player.displayHealth / player.baseHealth, 3);
        g.drawImage(shadowImage, 165, 12, Graphics.LEFT | Graphics.TOP);
        g.drawImage(selectImage, 165, 35, Graphics.LEFT | Graphics.TOP);
        drawNumber(g, player.ammo, 185, 17);
        drawNumber(g, player.coins, 185, 38);
        drawNumber(g, player.score, 31, 45);
        // This cycles through 4 frames of 14x14, one for each value of itemCount % 4.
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
        if (consumeKeyPress((byte) 4) || consumeKeyPress((byte) 10)) {
            confirmChoice = true;
        }
        if (consumeKeyPress((byte) 6) || consumeKeyPress((byte) 12)) {
            confirmChoice = false;
        }
        if (consumeAnyKey(confirmKeys) != false) {
            // Handle equip or discard based on selection
            if (confirmChoice) {
                // The item type selects the worn slot: types 1 and 2 go to slot 0, and types 3 to
                // 7 go to slots 1 to 5. Type 0, an empty slot, changes nothing.
                switch (player.slots[slotIndex][0]) {
                    case 7:
                        // The worn item moves into this bag slot. If that worn slot was empty, the
                        // bag slot becomes empty.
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
            slotIndex = 0;
            equipRow = 0;
            panelMode = 0;
            // Actors are rebuilt after any change to the equipment.
            initStageActors();
        }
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
                    // The last slot is reached only if no earlier slot was empty. The full message
                    // still shows if that last slot turned out to be empty.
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
            // The popup stays open when nothing could be removed, so the full message can be read.
            if (removed) {
                slotCounts[slotIndex][0] = 0;
                slotCounts[slotIndex][1] = 0;
                slotIndex = 0;
                equipRow = 0;
                panelMode = 0;
            }
            initStageActors();
        }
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
        for (int i = 0; i < currentList.length; ++i) {
            drawIcon(g, currentList[i][0], currentList[i][1], slotPositions[i][0], slotPositions[i][1]);
        }
        drawNumber(g, player.attack, 45, 18);
        drawNumber(g, player.defense, 45, 39);
        g.drawImage(yesImage, 0 + 2, 320 + -2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(noImage, 240 + -2, 320 + -2, Graphics.RIGHT | Graphics.BOTTOM);
        // Draw menu options
        g.drawImage(statusCellImage, 220, 122 + menuIndex * 32, Graphics.LEFT | Graphics.TOP);
        if (GameConfig.score % 4 >= 1) {
            // Slots 0 to 2 are on row 0 and slots 3 to 5 are on row 1.
            equipRow = (slotIndex >= 3) ? (equipRow = 1) : (equipRow = 0);
            // Each column is 25 pixels wide and each row 41 pixels high. For slot 4 the frame is
            // drawn at (169, 256).
            g.drawImage(propChoose, 144 + 25 * ((slotIndex <= 2) ? (slotIndex) : (slotIndex - 3)), 215 + 41 * equipRow, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xffffff);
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
            // slotIndex wraps within 0..5 in both directions.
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
            // The list is told apart by reference. The worn list opens the take-off popup, and the
            // bag opens the wear popup.
            panelMode = ((currentList == slotCounts) ? 1 : 2);
        }
        // Leave the equipment screen
        if (consumeKeyPress((byte) 18)) {
            menuIndex = 0;
            // menuIndex is reset so the status menu opens on its first option.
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
            items[i].update();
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
    // Both columns must match. An empty slot (0, 0) therefore matches any item of type 0, which is
    // skipped before this is called.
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
        drawNumber(g, player.attack, 45, 18);
        drawNumber(g, player.defense, 45, 39);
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
            // menuIndex wraps within 0..2. The cell for each option is 32 pixels below the
            // previous one.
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
            switch (menuIndex) {
                case 0:
                    // Option 0 has no action.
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
}
