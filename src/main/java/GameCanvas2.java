/*
 * Runs a two-stage platform game on a MIDP canvas as a state machine driven by setState: two
 * splash states chain through timed events into the title state 0, then into play (1), with state
 * 7 as a pause between boards. Timed events from the GameCanvas base arrive in onEvent. Event 0
 * repaints, and during play event 1 repeatedly runs updateEnemies, which culls, scores and
 * resolves collisions of item-layer enemies against the player. Seven SpriteGroup layers are
 * registered for drawing at depths, and paintLayer draws the HUD and round banners at depth 6. A
 * MenuCanvas calls back into onMenuCommand, and the best combined score is written to a record
 * store when the last life is lost.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas2 extends GameCanvas {
    /**
     * Selects the board and ranking: 0 loads tile level 2 and is checked against circusRanking; 1
     * loads tile level 1 and is checked against skyRanking. Menu item 2 toggles it, and it takes
     * effect at the next reset or title state.
     */
    public int stage;
    private static final int[] THRESHOLDS_A = {700, 1010, 1690};
    private static final int[] THRESHOLDS_B = {600, 1190, 1790};
    private static final int[] THRESHOLDS_C = {650, 1190, 1790};
    /**
     * Period of the enemy update event 1, indexed by difficulty, so difficulty must stay within 0
     * to 2 or the lookup throws.
     */
    private static final int[] DELAYS = {120, 110, 100};
    private static final int[][] LEVEL_PARAMS = {{1000, 1100, 1200}, {1200, 1700, 1900}, {1500, 1700, 1900}};
    int difficulty = 0;
    boolean menuOpen = true;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Holds -100 or -200 for the splash screens, 0 for the title, 1 for play and 7 while waiting
     * for a key between boards; setState stores any other value as given.
     */
    int state = 0;
    /**
     * 0 while playing, 1 after finishRound (paintLayer shows the done image), 2 after the last
     * life is lost (paintLayer shows the over image).
     */
    int roundState = 0;
    /**
     * Counts event 5 ticks after finishRound; it is cleared there and again when a key leaves
     * state 7.
     */
    int timerTicks = 0;
    int level = 1;
    SpriteGroup bgLayer;
    SpriteGroup sceneLayer;
    SpriteGroup frontLayerA;
    SpriteGroup frontLayerB;
    SpriteGroup enemyLayer;
    SpriteGroup itemLayer;
    SpriteGroup effectLayer;
    IntroScreen introScreen;
    Walker player;
    TileBoard tileMap;
    TiledImage labelSprites;
    TiledImage digitSprites;
    Random random = new Random(System.currentTimeMillis());
    int lives = 3;
    /**
     * Points carried over from earlier boards; the HUD and the best score both use banked plus
     * points, while points alone counts toward extra lives.
     */
    int banked = 0;
    int points = 0;
    int bestScore = 0;
    MenuCanvas menu;
    boolean ready = true;
    public static ScoreStore circusRanking = new ScoreStore("H_score1");
    public static ScoreStore skyRanking = new ScoreStore("V_score1");
    /**
     * Static and nulled right after use in resetGame, so each reset reloads the image, builds a
     * new TileBoard and then evicts the cached copy.
     */
    static Image boxesImage = null;
    Image splashImage;
    Enemy1 overlay;
    long lastPaintTime;

    public GameCanvas2(MIDlet midlet) {
        // The static screen size is captured here and later used by drawHud and paintLayer for
        // bottom-right and centred placement.
        super(midlet);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.stage = 0;
        this.bgLayer = new SpriteGroup(this);
        this.sceneLayer = new SpriteGroup(this);
        this.frontLayerA = new SpriteGroup(this);
        this.frontLayerB = new SpriteGroup(this);
        this.enemyLayer = new SpriteGroup(this);
        this.itemLayer = new SpriteGroup(this);
        this.effectLayer = new SpriteGroup(this);
        this.introScreen = new IntroScreen(this);
        this.bgLayer.add(this.introScreen);
        try {
            // labelSprites is cut into 4 frames in one row; digitSprites into 11, where frames 0
            // to 9 are digits and frame 10 is drawn between minutes and seconds in drawHud.
            this.labelSprites = new TiledImage(ImageCache.loadImage("exp2"), 4, 1);
            this.digitSprites = new TiledImage(Image.createImage("/res/numbers.png"), 11, 1);
        } catch (Exception e) {
        }

        this.labelSprites.setAnchor(Graphics.TOP | Graphics.LEFT);
        // The item order must match the case numbers in onMenuCommand: index 0 resumes, 1
        // restarts, 2 toggles the stage and is relabelled there, and 7 exits.
        String[] items = new String[]{"返回游戏", "重新游戏", "选择关卡:马戏团", "马戏团排行榜", "空之城排行榜", "游戏帮助", "客服信息", "退出游戏"};
        this.menu = new MenuCanvas(midlet, this, this, items, -6, -7);
        this.loadBestScore();
        // Only loads the first splash image; paint then schedules event 20, which leads on to the
        // second splash and the title.
        this.setState(-100);
    }

    private String formatRanking(ScoreStore scoreStore) {
        String text = "__";
        // buildLabels runs before the times, scores and names arrays are read, and exactly three
        // ranks are read, so each array needs at least three entries.
        scoreStore.buildLabels();

        for (int rank = 0; rank < 3; ++rank) {
            if (rank != 0) {
                // Entries are joined with '_' after a leading '__', the same separator convention
                // the customer info text passes to showText.
                text = text + "_";
            }

            text = text + (rank + 1) + "： " + scoreStore.times[rank] + "秒" + "  " + scoreStore.scores[rank] + "   " + scoreStore.names[rank];
        }

        return text;
    }

    /**
     * Handles menu command 1: clears counters and every layer, rebuilds the board for the current
     * stage, then re-enters play through setState(1) and closes the menu.
     */
    public final void resetGame() {
        this.menuOpen = true;
        this.lives = 3;
        this.banked = 0;
        this.points = 0;
        this.difficulty = 0;
        // With player null, setState(1) builds a new Walker for the current stage, so a stage
        // picked in the menu takes effect.
        this.player = null;
        System.gc();
        this.banked = 0;
        this.points = 0;
        this.lives = 3;
        this.level = 1;
        this.frontLayerA.children.clear();
        this.frontLayerB.children.clear();
        this.enemyLayer.children.clear();
        this.itemLayer.children.clear();
        this.effectLayer.children.clear();
        this.reset();
        if (this.level >= 1) {
            this.sceneLayer.children.clear();
            this.level = 1;
            if (boxesImage == null) {
                boxesImage = ImageCache.loadImage("boxes");
                this.tileMap = new TileBoard(this, boxesImage, 5, 5);
                ImageCache.evict("boxes");
                boxesImage = null;
                System.gc();
            }

            // Stage 0 loads board 2 and stage 1 loads board 1, the same mapping setState(0) uses.
            if (this.stage == 0) {
                this.tileMap.loadLevel(2);
            } else {
                this.tileMap.loadLevel(1);
            }

            this.sceneLayer.add(this.tileMap);
        }

        this.introScreen.showTitle();
        this.addToDraw(this.bgLayer, 0);
        this.addToDraw(this.sceneLayer, 0);
        // Event 0 repaints every 50, keeping the canvas refreshed while the new game runs.
        this.startEvent(null, 0, 50);
        this.setState(1);
        this.repaint();
        this.menu.back();
    }

    public final void onMenuCommand(int command, String label) {
        // Cleared first, so a key held while the menu was used is not seen by the game afterwards.
        this.keyMask = 0;
        switch (command) {
            case -1:
                this.stopped = false;
                this.repaint();
                return;
            case 0:
                this.menu.back();
                this.pauseEntities(false);
                this.repaint();
                return;
            case 1:
                this.resetGame();
                return;
            case 2:
                // Only the stored stage and the menu label change here; the board itself is
                // reloaded later by resetGame or setState(0).
                if (this.stage == 0) {
                    this.menu.setItem(2, "选择关卡:空之城");
                    this.stage = 1;
                } else {
                    this.menu.setItem(2, "选择关卡:马戏团");
                    this.stage = 0;
                }

                return;
            case 3:
                System.out.println(this.state);
                this.menu.showText("马戏团排行榜", this.formatRanking(circusRanking));
                return;
            case 4:
                this.menu.showText("空之城排行榜", this.formatRanking(skyRanking));
                return;
            case 5:
                this.menu.showText("游戏帮助", "豆豆超人在空之城和马戏团展开了美食之旅。游戏中动作丰富，跳跃、攻击、滑行等各种技巧灵活多变。越吃越胖的他还能做出那些高难度的跳跃动作么？数字1键：左大跳；数字3键：右大跳。数字2键/方向上键：是跳跃,数字键4、6和方向键左右为左右跑动。数字键5：旋风攻击。数字7键：左滚动；数字9键：右滚动。*号键、#号键左右滑步攻击。顶到箱子可以得到奶酪，得到奶酪加分，攻击敌人加分，得到计时器时间减少，碰到有骷髅标志的箱子会有危险。游戏分为空之城和马戏团两关，游戏通关后可以保存成绩。");
                return;
            case 6:
                this.menu.showText("客服信息", "客服电话:_(010)55500000__Email:_Service@support.example");
                return;
            case 7:
                this.menu.back();
                this.midlet.notifyDestroyed();
                return;
            default:
        }
    }

    /**
     * Each case does its setup, and then state is overwritten with newState at the end, so the
     * value assigned inside a case never survives on its own.
     */
    public final void setState(int newState) {
        switch (newState) {
            case -200:
                try {
                    this.splashImage = null;
                    // If loading fails, splashImage stays null and paint shows only the white
                    // fill.
                    this.splashImage = Image.createImage("/res/second.png");
                } catch (Exception e) {
                }
                break;
            case -100:
                try {
                    this.splashImage = Image.createImage("/res/first.png");
                } catch (Exception e) {
                }
                break;
            case 0:
                this.state = 0;
                this.banked = 0;
                this.points = 0;
                this.lives = 3;
                this.level = 1;
                this.frontLayerA.children.clear();
                this.frontLayerB.children.clear();
                this.enemyLayer.children.clear();
                this.itemLayer.children.clear();
                this.effectLayer.children.clear();
                this.reset();
                if (this.level >= 1) {
                    this.sceneLayer.children.clear();
                    this.level = 1;
                    // A new TileBoard is built on every entry to the title state, and the current
                    // stage picks which level it loads.
                    this.tileMap = new TileBoard(this, ImageCache.loadImage("boxes"), 5, 5);
                    if (this.stage == 0) {
                        this.tileMap.loadLevel(2);
                        System.out.println("after read2" + Runtime.getRuntime().freeMemory());
                    } else {
                        System.out.println("before read1" + Runtime.getRuntime().freeMemory());
                        this.tileMap.loadLevel(1);
                        System.out.println("after read1" + Runtime.getRuntime().freeMemory());
                    }

                    this.sceneLayer.add(this.tileMap);
                }

                this.introScreen.showTitle();
                this.addToDraw(this.bgLayer, 0);
                this.addToDraw(this.sceneLayer, 0);
                // Starts the repaint event 0 every 50, which the title screen relies on.
                this.startEvent(null, 0, 50);
                break;
            case 1:
                this.state = 1;
                this.menuOpen = false;
                this.points = 0;
                this.introScreen.visible = false;
                this.roundState = 0;
                // An existing Walker is reused with its events stopped; a new one is made
                // only after a reset cleared it.
                if (this.player != null) {
                    this.player.stopEvents();
                }

                if (this.player == null) {
                    this.player = new Walker(this, this.stage);
                }

                this.player.visible = true;
                // The player is paused while it is added and placed at the board's start point,
                // then unpaused at the end of the setup.
                this.pauseAll(this.player, true);
                this.enemyLayer.add(this.player);
                this.player.setPosition(this.tileMap.startX, this.tileMap.startY);
                if (this.level == 1) {
                    this.player.facingRight = true;
                } else {
                    this.player.facingRight = false;
                }

                this.tileMap.visible = true;
                // Depths: front layers 1, enemies and items 2, effects 4; the null entry at 6
                // makes paintLayer draw the HUD.
                this.addToDraw(this.frontLayerA, 1);
                this.addToDraw(this.frontLayerB, 1);
                this.addToDraw(this.enemyLayer, 2);
                this.addToDraw(this.itemLayer, 2);
                this.addToDraw(this.effectLayer, 4);
                this.addToDraw(null, 6);
                this.pauseAll(this.player, false);
                // Starts the repeating enemy update at the period DELAYS gives for the current
                // difficulty.
                this.startEvent(null, 1, DELAYS[this.difficulty]);
                break;
            case 7:
                // Intro screen state 2 is shown until a key press or event 7 calls setState(1).
                this.introScreen.state = 2;
                break;
            default:
                break;
        }

        this.state = newState;
    }

    public final void keyPressed(int keyCode) {
        // The base class runs first, so keyMask is read here only after it has handled this key.
        super.keyPressed(keyCode);
        // On the title screen, any key starts a new game; clearing player makes setState(1) build
        // a fresh Walker for the chosen stage.
        if (this.state == 0) {
            this.menuOpen = true;
            this.lives = 3;
            this.banked = 0;
            this.points = 0;
            this.difficulty = 0;
            this.player = null;
            this.setState(1);
        } else if (this.state == 7) {
            // Resetting timerTicks here keeps the level timer from counting on from the previous
            // round.
            this.timerTicks = 0;
            int index = this.itemLayer.children.size;
            while (--index >= 0) {
                ((Enemy1) this.itemLayer.children.elements[index]).visible = true;
            }

            this.setState(1);
            System.out.println("change *****************");
        } else if (this.state == 1 && (this.keyMask & 8192) != 0) {
            this.stopped = true;
            this.menu.show();
        }

    }

    /**
     * Called from finishRound. Items are hidden before the list is cleared, and the enemy layer
     * holding the player is left in place.
     */
    public final void clearEntities() {
        this.frontLayerB.children.clear();
        int index = this.itemLayer.children.size;
        while (--index >= 0) {
            ((Enemy1) this.itemLayer.children.elements[index]).visible = false;
        }

        this.itemLayer.children.clear();
        this.effectLayer.children.clear();
    }

    /**
     * Pauses every sprite in the enemy and item layers and timed events 1, 2 and 3; a false
     * argument returns without any change.
     */
    private void pauseEntities(boolean paused) {
        if (!paused) {
            return;
        }

        ObjectList enemies = this.enemyLayer.children;
        int index = enemies.size;
        while (--index >= 0) {
            this.pauseAll((Sprite2) enemies.get(index), paused);
        }

        ObjectList items = this.itemLayer.children;
        int itemIndex = items.size;
        while (--itemIndex >= 0) {
            this.pauseAll((Sprite2) items.get(itemIndex), paused);
        }

        if (this.state == 1 && !paused) {
            this.startEvent(null, 1, DELAYS[this.difficulty]);
        }

        this.pauseEvent(null, 1, paused);
        this.pauseEvent(null, 2, paused);
        this.pauseEvent(null, 3, paused);
    }

    /**
     * Runs on event 2. Both banner images are evicted so they are loaded again the next time
     * paintLayer draws them.
     */
    public final void loseLife() {
        --this.lives;
        ImageCache.evict("done");
        ImageCache.evict("over");
        if (this.lives > 0) {
            this.player.reset();
        } else {
            this.roundState = 2;
            // With points 300, banked 1200 and best 1400, the total 1500 becomes the new best and
            // is written to storage.
            if (this.points + this.banked > this.bestScore) {
                this.bestScore = this.points + this.banked;
                this.saveBestScore();
            }
        }

    }

    /**
     * Dispatches timed event ids: 0 repaint, 1 enemy update, 2 life loss, 5 level timer, 7 resume
     * from the board pause, 20 and 21 splash steps.
     */
    public final void onEvent(int event, int arg) {
        switch (event) {
            case 0:
                this.repaint();
                break;
            case 1:
                this.updateEnemies();
                break;
            case 2:
                this.loseLife();
                break;
            case 5:
                System.out.println("level up timer");
                ++this.timerTicks;
                // Runs on the 8th tick, about 1500 + 7 × 100 after finishRound starts it. Only a
                // move from level 1 to 2 resets level to 1, stops play and opens the menu. Any
                // other advance banks points, loads that board and waits in state 7 for a key.
                if (this.timerTicks == 8) {
                    this.level = this.level + 1;
                    if (this.level == 2) {
                        this.level = 1;
                        this.stopped = true;
                        this.menu.show();
                    } else {
                        this.banked = this.points;
                        this.points = 0;
                        this.tileMap.loadLevel(this.level);
                        this.sceneLayer.add(this.tileMap);
                        this.sceneLayer.add(this.introScreen);
                        this.introScreen.visible = true;
                        this.introScreen.state = 2;
                        int index = this.itemLayer.children.size;
                        while (--index >= 0) {
                            ((Enemy1) this.itemLayer.children.elements[index]).visible = false;
                        }

                        this.setState(7);
                    }
                }

                // Ticks 1 to 7 each re-arm event 5 after 100; from the 8th tick the timer stops.
                if (this.timerTicks < 8) {
                    this.startOneShot(null, 5, 100);
                    return;
                }
                break;
            case 7:
                // Same effect as a key press in state 7, except that timerTicks is not cleared.
                int index = this.itemLayer.children.size;
                while (--index >= 0) {
                    ((Enemy1) this.itemLayer.children.elements[index]).visible = true;
                }

                this.setState(1);
                System.out.println("new change");
                break;
            case 20:
                this.setState(-200);
                this.repaint();
                break;
            case 21:
                this.setState(0);
                this.repaint();
                break;
            default:
                break;
        }

    }

    /**
     * Walks the item list backwards so removeAt does not shift entries that have not been visited
     * yet.
     */
    private void updateEnemies() {
        ObjectList items = this.itemLayer.children;
        int index = items.size;

        while (--index >= 0) {
            Enemy1 enemy = (Enemy1) items.elements[index];
            // An enemy whose box, shifted by its view offset, no longer overlaps the board
            // rectangle is removed without scoring.
            if (!ImageCache.rectsOverlap(0, 0, this.tileMap.width, this.tileMap.height, enemy.x + enemy.view.offsetX, enemy.y + enemy.view.offsetY, enemy.width, enemy.height)) {
                items.removeAt(index);
                continue;
            }

            // A hit enemy is removed and its damage value is added through addScore, which can
            // also award a life.
            if (enemy.hit) {
                items.removeAt(index);
                if (enemy.hit) {
                    this.addScore(enemy.damage);
                }
                continue;
            }

            if (!this.player.frozen && enemy.collidesWith(this.player, true)) {
                // the player is only hurt when no attack move is in progress
                if (!this.player.cheering && this.player.cheerTicks == 0 && !this.player.turning && this.player.turnTicks == 0 && !this.player.rising && this.player.fallCounter == 0) {
                    enemy.update();
                    // The second argument is true when the enemy is left of the player; the enemy
                    // still updates before the player takes 1000.
                    this.player.takeHit(1000, enemy.x < this.player.x);
                    continue;
                }

                // When the player is in an attack move, the enemy takes the 1000 instead, and a
                // later pass removes it once it is marked hit.
                enemy.takeDamage(1000);
                continue;
            }

            if (enemy.isVisible()) {
                enemy.update();
            }
        }
    }

    /**
     * A lower elapsed time than the last ranked time qualifies, and the display switches to the
     * name form for entry.
     */
    private void checkQualify() {
        if (this.stage == 0) {
            if (this.player.elapsedSeconds < circusRanking.getLastTime()) {
                Display.getDisplay(Squirrel.instance).setCurrent(Squirrel.nameForm);
            }
        } else if (this.player.elapsedSeconds < skyRanking.getLastTime()) {
            Display.getDisplay(Squirrel.instance).setCurrent(Squirrel.nameForm);
        }

    }

    /**
     * Stops the player and enemy updates, shows the done banner through roundState 1, offers
     * ranking entry, then starts the level timer event 5 after 1500.
     */
    public final void finishRound() {
        this.player.stopEvents();
        this.player.setAction(0);
        this.player.visible = false;
        this.roundState = 1;
        this.clearEntities();
        this.stopEvent(null, 1);
        this.player.visible = false;
        this.timerTicks = 0;
        this.checkQualify();
        this.startOneShot(null, 5, 1500);
    }

    /**
     * Extra lives are detected by the 5000 remainder wrapping. For example, 4900 plus 200 gives
     * 5100, whose remainder 100 is below 4900, so one life is added. Adding exactly 5000 to 4900
     * leaves the remainder at 4900 and adds none.
     */
    public final void addScore(int amount) {
        int previousPoints = this.points;
        this.points += amount;
        // The result is discarded; the call only advances the shared generator.
        this.random.nextInt();
        // an extra life for every 5000 points, up to five lives
        if (previousPoints % 5000 > this.points % 5000 && this.lives < 5) {
            ++this.lives;
        }
    }

    public final void drawHud(Graphics graphics) {
        this.labelSprites.paintFrame(graphics, 2, screenWidth - 32, screenHeight - 20);
        // Lives take a single digit frame, so 10 or more draws no number.
        if (this.lives < 10) {
            this.digitSprites.paintFrame(graphics, this.lives, screenWidth - 16, screenHeight - 12);
        }

        this.labelSprites.paintFrame(graphics, 3, 60, 0);
        // Only the three lowest digits are drawn, right to left at x 40, 33 and 26, so a total of
        // 1234 shows 234.
        int score = this.banked + this.points;

        for (int digit = 0; digit < 3; ++digit) {
            this.digitSprites.paintFrame(graphics, score % 10, 40 - digit * 7, 2);
            score /= 10;
        }

        // elapsedSeconds 125 shows minutes 02 at x 83/90 and seconds 05 at x 103/110.
        // Minutes above 99 lose their leading digits.
        int minutes = this.player.elapsedSeconds / 60;
        int seconds = this.player.elapsedSeconds % 60;
        this.digitSprites.paintFrame(graphics, 10, 96, 2);

        for (int digit = 0; digit < 2; ++digit) {
            this.digitSprites.paintFrame(graphics, minutes % 10, 90 - digit * 7, 2);
            this.digitSprites.paintFrame(graphics, seconds % 10, 110 - digit * 7, 2);
            minutes /= 10;
            seconds /= 10;
        }

        graphics.setColor(0);
    }

    /**
     * Splash states fill white and centre the image. -100
     * schedules event 20 after 1200, which moves to -200. -200 schedules event 21 after 1000,
     * which moves to the title state 0.
     */
    public final void paint(Graphics graphics) {
        if (this.state != -100 && this.state != -200) {
            // Play states hand drawing to the base paint, which draws the registered layers.
            this.lastPaintTime = System.currentTimeMillis();
            super.paint(graphics);
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            // A repaint after the second splash image was dropped shows the white fill alone.
            if (this.splashImage != null) {
                graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Each splash paint schedules its follow-up event: 20 after 1200 for the first screen,
            // 21 after 1000 for the second.
            if (this.state == -100) {
                this.startOneShot(null, 20, 1200);
            } else {
                this.startOneShot(null, 21, 1000);
                // The second splash image is dropped as soon as it has been drawn, to free memory
                // before the title state.
                this.splashImage = null;
                System.gc();
            }

        }
    }

    /**
     * Only depth 6 is handled. It draws the top label frame and the HUD, then the done or over
     * banner according to roundState.
     */
    public final void paintLayer(Graphics graphics, int layer) {
        switch (layer) {
            case 6:
                graphics.setColor(16777215);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                this.labelSprites.paintFrame(graphics, 0, 0, 0);
                this.drawHud(graphics);
                if (this.roundState == 1) {
                    graphics.drawImage(ImageCache.loadImage("done"), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(4095);
                }

                if (this.roundState == 2) {
                    graphics.setColor(0);
                    graphics.drawImage(ImageCache.loadImage("over"), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (this.roundState == 1 && this.timerTicks <= 8 && this.timerTicks != 0) {
                    graphics.drawImage(ImageCache.loadImage("done"), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            default:
        }
    }

    /**
     * Reads the best score that saveBestScore keeps in record 1; without the store it stays 0.
     */
    final void loadBestScore() {
        RecordStore store = null;

        try {
            // Opening with create set to false throws when nothing has been saved yet; that case
            // is silent and bestScore keeps 0.
            store = RecordStore.openRecordStore("Mouse.score", false);
            this.bestScore = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    final void saveBestScore() {
        RecordStore store = null;

        try {
            try {
                // Deleting and then recreating the store makes addRecord produce record ID 1, the
                // ID that loadBestScore reads.
                RecordStore.deleteRecordStore("Mouse.score");
            } catch (RecordStoreNotFoundException e) {
            }

            store = RecordStore.openRecordStore("Mouse.score", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // The score is written as a single big-endian int through DataOutputStream, matching
            // readInt in loadBestScore.
            output.writeInt(this.bestScore);
            output.close();
            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }

        }

    }
}
