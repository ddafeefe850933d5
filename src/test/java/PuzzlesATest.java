import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The puzzles of categories 0 and 1 (states 14 to 17), each played in a practice round through
 * its own keys: a right answer, then a wrong one. Then their question generators at the top
 * levels.
 */
public class PuzzlesATest {
    /**
     * From the main menu, starts a practice round of a puzzle and waits for its answer sub-state
     */
    static int[] round(int category, int game, int difficulty, int answerSubState) throws Exception {
        Play.mainMenu();
        Play.practice(category, game, difficulty);
        assertEquals(14 + category * 2 + game, Play.state());
        Play.subState(answerSubState);
        return MainCanvas.scratchInts;
    }

    /**
     * Makes the puzzle's next question: the sub-state that generates it, then frames until the
     * sub-state where the question is shown. The round's clock is set back so it never runs out.
     */
    static void next(int shownSubState) {
        MainCanvas.elapsedMs = 0;
        // Sub-state 3 makes the question, and one frame runs it.
        MainCanvas.subState = 3;
        Play.frames(1);
        Play.subState(shownSubState);
    }

    @Test
    public void balanceJob() throws Exception {
        int[] s = round(0, 0, 0, 4);
        // The cursor goes from its start, s[17], to the right option, s[5], of s[6] options.
        Play.choose(s[17], s[5], s[6]);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(5, MainCanvas.subState);
        Play.subState(4);
        Play.choose(s[17], (s[5] + 1) % s[6], s[6]);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(6, MainCanvas.subState);
    }

    @Test
    public void changesJob() throws Exception {
        int[] s = round(0, 1, 0, 4);
        Play.choose(s[90], s[103], 3);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(5, MainCanvas.subState);
        Play.subState(4);
        Play.choose(s[90], (s[103] + 1) % 3, 3);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(6, MainCanvas.subState);
    }

    @Test
    public void numberPathJob() throws Exception {
        int[] s = round(1, 0, 0, 4);
        // walk the path the question laid, one step at a time
        for (int i = 0; i < s[36]; i++) {
            assertEquals(4, MainCanvas.subState);
            Play.press(Play.DIRECTIONS[s[96 + i]]);
        }
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(5, MainCanvas.subState);
        Play.subState(4);
        // a first step that stays on the grid but is not the path's
        int cell = s[83], cols = s[21];
        // These follow DIRECTIONS' order: a row above, a column right, a row below, a column left.
        boolean[] onGrid = {cell >= cols, cell % cols < cols - 1, cell < s[23] - cols, cell % cols > 0};
        int wrong = 0;
        // This is the lowest on-grid direction that is not the path's first step.
        while (wrong == s[96] || !onGrid[wrong]) {
            wrong++;
        }
        Play.press(Play.DIRECTIONS[wrong]);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(6, MainCanvas.subState);
    }

    @Test
    public void arithmeticJob() throws Exception {
        int[] s = round(1, 1, 0, 5);
        // the selection is placed on its first update
        Play.frames(1);
        Play.choose(MainCanvas.selection, s[28], 4);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(6, MainCanvas.subState);
        Play.subState(5);
        Play.frames(1);
        Play.choose(MainCanvas.selection, (s[28] + 1) % 4, 4);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(7, MainCanvas.subState);
    }

    /**
     * Sums a pan of a balance clue as drawPile reads it: three 3-bit weight numbers from the top
     * bit down, 0 for none
     * @param w the weights, w[0] = 0 and one for each option
     */
    static int pan(int[] w, int field, int top) {
        int sum = 0;
        for (int i = 0; i < 3; i++) {
            // Shift binds looser than minus and & looser than shift. With top 16 it reads bits
            // 16-18, 13-15 and 10-12; with top 6, bits 6-8, 3-5 and 0-2.
            int item = field >> top - 3 * i & 7;
            assertTrue("weight " + item + " is one of the options", item < w.length);
            sum += w[item];
        }
        return sum;
    }

    @Test
    public void balanceQuestionsAtTopLevel() throws Exception {
        int[] s = round(0, 0, 2, 4);
        MainCanvas.setLevel(99);
        for (int q = 0; q < 40; q++) {
            next(4);
            int n = s[6];
            // Live array: each question from next() shows in s.
            long record = MainCanvas.scratchLongs[s[4]];
            // a record of the top band; the right option shows weight A (the frame at slot 12)
            assertTrue(s[4] >= s[27] && s[4] < s[28]);
            assertEquals(0, s[7 + s[5]]);
            int frames = 0;
            for (int k = 0; k < n; k++) {
                frames |= 1 << s[12 + s[7 + k]];
            }
            assertEquals(n, Integer.bitCount(frames));
            // every weighting of 1 to 12 that fits the scales makes A strictly the heaviest
            int fits = 0;
            // Every weighting 1 to 12 is tried for each option, 12^n cases: 20736 for four
            // options. w[0] stays 0 for an empty slot.
            for (int code = 0; code < Math.pow(12, n); code++) {
                int[] w = new int[n + 1];
                for (int j = 1, c = code; j <= n; j++, c /= 12) {
                    w[j] = c % 12 + 1;
                }
                // A record with no clues counts as no fit.
                boolean fit = s[2] > 0;
                for (int k = 0; k < s[2]; k++) {
                    // Clue k is a 21-bit field starting at bit 2 + 19 * k. Bit 9 set means the
                    // upper pan is heavier, clear means the pans balance.
                    int field = (int) (record >> 2 + 19 * k & 0x1FFFFF);
                    fit &= (field >> 9 & 1) == 1 ? pan(w, field, 16) > pan(w, field, 6) : pan(w, field, 16) == pan(w, field, 6);
                }
                if (fit) {
                    fits++;
                    for (int j = 2; j <= n; j++) {
                        assertTrue("record " + s[4] + " proves A heaviest", w[1] > w[j]);
                    }
                }
            }
            assertTrue("record " + s[4] + " can be weighed", fits > 0);
        }
    }

