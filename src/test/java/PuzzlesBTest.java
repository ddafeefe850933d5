import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The puzzles of categories 2 and 3: trail (state 18), lost item (19), size order (20) and
 * mirror (21), each played in practice and answered right, then wrong, with its own keys.
 */
public class PuzzlesBTest {
    /**
     * Starts a practice round of a puzzle at difficulty 0, or at level 99 of difficulty 2
     */
    static void practice(int category, int game, boolean top) throws Exception {
        Play.mainMenu();
        // Difficulty 2 for the top round, 0 otherwise.
        Play.practice(category, game, top ? 2 : 0);
        // The state is 14 + category * 2 + game, so trail (2, 0) is 18 and mirror (3, 1) is 21.
        assertEquals(14 + category * 2 + game, Play.state());
        if (top) {
            // The assertion checks that 99 lies inside the range of a difficulty 2 round, since
            // setLevel clamps to that range.
            MainCanvas.setLevel(99);
            assertEquals(99, MainCanvas.level);
        }
    }

    /**
     * @return the key that the maze accepts for a step mask
     */
    static int mazeKey(int mask) {
        // Any mask other than the first three, such as 0x20100, gives DOWN.
        return mask == 0x8010 ? Play.LEFT : mask == 0x10040 ? Play.RIGHT : mask == 0x4004 ? Play.UP : Play.DOWN;
    }

