/*
 * Walking onto the first type-31 cell must set roundState to 1, empty slot 1 of the default slot,
 * hide the walker, clear every item and then open the menu with level still 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GoalTest {
    @Test
    public void standingOnTheGoalEndsTheRoundThenTheMenuOpens() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] goal = TestGame.cell(game, 31);
        Walker walker = TestGame.standAt(game, goal[0] * 10 - 20);
        // With 600 seconds on the clock, the round ends without showing the name form.
        walker.elapsedSeconds = 600;
        TestGame.hold(TestGame.KEY_6, () -> game.roundState == 1);
        TestGame.waitFor(() -> game.defaultSlot.slotData[1][0] == 0);
        assertFalse(walker.visible);
        assertEquals(0, game.itemLayer.children.size);
        TestGame.waitFor(() -> game.menu.isShown());
        assertFalse(Squirrel.nameForm.isShown());
        assertEquals(1, game.roundState);
        assertEquals(1, game.level);
    }
}