    /**
     * The properties the changes puzzle draws for a picture held at these slots (overlay shape, mark,
     * base frame, base colour, rotation, top colour, top frame), -1 for those not drawn
     */
    static int[] drawn(int[] s, int... slot) {
        boolean base = s[1] == 1, top = s[2] == 1;
        // Properties that are not drawn are -1 on both sides, so Arrays.equals compares only what
        // is shown.
        return new int[] {base && s[8] == 1 ? s[slot[0]] : -1, base && s[8] == 0 && s[7] == 1 ? s[slot[1]] : -1,
            base ? s[slot[2]] : -1, base ? s[slot[3]] : -1, top ? s[slot[4]] : -1, top ? s[slot[5]] : -1, top ? s[slot[6]] : -1};
    }

    @Test
    public void changesQuestionsAtTopLevel() throws Exception {
        int[] s = round(0, 1, 2, 4);
        MainCanvas.setLevel(99);
        for (int q = 0; q < 50; q++) {
            next(4);
            // the third row's right side, as the rule makes it, drawn by the right option only
            int[] rule = drawn(s, 26, 32, 14, 20, 50, 44, 38);
            for (int k = 0; k < 3; k++) {
                int[] option = drawn(s, 51 + k, 54 + k, 60 + k, 63 + k, 66 + k, 69 + k, 72 + k);
                assertEquals(k == s[103], Arrays.equals(rule, option));
            }
        }
    }

    @Test
    public void numberPathQuestionsAtTopLevel() throws Exception {
        int[] s = round(1, 0, 2, 4);
        MainCanvas.setLevel(99);
        int[] dx = {0, 1, 0, -1}, dy = {-1, 0, 1, 0};
        for (int q = 0; q < 50; q++) {
            next(7);
            int cols = s[21];
            assertTrue(s[33] > 0 && s[33] != 10);
            // the path: neighbouring cells on the grid, holding start + n * step
            for (int i = 0; i <= s[36]; i++) {
                int cell = s[83 + i], prev = s[83 + Math.max(0, i - 1)];
                assertTrue(cell >= 0 && cell < s[23]);
                // The i-th path cell holds s[70] + i * s[32] * s[33].
                assertEquals(s[70] + i * s[32] * s[33], s[45 + cell]);
                if (i > 0) {
                    assertEquals(prev % cols + dx[s[95 + i]], cell % cols);
                    assertEquals(prev / cols + dy[s[95 + i]], cell / cols);
                }
            }
            // numbers within 0 to the cap, and only the path's cells hold numbers of the sequence
            int inSequence = 0;
            for (int cell = 0; cell < s[23]; cell++) {
                int value = s[45 + cell], n = (value - s[70]) * s[32];
                assertTrue(value >= 0 && value <= s[34]);
                // Only a value the same sign of step from the start, a whole number of steps, and
                // no further than the path's end counts. The count must equal the path's cells.
                if (n >= 0 && n % s[33] == 0 && n / s[33] <= s[36]) {
                    inSequence++;
                }
            }
            assertEquals(s[36] + 1, inSequence);
        }
    }

    /**
     * Whether left op right = result holds exactly; op 0 is +, 1 -, 2 * and 3 /
     */
    static boolean holds(int[] v) {
        switch (v[1]) {
            case 0:
                return v[0] + v[2] == v[3];
            case 1:
                return v[0] - v[2] == v[3];
            case 2:
                return v[0] * v[2] == v[3];
            default:
                // Division is checked by multiplying, so 7 / 2 = 3 does not hold, though Java's
                // int division gives 3.
                return v[2] != 0 && v[0] == v[2] * v[3];
        }
    }

    @Test
    public void arithmeticQuestionsAtTopLevels() throws Exception {
        int[] s = round(1, 1, 2, 5);
        int signs = 0;
        for (int q = 0; q < 170; q++) {
            // the levels of tier 2, 66 to 99: the equation kinds of the top three bands
            MainCanvas.setLevel(66 + q % 34);
            next(5);
            // only the right option makes the equation true; the number options differ
            for (int k = 0; k < 4; k++) {
                int[] v = {s[10], s[11], s[12], s[13]};
                // When the sign is hidden (slot 1), option k is operator k; otherwise it is the
                // number s[24 + k].
                v[s[14]] = s[14] == 1 ? k : s[24 + k];
                assertEquals(Arrays.toString(v), k == s[28], holds(v));
                for (int m = 0; m < k; m++) {
                    assertTrue(s[14] == 1 || s[24 + m] != s[24 + k]);
                }
            }
            signs += s[14] == 1 ? 1 : 0;
        }
        // the sign is hidden too, unless two equations would hold
        assertTrue(signs > 0);
    }

    @Test
    public void arithmeticCarrySumsAtLowLevels() throws Exception {
        int[] s = round(1, 1, 0, 5);
        for (int q = 0; q < 150; q++) {
            // The levels cycle 0 to 12.
            MainCanvas.setLevel(q % 13);
            next(5);
            // kind 1 adds two digits that carry past 10: a + b = result or result - a = b
            assertTrue(s[29] != 1 || (s[11] == 0 ? s[13] : s[10]) >= 10);
        }
    }
}
