/*
 * Cuts a rectangular region of an image into equal tiles, numbered row by row, and draws one tile
 * at a time by clipping to it and offsetting the whole image beneath. The anchor turns the draw
 * point into the tile's top-left corner, and frameMap, when set, translates a frame number into a
 * tile number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImage {
    public Image image;
    public int tileWidth, tileHeight;
    public int[] frameMap;
    public int frame;
    protected int[] tileXs, tileYs;
    protected int anchor = Graphics.TOP | Graphics.LEFT,
    offsetX = 0, offsetY = 0;


    protected TiledImage() {}
    /**
     * 方格式构造函数
     * 
     * @param image 图片资源
     * @param width 一行的图片数量
     * @param height 一列的图片数量
     */
    public TiledImage(Image image, int width, int height) {
        setGrid(image, width, height);
    }

    public TiledImage(Image image, int x, int y, int width, int height, int tileWidth, int tileHeight) {
        setRegion(image, x, y, width, height, tileWidth, tileHeight);
    }

    
    /**
     * width and height here are column and row counts: a 96 by 32 image with 3 and 1 gives
     * 32-pixel tiles.
     */
    public final void setGrid(Image image, int width, int height) {
        int imageWidth = image.getWidth(),
        imageHeight = image.getHeight();
        setRegion(image, 0, 0, imageWidth, imageHeight,imageWidth / width, imageHeight / height);
    }

    public final void setRegion(Image image, int x, int y, int width, int height, int tileWidth, int tileHeight) {
        int imageWidth = image.getWidth(),
        imageHeight = image.getHeight();
        // The region must lie inside the image and divide exactly into tiles.
        if((x < 0) || (y < 0) || (width <= 0) || (height <= 0) ||
        ((x + width) > imageWidth) || ((y + height) > imageHeight) ||
        (tileWidth <= 0) || (tileHeight <= 0) ||
        ((width % tileWidth) != 0) || ((height % tileHeight) != 0))
        throw new IllegalArgumentException();
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        int numCols = width / tileWidth, numRows = height / tileHeight,
        oldNumTiles = (this.tileXs == null) ? Integer.MAX_VALUE : this.tileXs.length,
        numTiles = numCols * numRows;
        this.tileXs = new int[numTiles];
        this.tileYs = new int[numTiles];
        for(int n = numRows, mapPos; --n >= 0;)
            for(int m = numCols; --m >= 0;) {
                // Tile numbers run along each row: with three columns, tile 4 is row 1, column 1,
                // at (x + 32, y + 32) for 32-pixel tiles.
                mapPos = (n * numCols) + m;
                this.tileXs[mapPos] = x + (tileWidth * m);
                this.tileYs[mapPos] = y + (tileHeight * n);
            }
        // An existing frameMap is kept unless the new layout has fewer tiles than before.
        if((this.frameMap == null) || (this.tileXs.length < oldNumTiles)) {
            this.frameMap = null;
            this.frame = 0;
        }
        // Offsets depend on tile size, so the anchor is reapplied.
        setAnchor(this.anchor);
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
        offsetX = 0;
        offsetY = 0;
        if((this.anchor & Graphics.HCENTER) != 0) {
            // With BOTTOM | HCENTER, a 32-pixel tile gets offsets (-16, -32), so the draw point is
            // the tile's bottom centre.
            offsetX = -(this.tileWidth >> 1);
        }
        else if((this.anchor & Graphics.RIGHT) != 0) {
            offsetX = -this.tileWidth;
        }
        if((this.anchor & Graphics.VCENTER) != 0) {
            offsetY = -(this.tileHeight >> 1);
        }
        else if((this.anchor & Graphics.BOTTOM) != 0) {
            offsetY = -this.tileHeight;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        paintFrame(g, this.frame, x, y);
    }

    public final void paintFrame(Graphics g, int index, int x, int y) {
        int oldX = g.getClipX(),
        oldY = g.getClipY(),
        oldWidth = g.getClipWidth(),
        oldHeight = g.getClipHeight();
        // Intersects with the caller's clip; the saved clip is restored after drawing.
        g.clipRect(x + offsetX, y + offsetY, this.tileWidth, this.tileHeight);
        index = (frameMap != null) ? frameMap[index] : index;
        g.drawImage(image, x + offsetX - tileXs[index], y + offsetY - tileYs[index],
        Graphics.TOP | Graphics.LEFT);
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }
}
