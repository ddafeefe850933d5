import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen handlers that share state through static fields here and on MainCanvas. Each handler
 * takes a phase: 0 sets the screen up, 1 runs per-frame input and logic, 2 draws, and 3, where
 * handled, releases what the screen held.
 */
public final class GameControls {  
    public static int gameMode; //游戏模式
    /**
     * Holds the selectedLevel whose sprite sets and palettes were last set up, not a mode.
     * levelScreen compares it with selectedLevel to decide whether to rebuild.
     */
    public static int lastMode;
    /**
     * Two colours per level: level n uses [2n] as primary and [2n+1] as secondary. The same odd
     * entries tint the level boxes in the battle menu.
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
    public static int tick; //退出计数
    static int lastKeyState; //作弊按键序列状态
    /**
     * The value lastKeyState reaches after all four cheat steps (keyMasks[4]).
     */
    static int keyMask = 15;
    /**
     * Key bit expected at cheat step 1..4. Entry 0 is never read because the step loop starts at
     * 1.
     */
    static int[] keyBits = {2, 2, 8, 64, 512};
    /**
     * The state that step n leaves behind is keyMasks[n], one more low bit per step. Step n needs
     * the previous step's value.
     */
    static int[] keyMasks = {0, 1, 3, 7, 15};
    /**
     * Four (x, y) legend anchors for the all-curves chart, indexed by curve number times two.
     */
    static final int[] markerPositions = {18, 103, 73, 103, 18, 113, 73, 113};
    public static String[] msg; //提示信息
    public static int[] selIndex; //菜单选项
    public static final String version = ((MIDlet)GloftBRBO.instance).getAppProperty("MIDlet-Version") + "|";
    //各个主题色
    public static int[] colors = {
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
    public static int splashTimer;
    public static int promptStep;
    public static int resultFlag;
    public static int questionTextIndex;
    public static int firstOptionTextIndex;
    public static int secondOptionTextIndex;
    public static int pendingAction;
    public static int textIndex;
    
    /**
     * 显示游戏等级画面
     */
    public final static void levelScreen(int type) {
        // Type 0 builds the sprite, map and enemy tables for the current game mode, type 1 polls
        // loading, type 2 draws the loading screen, and type 3 applies palettes.
        if(type == 0) {
            GameControls.gameMode = MainCanvas.getScreen(); //获取游戏类型
            // Sprite sets and colours are rebuilt for mode 5, for modes 7..11, or when the level
            // differs from the one last loaded. Line 303 tests the same condition so both phases
            // agree, and lastMode only changes in type 3.
            if(GameControls.gameMode == 5 || GameControls.lastMode != MainCanvas.selectedLevel ||
                    GameControls.gameMode >= 7 && GameControls.gameMode <= 11) {
                // Reaching here outside modes 5 and 7..11 means only the level changed.
                if(GameControls.gameMode != 5 && (GameControls.gameMode < 7 || GameControls.gameMode > 11)) {
                    if(MainCanvas.selectedLevel < 5) {
                        // Addition binds tighter than the shift, so this is 1 << (level + 1).
                        // Level 0 gives 2 and level 3 gives 16.
                        int i = 1 << MainCanvas.selectedLevel + 1;
                        MainCanvas.spriteSetCount = 3;
                        // Three (id, bits) pairs, matching spriteSetCount 3.
                        MainCanvas.spriteSets = (new int[] {
                            7, i, -1, i, 8, i
                        });
                        MainCanvas.primaryColor = GameControls.paletteColors[MainCanvas.selectedLevel << 1];
                        MainCanvas.secondaryColor = GameControls.paletteColors[(MainCanvas.selectedLevel << 1) + 1];
                    }
                } else if(GameControls.gameMode == 7) {
                    MainCanvas.spriteSetCount = 3;
                    MainCanvas.spriteSets = (new int[] {
                        7, 2, -1, 1, 8, 1
                    });
                    MainCanvas.primaryColor = 5328205;
                    MainCanvas.secondaryColor = 6858447;
                } else {
                    MainCanvas.spriteSetCount = 3;
                    MainCanvas.spriteSets = (new int[] {
                        7, 2, -1, 31, 8, 1
                    });
                    MainCanvas.primaryColor = 16089387;
                    MainCanvas.secondaryColor = 6858447;
                }
            }
            
            // Map, prop and track tables are flat pairs, so each array holds twice its count.
            // mapCount 2 goes with 4 ints.
            switch(GameControls.gameMode) { //根据类型加载
                case 2:
                    // 9 props, stored as 18 ints.
                    MainCanvas.propCount = 9;
                    MainCanvas.props = (new int[] {
                        1, 1, 2, 3, -1, 3, -1, 63, 3, 1, 4, 3, -1, 1, 5, 1, -1, 0
                    });
                    MainCanvas.trackCount = 3;
                    // The first track is offset by the save byte at 20. A stored 3 gives track 25.
                    MainCanvas.tracks = (new int[] {
                        22 + MainCanvas.readByte(20), 6, 26
                    });
                    break;
                    
                case 3:
                    MainCanvas.mapCount = 1;
                    MainCanvas.maps = (new int[] {
                        0, 1
                    });
                    // Only modes 3, 4, 50 and unlisted modes set enemiesEnabled here. Every other
                    // case keeps the value from before.
                    MainCanvas.enemiesEnabled = false;
                    break;
                    
                case 4:
                    // maps is not replaced. Its previous contents stay and only the count drops to
                    // 0.
                    MainCanvas.mapCount = 0;
                    MainCanvas.enemyCount = 1;
                    // Both enemy arrays are sized from enemyCount, so ids and types stay parallel
                    // by index.
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds[0] = 10;
                    MainCanvas.enemyTypes[0] = 0;
                    MainCanvas.enemiesEnabled = false;
                    break;
                    
                case 5:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        9, 1, -1, 31
                    });
                    MainCanvas.enemyCount = 4;
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds[0] = 10;
                    MainCanvas.enemyTypes[0] = 3;
                    MainCanvas.enemyIds[1] = 11;
                    MainCanvas.enemyTypes[1] = 0;
                    MainCanvas.enemyIds[2] = 12;
                    MainCanvas.enemyTypes[2] = 1;
                    MainCanvas.enemyIds[3] = 13;
                    MainCanvas.enemyTypes[3] = 2;
                    break;
                    
                case 7:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        9, 1, -1, 31
                    });
                    MainCanvas.enemyCount = 2;
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds[0] = 11;
                    MainCanvas.enemyTypes[0] = 0;
                    MainCanvas.enemyIds[1] = 12;
                    MainCanvas.enemyTypes[1] = 1;
                    break;
                    
