/*
 * An enemy that paces back and forth on the tile map. Each update sets the horizontal speed from
 * the tick count, steps through three animation frames, and moves x in 8.8 fixed point only when
 * findTileIndexOffset returns -1. If that call finds a cell, the enemy turns around instead.
 * Health and damage come from tables indexed by screen.difficulty. takeDamage registers a one-shot
 * event with the canvas scheduler, and the scheduler's later onTick call is what sets hit. After
 * death, each update lifts y by speedY.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy1 extends Sprite {

    /**
     * A single 15-by-15 box. setCustomBounds stores it and also rewrites bounds[0] to the union of
     * its boxes.
     */
    private static final int[][] BOUNDS = new int[][]{{0, 0, 15, 15}};
    /**
     * Indexed by screen.difficulty, so a difficulty outside 0-2 throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final int[] HEALTHS = new int[]{200, 400, 600};
    private static final int[] DAMAGES = new int[]{10, 20, 30};
    GameCanvas2 screen;
    /**
     * The public constructor replaces these starting values. Only the protected constructor leaves
     * them as they are.
     */
    int health = 300;
    int damage = 10;
    int speedX;
    int speedY;
    /**
     * The position in 1/256 pixel units; the low 8 bits hold the sub-pixel fraction.
     */
    int posXFixed;
    int posYFixed;
    /**
     * Stays false until the scheduler fires event 0 into onTick; takeDamage returns it.
     */
    boolean hit = false;
    boolean dead = false;
    int tick = 0;
    /**
     * Animation frames advance only while stunTimer is 0 and chasing is false.
     */
    int stunTimer;
    boolean chasing;

    /**
     * Leaves screen and view unset, so a subclass such as Enemy2 must set them itself.
     */
    protected Enemy1() {
    }

    public Enemy1(GameCanvas2 screen, int x, int y) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        // Shifting by 8 scales to fixed point: x = 10 gives 2560.
        this.posXFixed = x << 8;
        this.posYFixed = y << 8;
        this.health = HEALTHS[screen.difficulty];
        this.damage = DAMAGES[screen.difficulty];
        this.chasing = false;
        // The sheet is cut into 3 columns by 2 rows; advance uses frames 0-2 when moving left and
        // 3-5 otherwise.
        this.setImage(ImageCache.loadImage("enemy1"), 3, 2);
        this.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        this.setCustomBounds(BOUNDS);
    }

    /**
     * Chooses the row by direction: with speedX < 0 the frame is used as given, otherwise 3 is
     * added, so frame 1 moving right shows frame 4.
     */
    public void advance(int frame) {
        if (this.speedX < 0) {
            this.setFrame(frame);
        } else {
            this.setFrame(frame + 3);
        }
    }

    public void update() {
        ++this.tick;
        if (!this.dead) {
            // Ticks 0-24 of every 50 give 800 (rightward) and ticks 25-49 give -800 (leftward).
            if (this.tick % 50 < 25) {
                this.speedX = 800;
            } else if (this.tick % 50 < 50) {
                this.speedX = -800;
            }
            if (!this.chasing) {

                if (this.stunTimer == 0) {
                    // Cycles frames 0, 1, 2 by tick % 3.
                    if (this.tick % 3 == 0) {
                        this.advance(0);
                    } else if (this.tick % 3 == 1) {
                        this.advance(1);
                    } else if (this.tick % 3 == 2) {
                        this.advance(2);
                    }
                }
            }

        }

        // Rebuilt from x each update with the fraction kept, so 800 moves 3.125 pixels either way.
        this.posXFixed = (x << 8) + (this.posXFixed & 255);

        int index1;

        if (this.speedX < 0) {
            // With offset 0 the direction bits don't shift the column, and off -1 moves the sample
            // point up one tile row. A result of -1 means the probe found no cell that stops the
            // enemy.
            index1 = this.findTileIndexOffset(this.screen.tileMap, 1, 0, -1);
            System.out.println("left collidesIndex11 " + index1);

            if (index1 == -1) {
                // Step first, then probe again, and undo the step if the new spot finds a cell.
                // Example: posXFixed 2560, speed -800 gives 1760 and x = 6; a hit there puts it
                // back to 2560 and x = 10.
                this.posXFixed += this.speedX;
                this.x = this.posXFixed >> 8;
                index1 = this.findTileIndexOffset(this.screen.tileMap, 1, 0, -1);
                if (index1 != -1) {
                    this.posXFixed -= this.speedX;
                    this.x = this.posXFixed >> 8;
                }
            } else {
                // Blocked before moving, so only the sign of the speed flips and x stays put for
                // this update.
                this.speedX = -this.speedX;
            }
        } else {
            index1 = this.findTileIndexOffset(this.screen.tileMap, 2, 0, -1);
            System.out.println("right collidesIndex11 " + index1);

            if (index1 == -1) {

                this.posXFixed += this.speedX;
                this.x = this.posXFixed >> 8;
                index1 = this.findTileIndexOffset(this.screen.tileMap, 2, 0, -1);
                if (index1 != -1) {
                    this.posXFixed -= this.speedX;
                    this.x = this.posXFixed >> 8;
                }
            } else {

                this.speedX = -this.speedX;
            }
        }

        // After death, speedY -8000 gives (y*256 - 8000) >> 8 = y - 32 per update, and speedX
        // ±6000 moves x about 23 pixels either way.
        if (this.dead) {
            this.posYFixed = this.y << 8;
            this.posYFixed += this.speedY;
            this.y = this.posYFixed >> 8;
        }
    }

    /**
     * Every hit spawns an explosion. On death, the enemy is knocked away from player.x and a
     * one-shot 500 ms event 0 is registered. Until that event fires, hit and the return value stay
     * false.
     */
    public final boolean takeDamage(int amount) {
        // Health can go below zero. Each further call at or below 0 repeats the death setup, and
        // startOneShot on the already-registered row 0 resets its start time, which postpones hit
        // again.
        this.health -= amount;

        // The explosion is placed 15 pixels above the bottom-centre anchor and inherits the
        // enemy's current speeds.
        this.screen.effectLayer.add(new ExplosionSprite(this.screen, this.x, this.y - 15, this.speedX, this.speedY, 1));

        if (this.health <= 0) {
            this.dead = true;
            this.screen.startOneShot(this, 0, 500);
            this.chasing = false;
            this.stunTimer = 0;
            // Knocked away from the player: left when x < player.x, right otherwise, including
            // when the two x values are equal.
            this.speedX = this.x < this.screen.player.x ? -6000 : 6000;
            this.speedY = -8000;
        }

        return this.hit;
    }

    public void paint(Graphics graphics) {
        this.view.paint(graphics, this.x, this.y);
    }

    /**
     * GameCanvas.run calls this once event 0's 500 ms have passed. The case falls through into an
     * empty default.
     */
    public final void onTick(int event, int time) {
        switch (event) {
            case 0:
                this.hit = true;
            default:
        }
    }
}
