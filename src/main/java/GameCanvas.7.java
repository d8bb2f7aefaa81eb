import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {
   public int frameCount;
   public int introState = 0;
   public Zone[] actors;
   public int frame = 0;
   public TileMap tileMap;
   public Image[][] tileImages = null;
   public Image bgImage;
   public Image flashImage;
   public Image barImage;
   public Animator playerAnim;
   public Player player;
   public SpriteData actorAnim;
   public SpriteData attackAnim;
   public SpriteData attackAnimBase;
   public Image aaImage;
   public Image heroDeadImage;
   public CollisionHandler dialog;
   public static int frameCounter;
   public Animator hudRenderer;
   public SpriteData frontLayer;
   public Image coinImage2;
   public AnimatedSprite chuxianEffect;
   public Image bushImage;
   public SpriteData bagPanel;
   public AnimatedSprite2 camera;
   public Image fashiImage;
   public SpriteData boxSprite;
   public Enemy3[] enemies;
   public Image bagIcon;
   public SpriteData datouData;
   public Bullet[] items3;
   public Image coinImage;
   public SpriteData huoyuansuData;
   public Image bridgeImage;
   public SpriteData backButton;
   public Image boss1Image;
   public SpriteData boss1Data;
   public ChaserSprite[] bossObjs;
   public Image boxSheet;
   public SpriteData waterData;
   public Enemy4[] items2;
   public Image waterImage;
   public SpriteData bingData;
   public PatrollingSprite[] bombs;
   public Image bombSheet;
   public SpriteData label;
   public Image fireImage;
   public SpriteData groundLayer;
   public BouncingSprite[] jiangshiObjs;
   public Enemy2[] monsters;
   public Image bingshiImage;
   public Enemy[] bingshiObjs;
   public SpriteData bingshiData;
   public Image cloudBackImage;
   public Camera camera2;
   public Image moneyImage;
   public int frameTick;
   public boolean flipFlag;
   public Sensor[] gates;
   public Image groundImage;
   public ProximityZone[] enemies2;
   public byte[] progressFlags;
   public int attackFrames;
   public int chuxianDelay;
   public Image layerImageA;
   public Image layerImageB;
   public Image layerImageC;
   public static int layerYOffset;
   public static int levelParamA = 5;
   public static int levelParamB = 5;
   public static int levelParamC = 5;

   /**
    * Apart from movement, the three hero update methods all use key 9 to trigger the same skill.
    * It is granted only once per flag and costs 8 displayHealth. The effect is placed 40 pixels
    * right of the screen's left edge in world space, at y 192.
    */
   private void updateHeroInput() {
      // Every frame starts with a vertical speed of 15. It rises to 21 only while an up or
      // diagonal-up key is held.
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

      // Attack keys are consumed, so one press triggers only one attack even if the key stays
      // down.
      if (this.consumeKeyPress((byte)14) || this.consumeKeyPress((byte)5)) {
         this.player.setState(3);
         Player.attackPhase = 6;
      }

      if (this.consumeKeyPress((byte)9)) {
         // Slot 0 type 1 grants bonusReady and type 2 sets crouching. The check against 8 keeps
         // displayHealth from going negative.
         if (super.slotCounts[0][0] == 1 && !this.player.bonusReady && this.player.displayHealth >= 8) {
            this.player.bonusReady = true;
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

      // This runs every frame, after all the state changes above.
      this.player.finishAnimation();
   }

   private void updateHeroAttack() {
      if (this.wasKeyPressed((byte)10) || this.wasKeyPressed((byte)4)) {
         this.player.moveLeft(this.player.groundSnap);
         // If the player is walking and the 5 pixels below the feet hold no blocking tile, the
         // player falls (state 8).
         if (this.player.action == 2
            && !BouncingSprite.containsTile(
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
            && !BouncingSprite.containsTile(
               TileMap.blockingTiles,
               this.player.worldX,
               this.player.worldY,
               this.player.worldX,
               this.player.worldY + 5
            )) {
            this.player.setState(8);
         }
      } else {
         // With no horizontal key held, the player returns to idle (state 0).
         this.player.setState(0);
      }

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
         if (super.slotCounts[0][0] == 1 && !this.player.bonusReady && this.player.displayHealth >= 8) {
            this.player.bonusReady = true;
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

   /**
    * Only the first matching key in this chain takes effect each frame, with horizontal movement
    * taking priority over jumping and attacking.
    */
   private void updateHeroAction() {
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
         if (super.slotCounts[0][0] == 1 && !this.player.bonusReady && this.player.displayHealth >= 8) {
            this.player.bonusReady = true;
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
         // The fall check runs only on frames where the skill key was not pressed.
         this.player.checkFall();
      }
   }

   private void drawLoadingScreen(Graphics g) {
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
         // The bar is capped at 10 ticks. At 10 pixels per tick it is at most 100 pixels wide,
         // from x 70 to 170 on the 240-wide screen. Ticks 8 to 11 do no loading work and only keep
         // the full bar on screen.
         barWidth = this.frameTick > 10 ? 10 : this.frameTick;
         g.fillRect(70, 150, barWidth * 10, 5);
      }
   }

   // Performs one loading step per frame, selected by the frame tick.
   private void runLoadStep() {
      switch (this.frameTick) {
         case 0:
            this.releaseResources();
            break;
         case 1:
            this.loadLevelImages();
            // The stage music is loaded only once. It is kept across later loads because it is
            // tested for null first.
            if (super.music == null) {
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
            this.loadStageData(true);
            break;
         case 5:
         default:
            break;
         case 6:
            this.initStageActors();
            break;
         case 7:
            this.progressFlags = new byte[10];
            break;
         case 12:
            this.flipFlag = true;
      }
   }

   /**
    * The script path is built from the id. For example, id 3 opens "/dialog3.txt".
    */
   private void showDialog(int dialogId) {
      this.openScript(2, 11, new StringBuffer("/dialog").append(dialogId).append(".txt").toString());
   }

   /**
    * Every image is loaded only when its field is still null, so reloading a level reuses what is
    * already in memory. For the layer images this also means a field left over from a previous
    * level keeps that level's picture until something clears it.
    */
   private void loadLevelImages() {
      if (this.moneyImage == null) {
         this.moneyImage = ResourceLoader.loadImage("/money.png");
      }

      if (super.numImage == null) {
         super.numImage = ResourceLoader.loadImage("/num.png");
      }

      if (this.bgImage == null) {
         this.bgImage = ResourceLoader.loadImage("/idattacted.png");
      }

      if (super.shadowImage == null) {
         super.shadowImage = ResourceLoader.loadImage("/hp.png");
      }

      if (super.selectImage == null) {
         super.selectImage = ResourceLoader.loadImage("/mp.png");
      }

      if (this.barImage == null) {
         this.barImage = ResourceLoader.loadImage("/tiao.png");
      }

      if (this.flashImage == null) {
         this.flashImage = ResourceLoader.loadImage("/xiaobingdead.png");
      }

      // Each level sets the three level parameters and the vertical layer offset, and loads its
      // own layer images. Layers a level does not use are set to null. levelParamB and levelParamC
      // are not reassigned by every case, so levels 1, 2 and 6 inherit whatever the previous level
      // left in the one they skip. Any other shopIndex changes nothing here.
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
         DataInputStream stream = new DataInputStream(
            new Object().getClass().getResourceAsStream(new StringBuffer().append("/record").append(shopIndex).append(saveSlot).append(".dat").toString())
         );
         int count = stream.readInt();
         // When there are several player records, each one replaces the Player built before it.
         // The camera follows each in turn, so the last record decides both the final position and
         // the camera.
         if (count > 0 && loadPlayer) {
            this.actorAnim = ResourceLoader.loadAnimationData("/ani_actor.dat");
            this.aaImage = ResourceLoader.loadImage("/aa.png");
            this.heroDeadImage = ResourceLoader.loadImage("/zhujue_dead.png");

            for(int i = 0; i < count; ++i) {
               this.player = new Player(this.actorAnim, this.camera2, this.tileMap);
               this.player.worldX = stream.readInt();
               this.player.worldY = stream.readInt();
               this.player.facingLeft = stream.readBoolean();
               this.camera2.follow(this.player.worldX, this.player.worldY, 80, 80);
               this.player.setScreenOffset(Camera.getOffsetX(), Camera.getFocusY());
            }

            // playerAnim is built with attackAnim as it is at this moment. initStageActors later
            // points playerAnim.animation at the attack data, so playerAnim must exist before that
            // step runs.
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

         // Every enemy and item below is handed this.player. With loadPlayer false, that is
         // whatever Player object already exists.
         count = stream.readInt();
         if (count > 0) {
            this.datouData = ResourceLoader.loadAnimationData("/datou.dat");
            this.bagIcon = ResourceLoader.loadImage("/datou.png");
         }

         // The arrays are always replaced, even when the count is zero, so an empty section leaves
         // an empty array rather than the previous level's objects.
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
            this.items3[i].follower = new SimpleSprite(this.backButton, this.camera2, this.player);
            this.items3[i].baseX = stream.readInt();
            this.items3[i].baseY = stream.readInt();
            this.items3[i].turnDistance = stream.readInt();
         }

         count = stream.readInt();
         if (count > 0) {
            this.boss1Data = ResourceLoader.loadAnimationData("/boss_1.dat");
            this.boss1Image = ResourceLoader.loadImage("/boss_1.png");
            // Both this section and the Enemy4 section load bing.png and bing.dat. Whichever runs
            // last holds the instance that both kinds of object draw with.
            this.waterImage = ResourceLoader.loadImage("/bing.png");
            this.bingData = ResourceLoader.loadAnimationData("/bing.dat");
         }

         this.bossObjs = new ChaserSprite[count];

         for(int i = 0; i < count; ++i) {
            this.bossObjs[i] = new ChaserSprite(this.boss1Data, this.camera2, this.player);
            this.bossObjs[i].motion = new Pickup(this.bingData, this.camera2, this.player);
            this.bossObjs[i].baseX = stream.readInt();
            this.bossObjs[i].baseY = stream.readInt();
            this.bossObjs[i].facingRight = stream.readBoolean();
         }

         count = stream.readInt();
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

         // Enemy2 and PatrollingSprite share one animation and sheet. They are loaded only when
         // still null, so whichever section comes first provides them.
         count = stream.readInt();
         if (count > 0) {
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
            // The third value of each record is read only to keep the stream aligned. It is not
            // used.
            stream.readInt();
         }

         count = stream.readInt();
         super.items = new ItemCatalog[count];

         for(int i = 0; i < count; ++i) {
            super.items[i] = new ItemCatalog(this.camera2, this.player);
            // carryX doubles as the item type. Types 1 to 7 load a matching equipment image only
            // once, and other values load nothing.
            super.items[i].carryX = stream.readInt();
            super.items[i].carryY = stream.readInt();
            super.items[i].baseX = stream.readInt();
            super.items[i].baseY = stream.readInt();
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
            this.gates[i] = new Sensor(this.camera2);
            this.gates[i].offsetX = stream.readInt();
            this.gates[i].offsetY = stream.readInt();
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Base stats come from runSpeed and climbSpeed, and each equipment slot's item stats are added
    * on top. This requires loadStageData to have created the player and playerAnim already.
    */
   private void initStageActors() {
      this.player.jumpStrength = this.player.runSpeed;
      this.player.armor = this.player.climbSpeed;

      for(int i = 0; i < super.slotCounts.length; ++i) {
         int[] stats = ItemCatalog.loadItemStats(super.slotCounts[i][0], super.slotCounts[i][1]);
         this.player.jumpStrength += stats[1];
         this.player.armor += stats[2];
      }

      // Negative item modifiers can push a total to zero or below. It is clamped to 1 so it never
      // reaches zero or goes negative.
      if (this.player.jumpStrength <= 0) {
         this.player.jumpStrength = 1;
      }

      if (this.player.armor <= 0) {
         this.player.armor = 1;
      }

      // The weapon type in slot 0 selects the attack setup. Type 1 reuses dialog and bagPanel when
      // they already exist, while type 2 always rebuilds them. Any other type leaves the attack
      // fields unset, and attackFrames keeps its previous value if the level value is not 1 to 3.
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
            initStars();
            this.chuxianDelay = 18;
            // This case reads its level from slot 1, not slot 0, and a higher level gives fewer
            // frames: 5, 3 or 2.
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

}