                case 9:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        9, 1, -1, 31
                    });
                    MainCanvas.enemyCount = 2;
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds[0] = 11;
                    MainCanvas.enemyTypes[0] = 0;
                    MainCanvas.enemyIds[1] = 12;
                    MainCanvas.enemyTypes[1] = 1;
                    break;
                
                case 12:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        23, 1, 24, 3
                    });
                    MainCanvas.enemyCount = 5;
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds[0] = 35;
                    MainCanvas.enemyTypes[0] = 1;
                    MainCanvas.enemyIds[1] = 36;
                    MainCanvas.enemyTypes[1] = 2;
                    MainCanvas.enemyIds[2] = 37;
                    MainCanvas.enemyTypes[2] = 3;
                    MainCanvas.enemyIds[3] = 38;
                    MainCanvas.enemyTypes[3] = 4;
                    MainCanvas.enemyIds[4] = 39;
                    MainCanvas.enemyTypes[4] = 5;
                    break;
                    
                case 13:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        9, 1, -1, 1
                    });
                    MainCanvas.enemyCount = 8;
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                    MainCanvas.enemyIds[0] = 11;
                    MainCanvas.enemyTypes[0] = 0;
                    MainCanvas.enemyIds[1] = 12;
                    MainCanvas.enemyTypes[1] = 1;
                    MainCanvas.enemyIds[2] = 35;
                    MainCanvas.enemyTypes[2] = 1;
                    MainCanvas.enemyIds[3] = 45;
                    MainCanvas.enemyTypes[3] = 4;
                    MainCanvas.enemyIds[4] = 46;
                    MainCanvas.enemyTypes[4] = 4;
                    MainCanvas.enemyIds[5] = 47;
                    MainCanvas.enemyTypes[5] = 4;
                    MainCanvas.enemyIds[6] = 48;
                    MainCanvas.enemyTypes[6] = 4;
                    MainCanvas.enemyIds[7] = 49;
                    MainCanvas.enemyTypes[7] = 4;
                    break;
                    
                case 14:
                    MainCanvas.mapCount = 1;
                    MainCanvas.maps = (new int[] {
                        18, 1
                    });
                    break;
                case 15:
                    MainCanvas.mapCount = 1;
                    MainCanvas.maps = (new int[] {
                        20, 31
                    });
                    break;
                // Modes 16 and 17 leave map settings as they were. Their enemy list comes from the
                // block below.
                case 16:
                case 17:
                    break;
                case 18:
                    MainCanvas.mapCount = 1;
                    MainCanvas.maps = (new int[] {
                        19, 3
                    });
                    break;
                case 19:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        16, 1, 17, 15
                    });
                    break;
                case 20:
                    MainCanvas.mapCount = 2;
                    MainCanvas.maps = (new int[] {
                        14, 0xff, 15, 15
                    });
                    break;
                case 21:
                    MainCanvas.mapCount = 1;
                    MainCanvas.maps = (new int[] {
                        21, 31
                    });
                    break;
                case 50:
                    MainCanvas.enemiesEnabled = false;
                    break;
                default:
                    MainCanvas.enemiesEnabled = false;
                    break;
            }
            
            //对手列表
            if(GameControls.gameMode >= 14 && GameControls.gameMode <= 21) {
                // Battle modes 14..21 always end with this 14-entry enemy list. It replaces
                // anything the switch set. The battle menu reaches them as 14 + level * 2 +
                // sub-level, so level 3, sub-level 1 gives 21.
                MainCanvas.enemyCount = 14;
                MainCanvas.enemyIds = new int[MainCanvas.enemyCount];
                MainCanvas.enemyTypes = new int[MainCanvas.enemyCount];
                MainCanvas.enemyIds[0] = 27;
                MainCanvas.enemyTypes[0] = 7;
                MainCanvas.enemyIds[1] = 28;
                MainCanvas.enemyTypes[1] = 6;
                MainCanvas.enemyIds[2] = 29;
                MainCanvas.enemyTypes[2] = 8;
                MainCanvas.enemyIds[3] = 30;
                MainCanvas.enemyTypes[3] = 4;
                MainCanvas.enemyIds[4] = 31;
                MainCanvas.enemyTypes[4] = 5;
                MainCanvas.enemyIds[5] = 32;
                MainCanvas.enemyTypes[5] = 2;
                MainCanvas.enemyIds[6] = 33;
                MainCanvas.enemyTypes[6] = 2;
                MainCanvas.enemyIds[7] = 34;
                MainCanvas.enemyTypes[7] = 1;
                MainCanvas.enemyIds[8] = 40;
                MainCanvas.enemyTypes[8] = 1;
                MainCanvas.enemyIds[9] = 41;
                MainCanvas.enemyTypes[9] = 1;
                MainCanvas.enemyIds[10] = 42;
                MainCanvas.enemyTypes[10] = 1;
                MainCanvas.enemyIds[11] = 43;
                MainCanvas.enemyTypes[11] = 0;
                MainCanvas.enemyIds[12] = 44;
                MainCanvas.enemyTypes[12] = 0;
                MainCanvas.enemyIds[13] = 50;
                MainCanvas.enemyTypes[13] = 1;
            }
        }

        // loadResources is polled once per update. The screen advances only on the call that
        // reports completion.
        if(type == 1 && MainCanvas.loadResources()) {
            MainCanvas.nextScreen();
        }

        if(type == 2) {
            MainCanvas.setSoftKeys(-5, -5);
            MainCanvas.drawLoading(MainCanvas.graphics);
        }

        if(type == 3) {
            //恢复索引信息
            if(GameControls.gameMode == 5 || GameControls.lastMode != MainCanvas.selectedLevel ||
                    GameControls.gameMode >= 7 && GameControls.gameMode <= 11) {
                // Same test as at line 54, so palettes are applied exactly when sprite sets were
                // rebuilt.
                if(GameControls.gameMode != 5 && (GameControls.gameMode < 7 || GameControls.gameMode > 11)) {
                    if(MainCanvas.selectedLevel < 5) {
                        // Palette index is level + 1, on backgrounds 0 and 2 only.
                        MainCanvas.backgrounds[0].setPalette(MainCanvas.selectedLevel + 1);
                        MainCanvas.backgrounds[2].setPalette(MainCanvas.selectedLevel + 1);
                    }
                } else {
                    // Mode 5 and modes 7..11 use palette 1. Only mode 7 also resets background 2.
                    MainCanvas.backgrounds[0].setPalette(1);
                    if(GameControls.gameMode == 7) {
                        MainCanvas.backgrounds[2].setPalette(0);
                    }
                }
                // Records the level so the next entry with the same level, outside modes 5 and
                // 7..11, skips the rebuild.
                GameControls.lastMode = MainCanvas.selectedLevel;
            }
            Sprite.freeCache();
        }
    }
    
    /**
     * 退出游戏等级
     */
    public final static void exitScreen(int type) {
        // Type 0 unloads the level and resets the delay counter. Type 1 advances after the delay.
        if(type == 0) {
            MainCanvas.unloadLevel();
            // Backgrounds and sprite sets are dropped only for mode 5 or when the level changed.
            // Otherwise they are kept for the next levelScreen with that level.
            if(GameControls.gameMode == 5 || GameControls.lastMode != MainCanvas.selectedLevel) {
                // The null test sits in the loop condition, so a null array skips the loop.
                for(int i = 0; MainCanvas.backgrounds != null && i < MainCanvas.backgrounds.length; i++) {
                    if(MainCanvas.backgrounds[i] != null) {
                        MainCanvas.backgrounds[i].frames = null;
                    }
                }

                MainCanvas.backgrounds = null;
                MainCanvas.spriteSets = null;
            }
            Sprite.freeCache();
            GameControls.tick = 0;
        }
        
        // Post-increment: updates with tick 0..4 fail, and the sixth update advances.
        if(type == 1 && GameControls.tick++ >= 5) {
            MainCanvas.nextScreen();
        }
    }
    
    /**
     * Sets the text indices that versionScreen shows as its question and two options, then pushes
     * screens 50 and 4 in this order before advancing.
     */
    public final static void startIntro(int type) {
        if(type == 0) {
            GameControls.questionTextIndex = 67;
            GameControls.firstOptionTextIndex = 68;
            GameControls.secondOptionTextIndex = 69;
            MainCanvas.pushScreen(50, true);
            MainCanvas.pushScreen(4, true);
            MainCanvas.nextScreen();
        }
    }
    
    public final static void introScreen(int type) {
        if(type == 0) {
            MainCanvas.arr = new int[1];
            MainCanvas.arr[0] = 0;
            // setClip followed by clipRect of the same rectangle leaves the clip at the full
            // 128x128 screen, whatever clip was set before.
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
        }

        if(type == 1) {
            // frameTime is in milliseconds, so the intro lasts a little over 4000 ms.
            MainCanvas.arr[0] += MainCanvas.frameTime;
            if(MainCanvas.arr[0] > 4000) {
                MainCanvas.pushScreen(2, true);
                MainCanvas.nextScreen();
            }
        }

        if(type == 2) {
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillRect(0, 0, 128, 128);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.images[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
        }
    }

    /**
     * Title splash. Any key stops the music and moves on through screen 5.
     */
    public final static void splashScreen(int type) {
        if(type == 0) {
            // resultFlag 1 means versionScreen's second option was chosen, which turns sound off
            // before the first playSound.
            if(GameControls.resultFlag == 1) {
                MainCanvas.soundEnabled = false;
            }
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.fonts[1].setPalette(0);
            MainCanvas.playSound(0);
            if(MainCanvas.soundEnabled) {
                System.currentTimeMillis();
            }

            // A load failure is swallowed and splashImage keeps its previous value.
            try {
                MainCanvas.splashImage = Image.createImage("/splash.png");
            } catch(Exception exception) { }
        }
        // Held keys count as well as new presses.
        if(type == 1 && (MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
            MainCanvas.stopSound();
            MainCanvas.pushScreen(5, true);
            MainCanvas.nextScreen();
        }

        if(type == 2) {
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.graphics.drawImage(MainCanvas.splashImage, 0, 0, 0);
            MainCanvas.drawPressKey(MainCanvas.fonts[1], 64, 126, 33);
        }
        if(type == 3) {
            // Drops the splash image once the screen is left.
            MainCanvas.splashImage = null;
        }
    }

    /**
     * Main menu state machine. State 0/1 is the top menu, 2/3 the level grid, 4/5 sub-levels, 6/7
     * difficulty. Odd states handle input, and even states set up texts then step to the next.
     */
    public final static void battleScreen(int type) {
        if(type == 0) {
            // arr[0] is the first visible row of the scrolling list. arr[2] is 1 when the level
            // was picked at random, so Back from difficulty returns to the level grid.
            MainCanvas.arr = new int[3];
            MainCanvas.menuTexts = new String[11];
            MainCanvas.state = 0;
            // selectedLevel and lastMode are set equal, so levelScreen sees no level change until
            // a level is chosen.
            MainCanvas.selectedLevel = 5;
            GameControls.lastMode = 5;
            MainCanvas.setSoftKeys(-5, -3);
            MainCanvas.loadMenuResources();
            MainCanvas.playSound(0);
            if(MainCanvas.soundEnabled) {
                System.currentTimeMillis();
            }
        }

        if(type == 1) {
            MainCanvas.frameState = MainCanvas.state;
            MainCanvas.readSoftKeys();
            switch(MainCanvas.frameState) {
            case 0:
                MainCanvas.setSoftKeys(-5, -3);
                // History records are 5 bytes at 271 + n * 5, and the record count is stored at
                // 316. Byte 4 of the newest record is shown as the last rating. With 3 records
                // this reads index 290.
                MainCanvas.lastRating = MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4];
                // Seven items in menuTexts[4..10]. Items 0 and 1 are drawn as large buttons, and
                // the rest form a three-row scrolling list.
                MainCanvas.setupMenu(0, 7, 0, 0x7ff);
                MainCanvas.menuTexts[4] = MainCanvas.texts[8];
                MainCanvas.menuTexts[5] = MainCanvas.texts[9];
                MainCanvas.menuTexts[6] = MainCanvas.texts[10];
                MainCanvas.menuTexts[7] = MainCanvas.texts[11];
                MainCanvas.menuTexts[8] = MainCanvas.texts[12];
                MainCanvas.menuTexts[9] = MainCanvas.texts[16];
                MainCanvas.menuTexts[10] = MainCanvas.texts[84];
                // The scrolling list starts at item 2.
                MainCanvas.arr[0] = 2;
                MainCanvas.state = 1;
                break;

            case 1: {
                int cur = -1;
                //作弊按键序列
                if((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    // A step is accepted only when its key is down and lastKeyState already equals
                    // the previous step's value. With state 3, step 3 checks 3 & 7 == 3 and moves
                    // to 7. A wrong key does not reset the sequence. Several steps can pass in one
                    // frame if their keys are down together.
                    for(int keyI = 1; keyI <= 4; keyI++) {
                        if(((MainCanvas.keysPressed | MainCanvas.keysHeld) & GameControls.keyBits[keyI]) != 0 &&
                            (GameControls.lastKeyState & GameControls.keyMasks[keyI]) == GameControls.keyMasks[keyI - 1]) {
                                GameControls.lastKeyState = GameControls.keyMasks[keyI];
                                if(GameControls.lastKeyState == GameControls.keyMask) {
                                    MainCanvas.cheatEnabled = !MainCanvas.cheatEnabled;
                                    // 0xfff sets all twelve bits read by state 3 as three bits per
                                    // level. Every sub-level of levels 0..3 becomes selectable.
                                    MainCanvas.writeShort(321, 0xfff);
                                    for(int i = 0; i < 4; i++) {
                                        int val;
                                        MainCanvas.writeByte(val = 324 + i, 0x0f);
                                    }
                                    GameControls.lastKeyState = 0;
                                    // The cheat message is painted for 10 frames. Its y runs from
                                    // 128 at t = 10 to 119 at t = 1.
                                    GameControls.cheatTimer = 10;
                                }
                            }
                    }

                }
                cur = MainCanvas.menuIndex;
                // pendingAction is the answer promptScreen leaves: 2 for soft key 2, 1 for the
                // other soft key. It is acted on once and then cleared.
                if(GameControls.pendingAction > 0) {
                    if(GameControls.pendingAction == 2 && cur == 6) {
                        // -2 has every bit set except bit 0, so only bit 0 of runFlags is cleared.
                        MainCanvas.runFlags &= -2;
                    }
                    GameControls.pendingAction = 0;
                    MainCanvas.setSoftKeys(-5, -3);
                } else if(MainCanvas.isFirePressed() || MainCanvas.softKey == 2) {
                    MainCanvas.playSound(3);
                    if(cur == 0) {
                        MainCanvas.gameType = 0;
                        // -1 so that a following increment, as in optionsScreen, lands on level 0.
                        MainCanvas.selectedLevel = -1;
                        MainCanvas.startLoading(1, 60);
                        MainCanvas.pushScreen(6, false);
                        MainCanvas.nextScreen();
                    } else if(cur == 1) {
                        MainCanvas.gameType = 1;
                        MainCanvas.state = 2;
                    } else if(cur == 2) {
                        MainCanvas.showScreen(7);
                    } else if(cur == 3) {
                        MainCanvas.showScreen(11);
                    } else if(cur == 4) {
                        MainCanvas.showScreen(10);
                    } else if(cur == 5) {
                        MainCanvas.showScreen(9);
                    } else if(cur == 6) {
                        MainCanvas.showScreen(27);
                    }
                }
                break;
            }

            case 2:
                MainCanvas.setupMenu(2, 5, 0, 255);
                MainCanvas.menuTexts[4] = MainCanvas.texts[25];
                MainCanvas.menuTexts[5] = MainCanvas.texts[26];
                MainCanvas.menuTexts[6] = MainCanvas.texts[27];
                MainCanvas.menuTexts[7] = MainCanvas.texts[28];
                MainCanvas.menuTexts[8] = MainCanvas.texts[37];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.state = 3;
                break;

            case 3:
                if(MainCanvas.isFirePressed() || MainCanvas.softKey == 2) {
                    MainCanvas.playSound(3);
                    int cur2 = MainCanvas.menuIndex;
                    // Random pick: masking to 16 bits keeps the value non-negative, so % 4 gives
                    // level 0..3.
                    if(cur2 == 4) {
                        //随机选择
                        MainCanvas.selectedLevel = (MainCanvas.random.nextInt() & 0xffff) % 4;
                        // Three bits per level from the short at 321. Bit s set means sub-level s
                        // may be drawn. With 0x0b, level 0 has bits 011 (either sub-level) and
                        // level 1 has 001 (sub-level 0 only).
                        int i = MainCanvas.readShort(321) >> MainCanvas.selectedLevel * 3 & 7;
                        do
                            MainCanvas.selectedSubLevel = (MainCanvas.random.nextInt() & 0xffff) % 2;
                        while((i & 1 << MainCanvas.selectedSubLevel) == 0);
                        MainCanvas.menuTexts[1] = MainCanvas.texts[37];
                        MainCanvas.arr[2] = 1;
                        MainCanvas.state = 6;
                    } else {
                        MainCanvas.selectedLevel = cur2;
                        MainCanvas.arr[2] = 0;
                        MainCanvas.state = 4;
                    }
                    // The level name is copied to slot 0 now because states 4 and 6 overwrite
                    // slots 4 and up.
                    MainCanvas.menuTexts[0] = MainCanvas.menuTexts[4 + MainCanvas.selectedLevel];
                } else if(MainCanvas.softKey == 1) {
                    MainCanvas.state = 0;
                }
                break;

            case 4:
                int maxCharacters = 2;
                MainCanvas.setupMenu(0, maxCharacters, 0, 7);
                MainCanvas.menuTexts[4] = MainCanvas.menuTexts[2];
                MainCanvas.menuTexts[5] = MainCanvas.menuTexts[2];
                // Two sub-level names per level: level 2 uses texts[4] and texts[5].
                MainCanvas.menuTexts[4] = MainCanvas.texts[(MainCanvas.selectedLevel * maxCharacters) + 0];
                MainCanvas.menuTexts[5] = MainCanvas.texts[((MainCanvas.selectedLevel * maxCharacters) + 0) + 1];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.state = 5;
                break;

            case 5:
                if(MainCanvas.isFirePressed() || MainCanvas.softKey == 2) {
                    MainCanvas.playSound(3);
                    MainCanvas.selectedSubLevel = MainCanvas.menuIndex;
                    // Header text for the difficulty view. The random path uses texts[37] instead.
                    MainCanvas.menuTexts[1] = MainCanvas.menuTexts[4 + MainCanvas.selectedSubLevel];
                    MainCanvas.state = 6;
                } else if(MainCanvas.softKey == 1) {
                    MainCanvas.state = 2;
                }
                break;

            case 6:
                MainCanvas.setupMenu(0, 3, 0, 255);
                MainCanvas.menuTexts[4] = MainCanvas.texts[38];
                MainCanvas.menuTexts[5] = MainCanvas.texts[39];
                MainCanvas.menuTexts[6] = MainCanvas.texts[40];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.state = 7;
                break;

            case 7:
                if(MainCanvas.isFirePressed() || MainCanvas.softKey == 2) {
                    MainCanvas.startLoading(1, 90);
                    MainCanvas.selectedDifficulty = MainCanvas.menuIndex;
                    // Battle screen id 14 + level * 2 + sub-level. Level 1, sub-level 1 gives 17.
                    // It is pushed before screens 12 and 5.
                    MainCanvas.pushScreen((14 + (MainCanvas.selectedLevel * 2)) + MainCanvas.selectedSubLevel, true);
                    MainCanvas.pushScreen(12, true);
                    MainCanvas.pushScreen(5, true);
                    MainCanvas.nextScreen();
                } else if(MainCanvas.softKey == 1) {
                    // Back returns to wherever the level and sub-level choice came from.
                    if(MainCanvas.arr[2] == 1) {
                        MainCanvas.state = 2;
                    } else {
                        MainCanvas.state = 4;
                    }
                }
                break;

            default:
                break;
            }
        }

        if(type == 2) {
            // Nothing is drawn while deactiveFrames is positive.
            if(MainCanvas.deactiveFrames > 0) {
                return;
            }
            int size = MainCanvas.menuCount;
            int cur3 = MainCanvas.menuIndex;
            MainCanvas.images[0].paintFrame(MainCanvas.graphics, 0, 0, 0, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 11, 128, 117);
            MainCanvas.graphics.clipRect(0, 11, 128, 117);
            MainCanvas.backgrounds[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            switch(MainCanvas.frameState) {
            case 0:
            case 1:
            case 8: {
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[5].setPalette(0);
                // Button tops are at 21 and 51. The list starts at 81 with rows 13 apart: 81, 94,
                // 107.
                int fy = 21;
                if(cur3 == 0) {
                    MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(8, 21, 112, 20);
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 64, 43, 0, 0, 8);
                } else {
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(8, 21, 112, 20);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(8, 21, 112, 20);
                }
                if(MainCanvas.language == 5) {
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4], 52, 30, 0);
                } else if(MainCanvas.language == 1) {
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4], 50, 26, 0);
                } else {
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4], 52, 26, 0);
                }
                fy += 30;
                if(cur3 == 1) {
                    MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(8, 51, 112, 20);
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 64, 49, 0, 0, 8);
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 64, 73, 0, 0, 8);
                } else {
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(8, 51, 112, 20);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(8, 51, 112, 20);
                }
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[5], 64, 58, 17);
                MainCanvas.drawRating(28, 31, MainCanvas.lastRating);
                //滚动列表的可见范围
                if(cur3 >= 2) {
                    // Keeps the cursor inside the three visible rows. With arr[0] = 2 and the
                    // cursor moved to 5, arr[0] becomes 3. With seven items arr[0] stops at 4, and
                    // the last row reads menuTexts[10].
                    if(cur3 >= MainCanvas.arr[0] + 3) {
                        MainCanvas.arr[0] = (cur3 - 3) + 1;
                    } else if(cur3 < MainCanvas.arr[0]) {
                        MainCanvas.arr[0] = cur3;
                    }
                }
                fy += 30;
                for(int i = MainCanvas.arr[0]; i < MainCanvas.arr[0] + 3; i++) {
                    if(cur3 >= 2 && i == cur3) {
                        MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(8, fy, 112, 9);
                    } else {
                        MainCanvas.graphics.setClip(8, fy, 112, 9);
                        MainCanvas.graphics.clipRect(8, fy, 112, 9);
                        MainCanvas.graphics.setColor(12632256);
                        MainCanvas.graphics.fillRect(8, fy, 112, 9);
                        MainCanvas.graphics.setClip(0, 0, 128, 128);
                        MainCanvas.graphics.clipRect(0, 0, 128, 128);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(8, fy, 112, 9);
                    }
                    MainCanvas.fonts[1].setPalette(1);
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + i], 64, fy + 2, 17);
                    fy += 13;
                }

                // After the loop fy is 120. The up arrow goes at 79, just above the list, and the
                // down arrow at 118. No list arrows are drawn while the cursor is on buttons 0 or
                // 1.
                if(cur3 == MainCanvas.arr[0]) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 64, (fy - 39) - 2, 0, 0, 8);
                    if(cur3 < size - 1) {
                        MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 64, (fy - 4) + 2, 0, 0, 8);
                    }
                } else if(cur3 > MainCanvas.arr[0]) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 64, (fy - 39) - 2, 0, 0, 8);
                    if(cur3 < size - 1) {
                        MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 64, (fy - 4) + 2, 0, 0, 8);
                    }
                }
                break;
            }

            case 2:
            case 3: {
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[5].setPalette(0);
                int fy = 23;
                //两列排列
                for(int i = 0; i < size - 1; i++) {
                    // Items alternate columns at x 32 and 96. fy advances 35 after each right
                    // column, so rows sit at 23 and 58 and the full-width last item at 93.
                    int rightColumn = i & 1;
                    int columnX;
                    if(rightColumn != 0) {
                        columnX = 96;
                    } else {
                        columnX = 32;
                    }
                    if(i == cur3) {
                        MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(columnX - 22, fy, 44, 23);
                        MainCanvas.drawArrow(MainCanvas.fonts[5], 1, columnX, (fy + 23) + 2 - 1, 0, 0, 8);
                        // The up arrow appears only on the second row. The side arrow points at
                        // the other column.
                        if(i >= 2) {
                            MainCanvas.drawArrow(MainCanvas.fonts[5], 0, columnX, fy - 2, 0, 0, 8);
                        }
                        if(rightColumn != 0) {
                            MainCanvas.drawArrow(MainCanvas.fonts[5], 3, (columnX - 22) - 2, fy + 11, 0, 0, 8);
                        } else {
                            MainCanvas.drawArrow(MainCanvas.fonts[5], 2, (columnX + 22) + 2, fy + 11, 0, 0, 8);
                        }
                    } else {
                        // Unselected level boxes use the level's secondary colour, the same entry
                        // levelScreen uses.
                        MainCanvas.graphics.setColor(GameControls.paletteColors[i * 2 + 1]);
                        MainCanvas.graphics.fillRect(columnX - 22, fy, 44, 23);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(columnX - 22, fy, 43, 22);
                    }
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + i], columnX, fy + 9, 17);
                    if(rightColumn != 0) {
                        fy += 35;
                    }
                }

                if(cur3 == size - 1) {
                    MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                    MainCanvas.graphics.fillRect(25, fy, 78, 11);
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 64, fy - 2, 0, 0, 8);
                } else {
                    MainCanvas.graphics.setClip(0, fy, 128, 11);
                    MainCanvas.graphics.clipRect(0, fy, 128, 11);
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(25, fy, 78, 11);
                    MainCanvas.graphics.setClip(0, 0, 128, 128);
                    MainCanvas.graphics.clipRect(0, 0, 128, 128);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(25, fy, 77, 10);
                }
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + size - 1], 64, fy + 3, 17);
                break;
            }

            case 4:
            case 5: {
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[5].setPalette(0);
                MainCanvas.graphics.setColor(GameControls.paletteColors[MainCanvas.selectedLevel * 2 + 1]);
                MainCanvas.graphics.fillRect(3, 44, 44, 23);
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.drawRect(3, 44, 44, 23);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[0], 25, 53, 17);
                // Rows 18 apart from 50. The arrows at 48 and 79 bracket both rows.
                int dy = 50;
                for(int i = 0; i < size; i++) {
                    if(i == cur3) {
                        MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(58, dy, 70, 9);
                    } else {
                        MainCanvas.graphics.setClip(58, dy, 70, 9);
                        MainCanvas.graphics.clipRect(58, dy, 70, 9);
                        MainCanvas.graphics.setColor(GameControls.paletteColors[MainCanvas.selectedLevel * 2 + 1]);
                        MainCanvas.graphics.fillRect(58, dy, 70, 9);
                        MainCanvas.graphics.setClip(0, 0, 128, 128);
                        MainCanvas.graphics.clipRect(0, 0, 128, 128);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(58, dy, 70, 9);
                    }
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + i], 60, dy + 2, 20);
                    dy += 18;
                }

                if(cur3 > 0) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 93, 48, 0, 0, 8);
                }
                if(cur3 < size - 1) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 93, 79, 0, 0, 8);
                }
                break;
            }

            case 6:
            case 7: {
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[1], 64, 21, 17);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[5].setPalette(0);
                int rowOffset = 0;
                int rowGap = 3;
                int rowHeight = 23;
                // Centres the rows in 102 pixels below y 26. For 3 rows: (102 - 69 - 6) >> 1 = 13,
                // so rows start at 39, 65 and 91 and the down arrow sits at 116.
                int rowY = (102 - size * rowHeight) - (size - 1) * rowGap;
                rowY = 26 + (rowY >> 1) - rowOffset;
                if(cur3 > 0) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 64, rowY - 2, 0, 0, 8);
                }
                if(cur3 < size - 1) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 64, (rowY + size * rowHeight) + (size - 1) * rowGap + 2, 0, 0, 8);
                }
                for(int i = 0; i < size; i++) {
                    if(i == cur3) {
                        MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                        MainCanvas.graphics.fillRect(9, rowY, 44, rowHeight);
                    } else {
                        MainCanvas.graphics.setColor(12632256);
                        MainCanvas.graphics.fillRect(9, rowY, 44, rowHeight);
                        MainCanvas.graphics.setColor(0);
                        MainCanvas.graphics.drawRect(9, rowY, 43, rowHeight - 1);
                    }
                    MainCanvas.graphics.setColor(12632256);
                    MainCanvas.graphics.fillRect(54, rowY, 20, rowHeight);
                    MainCanvas.graphics.fillRect(75, rowY, 44, rowHeight);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(54, rowY, 19, rowHeight - 1);
                    MainCanvas.graphics.drawRect(75, rowY, 43, rowHeight - 1);
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + i], 12, rowY + 9, 20);
                    //该难度的最高成绩与评级
                    int rankFrame;
                    // Best scores are ints at 175 + slot * 4, with slot = level * 6 + sub-level *
                    // 3 + difficulty. Ranks are bytes at 332 + slot. Level 2, sub-level 1,
                    // difficulty 0 is slot 15: int at 235, rank byte at 347. The 24 slots end at
                    // 270, just before the history block at 271.
                    int bestScore = MainCanvas.readInt(175 + (MainCanvas.selectedLevel * 2 * 3 + MainCanvas.selectedSubLevel * 3 + i) * 4);
                    byte bestRank = MainCanvas.readByte(332 + (MainCanvas.selectedLevel * 2 * 3 + MainCanvas.selectedSubLevel * 3 + i));
                    MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, bestScore, 116, rowY + 9, 24);
                    // The rank icon is shown only once a score or rank has been stored for that
                    // slot.
                    if(bestScore > 0 || bestRank > 0) {
                        rankFrame = 5 + MainCanvas.getRank(bestScore);
                        MainCanvas.images[0].paintFrame(MainCanvas.graphics, rankFrame, 61, (rowY + 11) - 3, 0, 0, 0);
                    }
                    rowY += rowHeight + rowGap;
                }

                break;
            }

            default: {
                // Rows 10 apart, centred on y 64. The highlight sits at lineY + 10 * cur3 - 1.
                int lineY = 64 - 5 * size;
                MainCanvas.graphics.setColor(65280);
                MainCanvas.graphics.fillRect(0, (lineY + (5 * cur3 << 1)) - 1, 128, 7);
                for(int i = 0; i < size; i++) {
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + i], 64, lineY, 17);
                    lineY += 10;
                }

                break;
            }
            }
            // Counts down once per painted frame, not per update.
            if(GameControls.cheatTimer > 0) {
                MainCanvas.fonts[1].setPalette(0);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.cheatEnabled ? "cheat is on" : "cheat is off", 64, 128 - (10 - GameControls.cheatTimer), 3);
                GameControls.cheatTimer--;
            }
            MainCanvas.drawSoftKeys();
        }
    }

    static int cheatTimer = 0; //作弊提示显示时间
    public static boolean menuOpen; //菜单标记
    public static String[] menuItems; //菜单信息

    /**
     * In-game menu with six fixed items. Soft key 1, or resuming, returns to the previous screen.
     */
    public final static void scoreScreen(int type) {
        if(type == 0) {
            MainCanvas.stopSound();
            MainCanvas.setupMenu(0, 6, 0, 0xff);
            GameControls.menuItems = new String[6];
            GameControls.menuItems[0] = MainCanvas.texts[13];
            GameControls.menuItems[1] = MainCanvas.texts[15];
            GameControls.menuItems[2] = MainCanvas.texts[14];
            GameControls.menuItems[3] = MainCanvas.texts[20];
            GameControls.menuItems[4] = MainCanvas.texts[16];
            GameControls.menuItems[5] = MainCanvas.texts[84];
            GameControls.menuOpen = true;
        }

        if(type == 1) {
            MainCanvas.setSoftKeys(-2, -3);
            MainCanvas.readSoftKeys();
            boolean flag = false;
            // flag marks a return to the previous screen, checked at the end of the update.
            if(MainCanvas.softKey == 1) {
                flag = true;
            }
            int cur = MainCanvas.menuIndex;
            if(GameControls.pendingAction > 0) {
                // Acts on the promptScreen answer: item 1 advances, item 5 clears runFlags bit 0,
                // and item 2 restarts the level through screen 5.
                if(GameControls.pendingAction == 2) {
                    if(cur == 1) {
                        MainCanvas.nextScreen();
                    } else if(cur == 5) {
                        MainCanvas.runFlags &= -2;
                    } else if(cur == 2) {
                        MainCanvas.restartLevel();
                        MainCanvas.pushScreen(5, true);
                        MainCanvas.nextScreen();
                    }
                    MainCanvas.setSoftKeys(-5, -5);
                }
                GameControls.pendingAction = 0;
            } else if(MainCanvas.isFirePressed() || MainCanvas.softKey == 2) {
                if(cur == 0) {
                    // The resume sound plays only with more than 15 s left. With levelSeconds 60
                    // and 50000 ms elapsed, 10 s remain and no sound plays.
                    if(MainCanvas.levelSeconds - MainCanvas.elapsedMillis / 1000 > 15) {
                        // menuOpen is false only for the duration of the playSound call. Type 3
                        // clears it for good when the screen is left.
                        GameControls.menuOpen = false;
                        MainCanvas.playSound(0xd);
                    }
                    flag = true;
                } else if(cur == 2) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.showScreen(27);
                } else if(cur == 1) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.showScreen(27);
                } else if(cur == 3) {
                    MainCanvas.soundEnabled = !MainCanvas.soundEnabled;
                    if(!MainCanvas.soundEnabled) {
                        MainCanvas.stopSound();
                    } else {
                        GameControls.menuOpen = false;
                        MainCanvas.stopSound();
                        MainCanvas.playSound(0xd);
                        GameControls.menuOpen = true;
                    }
                } else if(cur == 4) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.showScreen(9);
                } else if(cur == 5) {
                    GameControls.menuOpen = false;
                    MainCanvas.playSound(0xd);
                    GameControls.menuOpen = true;
                    MainCanvas.showScreen(27);
                }
            }
            if(flag) {
                MainCanvas.setSoftKeys(-5, -1);
                MainCanvas.previousScreen();
            }
        }

        if(type == 2) {
            // Not drawn while the current screen is 5.
            if(MainCanvas.getScreen() == 5) {
                return;
            }
            MainCanvas.drawOverlay(0, 0, 128, 128);
            if(!MainCanvas.hideSoftKeys) {
                MainCanvas.drawSoftKeys();
            }
            int cur4 = MainCanvas.menuIndex;
            if(cur4 > 0) {
                MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 64, 26, 0, 0, 8);
            }
            // Six items, so 5 is the last index.
            if(cur4 < 5) {
                MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 64, 99, 0, 0, 8);
            }
            MainCanvas.fonts[1].setPalette(1);
            for(int i = 0; i < 6; i++) {
                if(i == cur4) {
                    MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
                } else {
                    MainCanvas.graphics.setColor(12632256);
                }
                // Rows 12 apart, starting at y 28.
                MainCanvas.graphics.fillRect(36, 12 * i + 28, 56, 11);
                if(i == 3) {
                    // Item 3 shows the sound state by appending texts[21] or texts[22].
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, new StringBuffer().append(GameControls.menuItems[0 + i]).append(MainCanvas.texts[MainCanvas.soundEnabled ? 21 : 22]).toString(),
                        64, (12 * i + 28) + 3 - 0, 17);
                    continue;
                }
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, GameControls.menuItems[0 + i], 64, (12 * i + 28) + 3 - 0, 17);
            }

        }
        if(type == 3) {
            GameControls.menuItems = null;
            GameControls.menuOpen = false;
        }
    }
    
    /**
     * Advances to the next level and pushes its battle screen. Screen 13 follows level 3, and
     * screen 6 follows every other level.
     */
    public final static void optionsScreen(int type) {
        if(type == 0) {
            MainCanvas.selectedLevel++;
            // Post-increment of the per-level byte at 317 + level. Successive plays of a level
            // alternate sub-levels: a stored 4 gives sub-level 0 and leaves 5.
            MainCanvas.selectedSubLevel = MainCanvas.saveData[(317 + MainCanvas.selectedLevel)]++ % 2;
            MainCanvas.pushScreen((14 + (MainCanvas.selectedLevel * 2)) + MainCanvas.selectedSubLevel, true);
            if(MainCanvas.selectedLevel == 3) {
                MainCanvas.pushScreen(13, true);
            } else {
                MainCanvas.pushScreen(6, true);
            }
        }

        if(type == 1) {
            MainCanvas.nextScreen();
        }
    }
    
    /**
     * History chart. States 0..3 plot one player's curve each, state 4 plots the rating byte, and
     * state 5 plots all four players.
     */
    public final static void nextRound(int type) {
        if(type == 0) {
            // Screen 5 gets different colours and soft keys, and it is the only case where soft
            // key 1 leaves.
            if(MainCanvas.getScreen() == 5) {
                MainCanvas.primaryColor = 5328205;
                MainCanvas.setSoftKeys(-2, -5);
            } else {
                MainCanvas.primaryColor = 1079149;
                MainCanvas.setSoftKeys(-5, -3);
            }
            MainCanvas.secondaryColor = 6858447;
            MainCanvas.arr = new int[8];
            MainCanvas.menuTexts = new String[11];
            MainCanvas.frameState = 5;
            MainCanvas.state = 5;
            MainCanvas.menuTexts[0] = MainCanvas.texts[25];
            MainCanvas.menuTexts[1] = MainCanvas.texts[26];
            MainCanvas.menuTexts[2] = MainCanvas.texts[27];
            MainCanvas.menuTexts[3] = MainCanvas.texts[28];
            MainCanvas.menuTexts[4] = MainCanvas.texts[87];
            MainCanvas.menuTexts[5] = MainCanvas.texts[88];
            MainCanvas.fonts[1].setPalette(1);
            // arr[4] holds the title width so the arrows can flank the centred title.
            MainCanvas.fonts[1].measureString(MainCanvas.menuTexts[0 + MainCanvas.frameState]);
            MainCanvas.arr[4] = Sprite.stringWidth;
            // arr[7] gates painting. It is cleared before leaving so no frame is drawn with reset
            // state.
            MainCanvas.arr[7] = 1;
        }

        if(type == 1) {
            MainCanvas.frameState = MainCanvas.state;
            if((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                if(!MainCanvas.canAcceptInput()) {
                    return;
                }
                int soundId = 2;
                if((MainCanvas.keysPressed & 0x8010) != 0) {
                    soundId = 1;
                    // Adding 6 before % keeps the result non-negative: state 0 wraps to 5.
                    MainCanvas.state = (MainCanvas.frameState - 1 + 6) % 6;
                } else if((MainCanvas.keysPressed & 0x10040) != 0) {
                    soundId = 1;
                    MainCanvas.state = (MainCanvas.frameState + 1) % 6;
                } else if(MainCanvas.readSoftKeys()) {
                    // soundId -1 marks a soft key that was handled, so no navigation sound plays.
                    // Off screen 5, sound ids are shifted down by one.
                    soundId = -1;
                    if(MainCanvas.getScreen() == 5 && MainCanvas.softKey == 1) {
                        MainCanvas.arr[7] = 0;
                        MainCanvas.state = 0;
                        MainCanvas.previousScreen();
                    } else if(MainCanvas.getScreen() != 5 && MainCanvas.softKey == 2) {
                        MainCanvas.pushScreen(5, true);
                        MainCanvas.nextScreen();
                    }
                }
                if(soundId != -1) {
                    if(MainCanvas.getScreen() == 5) {
                        MainCanvas.playSound(soundId);
                    } else {
                        MainCanvas.playSound(soundId - 1);
                    }
                }
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].measureString(MainCanvas.menuTexts[0 + MainCanvas.state]);
                MainCanvas.arr[4] = Sprite.stringWidth;
            }
        }

        if(type == 2 && MainCanvas.arr[7] == 1) {
            MainCanvas.drawTitle(MainCanvas.graphics, MainCanvas.texts[10]);
            MainCanvas.fonts[1].setPalette(1);
            MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[0 + MainCanvas.state], 64, 11, 17);
            MainCanvas.fonts[5].setPalette(0);
            // The arrows sit one pixel outside the centred title. With a width of 40 they are at x
            // 42 and 85.
            MainCanvas.drawArrow(MainCanvas.fonts[5], 3, ((128 - MainCanvas.arr[4]) - 1) / 2 - 1, 13, 0, 0, 8);
            MainCanvas.drawArrow(MainCanvas.fonts[5], 2, ((128 + MainCanvas.arr[4]) + 1) / 2 + 1, 13, 0, 0, 8);
            MainCanvas.drawChart(21, 88, 84, 56, true, true, 7, 5, 5, 5, true, 1, 2, MainCanvas.language == 2 ? "Z" : "T", MainCanvas.language == 2 ? "P" : "PCT");
            MainCanvas.arr[5] = MainCanvas.arr[6] = MainCanvas.frameState;
            //全部显示时画四条曲线
            if(MainCanvas.frameState == 5) {
                // The all-players view draws curves 0..3. Single views draw only curve k = state,
                // and k = 4 reads byte 4, the rating.
                MainCanvas.arr[5] = 0;
                MainCanvas.arr[6] = 3;
            }
            for(int k = MainCanvas.arr[5]; k <= MainCanvas.arr[6]; k++) {
                // Curve colours are the even entries of colors, so k = 4 uses the last one.
                MainCanvas.graphics.setColor(GameControls.colors[k << 1]);
                // Maps a value to y with integer steps left to right. A value of 50: 52 * 90 * 128
                // / 204 = 2936, then / 100 = 29, so y = 56. A value of -2 sits at 85. The first
                // point is record 1, at 276 + k.
                MainCanvas.arr[1] = 85 - (0 + MainCanvas.saveData[276 + k] + 2) * 90 * 128 / 204 / 100;
                if(MainCanvas.saveData[316] >= 1) {
                    MainCanvas.graphics.fillArc(19, MainCanvas.arr[1], 6, 6, 0, 360);
                }
                MainCanvas.arr[2] = 19;
                MainCanvas.arr[3] = MainCanvas.arr[1];
                for(int k2 = 2; k2 <= MainCanvas.saveData[316]; k2++) {
                    // Record k2 is plotted at x = 19 + (k2 - 1) * 12, so 8 records span x 19..103.
                    // Lines join dot centres, 3 px into the 6 px dots.
                    MainCanvas.arr[1] = 85 - (0 + MainCanvas.saveData[(271 + k2 * 5) + k] + 2) * 90 * 128 / 204 / 100;
                    MainCanvas.arr[0] = 19 + (k2 - 1) * 12;
                    MainCanvas.graphics.drawLine(MainCanvas.arr[0], MainCanvas.arr[1] + 3, MainCanvas.arr[2], MainCanvas.arr[3] + 3);
                    MainCanvas.graphics.fillArc(MainCanvas.arr[0], MainCanvas.arr[1], 6, 6, 0, 360);
                    MainCanvas.arr[2] = MainCanvas.arr[0];
                    MainCanvas.arr[3] = MainCanvas.arr[1];
                }

                if(MainCanvas.frameState == 5) {
                    int marker = k - MainCanvas.arr[5];
                    // The legend marker index equals k here because arr[5] is 0 in the all-players
                    // view.
                    MainCanvas.graphics.fillRect(GameControls.markerPositions[marker << 1] - 1, GameControls.markerPositions[(marker << 1) + 1] - 1, 3, 3);
                    MainCanvas.graphics.fillRect(GameControls.markerPositions[marker << 1] - 3, GameControls.markerPositions[(marker << 1) + 1], 7, 1);
                    MainCanvas.fonts[1].setPalette(1);
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[0 + k - MainCanvas.arr[5]], GameControls.markerPositions[marker << 1] + 7, GameControls.markerPositions[(marker << 1) + 1] + 1, 6);
                }
                if(MainCanvas.saveData[316] >= 1 && MainCanvas.frameState < 5) {
                    // Value box near the last plotted point, showing the newest record's value
                    // plus one.
                    int drawX = MainCanvas.arr[2] - 6 + 5;
                    int drawY = MainCanvas.arr[3] - 3 - 5 - 5;
                    MainCanvas.graphics.setClip(drawX, drawY, 12, 9);
                    MainCanvas.graphics.clipRect(drawX, drawY, 12, 9);
                    MainCanvas.graphics.setColor(16764827);
                    MainCanvas.graphics.fillRect(drawX, drawY + 1, 12, 7);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(drawX - 1, drawY, 13, 8);
                    MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.saveData[271 + 5 * MainCanvas.saveData[316] + k] + 1, drawX + 6 + 1, drawY + 2, 17);
                    MainCanvas.graphics.setClip(0, 0, 128, 128);
                    MainCanvas.graphics.clipRect(0, 0, 128, 128);
                }
            }

            MainCanvas.drawSoftKeys();
        }

        // Restores the colours used by the other menu screens.
        if(type == 3) {
            MainCanvas.primaryColor = 16089387;
            MainCanvas.secondaryColor = 6858447;
        }
    }
    
    /**
     * About text: the placeholder x.x.x in texts[66] is replaced with the MIDlet version followed
     * by "|".
     */
    public final static void summaryScreen(int type) {
        if(type == 0) {
            MainCanvas.setSoftKeys(-2, -5);
            //替换版本号占位符
            MainCanvas.menuTexts[0] = MainCanvas.texts[66];
            int i = MainCanvas.menuTexts[0].indexOf("x.x.x");
            GameControls.scrollOffset = 0;
            // i + 5 skips the five placeholder characters.
            MainCanvas.menuTexts[0] = (new StringBuffer()).append(MainCanvas.menuTexts[0].substring(0, i)).append(GameControls.version).append(MainCanvas.menuTexts[0].substring(i + 5, MainCanvas.menuTexts[0].length())).toString();
        }
        if(type == 1) {
            MainCanvas.readSoftKeys();
            if(MainCanvas.softKey == 1) {
                MainCanvas.state = 0;
                MainCanvas.previousScreen();
            }
        }

        if(type == 2) {
            MainCanvas.images[0].paintFrame(MainCanvas.graphics, 0, 0, 0, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 11, 128, 117);
            MainCanvas.graphics.clipRect(0, 11, 128, 117);
            MainCanvas.backgrounds[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.fonts[1].setPalette(1);
            int flag = MainCanvas.fonts[1].drawWrappedText(MainCanvas.graphics, MainCanvas.menuTexts[0], 64, 69, 128, 66, GameControls.scrollOffset, true);
            // A positive return is taken to mean text remains below the box. The offset then
            // scrolls 2 per frame, or 6 with those keys down, and otherwise restarts at 0.
            if(flag > 0) {
                GameControls.scrollOffset += 2;
                if(((MainCanvas.keysPressed | MainCanvas.keysHeld) & 0x40020) != 0) {
                    GameControls.scrollOffset += 4;
                }
            } else {
                GameControls.scrollOffset = 0;
            }
            MainCanvas.drawSoftKeys();
        }
    }

    /**
     * Settings menu: item 0 toggles sound, and item 1 leads through screen 27 to a record reset.
     */
    public final static void scoreboardScreen(int type) {
        if(type == 0) {
            MainCanvas.arr = new int[3];
            MainCanvas.menuTexts = new String[11];
            MainCanvas.state = 0;
        }
        if(type == 1) {
            MainCanvas.frameState = MainCanvas.state;
            MainCanvas.readSoftKeys();
            switch(MainCanvas.frameState) {
            case 0:
                MainCanvas.setupMenu(0, 2, 0, 0xff);
                MainCanvas.menuTexts[4] = (new StringBuffer()).append(MainCanvas.texts[20]).append(MainCanvas.texts[MainCanvas.soundEnabled ? 21 : 22]).toString();
                MainCanvas.menuTexts[5] = MainCanvas.texts[23];
                MainCanvas.menuTexts[0] = MainCanvas.texts[11];
                MainCanvas.setSoftKeys(-2, -3);
                MainCanvas.state = 1;
                break;
            case 1: //菜单
                // Back leaves, but the rest of this case still runs in the same frame.
                if(MainCanvas.softKey == 1) {
                    MainCanvas.state = 0;
                    MainCanvas.previousScreen();
                }
                int j = MainCanvas.menuIndex;
                if(GameControls.pendingAction > 0) {
                    MainCanvas.setSoftKeys(-2, -3);
                    // Records are reset only when the prompt answer was soft key 2 on item 1.
                    if(GameControls.pendingAction == 2 && j == 1) {
                        MainCanvas.resetRecords(false);
                    }
                    GameControls.pendingAction = 0;
                }
                if(MainCanvas.isFirePressed() || MainCanvas.softKey == 2) {
                    if(j == 0) {
                        MainCanvas.soundEnabled = !MainCanvas.soundEnabled;
                        if(MainCanvas.soundEnabled) {
                            MainCanvas.playSound(0);
                        } else {
                            MainCanvas.stopSound();
                        }
                        MainCanvas.menuTexts[4] = (new StringBuffer()).append(MainCanvas.texts[20]).append(MainCanvas.texts[MainCanvas.soundEnabled ? 21 : 22]).toString();
                    } else if(j == 1) {
                        MainCanvas.playSound(3);
                        MainCanvas.showScreen(27);
                    }
                }
                break;
            default:
                break;
            }
        }

        if(type == 2) {
            // Skips painting in the frame where the state changed, so texts set by the new state
            // are ready first.
            if(MainCanvas.frameState != MainCanvas.state) {
                return;
            }
            MainCanvas.images[0].paintFrame(MainCanvas.graphics, 0, 0, 0, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 11, 128, 117);
            MainCanvas.graphics.clipRect(0, 11, 128, 117);
            MainCanvas.backgrounds[0].paintFrame(MainCanvas.graphics, 0, 64, 64, 0, 0, 0);
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.fonts[1].setPalette(1);
            MainCanvas.fonts[5].setPalette(0);
            MainCanvas.graphics.setColor(12632256);
            MainCanvas.graphics.fillRect(3, 41, 44, 23);
            MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[0], 26, 52, 3);
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.drawRect(3, 41, 44, 23);
            int rowY = 50;
            if(MainCanvas.menuIndex > 0) {
                MainCanvas.drawArrow(MainCanvas.fonts[5], 0, 93, 48, 0, 0, 8);
            }
            for(int i = 0; i < MainCanvas.menuCount; i++) {
                if(i == MainCanvas.menuIndex) {
                    MainCanvas.graphics.setColor(MainCanvas.blinkColor(16089387, 16777215));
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
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[4 + i], 60, (rowY + 2) + 0, 20);
                rowY += 13;
            }

            if(MainCanvas.menuIndex < MainCanvas.menuCount - 1) {
                MainCanvas.drawArrow(MainCanvas.fonts[5], 1, 93, rowY - 1, 0, 0, 8);
            }
            MainCanvas.drawSoftKeys();
        }
    }
    
    /**
     * Round result: hits, misses and accuracy, then a counting score, then the rank, and finally
     * press-key.
     */
    public final static void messageScreen(int type) {
        if(type == 0) {
            MainCanvas.arr = new int[7];
            MainCanvas.arr[0] = 0;
            MainCanvas.arr[2] = 0;
            MainCanvas.arr[3] = 1;
            // Negative scores are clamped before display and before the record comparison.
            if(MainCanvas.roundScore < 0) {
                MainCanvas.roundScore = 0;
            }
            MainCanvas.arr[1] = 0;
            if(MainCanvas.hitCount + MainCanvas.missCount > 0) {
                // Integer percentage with a zero guard. 7 hits and 3 misses give 70.
                MainCanvas.arr[1] = (100 * MainCanvas.hitCount) / (MainCanvas.hitCount + MainCanvas.missCount);
            }
            MainCanvas.fonts[1].measureString(MainCanvas.texts[44]);
            MainCanvas.arr[4] = Sprite.stringWidth;
            MainCanvas.state = 0;
            MainCanvas.arr[5] = 0;
            MainCanvas.arr[6] = 0;
            //刷新最高成绩
            if(MainCanvas.roundScore >= MainCanvas.readInt(175 + 4 * (MainCanvas.selectedLevel * 2 * 3 + MainCanvas.selectedSubLevel * 3 + MainCanvas.selectedDifficulty))) {
                // >= means a tie also rewrites the stored score and rank, using the same slot
                // layout as the difficulty menu.
                MainCanvas.writeInt(175 + 4 * (MainCanvas.selectedLevel * 2 * 3 + MainCanvas.selectedSubLevel * 3 + MainCanvas.selectedDifficulty), MainCanvas.roundScore);
                MainCanvas.writeByte(332 + (MainCanvas.selectedLevel * 2 * 3 + MainCanvas.selectedSubLevel * 3 + MainCanvas.selectedDifficulty), MainCanvas.roundRank);
                MainCanvas.saveRecords(true);
            }
        }
        if(type == 1) {
            MainCanvas.frameState = MainCanvas.state;
            switch(MainCanvas.frameState) {
            case 0:
                // State 0 waits 2000 ms. arr[0] is reset on each transition so the next timed
                // state starts from zero.
                MainCanvas.arr[0] += MainCanvas.frameTime;
                if(MainCanvas.arr[0] > 2000) {
                    MainCanvas.arr[0] = 0;
                    MainCanvas.state = 1;
                }
                break;
            case 1:
                // The step grows by one each frame, so after n frames the shown score is n(n + 1)
                // / 2. Any key jumps to the final value.
                MainCanvas.arr[2] += MainCanvas.arr[3];
                MainCanvas.arr[3]++;
                if(MainCanvas.arr[2] >= MainCanvas.roundScore || (MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    MainCanvas.arr[2] = MainCanvas.roundScore;
                    MainCanvas.state = 2;
                    MainCanvas.playSound(0);
                }
                break;
            case 2:
                // arr[5] makes the first sound play once and the rank sound play once, 1000 ms
                // into state 2.
                if(MainCanvas.arr[5] == 0) {
                    MainCanvas.playSound(1);
                    MainCanvas.arr[5] = 1;
                } else if(MainCanvas.arr[5] == 1) {
                    MainCanvas.arr[6] += MainCanvas.frameTime;
                    if(MainCanvas.arr[6] >= 1000 && MainCanvas.arr[5] == 1) {
                        MainCanvas.arr[5] = 2;
                        switch(MainCanvas.roundRank) {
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
                
                MainCanvas.arr[0] += MainCanvas.frameTime;
                if(MainCanvas.arr[0] > 2000) {
                    MainCanvas.arr[0] = 0;
                    MainCanvas.state = 4;
                }
                break;
                
            case 4:
                if((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    // An unlock takes precedence. State 6 has no update case, so that screen then
                    // only shows press-key.
                    if(MainCanvas.checkUnlock()) {
                        MainCanvas.state = 6;
                    } else if(MainCanvas.saveData[323] == 1) {
                        MainCanvas.nextScreen();
                    } else if((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                        MainCanvas.nextScreen();
                    }
                }
                break;
            default:
                break;
            }
        }
        if(type == 2) {
            if(MainCanvas.frameState <= 4) {
                MainCanvas.drawTitle(MainCanvas.graphics, MainCanvas.texts[19]);
                MainCanvas.graphics.setColor(MainCanvas.secondaryColor);
                MainCanvas.graphics.fillRect(0, 11, 128, 31);
                MainCanvas.graphics.setColor(16777215);
                MainCanvas.graphics.fillRect(0, 12, 128, 1);
                MainCanvas.graphics.fillRect(0, 40, 128, 1);
                MainCanvas.fonts[1].setPalette(0);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[41], 17, 16, 0);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[42], 17, 23, 0);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[43], 17, 31, 0);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.hitCount, 96, 16, 24);
                MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.missCount, 96, 23, 24);
                MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.arr[1], 96, 31, 24);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, "%", 97, 31, 0);
                if(MainCanvas.frameState >= 1) {
                    MainCanvas.fonts[1].setPalette(1);
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[44], 32, 62, 17);
                    MainCanvas.fonts[1].setPalette(1);
                    MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.arr[2], 32, 70, 17);
                    MainCanvas.graphics.setColor(MainCanvas.primaryColor);
                    // Underline width is that of texts[44], centred at x 32.
                    MainCanvas.graphics.fillRect(32 - (MainCanvas.arr[4] >> 1), 68, MainCanvas.arr[4], 1);
                }
                if(MainCanvas.frameState >= 2) {
                    if(MainCanvas.roundRank == 0) {
                        MainCanvas.images[1].setPalette(1);
                        MainCanvas.images[1].paintFrame(MainCanvas.graphics, 1, 96, 68, 0, 0, 0);
                    } else {
                        MainCanvas.images[1].setPalette(0);
                        MainCanvas.images[1].paintFrame(MainCanvas.graphics, 0, 96, 68, 0, 0, 0);
                        // Rank 0 uses its own frame. Other ranks paint frame roundRank - 1 on top
                        // of the base frame.
                        MainCanvas.images[0].paintFrame(MainCanvas.graphics, MainCanvas.roundRank - 1, 96, 68, 0, 0, 0);
                    }
                }
            }
            if(MainCanvas.frameState >= 3) {
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.drawPressKey(MainCanvas.fonts[1], 64, 118, 33);
            }
        }

        // Clears the selection so the next game starts from -1.
        if(type == 3) {
            MainCanvas.gameType = -1;
            MainCanvas.selectedLevel = -1;
            MainCanvas.selectedSubLevel = -1;
            MainCanvas.selectedDifficulty = -1;
        }
    }
    /**
     * Match result: animated score bars, then the change in rating from the previous history
     * record.
     */
    public final static void resultScreen(int type) {
        if(type == 0) {
            MainCanvas.arr = new int[41];
            MainCanvas.menuTexts = new String[4];
            MainCanvas.arr[0] = 0;
            MainCanvas.arr[1] = 1;
            MainCanvas.state = 0;
            MainCanvas.arr[2] = 0;
            MainCanvas.arr[3] = 0;
            MainCanvas.arr[4] = 0;
            for(int i = 0; i < 4; i++) {
                if(MainCanvas.arr[4] < MainCanvas.playerScores[i]) {
                    MainCanvas.arr[4] = MainCanvas.playerScores[i];
                }
            }

            // arr[4] is the highest score with a floor of 1000, and arr[9] is the scale, so the
            // tallest bar is 50 px. A top score of 3000 gives scale 60 and height 50.
            if(MainCanvas.arr[4] > 1000) {
                MainCanvas.arr[9] = MainCanvas.arr[4] / 50;
            } else {
                MainCanvas.arr[4] = 1000;
                MainCanvas.arr[9] = 20;
            }
            
            MainCanvas.menuTexts[0] = MainCanvas.texts[29];
            MainCanvas.menuTexts[1] = MainCanvas.texts[30];
            MainCanvas.menuTexts[2] = MainCanvas.texts[31];
            MainCanvas.menuTexts[3] = MainCanvas.texts[32];
            //记录历史，满8条后丢弃最早一条
            if(MainCanvas.saveData[316] < 8) {
                // Up to 8 history records are kept.
                MainCanvas.saveData[316]++;
            } else {
                // When full, 35 bytes shift from 281 to 276, moving records 2..8 down to 1..7. The
                // new record then goes to 311..315, just before the count at 316.
                System.arraycopy(MainCanvas.saveData, 281, MainCanvas.saveData, 276, 35);
            }
            // A record copies the four current values at 271..274 and stores their average in byte
            // 4.
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 0] = MainCanvas.saveData[271];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 1] = MainCanvas.saveData[271 + 1];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 2] = MainCanvas.saveData[271 + 2];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 3] = MainCanvas.saveData[271 + 3];
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4] = 0;
            MainCanvas.arr[17] = 0;
            MainCanvas.arr[18] = 0;
            for(int i = 0; i < 4; i++) {
                MainCanvas.arr[18] += MainCanvas.saveData[271 + i];
                MainCanvas.arr[17] += MainCanvas.playerScores[i];
            }

            MainCanvas.arr[16] = 0;
            // Truncating average: 60, 70, 80 and 90 give 75.
            MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4] = (byte)(MainCanvas.arr[18] / 4);
            MainCanvas.arr[10] = 0;
            MainCanvas.arr[14] = MainCanvas.arr[13] = MainCanvas.saveData[271 + MainCanvas.saveData[316] * 5 + 4];
            // arr[13] is the new rating, and arr[14] is the previous record's rating, or 0 for the
            // first record.
            if(MainCanvas.saveData[316] > 1) {
                MainCanvas.arr[14] = MainCanvas.saveData[271 + (MainCanvas.saveData[316] - 1) * 5 + 4];
            } else {
                MainCanvas.arr[14] = 0;
            }
        }
        
        if(type == 1) {
            MainCanvas.frameState = MainCanvas.state;
            switch(MainCanvas.frameState) {

            case 0:
                // The bar height limit grows by 1, 2, 3 and so on per frame. The total score rises
                // in proportion to it and both snap to their final values on completion or on any
                // key.
                MainCanvas.arr[0] += MainCanvas.arr[1];
                MainCanvas.arr[1]++;
                MainCanvas.arr[16] += (MainCanvas.arr[17] * MainCanvas.arr[1]) / MainCanvas.arr[4];
                if(MainCanvas.arr[16] >= MainCanvas.arr[17] || MainCanvas.arr[0] >= MainCanvas.arr[4] || (MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    MainCanvas.arr[16] = MainCanvas.arr[17];
                    MainCanvas.arr[0] = MainCanvas.arr[4];
                    MainCanvas.state = 1;
                    MainCanvas.playSound(2);
                }
                break;
            case 1:
                if((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    // State 2 has no update case. After an unlock the screen stays there.
                    if(MainCanvas.checkUnlock()) {
                        MainCanvas.state = 2;
                    } else {
                        MainCanvas.state = 3;
                    }
                }
                break;
                
            case 3:
                // Waits 11 updates or a key. arr[10] also drives the blink in the paint phase.
                if(MainCanvas.arr[10] > 10 || (MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    MainCanvas.state = 4;
                    MainCanvas.elapsedMillis = 0;
                    MainCanvas.arr[10] = 0;
                    break;
                }

                MainCanvas.arr[10]++;
                break;
            case 4:
                if((MainCanvas.arr[14] + MainCanvas.arr[15] != MainCanvas.arr[13]) && (MainCanvas.keysPressed | MainCanvas.keysHeld) == 0) {
                    MainCanvas.arr[10]++;
                    // The rating gain grows linearly over 3000 ms. The time is capped at 3000, so
                    // d * 3000 / 3000 lands exactly on the gain d. Holding any key jumps to the
                    // end.
                    MainCanvas.arr[15] = ((MainCanvas.arr[13] - MainCanvas.arr[14]) * MainCanvas.elapsedMillis) / 3000;
                    MainCanvas.elapsedMillis += MainCanvas.frameTime;
                    if(MainCanvas.elapsedMillis > 3000) {
                        MainCanvas.elapsedMillis = 3000;
                    }
                    
                } else {
                    MainCanvas.arr[15] = MainCanvas.arr[13] - MainCanvas.arr[14];
                    MainCanvas.state = 5;
                    MainCanvas.arr[10] = 0;
                }
                break;
                
            case 5:
                if(MainCanvas.arr[10] == 0) {
                    // Sound band from the rating: (r - 1) / 20 clamped to 0..4, giving sounds
                    // 3..7. Java truncates toward zero, so r = 0 gives band 0, r = 45 gives 2, and
                    // r = 100 gives 4.
                    int diamondNum = (MainCanvas.arr[13] - 1) / 20;
                    if(diamondNum < 0) {
                        diamondNum = 0;
                    } else if(diamondNum > 4) {
                        diamondNum = 4;
                    }
                    MainCanvas.playSound(3 + diamondNum);
                    MainCanvas.arr[10]++;
                }
                if((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) {
                    // Records are saved only when the player leaves this screen.
                    MainCanvas.saveRecords(true);
                    MainCanvas.pushScreen(7, false);
                    MainCanvas.nextScreen();
                }
                break;
            default:
                break;
            }
        }
        
        if(type == 2) {
            MainCanvas.drawTitle(MainCanvas.graphics, MainCanvas.texts[49]);
            if(MainCanvas.frameState <= 1) {
                // Chart height is 1000 / scale, 50 with the floor scale of 20.
                MainCanvas.drawChart(14, 97, 92, 1000 / MainCanvas.arr[9], false, true, 0, 5, 5, 17, false, -1, 1, "", "");
                for(int i = 0; i < 4; i++) {
                    // Each bar is capped by the animated limit arr[0]. Bars are 23 px apart from x
                    // 17.
                    MainCanvas.arr[5] = MainCanvas.arr[0] > MainCanvas.playerScores[i] ? MainCanvas.playerScores[i] : MainCanvas.arr[0];
                    MainCanvas.graphics.setColor(GameControls.colors[i << 1]);
                    MainCanvas.arr[8] = MainCanvas.arr[5] / MainCanvas.arr[9];
                    MainCanvas.arr[6] = 17 + 23 * i;
                    MainCanvas.arr[7] = 98 - MainCanvas.arr[8];
                    MainCanvas.graphics.fillRect(MainCanvas.arr[6], MainCanvas.arr[7], 17, MainCanvas.arr[8]);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.drawRect(MainCanvas.arr[6], MainCanvas.arr[7], 17, MainCanvas.arr[8]);
                    MainCanvas.fonts[1].setPalette(1);
                    MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.arr[5], MainCanvas.arr[6] + 8, MainCanvas.arr[7] - 3, 33);
                    MainCanvas.fonts[1].setPalette(1);
                    // Odd bars get their label 5 px lower than even bars.
                    MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.menuTexts[i], MainCanvas.arr[6] + 8, 101 + (i % 2) * 5, 17);
                }
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.drawPressKey(MainCanvas.fonts[1], 64, 127, 33);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[18], 56, 13, 17);
                MainCanvas.fonts[1].drawNumber(MainCanvas.graphics, MainCanvas.arr[16], 124, 13, 9);
            } else if(MainCanvas.frameState == 3 || MainCanvas.frameState == 4 || MainCanvas.frameState == 5) {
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
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[50], 64, 38, 3);
                
                if(MainCanvas.frameState >= 3) {
                    MainCanvas.drawRating(32, 64, MainCanvas.arr[14]);
                }
                if(MainCanvas.frameState >= 4) {
                    MainCanvas.drawRating(96, 64, MainCanvas.arr[14] + MainCanvas.arr[15]);
                }
                // In state 3 the icon shows on every third update count and stays on afterwards.
                if(MainCanvas.frameState != 3 || MainCanvas.arr[10] % 3 == 0) {
                    MainCanvas.fonts[5].setPalette(0);
                    MainCanvas.fonts[5].paintFrame(MainCanvas.graphics, 2, 64, 64, 0, 0, 0);
                }
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.drawPressKey(MainCanvas.fonts[1], 64, 96, 33);
            }
        }
        if(type == 3) {
            MainCanvas.gameType = -1;
            MainCanvas.selectedLevel = -1;
            MainCanvas.selectedSubLevel = -1;
            MainCanvas.selectedDifficulty = -1;
        }
    }
    
    /**
     * Notice page for 4000 ms, then a two-option question whose texts startIntro chose. Choosing
     * the second option sets resultFlag to 1.
     */
    public final static void versionScreen(int type) {
        if(type == 0) {
            MainCanvas.arr = new int[1];
            GameControls.resultFlag = 0;
            MainCanvas.arr[0] = 0;
            GameControls.splashTimer = 0;
            GameControls.promptStep = 0;
        }
        if(type == 1) {
            if(GameControls.promptStep == 0) {
                GameControls.splashTimer += MainCanvas.frameTime;
                if(GameControls.splashTimer > 4000) {
                    GameControls.promptStep = 1;
                    Sprite.scrollEnabled = false;
                    MainCanvas.setSoftKeys(-5, -3);
                }
            } else {
                MainCanvas.readSoftKeys();
                if(MainCanvas.softKey == 2 || ((MainCanvas.keysPressed & 0x40020) != 0)) {
                    if(MainCanvas.arr[0] == 1) {
                        GameControls.resultFlag = 1;
                    } else {
                        GameControls.resultFlag = 0;
                    }
                    MainCanvas.nextScreen();
                } else if(((MainCanvas.keysPressed & 0x20100) != 0) ||
                        ((MainCanvas.keysPressed & 0x4004) != 0)) {
                    // Either key pair toggles between the two options.
                    MainCanvas.arr[0] = (MainCanvas.arr[0] + 1) % 2;
                }
            }
        }
        if(type == 2) {
            MainCanvas.graphics.setClip(0, 0, 128, 128);
            MainCanvas.graphics.clipRect(0, 0, 128, 128);
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillRect(0, 0, 128, 128);
            if(GameControls.promptStep == 0) {
                MainCanvas.graphics.setColor(16750848);
                MainCanvas.graphics.fillRect(0, 12, 128, 104);
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.drawLine(0, 13, 128, 13);
                MainCanvas.graphics.drawLine(0, 114, 128, 114);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawWrappedText(MainCanvas.graphics, MainCanvas.texts[65], 64, 64, 112, 104, 0, true);
            } else {
                MainCanvas.graphics.setColor(16750848);
                MainCanvas.graphics.fillRect(0, 44, 128, 39);
                MainCanvas.graphics.setColor(0);
                MainCanvas.graphics.drawLine(0, 45, 128, 45);
                MainCanvas.graphics.drawLine(0, 81, 128, 81);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawWrappedText(MainCanvas.graphics, MainCanvas.texts[GameControls.questionTextIndex], 64, 54, 128, 50, 0, true);
                MainCanvas.graphics.setColor(0x666666);
                //选中项高亮
                int yOffset = -1;
                // The highlight bar sits at y 63 or 70, behind the option rows drawn at 64 and 71.
                if(MainCanvas.arr[0] == 1) {
                    yOffset = 6;
                }
                MainCanvas.graphics.fillRect(0, 64 + yOffset, 128, 7);
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[GameControls.firstOptionTextIndex], 64, 64, 17);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[GameControls.secondOptionTextIndex], 64, 71, 17);
                MainCanvas.drawSoftKeys();
            }
        }
        if(type == 3) {
            MainCanvas.setSoftKeys(-5, -5);
        }
    }
    /**
     * Help pages. msg[0..3] holds level names, msg[4 + 2 * level + sub-level] sub-level names, and
     * msg[16 + 2 * level + sub-level] page text. selIndex holds level, sub-level, text scroll,
     * focused row (0 level, 1 sub-level) and the focused text's width.
     */
    public final static void optionsMenu(int type) {
        if(type == 0) {
            GameControls.msg = new String[28];
            GameControls.selIndex = new int[5];
            MainCanvas.setSoftKeys(-2, -5);
            // Opened from the in-game menu it starts at the current level and sub-level. Otherwise
            // it starts at the first.
            if(!GameControls.menuOpen) {
                GameControls.selIndex[1] = 0;
                GameControls.selIndex[0] = 0;
            } else {
                GameControls.selIndex[0] = MainCanvas.selectedLevel;
                GameControls.selIndex[1] = MainCanvas.selectedSubLevel;
            }
            
            GameControls.msg[0] = MainCanvas.texts[25];
            GameControls.msg[1] = MainCanvas.texts[26];
            GameControls.msg[2] = MainCanvas.texts[27];
            GameControls.msg[3] = MainCanvas.texts[28];
            for(int i = 0; i < 8; i++) {
                GameControls.msg[4 + i] = MainCanvas.texts[0 + i];
                GameControls.msg[16 + i] = MainCanvas.texts[57 + i];
            }

            MainCanvas.fonts[1].setPalette(1);
            MainCanvas.fonts[1].measureString(GameControls.msg[0 + GameControls.selIndex[0]]);
            GameControls.selIndex[4] = Sprite.stringWidth;
        }
        
        if(type == 1) {
            MainCanvas.readSoftKeys();
            // While menuOpen, navigation is ignored and only Back works.
            if(((MainCanvas.keysPressed | MainCanvas.keysHeld) != 0) && !GameControls.menuOpen) {
                Sprite.scrollEnabled = false;
                int soundId = 2;
                if((MainCanvas.keysPressed & 0x8010) != 0) {
                    soundId = 1;
                    // 向上移动菜单
                    if(GameControls.selIndex[3] == 0) {
                        // Changing level resets the sub-level to 0. Both directions restart text
                        // scrolling.
                        GameControls.selIndex[1] = 0;
                        if(--GameControls.selIndex[0] < 0) {
                            GameControls.selIndex[0] = 3;
                        }
                    } else if(--GameControls.selIndex[1] < 0) {
                        GameControls.selIndex[1] = 1;
                    }
                    GameControls.selIndex[2] = 0;
                } else if((MainCanvas.keysPressed & 0x10040) != 0) {
                    soundId = 1;
                    // 向下移动菜单
                    if(GameControls.selIndex[3] == 0) {
                        GameControls.selIndex[1] = 0;
                        if(++GameControls.selIndex[0] >= 4) {
                            GameControls.selIndex[0] = 0;
                        }
                    } else if(++GameControls.selIndex[1] >= 2) {
                        GameControls.selIndex[1] = 0;
                    }
                    GameControls.selIndex[2] = 0;
                } else if((MainCanvas.keysPressed & 0x4004) != 0) {
                    soundId = 1;
                    // Left and right move focus between the two rows, wrapping over 2.
                    if(--GameControls.selIndex[3] < 0) {
                        GameControls.selIndex[3] = 1;
                    }
                } else if((MainCanvas.keysPressed & 0x20100) != 0) {
                    soundId = 1;
                    if(++GameControls.selIndex[3] >= 2) {
                        GameControls.selIndex[3] = 0;
                    }
                }
                // Navigation sounds play only in frames without a soft key.
                if(MainCanvas.softKey == 0) {
                    MainCanvas.playSound(soundId);
                }
                MainCanvas.fonts[1].setPalette(1);
                if(GameControls.selIndex[3] == 0) {
                    MainCanvas.fonts[1].measureString(GameControls.msg[0 + GameControls.selIndex[0]]);
                } else {
                    MainCanvas.fonts[1].measureString(GameControls.msg[4 + 2 * GameControls.selIndex[0] + GameControls.selIndex[1]]);
                }
                GameControls.selIndex[4] = Sprite.stringWidth;
            }
            //返回
            if(MainCanvas.softKey == 1) {
                if(!GameControls.menuOpen) {
                    MainCanvas.state = 0;
                }
                MainCanvas.previousScreen();
                MainCanvas.setSoftKeys(-5, -3);
            }
        }
        
        if(type == 2) {
            if(GameControls.menuOpen) {
                MainCanvas.drawOverlay(0, 0, 128, 128);
            } else {
                MainCanvas.primaryColor = 5328205;
                MainCanvas.secondaryColor = 6858447;
                MainCanvas.drawTitle(MainCanvas.graphics, MainCanvas.texts[16]);
            }
            if(!GameControls.menuOpen) {
                if(GameControls.selIndex[3] == 0) {
                    MainCanvas.fonts[1].setPalette(1);
                } else {
                    MainCanvas.fonts[1].setPalette(1);
                }
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, GameControls.msg[0 + GameControls.selIndex[0]], 112, 9, 24);
                MainCanvas.fonts[5].setPalette(0);
                if(GameControls.selIndex[3] == 0) {
                    // Names are right-aligned at x 112, so the left arrow is placed from the
                    // measured width.
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 3, 112 - GameControls.selIndex[4] - 3, 11, -1, 0, 8);
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 2, 114, 11, 1, 0, 8);
                }
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[34], 16, 9, 20);
                if(GameControls.selIndex[3] == 1) {
                    MainCanvas.fonts[1].setPalette(1);
                } else {
                    MainCanvas.fonts[1].setPalette(1);
                }
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, GameControls.msg[4 + 2 * GameControls.selIndex[0] + GameControls.selIndex[1]], 112, 16, 24);
                if(GameControls.selIndex[3] == 1) {
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 3, 112 - GameControls.selIndex[4] - 3, 18, -1, 0, 8);
                    MainCanvas.drawArrow(MainCanvas.fonts[5], 2, 114, 18, 1, 0, 8);
                }
                MainCanvas.fonts[1].setPalette(1);
                MainCanvas.fonts[1].drawString(MainCanvas.graphics, MainCanvas.texts[33], 16, 16, 20);
                MainCanvas.primaryColor = 16089387;
                MainCanvas.secondaryColor = 6858447;
            }
            MainCanvas.fonts[1].setPalette(1);
            // The in-game overlay uses a centred, narrower text box. The standalone page shifts it
            // 11 px down below the two header rows.
            int drawY = 64 + (GameControls.menuOpen ? 0 : 11);
            int textWidth = GameControls.menuOpen ? 96 : 115;
            int textHeight = 105;
            if(MainCanvas.fonts[1].drawWrappedText(MainCanvas.graphics, GameControls.msg[16 + 2 * GameControls.selIndex[0] + GameControls.selIndex[1]], 64, drawY, textWidth, textHeight, GameControls.selIndex[2], true) > 0) {
                // The page text scrolls 1 per frame while it overflows, and restarts at 0
                // otherwise.
                GameControls.selIndex[2]++;
            } else {
                GameControls.selIndex[2] = 0;
            }
            MainCanvas.drawSoftKeys();
        }
        if(type == 3) {
            GameControls.msg = null;
            GameControls.selIndex = null;
        }
    }
    
    /**
     * Confirmation overlay. Any soft key returns to the previous screen, leaving pendingAction 2
     * for soft key 2 and 1 for the other key.
     */
    public final static void promptScreen(int type) {
        if(type == 0) {
            GameControls.pendingAction = 0;
            GameControls.textIndex = 85;
            MainCanvas.setSoftKeys(-2, -3);
        }
        if(type == 1) {
            MainCanvas.readSoftKeys();
            if(MainCanvas.softKey != 0) {
                GameControls.pendingAction = 1;
                if(MainCanvas.softKey == 2) {
                    GameControls.pendingAction = 2;
                }
                MainCanvas.previousScreen();
            }
        }
        if(type == 2) {
            MainCanvas.drawOverlay(0, 0, 128, 128);
            MainCanvas.fonts[1].setPalette(1);
            MainCanvas.fonts[1].drawWrappedText(MainCanvas.graphics, MainCanvas.texts[GameControls.textIndex], 64, 50, 112, 112, 0, true);
            MainCanvas.fonts[1].setPalette(1);
            MainCanvas.drawSoftKeys();
        }
    }
    
    //滚动偏移
    public static int scrollOffset;

}
