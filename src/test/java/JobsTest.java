/*
 * Each test drives the game through Play alone: it starts from Play.mainMenu (the first two tests
 * restart by hand), sends key presses, runs 80 ms frames, and asserts on the static fields of
 * MainCanvas and GameControls. The MIDlet is started only once, by the first Play.start call, so
 * static fields and the record store carry over from test to test. NAME_ASCENDING sorts the job
 * names by their digits, and lastJobExit sorts after all of them because 'l' follows 'j'.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of the game, played from the start with key presses. Exit ends the MIDlet, so
 * it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    @Test
    public void job01StartUp() throws Exception {
        Play.start();
        Play.restart();
        StringBuffer seen = new StringBuffer();
        // Each new state above 1 is logged once for as long as it lasts, so the states 3, 3, 2,
        // 50, 4 give " 3 2 50 4". The loop ends when state 5 arrives, or after 400 frames.
        for (int i = 0; i < 400 && Play.state() != 5; i++) {
            if (Play.state() > 1 && !seen.toString().endsWith(" " + Play.state())) {
                seen.append(" " + Play.state());
            }
            Play.frames(1);
            // && binds tighter than ||. Fire is pressed at question step 1 of state 50, and in
            // state 4 only once its first frame has run and resetFlag is clear.
            if (Play.state() == 50 && GameControls.questionStep == 1 || Play.state() == 4 && !MainCanvas.resetFlag) {
                Play.press(Play.FIRE);
            }
        }
        assertEquals(" 3 2 50 4", seen.toString());
        // State 5 may already be current here; until still runs at least one more frame before it
        // reports it.
        assertTrue(Play.until(5, 50));
        assertEquals(MainCanvas.textTable[71].length() > 0, true);
        // A jar's stream may return fewer bytes than asked in one read or skip.
        byte[] whole = MainCanvas.readResource(3, true);
        MainCanvas.resGroup = 1;
        // Every read and skip is capped at 100 bytes, so the second readResource matches the first
        // only if it keeps reading and skipping until it has everything it asked for.
        MainCanvas.stream = new FilterInputStream(MainCanvas.class.getResourceAsStream("/SPRITES_COMMON")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }

            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 100));
            }
        };
        assertArrayEquals(whole, MainCanvas.readResource(3, true));
    }

    @Test
    public void job02SoundSetting() throws Exception {
        Play.start();
        Play.restart();
        Play.until(50, 200);
        // The answer keys are ignored until the question has moved past step 0.
        while (GameControls.questionStep == 0) {
            Play.frames(1);
        }
        // Down then fire picks the second option, and the assert after state 4 shows that this
        // option leaves sound off.
        Play.press(Play.DOWN, Play.FIRE);
        Play.until(4, 100);
        assertFalse(MainCanvas.soundOn);
        Play.press(Play.FIRE);
        Play.until(5, 200);
        Play.pick(3);
        assertTrue(Play.until(11, 20));
        Play.frames(2);
        // Before the toggle, the item reads textTable 20 + 22; after fire it reads 20 + 21, and
        // sound is on.
        assertEquals(MainCanvas.textTable[20] + MainCanvas.textTable[22], MainCanvas.scratchStrings[4]);
        Play.press(Play.FIRE);
        assertTrue(MainCanvas.soundOn);
        assertEquals(MainCanvas.textTable[20] + MainCanvas.textTable[21], MainCanvas.scratchStrings[4]);
    }

    @Test
    public void job03MainMenu() throws Exception {
        Play.mainMenu();
        assertEquals(7, MainCanvas.cursorCount);
        assertEquals(MainCanvas.textTable[8], MainCanvas.scratchStrings[4]);
        assertEquals(MainCanvas.textTable[84], MainCanvas.scratchStrings[10]);
        // From cursor 0, six presses reach 6, so the seventh shows the cursor stops at the last
        // item instead of wrapping.
        Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals(6, MainCanvas.cursor);
        // the three-row list has scrolled to its last rows
        assertEquals(4, MainCanvas.scratchInts[0]);
        // Four presses up from 6 give 2, above the old top row 4, so the list top follows the
        // cursor to 2.
        Play.press(Play.UP, Play.UP, Play.UP, Play.UP);
        assertEquals(2, MainCanvas.cursor);
        assertEquals(2, MainCanvas.scratchInts[0]);
    }

    /**
     * Plays the arithmetic puzzle up to its answer sub-state and answers it
     * @param right pick the right option, else the one after it
     */
    static void answerArithmetic(boolean right) {
        Play.subState(5);
        // the selection starts on option 1
        Play.choose(1, (MainCanvas.scratchInts[28] + (right ? 0 : 1)) % 4, 4);
    }

    @Test
    public void job04Practice() throws Exception {
        Play.mainMenu();
        // the saved short of a new game limits only the random pick: down reaches the second game
        MainCanvas.setShort(321, 585);
        Play.practice(1, 1, 0);
        // practice(1, 1, 0) waits for state 14 + 1 * 2 + 1 = 17.
        assertEquals(17, Play.state());
        assertEquals(1, MainCanvas.modeType);
        answerArithmetic(true);
        assertEquals(1, MainCanvas.rightCount);
        answerArithmetic(false);
        assertEquals(1, MainCanvas.wrongCount);
        int score = MainCanvas.roundScore;
        assertTrue(score > 0);
        // timeUp moves elapsedMs past the limit. The 80 frames after it give the results time to
        // be saved before the record is read.
        Play.timeUp(12);
        Play.frames(80);
        // best score of category 1, game 1, difficulty 0, and its rank
        assertEquals(score, MainCanvas.getInt(175 + 4 * (1 * 6 + 1 * 3 + 0)));
        assertEquals(MainCanvas.getRank(score), MainCanvas.getByte(332 + 1 * 6 + 1 * 3 + 0));
        Play.press(Play.FIRE);
        assertTrue(Play.until(5, 100));
        // the random pick draws only sub-levels whose bits are set: 585 sets sub-level 0 alone
        Play.pick(1);
        // The pick is drawn eight times in a row, so a sub-level other than 0 would have several
        // chances to show.
        for (int i = 0; i < 8; i++) {
            Play.press(Play.DOWN, Play.DOWN, Play.FIRE);
            assertEquals(0, MainCanvas.subLevelIdx);
            Play.press(Play.SOFT_RIGHT);
        }
    }

    @Test
    public void job05DailyTest() throws Exception {
        Play.mainMenu();
        int records = MainCanvas.saveData[316];
        // the first category has been played 255 times: its byte has wrapped round
        MainCanvas.saveData[317] = (byte) 255;
        int[] plays = new int[4];
        for (int category = 0; category < 4; category++) {
            // saveData holds signed bytes, so the 255 written above reads back as -1.
            plays[category] = MainCanvas.saveData[317 + category];
        }
        Play.pick(0);
        for (int category = 0; category < 4; category++) {
            // A count of -1 has bit 0 set, so category 0 expects state 14 + 0 + 1 = 15. Each
            // category's even or odd count picks between its two games.
            assertTrue(Play.until(14 + category * 2 + (plays[category] & 1), 100));
            assertEquals(0, MainCanvas.modeType);
            assertEquals(60, MainCanvas.timeLimit);
            // the help page opens the round; a key starts the countdown
            assertEquals(0, MainCanvas.subState);
            Play.press(Play.FIRE);
            assertEquals(2, MainCanvas.subState);
            // The byte cast makes the wrap visible: -1 + 1 gives 0, the byte the game stores after
            // 255.
            assertEquals((byte) (plays[category] + 1), MainCanvas.saveData[317 + category]);
            // Only the fourth category's time-up leads to state 13; the first three go on to the
            // next category.
            Play.timeUp(category < 3 ? 6 : 13);
        }
        assertEquals(records + 1, MainCanvas.saveData[316]);
        // Fire is pressed at most 20 times to page through state 13, which must then give way to
        // state 7.
        for (int i = 0; i < 20 && Play.state() == 13; i++) {
            Play.press(Play.FIRE);
        }
        assertEquals(7, Play.state());
        Play.press(Play.SOFT_LEFT);
        assertTrue(Play.until(5, 100));
    }

    @Test
    public void job07PauseMenu() throws Exception {
        Play.mainMenu();
        Play.practice(1, 1, 0);
        answerArithmetic(true);
        // Soft left from the round opens state 26, and fire resumes state 17 with the right answer
        // still counted.
        Play.press(Play.SOFT_LEFT);
        assertEquals(26, Play.state());
        Play.press(Play.FIRE);
        assertEquals(17, Play.state());
        assertEquals(1, MainCanvas.rightCount);
        // sound on and off
        Play.press(Play.SOFT_LEFT);
        boolean sound = MainCanvas.soundOn;
        // The fourth item of the pause menu, three steps down, toggles sound.
        Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals(!sound, MainCanvas.soundOn);
        // help at the current game, and back to the pause menu
        Play.press(Play.DOWN, Play.FIRE);
        assertTrue(Play.until(9, 5));
        // The help page for category 1, game 1 must be shown: textTable 57 + 2 * 1 + 1, which
        // helpState maps to helpTexts 16 + 2 * a + b.
        assertEquals(MainCanvas.textTable[57 + 1 * 2 + 1], GameControls.helpTexts[16 + 2 * GameControls.helpState[0] + GameControls.helpState[1]]);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(26, Play.state());
        // main menu, after a confirm answered no
        Play.press(Play.UP, Play.UP, Play.FIRE);
        assertEquals(27, Play.state());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(26, Play.state());
        // restart this round, after a confirm: the puzzle starts again from message 0
        Play.press(Play.UP, Play.FIRE, Play.SOFT_LEFT);
        assertTrue(Play.until(17, 5));
        assertEquals(0, MainCanvas.elapsedMs);
        assertEquals(0, MainCanvas.rightCount);
        assertEquals(0, MainCanvas.roundScore);
        // the canvas being hidden pauses the round; main menu from there
        Play.frames(60);
        GloftBRBO.gameCanvas.hideNotify();
        GloftBRBO.gameCanvas.showNotify();
        Play.frames(1);
        assertEquals(26, Play.state());
        Play.press(Play.DOWN, Play.DOWN, Play.FIRE, Play.SOFT_LEFT);
        assertTrue(Play.until(5, 100));
    }

    @Test
    public void job08HistoryChart() throws Exception {
        Play.mainMenu();
        Play.pick(2);
        assertEquals(7, Play.state());
        assertEquals(5, MainCanvas.subState);
        // The chart opens on sub-state 5, and right wraps it to 0. Left twice goes 0 to 5 to 4, so
        // the sub-states cycle through 0 to 5.
        Play.press(Play.RIGHT);
        assertEquals(0, MainCanvas.subState);
        Play.press(Play.LEFT, Play.LEFT);
        assertEquals(4, MainCanvas.subState);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, Play.state());
    }

    @Test
    public void job09Settings() throws Exception {
        Play.mainMenu();
        MainCanvas.setByte(20, 0);
        // A nonzero best score is written first, so the reset below can be seen.
        MainCanvas.setInt(175, 1234);
        Play.pick(3);
        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(27, Play.state());
        // Soft right at the confirm in state 27 keeps the data. Fire then soft left accepts,
        // clearing offset 175 and restoring 585 at offset 321.
        Play.press(Play.SOFT_RIGHT);
        assertEquals(11, Play.state());
        assertEquals(1234, MainCanvas.getInt(175));
        Play.press(Play.FIRE, Play.SOFT_LEFT);
        assertEquals(11, Play.state());
        assertEquals(0, MainCanvas.getInt(175));
        assertEquals(585, MainCanvas.getShort(321));
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, Play.state());
    }

    @Test
    public void job10About() throws Exception {
        Play.mainMenu();
        Play.pick(4);
        assertEquals(10, Play.state());
        // The version text must be filled in, with no unfilled placeholder left.
        assertTrue(MainCanvas.scratchStrings[0].indexOf("1.0.0") >= 0);
        assertTrue(MainCanvas.scratchStrings[0].indexOf("x.x.x") < 0);
        Play.frames(5);
        // Five frames on, the about text has scrolled.
        assertTrue(GameControls.scrollOffset > 0);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, Play.state());
    }

    @Test
    public void job11Help() throws Exception {
        Play.mainMenu();
        Play.pick(5);
        assertEquals(9, Play.state());
        // Right twice and right once more, with a down between them, end on helpState {2, 1}:
        // category 2, game 1.
        Play.press(Play.RIGHT, Play.RIGHT, Play.DOWN, Play.RIGHT);
        assertEquals(2, GameControls.helpState[0]);
        assertEquals(1, GameControls.helpState[1]);
        assertEquals(MainCanvas.textTable[57 + 2 * 2 + 1], GameControls.helpTexts[16 + 2 * 2 + 1]);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, Play.state());
    }

    @Test
    public void job13SavedProgress() throws Exception {
        Play.mainMenu();
        MainCanvas.setInt(175, 4321);
        // pauseApp must store the save data, because zeroing the value in memory and restarting
        // brings 4321 back.
        GloftBRBO.instance.pauseApp();
        MainCanvas.setInt(175, 0);
        Play.mainMenu();
        assertEquals(4321, MainCanvas.getInt(175));
        // with no record store, the defaults are written
        javax.microedition.rms.RecordStore.deleteRecordStore("/brain.sav");
        Play.mainMenu();
        assertEquals(0, MainCanvas.getInt(175));
        assertEquals(585, MainCanvas.getShort(321));
    }

    @Test
    public void job14Cheat() throws Exception {
        Play.mainMenu();
        // The characters are sent as key codes; the sequence 1, 3, 6, 9 turns cheat mode on and
        // sets all twelve bits of offset 321.
        Play.press('1', '3', '6', '9');
        assertTrue(MainCanvas.cheatMode);
        assertEquals(0xfff, MainCanvas.getShort(321));
        // 6 is also a right key: back to the first item
        Play.press(Play.UP);
        Play.practice(1, 1, 0);
        Play.subState(5);
        // In cheat mode, '*' counts a right answer and '#' a wrong one, without choosing an
        // option.
        Play.press('*');
        assertEquals(1, MainCanvas.rightCount);
        Play.subState(5);
        Play.press('#');
        assertEquals(1, MainCanvas.wrongCount);
        // Holding '0' for six frames lets it repeat, and the round then ends in state 12.
        Play.hold('0', 6);
        assertTrue(Play.until(12, 100));
        Play.frames(80);
        Play.press(Play.FIRE);
        Play.until(5, 100);
        // The same sequence pressed again turns cheat mode off.
        Play.press('1', '3', '6', '9');
        assertFalse(MainCanvas.cheatMode);
    }

    @Test
    public void lastJobExit() throws Exception {
        Play.mainMenu();
        Play.pick(6);
        // Exit asks in state 27. Soft right returns to state 5, and bit 0 of stateFlags stays set
        // until exit is confirmed.
        assertEquals(27, Play.state());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, Play.state());
        assertEquals(1, MainCanvas.stateFlags & 1);
        Play.press(Play.FIRE, Play.SOFT_LEFT);
        assertEquals(0, MainCanvas.stateFlags & 1);
        // The MIDlet shuts down on its own thread, so the test polls for up to 100 × 20 ms = 2 s
        // for gameCanvas to be cleared.
        for (int i = 0; i < 100 && GloftBRBO.gameCanvas != null; i++) {
            Thread.sleep(20);
        }
        assertNull(GloftBRBO.gameCanvas);
    }
}
