import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2
{

 private void setupLevel()
    {
        // Each level is chosen by shopIndex and saveSlot together; a pair not listed here leaves
        // levelWidth and levelHeight at whatever the previous level set, so a new map needs its
        // size added here.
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
        // The TileMap must be built with the new size before loadMap fills it, and the Camera is
        // set up last so it is bounded by the same width and height.
        tileMap = new TileMap(levelHeight, levelWidth);
        // The file name is the two indices written one after the other, e.g. shopIndex 3 and
        // saveSlot 2 give "/map32.dat", so both must stay single digits to keep names unique.
        tileMap.loadMap((new StringBuffer("/map")).append(GameCanvas2.shopIndex).append(GameCanvas2.saveSlot).append(".dat").toString());
        camera2 = Camera.init(levelWidth, levelHeight);
    }

    private void loadTiles()
    {
        Image image = null;
        // Only shopIndex 1 to 6 load a tileset; any other value leaves image null and the slicing
        // below throws.
        switch (GameCanvas2.shopIndex)
        {
        default:
            break;

        case 1: // '\001'
            image = ResourceLoader.loadImage("/tile1.png");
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
            // mapOffset must equal the tileset image width divided by 16, because renderMap splits
            // each tile number into row and column with it.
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

  

    /**
     * Music is stopped and closed before the rest is dropped; the other steps only null references
     * so the garbage collector can reclaim the level's images and objects.
     */
    private void releaseResources()
    {
        releaseImages();
        disposeOverlay();
        releaseActors();
        releaseCaches();
    }

    private void releaseActors()
    {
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
        // The field is set to null whether or not a player existed, so calling this twice is
        // harmless.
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
        super.shadowImage = null;
        super.selectImage = null;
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
        // The offset must be applied before the row and column ranges below are read, since they
        // depend on it.
        tileMap.setOffset(Camera.offsetX, Camera.offsetY);
        // Drawing order is black clear, backdrop, middle layer, then tiles, so each later layer
        // covers the earlier ones.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        renderBackdrop(g);
        renderScroll(g);
        for (int i = tileMap.getOffsetY(); i < tileMap.getEndRow(Camera.getScreenHeight()); i++)
        {
            for (int j = tileMap.getOffsetX(); j < tileMap.getEndCol(Camera.getScreenWidth()); j++)
                if (TileMap.tiles[i][j] != -1)
                    g.drawImage(tileImages[TileMap.tiles[i][j] / mapOffset][TileMap.tiles[i][j] % mapOffset], (j + tileMap.startCol) * 16 + tileMap.subX, (i + tileMap.startRow) * 16 + tileMap.getBottomY(), 20);

        }
    }

    private void renderScroll(Graphics g)
    {
        // shopIndex 1 has no middle layer; only 2 to 6 draw it.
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
        // Java's % keeps the sign of killCount, so the first copy lies in (-240, 0] when it is
        // negative and the second copy fills the gap on its right; e.g. -100 draws at -100 and
        // 140, while 100 draws at 100 and -140. 240 matches the width cleared in renderMap.
        if (killCount <= 0)
        {
            // layerYOffset shifts this layer vertically on top of its fixed 56 px position.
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
        // shopIndex 6 uses the swaying backdrop instead of the scrolling one, which is why
        // scrollLayerA ignores it.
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
        // The direction is recomputed from the flag each frame, so flipping bgFlipX alone reverses
        // the motion.
        bgDirX = bgFlipX ? 1 : -1;
        if (bgFlipX)
        {
            // The tick check passes on every third call (0, 1, 2), so bgX moves one pixel per
            // three frames.
            if (bgTickX++ > 1)
            {
                bgX += bgDirX;
                bgTickX = 0;
            }
            // The flag flips once bgX reaches 0 moving right or -10 moving left, keeping it within
            // -10 to 0.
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
            // Here the check passes on every fourth call, so the vertical sway is slower than the
            // horizontal one and the two drift out of step.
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
        // Same wrap-around as drawLayerC, driven by keyCount.
        if (keyCount <= 0)
        {
            // Anchor 36 is BOTTOM|LEFT, so 264 is the bottom edge of the layer rather than its
            // top.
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
        // The shopIndex 6 backdrop sways by itself, so scrolling requests are ignored there.
        if (GameCanvas2.shopIndex != 6)
            GameCanvas.coinCount += i;
    }

    public static void scrollLayerB(int i)
    {
        // The counter is unbounded; only its value modulo 240 affects drawing.
        GameCanvas.keyCount += i;
    }

    public static void scrollLayerC(int i)
    {
        GameCanvas.killCount += i;
    }

    private void drawLayerA(Graphics g)
    {
        // Same wrap-around as drawLayerC, driven by coinCount and with no vertical offset.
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

    public int frameCount;
    public int introState = 0;
    public Zone actors[];
    public TileMap tileMap;
    public Image tileImages[][];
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
    public Animator hudRenderer;
    public SpriteData frontLayer;
    public Image coinImage2;
    public AnimatedSprite chuxianEffect;
    public Image bushImage;
    public SpriteData bagPanel;
    public AnimatedSprite2 camera;
    public Image fashiImage;
    public SpriteData boxSprite;
   public Enemy3 enemies[];
    public Image bagIcon;
    public SpriteData datouData;
    public Bullet items3[];
    public Image coinImage;
    public SpriteData huoyuansuData;
    public Image bridgeImage;
    public SpriteData backButton;
    public Image boss1Image;
    public SpriteData boss1Data;
    public ChaserSprite bossObjs[];
    public Image boxSheet;
    public SpriteData extraSprite;
    public Enemy4 items2[];
    public Image waterImage;
    public SpriteData bingData;
    public PatrollingSprite bombs[];
    public Image bombSheet;
    public SpriteData label;
    public Image fireImage;
    public SpriteData groundLayer;
    public BouncingSprite jiangshiObjs[];
    public Enemy2 monsters[];
    public Image bingshiImage;
    public Enemy bingshiObjs[];
    public SpriteData bingshiData;
    public Image cloudBackImage;
    public Camera camera2;
    public Image moneyImage;
    public int animFrame;
    public int frameTick;
    public boolean flipFlag;
    // Number of tiles per row in the current tileset
    public int mapOffset;
    public int levelWidth;
    public int levelHeight;
    public Sensor gates[];
    public Image groundImage;
    public ProximityZone enemies2[];
    public Image layerImageA;
    public Image layerImageB;
    public Image layerImageC;
    public static int layerYOffset = 0;
    public static int coinCount = 0;
    public static int keyCount = 0;
    public static int killCount = 0;
    public int bgX;
    public int bgY;
    public int bgDirX;
    public int bgDirY;
    public boolean bgFlipX;
    public boolean bgFlipY;
    public int bgTickX;
    public int bgTickY;
}
