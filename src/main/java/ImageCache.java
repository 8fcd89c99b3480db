/*
 * Caches images loaded from /res/<name>.png by name, and tests whether a point lies in a box
 * around another point.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    static Hashtable cache = new Hashtable();

    public static final Image loadImage(String filename) {
        Image image = (Image)cache.get(filename);
        // A failed load caches nothing and returns null, so the next call tries again.
        if(image == null) {
            try {
                image = Image.createImage("/res/" + filename + ".png");
                cache.put(filename, image);
            }
            catch(IOException e) {}
        }
        return image;
    }

    public static final void evict(String filename) {
        cache.remove(filename);
    }

    public static final boolean rectsOverlap(int gx, int gy,
    int lowXOffset, int upperYOffset,
     int sx, int sy, int highXOffset, int lowYOffset) {
        // Inclusive: gx in [sx - lowXOffset, sx + highXOffset], gy in [sy - upperYOffset, sy +
        // lowYOffset].
        return ((sx + highXOffset >= gx) &&
        (sx - lowXOffset <= gx) &&
        (sy + lowYOffset >= gy) &&
        (sy - upperYOffset <= gy));
    }
}
