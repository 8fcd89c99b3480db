/*
 * Base for drawables with position, size and a visible flag; layer is the SpriteGroup holding it.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite2 extends EventSlot {
    public int x, y, width, height;
    public boolean visible = true;

    protected SpriteGroup layer;

    public boolean isVisible() {
        return this.visible;
    }

    public abstract void paint(Graphics g);

}