    /**
     * @return true when two arrays hold the same cells in a grid of the mirror puzzle
     */
    static boolean sameGrid(int[] a, int[] b, int offset, int size) {
        // Compares size * size cells from offset, so offset 27 with size 5 covers 27 to 51.
        for (int i = offset; i < offset + size * size; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void mazePuzzle() throws Exception {
        practice(2, 0, false);
        Play.subState(6);
        int[] s = MainCanvas.scratchInts;
        // s[1] is the number of steps and s[19 + step] the mask of each step.
        for (int step = 0; step < s[1]; step++) {
            Play.press(mazeKey(s[19 + step]));
        }
        // A right answer moves the trail to sub-state 8, and a wrong one to 9.
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(8, MainCanvas.subState);
        Play.subState(6);
        // Read again so that the check uses the array the new round left in scratchInts.
        s = MainCanvas.scratchInts;
        // the opposite of the first step's key
        int key = mazeKey(s[19]);
        Play.press(key == Play.LEFT ? Play.RIGHT : key == Play.RIGHT ? Play.LEFT : key == Play.UP ? Play.DOWN : Play.UP);
        assertEquals(1, MainCanvas.wrongCount);
        // rightCount still counts the first round, so the counts run across rounds of one
        // practice.
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(9, MainCanvas.subState);
    }

    @Test
    public void lostItemPuzzle() throws Exception {
        practice(2, 1, false);
        Play.subState(6);
        int[] s = MainCanvas.scratchInts;
        // s[54] is the index of the right option among the s[39] options.
        Play.choose(s[52], s[54], s[39]);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(7, MainCanvas.subState);
        Play.subState(6);
        s = MainCanvas.scratchInts;
        // The next option, wrapping, is never the right one; with 4 options and the right one at 3
        // it picks 0.
        Play.choose(s[52], (s[54] + 1) % s[39], s[39]);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(8, MainCanvas.subState);
    }

    @Test
    public void sizeOrderPuzzle() throws Exception {
        practice(3, 0, false);
        Play.subState(4);
        int[] s = MainCanvas.scratchInts;
        // the pieces from the smallest to the largest
        for (int order = 0; order < 4; order++) {
            // s[68..71] hold the piece numbers from smallest to largest, and DIRECTIONS gives each
            // piece's key.
            Play.press(Play.DIRECTIONS[s[68 + order]]);
        }
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(5, MainCanvas.subState);
        Play.subState(4);
        // Pressing the largest piece first is wrong, because the order must start with the
        // smallest.
        Play.press(Play.DIRECTIONS[MainCanvas.scratchInts[71]]);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(6, MainCanvas.subState);
    }

    @Test
    public void mirrorPuzzle() throws Exception {
        practice(3, 1, false);
        Play.subState(4);
        // Three boards, with s[122] the index of the right one.
        Play.choose(MainCanvas.selection, MainCanvas.scratchInts[122], 3);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(5, MainCanvas.subState);
        Play.subState(4);
        Play.choose(MainCanvas.selection, (MainCanvas.scratchInts[122] + 1) % 3, 3);
        assertEquals(1, MainCanvas.wrongCount);
        assertEquals(1, MainCanvas.rightCount);
        assertEquals(6, MainCanvas.subState);
    }

    @Test
    public void topLevelMazePath() throws Exception {
        practice(2, 0, true);
        Play.subState(6);
        int[] s = MainCanvas.scratchInts;
        // nine steps, two of them shown at a time
        assertEquals(9, s[1]);
        assertEquals(2, s[0]);
        // s[56] and s[57] are the start row and column on a 5 by 5 grid; cell (2, 3) is index 13.
        int r = s[56], c = s[57];
        boolean[] seen = new boolean[25];
        seen[r * 5 + c] = true;
        int[] masks = {0x8010, 0x10040, 0x4004, 0x20100};
        for (int step = 0; step < s[1]; step++) {
            // d runs from 1 to 4, and each value must match its mask in s[19 + step].
            int d = s[10 + step];
            assertEquals(masks[d - 1], s[19 + step]);
            r += d == 1 ? -1 : d == 2 ? 1 : 0;
            c += d == 3 ? -1 : d == 4 ? 1 : 0;
            assertTrue(r >= 0 && r < 5 && c >= 0 && c < 5);
            // The path stays on the board and never visits a cell twice.
            assertFalse(seen[r * 5 + c]);
            seen[r * 5 + c] = true;
        }
    }

    @Test
    public void topLevelSequenceRecallOptions() throws Exception {
        practice(2, 1, true);
        Play.subState(6);
        int[] s = MainCanvas.scratchInts;
        // one option more than the items that fell, at most six
        assertEquals(Math.min(s[30] + 1, 6), s[39]);
        for (int i = 0; i < s[39]; i++) {
            for (int j = i + 1; j < s[39]; j++) {
                assertTrue(s[122 + i] != s[122 + j]);
            }
        }
        // s[53] is the right item, and it sits in option s[54].
        assertEquals(s[53], s[122 + s[54]]);
    }

    @Test
    public void topLevelPegPieces() throws Exception {
        practice(3, 0, true);
        Play.subState(4);
        int[] s = MainCanvas.scratchInts;
        int[] cells = new int[4];
        for (int cell = 0; cell < 64; cell++) {
            // s[132..195] is an 8 by 8 board; a negative cell is empty, and any other value is a
            // piece number from 0 to 3.
            if (s[132 + cell] >= 0) {
                cells[s[132 + cell]]++;
            }
        }
        // every piece has all its cells, and the order runs through the four by rising size
        int used = 0, size = 0;
        for (int order = 0; order < 4; order++) {
            int piece = s[68 + order];
            assertEquals(s[40 + piece], cells[piece]);
            // Sizes rise strictly, so no two pieces share a size.
            assertTrue(s[40 + piece] > size);
            size = s[40 + piece];
            used |= 1 << piece;
        }
        // 15 is binary 1111, so each of the four pieces comes once.
        assertEquals(15, used);
    }

    @Test
    public void topLevelDiceBoards() throws Exception {
        practice(3, 1, true);
        Play.subState(4);
        int[] s = MainCanvas.scratchInts;
        int size = s[102];
        // the right board is the pattern turned as shown, and the decoys differ from it and each other
        int[] turned = s.clone();
        // Works on a clone, so s keeps the pattern at offset 2 for the comparison.
        MainCanvas.transformGrid(turned, 2, 27, size, s[1]);
        assertTrue(sameGrid(turned, s, 27, size));
        // The boards start at 27, 52 and 77, 25 cells apart, which is room for a side of at most
        // 5.
        assertFalse(MainCanvas.gridsEqual(s, 27, 52, size));
        assertFalse(MainCanvas.gridsEqual(s, 27, 77, size));
        assertFalse(MainCanvas.gridsEqual(s, 52, 77, size));
        // s[107] follows the right board: 8, 50 or 90 for board 0, 1 or 2.
        assertEquals(new int[] {8, 50, 90}[s[122]], s[107]);
    }
}
