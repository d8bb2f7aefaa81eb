/**
 * Represents a moving hitbox in the game world.
 * This class manages its position, velocity and screen coordinates, and provides methods for
 * hurting the player and applying hits to enemies.
 */
public final class CollisionHandler{
    
    //screenCoord
    public int screenX;
    public int screenY;
    //worldCoord
    public int worldX;
    public int worldY;
    //speed
    public int velX;
    public int velY;

    public static boolean paused;

    //hitbox size
    public int width;
    public int height;

    //get player info
    public Player world;

    public int counter;

    /**
     * Constructs a new CollisionHandler instance.
     * @param cameraViewport The camera (not used).
     * @param player The player entity that this object might interact with.
     * @param width The width of this object's hitbox.
     * @param height The height of this object's hitbox.
     */
    public CollisionHandler(Camera cameraViewport, Player player,int width, int height) {
        this.width = width;
        this.height = height;
        this.world = player;
    }

    /**
     * Updates the entity's world and screen coordinates based on its velocities.
     */
    public final void move(){
        worldX += velX;
        worldY += velY;
        screenX = worldX + Camera.offsetX;
        screenY = worldY + Camera.offsetY;
    }

    /**
     * Resets the first array value that reaches or exceeds the specified limit to zero.
     * 
     * @param values The array whose elements are checked against the limit.
     * @param limit  The threshold value to trigger a reset.
     */
    private static void zeroIfExceeded(int[] values, int limit) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= limit) {
                values[i] = 0;
                break;
            }
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(Enemy3 enemy) {
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] dimensions = enemy.getBounds();

        // Visible when the box, offset by screen position, overlaps 0..240 horizontally and 0..320
        // vertically; indices 0..3 are left, top, right, bottom.
        boolean playerWithinRange =
            screenMargin <= dimensions[2] + enemy.screenX &&
            240 >= dimensions[0] + enemy.screenX &&
            screenMargin <= dimensions[3] + enemy.screenY &&
            320 >= dimensions[1] + enemy.screenY;

        if (playerWithinRange && !paused) {
            // The flag latches one hit per overlap: it is cleared only when the enemy leaves the
            // screen or the game is paused, so a hit lands once per entry rather than every frame.
            if (!enemy.attacked) {
                enemy.attacked = true;

                enemy.sparkTimer = 0;
                // Each hit removes 10; for example, 30 becomes 20, then 10, then 0, and the third
                // hit kills.
                enemy.hitPoints -= interactionRadius;
                // Limit 15: only the first entry at 15 or more is reset to 0, one per hit.
                zeroIfExceeded(enemy.healthLevels, interactionRadius + 5);

                // The spawnIndex check makes the experience award happen once, even if later hits
                // drive the value further below zero.
                if (enemy.hitPoints <= 0 && enemy.spawnIndex != 1) {
                    enemy.spawnIndex = 1;
                    enemy.deathTimer = 0;
                    // Experience is the enemy's value times saveData[1]; for example, 80 * 2 gives
                    // 160.
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.attacked = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(Enemy enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] dimensions = enemy.getFrameBox();

        // Unlike the other overloads, this one uses world coordinates, because Enemy.update stores
        // camera-adjusted positions in worldX and worldY.
        boolean playerWithinRange =
            screenMargin <= dimensions[2] + enemy.worldX &&
            240 >= dimensions[0] + enemy.worldX &&
            screenMargin <= dimensions[3] + enemy.worldY &&
            320 >= dimensions[1] + enemy.worldY;

        if (playerWithinRange && !paused) {
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                enemy.hitPoints -= interactionRadius;
                zeroIfExceeded(enemy.hitLog, interactionRadius + 5);

                // state below 2 means not yet dead; setting it to 2 stops repeated awards.
                if (enemy.hitPoints <= 0 && enemy.state < 2) {
                    enemy.state = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies. Does nothing if the enemy has no bounds.
     */
    public final void handleHit(BouncingSprite enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] hitArea = enemy.getBounds();
        // A null bounds array means there is nothing to hit this frame.
        if (hitArea == null){
            return;
        }

        boolean playerWithinRange =
            screenMargin <= hitArea[2] + enemy.screenX &&
            240 >= hitArea[0] + enemy.screenX &&
            screenMargin <= hitArea[3] + enemy.screenY &&
            320 >= hitArea[1] + enemy.screenY;

        if (playerWithinRange && !paused) {
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                enemy.hitPoints -= interactionRadius;
                zeroIfExceeded(enemy.frameCounts, interactionRadius + 5);

                if (enemy.hitPoints <= 0 && enemy.state < 2) {
                    enemy.state = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(Enemy2 enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] hitbox = enemy.getBounds();

        boolean playerWithinRange =
            screenMargin <= hitbox[2] + enemy.positionX &&
            240 >= hitbox[0] + enemy.positionX &&
            screenMargin <= hitbox[3] + enemy.positionY &&
            320 >= hitbox[1] + enemy.positionY;

        if (playerWithinRange && !paused) {
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                enemy.hitPoints -= interactionRadius;
                zeroIfExceeded(enemy.damageTaken, interactionRadius + 5);

                if (enemy.hitPoints <= 0 && enemy.mode < 2) {
                    enemy.mode = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(PatrollingSprite enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] hitArea = enemy.getBounds();

        boolean playerWithinRange =
            screenMargin <= hitArea[2] + enemy.screenX &&
            240 >= hitArea[0] + enemy.screenX &&
            screenMargin <= hitArea[3] + enemy.screenY &&
            320 >= hitArea[1] + enemy.screenY;

        if (playerWithinRange && !paused) {
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                // Here the array is reset before the subtraction; the two steps are independent,
                // so the order does not change the result.
                zeroIfExceeded(enemy.frameCounts, interactionRadius + 5);
                enemy.hitPoints -= interactionRadius;

                if (enemy.hitPoints <= 0 && enemy.state < 2) {
                    enemy.state = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(Bullet enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] dimensions = enemy.getBounds();

        boolean playerWithinRange =
            screenMargin <= dimensions[2] + enemy.screenX &&
            240 >= dimensions[0] + enemy.screenX &&
            screenMargin <= dimensions[3] + enemy.screenY &&
            320 >= dimensions[1] + enemy.screenY;

        if (playerWithinRange && !paused) {
            // The flag named hitFlag serves as this overload's once-per-overlap latch.
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                zeroIfExceeded(enemy.frameDurations, interactionRadius + 5);
                enemy.maxHealth -= interactionRadius;

                if (enemy.maxHealth <= 0 && enemy.phase < 2) {
                    enemy.phase = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(Enemy4 enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] boundingBox = enemy.getBounds();

        boolean playerWithinRange =
            screenMargin <= boundingBox[2] + enemy.screenX &&
            240 >= boundingBox[0] + enemy.screenX &&
            screenMargin <= boundingBox[3] + enemy.screenY &&
            320 >= boundingBox[1] + enemy.screenY;

        if (playerWithinRange && !paused) {
            // The flag named dead serves as the once-per-overlap latch, not a death marker.
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                zeroIfExceeded(enemy.frameDurations, interactionRadius + 5);
                enemy.hitPoints -= interactionRadius;

                if (enemy.hitPoints <= 0 && enemy.state < 2) {
                    enemy.state = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Applies a hit to the enemy while it is on screen, reducing its HP and
     * awarding experience when it dies.
     */
    public final void handleHit(ChaserSprite enemy){
        final int interactionRadius = 10;
        final int screenMargin = 0;

        int[] detectionBox = enemy.getBounds();

        boolean playerWithinRange =
            screenMargin <= detectionBox[2] + enemy.screenX &&
            240 >= detectionBox[0] + enemy.screenX &&
            screenMargin <= detectionBox[3] + enemy.screenY &&
            320 >= detectionBox[1] + enemy.screenY;

        if (playerWithinRange && !paused) {
            if (!enemy.hitFlag) {
                enemy.hitFlag = true;
                enemy.sparkTimer = 0;
                zeroIfExceeded(enemy.frameCounts, interactionRadius + 5);
                enemy.hitPoints -= interactionRadius;

                if (enemy.hitPoints <= 0 && enemy.state < 2) {
                    enemy.state = 2;
                    enemy.deathTimer = 0;
                    world.experience += (enemy.xpReward * GameCanvas.saveData[1]);
                    world.checkLevelUp();
                }
            }
        } else {
            enemy.hitFlag = false;
        }
    }

    /**
     * Checks whether the player's bounds overlap the inner part of this hitbox
     * (the hitbox shrunk by a quarter of its size on each side).
     */
    private boolean isInView() {
        int[] mainHitboxCoords = this.world.getBounds();
        
        // The inner box trims a quarter from each side; for example, a 40-wide box overlaps only
        // from x+10 to x+30.
        int margin = this.width / 4;

        boolean isInsideX = (this.world.worldX + mainHitboxCoords[2]) >= (this.worldX + margin) &&
                            (this.world.worldX + mainHitboxCoords[0]) <= (this.worldX + this.width - margin);

        boolean isInsideY = (this.world.worldY + mainHitboxCoords[3]) >= (this.worldY + this.height / 4) &&
                            (this.world.worldY + mainHitboxCoords[1]) <= (this.worldY + this.height - this.height / 4);

        return isInsideX && isInsideY;
    }

    /**
     * Engages with the player, dealing damage and applying a knockback effect if the conditions are met.
     */
    public final void engage(Player player, int damage) {
        final int knockbackStrength = 8;
        
        // Invincibility blocks repeated damage until it is cleared elsewhere.
        if (isInView() && !player.invincible) {
            // Stores the action the player was in before the hurt state overwrites it.
            Player.attackPhase = player.action;
            player.invincible = true;
            // The player faces left when the hitbox is to its left, so the slide runs away from it.
            player.facingLeft = this.screenX <= player.screenX;
            player.takeDamage(damage);
            player.velocityY = knockbackStrength; 
            player.setState(4);
        }
    }
}
