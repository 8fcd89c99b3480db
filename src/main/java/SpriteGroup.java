/*
 * Holds sprites in drawing order and paints the visible ones inside a clip window. add moves a
 * sprite already present to the end, so it draws last, and sets its layer link, which remove
 * clears.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteGroup extends EventSlot {
    public int scrollX, scrollY, width, height,
    clipX, clipY, clipWidth, clipHeight;
    public ObjectList children = new ObjectList(8);

    public SpriteGroup(GameCanvas canvas) {
        super(16);
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
        this.clipWidth = this.width;
        this.clipHeight = this.height;
    }

    /**
     * 在滚动位置绘制全部子精灵
     */
    public final void paintLayer(Graphics g, int layer) {
        // The scroll position serves as the screen point where the clip window is drawn.
        paintChildren(g, this.scrollX, this.scrollY);
    }

    public final void add(Sprite2 sprite) {
        int i = this.children.indexOf(sprite);
        if(i >= 0)
            this.children.removeAt(i);
        this.children.add(sprite);
        sprite.layer = this;
    }

    public final void remove(Sprite2 sprite) {
        this.children.remove(sprite);
        sprite.layer = null;
    }

    /**
     * 设置裁剪区域
     * @param x
     * @param y
     * @param width 显示的宽度
     * @param height
     */
    public final void setClip(int x, int y, int width, int height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * 
     * @param x
     * @param y 在窗口中的位置
     */
    public final void paintChildren(Graphics g, int x, int y) {
        // Shifts the origin so group point (clipX, clipY) lands on screen point (x, y), then clips
        // to the window, capped at the group's size. Children draw in group coordinates, and the
        // shift is undone afterwards.
        g.translate(x - this.clipX, y - this.clipY);
        g.setClip(this.clipX, this.clipY,
        this.clipWidth < this.width ? this.clipWidth : this.width,
        this.clipHeight < this.height ? this.clipHeight : this.height);
        Sprite2 sprite;
        for(int n = 0, count = this.children.size; n < count; n++) {
            if((sprite = (Sprite2)this.children.elements[n]).isVisible())
                sprite.paint(g);
        }
        g.translate(-x + this.clipX, -y + this.clipY);
    }
}
