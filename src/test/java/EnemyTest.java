/*
 * Checks the three patrolling items that a restarted board holds. It covers their spawning, their
 * movement back and forth, their turn at an inserted wall, the harm they do to the walker, the
 * points they give when the walker's attacks defeat them, and the removal of one pushed off the
 * board. Every test starts from TestGame.restart, so the item layer always begins with the same
 * three items and the score at 0. State that the event thread also updates is changed only inside
 * TestGame.run and is polled with TestGame.waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest {

    /**
     * Returns the first item whose runtime class is exactly kind, so an Enemy2 never matches
     * Enemy1.class even though the cast shows it is an Enemy1. Only the first size slots of
     * elements are scanned, and the result is null when nothing matches.
     */
    private static Enemy1 enemy(GameCanvas2 game, Class<?> kind) {
        ObjectList items = game.itemLayer.children;
        for (int i = 0; i < items.size; i++) {
            if (items.elements[i].getClass() == kind) {
                return (Enemy1) items.elements[i];
            }
        }
        return null;
    }

    @Test
    public void theBoardsEnemyCellsSpawnThePatrollingKinds() throws Exception {
        GameCanvas2 game = TestGame.restart();
        // A restart always leaves exactly these three items, one of each kind looked up below.
        assertEquals(3, game.itemLayer.children.size);
        Enemy1 first = enemy(game, Enemy1.class);
        assertSame(Enemy1.class, first.getClass());
        assertTrue(enemy(game, Enemy2.class) != null && enemy(game, WalkingEnemy.class) != null);
        for (int row = 0; row < game.tileMap.rows; row++) {
            for (int col = 0; col < game.tileMap.columns; col++) {
                // The cell type is the high byte of the tile value. Once the board has loaded, no
                // cell may still hold a type from 25 to 27.
                int type = game.tileMap.getTile(col, row) >> 8;
                assertTrue(type < 25 || type > 27);
            }
        }
        int spawnX = first.x;
        // Standing 20 px left of the spawn point, the walker sees the first item move at least 30
        // px right and then come back to or past its spawn x.
        TestGame.standAt(game, spawnX - 20);
        TestGame.waitFor(() -> first.x >= spawnX + 30);
        TestGame.waitFor(() -> first.x <= spawnX);
    }

    @Test
    public void anEnemyStopsAtAWallUntilItsPatrolTurns() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Enemy1 first = enemy(game, Enemy1.class);
        // The wall goes two columns right of the column holding the item's x + 4. For example, x =
        // 204 gives 208 / 10 = 20, so the wall is column 22, set to type 8 in row 11.
        int wall = (first.x + 4) / 10 + 2;
        TestGame.run(() -> game.tileMap.setTileType(wall, 11, 8));
        TestGame.standAt(game, first.x - 60);
        // Once speedX is negative the item has turned left, and its column must still lie left of
        // the wall, so it never passed it.
        TestGame.waitFor(() -> first.speedX < 0);
        assertTrue((first.x + 4) / 10 < wall);
    }

    @Test
    public void aTouchAfterTheGracePeriodCostsTheWalkersHealth() throws Exception {
        GameCanvas2 game = TestGame.restart();
        // The walker must be past its invulnerable spell, or the touch would cost nothing.
        Walker walker = TestGame.afterGrace(game);
        Enemy1 first = enemy(game, Enemy1.class);
        TestGame.standAt(game, first.x + 5);
        TestGame.waitFor(() -> walker.dead);
        assertTrue(walker.health <= 0);
    }

    @Test
    public void whirlwindDashAndLandingDefeatEnemiesForTheirDamage() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Walker walker = game.player;

        Enemy1 first = enemy(game, Enemy1.class);
        TestGame.standAt(game, first.x + 10);
        // Key 5 is held only until the item is dead, and the attack must have added at least one
        // effect by then.
        TestGame.hold(TestGame.KEY_5, () -> first.dead);
        assertTrue(game.effectLayer.children.size > 0);
        // The score is checked only once the item has left the layer and the handler has settled,
        // so its damage has been added by then.
        TestGame.waitFor(() -> game.itemLayer.children.indexOf(first) < 0);
        TestGame.settle();
        assertEquals(first.damage, game.points);

        Enemy1 second = enemy(game, Enemy2.class);
        TestGame.standAt(game, second.x - 20);
        // Holding # until the walker starts turning is enough, because the dash carries on and
        // defeats the second item by itself.
        TestGame.hold(TestGame.KEY_POUND, () -> walker.turning);
        TestGame.waitFor(() -> second.dead);
        TestGame.waitFor(() -> game.itemLayer.children.indexOf(second) < 0);
        TestGame.settle();
        assertEquals(first.damage + second.damage, game.points);

        Enemy1 third = enemy(game, WalkingEnemy.class);
        TestGame.standAt(game, third.x);
        // A plain jump from the third item's x defeats it on landing, and the walker must survive
        // all three attacks.
        TestGame.jump(walker);
        TestGame.waitFor(() -> third.dead);
        TestGame.waitFor(() -> game.itemLayer.children.indexOf(third) < 0);
        TestGame.settle();
        assertEquals(first.damage + second.damage + third.damage, game.points);
        assertFalse(walker.dead);
    }

    @Test
    public void anItemThatLeavesTheBoardIsRemovedAloneAndScoresNothing() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Enemy1 first = enemy(game, Enemy1.class);
        Enemy1 second = enemy(game, Enemy2.class);
        Enemy1 third = enemy(game, WalkingEnemy.class);
        // All three writes happen in one event-thread action, so no update runs between moving the
        // item to x = -500 and handling the event. Only that item may go, and it must add no
        // points.
        TestGame.run(() -> {
            second.x = -500;
            second.hit = true;
            game.onEvent(1, 0);
        });
        assertEquals(2, game.itemLayer.children.size);
        assertTrue(game.itemLayer.children.indexOf(first) >= 0 && game.itemLayer.children.indexOf(third) >= 0);
        assertEquals(0, game.points);
    }

    @Test
    public void fiftyPatrolUpdatesEndWhereTheyStarted() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Class<?>[] kinds = {Enemy1.class, Enemy2.class, WalkingEnemy.class};
        for (Class<?> kind : kinds) {
            Enemy1 patrol = enemy(game, kind);
            // The two-slot array carries the start and end x out of the lambda, whose captured
            // locals must be effectively final.
            int[] x = new int[2];
            TestGame.run(() -> {
                x[0] = patrol.x;
                // Fifty direct update calls, run on the event thread, must bring each kind back to
                // its starting x. The class name in the failure message tells which kind failed.
                for (int i = 0; i < 50; i++) {
                    patrol.update();
                }
                x[1] = patrol.x;
            });
            assertEquals(kind.getName(), x[0], x[1]);
        }
    }
}
