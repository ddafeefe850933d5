/*
 * Screen handlers for a phase-driven menu game, each a static method taking a phase: 0 sets the
 * screen up, 1 handles input and timing, 2 draws, and 3 cleans up. Screens share MainCanvas's
 * scratchInts, scratchStrings, subState, cursor and soft-key state, so many of them reallocate or
 * reset these in phase 0. A screen moves on by pushing events and calling hasEvent, or returns
 * with requestSkip. Overlays such as confirmScreen leave an answer in a static field that the
 * calling screen reads and clears on its next update. The unload and loading screens run between
 * screens to drop and rebuild sprite sets, sound lists and palettes, chosen by mode and level.
 */
import javax.microedition.lcdui.Image;

/**
 * Every member is static and there is no instance state, so these fields keep their values across
 * screens for the whole run.
 */
public final class GameControls {  
    /**
     * unloadScreen runs before the next loadingScreen, so there this still holds the mode from the
     * previous load. loadingScreen's phase 3 reads the value that its own phase 0 set.
     */
    public static int loadingState; //the state being loaded
    /**
     * Holds the MainCanvas.levelIdx whose sprite sets and palettes were last set up.
     * loadingScreen compares it with levelIdx to decide whether to rebuild.
     */
    public static int loadedLevel;
    /**
     * Two colours per level: level n uses [2n] as primary and [2n+1] as secondary. The same odd
     * entries tint the level boxes in the practice menu.
     */
    public static int[] paletteColors = {
        18293,
        6858447,
        10303048,
        16619433,
        10653704,
        13221218,
        1079149,
        6145210
    };
    /**
     * unloadScreen resets it to 0 on entry and counts it up once per update until it passes 5.
     */
    public static int tick; //退出计数
    /**
     * Always holds one of the cheatStepStates values. mainMenuScreen advances it and puts it back
     * to 0 once it reaches cheatDoneState.
     */
    static int cheatProgress; //作弊按键序列状态
    /**
     * The value cheatProgress reaches after all four cheat steps (cheatStepStates[4]).
     */
    static int cheatDoneState = 15;
    /**
     * Read only at indices 1..4, because the cheat loop starts at step 1. The sequence needs the
     * key bits 2, 8, 64 and 512 in that order.
     */
    static int[] cheatKeys = {2, 2, 8, 64, 512};
    /**
     * The state that step n leaves behind is cheatStepStates[n], one more low bit per step. Step n needs
     * the previous step's value.
     */
    static int[] cheatStepStates = {0, 1, 3, 7, 15};
    /**
     * Four (x, y) legend positions for the all-levels history chart, read at [2m] and [2m + 1] for
     * curve m. They form two columns at x 18 and 73 and two rows at y 103 and 113.
     */
    static final int[] markerPositions = {18, 103, 73, 103, 18, 113, 73, 113};
    /**
     * Allocated in helpScreen phase 0 and set to null in its phase 3, so it is valid only while
     * that screen is active.
     */
    public static String[] helpTexts; //help screen texts
    /**
     * Same lifetime as helpTexts: five ints created on entry to help and dropped on leave.
     */
    public static int[] helpState; //help screen state
    /**
     * Built once when the class loads, from the MIDlet-Version application property with a bar
     * appended. aboutScreen puts it in place of the version placeholder. A missing property would
     * concatenate as "null|".
     */
    public static final String version = GloftBRBO.instance.getAppProperty("MIDlet-Version") + "|";
    //chart curve and bar colours (even entries)
    public static int[] chartColors = {
        44530,
        11067896,
        15539236,
        16754572,
        16750848,
        16776405,
        3979384,
        12448438,
        0
    };
    /**
     * Milliseconds the notice page has been shown. Once it passes 4000, questionStep moves to 1.
     */
    public static int noticeTimer;
    /**
     * 0 while the notice page shows and 1 once the two-option question is up. Phase 2 picks its
     * layout from this value.
     */
    public static int questionStep;
    /**
     * Reset to 0 each time soundQuestionScreen is entered. splashScreen turns sound off when it
     * reads 1.
     */
    public static int questionChoice;
    /**
     * Text table indices for the question and its two options. queueSoundQuestion fills them
     * before soundQuestionScreen draws them.
     */
    public static int questionTextIndex;
    public static int firstOptionTextIndex;
    public static int secondOptionTextIndex;
    /**
     * 0 means no answer is pending. confirmScreen sets 1 or 2, and mainMenuScreen, pauseMenuScreen
     * and settingsScreen act on it on their next update and then set it back to 0.
     */
    public static int confirmAnswer;
    /**
     * Index of the message that confirmScreen draws. It is set to 85 each time that screen is
     * entered.
     */
    public static int textIndex;
    
