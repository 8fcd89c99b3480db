/*
 * Shared driver for the game tests. Every change to game state and every key goes through run,
 * which queues it with callSerially on the LCDUI event thread and blocks until it has run. waitFor
 * polls conditions from the test thread. start launches the emulator once and records what the
 * start showed, and restart, select, cell, standAt and jump build on it, so tests share one game
 * and one record store for the whole JVM.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless host and hands keys to it on the
 * emulator's event thread, as the emulator delivers them.
 */
final class TestGame {
    /**
     * Digit keys use the character codes of '1' to '9', * and #. The soft keys and directions use
     * the negative codes the game and menu handle.
     */
    static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54;
    static final int KEY_7 = 55, KEY_8 = 56, KEY_9 = 57, KEY_STAR = 42, KEY_POUND = 35;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** What the start saw: both splashes, the title, then play after one key. */
    static boolean sawFirstSplash, sawSecondSplash, sawTitle;
    /**
     * startX is the board's start x and playX the walker's x just after the first key, both read
     * once by start.
     */
    static int startX, playX;
    private static GameCanvas2 game;

    private TestGame() {
    }

    /**
     * Synchronized with a null check, so the emulator is launched at most once, however many tests
     * call it.
     */
    static synchronized GameCanvas2 start() throws Exception {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            // Record stores are kept in memory, so scores saved by one test are seen by later
            // tests in the same JVM.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Squirrel"});
            waitFor(() -> Squirrel.gameScreen != null);
            GameCanvas2 g = Squirrel.gameScreen;
            // The |= keeps a splash flag once it has been seen, since a 5 ms poll may catch each
            // splash state only briefly. The loop ends at state 0, the title.
            waitFor(() -> {
                sawFirstSplash |= g.state == -100;
                sawSecondSplash |= g.state == -200;
                return g.state == 0;
            });
            run(() -> sawTitle = g.introScreen.visible && g.introScreen.state == 1);
            // One tap of key 5 on the title starts play; the wait ends once state is 1 and a
            // walker exists.
            tap(KEY_5);
            waitFor(() -> g.state == 1 && g.player != null);
            startX = g.tileMap.startX;
            playX = g.player.x;
            game = g;
        }
        return game;
    }

    /** A new game on the current stage: the left soft key opens the menu, which runs 重新游戏. */
    static GameCanvas2 restart() throws Exception {
        // When the game is shown, the left soft key opens the menu; otherwise the menu is expected
        // to be open already. The restart command is then called directly, and the wait ends once
        // play runs unpaused.
        GameCanvas2 g = start();
        if (g.isShown()) {
            tap(SOFT_LEFT);
        }
        waitFor(() -> g.menu.isShown());
        run(() -> g.onMenuCommand(1, "重新游戏"));
        waitFor(() -> g.state == 1 && g.isShown() && !g.paused);
        return g;
    }

    /** The first cell of the board, row by row, whose type (the high byte) is the one given. */
    static int[] cell(GameCanvas2 g, int type) {
        for (int row = 0; row < g.tileMap.rows; row++) {
            for (int col = 0; col < g.tileMap.columns; col++) {
                if (g.tileMap.getTile(col, row) >> 8 == type) {
                    return new int[] {col, row};
                }
            }
        }
        // Fails the test at once when the board has no such cell, so callers never get null.
        throw new AssertionError("no cell of type " + type);
    }

    static int type(GameCanvas2 g, int[] cell) {
        return g.tileMap.getTile(cell[0], cell[1]) >> 8;
    }

    /** True while the walker stands on the floor, neither jumping nor falling. */
    static boolean standing(Walker walker) {
        // Floor height is y 130, with no fall and no rise in progress.
        return walker.y == 130 && walker.fallTicks == 0 && walker.fallCounter == 0 && !walker.rising;
    }

    /** Puts the walker on the floor at x and waits until it stands there. */
    static Walker standAt(GameCanvas2 g, int x) throws Exception {
        Walker walker = g.player;
        // The walker is placed at y 135, and the call returns only once it reports standing at
        // 130.
        run(() -> walker.setPosition(x, 135));
        waitFor(() -> standing(walker));
        return walker;
    }

    /** Waits until the walker's grace period after a (re)start is over. */
    static Walker afterGrace(GameCanvas2 g) throws Exception {
        Walker walker = g.player;
        waitFor(() -> !walker.invulnerable);
        return walker;
    }

    /** Jumps with key 2 from where the walker stands and waits until it lands. */
    static void jump(Walker walker) throws Exception {
        jump(walker, KEY_2);
    }

    static void jump(Walker walker, int key) throws Exception {
        hold(key, () -> walker.rising);
        waitFor(() -> standing(walker));
    }

    /** Waits until the event thread has finished the handler that it is running. */
    static void settle() throws Exception {
        run(() -> {
        });
    }

    /**
     * The finally counts the latch down even when the action throws, so the test goes on and is
     * not stuck until the 20 s limit. The exception stays on the event thread and is not rethrown
     * here.
     */
    static void run(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Squirrel.instance).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the action");
        }
    }

    /** Delivers a key to the screen shown, the menu or the game. */
    static void press(int key) throws Exception {
        // Which screen is shown is checked on the event thread, at the moment the key is
        // delivered.
        run(() -> {
            if (Squirrel.gameScreen.menu.isShown()) {
                Squirrel.gameScreen.menu.keyPressed(key);
            } else {
                Squirrel.gameScreen.keyPressed(key);
            }
        });
    }

    static void release(int key) throws Exception {
        // Releases always go to the game canvas, even while the menu is shown.
        run(() -> Squirrel.gameScreen.keyReleased(key));
    }

    /** Reads a private field of the menu. */
    static Object menu(String field) throws Exception {
        // setAccessible lets the test read private menu fields. The value is read from the live
        // menu at call time.
        java.lang.reflect.Field f = MenuCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(Squirrel.gameScreen.menu);
    }

    static int menuInt(String field) throws Exception {
        return ((Integer) menu(field)).intValue();
    }

    /** Opens the menu from play and moves the selection to the item with UP/DOWN. */
    static void select(int item) throws Exception {
        GameCanvas2 g = start();
        if (g.isShown()) {
            tap(SOFT_LEFT);
        }
        waitFor(() -> g.menu.isShown());
        // DOWN wraps at the end, so any index in the list is reached from any starting selection.
        while (menuInt("selected") != item) {
            tap(DOWN);
        }
    }

    /** Holds a key until the condition holds. */
    static void hold(int key, BooleanSupplier condition) throws Exception {
        // The release sits in finally, so a wait that fails never leaves the key held for later
        // tests.
        press(key);
        try {
            waitFor(condition);
        } finally {
            release(key);
        }
    }

    static void tap(int key) throws Exception {
        press(key);
        release(key);
    }

    /**
     * Polls every 5 ms and fails with an AssertionError once 30 s have passed.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in 30 s");
            }
            Thread.sleep(5);
        }
    }
}
