/*
 * Checks both ranking pages and the name form shown after a fast round, which saves into the
 * circus table "H_score1". It also checks ScoreStore.addScore, which keeps three rows ordered by
 * time and persists them. Each row in the page text is joined by "_".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RankingTest {

    @Test
    public void theSkyCityPageShowsTheSeededTable() throws Exception {
        GameCanvas2 game = TestGame.restart();
        TestGame.select(4);
        TestGame.tap(TestGame.FIRE);
        assertEquals("空之城排行榜", TestGame.menu("title"));
        // The sky-city table is seeded with three records, 400, 450 and 500 seconds, as the page
        // text and the record count show. Item 3 opens the circus page.
        assertEquals("__1： 400秒  100   老大_2： 450秒  80   老二_3： 500秒  60   老三", TestGame.menu("text"));
        RecordStore store = RecordStore.openRecordStore("V_score1", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        TestGame.tap(TestGame.SOFT_RIGHT);
        TestGame.select(3);
        TestGame.tap(TestGame.FIRE);
        assertEquals("马戏团排行榜", TestGame.menu("title"));
        assertTrue(((String) TestGame.menu("text")).startsWith("__1： "));
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> game.isShown());
    }

    @Test
    public void aFastRoundOpensTheNameFormWhichSavesIntoTheStagesTable() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] goal = TestGame.cell(game, 31);
        Walker walker = TestGame.standAt(game, goal[0] * 10 - 20);
        TestGame.run(() -> {
            game.points = 42;
            // One second on the clock makes the round fast enough for the name form. Saving must
            // put the new row first in the circus table and clear the name field.
            walker.elapsedSeconds = 1;
        });
        TestGame.hold(TestGame.KEY_6, () -> game.roundState == 1);
        TestGame.waitFor(() -> Squirrel.nameForm.isShown());
        int time = walker.elapsedSeconds;
        TestGame.run(() -> {
            Squirrel.nameForm.nameField.setString("小安");
            Squirrel.nameForm.commandAction(Squirrel.nameForm.saveCommand, Squirrel.nameForm);
        });
        TestGame.waitFor(() -> game.menu.isShown());
        assertEquals("马戏团排行榜", TestGame.menu("title"));
        assertTrue(((String) TestGame.menu("text")).startsWith("__1： " + time + "秒  42   小安_"));
        assertEquals("", Squirrel.nameForm.nameField.getString());

        // A new ScoreStore on the same name reads the saved row back from the record store.
        ScoreStore reopened = new ScoreStore("H_score1");
        assertEquals("小安", reopened.names[0]);
        assertEquals(42, reopened.scores[0]);
        assertEquals(time, reopened.times[0]);
        TestGame.tap(TestGame.SOFT_LEFT);
        TestGame.waitFor(() -> Display.getDisplay(Squirrel.instance).getCurrent() != Squirrel.nameForm && !game.paused);
    }

    @Test
    public void addScoreInsertsBeforeTheFirstGreaterTimeAndDropsTheLast() throws Exception {
        TestGame.start();
        ScoreStore table = new ScoreStore("T_score");
        // Against the seeded times 400, 450 and 500, "a" at 450 goes before 500 and 老三 is dropped.
        // "b" at 600 and "c" at 450 find no greater time and are not added, and "d" at 100 goes
        // first. The last time is then 450.
        table.addScore("a", 1, 450);
        assertEquals("老大 老二 a", table.names[0] + " " + table.names[1] + " " + table.names[2]);
        table.addScore("b", 2, 600);
        table.addScore("c", 3, 450);
        assertEquals("老大 老二 a", table.names[0] + " " + table.names[1] + " " + table.names[2]);
        table.addScore("d", 4, 100);
        ScoreStore reopened = new ScoreStore("T_score");
        assertEquals("d 老大 老二", reopened.names[0] + " " + reopened.names[1] + " " + reopened.names[2]);
        assertEquals(100, reopened.times[0]);
        assertEquals(4, reopened.scores[0]);
        assertEquals(450, reopened.getLastTime());
    }
}
