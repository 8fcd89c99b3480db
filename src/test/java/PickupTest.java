/*
 * Hits boxes from below and walks into floor pickups, checking each cell's new type and its effect
 * on the clock, points, lives and respawn point. It also checks the extra life given at each 5000
 * points up to five lives. Points are cumulative within a test, since each test starts from a
 * restart with 0 points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupTest {

    /** Jumps under the box of the given type and returns its cell. */
    private static int[] hitFromBelow(GameCanvas2 game, int type) throws Exception {
        // Standing at the cell's column x and jumping puts the box just above the walker's head,
        // so the jump hits it.
        int[] box = TestGame.cell(game, type);
        TestGame.jump(TestGame.standAt(game, box[0] * 10));
        return box;
    }

    @Test
    public void boxesHitFromBelowTurnIntoPickupsThatScore() throws Exception {
        GameCanvas2 game = TestGame.restart();
        Walker walker = game.player;

        // A type-1 box becomes type 12. Jumping again takes it, leaves type 6 and takes at least 2
        // from elapsedSeconds: 100 becomes 98 or less.
        int[] timer = hitFromBelow(game, 1);
        assertEquals(12, TestGame.type(game, timer));
        walker.elapsedSeconds = 100;
        TestGame.jump(walker);
        assertEquals(6, TestGame.type(game, timer));
        assertTrue(walker.elapsedSeconds <= 98);

        // A type-2 box becomes 13 or 14 and gives 5 points when taken. The type-7 box becomes 15
        // or 16 and gives 1 more, for a total of 6.
        int[] cheese = hitFromBelow(game, 2);
        int cheeseType = TestGame.type(game, cheese);
        assertTrue(cheeseType == 13 || cheeseType == 14);
        int points = game.points;
        TestGame.jump(walker);
        assertEquals(points + 5, game.points);

        int[] fruit = hitFromBelow(game, 7);
        int fruitType = TestGame.type(game, fruit);
        assertTrue(fruitType == 15 || fruitType == 16);
        TestGame.jump(walker);
        assertEquals(points + 6, game.points);

        // A type-10 box becomes type 21, and taking it adds one life.
        int[] life = hitFromBelow(game, 10);
        assertEquals(21, TestGame.type(game, life));
        int lives = game.lives;
        TestGame.jump(walker);
        assertEquals(lives + 1, game.lives);
    }

    @Test
    public void theCoinBoxScoresFourHitsThenTurnsIntoAPickup() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] box = hitFromBelow(game, 4);
        // The first hit and the three in the loop each score 1 point, for 4 in total while the box
        // keeps type 4. The fifth hit turns it into 15 or 16 and scores nothing.
        for (int hit = 2; hit <= 4; hit++) {
            TestGame.jump(game.player);
        }
        assertEquals(4, game.points);
        assertEquals(4, TestGame.type(game, box));
        TestGame.jump(game.player);
        int type = TestGame.type(game, box);
        assertTrue(type == 15 || type == 16);
        assertEquals(4, game.points);
    }

    @Test
    public void theRespawnBoxRecordsItsCell() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] box = hitFromBelow(game, 9);
        assertEquals(6, TestGame.type(game, box));
        // After the type-9 box is hit it reads as type 6, and the respawn point is its cell times
        // 10 on both axes.
        assertEquals(box[0] * 10, game.player.respawnX);
        assertEquals(box[1] * 10, game.player.respawnY);
    }

    @Test
    public void pickupsOnTheFloorAreTakenByWalkingIntoThem() throws Exception {
        GameCanvas2 game = TestGame.restart();
        int[] timer = TestGame.cell(game, 12);
        int[] life = TestGame.cell(game, 21);
        // The walk runs from 20 px left of the first type-12 cell until it passes the first
        // type-21 cell by 10 px. Along the way it takes the life, 6 points and at least 2 seconds
        // off the clock.
        Walker walker = TestGame.standAt(game, timer[0] * 10 - 20);
        walker.elapsedSeconds = 100;
        int lives = game.lives;
        TestGame.hold(TestGame.KEY_6, () -> walker.x > life[0] * 10 + 10);
        assertEquals(6, TestGame.type(game, life));
        assertEquals(lives + 1, game.lives);
        assertEquals(6, game.points);
        assertTrue(walker.elapsedSeconds <= 98);
    }

    @Test
    public void everyFiveThousandPointsAddALifeUpToFive() throws Exception {
        GameCanvas2 game = TestGame.restart();
        TestGame.run(() -> {
            // 4998 + 5 = 5003 crosses 5000, so lives go from 4 to 5. 5003 + 4996 + 2 = 10001
            // crosses 10000, but lives stay at the cap of 5.
            game.points = 4998;
            game.lives = 4;
            game.addScore(5);
        });
        assertEquals(5, game.lives);
        TestGame.run(() -> {
            game.addScore(4996);
            game.addScore(2);
        });
        assertEquals(10001, game.points);
        assertEquals(5, game.lives);
    }
}