    /**
     * Loading state, queued before every state pushed with loading: it loads what the next state
     * uses.
     */
    public final static void loadingScreen(int phase) {
        // Phase 0 builds the sprite, data and sound lists for the state being loaded, phase 1 polls
        // loading, phase 2 draws the loading screen, and phase 3 applies palettes.
        if(phase == 0) {
            GameControls.loadingState = MainCanvas.peekEvent(); //the next state
            // Sprite sets and colours are rebuilt for mode 5, for modes 7..11, or when the level
            // differs from the one last loaded. Phase 3 tests the same condition so both phases
            // agree, and loadedLevel only changes in phase 3.
            if(GameControls.loadingState == 5 || GameControls.loadedLevel != MainCanvas.levelIdx ||
                    GameControls.loadingState >= 7 && GameControls.loadingState <= 11) {
                // The inner test separates the level-change case from modes 5 and 7..11. A
                // level-change load for levelIdx 5 or above sets no background list or colours
                // here.
                if(GameControls.loadingState != 5 && (GameControls.loadingState < 7 || GameControls.loadingState > 11)) {
                    if(MainCanvas.levelIdx < 5) {
                        // + binds tighter than <<, so this is 1 << (levelIdx + 1). Level 0 gives 2
                        // and level 4 gives 32. The same bits value goes into every (id, bits)
                        // pair below.
                        int i = 1 << MainCanvas.levelIdx + 1;
                        MainCanvas.countBackground = 3;
                        // Three (id, bits) pairs, matching countBackground 3.
                        MainCanvas.infoBackground = (new int[] {
                            7, i, -1, i, 8, i
                        });
                        // For levelIdx 2, the shift gives 4, so entries 4 and 5 of paletteColors
                        // become the primary and secondary colours.
                        MainCanvas.highlight = GameControls.paletteColors[MainCanvas.levelIdx << 1];
                        MainCanvas.secondaryColor = GameControls.paletteColors[(MainCanvas.levelIdx << 1) + 1];
                    }
                } else if(GameControls.loadingState == 7) {
                    // Mode 7 gets its own fixed background list and colours. Its entry for id 8
                    // has bits 1, and phase 3 sets palette 0 on background 2 only for this mode.
                    MainCanvas.countBackground = 3;
                    MainCanvas.infoBackground = (new int[] {
                        7, 2, -1, 1, 8, 1
                    });
                    MainCanvas.highlight = 5328205;
                    MainCanvas.secondaryColor = 6858447;
                } else {
                    // Mode 5 and modes 8..11 share this list. It differs from mode 7 only in the
                    // middle entry, 31 instead of 1.
                    MainCanvas.countBackground = 3;
                    MainCanvas.infoBackground = (new int[] {
                        7, 2, -1, 31, 8, 1
                    });
                    MainCanvas.highlight = 16089387;
                    MainCanvas.secondaryColor = 6858447;
                }
            }
            
            // The sprite lists are flat (id, palette) pairs, so each array holds twice its count:
            // countScreen 2 goes with 4 ints. infoStr and sndInfo hold one id per entry.
            switch(GameControls.loadingState) { //根据类型加载
                case 2:
                    // 9 sprites, stored as 18 ints.
                    MainCanvas.countCommon = 9;
                    MainCanvas.infoCommon = (new int[] {
                        1, 1, 2, 3, -1, 3, -1, 63, 3, 1, 4, 3, -1, 1, 5, 1, -1, 0
                    });
                    // countStr must equal the length of infoStr, here three text resources.
                    MainCanvas.countStr = 3;
                    // The text table is resource 22 offset by the save byte at 20.
                    MainCanvas.infoStr = (new int[] {
                        22 + MainCanvas.getByte(20), 6, 26
                    });
                    break;
                    
                case 3:
                    // Mode 3 loads a single screen sprite set and sets no sounds.
                    MainCanvas.countScreen = 1;
                    MainCanvas.infoScreen = (new int[] {
                        0, 1
                    });
                    // Only modes 3, 4, 50 and unlisted modes clear loading here. Every other
                    // case keeps the value from before.
                    MainCanvas.loading = false;
                    break;
                    
                case 4:
                    // infoScreen is not replaced. Its previous contents stay and only the count drops to
                    // 0.
                    MainCanvas.countScreen = 0;
                    // Mode 4 loads no screen sprites and one sound, id 10 at priority 0.
                    MainCanvas.countSnd = 1;
                    // Both sound arrays are sized from countSnd, so ids and priorities stay parallel
                    // by index.
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo[0] = 10;
                    MainCanvas.sndPriority[0] = 0;
                    MainCanvas.loading = false;
                    break;
                    
                case 5:
                    // Mode 5 loads two screen sprite sets and sounds 10..13. Sound 10 has priority
                    // 3 here, against 0 in mode 4.
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        9, 1, -1, 31
                    });
                    MainCanvas.countSnd = 4;
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo[0] = 10;
                    MainCanvas.sndPriority[0] = 3;
                    MainCanvas.sndInfo[1] = 11;
                    MainCanvas.sndPriority[1] = 0;
                    MainCanvas.sndInfo[2] = 12;
                    MainCanvas.sndPriority[2] = 1;
                    MainCanvas.sndInfo[3] = 13;
                    MainCanvas.sndPriority[3] = 2;
                    break;
                    
                case 7:
                    // Modes 7 and 9 set identical screen sprites and the same two sounds, 11 and
                    // 12. Modes 8, 10 and 11 fall to the default branch.
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        9, 1, -1, 31
                    });
                    MainCanvas.countSnd = 2;
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo[0] = 11;
                    MainCanvas.sndPriority[0] = 0;
                    MainCanvas.sndInfo[1] = 12;
                    MainCanvas.sndPriority[1] = 1;
                    break;
                    
                case 9:
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        9, 1, -1, 31
                    });
                    MainCanvas.countSnd = 2;
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo[0] = 11;
                    MainCanvas.sndPriority[0] = 0;
                    MainCanvas.sndInfo[1] = 12;
                    MainCanvas.sndPriority[1] = 1;
                    break;
                
                case 12:
                    // Mode 12 uses its own pair of screen sprite sets and five sounds, 35..39,
                    // whose priorities rise from 1 to 5 by index.
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        23, 1, 24, 3
                    });
                    MainCanvas.countSnd = 5;
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo[0] = 35;
                    MainCanvas.sndPriority[0] = 1;
                    MainCanvas.sndInfo[1] = 36;
                    MainCanvas.sndPriority[1] = 2;
                    MainCanvas.sndInfo[2] = 37;
                    MainCanvas.sndPriority[2] = 3;
                    MainCanvas.sndInfo[3] = 38;
                    MainCanvas.sndPriority[3] = 4;
                    MainCanvas.sndInfo[4] = 39;
                    MainCanvas.sndPriority[4] = 5;
                    break;
                    
                case 13:
                    // Mode 13 uses sounds 11 and 12 as modes 7 and 9 do, sound 35, and ids 45..49,
                    // all five at priority 4.
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        9, 1, -1, 1
                    });
                    MainCanvas.countSnd = 8;
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                    MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                    MainCanvas.sndInfo[0] = 11;
                    MainCanvas.sndPriority[0] = 0;
                    MainCanvas.sndInfo[1] = 12;
                    MainCanvas.sndPriority[1] = 1;
                    MainCanvas.sndInfo[2] = 35;
                    MainCanvas.sndPriority[2] = 1;
                    MainCanvas.sndInfo[3] = 45;
                    MainCanvas.sndPriority[3] = 4;
                    MainCanvas.sndInfo[4] = 46;
                    MainCanvas.sndPriority[4] = 4;
                    MainCanvas.sndInfo[5] = 47;
                    MainCanvas.sndPriority[5] = 4;
                    MainCanvas.sndInfo[6] = 48;
                    MainCanvas.sndPriority[6] = 4;
                    MainCanvas.sndInfo[7] = 49;
                    MainCanvas.sndPriority[7] = 4;
                    break;
                    
                case 14:
                    // Puzzle modes 14..21 set only their screen sprite sets in the switch. Their
                    // sounds come from the block after it.
                    MainCanvas.countScreen = 1;
                    MainCanvas.infoScreen = (new int[] {
                        18, 1
                    });
                    break;
                case 15:
                    MainCanvas.countScreen = 1;
                    MainCanvas.infoScreen = (new int[] {
                        20, 31
                    });
                    break;
                // Modes 16 and 17 load no screen sprites. Their sound list comes from the
                // block below.
                case 16:
                case 17:
                    break;
                case 18:
                    MainCanvas.countScreen = 1;
                    MainCanvas.infoScreen = (new int[] {
                        19, 3
                    });
                    break;
                case 19:
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        16, 1, 17, 15
                    });
                    break;
                case 20:
                    MainCanvas.countScreen = 2;
                    MainCanvas.infoScreen = (new int[] {
                        14, 0xff, 15, 15
                    });
                    break;
                case 21:
                    MainCanvas.countScreen = 1;
                    MainCanvas.infoScreen = (new int[] {
                        21, 31
                    });
                    break;
                // Mode 50 and unlisted modes only change loading. countScreen, infoScreen and the
                // sound arrays keep whatever the previous load left in them.
                case 50:
                    MainCanvas.loading = false;
                    break;
                default:
                    MainCanvas.loading = false;
                    break;
            }
            
            //sound list of the puzzles
            if(GameControls.loadingState >= 14 && GameControls.loadingState <= 21) {
                // Puzzle states 14..21 always end with this 14-entry sound list. It replaces
                // anything the switch set. The practice menu reaches them as 14 + level * 2 +
                // sub-level, so level 3, sub-level 1 gives 21.
                MainCanvas.countSnd = 14;
                MainCanvas.sndInfo = new int[MainCanvas.countSnd];
                MainCanvas.sndPriority = new int[MainCanvas.countSnd];
                // The priorities are not ordered by index: sound 29 gets the highest, 8, and
                // sounds 43 and 44 the lowest, 0.
                MainCanvas.sndInfo[0] = 27;
                MainCanvas.sndPriority[0] = 7;
                MainCanvas.sndInfo[1] = 28;
                MainCanvas.sndPriority[1] = 6;
                MainCanvas.sndInfo[2] = 29;
                MainCanvas.sndPriority[2] = 8;
                MainCanvas.sndInfo[3] = 30;
                MainCanvas.sndPriority[3] = 4;
                MainCanvas.sndInfo[4] = 31;
                MainCanvas.sndPriority[4] = 5;
                MainCanvas.sndInfo[5] = 32;
                MainCanvas.sndPriority[5] = 2;
                MainCanvas.sndInfo[6] = 33;
                MainCanvas.sndPriority[6] = 2;
                MainCanvas.sndInfo[7] = 34;
                MainCanvas.sndPriority[7] = 1;
                MainCanvas.sndInfo[8] = 40;
                MainCanvas.sndPriority[8] = 1;
                MainCanvas.sndInfo[9] = 41;
                MainCanvas.sndPriority[9] = 1;
                MainCanvas.sndInfo[10] = 42;
                MainCanvas.sndPriority[10] = 1;
                MainCanvas.sndInfo[11] = 43;
                MainCanvas.sndPriority[11] = 0;
                MainCanvas.sndInfo[12] = 44;
                MainCanvas.sndPriority[12] = 0;
                MainCanvas.sndInfo[13] = 50;
                MainCanvas.sndPriority[13] = 1;
            }
        }

        // loadNext is polled once per update. The screen advances only on the call that
        // reports completion.
        if(phase == 1 && MainCanvas.loadNext()) {
            MainCanvas.hasEvent();
        }

        if(phase == 2) {
            // Both soft keys are set to -5 while loading, the same pair that soundQuestionScreen
            // sets when it is left.
            MainCanvas.setSoftKeys(-5, -5);
            MainCanvas.drawLoading(MainCanvas.graphics);
        }

        if(phase == 3) {
            //applies the background palettes
            if(GameControls.loadingState == 5 || GameControls.loadedLevel != MainCanvas.levelIdx ||
                    GameControls.loadingState >= 7 && GameControls.loadingState <= 11) {
                // Same test as in phase 0, so palettes are applied exactly when sprite sets were
                // rebuilt.
                if(GameControls.loadingState != 5 && (GameControls.loadingState < 7 || GameControls.loadingState > 11)) {
                    if(MainCanvas.levelIdx < 5) {
                        // Each palette index is the position of the bit that phase 0 put in the
                        // pairs for this level. Level 1 used bits 4, so palette 2 is applied here.
                        MainCanvas.spritesBackground[0].setPalette(MainCanvas.levelIdx + 1);
                        MainCanvas.spritesBackground[2].setPalette(MainCanvas.levelIdx + 1);
                    }
                } else {
                    // Background 0 takes palette 1, matching bits 2 in the first pair of phase 0's
                    // list for modes 5 and 7..11.
                    MainCanvas.spritesBackground[0].setPalette(1);
                    if(GameControls.loadingState == 7) {
                        MainCanvas.spritesBackground[2].setPalette(0);
                    }
                }
                // From now on, a later load with this levelIdx and a mode outside 5 and 7..11
                // skips the rebuild, and unloadScreen keeps the backgrounds.
                GameControls.loadedLevel = MainCanvas.levelIdx;
            }
            // The sprite cache is cleared on every phase 3, whether or not palettes were applied.
            Sprite.clearCache();
        }
    }
    
    /**
     * Unload state, queued before the loading state: it frees the screen's resources.
     */
    public final static void unloadScreen(int phase) {
        // Phase 0 unloads the level and resets the delay counter. Phase 1 advances after the delay.
        if(phase == 0) {
            // Screen resources are freed for every mode before the test below decides about the
            // backgrounds.
            MainCanvas.freeResources();
            // Backgrounds and sprite sets are dropped only for mode 5 or when the level changed.
            // Otherwise they are kept for the next loadingScreen with that level.
            if(GameControls.loadingState == 5 || GameControls.loadedLevel != MainCanvas.levelIdx) {
                // The null test sits in the loop condition, so a null array skips the loop and
                // null entries are passed over.
                for(int i = 0; MainCanvas.spritesBackground != null && i < MainCanvas.spritesBackground.length; i++) {
                    if(MainCanvas.spritesBackground[i] != null) {
                        // Clearing frames on each sprite as well as dropping the array means a
                        // Sprite object still referenced elsewhere no longer holds its frame data.
                        MainCanvas.spritesBackground[i].frames = null;
                    }
                }

                MainCanvas.spritesBackground = null;
                MainCanvas.infoBackground = null;
            }
            Sprite.clearCache();
            // Restarting tick here makes phase 1's delay count from this unload.
            GameControls.tick = 0;
        }
        
        // The post-increment compares the old value. Updates see tick 0, 1, 2, 3 and 4 and wait,
        // and the sixth update, seeing 5, moves on.
        if(phase == 1 && GameControls.tick++ >= 5) {
            MainCanvas.hasEvent();
        }
    }
    
    /**
     * Sets the text indices that soundQuestionScreen shows as its question and two options, then pushes
     * screens 50 and 4 in this order before advancing.
     */
    public final static void queueSoundQuestion(int phase) {
        if(phase == 0) {
            GameControls.questionTextIndex = 67;
            GameControls.firstOptionTextIndex = 68;
            GameControls.secondOptionTextIndex = 69;
            // Pushed in the order 50 then 4. The same ids are loading modes, where 50 only clears
            // loading and 4 sets up one sound.
            MainCanvas.pushEvent(50, true);
            MainCanvas.pushEvent(4, true);
            // The screen advances within phase 0 itself and has no update, draw or leave work.
            MainCanvas.hasEvent();
        }
    }
    
    /**
     * Shows frame 0 of the first screen sprite on a black 128x128 screen for just over four
     * seconds, then queues screen 2.
     */
    public final static void logoScreen(int phase) {
        if(phase == 0) {
            // A single slot that accumulates elapsed milliseconds for the timeout in phase 1.
            MainCanvas.scratchInts = new int[1];
            MainCanvas.scratchInts[0] = 0;
            // setClip followed by clipRect with the same rectangle leaves the whole 128x128 screen
            // as the clip. This pair recurs throughout the class wherever a clip is reset.
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
        }

        if(phase == 1) {
            // frameDelta is in milliseconds, so the intro lasts a little over 4000 ms.
            MainCanvas.scratchInts[0] += MainCanvas.frameDelta;
            if(MainCanvas.scratchInts[0] > 4000) {
                MainCanvas.pushEvent(2, true);
                MainCanvas.hasEvent();
            }
        }

        if(phase == 2) {
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillRect(0, 0, 128, 128);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            // Frame 0 is drawn at (64, 64), the centre of the 128x128 area.
            MainCanvas.spritesScreen[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
        }
    }

    /**
     * Splash image with a blinking prompt. Any key stops the sound and queues screen 5, and phase
     * 3 drops the image.
     */
    public final static void splashScreen(int phase) {
        if(phase == 0) {
            // questionChoice 1 means soundQuestionScreen's second option was chosen, which turns sound off
            // before the first playSound.
            if(GameControls.questionChoice == 1) {
                MainCanvas.soundOn = false;
            }
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            // Text sprite palette 0 is used for the prompt drawn in phase 2.
            MainCanvas.spritesCommon[1].setPalette(0);
            MainCanvas.playSound(0);
            if(MainCanvas.soundOn) {
                System.currentTimeMillis();
            }

            try {
                MainCanvas.splashImage = Image.createImage("/splash.png");
            } catch(Exception exception) { }
        }
        // keysDown or keysRepeated, so any newly pressed or held key counts. The same test recurs
        // throughout the class.
        if(phase == 1 && (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
            MainCanvas.stopSound();
            MainCanvas.pushEvent(5, true);
            MainCanvas.hasEvent();
        }

        if(phase == 2) {
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.graphics.drawImage(MainCanvas.splashImage, 0, 0, 0);
            // Prompt anchored at (64, 126), centred near the bottom edge.
            MainCanvas.drawBlinkingPrompt(MainCanvas.spritesCommon[1], 64, 126, 33);
        }
        if(phase == 3) {
            // Only this screen's draw phase uses the image, so it is released on leave.
            MainCanvas.splashImage = null;
        }
    }

    /**
     * Main menu state machine. Each even subState builds a list and the odd one after it waits for
     * input: 0/1 main list, 2/3 level grid, 4/5 sub-level list, 6/7 tier list. frameSubState keeps
     * the value from the start of the update, so drawing uses that update's layout.
     */
    public final static void mainMenuScreen(int phase) {
        if(phase == 0) {
            // scratchInts[0] is the first visible list row and [2] records whether the level came
            // from the random pick. scratchStrings[0] and [1] hold the chosen level name and the
            // heading, and [4..10] hold the current list.
            MainCanvas.scratchInts = new int[3];
            MainCanvas.scratchStrings = new String[11];
            MainCanvas.subState = 0;
            // levelIdx and loadedLevel are set equal, so loadingScreen sees no level change until
            // a level is chosen.
            MainCanvas.levelIdx = 5;
            GameControls.loadedLevel = 5;
            MainCanvas.setSoftKeys(-5, -3);
            MainCanvas.readDate();
            MainCanvas.playSound(0);
            if(MainCanvas.soundOn) {
                System.currentTimeMillis();
            }
        }

        if(phase == 1) {
            // The snapshot is taken before the switch, because the cases below change subState for
            // the next update.
            MainCanvas.frameSubState = MainCanvas.subState;
            MainCanvas.readSoftKeys();
            switch(MainCanvas.frameSubState) {
            case 0:
                MainCanvas.setSoftKeys(-5, -3);
                // Reads byte 4 of history record saveData[316], the rating that testResultScreen
                // writes. With no records, 316 is 0 and the read lands on 275.
                MainCanvas.lastRating = MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4];
                // Seven items in scratchStrings[4..10]. Items 0 and 1 are drawn as large buttons, and
                // the rest form a three-row scrolling list.
                MainCanvas.setCursor(0, 7, 0, 0x7ff);
                MainCanvas.scratchStrings[4] = MainCanvas.textTable[8];
                MainCanvas.scratchStrings[5] = MainCanvas.textTable[9];
                MainCanvas.scratchStrings[6] = MainCanvas.textTable[10];
                MainCanvas.scratchStrings[7] = MainCanvas.textTable[11];
                MainCanvas.scratchStrings[8] = MainCanvas.textTable[12];
                MainCanvas.scratchStrings[9] = MainCanvas.textTable[16];
                MainCanvas.scratchStrings[10] = MainCanvas.textTable[84];
                // The list window starts at item 2, the first list entry below the two large
                // buttons.
                MainCanvas.scratchInts[0] = 2;
                MainCanvas.subState = 1;
                break;

            case 1: {
                int menuItem = -1;
                //作弊按键序列
                if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    // A step is accepted only when its key is down and cheatProgress already equals
                    // the previous step's value. With state 3, step 3 checks 3 & 7 == 3 and moves
                    // to 7. A wrong key does not reset the sequence. Several steps can pass in one
                    // frame if their keys are down together.
                    for(int cheatStep = 1; cheatStep <= 4; cheatStep++) {
                        if(((MainCanvas.keysDown | MainCanvas.keysRepeated) & GameControls.cheatKeys[cheatStep]) != 0 &&
                            (GameControls.cheatProgress & GameControls.cheatStepStates[cheatStep]) == GameControls.cheatStepStates[cheatStep - 1]) {
                                GameControls.cheatProgress = GameControls.cheatStepStates[cheatStep];
                                if(GameControls.cheatProgress == GameControls.cheatDoneState) {
                                    // The save writes below run on every completion, whether cheat
                                    // mode was just turned on or off.
                                    MainCanvas.cheatMode = !MainCanvas.cheatMode;
                                    // 0xfff sets all twelve bits read by state 3 as three bits per
                                    // level. Every sub-level of levels 0..3 can then be drawn by the
                                    // random pick.
                                    MainCanvas.setShort(321, 0xfff);
                                    for(int i = 0; i < 4; i++) {
                                        // Bytes 324..327 are each set to 0x0f along with the short
                                        // at 321.
                                        MainCanvas.setByte(324 + i, 0x0f);
                                    }
                                    GameControls.cheatProgress = 0;
                                    // Starts the ten-draw on/off message that phase 2 counts down.
                                    GameControls.cheatTimer = 10;
                                }
                            }
                    }

                }
                // menuItem holds the cursor as it was before updateCursor runs in this update.
                menuItem = MainCanvas.cursor;
                // confirmAnswer is the answer confirmScreen leaves: 2 for soft key 2, 1 for the
                // other soft key. It is acted on once and then cleared.
                if(GameControls.confirmAnswer > 0) {
                    // Only a soft-key-2 answer while item 6 is selected acts. Item 6 is the entry
                    // that pushes event 27. Any other answer is simply cleared.
                    if(GameControls.confirmAnswer == 2 && menuItem == 6) {
                        // -2 has every bit set except bit 0, so only bit 0 of stateFlags is cleared.
                        MainCanvas.stateFlags &= -2;
                    }
                    GameControls.confirmAnswer = 0;
                    MainCanvas.setSoftKeys(-5, -3);
                } else if(MainCanvas.updateCursor() || MainCanvas.softKeyPressed == 2) {
                    MainCanvas.playSound(3);
                    if(menuItem == 0) {
                        // Item 0 sets modeType 0, starts timer 1 with 60, and queues screen 6
                        // without going back to this menu's lists.
                        MainCanvas.modeType = 0;
                        // -1 so that a following increment, as in nextTestGame, lands on level 0.
                        MainCanvas.levelIdx = -1;
                        MainCanvas.startTimer(1, 60);
                        MainCanvas.pushEvent(6, false);
                        MainCanvas.hasEvent();
                    } else if(menuItem == 1) {
                        // Item 1 stays on this screen. modeType 1 and subState 2 build the level
                        // grid on the next update.
                        MainCanvas.modeType = 1;
                        MainCanvas.subState = 2;
                    } else if(menuItem == 2) {
                        // Items 2..6 put screens 7, 11, 10, 9 and 27 at the front of the queue,
                        // one per item.
                        MainCanvas.pushEventFront(7);
                    } else if(menuItem == 3) {
                        MainCanvas.pushEventFront(11);
                    } else if(menuItem == 4) {
                        MainCanvas.pushEventFront(10);
                    } else if(menuItem == 5) {
                        MainCanvas.pushEventFront(9);
                    } else if(menuItem == 6) {
                        MainCanvas.pushEventFront(27);
                    }
                }
                break;
            }

            case 2:
                // Five cells: the four level names, then the random choice at index 4.
                MainCanvas.setCursor(2, 5, 0, 255);
                MainCanvas.scratchStrings[4] = MainCanvas.textTable[25];
                MainCanvas.scratchStrings[5] = MainCanvas.textTable[26];
                MainCanvas.scratchStrings[6] = MainCanvas.textTable[27];
                MainCanvas.scratchStrings[7] = MainCanvas.textTable[28];
                MainCanvas.scratchStrings[8] = MainCanvas.textTable[37];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.subState = 3;
                break;

            case 3:
                if(MainCanvas.updateCursor() || MainCanvas.softKeyPressed == 2) {
                    MainCanvas.playSound(3);
                    int gridItem = MainCanvas.cursor;
                    if(gridItem == 4) {
                        //随机选择
                        MainCanvas.levelIdx = (MainCanvas.random.nextInt() & 0xffff) % 4;
                        // The short at 321 holds three bits per level, so level 2 reads bits 6..8.
                        // The loop redraws the sub-level until its bit is set.
                        int i = MainCanvas.getShort(321) >> MainCanvas.levelIdx * 3 & 7;
                        do
                            MainCanvas.subLevelIdx = (MainCanvas.random.nextInt() & 0xffff) % 2;
                        while((i & 1 << MainCanvas.subLevelIdx) == 0);
                        // After a random pick the heading is the random-choice text instead of a
                        // sub-level name.
                        MainCanvas.scratchStrings[1] = MainCanvas.textTable[37];
                        // scratchInts[2] = 1 makes soft key 1 in the tier list go back to the grid
                        // rather than to the sub-level list.
                        MainCanvas.scratchInts[2] = 1;
                        MainCanvas.subState = 6;
                    } else {
                        MainCanvas.levelIdx = gridItem;
                        MainCanvas.scratchInts[2] = 0;
                        MainCanvas.subState = 4;
                    }
                    // scratchStrings[4..7] still hold the grid's level names here, so the chosen
                    // name is taken before case 4 or 6 overwrites them.
                    MainCanvas.scratchStrings[0] = MainCanvas.scratchStrings[4 + MainCanvas.levelIdx];
                } else if(MainCanvas.softKeyPressed == 1) {
                    // Soft key 1 goes back to the main list, which case 0 rebuilds.
                    MainCanvas.subState = 0;
                }
                break;

            case 4:
                int gamesPerLevel = 2;
                // Two sub-level rows, named by text entries 2 * level and 2 * level + 1, so level
                // 3 uses 6 and 7.
                MainCanvas.setCursor(0, gamesPerLevel, 0, 7);
                MainCanvas.scratchStrings[4] = MainCanvas.scratchStrings[2];
                MainCanvas.scratchStrings[5] = MainCanvas.scratchStrings[2];
                MainCanvas.scratchStrings[4] = MainCanvas.textTable[(MainCanvas.levelIdx * gamesPerLevel) + 0];
                MainCanvas.scratchStrings[5] = MainCanvas.textTable[((MainCanvas.levelIdx * gamesPerLevel) + 0) + 1];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.subState = 5;
                break;

            case 5:
                if(MainCanvas.updateCursor() || MainCanvas.softKeyPressed == 2) {
                    MainCanvas.playSound(3);
                    // The cursor position becomes the sub-level, 0 or 1.
                    MainCanvas.subLevelIdx = MainCanvas.cursor;
                    MainCanvas.scratchStrings[1] = MainCanvas.scratchStrings[4 + MainCanvas.subLevelIdx];
                    MainCanvas.subState = 6;
                } else if(MainCanvas.softKeyPressed == 1) {
                    // Back from the sub-level list to the level grid.
                    MainCanvas.subState = 2;
                }
                break;

            case 6:
                // Three tier rows from texts 38..40. The chosen row becomes tierIdx in case 7.
                MainCanvas.setCursor(0, 3, 0, 255);
                MainCanvas.scratchStrings[4] = MainCanvas.textTable[38];
                MainCanvas.scratchStrings[5] = MainCanvas.textTable[39];
                MainCanvas.scratchStrings[6] = MainCanvas.textTable[40];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.subState = 7;
                break;

            case 7:
                if(MainCanvas.updateCursor() || MainCanvas.softKeyPressed == 2) {
                    // Timer 1 gets 90 here, against 60 for item 0 of the main list.
                    MainCanvas.startTimer(1, 90);
                    MainCanvas.tierIdx = MainCanvas.cursor;
                    // Puzzle id 14 + 2 * level + sub-level, so level 2, sub-level 0 gives 18.
                    // Screens 12 and 5 are pushed after it.
                    MainCanvas.pushEvent((14 + (MainCanvas.levelIdx * 2)) + MainCanvas.subLevelIdx, true);
                    MainCanvas.pushEvent(12, true);
                    MainCanvas.pushEvent(5, true);
                    MainCanvas.hasEvent();
                } else if(MainCanvas.softKeyPressed == 1) {
                    // Back returns to where the choice came from: the grid after a random pick,
                    // the sub-level list otherwise.
                    if(MainCanvas.scratchInts[2] == 1) {
                        MainCanvas.subState = 2;
                    } else {
                        MainCanvas.subState = 4;
                    }
                }
                break;

            default:
                break;
            }
        }

        if(phase == 2) {
            // Nothing is drawn while pauseFlag is positive.
            if(MainCanvas.pauseFlag > 0) {
                return;
            }
            // size is the count from the last setCursor call: 7 for the main list, 5 for the grid,
            // 2 for sub-levels and 3 for tiers.
            int size = MainCanvas.cursorCount;
            int selectedItem = MainCanvas.cursor;
            // Each frame starts with the first screen sprite at (0, 0), then the background sprite
            // clipped below the 11-pixel top strip.
            MainCanvas.spritesScreen[0].paintFrame(MainCanvas.graphics, 0, 0, 0, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 11, 128, 117);
            MainCanvas.graphics.clipRect(0, 11, 128, 117);
            MainCanvas.spritesBackground[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            switch(MainCanvas.frameSubState) {
            case 0:
            case 1:
            case 8: {
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[5].setPalette(0);
                // itemY steps 30 per button: 21 for button 0, 51 for button 1, then 81 for the
                // first list row.
                int itemY = 21;
                if(selectedItem == 0) {
                    // A selected item is filled with blendColor of two fixed colours. Unselected
                    // items get a fixed fill and a black outline.
                    MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(8, 21, 112, 20);
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 64, 43, 0, 0, 8);
                } else {
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(8, 21, 112, 20);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(8, 21, 112, 20);
                }
                // Button 0's label moves with language: 5 puts it at y 30 and 1 at x 50. The other
                // languages use (52, 26).
                if(MainCanvas.language == 5) {
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4], 52, 30, 0);
                } else if(MainCanvas.language == 1) {
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4], 50, 26, 0);
                } else {
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4], 52, 26, 0);
                }
                itemY += 30;
                if(selectedItem == 1) {
                    MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(8, 51, 112, 20);
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 64, 49, 0, 0, 8);
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 64, 73, 0, 0, 8);
                } else {
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(8, 51, 112, 20);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(8, 51, 112, 20);
                }
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[5], 64, 58, 17);
                // lastRating, read in case 0 of the update, is drawn at (28, 31) inside button 0.
                MainCanvas.drawPercent(28, 31, MainCanvas.lastRating);
                //滚动列表的可见范围
                if(selectedItem >= 2) {
                    // Keeps the cursor inside the three visible rows. With arr[0] = 2 and the
                    // cursor moved to 5, arr[0] becomes 3. With seven items arr[0] stops at 4, and
                    // the last row reads scratchStrings[10].
                    if(selectedItem >= MainCanvas.scratchInts[0] + 3) {
                        MainCanvas.scratchInts[0] = (selectedItem - 3) + 1;
                    } else if(selectedItem < MainCanvas.scratchInts[0]) {
                        MainCanvas.scratchInts[0] = selectedItem;
                    }
                }
                itemY += 30;
                // Always three rows from scratchInts[0]. On the first draw that is 2, showing
                // items 2..4.
                for(int i = MainCanvas.scratchInts[0]; i < MainCanvas.scratchInts[0] + 3; i++) {
                    // No list row is highlighted while the cursor is on a button, because
                    // selectedItem is then 0 or 1.
                    if(selectedItem >= 2 && i == selectedItem) {
                        MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(8, itemY, 112, 9);
                    } else {
                        // The clip keeps the fill to the row's 112x9 box and is reset to the full
                        // screen before the outline is drawn.
                        MainCanvas.graphics.setClip(8, itemY, 112, 9);
                        MainCanvas.graphics.clipRect(8, itemY, 112, 9);
                        MainCanvas.graphics.setColor(12632256);
                        MainCanvas.graphics.fillRect(8, itemY, 112, 9);
                        MainCanvas.graphics.setClip(0, 0, 128, 128);
                        MainCanvas.graphics.clipRect(0, 0, 128, 128);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(8, itemY, 112, 9);
                    }
                    MainCanvas.spritesCommon[1].setPalette(1);
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + i], 64, itemY + 2, 17);
                    // Rows are 13 apart, at y 81, 94 and 107.
                    itemY += 13;
                }

                // After the loop itemY is 120. The up arrow goes at 79, just above the list, and the
                // down arrow at 118. No list arrows are drawn while the cursor is on buttons 0 or
                // 1.
                if(selectedItem == MainCanvas.scratchInts[0]) {
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 64, (itemY - 39) - 2, 0, 0, 8);
                    // The down arrow is left out on the last item, index size - 1, which is 6
                    // here.
                    if(selectedItem < size - 1) {
                        MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 64, (itemY - 4) + 2, 0, 0, 8);
                    }
                } else if(selectedItem > MainCanvas.scratchInts[0]) {
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 64, (itemY - 39) - 2, 0, 0, 8);
                    if(selectedItem < size - 1) {
                        MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 64, (itemY - 4) + 2, 0, 0, 8);
                    }
                }
                break;
            }

            case 2:
            case 3: {
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[5].setPalette(0);
                int itemY = 23;
                //两列排列
                for(int i = 0; i < size - 1; i++) {
                    // Items alternate columns at x 32 and 96. itemY advances 35 after each right
                    // column, so rows sit at 23 and 58 and the full-width last item at 93.
                    int rightColumn = i & 1;
                    int columnX;
                    if(rightColumn != 0) {
                        columnX = 96;
                    } else {
                        columnX = 32;
                    }
                    if(i == selectedItem) {
                        MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(columnX - 22, itemY, 44, 23);
                        // A down arrow goes under each selected cell, and an up arrow only for
                        // second-row cells, i >= 2.
                        MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, columnX, (itemY + 23) + 2 - 1, 0, 0, 8);
                        if(i >= 2) {
                            MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, columnX, itemY - 2, 0, 0, 8);
                        }
                        // The side arrow points to the other column: left from the right column,
                        // right from the left one.
                        if(rightColumn != 0) {
                            MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 3, (columnX - 22) - 2, itemY + 11, 0, 0, 8);
                        } else {
                            MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 2, (columnX + 22) + 2, itemY + 11, 0, 0, 8);
                        }
                    } else {
                        // Unselected level boxes use the level's secondary colour, the same entry
                        // loadingScreen uses.
                        MainCanvas.graphics.setColor(GameControls.paletteColors[i * 2 + 1]);
                        MainCanvas.graphics.fillRect(columnX - 22, itemY, 44, 23);
                        MainCanvas.graphics.setColor(0);
                        // The outline is 43x22 against a 44x23 fill, because drawRect covers width
                        // + 1 by height + 1 pixels.
                        MainCanvas.graphics.drawRect(columnX - 22, itemY, 43, 22);
                    }
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + i], columnX, itemY + 9, 17);
                    if(rightColumn != 0) {
                        itemY += 35;
                    }
                }

                // Two rows of 35 bring itemY to 93, where the last item's box sits.
                if(selectedItem == size - 1) {
                    MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(25, itemY, 78, 11);
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 64, itemY - 2, 0, 0, 8);
                } else {
                    MainCanvas.graphics.setClip(0, itemY, 128, 11);
                    MainCanvas.graphics.clipRect(0, itemY, 128, 11);
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(25, itemY, 78, 11);
                    MainCanvas.graphics.setClip(0, 0, 128, 128);
                    MainCanvas.graphics.clipRect(0, 0, 128, 128);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(25, itemY, 77, 10);
                }
                // 4 + size - 1 is scratchStrings[8], the random-choice text.
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + size - 1], 64, itemY + 3, 17);
                break;
            }

            case 4:
            case 5: {
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[5].setPalette(0);
                // A box on the left shows the chosen level's name in that level's secondary
                // colour. The sub-level rows are on the right.
                MainCanvas.graphics.setColor(GameControls.paletteColors[MainCanvas.levelIdx * 2 + 1]);
                MainCanvas.graphics.fillRect(3, 44, 44, 23);
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.drawRect(3, 44, 44, 23);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[0], 25, 53, 17);
                // Rows at y 50 and 68, 18 apart, between the arrows at 48 and 79.
                int dy = 50;
                for(int i = 0; i < size; i++) {
                    if(i == selectedItem) {
                        MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(58, dy, 70, 9);
                    } else {
                        MainCanvas.graphics.setClip(58, dy, 70, 9);
                        MainCanvas.graphics.clipRect(58, dy, 70, 9);
                        MainCanvas.graphics.setColor(GameControls.paletteColors[MainCanvas.levelIdx * 2 + 1]);
                        MainCanvas.graphics.fillRect(58, dy, 70, 9);
                        MainCanvas.graphics.setClip(0, 0, 128, 128);
                        MainCanvas.graphics.clipRect(0, 0, 128, 128);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(58, dy, 70, 9);
                    }
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + i], 60, dy + 2, 20);
                    dy += 18;
                }

                if(selectedItem > 0) {
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 93, 48, 0, 0, 8);
                }
                if(selectedItem < size - 1) {
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 93, 79, 0, 0, 8);
                }
                break;
            }

            case 6:
            case 7: {
                // The heading is the sub-level name, or the random-choice text after a random
                // pick, centred at the top.
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[1], 64, 21, 17);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[5].setPalette(0);
                int rowOffset = 0;
                int rowGap = 3;
                int rowHeight = 23;
                // Centres the rows in the 102 pixels below y 26. With 3 tiers, 102 - 69 - 6 = 27,
                // halved to 13, so the first row is at 39.
                int rowY = (102 - size * rowHeight) - (size - 1) * rowGap;
                rowY = 26 + (rowY >> 1) - rowOffset;
                if(selectedItem > 0) {
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 64, rowY - 2, 0, 0, 8);
                }
                if(selectedItem < size - 1) {
                    // The down arrow sits 2 pixels below the last row: 39 + 69 + 6 + 2 = 116 for
                    // three tiers.
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 64, (rowY + size * rowHeight) + (size - 1) * rowGap + 2, 0, 0, 8);
                }
                for(int i = 0; i < size; i++) {
                    if(i == selectedItem) {
                        MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(9, rowY, 44, rowHeight);
                    } else {
                        MainCanvas.graphics.setColor(12632256);
                        MainCanvas.graphics.fillRect(9, rowY, 44, rowHeight);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(9, rowY, 43, rowHeight - 1);
                    }
                    // Each row also gets two boxes to the right: a 20-wide rank cell at x 54 and a
                    // 44-wide score cell at x 75.
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(54, rowY, 20, rowHeight);
                    MainCanvas.graphics.fillRect(75, rowY, 44, rowHeight);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(54, rowY, 19, rowHeight - 1);
                    MainCanvas.graphics.drawRect(75, rowY, 43, rowHeight - 1);
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + i], 12, rowY + 9, 20);
                    //该难度的最高成绩与评级
                    int rankFrame;
                    // Best score slot for (level, sub-level, tier): six per level, three per
                    // sub-level, four bytes each from 175. Level 1, sub-level 0, tier 2 is index
                    // 8, giving 175 + 32 = 207.
                    int bestScore = MainCanvas.getInt(175 + (MainCanvas.levelIdx * 2 * 3 + MainCanvas.subLevelIdx * 3 + i) * 4);
                    // The rank byte for the same slot index, one byte each from 332.
                    byte bestRank = MainCanvas.getByte(332 + (MainCanvas.levelIdx * 2 * 3 + MainCanvas.subLevelIdx * 3 + i));
                    MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, bestScore, 116, rowY + 9, 24);
                    // The icon is skipped when both score and rank are zero. Its frame comes from
                    // getRank of the score, not from the stored rank byte.
                    if(bestScore > 0 || bestRank > 0) {
                        rankFrame = 5 + MainCanvas.getRank(bestScore);
                        // (rowY + 11) - 3 puts the icon 8 pixels below the row top, at x 61 in the
                        // rank cell.
                        MainCanvas.spritesScreen[0].paintFrame(MainCanvas.graphics, rankFrame, 61, (rowY + 11) - 3, 0, 0, 0);
                    }
                    rowY += rowHeight + rowGap;
                }

                break;
            }

            default: {
                // Rows 10 apart, centred on y 64. The highlight sits at lineY + 10 * selectedItem - 1.
                int lineY = 64 - 5 * size;
                MainCanvas.graphics.setColor(65280);
                // * binds before <<, so (5 * selectedItem << 1) is 10 * selectedItem and the bar
                // follows the 10-pixel rows.
                MainCanvas.graphics.fillRect(0, (lineY + (5 * selectedItem << 1)) - 1, 128, 7);
                for(int i = 0; i < size; i++) {
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + i], 64, lineY, 17);
                    lineY += 10;
                }

                break;
            }
            }
            // The message rises one pixel per draw, from y 128 at cheatTimer 10 to y 119 at 1. It
            // is drawn after every layout, so it shows on any menu page.
            if(GameControls.cheatTimer > 0) {
                MainCanvas.spritesCommon[1].setPalette(0);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.cheatMode ? "cheat is on" : "cheat is off", 64, 128 - (10 - GameControls.cheatTimer), 3);
                GameControls.cheatTimer--;
            }
            MainCanvas.drawSoftKeys();
        }
    }

    /**
     * Draws left for the cheat on/off message. It is set to 10 by the cheat and counted down in
     * mainMenuScreen's draw phase.
     */
    static int cheatTimer = 0; //作弊提示显示时间
    /**
     * True from pause menu entry until its leave phase, and cleared only around the playSound
     * calls there. helpScreen uses it to start on the current level and to draw as a panel.
     */
    public static boolean menuOpen; //菜单标记
    /**
     * Six labels built on entry to the pause menu and dropped when it is left.
     */
    public static String[] menuItems; //菜单信息

    /**
     * Six-item overlay. Item 0 returns, item 3 toggles sound in place and item 4 pushes screen 9.
     * Items 1, 2 and 5 push screen 27 and act on confirmAnswer when control comes back.
     */
    public final static void pauseMenuScreen(int phase) {
        if(phase == 0) {
            // Any playing sound is stopped on entry.
            MainCanvas.stopSound();
            MainCanvas.setCursor(0, 6, 0, 0xff);
            GameControls.menuItems = new String[6];
            GameControls.menuItems[0] = MainCanvas.textTable[13];
            GameControls.menuItems[1] = MainCanvas.textTable[15];
            GameControls.menuItems[2] = MainCanvas.textTable[14];
            GameControls.menuItems[3] = MainCanvas.textTable[20];
            GameControls.menuItems[4] = MainCanvas.textTable[16];
            GameControls.menuItems[5] = MainCanvas.textTable[84];
            GameControls.menuOpen = true;
        }

        if(phase == 1) {
            // The soft keys are set at the start of every update, so a change made later in an
            // update lasts only until the next one unless the screen is left.
            MainCanvas.setSoftKeys(-2, -3);
            MainCanvas.readSoftKeys();
            boolean leaveMenu = false;
            // leaveMenu marks a return to the previous screen, checked at the end of the update.
            if(MainCanvas.softKeyPressed == 1) {
                leaveMenu = true;
            }
            int menuItem = MainCanvas.cursor;
            if(GameControls.confirmAnswer > 0) {
                // Acts on the confirmScreen answer: item 1 restarts the round, item 5 clears stateFlags bit 0,
                // and item 2 empties the queue and goes back to the main menu, screen 5.
                if(GameControls.confirmAnswer == 2) {
                    if(menuItem == 1) {
                        // Unlike item 2, the queue is kept, so the screen queued after the pause
                        // menu follows.
                        MainCanvas.hasEvent();
                    } else if(menuItem == 5) {
                        MainCanvas.stateFlags &= -2;
                    } else if(menuItem == 2) {
                        // Clearing first drops everything queued behind the pause menu, so screen
                        // 5 is the only next state.
                        MainCanvas.clearQueue();
                        MainCanvas.pushEvent(5, true);
                        MainCanvas.hasEvent();
                    }
                    MainCanvas.setSoftKeys(-5, -5);
                }
                GameControls.confirmAnswer = 0;
            } else if(MainCanvas.updateCursor() || MainCanvas.softKeyPressed == 2) {
                if(menuItem == 0) {
                    // The resume sound plays only with more than 15 s left. With timeLimit 60
                    // and 50000 ms elapsed, 10 s remain and no sound plays.
                    if(MainCanvas.timeLimit - MainCanvas.elapsedMs / 1000 > 15) {
                        // menuOpen is cleared so that playSound is heard. The menu is left here, and
                        // phase 3 clears it too.
                        GameControls.menuOpen = false;
                        MainCanvas.playSound(0xd);
                    }
                    leaveMenu = true;
                } else if(menuItem == 2) {
                    // Items 1, 2 and 5 share a pattern: clear menuOpen for the sound, set it
                    // again, then push screen 27 and wait for its answer.
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.pushEventFront(27);
                } else if(menuItem == 1) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.pushEventFront(27);
                } else if(menuItem == 3) {
                    // The toggle takes effect at once. Turning sound on stops any sound and plays
                    // sound 0xd as a sample, with menuOpen cleared around the call.
                    MainCanvas.soundOn = !MainCanvas.soundOn;
                    if(!MainCanvas.soundOn) {
                        MainCanvas.stopSound();
                    } else {
                        GameControls.menuOpen = false;
                        MainCanvas.stopSound();
                        MainCanvas.playSound(0xd);
                        GameControls.menuOpen = true;
                    }
                } else if(menuItem == 4) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    // Item 4 pushes screen 9 without a confirmation, and menuOpen stays true while
                    // it runs.
                    MainCanvas.pushEventFront(9);
                } else if(menuItem == 5) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.pushEventFront(27);
                }
            }
            if(leaveMenu) {
                // requestSkip leaves the overlay, and the soft keys are set to (-5, -1) for the
                // screen underneath.
                MainCanvas.setSoftKeys(-5, -1);
                MainCanvas.requestSkip();
            }
        }

        if(phase == 2) {
            // Not drawn while screen 5 is queued after this one.
            if(MainCanvas.peekEvent() == 5) {
                return;
            }
            MainCanvas.drawPanel(0, 0, 128, 128);
            if(!MainCanvas.hideSoftKeys) {
                MainCanvas.drawSoftKeys();
            }
            int selectedItem = MainCanvas.cursor;
            // The arrows sit at fixed list ends: y 26 above row 0 and y 99 below row 5.
            if(selectedItem > 0) {
                MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 64, 26, 0, 0, 8);
            }
            if(selectedItem < 5) {
                MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 64, 99, 0, 0, 8);
            }
            MainCanvas.spritesCommon[1].setPalette(1);
            for(int i = 0; i < 6; i++) {
                if(i == selectedItem) {
                    MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                } else {
                    MainCanvas.graphics.setColor(12632256);
                }
                // Rows are 12 apart from y 28, so row 5 is at 88.
                MainCanvas.graphics.fillRect(36, 12 * i + 28, 56, 11);
                if(i == 3) {
                    // Row 3 appends text 21 or 22, chosen by soundOn, to its label, so it shows
                    // the current sound state.
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, new StringBuffer().append(GameControls.menuItems[0 + i]).append(MainCanvas.textTable[MainCanvas.soundOn ? 21 : 22]).toString(),
                        64, (12 * i + 28) + 3 - 0, 17);
                    continue;
                }
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, GameControls.menuItems[0 + i], 64, (12 * i + 28) + 3 - 0, 17);
            }

        }
        if(phase == 3) {
            // Leaving clears menuOpen, so help and later screens no longer see the pause menu as
            // open.
            GameControls.menuItems = null;
            GameControls.menuOpen = false;
        }
    }
    
    /**
     * Advances to the next level and pushes its puzzle screen. Screen 13 follows level 3, and
     * screen 6 follows every other level.
     */
    public final static void nextTestGame(int phase) {
        if(phase == 0) {
            // The main menu sets levelIdx to -1, so the first call gives level 0.
            MainCanvas.levelIdx++;
            // The counter at 317 + level is read, then incremented in place, and the old value's
            // low bit picks the sub-level. Successive tests of a level therefore alternate 0, 1,
            // 0, and so on.
            MainCanvas.subLevelIdx = MainCanvas.saveData[(317 + MainCanvas.levelIdx)]++ & 1;
            // Same puzzle id formula as the practice menu: level 1, sub-level 0 gives 16.
            MainCanvas.pushEvent((14 + (MainCanvas.levelIdx * 2)) + MainCanvas.subLevelIdx, true);
            if(MainCanvas.levelIdx == 3) {
                MainCanvas.pushEvent(13, true);
            } else {
                MainCanvas.pushEvent(6, true);
            }
        }

        if(phase == 1) {
            MainCanvas.hasEvent();
        }
    }
    
    /**
     * History chart. States 0..3 plot one level's curve each, state 4 plots the rating byte, and
     * state 5 plots all four levels.
     */
    public final static void historyScreen(int phase) {
        if(phase == 0) {
            // Opened from the main menu (screen 5 queued next), the chart gets different colours and
            // soft keys, and it is the only case where soft key 1 leaves.
            if(MainCanvas.peekEvent() == 5) {
                MainCanvas.highlight = 5328205;
                MainCanvas.setSoftKeys(-2, -5);
            } else {
                MainCanvas.highlight = 1079149;
                MainCanvas.setSoftKeys(-5, -3);
            }
            MainCanvas.secondaryColor = 6858447;
            // scratchInts: [4] is the title width for the side arrows, [5]..[6] the range of
            // curves to draw, [7] is 1 while the chart is drawn, and [0]..[3] hold line end points
            // during drawing.
            MainCanvas.scratchInts = new int[8];
            MainCanvas.scratchStrings = new String[11];
            // Opens on state 5, the all-levels view, whose title is text 88.
            MainCanvas.frameSubState = 5;
            MainCanvas.subState = 5;
            MainCanvas.scratchStrings[0] = MainCanvas.textTable[25];
            MainCanvas.scratchStrings[1] = MainCanvas.textTable[26];
            MainCanvas.scratchStrings[2] = MainCanvas.textTable[27];
            MainCanvas.scratchStrings[3] = MainCanvas.textTable[28];
            MainCanvas.scratchStrings[4] = MainCanvas.textTable[87];
            MainCanvas.scratchStrings[5] = MainCanvas.textTable[88];
            MainCanvas.spritesCommon[1].setPalette(1);
            // The title is measured again whenever the state changes, so the side arrows in phase
            // 2 stay just outside it.
            MainCanvas.spritesCommon[1].measureString(MainCanvas.scratchStrings[0 + MainCanvas.frameSubState]);
            MainCanvas.scratchInts[4] = Sprite.stringWidth;
            MainCanvas.scratchInts[7] = 1;
        }

        if(phase == 1) {
            MainCanvas.frameSubState = MainCanvas.subState;
            if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                if(!MainCanvas.isActive()) {
                    return;
                }
                int soundId = 2;
                if((MainCanvas.keysDown & 0x8010) != 0) {
                    soundId = 1;
                    // Adding 6 before % 6 keeps the result non-negative, so state 0 wraps to 5.
                    MainCanvas.subState = (MainCanvas.frameSubState - 1 + 6) % 6;
                } else if((MainCanvas.keysDown & 0x10040) != 0) {
                    soundId = 1;
                    MainCanvas.subState = (MainCanvas.frameSubState + 1) % 6;
                } else if(MainCanvas.readSoftKeys()) {
                    // soundId -1 marks a soft key that was handled, so no navigation sound plays.
                    // When screen 5 is not queued next, sound ids are shifted down by one.
                    soundId = -1;
                    if(MainCanvas.peekEvent() == 5 && MainCanvas.softKeyPressed == 1) {
                        // Setting scratchInts[7] to 0 stops phase 2 drawing the chart while
                        // requestSkip takes effect.
                        MainCanvas.scratchInts[7] = 0;
                        MainCanvas.subState = 0;
                        MainCanvas.requestSkip();
                    } else if(MainCanvas.peekEvent() != 5 && MainCanvas.softKeyPressed == 2) {
                        // From anywhere else, soft key 2 goes on to screen 5 through the queue
                        // instead of skipping back.
                        MainCanvas.pushEvent(5, true);
                        MainCanvas.hasEvent();
                    }
                }
                if(soundId != -1) {
                    if(MainCanvas.peekEvent() == 5) {
                        MainCanvas.playSound(soundId);
                    } else {
                        MainCanvas.playSound(soundId - 1);
                    }
                }
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].measureString(MainCanvas.scratchStrings[0 + MainCanvas.subState]);
                MainCanvas.scratchInts[4] = Sprite.stringWidth;
            }
        }

        if(phase == 2 && MainCanvas.scratchInts[7] == 1) {
            MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[10]);
            MainCanvas.spritesCommon[1].setPalette(1);
            MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[0 + MainCanvas.subState], 64, 11, 17);
            MainCanvas.spritesCommon[5].setPalette(0);
            // A title of width w spans (128 - w) / 2 to (128 + w) / 2, and each arrow sits one
            // pixel beyond its edge.
            MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 3, ((128 - MainCanvas.scratchInts[4]) - 1) / 2 - 1, 13, 0, 0, 8);
            MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 2, ((128 + MainCanvas.scratchInts[4]) + 1) / 2 + 1, 13, 0, 0, 8);
            // Only the axis label strings change with language, to a different pair for language
            // 2.
            MainCanvas.drawChart(21, 88, 84, 56, true, true, 7, 5, 5, 5, true, 1, 2, MainCanvas.language == 2 ? "Z" : "T", MainCanvas.language == 2 ? "P" : "PCT");
            MainCanvas.scratchInts[5] = MainCanvas.scratchInts[6] = MainCanvas.frameSubState;
            //全部显示时画四条曲线
            if(MainCanvas.frameSubState == 5) {
                // The all-levels view draws curves 0..3. Single views draw only curve k = state,
                // and k = 4 reads byte 4, the rating.
                MainCanvas.scratchInts[5] = 0;
                MainCanvas.scratchInts[6] = 3;
            }
            for(int k = MainCanvas.scratchInts[5]; k <= MainCanvas.scratchInts[6]; k++) {
                // Curve colours are the even entries of chartColors, so k = 4 uses the last one.
                MainCanvas.graphics.setColor(GameControls.chartColors[k << 1]);
                // First point, from record 1's value v at 276 + k. In integer steps y = 85 - (v +
                // 2) * 90 * 128 / 204 / 100, so v = 0 gives 84 and v = 100 gives 28.
                MainCanvas.scratchInts[1] = 85 - (0 + MainCanvas.saveData[276 + k] + 2) * 90 * 128 / 204 / 100;
                // The first dot is drawn only when at least one record exists.
                if(MainCanvas.saveData[316] >= 1) {
                    MainCanvas.graphics.fillArc(19, MainCanvas.scratchInts[1], 6, 6, 0, 360);
                }
                MainCanvas.scratchInts[2] = 19;
                MainCanvas.scratchInts[3] = MainCanvas.scratchInts[1];
                // Records 2..count are joined by lines, each from the previous point to the new
                // one. The +3 on y lines them up with the vertical centres of the 6x6 dots.
                for(int k2 = 2; k2 <= MainCanvas.saveData[316]; k2++) {
                    MainCanvas.scratchInts[1] = 85 - (0 + MainCanvas.saveData[(271 + k2 * 5) + k] + 2) * 90 * 128 / 204 / 100;
                    // Points are 12 pixels apart from x 19, so record 8, the last kept, lands at
                    // 19 + 84 = 103.
                    MainCanvas.scratchInts[0] = 19 + (k2 - 1) * 12;
                    MainCanvas.graphics.drawLine(MainCanvas.scratchInts[0], MainCanvas.scratchInts[1] + 3, MainCanvas.scratchInts[2], MainCanvas.scratchInts[3] + 3);
                    MainCanvas.graphics.fillArc(MainCanvas.scratchInts[0], MainCanvas.scratchInts[1], 6, 6, 0, 360);
                    MainCanvas.scratchInts[2] = MainCanvas.scratchInts[0];
                    MainCanvas.scratchInts[3] = MainCanvas.scratchInts[1];
                }

                if(MainCanvas.frameSubState == 5) {
                    int marker = k - MainCanvas.scratchInts[5];
                    // The legend marker index equals k here because arr[5] is 0 in the all-levels
                    // view.
                    MainCanvas.graphics.fillRect(GameControls.markerPositions[marker << 1] - 1, GameControls.markerPositions[(marker << 1) + 1] - 1, 3, 3);
                    MainCanvas.graphics.fillRect(GameControls.markerPositions[marker << 1] - 3, GameControls.markerPositions[(marker << 1) + 1], 7, 1);
                    MainCanvas.spritesCommon[1].setPalette(1);
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[0 + k - MainCanvas.scratchInts[5]], GameControls.markerPositions[marker << 1] + 7, GameControls.markerPositions[(marker << 1) + 1] + 1, 6);
                }
                // In single views the last point gets a small box above it with its stored value
                // plus 1.
                if(MainCanvas.saveData[316] >= 1 && MainCanvas.frameSubState < 5) {
                    int drawX = MainCanvas.scratchInts[2] - 6 + 5;
                    int drawY = MainCanvas.scratchInts[3] - 3 - 5 - 5;
                    MainCanvas.graphics.setClip(drawX, drawY, 12, 9);
                    MainCanvas.graphics.clipRect(drawX, drawY, 12, 9);
                    MainCanvas.graphics.setColor(16764827);
                    MainCanvas.graphics.fillRect(drawX, drawY + 1, 12, 7);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(drawX - 1, drawY, 13, 8);
                    MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.saveData[271 + 5 * MainCanvas.saveData[316] + k] + 1, drawX + 6 + 1, drawY + 2, 17);
                    MainCanvas.graphics.setClip(0, 0, 128, 128);
                    MainCanvas.graphics.clipRect(0, 0, 128, 128);
                }
            }

            MainCanvas.drawSoftKeys();
        }

        if(phase == 3) {
            // Leaving restores the highlight and secondary colours, so the next screen does not
            // keep the chart's colours.
            MainCanvas.highlight = 16089387;
            MainCanvas.secondaryColor = 6858447;
        }
    }
    
    /**
     * About page: text 66 with the version put in, scrolled automatically while shown. Soft key 1
     * returns.
     */
    public final static void aboutScreen(int phase) {
        if(phase == 0) {
            MainCanvas.setSoftKeys(-2, -5);
            //替换版本号占位符
            MainCanvas.scratchStrings[0] = MainCanvas.textTable[66];
            // The 5-character placeholder is cut out: the text before it, then the version, then
            // the text from i + 5 on.
            int i = MainCanvas.scratchStrings[0].indexOf("x.x.x");
            // Scrolling restarts from the top each time the page is opened.
            GameControls.scrollOffset = 0;
            MainCanvas.scratchStrings[0] = (new StringBuffer()).append(MainCanvas.scratchStrings[0].substring(0, i)).append(GameControls.version).append(MainCanvas.scratchStrings[0].substring(i + 5, MainCanvas.scratchStrings[0].length())).toString();
        }
        if(phase == 1) {
            MainCanvas.readSoftKeys();
            if(MainCanvas.softKeyPressed == 1) {
                MainCanvas.subState = 0;
                MainCanvas.requestSkip();
            }
        }

        if(phase == 2) {
            MainCanvas.spritesScreen[0].paintFrame(MainCanvas.graphics, 0, 0, 0, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 11, 128, 117);
            MainCanvas.graphics.clipRect(0, 11, 128, 117);
            MainCanvas.spritesBackground[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.spritesCommon[1].setPalette(1);
            // While drawTextPage returns a positive value the offset grows by 2 per draw, or 6
            // while a key in mask 0x40020 is held. Otherwise it returns to 0 and the text starts
            // over.
            int textBelow = MainCanvas.spritesCommon[1].drawTextPage(MainCanvas.graphics, MainCanvas.scratchStrings[0], 64, 69, 128, 66, GameControls.scrollOffset, true);
            if(textBelow > 0) {
                GameControls.scrollOffset += 2;
                if(((MainCanvas.keysDown | MainCanvas.keysRepeated) & 0x40020) != 0) {
                    GameControls.scrollOffset += 4;
                }
            } else {
                GameControls.scrollOffset = 0;
            }
            MainCanvas.drawSoftKeys();
        }
    }

    /**
     * Two-row settings list. Row 0 toggles sound at once. Row 1 pushes screen 27 and resets the
     * save when the answer comes back as 2.
     */
    public final static void settingsScreen(int phase) {
        if(phase == 0) {
            MainCanvas.scratchInts = new int[3];
            MainCanvas.scratchStrings = new String[11];
            MainCanvas.subState = 0;
        }
        if(phase == 1) {
            MainCanvas.frameSubState = MainCanvas.subState;
            MainCanvas.readSoftKeys();
            switch(MainCanvas.frameSubState) {
            case 0:
                MainCanvas.setCursor(0, 2, 0, 0xff);
                // The label is text 20 followed by text 21 or 22. It is rebuilt whenever sound
                // changes, so the row shows the current state.
                MainCanvas.scratchStrings[4] = (new StringBuffer()).append(MainCanvas.textTable[20]).append(MainCanvas.textTable[MainCanvas.soundOn ? 21 : 22]).toString();
                MainCanvas.scratchStrings[5] = MainCanvas.textTable[23];
                MainCanvas.scratchStrings[0] = MainCanvas.textTable[11];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.subState = 1;
                break;
            case 1: //菜单
                // Soft key 1 requests the return, but the rest of this update still runs.
                if(MainCanvas.softKeyPressed == 1) {
                    MainCanvas.subState = 0;
                    MainCanvas.requestSkip();
                }
                int j = MainCanvas.cursor;
                // A pending answer is handled before new input in the same update and then
                // cleared.
                if(GameControls.confirmAnswer > 0) {
                    MainCanvas.setSoftKeys(-2, -3);
                    if(GameControls.confirmAnswer == 2 && j == 1) {
                        // resetSave(false) runs only for a soft-key-2 answer with the cursor on
                        // row 1.
                        MainCanvas.resetSave(false);
                    }
                    GameControls.confirmAnswer = 0;
                }
                if(MainCanvas.updateCursor() || MainCanvas.softKeyPressed == 2) {
                    if(j == 0) {
                        MainCanvas.soundOn = !MainCanvas.soundOn;
                        if(MainCanvas.soundOn) {
                            MainCanvas.playSound(0);
                        } else {
                            MainCanvas.stopSound();
                        }
                        MainCanvas.scratchStrings[4] = (new StringBuffer()).append(MainCanvas.textTable[20]).append(MainCanvas.textTable[MainCanvas.soundOn ? 21 : 22]).toString();
                    } else if(j == 1) {
                        MainCanvas.playSound(3);
                        MainCanvas.pushEventFront(27);
                    }
                }
                break;
            default:
                break;
            }
        }

        if(phase == 2) {
            // Nothing is drawn on an update that changed subState, such as the case-0 setup
            // update.
            if(MainCanvas.frameSubState != MainCanvas.subState) {
                return;
            }
            MainCanvas.spritesScreen[0].paintFrame(MainCanvas.graphics, 0, 0, 0, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 11, 128, 117);
            MainCanvas.graphics.clipRect(0, 11, 128, 117);
            MainCanvas.spritesBackground[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.spritesCommon[1].setPalette(1);
            MainCanvas.spritesCommon[5].setPalette(0);
            MainCanvas.graphics.setColor(12632256);
            // A heading box on the left shows text 11, with the rows to the right, in the same
            // layout as the sub-level page.
            MainCanvas.graphics.fillRect(3, 41, 44, 23);
            MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[0], 26, 52, 3);
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.drawRect(3, 41, 44, 23);
            int rowY = 50;
            if(MainCanvas.cursor > 0) {
                MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 0, 93, 48, 0, 0, 8);
            }
            for(int i = 0; i < MainCanvas.cursorCount; i++) {
                if(i == MainCanvas.cursor) {
                    MainCanvas.graphics.setColor(MainCanvas.blendColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(58, rowY, 70, 9);
                } else {
                    MainCanvas.graphics.setClip(58, rowY, 70, 9);
                    MainCanvas.graphics.clipRect(58, rowY, 70, 9);
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(58, rowY, 70, 9);
                    MainCanvas.graphics.setClip(0, 0, 128, 128);
                    MainCanvas.graphics.clipRect(0, 0, 128, 128);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(58, rowY, 70, 9);
                }
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[4 + i], 60, (rowY + 2) + 0, 20);
                // Rows here are 13 apart, against 18 on the sub-level page.
                rowY += 13;
            }

            if(MainCanvas.cursor < MainCanvas.cursorCount - 1) {
                MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 1, 93, rowY - 1, 0, 0, 8);
            }
            MainCanvas.drawSoftKeys();
        }
    }
    
    /**
     * Round result. Counts and accuracy show first, then the score counts up, then the rank
     * appears with a sound, then a prompt. Phase 0 saves a new best for the level, sub-level and
     * tier.
     */
    public final static void roundResultScreen(int phase) {
        if(phase == 0) {
            // scratchInts: [0] ms in the current step, [1] accuracy percent, [2] displayed score,
            // [3] count-up step, [4] score label width, [5] rank sound stage, [6] ms since the
            // first rank sound.
            MainCanvas.scratchInts = new int[7];
            MainCanvas.scratchInts[0] = 0;
            MainCanvas.scratchInts[2] = 0;
            MainCanvas.scratchInts[3] = 1;
            // A negative score is shown and saved as 0.
            if(MainCanvas.roundScore < 0) {
                MainCanvas.roundScore = 0;
            }
            MainCanvas.scratchInts[1] = 0;
            // Accuracy stays 0 when nothing was answered. 7 right and 3 wrong give 700 / 10 = 70.
            if(MainCanvas.rightCount + MainCanvas.wrongCount > 0) {
                MainCanvas.scratchInts[1] = (100 * MainCanvas.rightCount) / (MainCanvas.rightCount + MainCanvas.wrongCount);
            }
            MainCanvas.spritesCommon[1].measureString(MainCanvas.textTable[44]);
            MainCanvas.scratchInts[4] = Sprite.stringWidth;
            MainCanvas.subState = 0;
            MainCanvas.scratchInts[5] = 0;
            MainCanvas.scratchInts[6] = 0;
            //刷新最高成绩
            if(MainCanvas.roundScore >= MainCanvas.getInt(175 + 4 * (MainCanvas.levelIdx * 2 * 3 + MainCanvas.subLevelIdx * 3 + MainCanvas.tierIdx))) {
                MainCanvas.setInt(175 + 4 * (MainCanvas.levelIdx * 2 * 3 + MainCanvas.subLevelIdx * 3 + MainCanvas.tierIdx), MainCanvas.roundScore);
                MainCanvas.setByte(332 + (MainCanvas.levelIdx * 2 * 3 + MainCanvas.subLevelIdx * 3 + MainCanvas.tierIdx), MainCanvas.rank);
                MainCanvas.syncSave(true);
            }
        }
        if(phase == 1) {
            MainCanvas.frameSubState = MainCanvas.subState;
            switch(MainCanvas.frameSubState) {
            case 0:
                // Two seconds showing the counts before the score starts counting.
                MainCanvas.scratchInts[0] += MainCanvas.frameDelta;
                if(MainCanvas.scratchInts[0] > 2000) {
                    MainCanvas.scratchInts[0] = 0;
                    MainCanvas.subState = 1;
                }
                break;
            case 1:
                // The step grows by 1 each update, so the shown score runs 1, 3, 6, 10 and so on,
                // until it reaches roundScore or a key skips.
                MainCanvas.scratchInts[2] += MainCanvas.scratchInts[3];
                MainCanvas.scratchInts[3]++;
                if(MainCanvas.scratchInts[2] >= MainCanvas.roundScore || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    MainCanvas.scratchInts[2] = MainCanvas.roundScore;
                    MainCanvas.subState = 2;
                    MainCanvas.playSound(0);
                }
                break;
            case 2:
                // Stage 0 plays sound 1 once. Stage 1 waits 1000 ms and plays a rank sound. Stage
                // 2 plays nothing more.
                if(MainCanvas.scratchInts[5] == 0) {
                    MainCanvas.playSound(1);
                    MainCanvas.scratchInts[5] = 1;
                } else if(MainCanvas.scratchInts[5] == 1) {
                    MainCanvas.scratchInts[6] += MainCanvas.frameDelta;
                    if(MainCanvas.scratchInts[6] >= 1000 && MainCanvas.scratchInts[5] == 1) {
                        MainCanvas.scratchInts[5] = 2;
                        // Ranks 0 and 1 play sound 4, ranks 2 and 3 sound 3, and ranks 4 and 5
                        // sound 2. Other ranks play none.
                        switch(MainCanvas.rank) {
                        case 0: 
                        case 1:  
                            MainCanvas.playSound(4);
                            break;
                        case 2: 
                        case 3:  
                            MainCanvas.playSound(3);
                            break;
                        case 4: 
                        case 5:  
                            MainCanvas.playSound(2);
                            break;
                        default:
                            break;
                        }
                    }
                }
                
                MainCanvas.scratchInts[0] += MainCanvas.frameDelta;
                if(MainCanvas.scratchInts[0] > 2000) {
                    MainCanvas.scratchInts[0] = 0;
                    // subState goes straight from 2 to 4. The prompt, drawn for 3 and above, then
                    // appears.
                    MainCanvas.subState = 4;
                }
                break;
                
            case 4:
                if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    // subState 6 has no update case here, and for it the draw phase shows only the
                    // prompt. Without the flag, hasEvent moves on.
                    if(MainCanvas.checkFlag()) {
                        MainCanvas.subState = 6;
                    } else if(MainCanvas.saveData[323] == 1) {
                        MainCanvas.hasEvent();
                    } else if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                        MainCanvas.hasEvent();
                    }
                }
                break;
            default:
                break;
            }
        }
        if(phase == 2) {
            if(MainCanvas.frameSubState <= 4) {
                // The top block is drawn for subStates up to 4. Later states show only the prompt.
                MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[19]);
                MainCanvas.graphics.setColor(MainCanvas.secondaryColor);
                MainCanvas.graphics.fillRect(0, 11, 128, 31);
                MainCanvas.graphics.setColor(16777215);
                MainCanvas.graphics.fillRect(0, 12, 128, 1);
                MainCanvas.graphics.fillRect(0, 40, 128, 1);
                MainCanvas.spritesCommon[1].setPalette(0);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[41], 17, 16, 0);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[42], 17, 23, 0);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[43], 17, 31, 0);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.rightCount, 96, 16, 24);
                MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.wrongCount, 96, 23, 24);
                MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[1], 96, 31, 24);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, "%", 97, 31, 0);
                if(MainCanvas.frameSubState >= 1) {
                    MainCanvas.spritesCommon[1].setPalette(1);
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[44], 32, 62, 17);
                    MainCanvas.spritesCommon[1].setPalette(1);
                    MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[2], 32, 70, 17);
                    MainCanvas.graphics.setColor(MainCanvas.highlight);
                    // A line under the score label, as wide as the label measured in phase 0,
                    // centred at x 32.
                    MainCanvas.graphics.fillRect(32 - (MainCanvas.scratchInts[4] >> 1), 68, MainCanvas.scratchInts[4], 1);
                }
                if(MainCanvas.frameSubState >= 2) {
                    if(MainCanvas.rank == 0) {
                        MainCanvas.spritesScreen[1].setPalette(1);
                        MainCanvas.spritesScreen[1].paintFrame(MainCanvas.graphics, 1, 96, 68, 0, 0, 0);
                    } else {
                        MainCanvas.spritesScreen[1].setPalette(0);
                        MainCanvas.spritesScreen[1].paintFrame(MainCanvas.graphics, 0, 96, 68, 0, 0, 0);
                        // Rank 0 uses its own frame. Other ranks paint frame rank - 1 on top
                        // of the base frame.
                        MainCanvas.spritesScreen[0].paintFrame(MainCanvas.graphics, MainCanvas.rank - 1, 96, 68, 0, 0, 0);
                    }
                }
            }
            if(MainCanvas.frameSubState >= 3) {
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.drawBlinkingPrompt(MainCanvas.spritesCommon[1], 64, 118, 33);
            }
        }

        if(phase == 3) {
            // Leaving resets the selection to -1, the value that nextTestGame increments from.
            MainCanvas.modeType = -1;
            MainCanvas.levelIdx = -1;
            MainCanvas.subLevelIdx = -1;
            MainCanvas.tierIdx = -1;
        }
    }
    /**
     * Daily test result: animated score bars, then the change in rating from the previous history
     * record.
     */
    public final static void testResultScreen(int phase) {
        if(phase == 0) {
            // scratchInts: [0] bar limit and [1] its step, [4] chart maximum, [9] score per pixel,
            // [13] new rating, [14] previous rating, [15] shown change, [16] shown total, [17] and
            // [18] sums, [10] frame counter.
            MainCanvas.scratchInts = new int[41];
            MainCanvas.scratchStrings = new String[4];
            MainCanvas.scratchInts[0] = 0;
            MainCanvas.scratchInts[1] = 1;
            MainCanvas.subState = 0;
            MainCanvas.scratchInts[2] = 0;
            MainCanvas.scratchInts[3] = 0;
            MainCanvas.scratchInts[4] = 0;
            for(int i = 0; i < 4; i++) {
                // Finds the largest of the four level scores.
                if(MainCanvas.scratchInts[4] < MainCanvas.levelScores[i]) {
                    MainCanvas.scratchInts[4] = MainCanvas.levelScores[i];
                }
            }

            // Above 1000 the scale is max / 50 per pixel, so the top bar is about 50 pixels.
            // Otherwise the chart runs to 1000 at 20 per pixel, also 50.
            if(MainCanvas.scratchInts[4] > 1000) {
                MainCanvas.scratchInts[9] = MainCanvas.scratchInts[4] / 50;
            } else {
                MainCanvas.scratchInts[4] = 1000;
                MainCanvas.scratchInts[9] = 20;
            }
            
            // The bar labels are texts 29..32, one per level.
            MainCanvas.scratchStrings[0] = MainCanvas.textTable[29];
            MainCanvas.scratchStrings[1] = MainCanvas.textTable[30];
            MainCanvas.scratchStrings[2] = MainCanvas.textTable[31];
            MainCanvas.scratchStrings[3] = MainCanvas.textTable[32];
            //记录历史，满8条后丢弃最早一条
            if(MainCanvas.saveData[316] < 8) {
                MainCanvas.saveData[316]++;
            } else {
                System.arraycopy(MainCanvas.saveData, 281, MainCanvas.saveData, 276, 35);
            }
            // Bytes 0..3 of the new record copy the current level bytes at 271..274. Byte 4 is
            // replaced by their average below.
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 0] = MainCanvas.saveData[271];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 1] = MainCanvas.saveData[271 + 1];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 2] = MainCanvas.saveData[271 + 2];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 3] = MainCanvas.saveData[271 + 3];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4] = 0;
            MainCanvas.scratchInts[17] = 0;
            MainCanvas.scratchInts[18] = 0;
            for(int i = 0; i < 4; i++) {
                MainCanvas.scratchInts[18] += MainCanvas.saveData[271 + i];
                MainCanvas.scratchInts[17] += MainCanvas.levelScores[i];
            }

            MainCanvas.scratchInts[16] = 0;
            // The average uses integer division: 50, 60, 70 and 81 sum to 261, giving 65.
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4] = (byte)(MainCanvas.scratchInts[18] / 4);
            MainCanvas.scratchInts[10] = 0;
            // [13] is the new rating. [14] briefly takes the same value, then the previous
            // record's rating, or 0 for the first record.
            MainCanvas.scratchInts[14] = MainCanvas.scratchInts[13] = MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4];
            if(MainCanvas.saveData[316] > 1) {
                MainCanvas.scratchInts[14] = MainCanvas.saveData[271 + (MainCanvas.saveData[316] - 1) * 5 + 4];
            } else {
                MainCanvas.scratchInts[14] = 0;
            }
        }
        
        if(phase == 1) {
            MainCanvas.frameSubState = MainCanvas.subState;
            switch(MainCanvas.frameSubState) {

            case 0:
                MainCanvas.scratchInts[0] += MainCanvas.scratchInts[1];
                MainCanvas.scratchInts[1]++;
                // Each update adds sum * step / maximum to the total, so it reaches the sum at
                // about the time the bars reach the maximum.
                MainCanvas.scratchInts[16] += (MainCanvas.scratchInts[17] * MainCanvas.scratchInts[1]) / MainCanvas.scratchInts[4];
                // Any key, the total reaching the sum, or the bar limit reaching the maximum snaps
                // both to their final values.
                if(MainCanvas.scratchInts[16] >= MainCanvas.scratchInts[17] || MainCanvas.scratchInts[0] >= MainCanvas.scratchInts[4] || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    MainCanvas.scratchInts[16] = MainCanvas.scratchInts[17];
                    MainCanvas.scratchInts[0] = MainCanvas.scratchInts[4];
                    MainCanvas.subState = 1;
                    MainCanvas.playSound(2);
                }
                break;
            case 1:
                if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    // With the flag set, subState becomes 2, which has no update case here.
                    // Otherwise state 3 starts the rating comparison.
                    if(MainCanvas.checkFlag()) {
                        MainCanvas.subState = 2;
                    } else {
                        MainCanvas.subState = 3;
                    }
                }
                break;
                
            case 3:
                // State 3 lasts 11 updates, or until a key, while the arrow blinks. elapsedMs is
                // then reused as the 3000 ms animation clock.
                if(MainCanvas.scratchInts[10] > 10 || (MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    MainCanvas.subState = 4;
                    MainCanvas.elapsedMs = 0;
                    MainCanvas.scratchInts[10] = 0;
                    break;
                }

                MainCanvas.scratchInts[10]++;
                break;
            case 4:
                if((MainCanvas.scratchInts[14] + MainCanvas.scratchInts[15] != MainCanvas.scratchInts[13]) && (MainCanvas.keysDown | MainCanvas.keysRepeated) == 0) {
                    MainCanvas.scratchInts[10]++;
                    // The shown change grows linearly over 3000 ms. A rise from 40 to 70 shows +15
                    // after 1500 ms.
                    MainCanvas.scratchInts[15] = ((MainCanvas.scratchInts[13] - MainCanvas.scratchInts[14]) * MainCanvas.elapsedMs) / 3000;
                    MainCanvas.elapsedMs += MainCanvas.frameDelta;
                    if(MainCanvas.elapsedMs > 3000) {
                        MainCanvas.elapsedMs = 3000;
                    }
                    
                } else {
                    // Reached when the shown value equals the new rating or a key is held. The
                    // change then snaps to its full value.
                    MainCanvas.scratchInts[15] = MainCanvas.scratchInts[13] - MainCanvas.scratchInts[14];
                    MainCanvas.subState = 5;
                    MainCanvas.scratchInts[10] = 0;
                }
                break;
                
            case 5:
                if(MainCanvas.scratchInts[10] == 0) {
                    // Sound band from the new rating: up to 20 gives 0, 21..40 gives 1, and so on
                    // up to 4 for 81 and above. Values at or below 0 also give 0.
                    int soundBand = (MainCanvas.scratchInts[13] - 1) / 20;
                    if(soundBand < 0) {
                        soundBand = 0;
                    } else if(soundBand > 4) {
                        soundBand = 4;
                    }
                    MainCanvas.playSound(3 + soundBand);
                    MainCanvas.scratchInts[10]++;
                }
                if((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) {
                    // The history written in phase 0 is saved only here, on the key that leaves.
                    // Screen 7 is then pushed with false.
                    MainCanvas.syncSave(true);
                    MainCanvas.pushEvent(7, false);
                    MainCanvas.hasEvent();
                }
                break;
            default:
                break;
            }
        }
        
        if(phase == 2) {
            MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[49]);
            if(MainCanvas.frameSubState <= 1) {
                // The chart's height argument is 1000 divided by the scale, the same scale used
                // for the bar heights below.
                MainCanvas.drawChart(14, 97, 92, 1000 / MainCanvas.scratchInts[9], false, true, 0, 5, 5, 17, false, -1, 1, "", "");
                for(int i = 0; i < 4; i++) {
                    // Each bar is the smaller of its score and the growing limit, so all bars rise
                    // together and each stops at its own score.
                    MainCanvas.scratchInts[5] = MainCanvas.scratchInts[0] > MainCanvas.levelScores[i] ? MainCanvas.levelScores[i] : MainCanvas.scratchInts[0];
                    MainCanvas.graphics.setColor(GameControls.chartColors[i << 1]);
                    MainCanvas.scratchInts[8] = MainCanvas.scratchInts[5] / MainCanvas.scratchInts[9];
                    MainCanvas.scratchInts[6] = 17 + 23 * i;
                    // Bars grow upward from y 98, at x 17 + 23 * i.
                    MainCanvas.scratchInts[7] = 98 - MainCanvas.scratchInts[8];
                    MainCanvas.graphics.fillRect(MainCanvas.scratchInts[6], MainCanvas.scratchInts[7], 17, MainCanvas.scratchInts[8]);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(MainCanvas.scratchInts[6], MainCanvas.scratchInts[7], 17, MainCanvas.scratchInts[8]);
                    MainCanvas.spritesCommon[1].setPalette(1);
                    MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[5], MainCanvas.scratchInts[6] + 8, MainCanvas.scratchInts[7] - 3, 33);
                    MainCanvas.spritesCommon[1].setPalette(1);
                    // The labels alternate between y 101 and 106 by index parity.
                    MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.scratchStrings[i], MainCanvas.scratchInts[6] + 8, 101 + (i % 2) * 5, 17);
                }
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.drawBlinkingPrompt(MainCanvas.spritesCommon[1], 64, 127, 33);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[18], 56, 13, 17);
                // The running total is drawn at the top right, next to text 18.
                MainCanvas.spritesCommon[1].drawNumber(MainCanvas.graphics, MainCanvas.scratchInts[16], 124, 13, 9);
            } else if(MainCanvas.frameSubState == 3 || MainCanvas.frameSubState == 4 || MainCanvas.frameSubState == 5) {
                MainCanvas.graphics.setColor(13816530);
                MainCanvas.graphics.fillRect(0, 30, 128, 69);
                MainCanvas.graphics.setColor(16359737);
                MainCanvas.graphics.fillRect(0, 32, 128, 12);
                MainCanvas.graphics.setColor(14642688);
                MainCanvas.graphics.drawLine(0, 30, 128, 30);
                MainCanvas.graphics.drawLine(0, 98, 128, 98);
                MainCanvas.graphics.setColor(-1);
                MainCanvas.graphics.drawLine(0, 31, 128, 31);
                MainCanvas.graphics.drawLine(0, 97, 128, 97);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[50], 64, 38, 3);
                
                if(MainCanvas.frameSubState >= 3) {
                    // The previous rating is on the left. From state 4 the right shows previous
                    // plus shown change.
                    MainCanvas.drawPercent(32, 64, MainCanvas.scratchInts[14]);
                }
                if(MainCanvas.frameSubState >= 4) {
                    MainCanvas.drawPercent(96, 64, MainCanvas.scratchInts[14] + MainCanvas.scratchInts[15]);
                }
                // In state 3 the arrow frame shows only when the counter is a multiple of 3, so it
                // blinks. It stays steady in states 4 and 5.
                if(MainCanvas.frameSubState != 3 || MainCanvas.scratchInts[10] % 3 == 0) {
                    MainCanvas.spritesCommon[5].setPalette(0);
                    MainCanvas.spritesCommon[5].paintFrame(MainCanvas.graphics, 2, 64, 64, 0, 0, 0);
                }
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.drawBlinkingPrompt(MainCanvas.spritesCommon[1], 64, 96, 33);
            }
        }
        if(phase == 3) {
            MainCanvas.modeType = -1;
            MainCanvas.levelIdx = -1;
            MainCanvas.subLevelIdx = -1;
            MainCanvas.tierIdx = -1;
        }
    }
    
    /**
     * Notice page for 4000 ms, then a two-option question whose texts queueSoundQuestion chose. Choosing
     * the second option sets questionChoice to 1.
     */
    public final static void soundQuestionScreen(int phase) {
        if(phase == 0) {
            MainCanvas.scratchInts = new int[1];
            // Reset on each entry, so only this visit's answer reaches splashScreen.
            GameControls.questionChoice = 0;
            MainCanvas.scratchInts[0] = 0;
            GameControls.noticeTimer = 0;
            GameControls.questionStep = 0;
        }
        if(phase == 1) {
            if(GameControls.questionStep == 0) {
                GameControls.noticeTimer += MainCanvas.frameDelta;
                if(GameControls.noticeTimer > 4000) {
                    GameControls.questionStep = 1;
                    Sprite.scrollEnabled = false;
                    MainCanvas.setSoftKeys(-5, -3);
                }
            } else {
                MainCanvas.readSoftKeys();
                // Soft key 2, or a key in mask 0x40020, confirms, and the highlighted row becomes
                // questionChoice.
                if(MainCanvas.softKeyPressed == 2 || ((MainCanvas.keysDown & 0x40020) != 0)) {
                    if(MainCanvas.scratchInts[0] == 1) {
                        GameControls.questionChoice = 1;
                    } else {
                        GameControls.questionChoice = 0;
                    }
                    MainCanvas.hasEvent();
                } else if(((MainCanvas.keysDown & 0x20100) != 0) ||
                        ((MainCanvas.keysDown & 0x4004) != 0)) {
                    // Either mask toggles the highlight between row 0 and row 1 with % 2.
                    MainCanvas.scratchInts[0] = (MainCanvas.scratchInts[0] + 1) % 2;
                }
            }
        }
        if(phase == 2) {
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillRect(0, 0, 128, 128);
            if(GameControls.questionStep == 0) {
                MainCanvas.graphics.setColor(16750848);
                MainCanvas.graphics.fillRect(0, 12, 128, 104);
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.drawLine(0, 13, 128, 13);
                MainCanvas.graphics.drawLine(0, 114, 128, 114);
                MainCanvas.spritesCommon[1].setPalette(1);
                // The notice page body is text 65, drawn in a 112x104 box.
                MainCanvas.spritesCommon[1].drawTextPage(MainCanvas.graphics, MainCanvas.textTable[65], 64, 64, 112, 104, 0, true);
            } else {
                MainCanvas.graphics.setColor(16750848);
                MainCanvas.graphics.fillRect(0, 44, 128, 39);
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.drawLine(0, 45, 128, 45);
                MainCanvas.graphics.drawLine(0, 81, 128, 81);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawTextPage(MainCanvas.graphics, MainCanvas.textTable[GameControls.questionTextIndex], 64, 54, 128, 50, 0, true);
                MainCanvas.graphics.setColor(0x666666);
                //选中项高亮
                int yOffset = -1;
                // The highlight bar is at y 63 for row 0 and y 70 for row 1, behind the option
                // texts at 64 and 71.
                if(MainCanvas.scratchInts[0] == 1) {
                    yOffset = 6;
                }
                MainCanvas.graphics.fillRect(0, 64 + yOffset, 128, 7);
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[GameControls.firstOptionTextIndex], 64, 64, 17);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[GameControls.secondOptionTextIndex], 64, 71, 17);
                MainCanvas.drawSoftKeys();
            }
        }
        if(phase == 3) {
            MainCanvas.setSoftKeys(-5, -5);
        }
    }
    /**
     * Help pages. helpTexts[0..3] holds level names, helpTexts[4 + 2 * level + sub-level] sub-level names, and
     * helpTexts[16 + 2 * level + sub-level] page text. helpState holds level, sub-level, text scroll,
     * focused row (0 level, 1 sub-level) and the focused text's width.
     */
    public final static void helpScreen(int phase) {
        if(phase == 0) {
            GameControls.helpTexts = new String[28];
            GameControls.helpState = new int[5];
            MainCanvas.setSoftKeys(-2, -5);
            // Outside the pause menu, help opens at level 0, sub-level 0. From the pause menu it
            // shows the current level and sub-level.
            if(!GameControls.menuOpen) {
                GameControls.helpState[1] = 0;
                GameControls.helpState[0] = 0;
            } else {
                GameControls.helpState[0] = MainCanvas.levelIdx;
                GameControls.helpState[1] = MainCanvas.subLevelIdx;
            }
            
            GameControls.helpTexts[0] = MainCanvas.textTable[25];
            GameControls.helpTexts[1] = MainCanvas.textTable[26];
            GameControls.helpTexts[2] = MainCanvas.textTable[27];
            GameControls.helpTexts[3] = MainCanvas.textTable[28];
            // Eight sub-level names come from texts 0..7 and eight page texts from 57..64. Entries
            // 12..15 and 24..27 stay null.
            for(int i = 0; i < 8; i++) {
                GameControls.helpTexts[4 + i] = MainCanvas.textTable[0 + i];
                GameControls.helpTexts[16 + i] = MainCanvas.textTable[57 + i];
            }

            MainCanvas.spritesCommon[1].setPalette(1);
            MainCanvas.spritesCommon[1].measureString(GameControls.helpTexts[0 + GameControls.helpState[0]]);
            GameControls.helpState[4] = Sprite.stringWidth;
        }
        
        if(phase == 1) {
            MainCanvas.readSoftKeys();
            // Navigation works only outside the pause menu. From the menu, only soft key 1 is
            // handled.
            if(((MainCanvas.keysDown | MainCanvas.keysRepeated) != 0) && !GameControls.menuOpen) {
                Sprite.scrollEnabled = false;
                int soundId = 2;
                if((MainCanvas.keysDown & 0x8010) != 0) {
                    soundId = 1;
                    // Left: the previous level or sub-level in the focused row.
                    if(GameControls.helpState[3] == 0) {
                        // Changing level resets the sub-level to 0.
                        GameControls.helpState[1] = 0;
                        if(--GameControls.helpState[0] < 0) {
                            GameControls.helpState[0] = 3;
                        }
                    } else if(--GameControls.helpState[1] < 0) {
                        GameControls.helpState[1] = 1;
                    }
                    // Any change of level or sub-level restarts the page scroll.
                    GameControls.helpState[2] = 0;
                } else if((MainCanvas.keysDown & 0x10040) != 0) {
                    soundId = 1;
                    // Right: the next level or sub-level in the focused row.
                    if(GameControls.helpState[3] == 0) {
                        GameControls.helpState[1] = 0;
                        if(++GameControls.helpState[0] >= 4) {
                            GameControls.helpState[0] = 0;
                        }
                    } else if(++GameControls.helpState[1] >= 2) {
                        GameControls.helpState[1] = 0;
                    }
                    GameControls.helpState[2] = 0;
                } else if((MainCanvas.keysDown & 0x4004) != 0) {
                    soundId = 1;
                    // Up and down move focus between the two rows, wrapping over 2.
                    if(--GameControls.helpState[3] < 0) {
                        GameControls.helpState[3] = 1;
                    }
                } else if((MainCanvas.keysDown & 0x20100) != 0) {
                    soundId = 1;
                    if(++GameControls.helpState[3] >= 2) {
                        GameControls.helpState[3] = 0;
                    }
                }
                // The sound plays only on updates without a soft key press. soundId 2 is used for
                // keys that match no direction mask.
                if(MainCanvas.softKeyPressed == 0) {
                    MainCanvas.playSound(soundId);
                }
                MainCanvas.spritesCommon[1].setPalette(1);
                if(GameControls.helpState[3] == 0) {
                    MainCanvas.spritesCommon[1].measureString(GameControls.helpTexts[0 + GameControls.helpState[0]]);
                } else {
                    MainCanvas.spritesCommon[1].measureString(GameControls.helpTexts[4 + 2 * GameControls.helpState[0] + GameControls.helpState[1]]);
                }
                GameControls.helpState[4] = Sprite.stringWidth;
            }
            //返回
            if(MainCanvas.softKeyPressed == 1) {
                if(!GameControls.menuOpen) {
                    // subState is reset only when help was opened outside the pause menu.
                    MainCanvas.subState = 0;
                }
                MainCanvas.requestSkip();
                MainCanvas.setSoftKeys(-5, -3);
            }
        }
        
        if(phase == 2) {
            if(GameControls.menuOpen) {
                MainCanvas.drawPanel(0, 0, 128, 128);
            } else {
                // Outside the menu, the colours are changed for the title bar and restored at the
                // end of this block.
                MainCanvas.highlight = 5328205;
                MainCanvas.secondaryColor = 6858447;
                MainCanvas.drawTitleBar(MainCanvas.graphics, MainCanvas.textTable[16]);
            }
            if(!GameControls.menuOpen) {
                if(GameControls.helpState[3] == 0) {
                    MainCanvas.spritesCommon[1].setPalette(1);
                } else {
                    MainCanvas.spritesCommon[1].setPalette(1);
                }
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, GameControls.helpTexts[0 + GameControls.helpState[0]], 112, 9, 24);
                MainCanvas.spritesCommon[5].setPalette(0);
                if(GameControls.helpState[3] == 0) {
                    // The texts are right-aligned at x 112, so the left arrow sits at 112 minus
                    // the measured width minus 3.
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 3, 112 - GameControls.helpState[4] - 3, 11, -1, 0, 8);
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 2, 114, 11, 1, 0, 8);
                }
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[34], 16, 9, 20);
                if(GameControls.helpState[3] == 1) {
                    MainCanvas.spritesCommon[1].setPalette(1);
                } else {
                    MainCanvas.spritesCommon[1].setPalette(1);
                }
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, GameControls.helpTexts[4 + 2 * GameControls.helpState[0] + GameControls.helpState[1]], 112, 16, 24);
                if(GameControls.helpState[3] == 1) {
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 3, 112 - GameControls.helpState[4] - 3, 18, -1, 0, 8);
                    MainCanvas.drawBouncing(MainCanvas.spritesCommon[5], 2, 114, 18, 1, 0, 8);
                }
                MainCanvas.spritesCommon[1].setPalette(1);
                MainCanvas.spritesCommon[1].drawString(MainCanvas.graphics, MainCanvas.textTable[33], 16, 16, 20);
                MainCanvas.highlight = 16089387;
                MainCanvas.secondaryColor = 6858447;
            }
            MainCanvas.spritesCommon[1].setPalette(1);
            // In the menu the text box is narrower, 96 wide. Otherwise it starts 11 pixels lower,
            // below the two selector rows.
            int drawY = 64 + (GameControls.menuOpen ? 0 : 11);
            int textWidth = GameControls.menuOpen ? 96 : 115;
            int textHeight = 105;
            // The scroll advances 1 per draw while drawTextPage returns a positive value, then
            // restarts at 0.
            if(MainCanvas.spritesCommon[1].drawTextPage(MainCanvas.graphics, GameControls.helpTexts[16 + 2 * GameControls.helpState[0] + GameControls.helpState[1]], 64, drawY, textWidth, textHeight, GameControls.helpState[2], true) > 0) {
                GameControls.helpState[2]++;
            } else {
                GameControls.helpState[2] = 0;
            }
            MainCanvas.drawSoftKeys();
        }
        if(phase == 3) {
            // Both arrays are dropped on leave and rebuilt on the next entry.
            GameControls.helpTexts = null;
            GameControls.helpState = null;
        }
    }
    
    /**
     * Confirmation overlay. Any soft key returns to the previous screen, leaving confirmAnswer 2
     * for soft key 2 and 1 for the other key.
     */
    public final static void confirmScreen(int phase) {
        if(phase == 0) {
            // Clearing on entry means any value above 0 can only come from a soft key pressed on
            // this screen.
            GameControls.confirmAnswer = 0;
            GameControls.textIndex = 85;
            MainCanvas.setSoftKeys(-2, -3);
        }
        if(phase == 1) {
            MainCanvas.readSoftKeys();
            if(MainCanvas.softKeyPressed != 0) {
                GameControls.confirmAnswer = 1;
                if(MainCanvas.softKeyPressed == 2) {
                    GameControls.confirmAnswer = 2;
                }
                MainCanvas.requestSkip();
            }
        }
        if(phase == 2) {
            MainCanvas.drawPanel(0, 0, 128, 128);
            MainCanvas.spritesCommon[1].setPalette(1);
            // The message box is 112x112, centred at (64, 50) on the panel.
            MainCanvas.spritesCommon[1].drawTextPage(MainCanvas.graphics, MainCanvas.textTable[GameControls.textIndex], 64, 50, 112, 112, 0, true);
            MainCanvas.spritesCommon[1].setPalette(1);
            MainCanvas.drawSoftKeys();
        }
    }
    
    //滚动偏移
    public static int scrollOffset;

}
