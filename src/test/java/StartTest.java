/*
 * Checks the start sequence (both splashes, the title, then play after one key at startX 25), that
 * the title paints black at the far right of the screen, and that a board cell whose low byte is
 * 0x80 or more keeps its type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashesThenTitleThenAKeyStartsPlayAtTheStartCell() throws Exception {
        GameCanvas2 game = TestGame.start();
        assertTrue(TestGame.sawFirstSplash);
        assertTrue(TestGame.sawSecondSplash);
        assertTrue(TestGame.sawTitle);
        assertEquals(TestGame.startX, TestGame.playX);
        assertEquals(25, TestGame.startX);
    }

    @Test
    public void theTitleClearsTheWholeScreen() throws Exception {
        GameCanvas2 game = TestGame.start();
        int width = GameCanvas2.screenWidth, height = GameCanvas2.screenHeight;
        assertTrue(width > 128 && height > 128);
        Image screen = Image.createImage(width, height);
        TestGame.run(() -> {
            IntroScreen title = new IntroScreen(game);
            title.showTitle();
            title.paint(screen.getGraphics());
        });
        int[] corner = new int[1];
        // The screen must be wider and taller than 128, so the sampled pixel at the right edge,
        // mid height, lies past x 128. The mask drops the alpha bits before comparing with black.
        screen.getRGB(corner, 0, 1, width - 1, height / 2, 1, 1);
        assertEquals(0, corner[0] & 0xffffff);
    }

    /** Board 9, two cells: low byte 0x85 with type 2, and 0x85 with the start type 32. */
    @Test
    public void aCellsLowByteOf128OrMoreKeepsItsType() throws Exception {
        GameCanvas2 game = TestGame.start();
        TileBoard board = new TileBoard(game, ImageCache.loadImage("boxes"), 5, 5);
        assertTrue(board.loadLevel(9));
        // 0x285 is type 2 over low byte 0x85. The cell loaded with the start type 32 reads back as
        // 0x685, type 6.
        assertEquals(0x285, board.getTile(0, 0));
        assertEquals(0x685, board.getTile(1, 0));
    }
}
