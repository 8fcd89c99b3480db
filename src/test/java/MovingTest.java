/*
 * Checks the walker's movement on the floor and the camera offset spareX. It covers walking both
 * ways, the clamp at both board edges, a 35 px jump, the sideways jumps on keys 3 and 1, and the
 * roll, guard, whirlwind and dash keys. grounded restarts the game and waits until
 * TestGame.standing holds, so each test starts from rest at floor height 130.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovingTest {
    /**
     * Static so the polling lambda can lower it; it ends as the smallest y reached, which is the
     * top of the jump.
     */
    private static int lowestY;

    private static GameCanvas2 grounded() throws Exception {
        GameCanvas2 game = TestGame.restart();
        TestGame.waitFor(() -> TestGame.standing(game.player));
        return game;
    }

    @Test
    public void walkingMovesTheWalkerAndTheCameraFollows() throws Exception {
        GameCanvas2 game = grounded();
        Walker walker = game.player;
        TestGame.hold(TestGame.KEY_6, () -> walker.x >= 150);
        assertTrue(walker.facingRight);
        // Once the walker is past x 150 the camera has scrolled, and the walker's screen x (x -
        // spareX) still lies on screen.
        assertTrue(game.spareX > 0);
        assertTrue(walker.x - game.spareX < GameCanvas2.screenWidth);
        int x = walker.x;
        TestGame.hold(TestGame.LEFT, () -> walker.x <= x - 40);
        assertTrue(!walker.facingRight);
        TestGame.hold(TestGame.RIGHT, () -> walker.x >= x);
    }

    @Test
    public void theWalkerStopsAtTheBoardsEdgesAndTheCameraStaysOnTheBoard() throws Exception {
        GameCanvas2 game = grounded();
        Walker walker = game.player;
        TestGame.press(TestGame.KEY_4);
        // Key 4 is held 300 ms past x < 9, and x still must not drop below 5 while the camera
        // stays at 0.
        TestGame.waitFor(() -> walker.x < 9);
        Thread.sleep(300);
        assertTrue(walker.x >= 5);
        assertEquals(0, game.spareX);
        TestGame.release(TestGame.KEY_4);
        TestGame.standAt(game, game.tileMap.width - 20);
        TestGame.press(TestGame.KEY_6);
        TestGame.waitFor(() -> walker.x > game.tileMap.width - 4);
        Thread.sleep(300);
        assertTrue(walker.x <= game.tileMap.width);
        // At the right edge the camera offset is at its maximum, the board width minus the screen
        // width.
        assertEquals(game.tileMap.width - GameCanvas2.screenWidth, game.spareX);
        TestGame.release(TestGame.KEY_6);
    }

    @Test
    public void jumpRisesThirtyFivePixelsAndLandsBack() throws Exception {
        GameCanvas2 game = grounded();
        Walker walker = game.player;
        lowestY = 130;
        TestGame.hold(TestGame.KEY_2, () -> walker.rising);
        TestGame.waitFor(() -> {
            lowestY = Math.min(lowestY, walker.y);
            return !walker.rising && walker.fallCounter == 0 && walker.y == 130;
        });
        // From floor y 130, the top of the jump is 95, a rise of 35 px.
        assertEquals(95, lowestY);
    }

    @Test
    public void bigJumpsCarryTheWalkerSideways() throws Exception {
        Walker walker = TestGame.standAt(TestGame.restart(), 300);
        // From x 300, key 3 must land at least 60 px right, and key 1 must then bring the walker
        // back to 310 or less.
        TestGame.jump(walker, TestGame.KEY_3);
        assertTrue(walker.x >= 360);
        TestGame.jump(walker, TestGame.KEY_1);
        assertTrue(walker.x <= 310);
    }

    @Test
    public void rollGuardWhirlwindAndDashes() throws Exception {
        Walker walker = TestGame.standAt(TestGame.restart(), 300);
        TestGame.hold(TestGame.KEY_9, () -> walker.x >= 310);
        TestGame.hold(TestGame.KEY_7, () -> walker.x <= 300);
        TestGame.hold(TestGame.KEY_8, () -> walker.stopped);
        TestGame.hold(TestGame.DOWN, () -> walker.stopped);
        TestGame.hold(TestGame.KEY_5, () -> walker.cheering);
        TestGame.waitFor(() -> !walker.cheering);
        Thread.sleep(2100);
        TestGame.hold(TestGame.FIRE, () -> walker.cheering);
        int x = walker.x;
        TestGame.hold(TestGame.KEY_POUND, () -> walker.turning);
        TestGame.waitFor(() -> !walker.turning);
        // A dash with # moves exactly 32 px right, and one with * after a 1.1 s wait moves exactly
        // 32 px back.
        assertEquals(x + 32, walker.x);
        Thread.sleep(1100);
        TestGame.hold(TestGame.KEY_STAR, () -> walker.turning);
        TestGame.waitFor(() -> !walker.turning);
        assertEquals(x, walker.x);
    }
}
