/*
 * Runs the game's rules through the statics that MainCanvas shares with the MIDlet: scoring and
 * level steps, state queue, save bytes, answer history, text lookup, resource loading, puzzle
 * grids and cursor movement. The tests call the same statics and are not isolated from each other,
 * so several put back what they change through Play.restart, resetSave or plain assignments.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running MIDlet's own statics.
 */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class, so every test starts from the statics left by the main menu and
        // by the tests before it.
        Play.mainMenu();
    }

    /**
     * A practice round of the arithmetic puzzle at difficulty 0, as initRound sets it up
     * @return where the puzzle's row starts in the balance table
     */
    static int practiceRound() {
        // The round's state, 17, goes into the queue slot at the head before initRound runs.
        MainCanvas.eventQueue[MainCanvas.queueHead] = 17;
        MainCanvas.modeType = 1;
        MainCanvas.tierIdx = 0;
        MainCanvas.initRound();
        // From the tests below: row to row+2 hold the daily test steps for each third of the level
        // range, row+3 the practice step and row+6 the score of a right answer.
        return 3 + MainCanvas.balanceTable[1] + MainCanvas.balanceTable[2] * 3;
    }

    /**
     * Answers with an answer time between the fast and the slow bound
     */
    static void answer(boolean right) {
        // An answer time between the two bounds gives answerSpeed 0, so the step comes out
        // unscaled.
        MainCanvas.answerTime = (MainCanvas.thresholdLo + MainCanvas.thresholdHi) / 2;
        MainCanvas.registerAnswer(right);
    }

    @Test
    public void registerAnswerStepsLevelAndScore() {
        int row = practiceRound();
        int step = MainCanvas.balanceTable[row + 3];
        answer(true);
        assertEquals(step, MainCanvas.levelProgress);
        // The level is the progress divided by 10: a step of 25 gives level 2.
        assertEquals(step / 10, MainCanvas.level);
        assertEquals(0, MainCanvas.answerSpeed);
        assertEquals(MainCanvas.balanceTable[row + 6], MainCanvas.roundScore);
        // a fast answer scales the step and the score
        MainCanvas.answerTime = 0;
        // An answer time of 0 counts as fast, and the progress grows by the step plus
        // balanceTable[3] percent of it: a step of 20 with 50 there adds 30.
        MainCanvas.registerAnswer(true);
        assertEquals(1, MainCanvas.answerSpeed);
        assertEquals(step + MainCanvas.balanceTable[3] * step / 100, MainCanvas.levelProgress);
        // a slow one too
        int delta = MainCanvas.levelProgress;
        MainCanvas.answerTime = MainCanvas.thresholdHi + 1;
        // Past thresholdHi the answer is slow, and only balanceTable[4] percent of the step is
        // added, with no full step.
        MainCanvas.registerAnswer(true);
        assertEquals(-1, MainCanvas.answerSpeed);
        assertEquals(delta + MainCanvas.balanceTable[4] * step / 100, MainCanvas.levelProgress);
        // a wrong answer steps back, ends the streak and never takes the score below 0
        MainCanvas.roundScore = 1;
        answer(false);
        assertEquals(0, MainCanvas.roundScore);
        assertEquals(0, MainCanvas.streak);
        assertEquals(1, MainCanvas.wrongCount);
        // The wrong answer takes off exactly one unscaled step, and the score of 1 is held at 0
        // rather than going to -1.
        assertEquals(delta + MainCanvas.balanceTable[4] * step / 100 - step, MainCanvas.levelProgress);
    }

    @Test
    public void streaksOfFiveTenAndFifteenRaiseTheStep() {
        int row = practiceRound();
        int step = MainCanvas.balanceTable[row + 3];
        // A streak of 4, 9 or 14 before the measured answer makes that answer the fifth, tenth or
        // fifteenth in a row.
        int[] tiers = {4, 9, 14};
        for (int t = 0; t < 3; t++) {
            while (MainCanvas.streak < tiers[t]) {
                answer(true);
            }
            MainCanvas.level = 0;
            int before = MainCanvas.levelProgress;
            answer(true);
            // The measured gain is balanceTable[5], [6] or [7] percent of the step, since the
            // answer time is mid-range and adds no speed scaling.
            assertEquals(MainCanvas.balanceTable[5 + t] * step / 100, MainCanvas.levelProgress - before);
        }
    }

    @Test
    public void dailyTestStepsByLevelThird() {
        practiceRound();
        // Mode 0 is the daily test; the row is recomputed just as practiceRound does.
        MainCanvas.modeType = 0;
        int row = 3 + MainCanvas.balanceTable[1] + MainCanvas.balanceTable[2] * 3;
        int[] levels = {10, 50, 90};
        for (int third = 0; third < 3; third++) {
            MainCanvas.level = (byte) levels[third];
            MainCanvas.levelProgress = 0;
            answer(true);
            // Levels 10, 50 and 90 fall into different thirds, so the step comes from row, row+1
            // and row+2 in turn.
            assertEquals(MainCanvas.balanceTable[row + third], MainCanvas.levelProgress);
        }
    }

    @Test
    public void setLevelKeepsTheRoundsRange() {
        // a round of difficulty 2 starts at level 66, with the answer time bounds of that level
        MainCanvas.level = 0;
        MainCanvas.tierIdx = 2;
        MainCanvas.initRound();
        assertEquals(66, MainCanvas.level);
        // The fast bound is interpolated between its limits by level: with 200 and 800 as limits,
        // level 66 gives 200 + 66 * 600 / 100 = 596.
        assertEquals(MainCanvas.fastThresholdMin + 66 * (MainCanvas.fastThresholdMax - MainCanvas.fastThresholdMin) / 100, MainCanvas.thresholdLo);
        practiceRound();
        // setLevel clamps to the range of the current round: 200 is held at maxLevel, -300 at
        // minLevel.
        MainCanvas.setLevel(200);
        assertEquals(MainCanvas.maxLevel, MainCanvas.level);
        MainCanvas.setLevel(-300);
        assertEquals(MainCanvas.minLevel, MainCanvas.level);
        // Lowering maxLevel narrows the clamp at once, so 120 comes out as 99.
        MainCanvas.maxLevel = 99;
        MainCanvas.setLevel(120);
        assertEquals(99, MainCanvas.level);
    }

    @Test
    public void stateQueue() {
        MainCanvas.queueHead = 5;
        MainCanvas.queueTail = 5;
        MainCanvas.queueSize = 0;
        // a state pushed with the flag is preceded by 1 (free) and 0 (load); peekEvent skips them
        assertTrue(MainCanvas.pushEvent(9, true));
        // One flagged push fills three slots, 5 to 7: 1, 0, then the state, while peekEvent still
        // returns 9.
        assertEquals(1, MainCanvas.eventQueue[5]);
        assertEquals(0, MainCanvas.eventQueue[6]);
        assertEquals(9, MainCanvas.eventQueue[7]);
        assertEquals(9, MainCanvas.peekEvent());
        assertTrue(MainCanvas.hasEvent());
        // a state put in front goes into the slot before the head
        assertTrue(MainCanvas.pushEventFront(26));
        // The front slot is the one below index 5 where the queue started.
        assertEquals(26, MainCanvas.eventQueue[4]);
        assertTrue(MainCanvas.pushedFlag);
        MainCanvas.pushedFlag = false;
        // One call sets both skipFlag and skipReq, and the test clears them itself.
        MainCanvas.requestSkip();
        assertTrue(MainCanvas.skipFlag && MainCanvas.skipReq);
        MainCanvas.skipFlag = MainCanvas.skipReq = false;
        // clearQueue keeps only the head
        MainCanvas.clearQueue();
        // Clearing leaves the tail one past the head, so peekEvent has nothing to return and gives
        // -1.
        assertEquals(6, MainCanvas.queueTail);
        assertEquals(-1, MainCanvas.peekEvent());
        // 32 slots hold 31 states
        int pushed = 0;
        while (MainCanvas.pushEvent(5, false)) {
            pushed++;
        }
        // With the kept head using one slot, 30 more pushes fit before pushEvent returns false,
        // and then pushEventFront fails too.
        assertEquals(30, pushed);
        assertFalse(MainCanvas.pushEventFront(26));
        // Puts the queue back into a usable state for the tests after this one.
        Play.restart();
    }

    @Test
    public void saveLayout() {
        MainCanvas.setShort(10, 0x1234);
        // Values are stored low byte first: 0x1234 puts 0x34 at byte 10 and 0x12 at byte 11.
        assertEquals(0x34, MainCanvas.saveData[10]);
        assertEquals(0x12, MainCanvas.saveData[11]);
        MainCanvas.setInt(12, 0x12345678);
        assertEquals(0x78, MainCanvas.saveData[12]);
        assertEquals(0x12, MainCanvas.saveData[15]);
        assertEquals(0x12345678, MainCanvas.getInt(12));
        // a reset keeps bytes 0..20 and unlocks the starting games
        MainCanvas.saveData[20] = 7;
        MainCanvas.saveData[21] = 9;
        // resetSave(false) keeps bytes up to 20 but clears 21, then writes 585 as a short at byte
        // 321.
        MainCanvas.resetSave(false);
        assertEquals(7, MainCanvas.saveData[20]);
        assertEquals(0, MainCanvas.saveData[21]);
        assertEquals(585, MainCanvas.getShort(321));
        MainCanvas.saveData[20] = 0;
    }

    @Test
    public void historyDropsTheOldestRecordWhenFull() {
        // Byte 316 holds the record count and bytes 276 to 315 hold eight records of five bytes
        // each, so the history is full.
        MainCanvas.saveData[316] = 8;
        for (int i = 276; i < 316; i++) {
            MainCanvas.saveData[i] = (byte) i;
        }
        for (int i = 0; i < 4; i++) {
            MainCanvas.saveData[271 + i] = (byte) (10 * (i + 1));
        }
        // With the history full, every record moves down five bytes, so byte 276 gets what was at
        // 281, and the new record takes bytes 311 to 315.
        GameControls.testResultScreen(0);
        assertEquals(8, MainCanvas.saveData[316]);
        assertEquals((byte) 281, MainCanvas.saveData[276]);
        assertEquals((byte) 315, MainCanvas.saveData[310]);
        assertEquals(10, MainCanvas.saveData[311]);
        assertEquals(40, MainCanvas.saveData[314]);
        // The new record holds the four bytes from 271 to 274 and then 25.
        assertEquals(25, MainCanvas.saveData[315]);
        MainCanvas.resetSave(false);
    }

    @Test
    public void textTableDecoding() {
        byte[] table = {2, 0, 2, 0, 0, 0, 2, 'a', 0, 'b', 'c', 0};
        assertEquals(2, MainCanvas.readInt(table));
        assertEquals("a", MainCanvas.readString(table, 0));
        assertEquals("bc", MainCanvas.readString(table, 1));
        // With a null table, readString reads entry 5 of the built-in textTable.
        assertEquals(MainCanvas.textTable[5], MainCanvas.readString(null, 5));
    }

    @Test
    public void loadNextFillsTheSlotsInOrder() {
        // Each loadNext call loads one item: the first leaves screen slot 0 empty for its -1
        // entry, the second loads the sprite, the third loads the sound and returns true.
        MainCanvas.freeResources();
        MainCanvas.countScreen = 2;
        MainCanvas.infoScreen = new int[] {-1, 1, 21, 31};
        MainCanvas.countSnd = 1;
        MainCanvas.sndInfo = new int[] {27};
        MainCanvas.sndPriority = new int[] {0};
        assertFalse(MainCanvas.loadNext());
        assertNull(MainCanvas.spritesScreen[0]);
        assertFalse(MainCanvas.loadNext());
        assertTrue(MainCanvas.spritesScreen[1].frames.length > 5);
        assertTrue(MainCanvas.loadNext());
        assertEquals(68, ((byte[]) MainCanvas.sounds[0]).length);
    }

    @Test
    public void gridVariantsDifferFromTheirSource() {
        // generatePuzzle writes the grid side at index 102, so scratchInts needs to be longer than
        // that.
        MainCanvas.scratchInts = new int[130];
        int[] grid = new int[70];
        for (int level = 0; level < 100; level++) {
            MainCanvas.generatePuzzle(grid, 0, level);
            int side = MainCanvas.scratchInts[102];
            MainCanvas.makeVariant(grid, 0, 20, -1, side, level);
            assertFalse(MainCanvas.gridsEqual(grid, 0, 20, side));
            // This variant is built against two grids, the source at 0 and the one at 20, and must
            // differ from both.
            MainCanvas.makeVariant(grid, 0, 36, 20, side, level);
            assertTrue(MainCanvas.isDifferent(grid, 0, 36, 20, side));
        }
    }

    @Test
    public void cursorSkipsMaskedEntriesAndWraps() {
        MainCanvas.keysRepeated = 0;
        // The cursor only stops on entries 0, 2 and 4, the set bits of 0x15.
        MainCanvas.setCursor(0, 5, 0, 0x15);
        MainCanvas.keysDown = 0x20000;
        MainCanvas.updateCursor();
        assertEquals(2, MainCanvas.cursor);
        MainCanvas.updateCursor();
        MainCanvas.updateCursor();
        assertEquals(4, MainCanvas.cursor);
        MainCanvas.setCursor(1, 3, 2, 0xff);
        MainCanvas.updateCursor();
        // Moving down from the last entry wraps around to 0, and key 0x4000 then wraps back to 2.
        assertEquals(0, MainCanvas.cursor);
        MainCanvas.keysDown = 0x4000;
        MainCanvas.updateCursor();
        assertEquals(2, MainCanvas.cursor);
        MainCanvas.keysDown = 0x40000;
        assertTrue(MainCanvas.updateCursor());
        // The key is released so that no key is still held for the tests after this one.
        MainCanvas.keysDown = 0;
    }
}
