/*
 * Runs the whole game on one 128 by 128 full-screen canvas. A frame loop in run() repaints about
 * every 80 ms, and each paint goes through updateFrame, which turns the collected key presses into
 * keysDown and keysRepeated and then sends numbered messages to the handler of the state at the
 * head of a 32-slot circular state queue. Resources sit at fixed offsets inside a few resource
 * files, and loadNext reads one per call into the sprite, text, balance, common-data, object and
 * sound slots that callers size first through the count and info fields. The puzzle helpers build,
 * transform and compare small grids of packed color and shape cells, and round scoring reads
 * per-game rows of the balance table to move the level and score after each answer. All state is
 * static and shared with GameControls and PuzzleScreens; progress lives in a 356-byte saveData
 * block that syncSave writes to a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * MAIN CANVAS
 */
public final class MainCanvas extends FullCanvas implements Runnable {
    /**
     * COMMON VARIABLES
     */
    //state handlers
    public static GameControls controls;
    /**
     * Both handler objects are created on the first updateFrame call, while the dispatcher calls
     * their handlers statically.
     */
    public static PuzzleScreens puzzleScreens;
    
    //current and total number of loading steps
    public static int loadStep;
    /**
     * Sum of all six counts, computed by loadNext at step 0; drawLoading treats a value of 0 or
     * less as not yet known.
     */
    public static int loadTotal;
    
    //sprite groups: number of sprites, pairs of (resource id, palette) and the loaded sprites
    public static int countScreen;
    /**
     * Two ints per sprite: element 2s is the resource id and element 2s + 1 the palette passed to
     * buildCache; a negative id leaves that sprite slot null.
     */
    public static int[] infoScreen;
    public static Sprite[] spritesScreen;
    
    public static int countCommon;
    /**
     * Same id and palette pair layout as infoScreen.
     */
    public static int[] infoCommon;
    public static Sprite[] spritesCommon;
    
    public static int countBackground;
    public static int[] infoBackground;
    public static Sprite[] spritesBackground;

    //raw data resources to load
    public static int countObj;
    public static int[] infoObj;
    /**
     * Filled in infoObj order with the raw bytes of each resource.
     */
    public static Object[] objects;
    
    //text, balance and puzzle data resources to load
    public static int countStr;
    /**
     * Resource ids of the strings group; slot 0 is parsed into textTable, slot 1 into balanceTable
     * and slot 2 is handed to loadData, so only later slots are stored in strings.
     */
    public static int[] infoStr;
    public static Object[] strings;
    
    //loaded texts and balance values
    public static String[] textTable;
    /**
     * Unsigned 16-bit values; entries 1 and 2 locate the per-game rows used by initRound and
     * registerAnswer, and entries 3 to 10 hold the shared percentages that scale progress and
     * score.
     */
    public static int[] balanceTable;
    
    //general use arrays
    public static int[] scratchInts;
    public static long[] scratchLongs;
    public static String[] scratchStrings;

    /**
     * COMMON SOUND VARIABLES
     */
    //is the loading screen shown
    public static boolean loading;
    
    //sound resources to load
    public static int countSnd;
    /**
     * Resource ids of the sounds; sound ids passed to playSound index both sounds and sndPriority,
     * and sounds[0] seeds the player in startSound.
     */
    public static int[] sndInfo;    
    public static Object[] sounds;
    
    //describes how important the sound is
    public static int[] sndPriority;

    /**
     * GENERAL USE VARIABLES
     */
    //title bar color
    public static int highlight;
        
    //secondary color of the level, and chart layout
    public static int secondaryColor;
    /**
     * Set by drawChart to the right end of the X axis and the top end of the Y axis.
     */
    public static int barRight;
    public static int barTop;

    //timer definitions
    public static int mode;
    /**
     * In seconds; elapsedMs grows by frameDelta each updateTimer call while timerPaused is false.
     */
    public static int timeLimit;
    public static int elapsedMs;
    public static boolean timerPaused;

    //0 while active
    public static int pauseFlag = 0;

    //cursor definitions
    public static int cursorMode;  
    public static int cursorCount;  
    public static int cursor;  
    /**
     * Entry left by the last real cursor move; the two-column up move uses it to return to the
     * entry it came from.
     */
    public static int prevCursor;
    /**
     * Bit n set means entry n can be chosen when cursorMode is 0; other modes ignore it.
     */
    public static int mask;   
    /**
     * When set, the * and # keys answer right or wrong and holding 0 moves elapsedMs to 90
     * seconds.
     */
    static boolean cheatMode = false;

    //difficulty level of the round
    public static int levelProgress;
    /**
     * Levels are 0..99; level stays between minLevel and maxLevel and follows baseLevel plus
     * levelProgress counted in tenths.
     */
    public static byte baseLevel;
    public static byte minLevel;
    public static byte maxLevel;
    public static byte level;
    //answer time limits
    public static int fastThresholdMin;
    public static int fastThresholdMax;
    public static int slowThresholdMin;
    public static int slowThresholdMax;
    /**
     * Answer time limits in ms for the current level, recomputed from the min and max pairs each
     * time the level changes.
     */
    public static int thresholdLo;
    public static int thresholdHi;

    //time since the question was shown, -1 when not running
    public static int answerTime;
    public static int streak;
    /**
     * 1 for a fast right answer, -1 for a slow one and 0 in between; drawStreakInfo picks its note
     * from it.
     */
    public static int answerSpeed;
    /**
     * Score for a right answer at level 0 and at level 100, interpolated by level in
     * registerAnswer.
     */
    public static int rateMin;
    public static int rateMax;
    /**
     * Progress steps per answer outside mode 0, one for each third of the level range.
     */
    public static int[] stepCounts = new int[3];

    //puzzle generation work variables
    public static int loopIndex = 0;
    /**
     * Shared loop and work variables of the grid helpers; a helper called inside another helper's
     * loop would reset them, so the helpers only call each other between loops.
     */
    public static int loopIndex2 = 0;
    public static int tempValue = 0;
    public static int swapValue = 0;
    public static int pickedValue = 0;
    public static int[] order = {0, 1, 2, 3, 4};
    //per level range: first level, shape group, chance, chance step
    public static int[][] table = {{1, 0, 50, 3}, {11, 1, 42, 3}, {26, 2, 36, 2}, {41, 3, 30, 2}, {56, 4, 24, 2},
            {71, 5, 18, 2}, {86, 6, 10, 1}, {101, 6, 0, 0}};
    /**
     * table rows hold the first level of a range, its shape group, a variant chance and the chance
     * lost per level; generatePuzzle and makeVariant search them with this index.
     */
    public static int tableIndex = 0;

    //soft key icons
    public static int rightSoftKeyIcon;
    /**
     * Icon values -1 to -4 draw frames 0 to 3 of spritesCommon[7]; any other value hides the icon.
     */
    public static int leftSoftKeyIcon;
    /**
     * 1 or 2 right after readSoftKeys saw key bit 0x1000 or 0x2000, else 0.
     */
    public static int softKeyPressed;
    public static boolean hideSoftKeys;
    
    //saved game data
    public static byte[] saveData;
   
    //level initiation values
    public static int timerLeft;
    public static int waitTimer;
    /**
     * Set while waitForKey runs; drawBouncing draws without its offset meanwhile.
     */
    public static boolean busy;
    /**
     * Countdown step 0 to 4 advanced by updateCountdown.
     */
    public static int stage;
    
    /**
     * -1 until updateSelection first runs and centres it.
     */
    public static int selection;
    
    //position and blocks read from the common data
    public static int readOffset;
    /**
     * Blocks filled by loadData in this order from the common data; each shapeRows row is a list
     * of packed cells whose length sets the grid side, and shapeGroupStart gives the first row of
     * each shape group.
     */
    public static byte[] sizeOrderRows;
    public static byte[] lostItemBandStart;
    public static short[] lostItemEntries;
    public static short[] lostItemShowTimes;
    public static byte[] changesFlags;
    public static byte[] shapeGroupStart;
    public static byte[][] shapeRows;
    public static short[] numberPathSteps;

    /**
     * CURRENT GAME DATA RELATED VARIABLES
     */
    //help page
    public static int helpPage;
    //drawing on screen
    public static Graphics graphics;

    //game main states handlers
    public static int stateFlags;
    /**
     * Frame timing: frameDelta is the time between two passes of the run loop, counted as 100 ms
     * when it is over 300 ms or negative.
     */
    public static long prevTime;
    public static long nowTime;
    public static long frameDelta;
    /**
     * Incremented once per updateFrame; drawBouncing tests its bits.
     */
    public static int frameCount;

    //event system
    public static int queueHead;
    /**
     * queueHead indexes the current state and queueTail the next free slot; pushes refuse when
     * tail + 1 would reach head, so at most 31 states are queued.
     */
    public static int queueTail;
    public static int queueSize;
    /**
     * skipFlag leaves the current state at the end of this frame; resetFlag makes the next frame
     * send message 0 to the new head.
     */
    public static boolean skipFlag;
    public static boolean resetFlag;
    /**
     * Queued state ids; -1 marks a slot that is not in use.
     */
    public static int[] eventQueue;
    /**
     * Set by pushEventFront so updateFrame steps the head back onto the pushed state.
     */
    public static boolean pushedFlag;
    /**
     * Together with skipFlag, marks the left state's slot -1 and suppresses the message 0 for the
     * next state.
     */
    public static boolean skipReq;

    public static int lastRating;

    //user input
    public static int pendingKeys;
    public static int keysReleased;
    /**
     * Bit of the key pressed last, or -1 after a release; setKeyState builds keysRepeated from it.
     */
    public static int heldKey;
    public static int keyHoldCount;
    /**
     * Key bits pressed since the previous frame, valid for one frame only.
     */
    public static int keysDown;
    public static int keysRepeated;

    public static int tick;
    
    /**
     * Above 0 lets soft key 2 open the pause menu in updateRound; above 1 makes hideNotify open it
     * when the canvas is hidden.
     */
    public static int frameSubState;
    
    public static int subState;
    /**
     * modeType 0 reads and writes the saved level per levelIdx; other values use the tierIdx
     * ranges in initRound.
     */
    public static int modeType;
    public static int levelIdx;
    public static int subLevelIdx;
    public static int tierIdx;
    public static int language;
    public static int[] levelScores;
    public static int rightCount;
    public static int wrongCount;
    public static int roundScore;
    public static int rank;
    
    public static Image splashImage;
   
    /**
     * SOUND SPECIFIC VARIABLES
     */
    private static Sound soundPlayer;
    /**
     * -1 until the first sound plays, which keeps resumeSound silent and skips the priority test.
     */
    public static int lastSound;
    /**
     * Frames since the last sound started; playSound needs at least 2.
     */
    public static int soundTimer;

    public static Random random;
    
    /**
     * RESOURCE STREAM VARIABLES
     */
    public static InputStream stream;
    /**
     * Group of the open stream; streamPos is how far into that file it has been read, so later
     * reads in the same file only skip forward.
     */
    public static int resGroup;
    public static int streamPos;
    
    public static boolean soundOn;

