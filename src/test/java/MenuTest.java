/*
 * Works the in-game menu with keys the way the emulator delivers them, and checks event-slot
 * pausing. The left soft key stops play and the right one resumes; UP and DOWN wrap; item 0
 * resumes, and item 1 with the left soft key restarts. Item 2 toggles the stage, and items 5 and 6
 * open text pages that scroll and go back. The menu's private fields are read by reflection
 * through TestGame.menu, and the last test drives GameCanvas2's pause and event-slot timing
 * directly on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void theLeftSoftKeyStopsPlayForTheMenuAndTheRightSoftKeyGoesOn() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Walker walker = game.player;
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.menu.isShown());
        assertTrue(game.stopped);
        // The walker's tick must not move during 300 ms with the menu open, which shows the game
        // loop is stopped and not just hidden.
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
        // From item 0, UP wraps to 7, the last item, without scrolling the list. DOWN then wraps
        // back to 0 and moves on to 1.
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
        // Points and lives are set on the event thread so that returning through item 0 can be
        // shown to keep them and the same walker.
        TestGame.run(() -> {
            game.points = 12;
            game.lives = 2;
        });
        TestGame.select(0);
        TestGame.tap(TestGame.FIRE);
        TestGame.waitFor(() -> game.isShown() && !game.paused);
        assertEquals(walker, game.player);
        assertEquals(12, game.points);
        int tick = walker.tick;
        TestGame.waitFor(() -> walker.tick > tick + 3);

        // The left soft key on item 1 restarts: it makes a new walker at the board's startX with 3
        // lives, 0 points and state 1.
        TestGame.select(1);
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.isShown() && !game.paused);
        assertNotSame(walker, game.player);
        assertEquals(3, game.lives);
        assertEquals(0, game.points);
        assertEquals(1, game.state);
        assertEquals(game.tileMap.startX, game.player.x);
        Walker fresh = game.player;
        TestGame.waitFor(() -> fresh.tick > 3);
    }

    @Test
    public void theStageChoiceTogglesAndTheNextRestartLoadsItsBoard() throws Exception {
        GameCanvas2 game = TestGame.restart();
        assertEquals(100, game.tileMap.columns);
        // items is the menu's own array, so the label written into slot 2 by FIRE shows up here
        // without reading the field again.
        String[] items = (String[]) TestGame.menu("items");
        String[] labels = {"选择关卡:空之城", "选择关卡:马戏团"};
        int[] columns = {110, 100};
        // Each FIRE on item 2 flips the stage, and the next restart loads that stage's board. Pass
        // 0 shows 空之城, stage 1 and 110 columns; pass 1 flips back to 马戏团, stage 0 and 100 columns.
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
        // The pending paint is run before the line fields are read, so they match the page now
        // shown.
        TestGame.run(() -> game.menu.serviceRepaints());
        assertEquals("客服信息", TestGame.menu("title"));
        assertEquals(5, TestGame.menuInt("lineCount"));
        TestGame.tap(TestGame.SOFT_RIGHT);
        assertEquals(0, TestGame.menuInt("mode"));
        assertTrue(game.menu.isShown());

        TestGame.select(5);
        TestGame.tap(TestGame.FIRE);
        TestGame.run(() -> game.menu.serviceRepaints());
        // last is the highest scroll line: for example, 12 lines with 8 per page give 4. Pressing
        // DOWN last + 3 times must stop there, and one UP gives 3.
        int last = TestGame.menuInt("lineCount") - TestGame.menuInt("linesPerPage");
        assertTrue(last > 0);
        for (int i = 0; i < last + 3; i++) {
            TestGame.tap(TestGame.DOWN);
        }
        assertEquals(last, TestGame.menuInt("scrollLine"));
        TestGame.tap(TestGame.UP);
        assertEquals(last - 1, TestGame.menuInt("scrollLine"));
        // On a text page the right soft key returns to the list while the menu stays shown. The
        // left soft key goes straight back to the game, and both reset mode to 0.
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.isShown());
        assertEquals(0, TestGame.menuInt("mode"));
    }

    /** A second pause, or a second freeze of a row, keeps the time of the first. */
    @Test
    public void pausingOrFreezingTwiceKeepsTheFirstPausesTime() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] time = new int[3];
        TestGame.run(() -> {
            // The first pause's time is kept, so the whole second paused is dropped from frameTime
            // and the gap to the time before the pause stays under 500 ms.
            time[0] = game.frameTime;
            game.pause();
        });
        Thread.sleep(1000);
        TestGame.run(() -> {
            game.pause();
            game.resume();
            time[1] = game.frameTime;
        });
        TestGame.waitFor(() -> game.frameTime != time[1]);
        assertTrue(game.frameTime - time[0] < 500);

        EventSlot slot = new EventSlot();
        TestGame.run(() -> {
            // Rows 0 and 1 of a fresh slot start together and run about 200 ms before pauseAll.
            // The repeated pauseAll and pauseEvent calls must not move their pause time.
            game.startEvent(slot, 0, 100000);
            game.startEvent(slot, 1, 100000);
            time[0] = game.frameTime;
        });
        TestGame.waitFor(() -> game.frameTime > time[0] + 200);
        TestGame.run(() -> {
            game.pauseAll(slot, true);
            time[1] = game.frameTime;
        });
        TestGame.waitFor(() -> game.frameTime > time[1] + 200);
        TestGame.run(() -> {
            game.pauseAll(slot, true);
            game.pauseEvent(slot, 1, true);
            game.pauseAll(slot, false);
            time[2] = game.frameTime;
            game.stopEvent(slot, 0);
            game.stopEvent(slot, 1);
        });
        // Column 1 of each stopped row must equal time[2] minus the time run before the pause. For
        // example, time[0] = 1000, time[1] = 1250 and time[2] = 1600 give 1350.
        assertEquals(time[2] - (time[1] - time[0]), slot.slotData[0][1]);
        assertEquals(time[2] - (time[1] - time[0]), slot.slotData[1][1]);
    }
}
