import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {

   public Image logoImage;

   public int logoTimer;

   public int frameCount;

   public int introState = 0;

   public Image bgImage;

   public Player player;

   public SpriteData actorAnim;

   public SpriteData attackAnim;

   public SpriteData attackAnimBase;

   public Image aaImage;

   public CollisionHandler dialog;

   public static int frameCounter;

   public SpriteData frontLayer;

   public Image coinImage2;

   public Image bushImage;

   public SpriteData bagPanel;

   public AnimatedSprite2 camera;

   public Image bagIcon;

   public Image bridgeImage;

   public Image boss1Image;

   public SpriteData bingData;

   public Enemy[] bingshiObjs;

   public Camera camera2;

   public boolean flipFlag;

   public int mapOffset;

   public Sensor[] gates;

   public int menuIndex2 = 1;

   public int shopState = 0;

   public int cursor;

   public int inventoryState = 0;

   public ProximityZone[] enemies2;

   public byte[] progressFlags;

   public static byte[] saveData;

   public int introFrames;

   public String message;

   public int popupTimer;

   public int[] itemPrices;

   private void drawSettings(Graphics graphics) {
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
         graphics.setColor(GameConfig.soundEnabled ? 16777215 : 8947848);
         graphics.drawString("开", 142, 190, 17);
         graphics.setColor(!GameConfig.soundEnabled ? 16777215 : 8947848);
         graphics.drawString("关", 182, 190, 17);
         graphics.setColor(16711680);
         graphics.drawString("确定", 2, 318, 36);
      }
   }

   private void paintGame(Graphics graphics) {
      if (GameConfig.soundEnabled) {
         this.music.play(true);
      } else {
         this.music.stop();
      }

      // itemCount cycles 0..3 and picks the 14-pixel animation row in updateEnemies; for example,
      // 3 gives a source y of 42.
      if (this.itemCount >= 4) {
         this.itemCount = 0;
      }

      this.renderMap(graphics);
      this.drawAnimations(graphics);
      this.drawMapItems(graphics);
      this.updateEnemies(graphics);
      this.drawMerchantPanel(graphics);
      if (this.player.state != 10) {
         this.player.render(graphics, this.aaImage);
      }

      // Decremented every frame, so the banner shows for as many frames as the value it was last
      // set to; it keeps going below zero once the count runs out.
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

      // This banner also sets bonusReady on every frame it is shown, so the bonus is granted as
      // soon as the timer is set above 1.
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
      if (this.consumeKeyPress((byte) 17) || this.consumeKeyPress((byte) 18)) {
         this.setState((byte) 17);
         this.clearKeys();
      }

      graphics.setColor(16711680);
      graphics.drawString("按#键购买", 240, 320, 40);
      if (this.consumeKeyPress((byte) 16)) {
         this.setState((byte) 64);
         this.clearKeys();
      }

      // While saveData[2] is -1, displayed health is pinned to base health on every frame.
      if (saveData[2] == -1) {
         this.player.displayHealth = this.player.baseHealth;
      }

      // saveData[3] becomes -1 once the bonus is granted. After that, any later frame with
      // bonusReady cleared restores it and ends the banner at once.
      if (this.player.bonusReady) {
         saveData[3] = -1;
      } else if (saveData[3] == -1) {
         this.player.levelUpTimer = 0;
         this.player.bonusReady = true;
      }

      // Deaths are capped at 9 after updateEnemies may have raised it this frame.
      if (this.player.deaths > 9) {
         this.player.deaths = 9;
      }

   }

   private void updateEnemies(Graphics graphics) {
      // Saved flag of the current stage and sub-stage; once set, nothing is drawn
      byte cleared;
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

      // Once a hit sets cleared to 1, the rest of the zones are skipped in this pass, so a single
      // frame never counts more than one death.
      for(int i = 0; i < this.enemies2.length; ++i) {
         if (cleared == 0) {
            this.enemies2[i].updateCenter();
            graphics.drawRegion(this.backgroundImage, 0, this.itemCount % 4 * 14, 14, 14, 0, this.enemies2[i].x, this.enemies2[i].y, 20);
            if (this.enemies2[i].overlapsHero(this.player)) {
               // Records the hit in the same flag chosen above, so the zones stay hidden on later
               // frames and after a save.
               markCleared(this.progressFlags);
               ++this.player.deaths;
               cleared = 1;
            }
         }
      }

   }

   /**
    * Must map shopIndex and saveSlot to the same flag index as the lookup in updateEnemies. A pair
    * with no mapping writes nothing.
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

   /**
    * Only stages 1, 4 and 5 have the extra layer drawn.
    */
   private void drawStage(Graphics graphics) {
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
      // The two blink phases use score mod 6. Values 4-5 draw one frame and 0-1 draw the other, so
      // for 2-3 neither is drawn and the cursor flickers.
      if (GameConfig.score % 6 > 3) {
         graphics.drawRegion(this.menuChoose, 0, 0, 13, 13, 0, 110, 93 + this.sendStep * 24, 20);
         graphics.drawRegion(this.menuChoose, 0, 26, 13, 13, 0, 191, 93 + this.sendStep * 24, 20);
      }

      if (GameConfig.score % 6 < 2) {
         graphics.drawRegion(this.menuChoose, 0, 13, 13, 13, 0, 110, 93 + this.sendStep * 24, 20);
         graphics.drawRegion(this.menuChoose, 0, 39, 13, 13, 0, 191, 93 + this.sendStep * 24, 20);
      }

      // The menu cursor wraps across six entries, 0..5, and each entry is 24 pixels apart starting
      // at y 93.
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

      if (this.pollSelect()) {
         this.clearKeys();
      }

   }

   /**
    * Any pressed key clears the key state, so a key that is not a confirm key is used up without
    * selecting anything.
    */
   private boolean pollSelect() {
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

   /**
    * Cover animation: stage 0 slides left by 35 per frame to about -15 or less, stage 1 slides
    * back to 10, stage 2 settles at 0, stage 4 swaps the title image after 5 frames, and stage 5
    * waits for a key.
    */
   private void drawIntroScroll(Graphics graphics) {
      graphics.drawImage(this.coverBack, 0, 0, 20);
      switch(this.introState) {
      case 0:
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
         // The post-increment counts this frame, so coverZ2 is first shown when introFrames was 6.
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

         // Case 4 falls out of the switch here so the keys are cleared before stage 5 starts
         // taking input.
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
         if (GameConfig.score % 5 < 3) {
            ResourceLoader.drawOutlinedString(graphics, "按任意键继续", 120, 280, 17, 13421772, 255);
         }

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
      // Each logo advances on a key or after 20 frames. The third advance, from frameCount 2,
      // leaves the logo sequence.
      if (this.consumeKeyPress((byte) 14) || this.logoTimer >= 20) {
         ++this.frameCount;
         if (this.frameCount < 2) {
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

      // flipFlag makes sure each logo file is loaded only once. Because the image is released
      // right after drawing, later frames of the same logo draw nothing over the last frame.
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
         this.logoImage = null;
      }

      ++this.logoTimer;
   }

   private void triggerAction() {
      this.setState((byte) 19);
   }

   private void drawMessageBox(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16776960);

      // Lines are spaced by GameConfig.lineHeight and shifted up by scrollY.
      for(int i = 0; i < this.stageText.length; ++i) {
         graphics.drawString(this.stageText[i], 60, 80 + i * GameConfig.lineHeight - this.scrollY, 20);
      }

      graphics.setColor(16711680);
      graphics.drawString("确定", 120, 290, 17);
      if (this.consumeAnyKey(this.confirmKeys)) {
         // scrollY is reset here so the next message starts at the top.
         this.stageText = null;
         this.releaseStageText();
         this.setState((byte) 7);
         this.scrollY = 0;
         this.clearKeys();
      }

   }

   private void drawShop2(Graphics graphics) {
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
      // menuIndex2 picks the panel: 0 selects the inventory (sell) side and 1 the shop list (buy)
      // side.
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
      this.drawShopItems(graphics);
      switch(this.shopState) {
      case 0:
         if (this.consumeKeyPress((byte) 12)) {
            ++this.cursor;
            // The cursor wraps within the shop item count, which comes from the first gate's
            // triggerData rows.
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

         // Switching panels resets the cursor to 0 so it can't index past the other panel's
         // shorter list.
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
      graphics.setColor(5329233);
      graphics.fillRect(130, 140, 85, 50);
      graphics.setColor(0);
      graphics.drawRect(130, 140, 85, 50);
      graphics.setColor(16777215);
      graphics.drawRect(131, 141, 83, 48);
      graphics.setColor(16711680);
      // While popupTimer is positive, the result message stays up; when it runs out, the dialog
      // returns to browsing.
      if (this.popupTimer > 0) {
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
            // Items 0 and 1 are stock that can be restocked: a purchase adds one ammo or coin and
            // lowers that row's count. Every item is priced with the itemPrices values the list
            // loaded for the current cursor.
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
                  this.gates[0].triggerData[this.cursor][1]--;
               }
            } else if (this.cursor > 1) {
               // Other items move into the first empty slot, and their shop row is zeroed so they
               // can only be bought once.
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

                  // Runs for each slot that is taken, so "bag full" remains only when no slot had
                  // 0.
                  this.message = "携带箱满";
               }
            }

            this.cursor = 0;
            // A result message is shown for 20 frames, and the cursor goes back to the first item.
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
      graphics.setColor(16777215);
      graphics.drawString("买", 10, 260, 20);
      graphics.setColor(6710886);
      graphics.drawString("卖", 10, 285, 20);

      for(int i = 0; i < this.gates[0].triggerData.length; ++i) {
         this.drawIcon(graphics, this.gates[0].triggerData[i][0], this.gates[0].triggerData[i][1], 35 + i * 30, 265);
         // This indexes player.slots by the shop row, so slots must have at least as many entries
         // as triggerData.
         if (this.player.slots[i][0] == 0) {
            graphics.setColor(16777215);
            graphics.drawRect(35 + i * 30, 265, 17, 17);
         }

         if (this.cursor == i) {
            // itemPrices is reloaded on each draw for the row under the cursor: 0 holds the price,
            // 1 attack, 2 defence, 3 health and 4 magic. The purchase dialog depends on this
            // having run first.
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
            if (this.gates[0].triggerData[i][0] == 1 && this.gates[0].triggerData[i][1] != 0) {
               graphics.drawString("混乱之雨", 130, 210, 20);
            } else if (this.gates[0].triggerData[i][0] == 2 && this.gates[0].triggerData[i][1] != 0) {
               graphics.drawString("冰封之雪", 130, 210, 20);
            }
         }
      }

      // With score mod 4, the cursor frame is hidden one frame out of every four, which makes it
      // blink.
      if (GameConfig.score % 4 > 0) {
         graphics.drawImage(this.propChoose, 31 + this.cursor * 30, 261, 20);
      }

      graphics.setColor(16776960);
      graphics.drawString("返回", 237, 317, 40);
   }

   private void drawInventory(Graphics graphics) {
      this.drawBuyPanel(graphics);
      switch(this.inventoryState) {
      case 0:
         if (this.consumeKeyPress((byte) 12)) {
            ++this.cursor;
            // Here the cursor wraps over the player's slot count, not the shop list.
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
            this.inventoryState = 1;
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
}
