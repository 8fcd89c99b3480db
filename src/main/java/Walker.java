/*
 * Drives the player character of a tile-map platformer: a 50 ms timed event (id 0) calls the jump,
 * fall, input, cheer, turn, hit and camera steps in turn, and each step moves x and y, picks
 * animation frames and reacts to the tiles it touches. The walker shares the camera offsets
 * spareX/spareY, the tile map and the effect and item layers with its GameCanvas2, and rewrites
 * tiles there as pickups are collected and blocks are struck. Vertical motion is split between
 * updateJump, which owns rising and the descent that follows it through rising and fallCounter,
 * and fall, which only acts when both are clear. Damage, death, respawn blinking and round end are
 * scheduled as further timed events that come back through onTick.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Frames are chosen with setAction, which adds 19 to the frame when facing left, or with setFrame
 * directly, which skips that offset.
 */
public final class Walker extends Sprite {

    // Hitbox definition: single rect {0, 0, width=22, height=26}
    private static final int[][] hitBox = {{0, 0, 22, 26}};

    /**
     * The play canvas: holds the camera offsets spareX/spareY, keyMask and the timed events.
     */
    GameCanvas2 world;

    /**
     * Respawn point used by reset; handleTile moves it to the pixel corner of a struck tile of
     * type 9.
     */
    public int respawnX = 0;

    public int respawnY = 0;

    public boolean stopped = false;      // when set, walking moves at slowSpeed
    /**
     * Chooses the frame set in setAction, the side-jump direction, the run direction of a turn
     * dash and the comfort zone used by updateScroll.
     */
    public boolean facingRight = false;
    /**
     * Enables the rectangle test in checkHit.
     */
    public boolean active = false;
    /**
     * Bounds of the zone tested by checkHit: x must lie strictly between left and right, y between
     * top and bottom inclusive.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Set by jumpLeft and jumpRight, cleared by jump and by landing on a struck block; makes
     * updateJump also move the walker sideways by maxStepCount each tick.
     */
    boolean sideJump = false;
    /**
     * Cheer attack in progress, counted by cheerTicks in updateCheer; update sets it when bit 256
     * or 8388608 is held.
     */
    boolean cheering = false;

    public int maxStepCount = 6;   // pixels per side-jump step
    public int walkSpeed   = 4;    // pixels per normal walk step
    public int slowSpeed   = 2;    // pixels per slow walk step
    public int runSpeed    = 8;    // pixels per run step

    /**
     * Starts true so the walker is spared until the 4000 ms one-shot event 3 that reset schedules;
     * takeHit ignores damage while it is set but still applies knock-back.
     */
    public boolean invulnerable = true;
    /**
     * Set by event 1 after death; isVisible then reports false and update returns before reading
     * any keys.
     */
    public boolean frozen = false;
    /**
     * Set by takeHit once health reaches 0; onTick then skips the normal update steps and floats
     * the walker upward instead.
     */
    public boolean dead = false;

    /**
     * Restored to 600 by reset; every takeHit call in this class passes 1000, so one unshielded
     * hit gives 600 - 1000 = -400 and ends in death.
     */
    int health;
    /**
     * Counted up once per 20 update ticks in onTick and lowered by the time pickup in triggerTile,
     * never below 0.
     */
    int elapsedSeconds = 0;

    /**
     * Camera thresholds measured from spareX: moving left scrolls while x is within frontMargin of
     * the left edge, moving right scrolls once x passes backMargin.
     */
    int frontMargin = GameCanvas2.screenWidth * 2 / 3 + 5;
    int backMargin = GameCanvas2.screenWidth / 3 - 5;
    /**
     * While rising, updateJump lifts the camera along with the walker once y is within this many
     * pixels of spareY.
     */
    int dropLimit = GameCanvas2.screenHeight * 4 / 5;
    int climbLimit;
    /**
     * Index into fallSpeeds for the current jump: 0 means no jump, 1 to 6 during the rise, then it
     * counts back down during the descent; fall does nothing while it is nonzero.
     */
    int fallCounter;
    /**
     * True during the upward phase that updateJump runs, not while dropping.
     */
    boolean rising;
    /**
     * Ticks spent in a free fall in fall(), 0 on the ground; walk and sneak frames only play while
     * it is 0 or 1, so the first tick of a fall still animates.
     */
    int fallTicks;
    /**
     * Frame counter for the cheer animation, set back to 0 when a cheer ends.
     */
    int animTick = 0;
    /**
     * Advanced once per update call and per dead or victory tick in onTick; its remainder picks
     * between alternating frames.
     */
    int tick;
    /**
     * Time of the last turn or cheer start; the two share it, so a turn also delays the next cheer
     * by 2000 ms and a cheer delays the next turn by 1000 ms.
     */
    long lastTime;

