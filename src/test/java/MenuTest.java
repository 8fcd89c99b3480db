import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void theLeftSoftKeyStopsPlayForTheMenuAndTheRightSoftKeyGoesOn() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Walker walker = game.round;
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.menu.isShown());
        assertTrue(game.stopped);
        int tick = walker.tick;
        Thread.sleep(300);
        assertEquals(tick, walker.tick);
        TestGame.tap(TestGame.SOFT_RIGHT);
        TestGame.waitFor(() -> game.isShown() && walker.tick > tick + 3);
        assertFalse(game.stopped);
        assertEquals(1, game.state);
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrapAtBothEnds() throws Exception {
        TestGame.select(0);
        TestGame.tap(TestGame.UP);
        assertEquals(7, TestGame.menuInt("selected"));
        assertEquals(0, TestGame.menuInt("scrollStart"));
        TestGame.tap(TestGame.DOWN);
        assertEquals(0, TestGame.menuInt("selected"));
        TestGame.tap(TestGame.DOWN);
        assertEquals(1, TestGame.menuInt("selected"));
        TestGame.tap(TestGame.SOFT_RIGHT);
        TestGame.waitFor(() -> Squirrel.gameScreen.isShown());
    }

    @Test
    public void returnToGameGoesOnAndRestartStartsANewGame() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Walker walker = TestGame.standAt(game, 300);
        TestGame.run(() -> {
            game.points = 12;
            game.lives = 2;
        });
        TestGame.select(0);
        TestGame.tap(TestGame.FIRE);
        TestGame.waitFor(() -> game.isShown() && !game.paused);
        assertEquals(walker, game.round);
        assertEquals(12, game.points);
        int tick = walker.tick;
        TestGame.waitFor(() -> walker.tick > tick + 3);

        TestGame.select(1);
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.isShown() && !game.paused);
        assertNotSame(walker, game.round);
        assertEquals(3, game.lives);
        assertEquals(0, game.points);
        assertEquals(1, game.state);
        assertEquals(game.tileMap.startX, game.round.x);
        Walker fresh = game.round;
        TestGame.waitFor(() -> fresh.tick > 3);
    }

    @Test
    public void theStageChoiceTogglesAndTheNextRestartLoadsItsBoard() throws Exception {
        GameCanvas2 game = TestGame.restart();
        assertEquals(100, game.tileMap.columns);
        String[] items = (String[]) TestGame.menu("items");
        String[] labels = {"选择关卡:空之城", "选择关卡:马戏团"};
        int[] columns = {110, 100};
        for (int i = 0; i < 2; i++) {
            TestGame.select(2);
            TestGame.tap(TestGame.FIRE);
            assertEquals(labels[i], items[2]);
            TestGame.restart();
            assertEquals(1 - i, game.stage);
            assertEquals(columns[i], game.tileMap.columns);
        }
    }

    @Test
    public void textPagesBreakLinesScrollAndGoBack() throws Exception {
        GameCanvas2 game = TestGame.restart();
        TestGame.select(6);
        TestGame.tap(TestGame.FIRE);
        TestGame.run(() -> game.menu.serviceRepaints());
        assertEquals("客服信息", TestGame.menu("title"));
        assertEquals(5, TestGame.menuInt("lineCount"));
        TestGame.tap(TestGame.SOFT_RIGHT);
        assertEquals(0, TestGame.menuInt("mode"));
        assertTrue(game.menu.isShown());

        TestGame.select(5);
        TestGame.tap(TestGame.FIRE);
        TestGame.run(() -> game.menu.serviceRepaints());
        int last = TestGame.menuInt("lineCount") - TestGame.menuInt("linesPerPage");
        assertTrue(last > 0);
        for (int i = 0; i < last + 3; i++) {
            TestGame.tap(TestGame.DOWN);
        }
        assertEquals(last, TestGame.menuInt("scrollLine"));
        TestGame.tap(TestGame.UP);
        assertEquals(last - 1, TestGame.menuInt("scrollLine"));
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.isShown());
        assertEquals(0, TestGame.menuInt("mode"));
    }
}
