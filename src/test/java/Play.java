import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, then plays it frame by frame: the test
 * thread runs MainCanvas.updateFrame on an offscreen 128x128 Graphics, 80 ms a frame, and presses
 * keys on the canvas as the host would.
 */
public final class Play {
    /**
     * The key codes the canvas gets from the host for these keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The keys of the puzzles' direction codes: 0 up, 1 right, 2 down, 3 left */
    public static final int[] DIRECTIONS = {UP, RIGHT, DOWN, LEFT};

    private static Graphics graphics;

    /**
     * Starts the MIDlet and takes its frames over, then starts the game again from initGame.
     */
    public static synchronized void start() throws Exception {
        // The MIDlet is started once per test run; later calls only return.
        if (graphics != null) {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "GloftBRBO.jad", "GloftBRBO"});
        // This waits up to 200 * 50 ms for the MIDlet to make its canvas.
        for (int i = 0; i < 200 && GloftBRBO.gameCanvas == null; i++) {
            Thread.sleep(50);
        }
        // Another displayable takes the screen, so the MIDlet's own loop no longer paints the canvas.
        GloftBRBO.display.setCurrent(new Form(""));
        Thread.sleep(300);
        MainCanvas.stateFlags &= ~2;
        // This matches the 128x128 clip drawTextPage restores.
        graphics = Image.createImage(128, 128).getGraphics();
        restart();
    }

    /**
     * Starts the game again from initGame. loadData reads the common data once from where the
     * last read stopped, so the read offset goes back to the start first.
     */
    public static void restart() {
        MainCanvas.readOffset = 0;
        MainCanvas.initGame();
    }

    /**
     * Starts the game again from initGame, answers the sound question with its first option and
     * leaves the title splash: the main menu is then current
     */
    public static void mainMenu() throws Exception {
        start();
        restart();
        until(50, 200);
        while (GameControls.questionStep == 0) {
            frames(1);
        }
        press(FIRE);
        until(4, 200);
        press(FIRE);
        until(5, 200);
        frames(2);
    }

    /**
     * Moves the main menu cursor down to an item and picks it
     */
    public static void pick(int item) {
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the main menu, picks practice, a category, a game and a difficulty, and runs the frames
     * up to the puzzle's first frame
     */
    public static void practice(int category, int game, int difficulty) {
        pick(1);
        // Categories sit two to a row: an odd category is one right, and category >> 1 gives the
        // rows down. Category 3 is right, then down.
        if ((category & 1) != 0) {
            press(RIGHT);
        }
        for (int i = 0; i < category >> 1; i++) {
            press(DOWN);
        }
        press(FIRE);
        pick(game);
        pick(difficulty);
        // A game's state is 14 + 2 * category + game.
        until(14 + category * 2 + game, 100);
    }

    /**
     * Runs the frames until the round's time is up, the time-up box has closed and the next
     * state has had its first frame
     */
    public static void timeUp(int next) {
        // One ms past the limit: a 60 s limit gives 60001.
        MainCanvas.elapsedMs = MainCanvas.timeLimit * 1000 + 1;
        until(next, 200);
    }

    public static int state() {
        return MainCanvas.eventQueue[MainCanvas.queueHead];
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Every frame reports exactly 80 ms, so timed states go the same way on each run.
            MainCanvas.frameDelta = 80;
            MainCanvas.updateFrame(graphics);
        }
    }

    /**
     * Runs frames until the state is current and has had its first frame
     * @return true when it was reached
     */
    public static boolean until(int state, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            frames(1);
            if (state() == state && !MainCanvas.resetFlag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs frames until the puzzle reaches a sub-state, at most 300
     */
    public static void subState(int subState) {
        for (int i = 0; i < 300 && MainCanvas.subState != subState; i++) {
            frames(1);
        }
        org.junit.Assert.assertEquals(subState, MainCanvas.subState);
    }

    /**
     * Moves a cursor that steps right over n options, wrapping, from one option to another, and
     * presses fire
     */
    public static void choose(int from, int to, int n) {
        // from and to must lie in 0 to n - 1. From 3 to 1 with n 4 takes 2 rights.
        for (int i = 0; i < (to - from + n) % n; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /**
     * Presses and releases a key, then runs the frame that reads it and one more
     */
    public static void press(int key) {
        // Both key events come before the frames, so the first frame sees a full press.
        GloftBRBO.gameCanvas.keyPressed(key);
        GloftBRBO.gameCanvas.keyReleased(key);
        frames(2);
    }

    /**
     * Holds a key down for some frames, long enough for it to repeat
     */
    public static void hold(int key, int n) {
        GloftBRBO.gameCanvas.keyPressed(key);
        frames(n);
        GloftBRBO.gameCanvas.keyReleased(key);
        frames(1);
    }

    public static void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }
}