    /**
     * Camera catch-up steps for updateScroll: 15, 10, 8, 6 px on the first four ticks outside the
     * comfort zone, then 4 px per tick for as long as the walker stays out.
     */
    int[] speedTable = {15, 10, 8, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
    int speedIndex;
    /**
     * Turn dash in progress; updateTurn runs it for four ticks of runSpeed each, so a dash covers
     * 32 px unless blocked.
     */
    boolean turning;
    int turnTicks;
    int cheerTicks;

    /**
     * Read front to back by updateJump: the rise is 9,8,6,4,4,4 = 35 px over six ticks. fall()
     * reads it back to front: 4,4,4,4,6,8,10, then 30 per tick.
     */
    private static final int[] fallSpeeds = {10, 9, 8, 6, 4, 4, 4};
    /**
     * Update ticks counted in onTick while alive and the round is open; every 20th adds one to
     * elapsedSeconds.
     */
    int frameCount;

    /**
     * Repeats the field initialisers, then binds the world before reset, because reset and
     * setPosition read world.tileMap, world.overlay and the camera fields. Event 0 starts the 50
     * ms update cycle that onTick dispatches.
     */
    public Walker(GameCanvas2 w, int stage) {
        stopped     = false;
        active      = false;
        sideJump    = false;
        cheering    = false;
        invulnerable = true;
        frozen      = false;
        dead        = false;
        elapsedSeconds = 0;
        backMargin  = GameCanvas2.screenWidth / 3 - 5;
        dropLimit   = GameCanvas2.screenHeight * 4 / 5;
        animTick    = 0;
        tick        = 0;
        lastTime    = 0L;
        speedIndex  = 0;
        turning     = false;
        turnTicks   = 0;
        cheerTicks  = 0;

        world = w;
        setImage(ImageCache.loadImage("myControl"), 19, 2);
        setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        setCustomBounds(hitBox);

        // Start update event 0
        w.startEvent(this, 0, 50);
        reset();
    }

    /** Stops all timed events of this walker (event types 0-4). */
    public final void stopEvents() {
        world.stopEvent(this, 0);
        world.stopEvent(this, 1);
        world.stopEvent(this, 2);
        world.stopEvent(this, 3);
        world.stopEvent(this, 4);
    }

    /** Restores health and places the walker at its target position. */
    public final void reset() {
        // Full health on each respawn. When an overlay exists the respawn point is moved 40 px
        // away from its x first: an overlay at x 300 with respawnX 320 is not to the right, so
        // respawnX becomes 360.
        health = 600;
        if (world.overlay != null) {
            if (world.overlay.x > respawnX) {
                respawnX -= 40;
            } else {
                respawnX += 40;
            }
        }

        // Keeps the respawn point at least 15 px inside both ends of the map.
        if (respawnX < 15) {
            respawnX = 15;
        }

        if (respawnX > world.tileMap.width - 15) {
            respawnX = world.tileMap.width - 15;
        }

        // setPosition also recentres the camera on the new point.
        setPosition(respawnX, respawnY);
        dead = false;
        frozen = false;
        // Respawn protection: one-shot event 3 ends invulnerability after 4000 ms, and event 4
        // toggles visibility every 50 ms until event 3 stops it.
        world.startOneShot(this, 3, 4000);
        world.startEvent(this, 4, 50);
        view.offsetX = 0;
        invulnerable = true;
    }

    /**
     * Stores y 5 px above the given point and centres the camera on the walker, clamped to the
     * map. If screenWidth were 240 and px 100, spareX would be 100 - 120 = -20 and be clamped to
     * 0.
     */
    public final void setPosition(int px, int py) {
        x = px;
        y = py - 5;
        world.spareX = x - GameCanvas2.screenWidth / 2;
        if (world.spareX < 0) {
            world.spareX = 0;
        } else if (world.spareX + GameCanvas2.screenWidth > world.tileMap.width) {
            world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
        }

        world.spareY = y - GameCanvas2.screenHeight / 2;
        if (world.spareY < 0) {
            world.spareY = 0;
        } else if (world.spareY + GameCanvas2.screenHeight > world.tileMap.height) {
            world.spareY = world.tileMap.height - GameCanvas2.screenHeight;
        }
    }

    /** Returns true if the cell at the given map index holds the goal tile (31). */
    public final boolean isGoal(int col) {
        // Map indices are row-major: index / columns is the row and index % columns the column, so
        // with 50 columns index 123 is row 2, column 23.
        short mapRow = (short) (col / world.tileMap.columns);
        short mapCol = (short) (col % world.tileMap.columns);
        int tileIndex;
        // The tile type compared throughout this class is the value of getTile shifted right by 8
        // bits.
        if ((tileIndex = world.tileMap.getTile(mapCol, mapRow) >> 8) == 31) {
            return true;
        }
        return false;
    }

    /** Collects pickup tiles at the given map index. Returns true if a tile was consumed. */
    public final boolean triggerTile(int col) {
        short mapRow = (short) (col / world.tileMap.columns);
        short mapCol = (short) (col % world.tileMap.columns);
        int tileIndex;
        // Types 13 to 16 are the prizes handleTile leaves when it strikes types 2, 4 and 7; each
        // is replaced by type 6 and scores 5 (13, 14) or 1 (15, 16), with its own effect sprite.
        if ((tileIndex = world.tileMap.getTile(mapCol, mapRow) >> 8) >= 13 && tileIndex <= 16) {
            world.tileMap.setTileType(mapCol, mapRow, 6);
            if (tileIndex == 13) {
                world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, -5120, -7680, 2));
                world.addScore(5);
            }

            if (tileIndex == 15) {
                world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, -5120, -7680, 3));
                world.addScore(1);
            }

            if (tileIndex == 14) {
                world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, -5120, -7680, 4));
                world.addScore(5);
            }

            if (tileIndex == 16) {
                world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, -5120, -7680, 5));
                world.addScore(1);
            }

            // Returning true lets fall and updateJump drop the cell as ground, since the collected
            // tile no longer blocks.
            return true;
        }

        // Type 21 is what handleTile turns type 10 into; collecting it adds a life.
        if (tileIndex == 21) {
            world.tileMap.setTileType(mapCol, mapRow, 6);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 5120, -7680, 7));
            world.lives++;
            return true;
        }

        // Type 12 is what handleTile turns type 1 into; collecting it also clears the tile and
        // shows effect 8.
        if (tileIndex == 12) {
            elapsedSeconds -= 3;  // three seconds off the clock
            if (elapsedSeconds <= 0) {
                elapsedSeconds = 0;
            }

            world.tileMap.setTileType(mapCol, mapRow, 6);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 0, -7680, 8));
            return true;
        }

        return false;
    }

    /** Handles hazard tiles at the given map index; always returns false. */
    public final boolean handleTrap(int col) {
        short mapRow = (short) (col / world.tileMap.columns);
        short mapCol = (short) (col % world.tileMap.columns);
        int tileIndex;
        // Type 3 is cleared to 6 after one touch and deals 1000 damage with knock-back; type 5
        // only spawns effect 6 and stays on the map. The false result means no caller discards a
        // cell because of a trap.
        if ((tileIndex = world.tileMap.getTile(mapCol, mapRow) >> 8) == 3) {
            world.tileMap.setTileType(mapCol, mapRow, 6);
            takeHit(1000, true);
            return false;
        } else {
            if (tileIndex == 5) {
                // This effect position uses a fixed 10 px per cell rather than tileWidth and
                // tileHeight, 8 px right of the column and at the next row.
                world.effectLayer.add(new ExplosionSprite(world, 8 + mapCol * 10, (mapRow + 1) * 10, 0, 0, 6));
            }

            return false;
        }
    }

    /** Handles block tiles at the given map index. Returns true if a block was hit. */
    public final boolean handleTile(int col) {
        short mapRow = (short) (col / world.tileMap.columns);
        short mapCol = (short) (col % world.tileMap.columns);
        int tileIndex;
        // Type 1 becomes type 12, the time pickup that triggerTile collects.
        if ((tileIndex = world.tileMap.getTile(mapCol, mapRow) >> 8) == 1) {
            world.tileMap.setTileType(mapCol, mapRow, 12);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 5120, -7680, 0));
            return true;
        } else if (tileIndex == 9) {
            respawnX = mapCol * world.tileMap.tileWidth;
            respawnY = mapRow * world.tileMap.tileHeight;
            world.tileMap.setTileType(mapCol, mapRow, 6);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 0, 0, 0));
            return true;
        } else if (tileIndex == 10) {
            world.tileMap.setTileType(mapCol, mapRow, 21);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 5120, -7680, 0));
            return true;
        } else if (tileIndex == 7) {
            world.tileMap.setTileType(mapCol, mapRow, (world.random.nextInt() & Integer.MAX_VALUE) % 2 == 0 ? 15 : 16);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 0, 0, 0));
            return true;
        } else if (tileIndex == 2) {
            world.tileMap.setTileType(mapCol, mapRow, (world.random.nextInt() & Integer.MAX_VALUE) % 2 == 0 ? 13 : 14);
            world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 0, 0, 0));
            return true;
        } else if (tileIndex == 4) {
            int slot;
            for (slot = 0; slot < 50; ++slot) {
                if (world.tileMap.spawnX[slot] == mapCol && world.tileMap.spawnY[slot] == mapRow) {
                    break;
                }
            }

            ++world.tileMap.spawnFlags[slot];
            if (world.tileMap.spawnFlags[slot] == 5) {
                world.tileMap.setTileType(mapCol, mapRow, (world.random.nextInt() & Integer.MAX_VALUE) % 2 == 0 ? 15 : 16);
                world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, 0, 0, 0));
            } else {
                world.addScore(1);
                world.effectLayer.add(new ExplosionSprite(world, mapCol * world.tileMap.tileWidth, mapRow * world.tileMap.tileHeight, -5120, -7680, (world.random.nextInt() & Integer.MAX_VALUE) % 2 == 0 ? 3 : 5));
            }

            return true;
        } else if (tileIndex == 11) {
            return true;
        } else {
            // Type 3 here matches handleTrap: cleared, 1000 damage, and false so there is no
            // bounce.
            if (tileIndex == 3) {
                world.tileMap.setTileType(mapCol, mapRow, 6);
                takeHit(1000, true);
                return false;
            } else {
                // Type 5 spawns the same effect as in handleTrap but returns true, so landing on
                // it bounces.
                if (tileIndex == 5) {
                    world.effectLayer.add(new ExplosionSprite(world, 8 + mapCol * 10, (mapRow + 1) * 10, 0, 0, 6));
                    return true;
                }

                return false;
            }
        }
    }

    /** True while cheering or playing the turn animation. */
    public final boolean isBusy() {
        // Walking and tryTile only call handleTile while this is true, so blocks break during a
        // cheer or turn dash but not from plain walking.
        if (!cheering && cheerTicks == 0 && !turning && turnTicks == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves left one pixel at a time up to walkSpeed, testing after each pixel; the first
     * collision is handled, that pixel is undone and the loop ends, so the walker stops flush
     * against the obstacle. The x - walkSpeed >= 5 guard keeps it 5 px from the left end of the
     * map.
     */
    public final void walkLeft() {
        if (stopped) {
            sneakLeft();
            return;
        } else {
            facingRight = false;
            if (x - walkSpeed >= 5) {
                int step = 0;

                while (true) {
                    if (step < walkSpeed) {
                        --x;
                        int cell = findTileIndex(world.tileMap, 1, 0, false);
                        int offsetCell;
                        // A hit on the offset cell always stops the walk; the plain cell only
                        // stops it while fallCounter is 0, so during a jump it is ignored.
                        if ((offsetCell = findTileIndexOffset(world.tileMap, 1, 0, -1)) != -1) {
                            handleTrap(offsetCell);
                            triggerTile(offsetCell);
                            if (isBusy()) {
                                handleTile(offsetCell);
                            }

                            ++x;
                            break;
                        }

                        if (cell != -1 && fallCounter == 0) {
                            triggerTile(cell);
                            handleTrap(cell);
                            if (isBusy()) {
                                handleTile(cell);
                            }

                            ++x;
                            break;
                        }

                        ++step;
                        continue;
                    }

                    break;
                }
            }

            // The camera moves by the full walkSpeed whether or not the walker was blocked, then
            // is clamped at 0.
            if (x <= world.spareX + frontMargin && world.spareX > 0) {
                world.spareX -= walkSpeed;
                if (world.spareX < 0) {
                    world.spareX = 0;
                }
            }

            // Walk frames only play on the ground: not rising, no jump counter, and at most one
            // tick into a fall.
            if ((fallTicks == 1 || fallTicks == 0) && !rising && fallCounter == 0) {
                animateWalk();
            }
        }
    }

    /**
     * Cycles actions 11, 12 and 13 as tick advances, one per update.
     */
    public final void animateWalk() {
        if (tick % 3 == 0) {
            setAction(11);
        } else if (tick % 3 == 1) {
            setAction(12);
        } else if (tick % 3 == 2) {
            setAction(13);
        }
    }

    /**
     * Mirror of walkLeft, but tests two offset cells (-1 and -2) before the plain cell, each one
     * stopping the walk and undoing the pixel; the right bound is the map width itself.
     */
    public final void walkRight() {
        if (stopped) {
            sneakRight();
            return;
        } else {
            facingRight = true;
            if (x + walkSpeed <= world.tileMap.width) {
                int step = 0;

                while (true) {
                    if (step < walkSpeed) {
                        ++x;
                        int cell = findTileIndex(world.tileMap, 2, 1, false);
                        int offsetCell1 = findTileIndexOffset(world.tileMap, 2, 1, -1);
                        int offsetCell2;
                        if ((offsetCell2 = findTileIndexOffset(world.tileMap, 2, 1, -2)) != -1) {
                            handleTrap(offsetCell2);
                            triggerTile(offsetCell2);
                            if (isBusy()) {
                                handleTile(offsetCell2);
                            }

                            --x;
                            break;
                        }

                        if (offsetCell1 != -1) {
                            handleTrap(offsetCell1);
                            triggerTile(offsetCell1);
                            if (isBusy()) {
                                handleTile(offsetCell1);
                            }

                            --x;
                            break;
                        }

                        if (cell != -1 && fallCounter == 0) {
                            triggerTile(cell);
                            handleTrap(cell);
                            if (isBusy()) {
                                handleTile(cell);
                            }

                            --x;
                            break;
                        }

                        ++step;
                        continue;
                    }

                    break;
                }
            }

            // Rightward scrolling starts once x passes backMargin from the left edge and stops at
            // width - screenWidth.
            if (x >= world.spareX + backMargin && world.spareX < world.tileMap.width - GameCanvas2.screenWidth) {
                world.spareX += walkSpeed;
                if (world.spareX > world.tileMap.width - GameCanvas2.screenWidth) {
                    world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
                }
            }

            if ((fallTicks == 1 || fallTicks == 0) && !rising && fallCounter == 0) {
                animateWalk();
            }
        }
    }

    /**
     * While stopped, the jump key only clears stopped; otherwise a jump starts only from the
     * ground, when rising, fallCounter and fallTicks are all clear, and updateJump takes over from
     * the next tick.
     */
    public final void jump() {
        if (stopped) {
            stopped = false;
        } else if (!rising && fallCounter == 0 && fallTicks == 0) {
            sideJump = false;
            rising = true;
            setAction(5);
        }
    }

    /**
     * Same gate as jump; sideJump makes updateJump also carry the walker maxStepCount px to the
     * right each tick.
     */
    public final void jumpRight() {
        if (stopped) {
            stopped = false;
        } else if (!rising && fallCounter == 0 && fallTicks == 0) {
            facingRight = true;
            sideJump = true;
            rising = true;
            setAction(5);
        }
    }

    /**
     * Same gate as jump; sideJump makes updateJump also carry the walker maxStepCount px to the
     * left each tick.
     */
    public final void jumpLeft() {
        if (stopped) {
            stopped = false;
        } else if (!rising && fallCounter == 0 && fallTicks == 0) {
            facingRight = false;
            sideJump = true;
            rising = true;
            setAction(5);
        }
    }

    /**
     * Moves the whole slowSpeed at once, then if either search finds a cell snaps x half a tile
     * right of that cell's right edge: with 16 px tiles and a hit in column 3, x becomes 4 * 16 +
     * 8 = 72. No tile handlers run, so sneaking never collects or strikes anything.
     */
    public final void sneakLeft() {
        facingRight = false;
        if (x - slowSpeed >= 5) {
            x -= slowSpeed;
            int cell;
            if ((cell = findTileIndex(world.tileMap, 1, 0, false)) != -1) {
                x = (cell % world.tileMap.columns + 1) * world.tileMap.tileWidth + world.tileMap.tileWidth / 2;
            }

            int lowerCell;
            if ((lowerCell = findTileIndex(world.tileMap, 1, 1, false)) != -1) {
                x = (lowerCell % world.tileMap.columns + 1) * world.tileMap.tileWidth + world.tileMap.tileWidth / 2;
            }
        }

        if (x <= world.spareX + frontMargin && world.spareX > 0) {
            world.spareX -= slowSpeed;
            if (world.spareX < 0) {
                world.spareX = 0;
            }
        }

        // Alternates actions 3 and 4 on even and odd ticks.
        if ((fallTicks == 1 || fallTicks == 0) && !rising && fallCounter == 0) {
            if (tick % 2 == 0) {
                setAction(3);
            } else {
                setAction(4);
            }
        }
    }

    /**
     * Mirror of sneakLeft: a hit in column c puts x at c * tileWidth - tileWidth / 2, half a tile
     * left of that cell.
     */
    public final void sneakRight() {
        facingRight = true;
        if (x + slowSpeed <= world.tileMap.width) {
            x += slowSpeed;
            int cell;
            if ((cell = findTileIndex(world.tileMap, 2, 0, false)) != -1) {
                x = cell % world.tileMap.columns * world.tileMap.tileWidth - world.tileMap.tileWidth / 2;
            }

            int lowerCell;
            if ((lowerCell = findTileIndex(world.tileMap, 2, 1, false)) != -1) {
                x = lowerCell % world.tileMap.columns * world.tileMap.tileWidth - world.tileMap.tileWidth / 2;
            }
        }

        if (x >= world.spareX + backMargin && world.spareX < world.tileMap.width - GameCanvas2.screenWidth) {
            world.spareX += slowSpeed;
            if (world.spareX > world.tileMap.width - GameCanvas2.screenWidth) {
                world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
            }
        }

        if ((fallTicks == 1 || fallTicks == 0) && !rising && fallCounter == 0) {
            if (tick % 2 == 0) {
                setAction(3);
            } else {
                setAction(4);
            }
        }
    }

    /**
     * Dash step used by updateTurn: moves runSpeed at once, snaps back before a cell from the
     * first search like sneakRight, and strikes a cell from the second search through triggerTile
     * and handleTile without the isBusy gate.
     */
    public final void runRight() {
        facingRight = true;
        if (x + runSpeed <= world.tileMap.width) {
            x += runSpeed;
            int cell;
            if ((cell = findTileIndex(world.tileMap, 2, 0, false)) != -1) {
                x = cell % world.tileMap.columns * world.tileMap.tileWidth - world.tileMap.tileWidth / 2;
            }

            int lowerCell;
            if ((lowerCell = findTileIndex(world.tileMap, 2, 1, false)) != -1) {
                triggerTile(lowerCell);
                handleTile(lowerCell);
            }
        }

        if (x >= world.spareX + backMargin && world.spareX < world.tileMap.width - GameCanvas2.screenWidth) {
            world.spareX += runSpeed;
            if (world.spareX > world.tileMap.width - GameCanvas2.screenWidth) {
                world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
            }
        }

        if ((fallTicks == 1 || fallTicks == 0) && !rising && fallCounter == 0) {
            if (tick % 10 == 0) {
                setAction(14);
            } else {
                setAction(14);
            }
        }
    }

    /**
     * Mirror of runRight for the left side, with the same 5 px bound as the other leftward moves.
     */
    public final void runLeft() {
        facingRight = false;
        if (x - runSpeed >= 5) {
            x -= runSpeed;
            int cell;
            if ((cell = findTileIndex(world.tileMap, 1, 0, false)) != -1) {
                x = (cell % world.tileMap.columns + 1) * world.tileMap.tileWidth + world.tileMap.tileWidth / 2;
            }

            int lowerCell;
            if ((lowerCell = findTileIndex(world.tileMap, 1, 1, false)) != -1) {
                triggerTile(lowerCell);
                handleTile(lowerCell);
            }
        }

        if (x <= world.spareX + frontMargin && world.spareX > 0) {
            world.spareX -= runSpeed;
            if (world.spareX < 0) {
                world.spareX = 0;
            }
        }

        if ((fallTicks == 1 || fallTicks == 0) && !rising && fallCounter == 0) {
            if (tick % 10 == 0) {
                setAction(14);
            } else {
                setAction(14);
            }
        }
    }

    /**
     * Enters the stopped state: later walks become sneaks and the next jump key only leaves it.
     */
    public final void block() {
        stopped = true;
        setAction(2);
    }

    /**
     * Reads one key mask per tick. The idle frame is chosen before tick advances; then the first
     * matching key in a fixed order wins: left, right, jump, block, side jumps, sneaks, then
     * turns. Bits 256 and 8388608 take the other branch and start a cheer instead.
     */
    public final void update(int keys) {
        if (keys == 0 && !rising && fallCounter == 0) {
            if (!stopped) {
                // Idle cycle of ten ticks: remainders 6 to 9 show action 0 and 0 to 5 show action
                // 1; a stopped walker holds action 2.
                if (tick % 10 > 5) {
                    setAction(0);
                } else {
                    setAction(1);
                }
            } else {
                setAction(2);
            }
        }

        ++tick;
        if (frozen) {
            return;
        }

        if ((keys & 256) == 0 && (keys & 8388608) == 0) {
            if ((keys & 4) != 0 || (keys & 4194304) != 0) {
                walkLeft();
                return;
            }

            if ((keys & 32) != 0 || (keys & 16777216) != 0) {
                walkRight();
                return;
            }

            if ((keys & 2) != 0 || (keys & 1048576) != 0) {
                jump();
                return;
            }

            if ((keys & 64) != 0 || (keys & 67108864) != 0) {
                block();
                return;
            }

            if ((keys & 2097152) != 0) {
                jumpRight();
                return;
            }

            if ((keys & 524288) != 0) {
                jumpLeft();
                return;
            }

            if ((keys & 33554432) != 0) {
                sneakLeft();
                return;
            }

            if ((keys & 134217728) != 0) {
                sneakRight();
                return;
            }

            if ((keys & 33554432) != 0) {
                sneakLeft();
                return;
            }

            if ((keys & 134217728) != 0) {
                sneakRight();
                return;
            }

            // Turn dashes need 1000 ms since lastTime and no dash running; a turn key pressed
            // during the cooldown does nothing that tick and also skips the stopped check below.
            if ((keys & 131072) != 0) {
                if (System.currentTimeMillis() - lastTime > 1000L && !turning && turnTicks == 0) {
                    turning = true;
                    facingRight = false;
                    turnTicks = 0;
                    lastTime = System.currentTimeMillis();
                    return;
                }
            } else if ((keys & 65536) != 0) {
                if (System.currentTimeMillis() - lastTime > 1000L && !turning && turnTicks == 0) {
                    turning = true;
                    facingRight = true;
                    turnTicks = 0;
                    lastTime = System.currentTimeMillis();
                    return;
                }
            } else {
                int cell;
                // With no key from the list above, a cell found by findTileIndex(4, 1) puts the
                // walker in the stopped state; otherwise stopped is cleared.
                if ((cell = findTileIndex(world.tileMap, 4, 1, false)) != -1) {
                    stopped = true;
                    setAction(2);
                    return;
                }

                stopped = false;
            }
        } else if (System.currentTimeMillis() - lastTime > 2000L && !cheering && cheerTicks == 0) {
            cheering = true;
            cheerTicks = 0;
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Eases the camera toward the walker every tick. Facing left, the comfort zone runs from 2/3
     * of the screen minus 10 px to the right edge; facing right, it is the left third, so the view
     * leads in the faced direction. Inside the zone speedIndex resets; outside, the camera moves
     * by speedTable[speedIndex] and the index advances up to the last entry.
     */
    public final void updateScroll() {
        if (!facingRight) {
            if (x - world.spareX > GameCanvas2.screenWidth * 2 / 3 - 10 && x - world.spareX < GameCanvas2.screenWidth) {
                speedIndex = 0;
            } else {
                world.spareX -= speedTable[speedIndex];
                ++speedIndex;
                if (speedIndex >= speedTable.length) {
                    speedIndex = speedTable.length - 1;
                }
            }
        } else if (x - world.spareX < GameCanvas2.screenWidth / 3 && x - world.spareX > 0) {
            speedIndex = 0;
        } else {
            world.spareX += speedTable[speedIndex];
            ++speedIndex;
            if (speedIndex >= speedTable.length) {
                speedIndex = speedTable.length - 1;
            }
        }

        // Clamping comes after both branches, so a large step near an edge is cut back to width -
        // screenWidth or 0.
        if (world.spareX > world.tileMap.width - GameCanvas2.screenWidth) {
            world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
        }

        if (world.spareX < 0) {
            world.spareX = 0;
        }

        // Each layer is clipped to the same screen-sized window at spareX, spareY, keeping all six
        // aligned with the camera.
        world.itemLayer.setClip(world.spareX, world.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        world.frontLayerB.setClip(world.spareX, world.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        world.effectLayer.setClip(world.spareX, world.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        world.sceneLayer.setClip(world.spareX, world.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        world.enemyLayer.setClip(world.spareX, world.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        world.frontLayerA.setClip(world.spareX, world.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }

    /**
     * Gravity when no jump is active. The walker lands on the cell from findTileIndex(8, 1) if
     * there is one; otherwise it drops by a growing step, then checks a second cell and lands
     * there. Collected pickups are not ground, and a struck block bounces the walker by setting
     * rising, which updateJump turns into a new jump next tick.
     */
    public final void fall() {
        System.out.println("die fall down" + y);
        // Reaching y 150 or more counts as a pit: 1000 damage with knock-back. This check runs
        // even during a jump.
        if (y >= 150) {
            takeHit(1000, true);
        }

        // Runs only when no jump is in progress; updateJump owns vertical movement otherwise.
        if (!rising && fallCounter == 0) {
            int cell = findTileIndex(world.tileMap, 8, 1, false);
            // Reaching goal tile 31 ends the round: roundState 1 stops the normal updates in
            // onTick, and one-shot event 5 calls finishRound 1000 ms later.
            if (isGoal(cell)) {
                world.roundState = 1;
                world.startOneShot(this, 5, 1000);
            }

            if (triggerTile(cell)) {
                cell = -1;
            }

            if (handleTrap(cell)) {
                cell = -1;
            }

            // A struck block beneath gives a bounce; the cell is still used below to place the
            // walker on top of it.
            if (handleTile(cell)) {
                rising = true;
            }

            int lowerCell;
            if (cell != -1) {
                // Standing: y snaps to the top pixel of the cell's row and the fall counter
                // clears.
                y = cell / world.tileMap.columns * world.tileMap.tileHeight;
                fallTicks = 0;
                System.out.println("====================die fall down" + y);
                return;
            }

            ++fallTicks;
            // fallTicks 1 to 7 read indices 6 down to 0, so the drop is 4, 4, 4, 6, 8, 9, 10 px;
            // from fallTicks 8 the index would be negative and a flat 30 px is used instead.
            if (fallSpeeds.length - fallTicks >= 0) {
                y += fallSpeeds[fallSpeeds.length - fallTicks];
                world.spareY += fallSpeeds[fallSpeeds.length - fallTicks];
            } else {
                y += 30;
                world.spareY += 30;
            }

            // The fall frame appears from the second tick, so a one-tick drop keeps the current
            // frame.
            if (fallTicks != 1) {
                setAction(7);
            }

            // After moving, a second search catches a surface reached during the step; landing
            // there shows action 2 if the fall lasted more than one tick.
            if (triggerTile(lowerCell = findTileIndex(world.tileMap, 8, 0, false))) {
                lowerCell = -1;
            }

            if (handleTile(lowerCell)) {
                rising = true;
            }

            if (lowerCell != -1) {
                if (fallTicks != 1) {
                    setAction(2);
                }

                y = lowerCell / world.tileMap.columns * world.tileMap.tileHeight;
                fallTicks = 0;
            }

            // The camera recentres vertically on the walker every tick of the fall, clamped to the
            // map.
            world.spareY = y - GameCanvas2.screenHeight / 2;
            if (world.spareY < 0) {
                world.spareY = 0;
            } else if (world.spareY + GameCanvas2.screenHeight > world.tileMap.height) {
                world.spareY = world.tileMap.height - GameCanvas2.screenHeight;
            }
        }
    }

    /**
     * Turn dash: four ticks of runLeft or runRight in the faced direction. On the fourth tick the
     * flag and counter are cleared before the run step, so all four ticks still move.
     */
    public final void updateTurn() {
        if (turning) {
            ++turnTicks;
            if (turnTicks > 3) {
                turning = false;
                turnTicks = 0;
            }

            if (!facingRight) {
                runLeft();
            } else {
                runRight();
            }
        }
    }

    /**
     * Used by updateCheer on each cell ahead: traps and pickups always fire, blocks only while
     * isBusy. Returns true only when handleTile was reached; an index of -1 means no cell and does
     * nothing.
     */
    final boolean tryTile(int col) {
        if (col != -1) {
            handleTrap(col);
            triggerTile(col);
            if (isBusy()) {
                handleTile(col);
                return true;
            }
        }

        return false;
    }

    /**
     * Cheer attack, six ticks long: each tick the frames cycle 15, 16, 34, 35, every item-layer
     * child within 25 px horizontally takes 1000 damage, and cells ahead at two search heights are
     * tried through tryTile. On the sixth tick cheering and cheerTicks reset first, so unless a
     * turn is running isBusy is false and no block breaks that tick.
     */
    public final void updateCheer() {
        if (cheering) {
            ++cheerTicks;
            if (cheerTicks > 5) {
                cheering = false;
                cheerTicks = 0;
                animTick = 0;
            }

            ++animTick;
            if (animTick % 4 == 0) {
                // These values go straight to setFrame, bypassing the facing offset that
                // setAction adds.
                setFrame(15);
            } else if (animTick % 4 == 1) {
                setFrame(16);
            } else if (animTick % 4 == 2) {
                setFrame(34);
            } else {
                setFrame(35);
            }

            // Every child of itemLayer is cast to Enemy1, so that layer must hold only Enemy1
            // instances or the cast throws ClassCastException.
            ObjectList enemies = world.itemLayer.children;
            int index = enemies.size;

            while (--index >= 0) {
                Enemy1 enemy;
                if (Math.abs(x - (enemy = (Enemy1) enemies.elements[index]).x) < 25) {
                    enemy.takeDamage(1000);
                }
            }

            int nextCell;
            int nextCellOffset1;
            int cell;
            int cellOffset1;
            int cellOffset2;
            // Cells are tried farthest offset first: -2, then -1, then the plain cell, for each
            // height.
            if (facingRight) {
                cell = findTileIndex(world.tileMap, 2, 1, false);
                cellOffset1 = findTileIndexOffset(world.tileMap, 2, 1, -1);
                cellOffset2 = findTileIndexOffset(world.tileMap, 2, 1, -2);
                tryTile(cellOffset2);
                tryTile(cellOffset1);
                tryTile(cell);
                nextCell = findTileIndex(world.tileMap, 2, 2, false);
                nextCellOffset1 = findTileIndexOffset(world.tileMap, 2, 2, -1);
                cellOffset2 = findTileIndexOffset(world.tileMap, 2, 2, -2);
                tryTile(cellOffset2);
                tryTile(nextCellOffset1);
                tryTile(nextCell);
            } else {
                cell = findTileIndex(world.tileMap, 1, 0, false);
                cellOffset1 = findTileIndexOffset(world.tileMap, 1, 0, -1);
                cellOffset2 = findTileIndexOffset(world.tileMap, 1, 0, -2);
                tryTile(cellOffset2);
                tryTile(cellOffset1);
                tryTile(cell);
                nextCell = findTileIndex(world.tileMap, 1, 1, false);
                nextCellOffset1 = findTileIndexOffset(world.tileMap, 1, 1, -1);
                cellOffset2 = findTileIndexOffset(world.tileMap, 1, 1, -2);
                tryTile(cellOffset2);
                tryTile(nextCellOffset1);
                tryTile(nextCell);
            }
        }

    }

    /**
     * Jump state machine. While rising is set it rises for six ticks using fallSpeeds; after that
     * it descends with fallCounter counting back down.
     */
    public final void updateJump() {
        int cell;
        if (rising) {
            // Once fallCounter reaches 6, the next tick skips this block: it sets the apex frame
            // and clears rising without moving, and the descent starts the tick after.
            if (fallCounter <= 5) {
                ++fallCounter;
                y -= fallSpeeds[fallCounter];
                // The camera follows upward only once the walker is within dropLimit of the top
                // edge, and never past 0.
                if (y <= world.spareY + dropLimit && world.spareY > 0) {
                    world.spareY -= fallSpeeds[fallCounter];
                    if (world.spareY < 0) {
                        world.spareY = 0;
                    }
                }

                // Head-room check: a cell above undoes this tick's rise, and a struck block ends
                // the rise early, leaving fallCounter where it is so the descent starts from that
                // speed.
                if ((cell = findTileIndex(world.tileMap, 4, 2, false)) != -1) {
                    y += fallSpeeds[fallCounter];
                    triggerTile(cell);
                    if (handleTile(cell)) {
                        rising = false;
                    }
                }

                // The side move goes maxStepCount pixels one at a time; a blocked pixel is undone
                // but the loop carries on, so the walker stays pressed against the wall while the
                // camera may still move 1 px per step.
                if (sideJump) {
                    int sideCell;
                    if (!facingRight) {
                        if (x - maxStepCount >= 5) {
                            int step = 0;

                            while (true) {
                                if (step >= maxStepCount) {
                                    break;
                                }

                                --x;
                                sideCell = findTileIndex(world.tileMap, 1, 0, false);
                                int offsetCell = findTileIndexOffset(world.tileMap, 1, 0, -1);
                                triggerTile(sideCell);
                                handleTrap(sideCell);
                                if (sideCell != -1 || offsetCell != -1) {
                                    ++x;
                                }

                                if (x <= world.spareX + frontMargin && world.spareX > 0) {
                                    --world.spareX;
                                    if (world.spareX < 0) {
                                        world.spareX = 0;
                                    }
                                }

                                ++step;
                            }
                        }
                    } else if (x + maxStepCount <= world.tileMap.width) {
                        int step = 0;

                        while (true) {
                            if (step >= maxStepCount) {
                                break;
                            }

                            ++x;
                            sideCell = findTileIndex(world.tileMap, 2, 0, false);
                            int offsetCell = findTileIndexOffset(world.tileMap, 2, 1, -1);
                            triggerTile(sideCell);
                            handleTrap(sideCell);
                            if (sideCell != -1 || offsetCell != -1) {
                                --x;
                            }

                            if (x >= world.spareX + backMargin && world.spareX < world.tileMap.width - GameCanvas2.screenWidth) {
                                ++world.spareX;
                                if (world.spareX > world.tileMap.width - GameCanvas2.screenWidth) {
                                    world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
                                }
                            }

                            ++step;
                        }
                    }

                    // Frames for the first three rise ticks; later rise ticks keep the last one
                    // set.
                    switch (fallCounter) {
                        case 1:
                            setAction(7);
                            break;
                        case 2:
                            setAction(8);
                            break;
                        case 3:
                            setAction(9);
                    }
                } else {
                    switch (fallCounter) {
                        case 1:
                            setAction(5);
                            break;
                        case 2:
                            setAction(7);
                            break;
                        case 3:
                            setAction(7);
                    }
                }

                return;
            }

            if (!sideJump) {
                setAction(7);
            } else {
                setAction(10);
            }

            rising = false;
        } else if (fallCounter > 0) {
            y += fallSpeeds[fallCounter];
            if (y >= world.spareY + climbLimit && world.spareY < world.tileMap.height - GameCanvas2.screenHeight) {
                world.spareY += fallSpeeds[fallCounter];
                if (world.spareY > world.tileMap.height - GameCanvas2.screenHeight) {
                    world.spareY = world.tileMap.height - GameCanvas2.screenHeight;
                }
            }

            // A pickup collected here is not ground, so the search result is dropped.
            if (triggerTile(cell = findTileIndex(world.tileMap, 8, 0, false))) {
                cell = -1;
            }

            handleTrap(cell);
            // Side drift during the descent moves the full maxStepCount at once and undoes it when
            // findTileIndex finds a cell at the new x.
            if (sideJump) {
                if (!facingRight) {
                    if (x - maxStepCount >= 5) {
                        x -= maxStepCount;
                        cell = findTileIndex(world.tileMap, 1, 0, false);
                        triggerTile(cell);
                        handleTrap(cell);
                        if (cell != -1) {
                            x += maxStepCount;
                        }

                        if (x <= world.spareX + frontMargin && world.spareX > 0) {
                            world.spareX -= maxStepCount;
                            if (world.spareX < 0) {
                                world.spareX = 0;
                            }
                        }
                    }
                } else if (x + maxStepCount <= world.tileMap.width) {
                    x += maxStepCount;
                    cell = findTileIndex(world.tileMap, 2, 0, false);
                    triggerTile(cell);
                    handleTrap(cell);
                    if (cell != -1) {
                        x -= maxStepCount;
                    }

                    if (x >= world.spareX + backMargin && world.spareX < world.tileMap.width - GameCanvas2.screenWidth) {
                        world.spareX += maxStepCount;
                        if (world.spareX > world.tileMap.width - GameCanvas2.screenWidth) {
                            world.spareX = world.tileMap.width - GameCanvas2.screenWidth;
                        }
                    }
                }

                switch (fallCounter) {
                    case 1:
                        setAction(7);
                        break;
                    case 2:
                        setAction(7);
                        break;
                    case 3:
                        setAction(7);
                }
            }

            // Landing: y snaps to the top of the cell's row, a struck block cancels sideJump, and
            // each touching enemy is checked. fallCounter is still positive here, so unless the
            // walker is frozen every touching enemy takes 1000 damage and counts as a hit.
            if (cell != -1) {
                y = cell / world.tileMap.columns * world.tileMap.tileHeight;
                ObjectList enemies = world.itemLayer.children;
                boolean hit = false;
                if (handleTile(cell)) {
                    sideJump = false;
                    hit = true;
                }

                int index = enemies.size;

                while (true) {
                    --index;
                    if (index < 0) {
                        break;
                    }

                    Enemy1 enemy = (Enemy1) enemies.elements[index];
                    if (!frozen && enemy.collidesWith(this, true)) {
                        if (cheering || cheerTicks != 0 || turning || turnTicks != 0 || rising || fallCounter != 0) {
                            hit = true;
                            enemy.takeDamage(1000);
                        } else {
                            this.takeHit(1000, enemy.x < x);
                        }
                    }
                }

                // A hit turns the landing into a fresh jump from fallCounter 0; otherwise the jump
                // ends and fall takes over on the next tick.
                if (hit) {
                    fallCounter = 0;
                    rising = true;
                } else {
                    rising = false;
                    fallCounter = 0;
                }
            } else if (fallCounter == 1) {
                int landCell = findTileIndex(world.tileMap, 8, 1, false);
                triggerTile(landCell);
                handleTrap(landCell);
                if (handleTile(landCell)) {
                    rising = true;
                }

                if (landCell != -1) {
                    setAction(2);
                    stopped = false;
                    return;
                }
            } else {
                --fallCounter;
            }
        }

    }

    /**
     * Draws through the inherited view, offset 5 px right and 6 px up from x, y.
     */
    public final void paint(Graphics g) {
        view.paint(g, x + 5, y - 6);
    }

    /**
     * Kills on entering the active zone; the knock-back in takeHit, which always pushes 30 px to
     * the right, is applied only when facing right.
     */
    public final void checkHit() {
        if (active && x > left && x < right && y >= top && y <= bottom) {
            takeHit(1000, facingRight);
        }

    }

    /**
     * Dispatches the walker's timed events by id. Id 0 is the 50 ms update, where order matters:
     * updateJump runs before fall so fall sees the current jump state, and updateScroll runs last
     * to follow the final position. Ids 1 and 2 are the two-stage death, 3 ends respawn
     * protection, 4 blinks and 5 finishes the round.
     */
    public final void onTick(int eventId, int arg) {
        System.out.println("walk time " + System.currentTimeMillis());
        switch (eventId) {
            case 0:
                if (world.roundState != 1) {
                    if (!dead) {
                        ++frameCount;
                        // At 50 ms per tick, elapsedSeconds rises by 1 per second.
                        if (frameCount % 20 == 0) {
                            ++elapsedSeconds;
                        }

                        updateJump();
                        fall();
                        update(world.keyMask);
                        updateCheer();
                        updateTurn();
                        checkHit();
                        updateScroll();
                    } else {
                        // Dead: the walker floats up 10 px per tick, alternating actions 17 and
                        // 18, while event 1 and then loseLife run their course.
                        ++tick;
                        if (tick % 2 == 0) {
                            setAction(17);
                        } else {
                            setAction(18);
                        }

                        y -= 10;
                    }
                } else {
                    // After the goal only the victory frames cycle; setFrame skips the facing
                    // offset.
                    ++tick;
                    if (tick % 4 == 0) {
                        setFrame(15);
                    } else if (tick % 4 == 1) {
                        setFrame(16);
                    } else if (tick % 4 == 2) {
                        setFrame(34);
                    } else {
                        setFrame(35);
                    }
                }

                return;
            case 1:
                frozen = true;
                // loseLife follows 2000 ms after the freeze, so 6500 ms after the killing hit.
                world.startOneShot(null, 2, 2000);
                return;
            case 2:
                world.loseLife();
                return;
            case 3:
                // Ends respawn protection: stops the blink and shows the sprite, whatever state
                // the blink left it in.
                invulnerable = false;
                world.stopEvent(this, 4);
                visible = true;
                return;
            case 4:
                visible = !visible;
                return;
            case 5:
                world.finishRound();
            default:
        }
    }

    /**
     * A frozen walker is reported hidden even while visible is set.
     */
    public final boolean isVisible() {
        return super.isVisible() && !this.frozen;
    }

    /**
     * Damage is ignored while invulnerable; a lethal hit schedules event 1 only once thanks to the
     * dead check, and a survivable one shows action 7 and grants another 4000 ms of blinking
     * protection. Knock-back is independent of invulnerability and always pushes 30 px to the
     * right, or to width - 15 near the end. Returns the remaining health.
     */
    public final int takeHit(int damage, boolean knockBack) {
        if (!invulnerable) {
            world.effectLayer.add(new ExplosionSprite(world, x, y, 0, 0, 1));
            health -= damage;
            if (health <= 0) {
                if (!dead) {
                    world.startOneShot(this, 1, 4500);
                    dead = true;
                }
            } else {
                setAction(7);
                invulnerable = true;
                world.startOneShot(this, 3, 4000);
                world.startEvent(this, 4, 50);
            }
        }

        if (knockBack) {
            if (x + 30 < world.tileMap.width) {
                x = x + 30;
                if (x >= world.spareX + backMargin && world.spareX < world.tileMap.width - GameCanvas2.screenWidth) {
                    world.spareX += 30;
                }
            } else {
                x = world.tileMap.width - 15;
            }
        }

        // updateScroll re-clips the layers after the possible 30 px jump in x and spareX.
        updateScroll();
        return health;
    }

    /**
     * Right-facing frames use the action number as is; left-facing frames are the same action 19
     * frames later, so action 7 maps to frame 7 or 26.
     */
    public final void setAction(int act) {
        // Jump-range actions 5 to 10 are logged with a timestamp as steps 1 to 6.
        if (act >= 5 && act <= 10) {
            System.out.println("time " + System.currentTimeMillis() + " action " + (act - 5 + 1));
        }

        if (facingRight) {
            setFrame(act);
        } else {
            setFrame(19 + act);
        }

    }
}
