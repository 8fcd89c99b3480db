/*
 * Loads a level grid of 16-bit tiles from a resource and paints the part of it that falls inside
 * the clip through a TiledImage. In each tile the high byte is the type and the low byte is kept
 * alongside it. loadLevel opens the resource and hands it to readLevel. readLevel sets the grid
 * size, adds enemies to the game's item layer, records spawn cells and sets the start point. paint
 * clears the screen, runs the flash effect when it is on, then draws tiles in two passes.
 * loadLevel must succeed before paint or getTile are used, because tiles stays null until then.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileBoard extends Sprite2 {
    GameCanvas2 game;
    /**
     * Spawn cells from type 4 tiles, stored as column and row, with room for 50 entries;
     * spawnCount is the next free slot.
     */
    int[] spawnFlags;
    int[] spawnX;
    int[] spawnY;
    int spawnCount;
    /**
     * While flashing is set, paint calls drawFlash, which counts flashTick up to 12 and then
     * clears both fields.
     */
    boolean flashing;
    int flashTick;
    /**
     * Maps a tile type, the tile's high byte, to a frame index in tileSheet.
     */
    public int tileFrames[] = {-1, 0, 1, 2, 3, 4, -1, 5, 6, 7, 8, 9, 17, 18, 19, 20, 21, 15, 16, 10, 11, 22, -1, -1, -1, -1, -1, -1, 12, 13, 14, 23 };
    /**
     * Pixel centre of the type 32 cell found by readLevel.
     */
    int startX;
    int startY;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rows;
    /**
     * Indexed [row][col].
     */
    public short tiles[][];
    public TiledImage tileSheet;

    protected TileBoard() {
    }

    public TileBoard(GameCanvas2 gamecanvas, Image image, int width, int height) {
        game = gamecanvas;
        int i = image.getWidth();
        int j = image.getHeight();
        if (tileSheet == null)
            tileSheet = new TiledImage(image, width, height);
        else
            tileSheet.setRegion(image, 0, 0, i, j, i / width, j / height);
        tileWidth = i / width;
        tileHeight = j / height;
        // The fixed size of 10 matches the literal 10 that paint uses for tile positions.
        tileHeight = 10;
        tileWidth = 10;
        spawnX = new int[50];
        spawnFlags = new int[50];
        spawnY = new int[50];
        spawnCount = 0;
        flashing = false;
        flashTick = 0;
    }

    public final int getTile(int col, int row) {
        // Outside the grid this returns -256, whose type (>> 8) is -1.
        if (col < 0 || row < 0 || col >= tiles[0].length || row >= tiles.length)
            return -256;
        else
            return tiles[row][col];
    }

    public final void setTileType(int col, int row, int type) {
        // Keeps the low byte and replaces the type bits, e.g. 0x0305 with type 7 becomes 0x0705.
        tiles[row][col] = (short)((tiles[row][col] % 256) + (type << 8));
    }

    public final boolean isVisible() {
        // The board counts as visible only when its rectangle overlaps the owning layer's clip, or
        // when it has no layer.
        return visible && (layer == null || ImageCache.rectsOverlap(layer.clipX, layer.clipY, layer.clipWidth, layer.clipHeight, x, y, width, height));
    }

    /**
     * Uses a 6-tick pattern: black at ticks 1, 4 and 6, white at 3 and 5, nothing at 2. Over 12
     * ticks that gives black at 1, 4, 6, 7, 10 and 12, and white at 3, 5, 9 and 11.
     */
    public final void drawFlash(Graphics g) {
        flashTick++;
        if (flashTick % 6 == 1 || flashTick % 6 == 4 || flashTick % 6 == 0) {
            g.setColor(0);
            g.fillRect(game.spareX, game.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        } else if (flashTick % 6 == 3 || flashTick % 6 == 5) {
            g.setColor(0xffffff);
            g.fillRect(game.spareX, game.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        }
        if (flashTick == 12) {
            flashing = false;
            flashTick = 0;
        }
    }

    public final void paint(Graphics g) {
        if (game.menuOpen) {
            g.setColor(0);
            g.fillRect(game.spareX, game.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            return;
        }
        // The clip is read before the full-screen fill so that only cells inside it are drawn.
        int j = g.getClipX();
        int k = g.getClipY();
        int l = g.getClipWidth();
        int i1 = g.getClipHeight();
        g.setColor(0);
        g.fillRect(game.spareX, game.spareY, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        if (flashing)
            drawFlash(g);
        // Starts one column left of the clip, clamped to 0. For example, a clip x of 25 with the
        // board at x 0 gives 25/10 - 1 = 1.
        int j1 = ((j - x) / tileWidth) - 1;
        if (j1 < 0)
            j1 = 0;
        int k1 = ((k - y) / tileHeight);
        if (k1 < 0)
            k1 = 0;
        // Adds enough columns to cover the clip width, rounded up, plus one more, and clamps to
        // the last column. For example, a start of 1 and a width of 176 gives 1 + 17 + 1 = 19,
        // which the ++ raises to 20.
        int l1 = j1 + (l / tileWidth) + (l % tileWidth != 0 ? 1 : 0);
        if (++l1 >= columns)
            l1 = columns - 1;
        int i2 = k1 + (i1 / tileHeight) + (i1 % tileHeight != 0 ? 1 : 0);
        if (i2 >= rows)
            i2 = rows - 1;
        // The first pass draws types 28 to 30 so that other tiles are painted over them. Rows go
        // bottom-up, and each frame is drawn one tile above its cell.
        for (int k3 = j1; k3 <= l1; k3++) {
            for (int i3 = i2; i3 >= k1; i3--) {
                short tile = tiles[i3][k3];
                short id = 0;
                if ((id = (short)(tile >> 8)) != 6) {
                    if (id >= 28 && id <= 30) {
                        int tx = x + (k3 * 10);
                        int ty = y + (i3 * 10);
                        tileSheet.paintFrame(g, tileFrames[id], tx, ty - 10);
                    }
                }
            }
        }
        // The second pass draws every other type except 6, which is never painted.
        for (int l3 = j1; l3 <= l1; l3++) {
            for (int j3 = i2; j3 >= k1; j3--) {
                short tile;
                short id = (short)((tile = tiles[j3][l3]) >> 8);
                if (id != 6 && id != 28 && id != 29 && id != 30) {
                    int tx = x + (l3 * 10);
                    int ty = y + (j3 * 10);
                    tileSheet.paintFrame(g, tileFrames[id], tx, ty - 10);
                }
            }
        }
    }

    /**
     * Returns false when the resource is missing or an IOException reaches here. The stream is
     * closed in every case once it is opened.
     */
    public final boolean loadLevel(int level) {
        InputStream stream = null;
        try {
            if ((stream = getClass().getResourceAsStream("/res/" + level + ".properties")) != null) {
                try {
                    readLevel(stream, level);
                } finally {
                    stream.close();
                }
                return true;
            } else {
                System.out.println("Could not find the game board for level " + level );
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects a columns byte, a rows byte, then columns*rows byte pairs: the low byte first, then
     * the type byte.
     */
    private void readLevel(InputStream is, int level) {
        spawnCount = 0;
        for (int i = 0; i < 50; i++) {
            spawnFlags[i] = 0;
        }
        try {
            columns = is.read();
            rows = is.read();

            width = tileWidth * columns;
            height =  tileHeight * rows;
            

            byte[] tmp = new byte[columns * rows * 2];
            new DataInputStream(is).readFully(tmp);
            tiles = new short[rows][columns];
            for (int row = 0; row < rows;  row++) {
                for (int col = 0; col < columns; col++) {
                    // For example, the bytes 0x05 and 0x07 give 0x0705.
                    tiles[row][col] = (short) ((tmp[(col + (row * columns)) * 2] & 255) + (tmp[((col + (row * columns)) * 2) + 1] << 8));
                    // Types 25, 26 and 27 each add an enemy at the cell's pixel position. Column 3
                    // and row 2 give (35, 25). The tile is then rewritten as type 6 with the same
                    // low byte.
                    if (tmp[((col + (row * columns)) * 2) + 1] == 25) {
                        game.itemLayer.add(new Enemy1(game, col * (tileHeight) + (tileHeight / 2), row * tileWidth + 5));
                        tiles[row][col] = (short) ((tmp[(col + (row * columns)) * 2] & 255) + (6 << 8));
                    } else if (tmp[((col + (row * columns)) * 2) + 1] == 26) {
                        game.itemLayer.add(new Enemy2(game, col * (tileHeight) + (tileHeight / 2), row * tileWidth + 5));
                        tiles[row][col] = (short) ((tmp[(col + (row * columns)) * 2] & 255) + (6 << 8));
                    
                    } else if (tmp[((col + (row * columns)) * 2) + 1] == 27) {
                        game.itemLayer.add(new WalkingEnemy(game, col * (tileHeight) + (tileHeight / 2), row * tileWidth + 5));
                        tiles[row][col] = (short) ((tmp[(col + (row * columns)) * 2] & 255) + (6 << 8));
                    
                    } else if (tmp[((col + (row * columns)) * 2) + 1] == 4) {
                        // A type 4 cell keeps its tile and is also recorded as a spawn cell.
                        spawnX[spawnCount] = col;
                        spawnY[spawnCount++] = row;
                    }
                    // A type 32 cell sets the start point, for example (35, 25) for column 3 and
                    // row 2, and becomes type 6.
                    if (tmp[((col + (row * columns)) * 2) + 1] == 32) {
                        startX = col * tileWidth + tileWidth / 2; 
                        startY = row * tileHeight + tileHeight / 2; 
                        tiles[row][col] = (short) ((tmp[(col + (row * columns)) * 2] & 255) + (6 << 8));
                    }
                }
            }
        } catch (IOException ioe) {
            System.out.println(ioe.toString());
        }
    }

}