    static {
        //unused lookup tables
        int sizes[] = {4, 6, 8, 10, 10, 12};
        int levelSteps[][] = {{1, 3, 1, 0}, {15, 3, 1, 1}, {22, 4, 1, 0}, {29, 4, 1, 1}, {34, 4, 1, 3}, {38, 5, 2, 1},
                {46, 5, 2, 3}, {47, 5, 1, 2}, {54, 6, 2, 1}, {61, 6, 2, 3}, {62, 6, 1, 3}, {70, 7, 3, 1}, {74, 7, 3, 3},
                {75, 7, 2, 3}, {80, 7, 1, 3}, {85, 8, 3, 3}, {91, 8, 2, 3}, {96, 8, 1, 3}, {101, 8, 1, 3}};
        // 356 bytes, the record length used by syncSave and the range cleared by resetSave.
        saveData = new byte[356];
        // loadData reads the common data from this position, so it must start at 0.
        readOffset = 0;
        int patterns[][] = {{3, 4, 5}, {7, 4, 1}, {7, 4, 1, 3}, {0, 4, 7, 5}, {0, 1, 2, 4}, {0, 1, 2, 4, 7},
                {7, 4, 1, 3, 5}, {6, 4, 2, 1, 0}, {0, 4, 7, 5, 2}};
        int steps[] = {0, 1, 2, 5, 9};
        int letterCodes[] = {83, 81, 76, 75, 79, 77, 80, 82};
        int sinTable[] = {0, 89, 178, 265, 350, 433, 512, 587, 658, 724, 784, 839, 887, 928, 962, 989, 1008, 1020, 1024};
        int colors[] = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210};
        levelScores = new int[4];
        // No sound has played yet; resumeSound and the priority test in playSound check for -1.
        lastSound = -1;
        random = new Random();
        soundOn = true;
    }

    /**
     * Gets the resource file group of a resource
     * @param id resource id
     * @return the group of the resource
     */
    public static final int getResourceGroup(int id) {
        int s = -1;
        // Ids with the same group live in the same file, which lets readResource keep one stream
        // open across them; an unknown id gives -1.
        switch (id) {
            case 0:
                s = 0;
                break;
            case 1: //SPRITES_COMMON
                s = 1;
                break;
            case 2: //SPRITES_COMMON
                s = 1;
                break;
            case 3: //SPRITES_COMMON
                s = 1;
                break;
            case 4: //SPRITES_COMMON
                s = 1;
                break;
            case 5: //SPRITES_COMMON
                s = 1;
                break;
            case 6: //SPRITES_COMMON
                s = 1;
                break;
            case 7: //SPRITES_BG
                s = 2;
                break;
            case 8: //SPRITES_BG
                s = 2;
                break;
            case 9: //SPRITES_MENU
                s = 3;
                break;
            case 10: //SPRITES_MENU
                s = 3;
                break;
            case 11: //SPRITES_MENU
                s = 3;
                break;
            case 12: //SPRITES_MENU
                s = 3;
                break;
            case 13: //SPRITES_MENU
                s = 3;
                break;
            case 14: //SPRITES_LEASTGREATEST
                s = 4;
                break;
            case 15: //SPRITES_LEASTGREATEST
                s = 4;
                break;
            case 16: //SPRITES_HOCUSPOCUS
                s = 5;
                break;
            case 17: //SPRITES_HOCUSPOCUS
                s = 5;
                break;
            case 18: //SPRITES_BALANCE
                s = 6;
                break;
            case 19: //SPRITES_TRAVELLING
                s = 7;
                break;
            case 20: //SPRITES_MYSTERY
                s = 8;
                break;
            case 21: //SPRITES_SHAPE_REFLECTION
                s = 9;
                break;
            case 22: //STRINGS
                s = 10;
                break;
            case 23: //SPRITES_GRADE
                s = 11;
                break;
            case 24: //SPRITES_GRADE
                s = 11;
                break;
            case 25: //BALANCEDB
                s = 12;
                break;
            case 26: //COMMON_DATA
                s = 13;
                break;
            // The 24 sound ids 27 to 50 share one file and one group.
            case 27: //COMMON_GAMESOUNDS
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                s = 14;
                break;
        }
        return s;
    }
    
    /**
     * Gets the name of the file that holds a resource
     * @param id resource id
     * @return the file name
     */
    public static final String getResourceName(int id) {
        // Unknown ids give an empty name.
        switch (id) {
            case 0:
                return "SPRITES_LOGO";
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return "SPRITES_COMMON";
            case 7:
            case 8:
                return "SPRITES_BG";
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return "SPRITES_MENU";
            case 14:
            case 15:
                return "SPRITES_LEASTGREATEST";
            case 16:
            case 17:
                return "SPRITES_HOCUSPOCUS";
            case 18:
                return "SPRITES_BALANCE";
            case 19:
                return "SPRITES_TRAVELLING";
            case 20:
                return "SPRITES_MYSTERY";
            case 21:
                return "SPRITES_SHAPE_REFLECTION";
            case 22:
                return "STRINGS";
            case 23:
            case 24:
                return "SPRITES_GRADE";
            case 25:
                return "BALANCEDB";
            case 26:
                return "COMMON_DATA";
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                return "COMMON_GAMESOUNDS";
            default:
                return "";
        }
    }

    /**
     * Gets the size in bytes of a resource
     */
    public static final int getResourceSize(int id) {
        int r = -1;
        // Sizes slice each file together with getResourceOffset: inside a file each offset is the
        // sum of the sizes before it, so id 3 starts at 2335 + 1591 = 3926; unknown ids give -1.
        switch (id) {
            case 0:
                r = 2344;
                break;
            case 1: //SPRITES_COMMON
                r = 2335;
                break;
            case 2: //SPRITES_COMMON
                r = 1591;
                break;
            case 3: //SPRITES_COMMON
                r = 532;
                break;
            case 4: //SPRITES_COMMON
                r = 122;
                break;
            case 5: //SPRITES_COMMON
                r = 213;
                break;
            case 6: //SPRITES_COMMON
                r = 214;
                break;
            case 7: //SPRITES_BG
                r = 4262;
                break;
            case 8: //SPRITES_BG
                r = 202;
                break;
            case 9: //SPRITES_MENU
                r = 2068;
                break;
            case 10: //SPRITES_MENU
                r = 72;
                break;
            case 11: //SPRITES_MENU
                r = 26;
                break;
            case 12: //SPRITES_MENU
                r = 28;
                break;
            case 13: //SPRITES_MENU
                r = 40;
                break;
            case 14: //SPRITES_LEASTGREATEST
                r = 152;
                break;
            case 15: //SPRITES_LEASTGREATEST
                r = 2580;
                break;
            case 16: //SPRITES_HOCUSPOCUS
                r = 346;
                break;
            case 17: //SPRITES_HOCUSPOCUS
                r = 2580;
                break;
            case 18: //SPRITES_BALANCE
                r = 6148;
                break;
            case 19: //SPRITES_TRAVELLING
                r = 1015;
                break;
            case 20: //SPRITES_MYSTERY
                r = 2706;
                break;
            case 21: //SPRITES_SHAPE_REFLECTION
                r = 498;
                break;
            case 22: //STRINGS
                r = 2883;
                break;
            case 23: //SPRITES_GRADE
                r = 712;
                break;
            case 24: //SPRITES_GRADE
                r = 705;
                break;
            case 25: //BALANCEDB
                r = 778;
                break;
            case 26: //COMMON_DATA
                r = 1710;
                break;
            case 27: //COMMON_GAMESOUNDS            
                r = 68;
                break;
            case 28: //COMMON_GAMESOUNDS            
                r = 101;
                break;
            case 29: //COMMON_GAMESOUNDS            
                r = 34;
                break;
            case 30: //COMMON_GAMESOUNDS            
                r = 29;
                break;
            case 31: //COMMON_GAMESOUNDS            
                r = 18;
                break;
            case 32: //COMMON_GAMESOUNDS            
                r = 31;
                break;
            case 33: //COMMON_GAMESOUNDS
                r = 32;
                break;
            case 34: //COMMON_GAMESOUNDS            
                r = 38;
                break;
            case 35: //COMMON_GAMESOUNDS            
                r = 37;
                break;
            case 36: //COMMON_GAMESOUNDS            
                r = 32;
                break;
            case 37: //COMMON_GAMESOUNDS            
                r = 31;
                break;
            case 38: //COMMON_GAMESOUNDS            
                r = 35;
                break;
            case 39: //COMMON_GAMESOUNDS            
                r = 39;
                break;
            case 40: //COMMON_GAMESOUNDS            
                r = 30;
                break;
            case 41: //COMMON_GAMESOUNDS            
                r = 32;
                break;
            case 42: //COMMON_GAMESOUNDS            
                r = 32;
                break;
            case 43: //COMMON_GAMESOUNDS            
                r = 26;
                break;
            case 44: //COMMON_GAMESOUNDS            
                r = 28;
                break;
            case 45: //COMMON_GAMESOUNDS            
                r = 60;
                break;
            case 46: //COMMON_GAMESOUNDS            
                r = 31;
                break;
            case 47: //COMMON_GAMESOUNDS            
                r = 32;
                break;
            case 48: //COMMON_GAMESOUNDS            
                r = 30;
                break;
            case 49: //COMMON_GAMESOUNDS            
                r = 30;
                break;
            case 50: //COMMON_GAMESOUNDS            
                r = 40;
                break;
        }
        return r;
    }

    /**
     * Gets the offset of a resource inside its file
     */
    public static final int getResourceOffset(int id) {
        int u = -1;
        // Offsets grow with the id inside each file, which readResource needs because it can only
        // skip forward on an open stream.
        switch (id) {
            case 0:
                u = 0;
                break;
            case 1: //SPRITES_COMMON
                u = 0;
                break;
            case 2: //SPRITES_COMMON
                u = 2335;
                break;
            case 3: //SPRITES_COMMON
                u = 3926;
                break;
            case 4: //SPRITES_COMMON
                u = 4458;
                break;
            case 5: //SPRITES_COMMON
                u = 4580;
                break;
            case 6: //SPRITES_COMMON
                u = 4793;
                break;
            case 7: //SPRITES_BG
                u = 0;
                break;
            case 8: //SPRITES_BG
                u = 4262;
                break;
            case 9: //SPRITES_MENU
                u = 0;
                break;
            case 10: //SPRITES_MENU
                u = 2068;
                break;
            case 11: //SPRITES_MENU
                u = 2140;
                break;
            case 12: //SPRITES_MENU
                u = 2166;
                break;
            case 13: //SPRITES_MENU
                u = 2194;
                break;
            case 14: //SPRITES_LEASTGREATEST
                u = 0;
                break;
            case 15: //SPRITES_LEASTGREATEST
                u = 152;
                break;
            case 16: //SPRITES_HOCUSPOCUS
                u = 0;
                break;
            case 17: //SPRITES_HOCUSPOCUS
                u = 346;
                break;
            case 18: //SPRITES_BALANCE
                u = 0;
                break;
            case 19: //SPRITES_TRAVELLING
                u = 0;
                break;
            case 20: //SPRITES_MYSTERY
                u = 0;
                break;
            case 21: //SPRITES_SHAPE_REFLECTION
                u = 0;
                break;
            case 22: //STRINGS
                u = 0;
                break;
            case 23: //SPRITES_GRADE
                u = 0;
                break;
            case 24: //SPRITES_GRADE
                u = 712;
                break;
            case 25: //BALANCEDB
                u = 0;
                break;
            case 26: //COMMON_DATA
                u = 0;
                break;
            case 27: //COMMON_GAMESOUNDS            
                u = 0;
                break;
            case 28: //COMMON_GAMESOUNDS            
                u = 68;
                break;
            case 29: //COMMON_GAMESOUNDS            
                u = 169;
                break;
            case 30: //COMMON_GAMESOUNDS            
                u = 203;
                break;
            case 31: //COMMON_GAMESOUNDS            
                u = 232;
                break;
            case 32: //COMMON_GAMESOUNDS            
                u = 250;
                break;
            case 33: //COMMON_GAMESOUNDS
                u = 281;
                break;
            case 34: //COMMON_GAMESOUNDS            
                u = 313;
                break;
            case 35: //COMMON_GAMESOUNDS            
                u = 351;
                break;
            case 36: //COMMON_GAMESOUNDS            
                u = 388;
                break;
            case 37: //COMMON_GAMESOUNDS            
                u = 420;
                break;
            case 38: //COMMON_GAMESOUNDS            
                u = 451;
                break;
            case 39: //COMMON_GAMESOUNDS            
                u = 486;
                break;
            case 40: //COMMON_GAMESOUNDS            
                u = 525;
                break;
            case 41: //COMMON_GAMESOUNDS            
                u = 555;
                break;
            case 42: //COMMON_GAMESOUNDS            
                u = 587;
                break;
            case 43: //COMMON_GAMESOUNDS            
                u = 619;
                break;
            case 44: //COMMON_GAMESOUNDS            
                u = 645;
                break;
            case 45: //COMMON_GAMESOUNDS            
                u = 673;
                break;
            case 46: //COMMON_GAMESOUNDS            
                u = 733;
                break;
            case 47: //COMMON_GAMESOUNDS            
                u = 764;
                break;
            case 48: //COMMON_GAMESOUNDS            
                u = 796;
                break;
            case 49: //COMMON_GAMESOUNDS            
                u = 826;
                break;
            case 50: //COMMON_GAMESOUNDS            
                u = 856;
                break;
        }
        return u;
    }

    /**
     * Frees the loaded resources and resets the loading counters
     */
    public static final void freeResources() {
        // Only screen sprites drop their frames; spritesCommon and spritesBackground stay as they
        // are, so a load that asks for none keeps using the old ones.
        for (int i = 0; spritesScreen != null && i < spritesScreen.length; i++) {
            if (spritesScreen[i] != null) {
                spritesScreen[i].frames = null;
            }
        }
        spritesScreen = null;
        infoScreen = null;
        objects = null;
        infoObj = null;
        clearScratch();
        stopSound();
        countSnd = 0;
        sounds = null;
        sndPriority = null;
        Sprite.clearCache();
        // Every count is zeroed so the next loadNext starts from step 0; callers set the counts
        // and info arrays again before loading.
        loadStep = 0;
        countCommon = 0;
        countBackground = 0;
        countScreen = 0;
        countStr = 0;
        countObj = 0;
        countSnd = 0;
        // drawLoading draws only while this is set.
        loading = true;
    }

    /**
     * Releases the general use arrays
     */
    public static final void clearScratch() {
        scratchInts = null;
        scratchLongs = null;
        scratchStrings = null;
    }

    /**
     * Loads the next resource
     * @return true when everything is loaded, false otherwise
     */
    public static final boolean loadNext() {
        // A negative loadStep skips all reading and only advances the step.
        if (loadStep >= 0) {            
            //the first step allocates the slots
            if (loadStep == 0) {
                // Loading order is fixed: common, background and screen sprites, then the strings
                // group, then the raw objects, then the sounds. loadStep indexes this combined
                // sequence.
                loadTotal = countCommon + countBackground + countScreen + countStr + countObj + countSnd;
                // Arrays are allocated only for groups with entries; a group with count 0 keeps
                // its old array.
                if (countCommon > 0) {
                    spritesCommon = new Sprite[countCommon];
                }
                if (countBackground > 0) {
                    spritesBackground = new Sprite[countBackground]; 
                }
                if (countScreen > 0) {
                    spritesScreen = new Sprite[countScreen];
                }
                if (countStr > 0) {
                    strings = new Object[countStr];
                }
                if (countObj > 0) {
                    objects = new Object[countObj];
                }
                if (countSnd > 0) {
                    sounds = new Object[countSnd];
                }
            }
            //the stream is closed after the last resource
            boolean last = loadStep == loadTotal - 1;
            // Sprite steps come first and s is the index inside the chosen group. Example: with 2
            // common, 1 background and 3 screen sprites, step 4 gives screen sprite s = 4 - 2 - 1
            // = 1, whose id and palette are info[2] and info[3].
            if (loadStep < countCommon + countBackground + countScreen) {
                int s = 0;
                int info[] = null;
                Sprite slots[] = null;
                if (loadStep < countCommon) {
                    s = loadStep;
                    info = infoCommon;
                    slots = spritesCommon;
                } 
                else if (loadStep < countCommon + countBackground) {
                    s = loadStep - countCommon;
                    info = infoBackground;
                    slots = spritesBackground;
                } 
                else {
                    s = loadStep - countCommon - countBackground;
                    info = infoScreen;
                    slots = spritesScreen;
                }
                int i;
                
                // A negative id leaves the slot null; resource 2 is the one id whose cache is
                // built with true.
                if ((i = info[s << 1]) >= 0) {
                    slots[s] = new Sprite(readResource(i, last), 0);
                    if (i != -1 && i != 2) {
                        slots[s].buildCache(info[(s << 1) + 1], false);
                    } 
                    else {
                        slots[s].buildCache(info[(s << 1) + 1], true);
                    }
                }
                // Sprite.finishLoading runs right after the last sprite step, before the data
                // steps start.
                if (loadStep == countCommon + countBackground + countScreen - 1) {
                    Sprite.finishLoading();
                }
            } 
            else if (loadStep < loadTotal) {
                // index counts past the sprites: strings first, then objects, then sounds, split
                // the same way as the sprites above.
                int index = loadStep - countCommon - countBackground - countScreen;
                int slot;
                int ids[] = null;
                Object targets[] = null;
                if (index < countStr) {
                    slot = index;
                    ids = infoStr;
                    targets = strings;
                } 
                else if (index < countStr + countObj) {
                    slot = index - countStr;
                    ids = infoObj;
                    targets = objects;
                } 
                else {
                    slot = index - countStr - countObj;
                    ids = sndInfo;
                    targets = sounds;
                }
                int k = ids[slot];
                // Only the strings group parses its first three slots; objects and sounds store
                // raw bytes.
                if (index < countStr && slot == 0) {
                    byte textData[] = readResource(k, last);
                    // The header gives the string count, then each string is decoded from the same
                    // buffer.
                    textTable = new String[k = readInt(textData)];
                    for (int n = 0; n < k; n++) {
                        textTable[n] = readString(textData, n);
                    }
                } 
                else if (index < countStr && slot == 1) {
                    byte balanceData[] = readResource(k, last);
                    // Balance values are big endian 16-bit unsigned pairs. Example: the bytes 0x01
                    // 0x2C give 300. The data has an even length: an odd one would be read past its end.
                    balanceTable = new int[(k = balanceData.length) >> 1];
                    for (int n = 0; n < k; n += 2) {
                        balanceTable[n >> 1] = ((balanceData[n] & 0xff) << 8) + (balanceData[n + 1] & 0xff);
                    }
                } 
                else if (index < countStr && slot == 2) {
                    // Read with release true, so the stream closes here even when more resources
                    // follow; the next read reopens its file.
                    byte commonData[] = readResource(k, true);
                    loadData(commonData);
                } 
                else {
                    // The slot keeps the byte array as returned, which is null when readResource
                    // failed.
                    targets[slot] = readResource(k, last);
                }
            }
        }
        // A collection is requested after each resource so buffers of this step can be reclaimed
        // before the next read.
        System.gc();
        loadStep++;
        // The last step starts the sound player, which needs sounds[0] already loaded.
        if (loadStep >= loadTotal) {
            startSound();
            return true;
        } 
        else {
            return false;
        }
    }

    /**
     * Draws the loading bar
     */
    public static final void drawLoadingBar(Graphics graphics, int loadingProgress) {
        // The loading screen always covers the fixed 128 by 128 area.
        graphics.setClip(0, 0, 128, 128);
        graphics.clipRect(0, 0, 128, 128);
        
        //DRAWING THE BACKGROUND
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0xff9900);
        graphics.fillRect(0, 54, 128, 38);
        graphics.setColor(0);
        graphics.drawLine(0, 55, 128, 55);
        graphics.drawLine(0, 90, 128, 90);

        //DRAWING THE LOADING BAR
        if (spritesCommon != null) {
            if (spritesCommon[0] != null) {
                // Frame 0 is the empty bar and frame 1 + progress / 10 the fill drawn over it; 47%
                // draws frame 5.
                spritesCommon[0].paintFrame(graphics, 0, 64, 64, 0, 0, 0);
                spritesCommon[0].paintFrame(graphics, 1 + loadingProgress / 10, 64, 64, 0, 0, 0);
            }
            if (spritesCommon[1] != null) {
                spritesCommon[1].setPalette(1);
                spritesCommon[1].drawString(graphics, "" + loadingProgress + "%", 64, 64, 17);
            }
        }
    }

    /**
     * Draws the loading bar while loading is in progress
     */
    public static final void drawLoading(Graphics graphics) {
        if (loading) {
            int i;
            // When loadTotal is not known yet (0 or less), the percentage becomes loadStep * 100 /
            // (loadStep + 4), which is 0 at step 0 and 50 at step 4.
            if ((i = loadTotal) <= 0) {
                i = loadStep + 4;
            }
            int j;
            // Example: step 9 of 12 gives 75; results over 100 are capped.
            if ((j = loadStep * 100 / i) > 100) {
                j = 100;
            }
            drawLoadingBar(graphics, j);
        }
    }

    /**
     * Draws the background and the title bar
     * @param text the title
     */
    public static final void drawTitleBar(Graphics graphics, String text) {
        int width = 0, textX = 0;
        spritesCommon[1].setPalette(0);
        spritesCommon[1].setPalette(0);
        // Background first, then the bar, then the title so the text lands on top.
        spritesBackground[0].paintFrame(graphics, 0, 64, 64, 0, 0, 0);
        // States 14 and above, or state 26 queued right after the head, get the 14-pixel icon at
        // the left; the bar is 10 pixels tall beside it and 7 elsewhere.
        if (eventQueue[queueHead] >= 14 || eventQueue[(queueHead + 1) % 32] == 26) {
            width = 14;
            spritesBackground[2].drawModule(graphics, 2, 14, 0, 0);
        }
        graphics.setColor(highlight);
        graphics.fillRect(0, 0, width, 10);
        graphics.fillRect(width, 0, 128 - width, 7);
        
        int anchor = 0;
        textX = width + 3;
        // The same test picks the text position: left aligned 3 pixels after the icon, or centred
        // at 64 with anchor 1.
        if (eventQueue[queueHead] < 14 && eventQueue[(queueHead + 1) % 32] != 26) {
            anchor = 1;
            textX = 64;
        }
        spritesCommon[1].drawString(graphics, text, textX, 1, anchor);
    }

    /**
     * Draws a frame, moved by the offset on frames matching the mask
     */
    public static final void drawBouncing(Sprite sprite, int frame, int x, int y, int offsetX, int offsetY, int frameMask) {
        // Example: frameMask 4 draws the offset on frameCount 4 to 7, 12 to 15 and so on, a
        // 4-frame rhythm; while busy the frame stays in place.
        if ((frameCount & frameMask) != 0 && !busy) {
            sprite.paintFrame(graphics, frame, x + offsetX, y + offsetY, 0, 0, 0);
        } 
        else {
            sprite.paintFrame(graphics, frame, x, y, 0, 0, 0);
        }
    }

    /**
     * Draws the answer marker and, when shown, the speed and streak notes
     * @param show true after a right answer
     */
    public static final void drawStreakInfo(boolean show) {
        graphics.setClip(0, 0, 128, 128);
        graphics.clipRect(0, 0, 128, 128);
        
        int positionX = 64;
        int positionY = 64;
        // The marker position depends on the puzzle state: 14, 15 and 21 put it low, 19 high, 16
        // at the upper right, and other states in the centre.
        switch (eventQueue[queueHead]) {
            case 14: 
            case 15: 
            case 21: 
                positionY = 105;
                break;
            case 19: 
                positionY = 26;
                break;
            case 16: 
                positionX = 102;
                positionY = 26;
                break;
        }
        if (show) {
            spritesCommon[4].paintFrame(graphics, 1, positionX, positionY - 6, 0, 0, 0);
            int speed = answerSpeed;
            int streakCount = streak;
            // Streak notes appear only at multiples of 5.
            boolean showStreak = streakCount > 0 && streakCount % 5 == 0;
            int count = 0;
            if (speed != 0) {
                count++;
            }
            if (showStreak) {
                count++;
            }
            if (count > 0) {
                graphics.setColor(0xffffff);
                positionY++;
                // The white box grows 6 pixels per note line: one note gives height 7, two give
                // 13.
                graphics.fillRect(positionX - 25, positionY, 50, 1 + count * 6);
                spritesCommon[1].setPalette(1);
                positionY++;
                
                if (speed == -1) {
                    spritesCommon[1].drawString(graphics, textTable[55], positionX, positionY, 17);
                    positionY += 6;
                } 
                else if (speed == 1) {
                    spritesCommon[1].drawString(graphics, textTable[54], positionX, positionY, 17);
                    positionY += 6;
                }
                if (showStreak) {
                    // Example: streak 10 draws "10 " followed by text 56.
                    String text = "" + streakCount;
                    text += " ";
                    text += textTable[56];
                    spritesCommon[1].drawString(graphics, text, positionX, positionY, 17);
                }
            }
        } else {
            // Frame 0 of the marker sprite is drawn when show is false.
            spritesCommon[4].paintFrame(graphics, 0, positionX, positionY - 6, 0, 0, 0);
        }
    }

    /**
     * Draws text 53 in a centered box and sets the soft keys
     */
    public static final void drawMessageBox() {
        graphics.setClip(0, 0, 128, 128);
        graphics.clipRect(0, 0, 128, 128);
        
        spritesCommon[1].setPalette(1);
        // measureString must run first: it sets Sprite.boxHalfWidth and boxHalfHeight, which size
        // the box below.
        spritesCommon[1].measureString(textTable[53]);
        graphics.setColor(0xffffff);
        graphics.fillRect(64 - Sprite.boxHalfWidth, 64 - Sprite.boxHalfHeight, Sprite.boxHalfWidth << 1, Sprite.boxHalfHeight << 1);
        graphics.setColor(0);
        // The border is one pixel smaller than the fill so it lies on the fill's edge.
        graphics.drawRect(64 - Sprite.boxHalfWidth, 64 - Sprite.boxHalfHeight, (Sprite.boxHalfWidth << 1) - 1, (Sprite.boxHalfHeight << 1) - 1);
        spritesCommon[1].drawString(graphics, textTable[53], 64, 64, 3);
        // -5 on both sides hides both soft key icons, since drawSoftKeys draws only -1 to -4.
        setSoftKeys(-5, -5);
    }

    /**
     * Mixes two colors with a weight that changes over time
     * @param colorA  first color
     * @param colorB  second color
     * @return  the mixed color
     */
    public static final int blendColor(int colorA, int colorB) {
        int index;
        // Time shifted by 3 and taken mod 128 ramps 0 to 127 every 1024 ms; values above 64 fold
        // back, giving a triangle 0..64..0.
        if ((index = (int) ((System.currentTimeMillis() >> 3) % 128L)) > 64) {
            index = 128 - index;
        }
        // Each channel is (a * (100 - index) + b * index) >> 7. Example: index 0 and a channel of
        // 255 give 255 * 100 >> 7 = 199; index 64 mixes 36 parts of colorA with 64 of colorB.
        int mix = (((colorA & 0xff0000) >> 16) * (100 - index) + ((colorB & 0xff0000) >> 16) * index >> 7) << 16 
                       | (((colorA & 0xff00) >> 8) * (100 - index) + ((colorB & 0xff00) >> 8) * index >> 7) << 8 
                       | (((colorA & 0xff) >> 0) * (100 - index) + ((colorB & 0xff) >> 0) * index >> 7);
        return mix;
    }

    /**
     * Draws a chart with axes and an optional grid
     * @param x  left of the chart
     * @param y  bottom of the chart
     * @param width  chart width
     * @param height  chart height
     * @param drawLineX  draw the X axis ticks and labels
     * @param drawLineY  draw the Y axis ticks and labels
     * @param cellsX  number of horizontal cells
     * @param cellsY  number of vertical cells
     * @param stepX  length the X axis extends past the chart
     * @param stepY  length the Y axis extends past the chart
     * @param paintGridBg  paint the grid background
     * @param labelsX  first X label number, negative for none
     * @param labelsY  Y label style
     * @param txtX  X axis caption
     * @param txtY  Y axis caption
     */
    public static final void drawChart(int x, int y, int width, int height, boolean drawLineX, boolean drawLineY,
            int cellsX, int cellsY, int stepX, int stepY,
            boolean paintGridBg, int labelsX, int labelsY, String txtX, String txtY) {
        // barRight and barTop are the axis ends, kept for callers and used below for the
        // arrowheads and captions.
        barRight = x + width + stepX;
        barTop = y - height - stepY;
        if (paintGridBg) {
            graphics.setColor(0xffffff);
            graphics.fillRect(x, y - height - 2, width + 3, height + 2);
            graphics.setColor(0xace5ff);
            for (int i = 0; i <= cellsX; i++) {
                // Cell width uses integer division: width 100 with 3 cells puts lines every 33
                // pixels, the last one at x + 100.
                graphics.drawLine(x + 1 + width / cellsX * i, y - 1, x + 1 + width / cellsX * i, y - height - 1);
            }
            for (int j = 0; j <= cellsY; j++) {
                graphics.setColor(0xace5ff);
                graphics.drawLine(x + 1, y - 1 - height / cellsY * j, x + width, y - 1 - height / cellsY * j);
                graphics.setColor(0x000000);
                for (int i = 0; i <= cellsX; i++) {
                    // Start and end are the same point, so each call draws one black dot at a grid
                    // crossing.
                    graphics.drawLine(x + 1 + width / cellsX * i, (y - 1) - height / cellsY * j, (x + 1) + width / cellsX * i, (y - 1) - height / cellsY * j);
                }
            }
        }
        graphics.setColor(0x000000);
        graphics.drawLine(x - 1, y + 1, x - 1, barTop);
        graphics.drawLine(x - 1, y + 1, barRight, y + 1);
        // The first two short strokes form the X arrowhead, the next two the Y arrowhead.
        graphics.drawLine(barRight - 1, y, barRight - 1, y + 2);
        graphics.drawLine(barRight - 2, y - 1, barRight - 2, y + 3);
        graphics.drawLine(x - 2, barTop + 1, x, barTop + 1);
        graphics.drawLine(x - 3, barTop + 2, x + 1, barTop + 2);
        graphics.setColor(0x8ea3c0);
        if (drawLineX) {
            spritesCommon[1].setPalette(1);
            for (int k = 0; k <= cellsX; k++) {
                graphics.fillRect(x + 1 + k * (width / cellsX), y + 3, 1, 2);
                if (labelsX >= 0) {
                    // Labels count up from labelsX: labelsX 1 with 4 cells draws 1 to 5.
                    spritesCommon[1].drawNumber(graphics, labelsX + k, x + 1 + k * (width / cellsX), y + 6, 17);
                }
            }
            spritesCommon[1].setPalette(1);
            spritesCommon[1].drawString(graphics, txtX, barRight + 1, y + 1, 6);
        }
        if (drawLineY) {
            spritesCommon[1].setPalette(1);
            for (int l = 0; l <= cellsY; l++) {
                graphics.fillRect(x - 4, (y - 1) - l * (height / cellsY), 2, 1);
                if (l > 0) {
                    // labelsY 1 draws frames 9, 8, 7 and so on of the first screen sprite from row
                    // 1 up, labelsY 2 draws 20, 40, 60 and so on, and other values draw no labels.
                    if (labelsY == 1) {
                        spritesScreen[0].paintFrame(graphics, 10 - l, (x - 4) - 1 - 4, (y - 1) - l * (height / cellsY), 0, 0, 0);
                    } else if (labelsY == 2) {
                        spritesCommon[1].drawNumber(graphics, 20 + (l - 1) * 20, (x - 4) - 1, y - l * (height / cellsY), 10);
                    }
                }
            }
            spritesCommon[1].drawString(graphics, txtY, x - 1, barTop - 1, 33);
        }
    }

    /**
     * Draws a page of the game description
     * @param page  the page to draw
     * @return  true when the text has more pages, false otherwise
     */
    public static final boolean drawHelpPage(int page) {
        graphics.setClip(0, 0, 128, 128);
        graphics.clipRect(0, 0, 128, 128);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0xff9900);
        graphics.fillRect(0, 6, 128, 114);
        graphics.setColor(0);
        graphics.drawLine(0, 7, 128, 7);
        graphics.drawLine(0, 118, 128, 118);
        spritesCommon[1].setPalette(0);
        
        // The prompt is drawn before the palette change, so it uses palette 0.
        drawBlinkingPrompt(spritesCommon[1], 64, 122, 17);
        spritesCommon[1].setPalette(1);
        
        // Text ids come from levelIdx and subLevelIdx: levelIdx 1 and subLevelIdx 0 give title 72
        // + 26, subtitle 2 and body 59.
        spritesCommon[1].drawString(graphics, textTable[72] + textTable[25 + levelIdx], 64, 10, 17);
        spritesCommon[1].drawString(graphics, textTable[levelIdx * 2 + subLevelIdx + 0], 64, 17, 17);
        
        // drawTextPage returns a positive value when text remains after this page.
        if (spritesCommon[1].drawTextPage(
                graphics, textTable[57 + levelIdx * 2 + subLevelIdx], 
                64, 71, 128, 94, page, true) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts the game timer
     * @param timerMode  timer mode
     * @param time  seconds to count down
     */
    public static final void startTimer(int timerMode, int time) {
        mode = timerMode;
        timeLimit = time;
        elapsedMs = 0;
    }

    /**
     * Advances the timer
     * @return true when the time is over, false otherwise
     */
    public static final boolean updateTimer() {
        int i;
        switch (mode) {
            case 0:      
            default: 
                break;

            case 1:
                // Whole seconds left: timeLimit 90 and elapsedMs 75500 give 15, so sound 1 is
                // requested each frame from here and sound 0 from 5 seconds; the frame gap and
                // priority in playSound decide what plays.
                i = timeLimit - elapsedMs / 1000;
                if (i <= 5) {
                    playSound(0);
                } else if (i <= 15) {
                    playSound(1);
                }
                // Time keeps running through the warnings; only timerPaused, set by initRound
                // until the countdown ends, holds it.
                if (!timerPaused) {
                    elapsedMs = (int) (elapsedMs + frameDelta);
                }
                // The limit counts as reached only once elapsed time is strictly past it.
                if (elapsedMs > timeLimit * 1000) {
                    playSound(2);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Draws the seconds left, blinking in the last 15 seconds
     */
    public static final void drawTimer() {
        switch (mode) {
            case 0: 
            default:
                break;
            case 1: 
            case 2: 
            case 3:
                int second;
                // Seconds left are clamped at 0 so a late frame never shows a negative count.
                if ((second = timeLimit - elapsedMs / 1000) < 0) {
                    second = 0;
                }
                boolean state = false;
                if (second <= 15) {
                    // Under 16 seconds the digits are hidden while bit 0x200 of elapsedMs is
                    // clear, 512 ms out of every 1024.
                    state = (elapsedMs & 0x200) == 0;
                } else {
                    // Palette 0 is set only above 15 seconds; below that the digits keep whichever
                    // palette was set last.
                    spritesCommon[1].setPalette(0);
                }
                if (!state) {
                    // Digits are frames 16 to 25 of the font sprite: 42 seconds draws frames 20
                    // and 18.
                    spritesCommon[1].paintFrame(graphics, 16 + second / 10, 2, 3, 0, 0, 0);
                    spritesCommon[1].paintFrame(graphics, 16 + second % 10, 7, 3, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * @return  true while the pause flag is clear
     */
    public static final boolean isActive() {
        if (pauseFlag == 0) {
            return true;
        } 
        else {
            return false;
        }
    }

    /**
     * Sets up the menu cursor
     * @param dir  cursor mode flags
     * @param size  number of entries
     * @param cur  current entry
     * @param msk  mask of selectable entries
     */
    public static final void setCursor(int dir, int size, int cur, int msk) {
        // dir value 0 steps over entries whose mask bit is clear and stops at the ends; bit 1
        // wraps around; bit 2 treats entries as two columns, even on the left and odd on the
        // right.
        cursorMode = dir;
        cursorCount = size;
        cursor = cur;
        mask = msk;
    }
    
    /**
     * Moves the cursor with the pressed keys and plays the menu sounds
     * @return true when fire was pressed, false otherwise
     */
    public static final boolean updateCursor() {
        if ((keysDown | keysRepeated) != 0) {
            int oldCursor = cursor;
            boolean f = false;
            // Each direction accepts a digit key bit and a device key bit: up is 0x4000 or 4, the
            // bit of the 2 key.
            if ((keysDown & 0x4004) != 0) //up
            {
                f = true;
                // With cursorMode 0 the cursor moves to the next entry whose mask bit is set; if
                // none is left it stays and the move counts as blocked.
                if (cursorMode == 0) {
                    do {
                        if (--cursor < 0) {
                            cursor = oldCursor;
                            f = false;
                            break;
                        }
                    } while ((1 << cursor & mask) == 0);
                } 
                else {
                    cursor--;
                }
                if ((cursorMode & 2) != 0) {
                    // In two columns up goes back two entries, one row, except from the last entry
                    // straight back to the entry just left. Example: 5 entries, down from 3 lands
                    // on 4 through the clamp below; up then returns to 3 instead of 2.
                    if (oldCursor != cursorCount - 1 || prevCursor != cursor) {
                        cursor--;
                    }
                }
            } 
            else if ((keysDown & 0x20100) != 0) //down
            {
                f = true;
                if (cursorMode == 0) {
                    do {
                        if (++cursor >= cursorCount) {
                            cursor = oldCursor;
                            f = false;
                            break;
                        }
                    } while ((1 << cursor & mask) == 0);
                } 
                else {
                    cursor++;
                }
                if ((cursorMode & 2) != 0) {
                    cursor++;
                }
            } 
            else if ((keysDown & 0x8010) != 0) //left
            {
                f = true;
                // Left in two columns: an even entry wraps to its odd neighbour when bit 1 is set
                // and blocks otherwise; an odd entry steps back one.
                if ((cursorMode & 2) != 0 && (cursor & 1) == 0) {
                    if ((cursorMode & 1) != 0) {
                        cursor++;
                    } 
                    else {
                        f = false;
                    }
                } 
                else if (cursorMode == 0) {
                    do {
                        if (--cursor < 0) {
                            cursor = oldCursor;
                            f = false;
                            break;
                        }
                    } while ((1 << cursor & mask) == 0);
                } 
                else {
                    cursor--;
                }
            } 
            else if ((keysDown & 0x10040) != 0) //right
            {
                f = true;
                // Right in two columns: odd entries wrap back to the even one or block, entry 4
                // blocks, other even entries step right.
                if ((cursorMode & 2) != 0) {
                    if ((cursor & 1) != 0) {
                        if ((cursorMode & 1) != 0) {
                            cursor--;
                        } 
                        else {
                            f = false;
                        }
                    } 
                    else if (cursor == 4) {
                        f = false;
                    } 
                    else {
                        cursor++;
                    }
                } 
                else if (cursorMode == 0) {
                    do {
                        if (++cursor >= cursorCount) {
                            cursor = oldCursor;
                            f = false;
                            break;
                        }
                    } while ((1 << cursor & mask) == 0);
                } 
                else {
                    cursor++;
                }
            } 
            else if ((keysDown & 0x40020) != 0) //fire
            {
                return true;
            }
            // Out of range after a move: wrap when bit 1 is set, otherwise clamp to the nearest
            // end; cursor values 6 and -2 count as blocked moves.
            if (cursor >= cursorCount) {
                if ((cursorMode & 1) != 0) {
                    cursor = 0;
                    f = true;
                } 
                else {
                    if (cursor == 6) {
                        f = false;
                    }
                    cursor = cursorCount - 1;
                }
            } 
            else if (cursor < 0) {
                if ((cursorMode & 1) != 0) {
                    cursor = cursorCount - 1;
                    f = true;
                } 
                else {
                    if (cursor == -2) {
                        f = false;
                    }
                    cursor = 0;
                }
            }
            // GameControls.menuOpen is cleared around the call because playSound is silent while it is set.
            if (GameControls.menuOpen) {
                GameControls.menuOpen = false;
                if (f) {
                    playSound(11);
                } 
                else if (softKeyPressed == 0 && keysRepeated == 0) {
                    playSound(12);
                }
                GameControls.menuOpen = true;
            } 
            else if (f) {
                playSound(1);
            } 
            else if (softKeyPressed == 0 && keysRepeated == 0) {
                playSound(2);
            }
            // prevCursor changes only when the cursor really moved.
            if (oldCursor != cursor) {
                prevCursor = oldCursor;
            }
        }
        // Only the fire keys return true; moves return false.
        return false;
    }

    /**
     * Sets up a round of the current game from the balance table
     */
    public static final void initRound() {
        // The game timer stays paused until updateCountdown finishes.
        elapsedMs = 0;
        timerPaused = true;   
        // Per-game row: 3 + balanceTable[1] skips the header and balanceTable[2] is the row
        // length, indexed by state - 14. Example: balanceTable[1] 8, balanceTable[2] 12 and state
        // 16 give row start 35, so fastThresholdMin is balanceTable[43].
        fastThresholdMin = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 8];
        fastThresholdMax = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 9];
        slowThresholdMin = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 10];
        slowThresholdMax = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 11];

        rateMin = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 6];
        rateMax = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 7];
        // Fields 3 to 5 of the row hold the steps used outside mode 0; fields 0 to 2 are the mode
        // 0 steps read by registerAnswer.
        stepCounts[0] = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 3];
        stepCounts[1] = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 4];
        stepCounts[2] = balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 5];
        
        levelProgress = 0;
        // -1 keeps updateRound from counting answer time until something sets it to 0 or more.
        answerTime = -1;        
        streak = 0;    
        rightCount = 0;
        wrongCount = 0;
        roundScore = 0;
        if (modeType == 0) {
            baseLevel = -5;
            // saveData[316] counts the history records, so this reads the newest record's level for
            // this level group. The round starts 5 below it, and the floor is 5 lower again.
            if (saveData[316] > 0) {
                baseLevel = (byte) (saveData[271 + saveData[316] * 5 + levelIdx] - 5);
            }
            // Mode 0 allows 5 levels below the start and 20 above it.
            minLevel = (byte) (baseLevel - 5);
            maxLevel = (byte) (baseLevel + 20);
        } 
        else {
            // Other modes use thirds: tierIdx 0 gives 0..32, 1 gives 33..65 and 2 gives 66..99.
            baseLevel = (byte) (tierIdx * 100 / 3);
            minLevel = baseLevel;
            maxLevel = (byte) ((tierIdx + 1) * 100 / 3 - 1);
        }
        // The clamps after both branches keep the bytes inside 0..99.
        if (baseLevel < 0) {
            baseLevel = 0;
        }
        if (minLevel < 0) {
            minLevel = 0;
        }
        if (maxLevel >= 100) {
            maxLevel = 99;
        }
        level = baseLevel;
        // Thresholds scale linearly with level 0..99. Example: fastThresholdMin 2000, fastThresholdMax 4000 and level 50
        // give 3000 ms.
        thresholdLo = fastThresholdMin + level * (fastThresholdMax - fastThresholdMin) / 100;
        thresholdHi = slowThresholdMin + level * (slowThresholdMax - slowThresholdMin) / 100;
        // Rank 5 is the lowest, the rank of a score of 0.
        rank = 5;
        // 3999 is just below 4000, so the first updateCountdown call plays the first beep at once.
        timerLeft = 3999;
        waitTimer = 0;
        stage = 0;
    }

    /**
     * Sets the level, limited to the range of the round
     * @param newLevel the new level
     */
    public static final void setLevel(int newLevel) {
        // Clamping before the byte cast keeps the value from wrapping: 200 would otherwise become
        // -56.
        if (newLevel > 100) {
            newLevel = 100;
        }
        if (newLevel < -127) {
            newLevel = -127;
        }
        level = (byte) newLevel;
       
        // The round's range wins over the requested value.
        if (level < minLevel) {
            level = minLevel;
        } 
        else if (level > maxLevel) {
            level = maxLevel;
        }
    }

    /**
     * Scores an answer and adjusts the level
     * @param right is the answer correct
     */
    public static final void registerAnswer(boolean right) {
        int progress;
        progress = 0;
        if (right) {
            if (modeType == 0) {
                // Mode 0 picks the row field by level third: 0..33, 34..66, 67 and up.
                if (level <= 33) {
                    progress += balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 0];
                } 
                else if (level <= 66) {
                    progress += balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 1];
                } 
                else {
                    progress += balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 2];
                }
            } 
            else {
                // level / 34 maps 0..33 to 0, 34..67 to 1 and 68..99 to 2.
                progress += stepCounts[level / 34];
            }
            int balance = 100;
            int toPlay = -1;
            // answerTime holds the answer time in ms. Answers faster than thresholdLo scale progress
            // by balanceTable[3] and mark answerSpeed 1, answers slower than thresholdHi use
            // balanceTable[4] and answerSpeed -1, and the ones between mark answerSpeed 0.
            if (answerTime < thresholdLo) {
                answerSpeed = 1;
                // The percentages in balanceTable[3] and [4] scale the step: with 150 a step of 20
                // becomes 30.
                progress = balanceTable[3] * progress / 100;
                balance = balanceTable[9];
                // The same 15-second test guards every answer sound, which leaves the last 15
                // seconds to the timer warnings.
                if (timeLimit - elapsedMs / 1000 > 15) {
                    stopSound();
                    toPlay = 7;
                }
            } 
            else if (answerTime > thresholdHi) {
                answerSpeed = -1;
                progress = balanceTable[4] * progress / 100;
                balance = balanceTable[10];
            } 
            else {
                answerSpeed = 0;
                balance = 100;
                if (timeLimit - elapsedMs / 1000 > 15) {
                    toPlay = 6;
                }
            }
            streak++;
            // Streak bonus: 5 to 9 uses balanceTable[5], 10 to 14 balanceTable[6], 15 and more
            // balanceTable[7]; the count already includes this answer.
            if (streak >= 5) {
                if (streak < 10) {
                    progress = balanceTable[5] * progress / 100;
                } 
                else if (streak < 15) {
                    progress = balanceTable[6] * progress / 100;
                } 
                else {
                    progress = balanceTable[7] * progress / 100;
                }
            }
            if (timeLimit - elapsedMs / 1000 > 15 && streak % 5 == 0) {
                if (timeLimit - elapsedMs / 1000 > 15) {
                    // Streak sounds: 5 gives 8, 10 gives 9, and 15 or more gives 10.
                    toPlay = 8 + (streak > 15 ? 2 : streak / 5 - 1);
                }
            }

            if (toPlay >= 0) {
                playSound(toPlay);
            }
            rightCount++;
            // Example: rateMin 10, rateMax 30 and level 50 give 20, then scaled by the balance
            // percent, which is 100 in the middle speed band.
            roundScore += (rateMin + (rateMax - rateMin) * level / 100) * balance / 100;
        } 
        else {
            if (modeType == 0) {
                if (level <= 33) {
                    progress -= balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 0];
                } 
                else if (level <= 66) {
                    progress -= balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 1];
                } 
                else {
                    progress -= balanceTable[3 + balanceTable[1] + balanceTable[2] * (eventQueue[queueHead] - 14) + 2];
                }
            } 
            else {
                progress -= stepCounts[level / 34];
            }
            wrongCount++;
            streak = 0;
            // A wrong answer removes the unscaled score of the level, floored at 0.
            roundScore -= rateMin + (rateMax - rateMin) * level / 100;
            if (roundScore < 0) {
                roundScore = 0;
            }
            if (timeLimit - elapsedMs / 1000 > 15) {
                playSound(5);
            }
        }

        levelProgress += progress;
        // levelProgress accumulates in tenths of a level. Example: a total of 25 raises the level
        // by 2 over baseLevel.
        setLevel(baseLevel + levelProgress / 10);
        thresholdLo = fastThresholdMin + (level * (fastThresholdMax - fastThresholdMin) / 100);
        thresholdHi = slowThresholdMin + (level * (slowThresholdMax - slowThresholdMin) / 100);

        // Answer timing stops until the next question sets it running again.
        answerTime = -1;
        rank = getRank(roundScore);
    }

    /**
     * Gets the rank for a score
     * @param progress the score
     * @return the rank, 0 is the best
     */
    public static final int getRank(int progress) {
        // Bands of 200 points: 950 gives 1 and 199 gives 5.
        if (progress >= 1000) {
            return 0;
        } 
        else if (progress >= 800) {
            return 1;
        } 
        else if (progress >= 600) {
            return 2;
        } 
        else if (progress >= 400) {
            return 3;
        } 
        else if (progress >= 200) {
            return 4;
        } 
        else {
            return 5;
        }
    }

    /**
     * Advances the answer time and handles the pause key during a round
     */
    public static final void updateRound() {
        // Answer time counts in ms only while answerTime is 0 or more.
        if (answerTime >= 0) {
            answerTime = (int) (answerTime + frameDelta);
        }
        // With cheatMode on, a held 0 key (bit 1, after the repeat delay) sets 90 seconds elapsed.
        if (cheatMode && (keysRepeated & 1) != 0) {
            elapsedMs = 90000;
        }
        // While frameSubState is above 0, soft key 2, mapped from key code 6, puts the pause menu
        // state 26 in front.
        if (frameSubState > 0 && readSoftKeys()) {
            if (softKeyPressed == 2) {
                pushEventFront(26);
            }
        }
    }

    /**
     * Draws the current level
     */
    public static final void drawLevelIndicator() {
        spritesCommon[1].setPalette(0);
        // Shown as level + 1, so the range 0..99 reads 1 to 100.
        spritesCommon[1].drawNumber(graphics, level + 1, 126, 1, 8);
        spritesCommon[1].drawString(graphics, textTable[86], 107, 1, 8);
        if (!GameControls.menuOpen) {
            drawSoftKeys();
        }
    }
    
    /**
     * Stores the level and score of the current game in the saved data
     */
    public static final void saveLevel() {
        if (modeType == 0) {
            // Only mode 0 results are kept, one byte per levelIdx.
            saveData[271 + levelIdx] = level;
            levelScores[levelIdx] = roundScore;
        }
    }

    /**
     * Handles the * and # keys as right and wrong answers
     * @param i the sub-state for a right answer
     */
    public static final void handleCheatKeys(int i) {
        if (cheatMode) {
            // '#' (bit 0x400) counts a wrong answer and moves to sub-state i + 1; '*' (bit 0x800)
            // counts a right one and sub-state i; with both in one frame the right answer is
            // applied last.
            if ((keysDown & 0x400) != 0) {
                registerAnswer(false);
                subState = i + 1;
            }
            if ((keysDown & 0x800) != 0) {
                registerAnswer(true);
                subState = i;
            }
        }
    }

    /**
     * Reads the date and time fields of the device
     */
    public static final void readDate() {
        Calendar calendar = Calendar.getInstance();
        // The numeric field codes are Calendar.DAY_OF_MONTH, YEAR, MONTH, HOUR and AM_PM.
        int day = calendar.get(5);
        int year = calendar.get(1);
        int month = calendar.get(2);
        int hour = calendar.get(10);
        int amPm = calendar.get(9);
    }

    /**
     * Stores the current time in seconds in the saved data
     */
    public static final void storeTimestamp() {
        // Seconds since the epoch fit an int and are stored low byte first at 328 to 331.
        setInt(328, (int) (System.currentTimeMillis() / 1000L));
    }

    /**
     * Draws a percentage bar
     * @param x  X position
     * @param y  Y position
     * @param i  the percentage
     */
    public static final void drawPercent(int x, int y, int i) {
        spritesCommon[0].paintFrame(graphics, 0, x, y, 0, 0, 0);
        spritesCommon[0].paintFrame(graphics, 1 + i / 10, x, y, 0, 0, 0);
        spritesCommon[1].setPalette(1);
        // The label shows i + 1 for positive i: 49 reads 50%, 0 reads 0%.
        spritesCommon[1].drawString(graphics, "" + ((i > 0) ? (i + 1) : 0) + "%", x, y, 17);
    }

    /**
     * Builds a random puzzle grid for the level
     * @param grid target array
     * @param offset first cell in the array
     * @param level the level
     */
    public static final void generatePuzzle(int grid[], int offset, int level) {
        // The level becomes a shape group: the loop stops at the first row whose successor starts
        // above level + 1. Example: level 30 stops at row 2, because row 3 starts at 41, giving
        // group 2.
        for (tableIndex = 0; tableIndex < table.length - 1; tableIndex++) {
            if (table[tableIndex + 1][0] > level + 1) {
                level = table[tableIndex][1];
                break;
            }
        }
        // A shape row is picked at random inside the group; shapeGroupStart[g + 1] - 1 is the
        // group's last row.
        pickedValue = randomRange(shapeGroupStart[level], shapeGroupStart[level + 1] - 1);
        scratchInts[121] = pickedValue;
        
        // The row length sets the grid side kept in scratchInts[102]: 9 cells give 3.
        switch (shapeRows[pickedValue].length) {
            case 4:
                scratchInts[102] = 2;
                break;

            case 9:
                scratchInts[102] = 3;
                break;

            case 16:
                scratchInts[102] = 4;
                break;
        }
        
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            order[loopIndex] = loopIndex;
        }
        //shuffle the colors
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            // Each position swaps with a random one, giving a random color mapping in order.
            tempValue = (random.nextInt() & 0xffff) % 5;
            swapValue = order[loopIndex];
            order[loopIndex] = order[tempValue];
            order[tempValue] = swapValue;
        }
        for (loopIndex = 0; loopIndex < scratchInts[102] * scratchInts[102]; loopIndex++) {
            // Each cell is rebuilt with its mapped color and the row's shape.
            grid[offset + loopIndex] = makeCell(order[getColor(shapeRows[scratchInts[121]][loopIndex])], getShape(shapeRows[scratchInts[121]][loopIndex]));
        }
        
        // A random transform writes the result from index 52 of the same array and it is copied
        // back, so grid needs 52 + 16 cells and the puzzle at offset must not overlap that area.
        transformGrid(grid, offset, 52, scratchInts[102], (random.nextInt() & 0xffff) % 4);
        for (loopIndex = 0; loopIndex < scratchInts[102] * scratchInts[102]; loopIndex++) {
            grid[offset + loopIndex] = grid[52 + loopIndex];
        }
    }

    /**
     * Copies a grid and mirrors or rotates the copy
     */
    public static final void transformGrid(int grid[], int src, int dst, int size, int transform) {
        // Copying first lets the flip cases work in place on dst.
        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            grid[dst + loopIndex] = grid[src + loopIndex];
        }

        switch (transform) {
            case 0:
                flipVertical(grid, dst, size);
                return;

            case 1:
                flipHorizontal(grid, dst, size);
                return;

            case 2:
                // Rotation reads src directly and overwrites dst, so src and dst must not overlap;
                // a transform outside 0..3 leaves the plain copy.
                rotate(grid, src, dst, size);
                flipHorizontal(grid, dst, size);
                return;

            case 3:
                rotate(grid, src, dst, size);
                flipVertical(grid, dst, size);
                return;
        }
    }

    /**
     * Builds a variant of a grid that differs from it and from the other grid
     */
    public static final void makeVariant(int grid[], int src, int dst, int other, int size, int level) {
        int chance = 0;
        // The chance falls with level inside a row: level 30 in row {26, 2, 36, 2} gives 36 - 4 *
        // 2 = 28.
        for (tableIndex = 0; tableIndex < table.length - 1; tableIndex++) {
            if (table[tableIndex + 1][0] > level + 1) {
                chance = table[tableIndex][2] - (level - table[tableIndex][0]) * table[tableIndex][3];
                break;
            }
        }
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            order[loopIndex] = -1;
        }
        // Colors are counted from dst as it is on entry, before the tries below overwrite it.
        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            order[getColor(grid[dst + loopIndex])] = getColor(grid[dst + loopIndex]);
        }
        tempValue = 0;
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (order[loopIndex] != -1) {
                tempValue++;
            }
        }
        int colorCount = tempValue;
        int tries = 0;
        // Up to three tries of a whole-grid change: a color swap when more than one color is used
        // and a roll of 0..99 reaches (100 - chance) / 2, else a random mirror or rotation; with
        // chance 28 the swap needs 36 or more.
        do {
            for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
                grid[dst + loopIndex] = grid[src + loopIndex];
            }
            if (colorCount != 1 && (random.nextInt() & 0xffff) % 100 >= (100 - chance) / 2) {
                swapColors(grid, dst, size);
            } 
            else {
                randomTransform(grid, src, dst, size);
            }
        } while (++tries < 3 && !isDifferent(grid, src, dst, other, size));
        // A changed grid is kept when a second roll reaches chance; otherwise, or when no try
        // differed, single cells are changed instead.
        if (isDifferent(grid, src, dst, other, size) && (random.nextInt() & 0xffff) % 100 >= chance) {
            return;
        }
        do {
            for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
                grid[dst + loopIndex] = grid[src + loopIndex];
            }
            // Below level 10 two cells change; the loop repeats until the result differs from src
            // and from other.
            mutateCell(grid, dst, size);
            if (level < 10) {
                mutateCell(grid, dst, size);
            }
        } while (!isDifferent(grid, src, dst, other, size));
    }

    /**
     * Mirrors the grid left to right
     */
    public static final void flipHorizontal(int grid[], int offset, int size) {
        for (loopIndex2 = 0; loopIndex2 < size; loopIndex2++) {
            // Each row swaps cell k with cell size - 1 - k; an odd size leaves the middle column
            // in place.
            for (loopIndex = 0; loopIndex < size / 2; loopIndex++) {
                tempValue = grid[offset + loopIndex2 * size + loopIndex];
                grid[offset + loopIndex2 * size + loopIndex] = grid[offset + loopIndex2 * size + size - loopIndex - 1];
                grid[offset + loopIndex2 * size + size - loopIndex - 1] = tempValue;
            }
        }

        //mirror the shape directions too
        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            // Shapes 1 and 2 swap and 3 and 4 swap, so direction shapes face the mirrored way;
            // shapes 0 and 5 keep their value and the color bits stay.
            switch (getShape(grid[offset + loopIndex])) {
                case 0:
                    grid[offset + loopIndex] = 0 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 1:
                    grid[offset + loopIndex] = 2 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 2:
                    grid[offset + loopIndex] = 1 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 3:
                    grid[offset + loopIndex] = 4 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 4:
                    grid[offset + loopIndex] = 3 | grid[offset + loopIndex] & 0xf0;
                    break;
            }
        }
    }

    /**
     * Mirrors the grid top to bottom
     */
    public static final void flipVertical(int grid[], int offset, int size) {
        for (loopIndex = 0; loopIndex < size; loopIndex++) {
            // Column by column, row r swaps with row size - 1 - r.
            for (loopIndex2 = 0; loopIndex2 < size / 2; loopIndex2++) {
                tempValue = grid[offset + loopIndex2 * size + loopIndex];
                grid[offset + loopIndex2 * size + loopIndex] = grid[offset + (size - 1 - loopIndex2) * size + loopIndex];
                grid[offset + (size - 1 - loopIndex2) * size + loopIndex] = tempValue;
            }
        }

        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            // Shapes 1 and 3 swap and 2 and 4 swap; other shapes are kept.
            switch (getShape(grid[offset + loopIndex])) {
                case 0:
                    grid[offset + loopIndex] = 0 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 1:
                    grid[offset + loopIndex] = 3 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 2:
                    grid[offset + loopIndex] = 4 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 3:
                    grid[offset + loopIndex] = 1 | grid[offset + loopIndex] & 0xf0;
                    break;

                case 4:
                    grid[offset + loopIndex] = 2 | grid[offset + loopIndex] & 0xf0;
                    break;
            }
        }
    }
    
    /**
     * Writes the source grid rotated into the destination grid
     */
    public static final void rotate(int grid[], int src, int dst, int size) {
        for (loopIndex2 = 0; loopIndex2 < size; loopIndex2++) {
            for (loopIndex = 0; loopIndex < size; loopIndex++) {
                // The cell at row r, column c lands at row c, column size - 1 - r, a quarter turn
                // clockwise: in a 2 by 2 grid index 0 goes to index 1.
                grid[dst + loopIndex * size + (size - 1) - loopIndex2] = grid[src + loopIndex2 * size + loopIndex];
            }
        }

        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            // Directions follow the turn: 1 becomes 3, 3 becomes 4, 4 becomes 2 and 2 becomes 1.
            switch (getShape(grid[dst + loopIndex])) {
                case 0:
                    grid[dst + loopIndex] = 0 | grid[dst + loopIndex] & 0xf0;
                    break;

                case 1:
                    grid[dst + loopIndex] = 3 | grid[dst + loopIndex] & 0xf0;
                    break;

                case 2:
                    grid[dst + loopIndex] = 1 | grid[dst + loopIndex] & 0xf0;
                    break;

                case 3:
                    grid[dst + loopIndex] = 4 | grid[dst + loopIndex] & 0xf0;
                    break;

                case 4:
                    grid[dst + loopIndex] = 2 | grid[dst + loopIndex] & 0xf0;
                    break;
            }
        }
    }

    /**
     * Compares two grids; cells of shape 5 in the first grid match anything
     */
    public static final boolean gridsEqual(int grid[], int first, int second, int size) {
        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            // Cells match when shape and color both agree; shape 5 in the first grid matches any
            // cell, shape 5 in the second does not.
            if ((getShape(grid[first + loopIndex]) != getShape(grid[second + loopIndex]) || getColor(grid[first + loopIndex]) != getColor(grid[second + loopIndex])) && getShape(grid[first + loopIndex]) != 5) {
                return false;
            }
        }

        return true;
    }
    
    public static final int getColor(int cell) {
        // Cells pack color in bits 4 to 7 and shape in bits 0 to 3: makeCell(3, 2) is 0x32, and
        // getColor gives 3 back.
        return (cell & 0xf0) >> 4;
    }

    public static final int getShape(int cell) {
        return cell & 0xf;
    }

    public static final int makeCell(int color, int shape) {
        // Color and shape must each fit in 4 bits to keep the fields apart.
        return color << 4 | shape;
    }

    /**
     * Changes the shape of one random cell that is not of shape 5
     */
    public static final void mutateCell(int grid[], int offset, int size) {
        // Starts at a random cell and walks forward, wrapping, past cells of shape 5; the grid
        // needs at least one other shape for the walk to end.
        scratchInts[113] = (random.nextInt() & 0xffff) % (size * size);
        while (getShape(grid[offset + scratchInts[113]]) == 5) {
            scratchInts[113]++;
            if (scratchInts[113] >= size * size) {
                scratchInts[113] = 0;
            }
        }

        scratchInts[114] = getShape(grid[offset + scratchInts[113]]);
        // The shape steps to the next value mod 6: 4 becomes 5 and 5 would become 0.
        scratchInts[114]++;
        if (scratchInts[114] >= 6) {
            scratchInts[114] = 0;
        }
        // The color bits are kept.
        grid[offset + scratchInts[113]] = grid[offset + scratchInts[113]] & 0xf0 | scratchInts[114];
    }

    /**
     * Swaps two of the colors used in the grid
     */
    public static final void swapColors(int grid[], int offset, int size) {
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            order[loopIndex] = -1;
        }

        // order[c] becomes c for each color present and stays -1 for the rest.
        for (loopIndex = 0; loopIndex < size * size; loopIndex++) {
            order[getColor(grid[offset + loopIndex])] = getColor(grid[offset + loopIndex]);
        }

        tempValue = 0;
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (order[loopIndex] != -1) {
                tempValue++;
            }
        }

        if (tempValue > 1) {
            // Two different present colors are picked by retrying random draws, then swapped in
            // the mapping.
            swapValue = (random.nextInt() & 0xffff) % 5;
            while (order[swapValue] == -1) {
                swapValue = (random.nextInt() & 0xffff) % 5;
            }
            pickedValue = (random.nextInt() & 0xffff) % 5;
            while (order[pickedValue] == -1 || pickedValue == swapValue) {
                pickedValue = (random.nextInt() & 0xffff) % 5;
            }
            tempValue = order[swapValue];
            order[swapValue] = order[pickedValue];
            order[pickedValue] = tempValue;
            // Rewrites scratchInts[102] squared cells, so that side must match size.
            for (loopIndex = 0; loopIndex < scratchInts[102] * scratchInts[102]; loopIndex++) {
                grid[offset + loopIndex] = makeCell(order[getColor(grid[offset + loopIndex])], getShape(grid[offset + loopIndex]));
            }
            return;
        }
    }

    public static final void randomTransform(int grid[], int src, int dst, int size) {
        // Picks one of the four transformGrid cases with equal odds of the draw mod 4.
        int transform = (random.nextInt() & 0xffff) % 4;
        transformGrid(grid, src, dst, size, transform);
    }

    /**
     * @return true when the destination grid differs from the source grid
     *         and, unless other is -1, from the other grid
     */
    public static final boolean isDifferent(int grid[], int src, int dst, int other, int size) {
        boolean different;
        // other is passed as the first grid, so its shape 5 cells count as matching.
        if ((different = !gridsEqual(grid, src, dst, size)) && other != -1) {
            different = !gridsEqual(grid, other, dst, size);
        }
        return different;
    }

    /**
     * Draws the current grid
     */
    public static final void drawGrid(int grid[], int offset, int x, int y) {
        for (loopIndex = 0; loopIndex < scratchInts[102] * scratchInts[102]; loopIndex++) {
            // Palette follows the cell color and frame the shape; cells are 5 pixels apart, so
            // index 5 of a 3 by 3 grid sits at x + 10, y + 5.
            spritesScreen[0].setPalette(getColor(grid[offset + loopIndex]));
            scratchInts[105] = loopIndex % scratchInts[102] * 5 + x;
            scratchInts[106] = loopIndex / scratchInts[102] * 5 + y;
            spritesScreen[0].paintFrame(graphics, getShape(grid[offset + loopIndex]), scratchInts[105], scratchInts[106], 0, 0, 0);
        }
    }

    public static final void setSoftKeys(int rightIcon, int leftIcon) {
        rightSoftKeyIcon = rightIcon;
        leftSoftKeyIcon = leftIcon;
        // softKeyPressed is cleared so getSoftKeyPressed reports 0 until the next readSoftKeys.
        softKeyPressed = 0;
    }

    public static final int getSoftKeyPressed() {
        return softKeyPressed;
    }

    /**
     * Checks the soft keys
     * @return true when a soft key is pressed
     */
    public static final boolean readSoftKeys() {
        if ((keysDown | keysRepeated) != 0) {
            // Key code 7 gives bit 0x1000 and reports 1, key code 6 gives bit 0x2000 and reports
            // 2; with both in one frame 1 wins.
            if ((keysDown & 0x1000) != 0) {
                softKeyPressed = 1;
                return true;
            }
            if ((keysDown & 0x2000) != 0) {
                softKeyPressed = 2;
                return true;
            }
        }
        // Any other frame resets the value, so it only holds right after the call.
        softKeyPressed = 0;
        return false;
    }

    /**
     * Draws the soft key icons
     */
    public static final void drawSoftKeys() {
        spritesCommon[1].setPalette(1);
        // The right icon sits at x 122 and the left at x 0, both at y 121; an icon value of -n
        // draws frame n - 1.
        if (rightSoftKeyIcon < 0 && rightSoftKeyIcon > -5) {
            spritesCommon[7].paintFrame(graphics, -rightSoftKeyIcon - 1, 122, 121, 0, 0, 0);
        }
        if (leftSoftKeyIcon >= 0) {
            return;
        }
        if (leftSoftKeyIcon > -5) {
            spritesCommon[7].paintFrame(graphics, -leftSoftKeyIcon - 1, 0, 121, 0, 0, 0);
        }
    }

    /**
     * Moves the selection with the keys
     * @param i 0 for left and right, 1 for up and down
     * @param j number of choices
     */
    public static final boolean updateSelection(int i, int j) {
        if (selection == -1) {
            // The first call centres the selection: 5 choices give 2, 4 give 1.
            selection = (j - 1) / 2;
        }
        if ((keysDown | keysRepeated) != 0) {
            if (i == 0 && (keysDown & 0x8010) != 0 || i == 1 && (keysDown & 0x4004) != 0) {
                selection--;
            } else
            if (i == 0 && (keysDown & 0x10040) != 0 || i == 1 && (keysDown & 0x20100) != 0) {
                selection++;
            }
            // Adding j before the modulo wraps -1 to j - 1 and j back to 0.
            selection = (selection + j) % j;

            // Sound 12 plays only for keys that neither move nor confirm the selection (fire, soft
            // keys, and * or # while cheatMode is on), and only while more than 15 seconds are
            // left.
            if (timeLimit - elapsedMs / 1000 > 15 && (keysDown & 0x40020) == 0 && getSoftKeyPressed() == 0
                    && (i == 0 && (keysDown & 0x8010) == 0 && (keysDown & 0x10040) == 0
                            || i == 1 && (keysDown & 0x4004) == 0 && (keysDown & 0x20100) == 0)
                    && (!cheatMode || cheatMode && (keysDown & 0x400) == 0 && (keysDown & 0x800) == 0)) {
                playSound(12);
            }
        }
        // Always returns false.
        return false;
    }

    /**
     * Scores the current selection against the right answer
     */
    public static final boolean checkSelection(int i) {
        // The answer is scored through registerAnswer at once, so it must be called once per
        // answer.
        boolean flag = selection == i;
        registerAnswer(flag);
        return flag;
    }

    public static final void drawPanel(int x, int y, int width, int height) {
        graphics.setColor(0xeeffff);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x33cccc);
        // The inner frame is inset 6 pixels at each side and 1 at the top.
        graphics.drawRect(x + 6, y + 1, (width - 1) - 12, height - 3);
    }

    /**
     * Counts down before a round
     * @return true when the countdown is over
     */
    public static final boolean updateCountdown() {
        // Stages 0 to 3 beep once each as timerLeft passes 4000, 3000, 2000 and 1000 ms; the else
        // chain fires at most one stage per call.
        timerLeft = (int) (timerLeft - frameDelta);
        if (timerLeft <= 4000 && stage == 0) {
            stopSound();
            playSound(3);
            stage = 1; 
        } 
        else if (timerLeft <= 3000 && stage == 1) {
            // Stopping first means the player is not playing, so the priority test in playSound
            // cannot drop the beep.
            stopSound();
            playSound(3);
            stage = 2;
        } 
        else if (timerLeft <= 2000 && stage == 2) {
            stopSound();
            playSound(3);
            stage = 3;
        } 
        else if (timerLeft <= 1000 && stage == 3) {
            // The last step plays sound 4 without stopping the previous sound first.
            playSound(4);
            stage = 4;
        } 
        else if (timerLeft <= 0) {
            // Reaching 0 resets stage for the next round and lets the game timer run.
            timerLeft = 0;
            stage = 0;
            timerPaused = false;
            return true;
        }
        return false;
    }

    /**
     * Waits one second or until a key is pressed
     */
    public static final boolean waitForKey() {
        busy = true;
        waitTimer = (int) (waitTimer + frameDelta);
        // Returns after 1000 ms or on the first key; waitTimer and busy are reset for the next
        // wait.
        if (waitTimer >= 1000 || (keysDown | keysRepeated) != 0) {
            waitTimer = 0;
            busy = false;
            return true;
        } else {
            return false;
        }
    }

    public static final boolean checkFlag() {
        return false;
    }

    /**
     * Draws the countdown box
     * @param i milliseconds left
     */
    public static final void drawCountdown(int i) {
        //DRAWING THE BACKGROUND
        graphics.setClip(0, 0, 128, 128);
        graphics.clipRect(0, 0, 128, 128);
        graphics.setColor(0xffffff);
        
        graphics.fillRect(48, 49, 32, 30);
        graphics.setColor(0);
        graphics.drawRect(48, 49, 31, 29);

        // Above 1000 ms the whole seconds are drawn, so 2500 shows 2; the last second shows text
        // 51.
        if (i <= 1000) {
            spritesCommon[1].setPalette(1);
            spritesCommon[1].drawString(graphics, textTable[51], 64, 64, 3);
            spritesCommon[1].setPalette(1);
        } 
        else {
            spritesCommon[1].setPalette(1);
            spritesCommon[1].drawNumber(graphics, i / 1000, 64, 64, 3);
        }
    }

    public static final boolean anyKeyPressed() {
        if ((keysDown | keysRepeated) != 0) {
            // Sets the right icon to -5, hidden, and the left to -1, frame 0.
            setSoftKeys(-5, -1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the help pages one after another
     */
    public static final void updateHelp(boolean flag) {
        // In mode 0 each call draws the current page and moves to the next, going back to 0 after
        // the last page.
        if (modeType == 0) {
            if (drawHelpPage(helpPage)) {
                helpPage++;
            } else {
                helpPage = 0;
            }
        }
    }

    /**
     * Reads the blocks of the common data
     */
    public static final void loadData(byte data[]) {
        // Blocks are read in a fixed order through readOffset, which this method does not reset;
        // the first 9 bytes are skipped.
        readBytes(data, 9);
        sizeOrderRows = readBytes(data, 30);
        lostItemBandStart = readBytes(data, 21);
        lostItemEntries = readShorts(data, 47);
        lostItemShowTimes = readShorts(data, 7);
        changesFlags = readBytes(data, 20);
        shapeRows = new byte[124][];
        for (int i = 0; i < 124; i++) {
            // Each shape row starts with its length byte.
            byte length = data[readOffset++];
            shapeRows[i] = readBytes(data, length);
        }

        shapeGroupStart = readBytes(data, 8);
        numberPathSteps = readShorts(data, 20);
    }

    public static final byte[] readBytes(byte data[], int count) {
        byte result[] = new byte[count];
        // Copies count bytes from readOffset and moves readOffset past them.
        System.arraycopy(data, readOffset, result, 0, count);
        readOffset += count;
        return result;
    }

    public static final short[] readShorts(byte data[], int count) {
        short result[] = new short[count];
        for (int j = 0; j < count; j++) {
            // Values are big endian; readOffset moves only after the loop, so each index is
            // relative to it.
            result[j] = readShort(data, j * 2 + readOffset);
        }

        readOffset += count * 2;
        return result;
    }

    public static final short readShort(byte data[], int offset) {
        // Bytes 0xFF 0xFE give -2 because of the short cast.
        return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
    }

    /**
     * Sets the first sub-state and the soft keys depending on the mode
     */
    public static final void setFirstSubState(int practiceSubState, int testSubState) {
        // Mode 0 starts at testSubState with both icons hidden; other modes start at
        // practiceSubState with left icon -1.
        if (modeType == 0) {
            subState = testSubState;
            setSoftKeys(-5, -5);
            return;
        }
        subState = practiceSubState;
        setSoftKeys(-5, -1);
    }

    /**
     * Draws a stack of up to three items
     * @param shift bit position of the first item in scratchInts[46]
     */
    public static final void drawPile(int shift) {
        // scratchInts[53] items are placed around the base at scratchInts[54], scratchInts[55]:
        // three form a pyramid with the top at x - 7, y - 22 and the others at x - 14 and x, y -
        // 11; two sit at x - 14 and x; one is centred at x - 7.
        for (int i = 0; i < scratchInts[53]; i++) {
            if (i == 0 && scratchInts[53] != 2) {
                scratchInts[51] = scratchInts[54] - 7;
            } else if (scratchInts[53] - i == 1) {
                scratchInts[51] = scratchInts[54];
            } else {
                scratchInts[51] = scratchInts[54] - 14;
            }
            if (i == 0 && scratchInts[53] == 3) {
                scratchInts[52] = scratchInts[55] - 22;
            } else {
                scratchInts[52] = scratchInts[55] - 11;
            }
            // Item i's code is the 3-bit field at bit shift - 3i of scratchInts[46]; code k
            // selects frame scratchInts[11 + k], moved on by 4 per unit of scratchInts[1].
            // Example: shift 6 reads bits 6 to 8 for the first item.
            spritesScreen[0].paintFrame(graphics, scratchInts[12 + (scratchInts[46] >> shift - 3 * i & 7) - 1] + scratchInts[1] * 4,
                    scratchInts[51], scratchInts[52], 0, 0, 0);
        }
    }

    /**
     * @return a random number from min to max
     */
    public static final int randomRange(int min, int max) {
        // Masking the sign bit keeps the remainder non-negative: randomRange(3, 5) gives 3 plus a
        // value mod 3.
        return (random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
    }

    /**
     * Clears the saved progress
     */
    public static final void resetSave(boolean flag) {
        // Bytes 0 to 20 survive the reset; everything after is zeroed and 585 is stored at 321 low
        // byte first.
        for (int i = 21; i < 356; i++) {
            saveData[i] = 0;
        }
        setShort(321, 585);
    }
 
    /**
     * Stores a byte in the saved data
     */
    public static final void setByte(int address, int b) {
        saveData[address] = (byte) b;
    }

    /**
     * Reads a byte from the saved data
     */
    public static final byte getByte(int address) {
        return saveData[address];
    }

    /**
     * Stores a 16 bit value in the saved data, low byte first
     */
    public static final void setShort(int address, int s) {
        // Example: 300 is stored as 0x2C then 0x01.
        saveData[address] = (byte) (s & 0xff);
        saveData[address + 1] = (byte) (s >> 8 & 0xff);
    }

    public static final short getShort(int address) {
        // Values from 0x8000 up come back negative because of the short cast.
        return (short) ((saveData[address] & 0xff) + ((saveData[address + 1] & 0xff) << 8));
    }

    /**
     * Stores a 32 bit value in the saved data, low byte first
     */
    public static final void setInt(int address, int value) {
        saveData[address] = (byte) (value & 0xff);
        saveData[address + 1] = (byte) (value >> 8 & 0xff);
        saveData[address + 2] = (byte) (value >> 16 & 0xff);
        saveData[address + 3] = (byte) (value >> 24 & 0xff);
    }

    public static final int getInt(int address) {
        return (saveData[address] & 0xff) + ((saveData[address + 1] & 0xff) << 8) + ((saveData[address + 2] & 0xff) << 16) + ((saveData[address + 3] & 0xff) << 24);
    }

    /**
     * Writes or reads the saved data
     * @param flag true to write
     * @return false when reading and nothing is saved yet
     */
    public static final boolean syncSave(boolean flag) {
        try {
            // The store is created when missing; its single record has id 1.
            RecordStore record = RecordStore.openRecordStore("/brain.sav", true);
            // An empty store on a read returns false so initGame resets the data; on a write the
            // first record is added.
            if (record.getNumRecords() <= 0) {
                if (!flag) {
                    record.closeRecordStore();
                    return false;
                }
                record.addRecord(saveData, 0, 356);
            } else if (flag) {
                // A write refreshes the timestamp at 328 first, so it is part of the saved bytes.
                storeTimestamp();
                record.setRecord(1, saveData, 0, 356);
            } else {
                // getRecord copies into saveData from index 0, overwriting it.
                record.getRecord(1, saveData, 0);
            }
            record.closeRecordStore();
        } catch (Exception exception) {
        }
        // Errors are caught and true is still returned, leaving saveData as it was.
        return true;
    }

    /**
     * Creates the sound player
     */
    public static final void startSound() {
        try {
            // The player is made once from the first sound's bytes; playSound re-initialises it
            // for each sound.
            if (countSnd > 0 && soundPlayer == null) {
                soundPlayer = new Sound((byte[]) sounds[0], 1);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Plays a sound unless a more important one is playing
     * @param soundId  the sound
     */
    public static final void playSound(int soundId) {
        // Nothing plays while sound is off, while GameControls.menuOpen is set, or within 2 frames
        // of the last sound.
        if (soundOn && !GameControls.menuOpen && soundTimer >= 2) {
            try {
                // State 0 is playing in the Nokia Sound API; a request with lower sndPriority than
                // the playing sound is dropped, otherwise the current sound is stopped.
                if (soundPlayer.getState() == 0) {
                    if (lastSound >= 0 && sndPriority[soundId] < sndPriority[lastSound]) {
                        return;
                    }
                    soundPlayer.stop();
                }
                // play(1) plays once; lastSound and soundTimer record it for the priority and
                // spacing tests.
                soundPlayer.init((byte[]) sounds[soundId], 1);
                soundPlayer.play(1);
                lastSound = soundId;
                soundTimer = 0;
            } catch (Exception exception) {
                return;
            }
        }
    }

    public static final void stopSound() {
        if (soundPlayer != null) {
            soundPlayer.stop();
        }
    }

    public static final void stopMusic() {
        stopSound();
    }

    /**
     * Plays the last sound again
     */
    public static final void resumeSound() {
        // Replays the last sound, subject to the same tests as any other request.
        if (lastSound >= 0) {
            playSound(lastSound);
        }
    }
    
    /**
     * Sets up the game state, loads the saved data and queues the first state
     */
    public static final void initGame() {
        modeType = -1;
        subLevelIdx = -1;
        tierIdx = -1;
        levelIdx = 5;
        GameControls.loadedLevel = 5;

        //clear the event queue
        queueHead = 0;
        queueTail = 0;
        queueSize = 0;
        skipFlag = false;
        // resetFlag makes the first frame send message 0 to the head state.
        resetFlag = true;

        // 32 slots, matching the 0x1f masks and % 32 of the queue code.
        eventQueue = new int[32];
        for (int i = 0; i < 32; i++) {
            eventQueue[i] = -1;
        }

        // nowTime is set here so the first frameDelta of run() is small.
        nowTime = System.currentTimeMillis();
        frameCount = 0;

        tick = 0;

        //LOAD THE SAVED DATA
        if (!syncSave(false)) {
            // No saved record yet, so the save starts cleared.
            resetSave(true);
        }

        // Queues 1, 0 and then 3, so state 1 is current first and state 3 follows state 0.
        pushEvent(3, true);
    }

    public static final void saveGame() {
        syncSave(true);
    }

    /**
     * Sets the keys of this frame; keys held longer than 4 frames repeat
     */
    public static final void setKeyState(int i) {
        // Bits set while a key is held repeat only after 4 frames. heldKey of -1 means the key
        // was released.
        keysDown = i;
        // Example: a key held from one frame makes keyHoldCount reach 5 on the fifth frame, and
        // from then on keysRepeated holds the key's bit each frame.
        if (heldKey != -1) {
            keyHoldCount++;
            if (keyHoldCount > 4) {
                keysRepeated = heldKey;
            } 
            else {
                keysRepeated = 0;
            }
        } 
        else {
            keyHoldCount = 0;
            keysRepeated = 0;
        }
    }

    /**
     * Adds a state to the end of the queue
     */
    public static final boolean pushEvent(int i, boolean flag) {
        // Any state other than 0 and 1, when flag is set, is preceded by 1 and then 0; a full
        // queue returns false and can leave those two entries queued.
        if (i != 0 && i != 1 && flag) {
            if (!pushEvent(1, true)) {
                return false;
            }
            if (!pushEvent(0, true)) {
                return false;
            }
        }
        // Masking with 0x1f wraps at 32; one slot stays empty so a full queue differs from an
        // empty one.
        if ((queueTail + 1 & 0x1f) == queueHead) {
            return false;
        }
        eventQueue[queueTail] = i;
        queueTail = queueTail + 1 & 0x1f;
        queueSize++;
        return true;
    }

    /**
     * Puts a state in front of the current one
     * @param eventId the state
     * @return false when the queue is full
     */
    public static final boolean pushEventFront(int eventId) {
        if ((queueTail + 1 & 0x1f) == queueHead) {
            return false;
        }
        pushedFlag = true;
        // Written one slot before the head; updateFrame moves the head there after this frame's
        // messages, the pushed state gets message 0 next frame, and the old state becomes current
        // again when the pushed one is left.
        eventQueue[(queueHead + 32 - 1) % 32] = eventId;
        queueSize++;
        return true;
    }

    public static final void requestSkip() {
        // The head slot will be set to -1 when left, and the next state gets no message 0.
        skipFlag = true;
        skipReq = true;
    }

    public static final void clearQueue() {
        // Drops every queued state after the head; the head stays current.
        queueTail = (queueHead + 1) % 32;
        queueSize = 1;
    }

    public static final int peekEvent() {
        if (queueHead != queueTail) {
            // Scans after the head, skips states 0 and 1, and returns the next other state or -1.
            for (int i = queueHead + 1 & 0x1f; i != queueTail; i = i + 1 & 0x1f) {
                if (eventQueue[i] != 0 && eventQueue[i] != 1) {
                    return eventQueue[i];
                }
            }
        }
        return -1;
    }

    /**
     * Ends the current state when another one is queued
     * @return true when another state is queued
     */
    public static final boolean hasEvent() {
        // Whenever head and tail differ, the head state gets message 3 at the end of this frame
        // and the head moves on.
        if (queueHead != queueTail) {
            skipFlag = true;
            return true;
        }
        return false;
    }

    /**
     * Passes a message to the handler of the current state
     * @param message the message
     */
    public static final void dispatchEvent(int message) {
        // Messages sent by this class: 0 when a state becomes current, 1 and 2 each frame, 3 when
        // it is left, and 6 from showNotify; states without a branch get no messages.
        if (eventQueue[queueHead] == 0) {
            GameControls.loadingScreen(message);
        } else if (eventQueue[queueHead] == 1) {
            GameControls.unloadScreen(message);
        } else if (eventQueue[queueHead] == 2) {
            GameControls.queueSoundQuestion(message);
        } else if (eventQueue[queueHead] == 3) {
            GameControls.logoScreen(message);
        } else if (eventQueue[queueHead] == 4) {
            GameControls.splashScreen(message);
        } else if (eventQueue[queueHead] == 5) {
            GameControls.mainMenuScreen(message);
        } else if (eventQueue[queueHead] == 26) {
            GameControls.pauseMenuScreen(message);
        } else if (eventQueue[queueHead] == 6) {
            GameControls.nextTestGame(message);
        } else if (eventQueue[queueHead] == 7) {
            GameControls.historyScreen(message);
        } else if (eventQueue[queueHead] == 10) {
            GameControls.aboutScreen(message);
        } else if (eventQueue[queueHead] == 11) {
            GameControls.settingsScreen(message);
        } else if (eventQueue[queueHead] == 12) {
            GameControls.roundResultScreen(message);
        } else if (eventQueue[queueHead] == 13) {
            GameControls.testResultScreen(message);
        } else if (eventQueue[queueHead] == 17) {
            PuzzleScreens.arithmeticPuzzle(message);
        } else if (eventQueue[queueHead] == 14) {
            PuzzleScreens.balancePuzzle(message);
        } else if (eventQueue[queueHead] == 20) {
            PuzzleScreens.sizeOrderPuzzle(message);
        } else if (eventQueue[queueHead] == 21) {
            PuzzleScreens.mirrorPuzzle(message);
        } else if (eventQueue[queueHead] == 15) {
            PuzzleScreens.changesPuzzle(message);
        } else if (eventQueue[queueHead] == 18) {
            PuzzleScreens.mazePuzzle(message);
        } else if (eventQueue[queueHead] == 16) {
            PuzzleScreens.numberPathPuzzle(message);
        } else if (eventQueue[queueHead] == 19) {
            PuzzleScreens.lostItemPuzzle(message);
        } else if (eventQueue[queueHead] == 9) {
            GameControls.helpScreen(message);
        } else if (eventQueue[queueHead] == 27) {
            GameControls.confirmScreen(message);
        } else if (eventQueue[queueHead] == 50) {
            GameControls.soundQuestionScreen(message);
        }
    }
    
    /**
     * Runs one frame of the current state
     * @param g the Graphics to draw on
     */
    public static final void updateFrame(Graphics g) {
        // Handler objects are created on first use.
        if (controls == null) {
            controls = new GameControls();
        }
        if (puzzleScreens == null) {
            puzzleScreens = new PuzzleScreens();
        }
        // Nothing runs while bit 2 of stateFlags is set, which hideNotify does.
        if ((stateFlags & 2) != 0) {
            return;
        }

        graphics = g;
       
        graphics.setClip(0, 0, 128, 128);
        graphics.clipRect(0, 0, 128, 128);

        // pendingKeys collected by keyPressed become this frame's keysDown and are cleared, so a
        // press is seen once.
        setKeyState(pendingKeys);
        keysReleased = 0;
        pendingKeys = 0;

        // On reset the head gets message 0 and Sprite.bufferValid is cleared.
        if (resetFlag) {
            dispatchEvent(0);
            Sprite.bufferValid = false;
            resetFlag = false;
        }
        dispatchEvent(1);
        dispatchEvent(2);

        // A state pushed in front takes over only after this frame's messages went to the old
        // head.
        if (pushedFlag) {
            pushedFlag = false;
            queueHead = (queueHead + 32 - 1) % 32;
            resetFlag = true;
        }

        // Leaving: the head gets message 3 and then the head advances; without skipReq the next
        // state gets message 0 on the following frame.
        if (skipFlag) {
            dispatchEvent(3);
            skipFlag = false;
            if (!skipReq) {
                resetFlag = true;
            } 
            else {
                eventQueue[queueHead] = -1;
            }
            skipReq = false;
            if (queueHead != queueTail) {
                queueHead = (queueHead + 1) % 32;
                queueSize--;
            }
        }

        // soundTimer counts frames for the spacing test in playSound.
        soundTimer++;
        frameCount++;
    }

    /**
     * Draws the blinking text 71
     */
    public static final void drawBlinkingPrompt(Sprite sprite, int positionX, int positionY, int anchor) {
        // Visible during the second 400 ms of each 800 ms cycle.
        if ((System.currentTimeMillis() % 800L) > 400L) {
            sprite.drawString(graphics, textTable[71], positionX, positionY, anchor);
        }
    }

    public MainCanvas() {
        // The game state and the saved data are set up before the sprite cache is cleared.
        initGame();
        Sprite.clearCache();
    }

    /**
     * Loads the resources when started in loading mode, else runs the game loop
     */
    public final void run() {
        // A run started while bit 1 of stateFlags is already set only loads: it calls loadNext
        // until loadStep reaches loadTotal and then ends.
        if ((stateFlags & 1) != 0) {
            while (loadTotal >= 0 && loadStep < loadTotal) {
                loadNext();
                Thread.yield();
            }
            return;
        }

        // The game loop runs until bit 1 is cleared, then removes the canvas from the display and
        // destroys the MIDlet.
        stateFlags = stateFlags | 1;
        while ((stateFlags & 1) != 0) {
            prevTime = nowTime;
            nowTime = System.currentTimeMillis();
            frameDelta = nowTime - prevTime;
            
            // A delta over 300 ms or below 0 counts as 100 ms so timers do not jump.
            if (frameDelta > 300L || frameDelta < 0L) {
                frameDelta = 100L;
            }

            // While hidden nothing is repainted, but nowTime still advances.
            if ((stateFlags & 2) == 0) {
                repaint();
                Thread.yield();
                // serviceRepaints waits until paint, and so updateFrame, has run.
                serviceRepaints();
            }
            
            //limit the frame rate
            try {
                long spent = System.currentTimeMillis() - nowTime;
                // Frames are padded to 80 ms: a 30 ms frame sleeps 50.
                if (spent < 80L && spent >= 0L) {
                    Thread.sleep(80L - spent);
                }
            } catch (Exception e) {
                System.out.println("cGame: run: Thread Sleep Exception");
            }
        }

        Display.getDisplay(GloftBRBO.instance).setCurrent(null);
        GloftBRBO.instance.destroyApp(true);
    }

    public final void paint(Graphics gr) {
        // Every paint runs one game frame.
        updateFrame(gr);
    }

    /**
     * Called when the canvas is shown again
     */
    public final void showNotify() {
        // Clears bit 2 so updateFrame runs again, and drops any key state left from before hiding.
        stateFlags = stateFlags & ~2;
        if ((pendingKeys | keysReleased | heldKey | keyHoldCount | keysDown | keysRepeated) != 0) {
            keysRepeated = 0;
            keysDown = 0;
            keyHoldCount = 0;
            heldKey = 0;
            keysReleased = 0;
            pendingKeys = 0;
        }
        // Sound resumes for states 4 to 11, or for state 27 shown over one of them.
        if (eventQueue[queueHead] >= 4 && eventQueue[queueHead] <= 11 || eventQueue[queueHead] == 27 && eventQueue[(queueHead + 1) % 32] >= 4 && eventQueue[(queueHead + 1) % 32] <= 11) {
            resumeSound();
        }
        // Message 6 goes to the head state.
        dispatchEvent(6);
    }

    /**
     * Called when the canvas is hidden
     */
    public final void hideNotify() {
        // Puzzle states 14 to 21 past sub-state 1 get the pause menu 26 in front, so it shows when
        // the canvas returns.
        if (eventQueue[queueHead] >= 14 && eventQueue[queueHead] <= 21 && frameSubState > 1) {
            pushEventFront(26);
        }
        if (eventQueue[queueHead] >= 4 && eventQueue[queueHead] <= 11 || eventQueue[queueHead] == 27 && eventQueue[(queueHead + 1) % 32] >= 4 && eventQueue[(queueHead + 1) % 32] <= 11) {
            stopMusic();
        } else {
            stopSound();
        }
        stateFlags = stateFlags | 2;
        // In the pause menu the cursor goes back to the first entry, unless state 27 is in the
        // slot before the head.
        if (eventQueue[queueHead] == 26 && eventQueue[(queueHead + 32 - 1) % 32] != 27) {
            cursor = 0;
        }
        // The head state 50 gets scratchInts[0] cleared when scratch data exists.
        if (eventQueue[queueHead] == 50 && scratchInts != null) {
            scratchInts[0] = 0;
        }
    }

    /**
     * Called when a key has been pressed
     * @param i key code
     */
    protected final void keyPressed(int i) {
        int j = keyToMask(i);
        // Bits gather until the next frame, so several presses within one frame are all seen.
        pendingKeys |= j;
        heldKey = j;
    }

    /**
     * Called when a key has been released
     * @param i key code
     */
    protected final void keyReleased(int i) {
        int j = keyToMask(i);
        keysReleased |= j;
        // A release sets heldKey to -1, which ends the repeat in setKeyState.
        heldKey = -1;
    }

    /**
     * Converts a key code to its key bit
     * @param i  key code
     * @return key bit
     */
    protected final int keyToMask(int i) {
        // Negative device codes are folded to positive, so -1 and 1 both give the up bit.
        if (i < 0) {
            i = -i;
        }
        switch (i) {
            // Digits map to 1 << digit, so 0 gives 1 and 9 gives 512; * and # give 2048 and 1024;
            // the small codes give the arrow, fire and soft key bits read by updateCursor and
            // readSoftKeys.
            case 42: // '*'
                return 2048;

            case 35: // '#'
                return 1024;

            case 49: // '1'
                return 2;

            case 50: // '2'
                return 4;

            case 51: // '3'
                return 8;

            case 52: // '4'
                return 16;

            case 53: // '5'
                return 32;

            case 54: // '6'
                return 64;

            case 55: // '7'
                return 128;

            case 56: // '8'
                return 256;

            case 57: // '9'
                return 512;

            case 2:
                return 0x20000;

            case 5:
                return 0x40000;

            case 6:
                return 8192;

            case 7:
                return 4096;

            case 1:
                return 16384;

            case 48: // '0'
                return 1;

            case 3:
                return 32768;

            case 4:
                return 65536;

            case 20:
                // Codes 20 and 5 both give the fire bit 0x40000.
                return 0x40000;

            case 23:
                return 0x80000;

            case 24:
                return 0x100000;

            default:
                return 0;
        }
    }

    public static final void closeStream() {
        try {
            // Close errors are ignored; stream and position are reset either way, so the next read
            // reopens the file.
            stream.close();
        } catch (Exception exception) {
        }
        stream = null;
        streamPos = 0;
    }

    /**
     * Reads a zero terminated string from a text table
     */
    public static final String readString(byte data[], int id) {
        // A null buffer returns the already loaded text.
        if (data == null) {
            return textTable[id];
        }
        // data[0] is the byte width b, the next b bytes give the string count, and the offset
        // table starts at index 3 with one b-byte big endian entry per string; with b = 2 and 100
        // strings the text area begins at 203, and a string starts there plus its entry.
        byte b = data[0];
        int stringCount = 0;
        for (int i = 0; i < b; i++) {
            stringCount = (stringCount << 8) + (data[i + 1] & 0xff);
        }
        int textStart = 0;
        for (int i = 0; i < b; i++) {
            textStart = (textStart << 8) + (data[3 + i + id * b] & 0xff);
        }
        textStart += (b * stringCount) + 3;
        int endOfString = textStart;
        // The string ends at the next zero byte, which must exist.
        while (data[endOfString] != 0) {
            endOfString++;
        }

        String str = null;
        try {
            char arrayData[] = new char[endOfString - textStart];
            for (int i = 0; i < endOfString - textStart; i++) {
                // Each byte becomes one char.
                arrayData[i] = (char) data[textStart + i];
            }
            str = new String(arrayData);
        } catch (Exception exception) {
        }
        return str;
    }

    /**
     * Reads the number of strings in a text table
     */
    public static final int readInt(byte data[]) {
        // Example: width byte 2 followed by 0x00 0x7B gives 123.
        byte b = data[0];
        int value = 0;
        for (int i = 0; i < b; i++) {
            value = (value << 8) + (data[i + 1] & 0xff);
        }
        return value;
    }

    /**
     * Reads a resource, keeping the file open for the next one unless release is set
     */
    public static final byte[] readResource(int resId, boolean release) {
        int groupId = getResourceGroup(resId);
        int offset = getResourceOffset(resId);
        int size = getResourceSize(resId);
        // Moving to another file's group closes the open stream first.
        if (resGroup != groupId) {
            if (stream != null) {
                closeStream();
            }
            resGroup = groupId;
        }
        if (stream == null) {
            // A fresh stream starts at position 0 of the file named by getResourceName.
            stream = GloftBRBO.instance.getClass().getResourceAsStream("/" + getResourceName(resId));
            stream.mark(0);
            streamPos = 0;
        }
        // pos is the skip from where the last read in this file stopped: reading id 1 (offset 0,
        // size 2335) without release leaves streamPos 2335, so id 2 at offset 2335 skips nothing.
        int pos = offset - streamPos;
        if (pos >= 0) {
            try {
                new DataInputStream(stream).skipBytes(pos);
                byte buf[] = new byte[size];
                // A read may return fewer bytes than asked, so reading goes on until size bytes
                // are in or the file ends.
                for (int n = 0, r; n < size && (r = stream.read(buf, n, size - n)) > 0; n += r) {
                }
                // With release the stream closes; otherwise it stays open for the next resource of
                // the same file.
                if (release) {
                    closeStream();
                } else {
                    streamPos += pos + size;
                }
                return buf;
            } catch (Exception exception) {
            }
        }
        // An offset behind the stream position, or an exception while reading, ends here with
        // null.
        System.out.println("OFFSET IS NEGATIVE!!!!!!!!!!!!");
        return null;
    }
}
