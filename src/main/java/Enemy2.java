/*
 * An Enemy1 variant with a smaller box, a 6-by-1 sprite sheet, its own difficulty tables and
 * starting speeds, and a random dirSign. Its update repeats Enemy1's pacing, wall probe and rise
 * after death. It inherits takeDamage and onTick, so death and the one-shot hit event work exactly
 * as in Enemy1.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy2 extends Enemy1 {

    /**
     * Static fields hide rather than override, so this constructor must pass this BOUNDS itself;
     * Enemy1's constructor never runs for an Enemy2.
     */
    private static final int[][] BOUNDS = new int[][]{{0, 0, 11, 12}};
    /**
     * Indexed by difficulty 0-2.
     */
    private static final int[] DAMAGES = new int[]{30, 40, 60};
    /**
     * Difficulties 0 and 1 share 400 health.
     */
    private static final int[] HEALTHS = new int[]{400,400, 800};
    int dirSign = 0;

    /**
     * The implicit super() runs Enemy1's empty protected constructor, so none of Enemy1's setup
     * applies.
     */
    protected Enemy2() {
    }

    public Enemy2(GameCanvas2 screen, int x, int y) {
        // nextInt can be negative, so % 2 gives -1, 0 or 1; 0 is turned into -1, leaving -1 or 1.
        dirSign = screen.random.nextInt() % 2;
        if (dirSign == 0) {
            dirSign = -1;
        }

        this.screen = screen;
        this.x = x;
        this.y = y;
        // Starting speeds only: update overwrites speedX on the first live tick, and speedY is
        // applied only after death.
        this.speedX = 20;
        this.speedY = 560;
        this.posXFixed = x << 8;
        this.posYFixed = y << 8;
        this.damage = DAMAGES[screen.difficulty];
        this.health = HEALTHS[screen.difficulty];
        // With one row, advance's frame + 3 picks frames 3-5 from the same strip for rightward
        // motion.
        this.setImage(ImageCache.loadImage("enemy2"), 6, 1);
        this.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        this.setCustomBounds(BOUNDS);
    }

    public final void advance(int frame) {
        if (this.speedX < 0) {
            this.setFrame(frame);
        } else {
            this.setFrame(frame + 3);
        }
    }

    public final void paint(Graphics graphics) {
        this.view.paint(graphics, this.x, this.y);
    }

    public final void update() {
        ++this.tick;
        if (!this.dead) {
            if (this.tick % 50 < 25) {
                this.speedX = 800;
            } else if (this.tick % 50 < 50) {
                this.speedX = -800;
            }

            // The same condition as Enemy1's nested checks: frames advance only when not chasing
            // and not stunned.
            if (!this.chasing && this.stunTimer == 0) {
                if (this.tick % 3 == 0) {
                    this.advance(0);
                } else if (this.tick % 3 == 1) {
                    this.advance(1);
                } else if (this.tick % 3 == 2) {
                    this.advance(2);
                }
            }
        }

        // Rebuilt from x each update with the fraction kept, so 800 moves 3.125 pixels either way.
        this.posXFixed = (x << 8) + (this.posXFixed & 255);

        int index1;

        if (this.speedX < 0) {//left

            index1 = this.findTileIndexOffset(this.screen.tileMap, 1, 0, -1);
            System.out.println("left collidesIndex11 " + index1);
            if (index1 == -1) {
                this.posXFixed += this.speedX;
                this.x = this.posXFixed >> 8;
                index1 = this.findTileIndexOffset(this.screen.tileMap, 1, 0, -1);
                if (index1 != -1) {
                    this.posXFixed -= this.speedX;
                    this.x = this.posXFixed >> 8;
                }
            } else {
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

        // speedY here is the -8000 set by the inherited takeDamage, so the 560 from the
        // constructor is never applied while alive.
        if (this.dead) {
            this.posYFixed = this.y << 8;
            this.posYFixed += this.speedY;
            this.y = this.posYFixed >> 8;
        }
    }
}
