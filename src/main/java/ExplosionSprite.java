/*
 * Animates a drifting explosion: the constructor picks a frame sheet and starting frame from type
 * and starts event 0 with the game. Each onTick moves it in fixed point. Frame-stepping types
 * advance frames until they remove themselves from game.effectLayer and stop event 0. Fixed-frame
 * types drift until they pass left of spareX or above spareY. A finishing type 6 also rewrites a
 * map tile, sets the player's active flag and area, and spawns three type 0 explosions, whose end
 * clears that flag.
 */
import javax.microedition.lcdui.Graphics;

public final class ExplosionSprite extends Sprite {
    GameCanvas2 game;
    int dx, dy;
    /**
     * Position times 256, so fractional speeds accumulate between ticks.
     */
    int fixedX, fixedY;
    int type = -1;
    int frameCount = 0;

    /**
     * 爆炸
     * @param game 游戏精灵班
     * @param x x坐标
     * @param y y坐标
     * @param dx x方向所加的速度
     * @param dy y方向所加的速度
     * @param type 爆炸图片类型  四种
     */
    public ExplosionSprite(GameCanvas2 game, int x, int y, int dx, int dy, int type) {
        this.type = type;
        this.game = game;
        this.x = x;
        this.y = y;
        this.fixedX = this.x << 8;
        this.fixedY = this.y << 8;
        // Halved speeds are in 1/256 pixel per tick: dx 512 moves one pixel per tick.
        this.dx = dx / 2;
        this.dy = dy / 2;

        if (type == 0) {
            setImage(ImageCache.loadImage("exp"), 3, 1);
        }
        if (type == 1) {
            setImage(ImageCache.loadImage("exp1"), 3, 1);
        }
        // Types 2 to 5 use one four-frame sheet and never change frame: 2 and 3 show frame 0, 4
        // and 5 show frame 1.
        if ((type == 3) || (type == 5)  || (type == 2) || (type == 4) ) {
            setImage(ImageCache.loadImage("exp2"), 4, 1);
            this.view.frame = (type == 3) || (type == 2) ? 0 : 1;
        }
        if (type == 6) {
            setImage(ImageCache.loadImage("exp3"), 3, 1);
        }
        if (type == 7) {
            setImage(ImageCache.loadImage("exp2"), 4, 1);
            this.view.frame = 2;
        }
        if (type == 8) {
            setImage(ImageCache.loadImage("exp2"), 4, 1);
            this.view.frame = 3;
        }
        setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        game.startEvent(this, 0, 75);
        this.frameCount = 1;
    }

    /**
     * 绘制
     */
    public final void paint(Graphics g) {
        if ((this.type != 2) && (this.type != 4)) {
            this.view.paint(g, this.x, this.y);
            return;
        }
        // Types 2 and 4 draw the frame three times on a diagonal: 30 and 15 pixels up-left of the
        // point, and at it.
        this.view.paint(g, this.x - 30, this.y - 30);
        this.view.paint(g, this.x, this.y);
        this.view.paint(g, this.x - 15, this.y - 15);
    }

    /**
     * @param eventID
     * @param count
     */
    public final void onTick(int eventID, int count) {
        //速度
        this.fixedX += this.dx;
        this.fixedY += this.dy;
        //x， y的位置
        this.x = (this.fixedX >> 8);
        this.y = (this.fixedY >> 8);

        if ((this.type != 0) && (this.type != 1)) {
            if (this.type == 6) {
                // frameCount starts at 1, so frame 1 comes on the sixth tick and frame 2, which
                // ends the explosion, on the twelfth.
                if (this.frameCount % 6 == 0) {
                    this.view.frame += 1;
                    if (this.view.frame >= 2) {
                        this.game.effectLayer.remove(this);
                        this.game.stopEvent(this, 0);

                        // 修改所在位置的地图图块
                        int bx = (this.x - 8) / 10;
                        int by = this.y / 10 - 1;
                        this.game.tileMap.setTileType(bx, by, 6);

                        // 设置周围的爆炸区域
                        this.game.player.active = true;
                        this.game.player.left = (this.x - 20);
                        this.game.player.right = (this.x + 20);
                        this.game.player.top = (this.y - 20);
                        this.game.player.bottom = this.y;

                        // 添加三个小的爆炸
                        this.game.effectLayer.add(new ExplosionSprite(this.game, this.x - 13, this.y, 0, 0, 0));
                        this.game.effectLayer.add(new ExplosionSprite(this.game, this.x, this.y, 0, 0, 0));
                        this.game.effectLayer.add(new ExplosionSprite(this.game, this.x + 13, this.y, 0, 0, 0));
                    }
                }
                this.frameCount += 1;
            } else {
                if ((this.x < this.game.spareX) || (this.y < this.game.spareY)) {
                    this.game.effectLayer.remove(this);
                    this.game.stopEvent(this, 0);
                    System.out.println("exp remove");
                }
            }
        } else {
            // Frame 1 comes on the second tick, frame 2 and removal on the fourth.
            if (this.frameCount % 2 == 0) {
                this.view.frame += 1;
                if (this.view.frame >= 2) {
                    this.game.player.active = false;
                    this.game.effectLayer.remove(this);
                    this.game.stopEvent(this, 0);
                }
            }
            this.frameCount += 1;
        }
    }
}
