/*
 * Sends the walker into the board's hazards and checks death, the death sequence, the respawn and
 * the game over. The hazards are the first type-3 cell, the first type-6 cell in row 13 and the
 * first type-5 cell. The game-over test also checks that the best score is written as an int to
 * record 1 of "Mouse.score" and kept there by the next session.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HazardTest {
    /** Walks right into the skull box on the floor. */
    private static void walkIntoTheSkull(GameCanvas2 game) throws Exception {
        // The walk starts 20 px left of the type-3 cell and holds key 6 until death. After the
        // death that cell reads as type 6.
        int[] skull = TestGame.cell(game, 3);
        Walker walker = TestGame.standAt(game, skull[0] * 10 - 20);
        TestGame.hold(TestGame.KEY_6, () -> walker.dead);
        assertEquals(6, TestGame.type(game, skull));
    }

    @Test
    public void theSkullKillsThenTheWalkerFloatsFreezesAndComesBackAtTheRespawnPoint() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] respawn = TestGame.cell(game, 9);
        // Jumping under the type-9 cell records it as the respawn point, as PickupTest shows, so
        // the respawn x can be checked later.
        TestGame.jump(TestGame.standAt(game, respawn[0] * 10));
        Walker walker = TestGame.afterGrace(game);
        walkIntoTheSkull(game);
        int deathY = walker.y;
        // After death the walker first rises at least 30 px, then freezes hidden. Lives drop from
        // 3 to 2 only after that.
        TestGame.waitFor(() -> walker.y <= deathY - 30);
        assertEquals(3, game.lives);
        TestGame.waitFor(() -> walker.frozen);
        assertFalse(walker.isVisible());
        assertEquals(3, game.lives);
        TestGame.waitFor(() -> game.lives == 2);
        TestGame.settle();
        assertFalse(walker.dead);
        assertTrue(walker.invulnerable);
        assertEquals(respawn[0] * 10, walker.x);
        // After the respawn the walker is invulnerable and blinks: it turns invisible at least
        // once, and ends visible with the invulnerability gone.
        TestGame.waitFor(() -> !walker.visible);
        TestGame.waitFor(() -> !walker.invulnerable && walker.visible);
    }

    @Test
    public void fallingIntoTheGapKills() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Walker walker = TestGame.afterGrace(game);
        int gap = 0;
        while (game.tileMap.getTile(gap, 13) >> 8 != 6) {
            gap++;
        }
        // Starting 10 px left of the gap, key 6 is held until y passes 130, the floor height used
        // by TestGame.standing, so the walker is falling.
        TestGame.standAt(game, gap * 10 - 10);
        TestGame.hold(TestGame.KEY_6, () -> walker.y > 130);
        TestGame.waitFor(() -> walker.dead);

        // Below the bottom row there is no ground to find.
        int[] found = new int[2];
        int gapX = gap * 10, bottom = game.tileMap.height;
        // The walker is moved to the gap column at the map's full height and then put back inside
        // one event-thread action, so no update ever sees it there. Both ground searches must
        // return -1 from that point.
        TestGame.run(() -> {
            int x = walker.x, y = walker.y;
            walker.x = gapX;
            walker.y = bottom;
            found[0] = walker.findTileIndex(game.tileMap, 8, 1, false);
            found[1] = walker.findTileIndexOffset(game.tileMap, 8, 1, 0);
            walker.x = x;
            walker.y = y;
        });
        assertEquals(-1, found[0]);
        assertEquals(-1, found[1]);
    }

    @Test
    public void theBombBoxBlastKillsAWalkerInsideIt() throws Exception {
        GameCanvas2 game = TestGame.restart();
        TestGame.afterGrace(game);
        int[] bomb = TestGame.cell(game, 5);
        Walker walker = TestGame.standAt(game, bomb[0] * 10);
        // Jumping under the type-5 cell first, then moving the walker to 10 px right of the cell's
        // column and one row below its top edge, puts it where the blast must kill it. Afterwards
        // the cell reads as type 6.
        TestGame.jump(walker);
        TestGame.waitFor(() -> walker.active);
        TestGame.run(() -> walker.setPosition(bomb[0] * 10 + 10, (bomb[1] + 1) * 10));
        TestGame.waitFor(() -> walker.dead);
        assertEquals(6, TestGame.type(game, bomb));
    }

    @Test
    public void atZeroLivesTheGameIsOverAndTheBestScoreIsSaved() throws Exception {
        GameCanvas2 game = TestGame.restart();
        TestGame.afterGrace(game);
        // Seven above the stored best is always a new best. With one life left, one death ends the
        // game (roundState 2), and the record must hold exactly that score.
        int best = game.bestScore + 7;
        TestGame.run(() -> {
            game.lives = 1;
            game.points = best;
        });
        walkIntoTheSkull(game);
        TestGame.waitFor(() -> game.roundState == 2);
        TestGame.settle();
        assertEquals(0, game.lives);
        RecordStore store = RecordStore.openRecordStore("Mouse.score", false);
        try {
            assertEquals(1, store.getNumRecords());
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            assertEquals(best, in.readInt());
        } finally {
            store.closeRecordStore();
        }

        // The next session starts from the stored best, so a lower score there keeps it.
        GameCanvas2[] next = new GameCanvas2[1];
        TestGame.run(() -> {
            // A fresh GameCanvas2 reads the stored best at construction. Losing its only life with
            // 1 point must leave both its bestScore and the record at the higher value.
            next[0] = new GameCanvas2(Squirrel.instance);
            next[0].lives = 1;
            next[0].points = 1;
            next[0].loseLife();
        });
        assertEquals(best, next[0].bestScore);
        store = RecordStore.openRecordStore("Mouse.score", false);
        try {
            assertEquals(best, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        } finally {
            store.closeRecordStore();
        }
    }
}
