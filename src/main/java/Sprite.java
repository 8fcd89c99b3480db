/*
 * A sprite drawn through a TiledImage frame view, with box collision and tile-map probes. setImage
 * or setImageRegion must run before anything reads view or bounds: it sizes width and height to
 * one frame and resets bounds to the whole frame when that size changes. setCustomBounds then
 * stores finer boxes and rewrites bounds[0] to their union, which the coarse collision test and
 * both tile probes use. The probes turn the sprite's position into a block of tile cells and
 * return the first cell whose high byte is positive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Sprite2 {

    /**
     * Null until setImageRegion runs.
     */
    public TiledImage view;
    /**
     * One box, relative to the position plus the view offset; setCustomBounds edits it in place.
     */
    protected int[][] bounds;
    /**
     * Read only by the precise path of collidesWith.
     */
    protected int[][] customBounds;

    protected Sprite() {
    }

    public final void setImage(Image img, int columns, int rows) {
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();
        // Frame size uses integer division: a 48x32 image with 3 columns and 2 rows gives 16x16
        // frames.
        this.setImageRegion(img, 0, 0, imageWidth, imageHeight, imageWidth / columns, imageHeight / rows);
    }

    public final void setImageRegion(Image image, int srcX, int srcY, int
            srcWidth, int srcHeight, int frameWidth, int frameHeight) {
        if (this.view == null) {
            this.view = new TiledImage(image, srcX, srcY, srcWidth, srcHeight, frameWidth, frameHeight);
        } else {
            this.view.setRegion(image, srcX, srcY, srcWidth, srcHeight, frameWidth, frameHeight);
        }

        // bounds is rebuilt only when the frame size changes, so a union set by setCustomBounds
        // survives swapping in an image with the same frame size.
        boolean sizeChanged = this.width != frameWidth || this.height != frameHeight;
        this.width = frameWidth;
        this.height = frameHeight;
        if (sizeChanged) {
            this.bounds = new int[][]{{0, 0, this.width, this.height}};
        }

    }

    /**
     * The coarse test compares each sprite's bounds[0]. The precise test runs the coarse test
     * first, then tries every pair of custom boxes, falling back to bounds for a sprite without
     * them.
     */
    public final boolean collidesWith(Sprite other, boolean precise) {
        int[][] ownBoxes;
        int[][] otherBoxes;
        if (precise) {
            if (!this.collidesWith(other, false)) {
                return false;
            } else {
                ownBoxes = this.customBounds != null ? this.customBounds : this.bounds;
                otherBoxes = other.customBounds != null ? other.customBounds :
                        other.bounds;
                return boxesOverlap(this.x + this.view.offsetX,
                        this.y + this.view.offsetY, ownBoxes, other.x +
                        other.view.offsetX, other.y + other.view.offsetY, otherBoxes);
            }
        } else {
            return ImageCache.rectsOverlap(this.x + this.view.offsetX +
                    this.bounds[0][0], this.y + this.view.offsetY +
                    this.bounds[0][1], this.bounds[0][2], this.bounds[0][3],
                    other.x + other.view.offsetX + other.bounds[0][0], other.y +
                    other.view.offsetY + other.bounds[0][1], other.bounds[0][2],
                    other.bounds[0][3]);
        }
    }

    /**
     * Returns -1 when the sprite's box misses the board. Direction bits 1 and 2 shift the column
     * by offset, and bits 4 and 8 shift the row; bit 1 wins over 2, and bit 4 over 8.
     */
    public final int findTileIndex(TileBoard tileBoard, int direction, int offset,
                                   boolean debug) {
        if (!ImageCache.rectsOverlap(this.x + this.view.offsetX +
                this.bounds[0][0], this.y + this.view.offsetY +
                this.bounds[0][1], this.bounds[0][2], this.bounds[0][3],
                tileBoard.x, tileBoard.y, tileBoard.width, tileBoard.height)) {
            return -1;
        } else {
            // 取样点：向右偏移4像素，向上偏移1像素
            int left = this.x + 4;
            int top = this.y - 1;

            // The column is clamped to the board at both ends.
            int startIndex = left / tileBoard.tileWidth;

            if ((direction & 1) != 0) {
                startIndex -= offset;
            } else if ((direction & 2) != 0) {
                startIndex += offset;
            }

            if (startIndex < 0) {
                startIndex = 0;
            }

            if (startIndex >= tileBoard.columns) {
                startIndex = tileBoard.columns - 1;
            }

            // 计算瓦片 Y 索引（仅根据 top 坐标，忽略高度）
            int topIndex = top / tileBoard.tileHeight;
            // The row is clamped at zero only. When it passes bottomIndex, which is capped at
            // rows-1, the loop scans no rows and the fallback below gives -1.
            if ((direction & 4) != 0) {
                topIndex -= offset;
            } else if ((direction & 8) != 0) {
                topIndex += offset;
            }
            if (topIndex < 0) {
                topIndex = 0;
            }

            // 计算右下角瓦片索引
            int right = left + this.bounds[0][2];
            int bottom = top + this.bounds[0][3];

            int rightIndex = right / tileBoard.tileWidth - (right % tileBoard.tileWidth == 0 ? 1 : 0);
            if (rightIndex > tileBoard.columns - 1) {
                rightIndex = tileBoard.columns - 1;
            }
            int bottomIndex = bottom / tileBoard.tileHeight - (bottom % tileBoard.tileHeight == 0 ? 1 : 0);

            if (bottomIndex > tileBoard.rows - 1) {
                bottomIndex = tileBoard.rows - 1;
            }
            // 遍历瓦片进行碰撞检测
            int cellValue = 0;
            short itemIndex; // 瓦片值的高8位：道具
            int tileIndex = 0;

            for (int row = topIndex; row <= bottomIndex; row++) {
                for (int col = startIndex; col <= rightIndex; col++) {
                    // The cast to short makes the high byte signed, so values with bit 15 set
                    // count as negative and are passed over. Example: 0x0305 gives 3 and returns
                    // the cell, while a high byte of 6 ends the search with -1.
                    cellValue = (short) tileBoard.getTile(col, row);
                    itemIndex = (short) (cellValue >> 8);  //道具，高8位
                    if (debug) {
                        System.out.println("offx,offy " + right + " " + bottom + " " + "return j,i " + col + " " + row + " " + "ItemIndex " + itemIndex);
                    }

                    if (itemIndex > 0) {
                        if (itemIndex == 6) {
                            return -1;
                        }
                        // Cells are numbered row by row: row * columns + col.
                        tileIndex = row * tileBoard.columns + col;
                        return tileIndex;
                    }
                }
            }
            if (debug) {
                System.out.println("offx,offy " + right + " " + bottom + " " + "return startcol,startrow " + startIndex + " " + topIndex + " " + "ItemIndex " + ((short) tileBoard.getTile(startIndex, topIndex)) / 256);
            }
            // With no item found, the start cell is still returned unless its value/256 is 6 or it
            // lies below the board.
            if (topIndex < tileBoard.rows && tileBoard.getTile(startIndex, topIndex) / 256 != 6) {
                tileIndex = topIndex * tileBoard.columns + startIndex;
            } else {
                tileIndex = -1;
            }
            return tileIndex;
        }
    }

    /**
     * The same probe as findTileIndex without debug output, with the sample point moved by off
     * whole tile rows; off -1 probes one row higher.
     */
    public final int findTileIndexOffset(TileBoard tileBoard, int direction, int offset, int off) {
        if (!ImageCache.rectsOverlap(this.x + this.view.offsetX +
                this.bounds[0][0], this.y + this.view.offsetY +
                this.bounds[0][1], this.bounds[0][2], this.bounds[0][3],
                tileBoard.x, tileBoard.y, tileBoard.width, tileBoard.height)) {

            return -1;
        } else {
            // 取样点：向右偏移4像素，向上偏移1像素，再纵向移动 off 行
            int left = this.x + 4;
            int top = this.y - 1 + tileBoard.tileHeight * off;

            int startIndex = left / tileBoard.tileWidth;

            if ((direction & 1) != 0) {
                startIndex -= offset;
            } else if ((direction & 2) != 0) {
                startIndex += offset;
            }

            if (startIndex < 0) {
                startIndex = 0;
            }

            if (startIndex >= tileBoard.columns) {
                startIndex = tileBoard.columns - 1;
            }

            // 计算瓦片 Y 索引（仅根据 top 坐标，忽略高度）
            int topIndex = top / tileBoard.tileHeight;
            if ((direction & 4) != 0) {
                topIndex -= offset;
            } else if ((direction & 8) != 0) {
                topIndex += offset;
            }
            if (topIndex < 0) {
                topIndex = 0;
            }

            // 计算右下角瓦片索引
            int right = left + this.bounds[0][2];
            int bottom = top + this.bounds[0][3];

            int rightIndex = right / tileBoard.tileWidth - (right % tileBoard.tileWidth == 0 ? 1 : 0);
            if (rightIndex > tileBoard.columns - 1) {
                rightIndex = tileBoard.columns - 1;
            }
            int bottomIndex = bottom / tileBoard.tileHeight - (bottom % tileBoard.tileHeight == 0 ? 1 : 0);

            if (bottomIndex > tileBoard.rows - 1) {
                bottomIndex = tileBoard.rows - 1;
            }
            // 遍历瓦片进行碰撞检测
            int cellValue = 0;
            short itemIndex; // 瓦片值的高8位：道具
            int tileIndex = 0;

            for (int row = topIndex; row <= bottomIndex; row++) {
                for (int col = startIndex; col <= rightIndex; col++) {
                    cellValue = (short) tileBoard.getTile(col, row);
                    itemIndex = (short) (cellValue >> 8);  //道具，高8位

                    if (itemIndex > 0) {

                        if (itemIndex == 6) {
                            return -1;
                        }
                        tileIndex = row * tileBoard.columns + col;
                        return tileIndex;
                    }
                }
            }
            if (topIndex < tileBoard.rows && tileBoard.getTile(startIndex, topIndex) / 256 != 6) {
                tileIndex = topIndex * tileBoard.columns + startIndex;
            } else {
                tileIndex = -1;
            }
            return tileIndex;
        }
    }

    /**
     * Writes the union into the existing bounds[0], so setImageRegion must have run first.
     * Example: boxes {2,3,4,5} and {0,8,10,2} give 0,3,10,7. An empty array leaves the sentinels
     * in place, and the subtractions below then wrap around.
     */
    public final void setCustomBounds(int[][] boxes) {
        this.customBounds = boxes;
        // 以所有碰撞框的外接矩形作为粗略边界
        int[] union = this.bounds[0];
        int[] box;
        union[0] = union[1] = Integer.MAX_VALUE;
        union[2] = union[3] = Integer.MIN_VALUE;

        // The loop update keeps the largest bottom edge, y + height.
        for (int i = boxes.length; --i >= 0; union[3] = boxes[i][1] +
                boxes[i][3] > union[3] ? boxes[i][1] + boxes[i][3] :
                union[3]) {
            box = boxes[i];
            if (box[0] < union[0]) {
                union[0] = box[0];
            }

            if (box[1] < union[1]) {
                union[1] = box[1];
            }

            if (box[0] + box[2] > union[2]) {
                union[2] = box[0] + box[2];
            }
        }

        union[2] -= union[0];
        union[3] -= union[1];
    }

    public final void setAnchor(int anchor) {
        this.view.setAnchor(anchor);
    }

    /**
     * No range check; the value goes straight to the view.
     */
    public final void setFrame(int frame) {
        this.view.frame = frame;
    }

    /**
     * True when visible is set and either there is no layer or the full frame rectangle overlaps
     * the layer's clip. The collision bounds play no part here.
     */
    public boolean isVisible() {
        return this.visible && (this.layer == null || ImageCache.rectsOverlap(this.layer.clipX, this.layer.clipY, this.layer.clipWidth,
                this.layer.clipHeight, this.x + this.view.offsetX, this.y + this.view.offsetY,
                this.width, this.height));
    }

    public void paint(Graphics graphics) {
        this.view.paint(graphics, this.x, this.y);
    }

    /**
     * Each box is offset by its sprite's origin; the first overlapping pair returns true.
     */
    private static boolean boxesOverlap(int ax, int ay, int[][] aBoxes, int bx,
                                        int by, int[][] bBoxes) {
        for (int i = aBoxes.length; --i >= 0;) {
            for (int j = bBoxes.length; --j >= 0;) {
                if (ImageCache.rectsOverlap(ax + aBoxes[i][0], ay + aBoxes[i][1], aBoxes[i][2],
                        aBoxes[i][3], bx + bBoxes[j][0], by + bBoxes[j][1], bBoxes[j][2],
                        bBoxes[j][3])) {
                    return true;
                }
            }
        }

        return false;
    }
}
