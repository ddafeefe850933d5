#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources from the readable data below.

Run from the repository root:  python3 src/main/make_resources.py
The layouts are the ones MainCanvas, GameControls and PuzzleScreens decode (see Sprite.java for
the sprite layout). Sprites, sounds and splash.png are blank placeholders.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'resources')


def u16(*values):
    """Big-endian 16-bit values."""
    return b''.join(struct.pack('>H', v & 0xffff) for v in values)


def sprite(palettes, modules, frames):
    """palettes: lists of 0xRRGGBB colours; modules: (w, h, colour index);
    frames: lists of parts (module, dx, dy, flags); module 255 is a character whose code is flags."""
    out = bytearray([len(palettes)])
    for pal in palettes:
        out.append(len(pal))
        for c in pal:
            out += bytes([c >> 16 & 0xff, c >> 8 & 0xff, c & 0xff])
    out.append(len(modules))
    for w, h, c in modules:
        out += bytes([w, h, c])
    out.append(len(frames))
    for parts in frames:
        out.append(len(parts))
        for m, dx, dy, fl in parts:
            out += bytes([m, dx & 0xff, dy & 0xff, fl])
    return bytes(out)


# The text table (id 22). Index: text. Roles as GameControls, MainCanvas and PuzzleScreens read them.
# Drawn in the small system font on a 128 px screen; '|' breaks a line in text pages.
TEXTS = {
    # 0-7 game names (state 14 + index): title bar, practice list (70 px box), help page
    0: 'Balance',       # 14 scales with groups of objects, pick the heaviest
    1: 'Changes',       # 15 rows change across an arrow, complete the last row
    2: 'Number Path',   # 16 walk the grid from number to number by a fixed step
    3: 'Equations',     # 17 fill the hidden part of a sum
    4: 'Trail',         # 18 repeat a path shown on a 5x5 grid
    5: 'Lost Item',     # 19 which object went missing from the shelf
    6: 'Size Order',    # 20 press the arrows towards four shapes, smallest first
    7: 'Mirror',        # 21 pick the reflection of a pattern
    # main menu: 8, 9 big buttons; 10, 11, 12, 16, 84 the scrolling list
    8: 'Daily Test', 9: 'Practice', 10: 'History', 11: 'Options', 12: 'About',
    # pause menu (56 px boxes): 13 resume, 15 restart the round, 14 main menu, 20 sound, 16 help, 84 exit
    13: 'Resume', 14: 'Main Menu', 15: 'Restart', 16: 'Help',
    18: 'Total',                  # beside the final result's bars
    19: 'Round Result',           # title of a round's result
    20: 'Sound: ', 21: 'On', 22: 'Off',   # 20 + (21 or 22), pause menu and options
    23: 'Reset Data',             # options item, after a confirm
    # categories (44 px boxes, chart legend, "Help: " + name) and their bar labels
    25: 'Logic', 26: 'Numbers', 27: 'Memory', 28: 'Visual',
    29: 'Log', 30: 'Num', 31: 'Mem', 32: 'Vis',
    33: 'Game', 34: 'Group',       # help page labels: game row (y 16), category row (y 9)
    37: 'Random',                 # practice: random category and game
    38: 'Easy', 39: 'Normal', 40: 'Hard',
    41: 'Right', 42: 'Wrong', 43: 'Accuracy', 44: 'Score',
    49: 'Test Result',            # title of the daily test's final result
    50: 'Your Rating',            # rating before and after
    51: 'Go!',                    # countdown's last second
    53: 'Time up!',
    54: 'Fast!', 55: 'Slow',      # answer speed notes
    56: 'in a row',               # "<n> in a row"
    # 57-64 help text per game (57 + category * 2 + sub-level)
    57: 'Each scale weighs groups of objects. The heavier side hangs lower; a level scale means '
        'equal weight. Choose the heaviest object with left and right, then press fire.',
    58: 'In each row an object changes as it crosses the arrow. The last row follows the same '
        'rule. Choose the object that belongs at ? with left and right, then press fire.',
    59: 'Start on the lit number and add or take away the step shown each time. Move with the '
        'arrows to the cell holding the next number until the chain is done.',
    60: 'One part of the sum is hidden: a number or a sign. Choose the part that makes it true '
        'with left and right, then press fire.',
    61: 'Watch a path being drawn on the grid. Then repeat it from the start, step by step, with '
        'the arrows. Later on only the last few steps stay in view.',
    62: 'Objects drop from one shelf to the next, and one of them goes missing. Choose the lost '
        'object with left and right, then press fire.',
    63: 'Four shapes lie by the four edges of the board. Press the arrow pointing at each shape, '
        'from the smallest to the largest.',
    64: 'A pattern is shown beside a mirror line. Choose the board that shows its reflection with '
        'left and right, then press fire.',
    65: 'Train your mind a little every day. Take the daily test to follow your rating, or '
        'practise any game you like.',
    66: 'Puzzle training|Version x.x.x Eight short puzzles in four groups: logic, numbers, memory '
        'and visual skills.|Arrows move, fire selects, the left soft key pauses a round.',
    67: 'Enable sound?', 68: 'Sound on', 69: 'Sound off',
    71: 'Press a key',
    72: 'Help: ',                 # put before a category name
    # one-line prompts of the puzzles
    75: 'Which fits the ?',       # Equations, under the four options
    76: 'Follow the step',        # Number Path, under the grid
    77: 'Which one is gone?',     # Lost Item, at the top
    78: 'Watch the path',         # Trail, before the path is shown
    79: 'Your turn!',             # Trail, when the keys are taken
    81: 'Finish the last row',    # Changes, above the three options
    82: 'Find the reflection',    # Mirror, above the three boards
    83: 'Which is heaviest?',     # Balance, above the options
    84: 'Exit',
    85: 'Are you sure?',          # confirm page
    86: 'Lv',                     # before the level number, right-aligned
    87: 'Rating', 88: 'All',      # history chart views after the four categories
}


def strings_table():
    """STRINGS (id 22): byte 2, count (2 bytes), 2-byte offsets from byte 3 + 2N, 0-terminated text."""
    n = 89
    index, text = b'', b''
    for i in range(n):
        index += u16(len(text))
        text += TEXTS.get(i, '').encode('ascii') + b'\0'
    return bytes([2]) + u16(n) + index + text


# The balance table (id 6): [0] unused, [1] globals count, [2] row length, then globals, then rows.
BALANCE_GLOBALS = [
    150, 50,        # [3]/[4] progress percent for fast / slow answers
    110, 120, 130,  # [5]/[6]/[7] progress percent for streaks of 5-9, 10-14, 15 and more
    0,              # [8] unused
    120, 80,        # [9]/[10] score percent for fast / slow answers
]
# Per game (states 14..21): daily test progress by level third (tenths of a level per answer),
# practice progress by third, score per right answer at level 0 / 100,
# fast-answer bound (ms) at level 0 / 100, slow-answer bound (ms) at level 0 / 100.
BALANCE_ROWS = [
    # daily       practice      score     fast          slow
    [13, 10, 8,   13, 13, 13,   50, 85,   2500, 4000,   6000, 9000],    # 14 Balance
    [13, 10, 8,   13, 13, 13,   50, 85,   3000, 4500,   7000, 10000],   # 15 Changes
    [16, 13, 10,  16, 16, 16,   60, 100,  2500, 6000,   6000, 14000],   # 16 Number Path
    [8, 6, 5,     10, 10, 10,   30, 50,   2000, 3500,   5000, 8000],    # 17 Equations
    [16, 13, 10,  16, 16, 16,   60, 100,  2000, 4000,   5000, 10000],   # 18 Trail
    [13, 10, 8,   13, 13, 13,   50, 85,   2000, 3000,   5000, 7000],    # 19 Lost Item
    [9, 7, 6,     11, 11, 11,   35, 55,   2500, 3500,   6000, 8000],    # 20 Size Order
    [11, 9, 7,    12, 12, 12,   45, 70,   2500, 4000,   6000, 9000],    # 21 Mirror
]


def balance_table():
    """Balance table (id 6): 107 big-endian 16-bit values."""
    values = [0, len(BALANCE_GLOBALS), len(BALANCE_ROWS[0])] + BALANCE_GLOBALS
    for row in BALANCE_ROWS:
        values += row
    return u16(*values)


# ---- Puzzles A: balance records (state 14), size order rows (state 20) and
# ---- lost item tables (state 19).

def balance_record(options, *scales):
    """One 64-bit record for balancePuzzle. Weights are letters: A (the answer, always the
    heaviest), B, C, D. A scale 'AB>CC' has A and B on the pan that sinks; 'BB=A' is level.
    Bits 59-60: options - 2; low two bits: scale count; scale k is a field at bit 2 + 19 * k:
    bits 10-18 the pan that sinks (or left pan), bit 9 set if it sinks, bits 0-8 the other pan,
    each pan up to three 3-bit weight numbers (1-4) packed from the top, unused ones 0."""
    def pan(items):
        return sum((ord(c) - 64) << (6 - 3 * i) for i, c in enumerate(items))
    out = (options - 2) << 59 | len(scales)
    for k, scale in enumerate(scales):
        tilt = '>' in scale
        heavy, light = scale.split('>' if tilt else '=')
        out |= (pan(heavy) << 10 | tilt << 9 | pan(light)) << (2 + 19 * k)
    return out


def balancedb():
    """BALANCEDB (id 25): 2 bytes, 8 band ends (record counts << 3), then the records.
    Bands by level: 0-5, 6-11, 12-24, 25-39, 40-54, 55-71, 72-89, 90-99. Every record was
    checked to be consistent and to prove A strictly heavier than every other option."""
    bands = [
        [  # band 0, levels 0-5: two weights, one scale
            (2, 'A>B'), (2, 'A>BB'), (2, 'BB=A'), (2, 'A>BBB'), (2, 'BBB=A'),
        ],
        [  # band 1, levels 6-11: three weights, two scales, pans of one or two
            (3, 'A>B', 'A>C'), (3, 'A>B', 'B>C'), (3, 'A>B', 'C=B'), (3, 'A>B', 'A>CC'),
            (3, 'A>B', 'B>CC'), (3, 'A>B', 'CC=A'), (3, 'A>B', 'CC=B'), (3, 'A>BB', 'B>C'),
            (3, 'A>BB', 'C=B'), (3, 'B>C', 'BB=A'), (3, 'BB=A', 'C=B'),
        ],
        [  # band 2, levels 12-24: three weights, pans of two
            (3, 'A>B', 'AB>CC'), (3, 'A>B', 'BB=AC'), (3, 'A>B', 'CC=AB'), (3, 'A>BB', 'CC=A'),
            (3, 'AA>BC', 'C=B'), (3, 'AB>CC', 'C=B'), (3, 'AB>CC', 'C>B'), (3, 'BB=A', 'CC=A'),
            (3, 'BB=A', 'CC=AB'), (3, 'BB=AC', 'CC=B'), (3, 'AA>BC', 'BB=AC'),
            (3, 'AB>CC', 'AC>BB'),
        ],
        [  # band 3, levels 25-39: four weights, three single-item scales
            (4, 'A>B', 'A>C', 'A>D'), (4, 'A>B', 'A>C', 'B>D'), (4, 'A>B', 'A>C', 'D=B'),
            (4, 'A>B', 'B>C', 'B>D'), (4, 'A>B', 'B>C', 'C>D'), (4, 'A>B', 'B>C', 'D=B'),
            (4, 'A>B', 'B>C', 'D=C'), (4, 'A>B', 'C=B', 'C>D'), (4, 'A>B', 'C=B', 'D=B'),
            (4, 'A>B', 'C=B', 'D=C'),
        ],
        [  # band 4, levels 40-54: three weights, pans of three
            (3, 'AB>CC', 'BB=C'), (3, 'B>CC', 'BBB=A'), (3, 'BB=A', 'BBB=CC'),
            (3, 'A>BBB', 'BBB=CC'), (3, 'AAB>CCC', 'BB=C'), (3, 'AB>CC', 'BBB=AA'),
            (3, 'ABB=CC', 'C>BBB'), (3, 'BBB=A', 'CCC=AA'), (3, 'AA>BBC', 'ABB>CC'),
            (3, 'AA>BBC', 'BBB=AAC'), (3, 'AAA>BBC', 'BBB=ACC'), (3, 'AAB>CCC', 'CCC=ABB'),
        ],
        [  # band 5, levels 55-71: four weights, pans of two
            (4, 'A>B', 'AC>BD', 'C=B'), (4, 'A>B', 'BB=AC', 'D=C'), (4, 'A>B', 'CC=A', 'DD=A'),
            (4, 'A>BB', 'C=B', 'DD=B'), (4, 'AB>CC', 'B>D', 'C>B'), (4, 'AB>CC', 'BB=A', 'D=C'),
            (4, 'AB>CC', 'C=B', 'C>DD'), (4, 'A>B', 'BB=AC', 'BC=AD'), (4, 'AB>CC', 'AD>BC', 'D=C'),
            (4, 'B>CD', 'BC=AD', 'CC>B'), (4, 'AB>CC', 'C>DD', 'CD>BB'),
            (4, 'AA>BC', 'AB>DD', 'BB=AC'),
        ],
        [  # band 6, levels 72-89: four weights, pans of three, A never alone against one
            (4, 'A>BB', 'AC>DD', 'CC=A'), (4, 'B>CC', 'BBB=AD', 'C>DD'),
            (4, 'B>C', 'CC=BD', 'CCC=ADD'), (4, 'AA>BBC', 'BB>AC', 'BCC>AD'),
            (4, 'AB>CCC', 'BBB=D', 'CCC>DD'), (4, 'AA>BBC', 'BBB=AA', 'BBC=DD'),
            (4, 'AA>BBC', 'BBB=AD', 'CCC=DD'), (4, 'AB>CCD', 'ADD>BBB', 'CC=BD'),
            (4, 'AB>CCD', 'ACC>BBD', 'BBB=AD'), (4, 'AA>BBC', 'ACC>DDD', 'BBD=AAC'),
            (4, 'AAB>CCD', 'DDD=ACC', 'DDD>ABB'), (4, 'ABC>DDD', 'BBB=ADD', 'BBB>CDD'),
        ],
        [  # band 7, levels 90-99: as band 6 with more weights on the pans
            (4, 'ABB>CCD', 'D=B', 'DD=C'), (4, 'B>CC', 'BBD=AAC', 'CC=D'),
            (4, 'A>BBB', 'BB>CCC', 'BBC=D'), (4, 'AB>CCD', 'BB=A', 'BBB>AD'),
            (4, 'BB=A', 'BCC>DDD', 'CC=AB'), (4, 'BB=AC', 'BDD=CC', 'DDD=B'),
            (4, 'A>BB', 'CCC=AA', 'CDD=ABB'), (4, 'AA>BCD', 'BB=AC', 'BBB>AD'),
            (4, 'AA>BBC', 'CCC=B', 'DDD=ABC'), (4, 'AB>CC', 'BBD=AA', 'CCC=BDD'),
            (4, 'BBB=A', 'BCC=ADD', 'CDD=ABB'), (4, 'AA>BBB', 'BCC=ADD', 'CCC=AAD'),
        ],
    ]
    ends, records = [], []
    for band in bands:
        records += [balance_record(*r) for r in band]
        ends.append(len(records) << 3)
    return bytes(2) + u16(*ends) + b''.join(r.to_bytes(8, 'big') for r in records)


def peg_rows():
    """sizeOrderRows for sizeOrderPuzzle, row = level * 30 / 100: high nibble the smallest piece's
    size, low nibble how many of the other three are one cell bigger than the one before (the
    rest are 3 or more bigger). Kept so the biggest piece has at most 15 cells."""
    rows = [0x10] * 3 + [0x20] * 3 + [0x11] * 3 + [0x21] * 3 + [0x31] * 3 \
        + [0x32] * 3 + [0x42] * 3 + [0x53] * 3 + [0x73] * 3 + [0x93] * 3
    return bytes(rows)


def recall_tables():
    """lostItemPuzzle tables (band = level * 20 / 100): lostItemBandStart (band b uses entries
    lostItemBandStart[b] .. lostItemBandStart[b+1]-1; [20] ends band 19), lostItemEntries (item
    count << 8 | kinds << 4 | 1-based index of the show time) and lostItemShowTimes (ms the items
    are shown before they drop)."""
    bands = [  # (items 1-8, kinds, show time 1-7); kinds <= items <= 3 * kinds
        [(2, 2, 1), (3, 3, 1)], [(3, 3, 1), (3, 2, 1)], [(3, 3, 2), (4, 4, 1)],
        [(4, 4, 2), (4, 3, 1)], [(4, 3, 2), (4, 4, 3)], [(5, 5, 2), (4, 2, 2)],
        [(5, 5, 3), (5, 4, 2)], [(5, 4, 3), (5, 3, 2)], [(6, 6, 3), (5, 3, 3)],
        [(6, 5, 3), (6, 4, 3)], [(6, 4, 4), (6, 6, 4)], [(6, 3, 3), (6, 5, 4)],
        [(7, 7, 4), (6, 3, 4)], [(7, 6, 4), (7, 5, 4), (7, 4, 4)],
        [(7, 6, 5), (7, 4, 5), (7, 3, 4)], [(8, 8, 5), (8, 6, 5), (7, 5, 5)],
        [(8, 7, 5), (8, 5, 5), (7, 3, 5)], [(8, 6, 6), (8, 4, 5), (7, 4, 6)],
        [(8, 8, 6), (8, 5, 6), (8, 3, 6)], [(8, 7, 7), (8, 4, 7), (8, 3, 7)],
    ]
    starts, entries = [], []
    for band in bands:
        starts.append(len(entries))
        entries += [n << 8 | kinds << 4 | t for n, kinds, t in band]
    shows = [3000, 2500, 2000, 1600, 1300, 1000, 800]  # ms
    return bytes(starts + [len(entries)]), entries, shows


# ---- Changes (state 15), mirror (state 21), number path (state 16): parts of COMMON_DATA ----

def pair_rows():
    """changesFlags: changes row by level * 20 / 100. Bits that change across the arrow:
    0x40 top symbol colour, 0x20 top symbol rotation, 0x10 top symbol shift (value + s),
    0x04 base colour, 0x02 base overlay shape, 0x01 base mark (hidden when 0x02 is set).
    Bits 3 and 7 are unused. One change first, then two, three, four and five."""
    return bytes([
        0x40, 0x04, 0x10, 0x02,  # levels  0-19: top colour; base colour; shift; overlay shape
        0x01, 0x20, 0x44, 0x50,  # levels 20-39: mark; rotation; both colours; top colour + shift
        0x05, 0x30, 0x06, 0x60,  # levels 40-59: base colour + mark; shift + rotation; base colour + shape;
                              #   top colour + rotation
        0x12, 0x41, 0x70, 0x15,  # levels 60-79: shift + shape; top colour + mark; all top; shift + base colour + mark
        0x62, 0x56, 0x75, 0x76,  # levels 80-99: top colour + rotation + shape; four; five with mark; five with shape
    ])


def shape_rows():
    """124 grids for the mirror puzzle. Each string is one grid, rows split by '/', each cell two hex
    digits: colour 0-4, then shape: 0 round, 1-4 corner pointing up-right, up-left, down-right,
    down-left, 5 empty (matches anything in MainCanvas.gridsEqual). No grid equals any of its
    four mirror images, so the mirror always matters; every grid has at least two non-empty cells."""
    grids = [
        # group 0, levels 0-9: 2x2, two colours, no empty cells
        '01 10/02 12', '02 12/00 13', '10 10/14 03', '03 12/13 10',
        '04 00/00 14', '10 14/03 10', '10 10/02 11', '11 03/10 00',
        '02 10/03 01', '11 13/02 10', '02 00/10 04', '10 03/04 12',
        '10 10/01 13', '13 10/04 13', '00 14/11 14', '03 02/14 10',
        # group 1, levels 10-24: 2x2 of three colours, then 3x3 of two
        '10 14/23 02', '21 24/00 14', '12 22/22 01', '02 24/10 21',
        '03 00 12/10 14 11/10 10 00', '00 11 10/10 01 02/02 10 00', '04 10 00/14 01 11/10 00 13',
        '00 00 10/03 00 03/13 11 10', '10 10 12/10 12 14/00 10 13', '10 00 10/12 00 02/13 00 10',
        '04 00 10/03 10 00/02 00 02', '00 01 00/14 10 00/00 04 10', '01 03 00/00 02 10/00 10 04',
        '00 14 10/12 00 00/11 00 00', '00 00 13/11 12 10/02 13 10', '10 00 12/10 04 10/11 04 14',
        '04 10 13/10 01 12/10 14 00', '00 10 00/03 11 10/10 04 10',
        # group 2, levels 25-39: 3x3, three colours
        '00 01 14/12 22 10/14 10 21', '10 21 20/10 10 03/04 12 20', '20 24 24/01 20 20/23 04 11',
        '20 03 21/10 20 23/20 01 00', '20 00 12/12 03 00/10 24 00', '14 22 00/14 10 20/23 00 13',
        '20 00 02/00 00 00/11 13 21', '03 10 12/00 10 21/20 00 22', '24 20 20/03 12 23/20 23 00',
        '02 20 00/03 13 02/20 00 11', '13 04 02/20 23 00/20 10 11', '04 04 00/03 20 21/10 04 00',
        '22 12 21/11 10 00/11 22 20', '00 23 10/10 04 22/20 01 24', '01 23 02/10 00 23/04 00 00',
        '10 13 22/21 04 00/10 23 20', '00 03 03/10 00 13/10 21 12', '10 20 24/02 04 00/00 24 00',
        # group 3, levels 40-54: 3x3, three then four colours, a few empty cells
        '10 02 11/21 01 22/04 23 10', '22 04 15/03 01 23/12 24 20', '02 12 22/22 12 03/02 00 13',
        '04 02 14/00 20 02/23 22 00', '23 23 20/21 00 10/03 01 14', '13 13 21/05 13 13/00 13 12',
        '03 23 00/14 13 21/10 15 24', '10 12 23/14 23 04/00 23 04', '23 23 24/25 13 14/00 21 24',
        '04 33 30/34 13 34/34 24 21', '24 02 30/34 10 31/03 03 35', '25 32 13/13 23 02/32 22 24',
        '23 02 25/34 21 31/33 04 14', '20 21 12/12 05 23/33 20 13', '00 13 01/12 20 33/30 03 21',
        '13 14 20/33 03 32/01 14 13', '12 21 03/30 04 22/13 14 35', '13 22 02/23 22 31/03 31 15',
        # group 4, levels 55-69: 3x3 of four colours, then 4x4 of three
        '10 11 22/14 31 11/21 34 00', '12 22 33/11 13 01/34 11 05', '02 32 01/01 12 12/24 34 24',
        '25 23 32/31 02 03/04 13 01', '04 24 13/03 20 04/10 13 33', '31 21 00/25 14 23/01 02 11',
        '02 34 34/14 05 10/14 34 24', '11 23 10/20 31 12/34 22 03',
        '20 14 13 23/20 23 03 02/00 24 00 20/21 20 14 03', '11 20 00 10/00 11 21 03/24 01 10 21/10 22 20 00',
        '10 02 00 01/11 00 12 01/12 20 15 10/20 04 12 03', '24 04 20 14/22 10 22 22/21 20 13 10/15 22 14 20',
        '00 23 12 04/20 13 22 24/14 10 15 11/21 00 00 02', '12 14 04 10/12 12 11 20/00 13 20 21/00 20 00 21',
        '01 24 01 14/11 24 20 14/10 20 20 01/20 20 11 10', '25 00 14 24/00 11 10 03/11 24 23 22/13 20 21 10',
        '15 10 20 13/21 00 21 01/14 10 00 20/22 10 21 04', '00 10 14 13/21 20 22 15/02 04 04 13/20 04 20 20',
        # group 5, levels 70-84: 4x4, four colours
        '01 15 11 02/23 30 30 04/23 21 12 32/13 30 13 32', '23 24 00 30/01 22 00 25/12 31 02 20/24 14 31 00',
        '24 10 12 11/00 34 30 31/21 10 22 23/30 23 15 30', '10 14 10 20/23 20 13 31/04 14 10 20/23 21 14 30',
        '22 00 00 20/20 04 30 13/34 04 03 33/10 04 01 30', '14 30 32 21/20 33 10 11/30 23 01 13/30 22 30 10',
        '12 03 04 12/00 00 20 02/30 31 04 00/04 30 04 03', '30 11 23 02/04 04 30 23/12 12 20 20/32 11 31 03',
        '30 12 10 30/34 12 04 30/03 03 30 02/30 12 22 34', '10 31 30 32/01 02 31 04/22 30 33 11/03 01 33 20',
        '10 34 32 20/10 20 30 02/02 31 11 04/10 01 02 30', '31 03 34 15/00 20 12 33/21 31 12 24/14 12 23 20',
        '20 10 20 00/34 33 00 21/00 14 21 30/22 01 13 11', '13 00 10 14/00 02 14 21/35 21 21 20/13 14 23 30',
        '11 00 13 13/33 30 10 32/31 11 30 10/20 01 00 32', '10 30 01 00/14 23 03 33/13 20 31 33/23 04 05 00',
        '24 10 32 05/30 34 24 02/14 12 04 20/00 31 23 21', '20 35 00 00/11 14 20 03/13 01 22 21/20 04 30 31',
        # group 6, levels 85-99: 4x4, four then five colours, up to two empty cells
        '34 03 14 04/11 03 02 03/10 34 23 01/34 35 15 23', '23 03 10 02/11 01 22 25/24 32 03 21/33 01 01 33',
        '34 33 30 13/30 02 12 24/24 21 21 12/30 25 01 34', '34 01 20 23/20 11 34 23/31 05 12 14/33 10 20 13',
        '04 02 31 11/24 13 32 33/21 33 31 00/13 12 05 20', '00 02 03 04/12 13 20 11/13 02 21 13/35 23 24 00',
        '32 34 13 02/32 14 03 11/20 04 25 01/34 23 01 05', '11 32 22 21/35 22 13 11/03 32 31 15/24 34 02 34',
        '33 00 20 03/21 22 31 21/22 11 22 32/33 24 25 03', '33 43 31 00/33 22 00 13/12 24 21 22/40 11 42 44',
        '02 24 33 41/33 31 10 41/33 42 43 02/43 12 14 11', '33 30 22 24/40 31 43 12/34 24 43 14/01 01 31 24',
        '12 22 24 05/45 21 31 42/34 12 10 31/01 03 24 32', '31 02 32 32/33 14 22 23/32 43 20 05/40 03 02 13',
        '32 05 23 44/12 32 02 12/22 13 20 15/30 24 33 02', '41 32 41 01/42 01 20 23/23 41 43 42/32 43 13 10',
        '22 03 04 14/34 23 32 13/22 22 43 13/14 02 30 11', '22 42 13 04/01 41 21 00/13 13 00 33/33 42 43 14',
    ]
    return [list(bytes.fromhex(g.replace('/', ' '))) for g in grids]


def shape_group_start():
    """First row of each group in shape_rows (group g = rows [g] .. [g+1]-1), then 124.
    Groups by level: 0-9, 10-24, 25-39, 40-54, 55-69, 70-84, 85-99. Group 0 is 16 2x2 grids of two
    colours; 1: 4 2x2 of three colours, 14 3x3 of two; 2: 18 3x3 of three; 3: 18 3x3 of three or four,
    a few empty cells; 4: 8 3x3 of four, 10 4x4 of three; 5: 18 4x4 of four; 6: 18 4x4 of four or five."""
    return [0, 16, 34, 52, 70, 88, 106, 124]


def slide_steps():
    """numberPathSteps: number path row by level * 20 / 100: steps << 12 | smallest step << 8 |
    largest.
    The step is random in smallest..largest, 10 left out; steps * largest <= 199 (values above 99
    only when steps * largest > 90). At most 10 steps: 11 or more give a 5x5 grid that pushes the
    prompt below the screen and the step label onto the title bar."""
    return [
        0x3103, 0x3204, 0x4205, 0x4306,  # 3-4 steps of 1-6
        0x5307, 0x5409, 0x6409, 0x650b,  # 5-6 steps of 3-11
        0x760c, 0x770d, 0x860d, 0x870e,  # 7-8 steps of 6-14
        0x880f, 0x970f, 0x9810, 0x9911,  # 8-9 steps of 7-17
        0xa910, 0xab11, 0xac12, 0xad13,  # 10 steps of 9-19
    ]


# ---------------------------------------------------------------------------------------------
# Sprites: blank placeholders made of plain rectangles.
# A module is (w, h, colour index); a part is (module, dx, dy, flags) from the frame's anchor;
# module 255 is a character (flags = its code) centred on dx, dy, in colour 0 of the palette.
# Slots: spritesCommon (loaded in state 2), spritesBackground and spritesScreen (per state), as
# GameControls.loadingScreen sets them.
# ---------------------------------------------------------------------------------------------

def sprite_resources():
    """All sprite ids (not 6: balance table, 22/25/26: data, 10-13/27-50: sounds)."""
    return {0: sprite_logo(), 1: sprite_percent_bar(), 2: sprite_font(), 3: sprite_answer_mark(),
            4: sprite_arrows(), 5: sprite_soft_keys(), 7: sprite_background(),
            8: sprite_title_edge(), 9: sprite_menu(), 14: sprite_peg_buttons(),
            15: sprite_peg_cells(), 16: sprite_recall_shelf(), 17: sprite_recall_items(),
            18: sprite_balance(), 19: sprite_maze_steps(), 20: sprite_pair_items(),
            21: sprite_shape_cells(), 23: sprite_grade_marks(), 24: sprite_grade_badge()}


def sprite_logo():
    """Id 0, C[0] in state 3: frame 0 the start-up logo, drawn at 64,64 on black."""
    return sprite([[0xd0d0d0, 0xf08020, 0xffffff]],
                  [(84, 40, 0), (80, 36, 1), (40, 6, 2)],
                  [[(0, -42, -20, 0), (1, -40, -18, 0), (2, -20, -3, 0)]])


def sprite_percent_bar():
    """Id 1, A[0]: frame 0 the empty bar, frames 1..11 the fill at 0%..100% drawn over it;
    centred at x, its text goes just below (loading screen 64,64; menu 28,31; result 32/96,64)."""
    fills = [(3 * k, 4, 2) for k in range(1, 11)]            # modules 2..11: fills 3..30 px
    return sprite([[0x303030, 0xffffff, 0x30b030]],          # frame, inside, fill
                  [(34, 8, 0), (32, 6, 1)] + fills,
                  [[(0, -17, -9, 0), (1, -16, -8, 0)],       # 0: empty bar
                   []]                                        # 1: 0%
                  + [[(1 + k, -15, -7, 0)] for k in range(1, 11)])  # 2..11: 10%..100%


def sprite_font():
    """Id 2, A[1]: the font. Text uses colour 0 of the palette: 0 white (on title bars), 1 black
    (on light panels). drawTimer paints frames 16 + digit; frames 0..15 are not used."""
    return sprite([[0xffffff], [0x000000]], [],
                  [[] for _ in range(16)]
                  + [[(255, 0, 0, ord('0') + d)] for d in range(10)])   # 16..25: digits 0..9


def sprite_answer_mark():
    """Id 3, A[4]: drawStreakInfo's mark at x, y - 6: frame 0 wrong (red bar sign), 1 right
    (green ring)."""
    return sprite([[0xd02020, 0x20a040, 0xffffff]],
                  [(15, 15, 0), (11, 3, 2), (15, 15, 1), (7, 7, 2)],
                  [[(0, -7, -7, 0), (1, -5, -1, 0)],
                   [(2, -7, -7, 0), (3, -3, -3, 0)]])


def sprite_arrows():
    """Id 4, A[5]: selection arrows, centred: 0 up (drawn below or above a list), 1 down,
    2 right, 3 left. Drawn with palette 0."""
    return sprite([[0xc03000], [0x2040c0]],
                  [(1, 1, 0), (3, 1, 0), (5, 1, 0), (7, 1, 0), (1, 3, 0), (1, 5, 0), (1, 7, 0)],
                  [[(0, 0, -2, 0), (1, -1, -1, 0), (2, -2, 0, 0), (3, -3, 1, 0)],
                   [(3, -3, -2, 0), (2, -2, -1, 0), (1, -1, 0, 0), (0, 0, 1, 0)],
                   [(6, -2, -3, 0), (5, -1, -2, 0), (4, 0, -1, 0), (0, 1, 0, 0)],
                   [(0, -2, 0, 0), (4, -1, -1, 0), (5, 0, -2, 0), (6, 1, -3, 0)]])


def sprite_soft_keys():
    """Id 5, A[7]: frames 0..3 the soft key icons (6x7 from the anchor, at 0,121 and 122,121):
    0 menu, 1 back, 2 confirm, 3 spare; frames 4..7 the number path's arrows: 4 down (anchor
    at the cell bottom), 5 up (cell top), 6 left (cell left), 7 right (cell right)."""
    return sprite([[0x202020, 0x20a020]],
                  [(1, 1, 0), (3, 1, 0), (5, 1, 0), (1, 3, 0), (1, 5, 0),   # 0..4 arrow rows
                   (6, 1, 0), (5, 5, 1), (5, 5, 0)],                        # 5 bar, 6/7 squares
                  [[(5, 0, 1, 0), (5, 0, 3, 0), (5, 0, 5, 0)],              # 0: menu lines
                   [(0, 1, 3, 0), (3, 2, 2, 0), (4, 3, 1, 0)],              # 1: back, left tip
                   [(6, 0, 1, 0)],                                          # 2: confirm, green
                   [(7, 0, 1, 0)],                                          # 3: spare
                   [(2, -2, -3, 0), (1, -1, -2, 0), (0, 0, -1, 0)],         # 4: down
                   [(0, 0, 0, 0), (1, -1, 1, 0), (2, -2, 2, 0)],            # 5: up
                   [(0, 0, 0, 0), (3, 1, -1, 0), (4, 2, -2, 0)],            # 6: left
                   [(4, -3, -2, 0), (3, -2, -1, 0), (0, -1, 0, 0)]])        # 7: right


def sprite_background():
    """Id 7, B[0]: frame 0 the full-screen background at 64,64. Palette 1 in the menus,
    level + 1 in the games (categories 0..3 give 1..4); 0 and 5 for the other cases."""
    return sprite([[0xe8e8e8, 0xd8d8d8],      # 0: neutral
                   [0xdcebf7, 0xc8ddef],      # 1: menus, category 0 (blue)
                   [0xf9e1e5, 0xf0ccd3],      # 2: category 1 (red)
                   [0xf2efd6, 0xe6e1bb],      # 3: category 2 (olive)
                   [0xddf2ef, 0xc6e8e3],      # 4: category 3 (teal)
                   [0xeae3f5, 0xdcd1ee]],     # 5: spare
                  [(128, 128, 0), (128, 8, 1)],
                  [[(0, -64, -64, 0), (1, -64, 56, 0)]])   # fill, band under the soft keys


def sprite_title_edge():
    """Id 8, B[2]: only module 2 is used (drawModule at 14,0, under the title bar): the edge
    right of the 14 px tab. Palettes as id 7."""
    return sprite([[0x404040], [0x002a46], [0x5e202b], [0x615605], [0x094741], [0x404040]],
                  [(14, 10, 0), (114, 7, 0), (2, 10, 0)],   # tab, bar (not drawn), tab edge
                  [])


def sprite_menu():
    """Id 9, C[0] in states 5/7/9/13: frame 0 the menu header at 0,0 (128x11); frames 5..10
    the rank icons 5 + rank (rank 0 best), centred: the difficulty rows and the result chart's
    axis. Frames 1..4 are not used."""
    return sprite([[0x000000, 0xf5822b, 0x7a3a10, 0xffe0b0,          # text, header colours
                    0xffc800, 0xc0c0c8, 0xd08040, 0x60c060, 0x6090e0, 0x909090]],  # ranks 0..5
                  [(128, 11, 1), (128, 1, 2), (40, 5, 3)]
                  + [(9, 9, 4 + r) for r in range(6)],           # modules 3..8: rank squares
                  [[(0, 0, 0, 0), (1, 0, 10, 0), (2, 44, 3, 0)], [], [], [], []]
                  + [[(3 + r, -4, -4, 0), (255, 0, 0, ord('A') + r)] for r in range(6)])


def sprite_peg_buttons():
    """Id 14, C[0] in state 20: the four direction buttons at the board centre (64,68):
    0 up, 1 right, 2 down, 3 left. Palette = button (its piece's colour), button + 4 flashing."""
    return sprite([[0xd03030], [0x30a040], [0x3060d0], [0xe09020],
                   [0xffb0b0], [0xb0f0b0], [0xb0c8ff], [0xffe0a0]],
                  [(2, 2, 0), (6, 2, 0), (10, 2, 0), (2, 6, 0), (2, 10, 0)],
                  [[(0, -1, -12, 0), (1, -3, -10, 0), (2, -5, -8, 0)],
                   [(4, 6, -5, 0), (3, 8, -3, 0), (0, 10, -1, 0)],
                   [(2, -5, 6, 0), (1, -3, 8, 0), (0, -1, 10, 0)],
                   [(0, -12, -1, 0), (3, -10, -3, 0), (4, -8, -5, 0)]])


def sprite_peg_cells():
    """Id 15, C[1] in state 20: one 13x13 board cell of a piece, top-left at the anchor;
    palette = piece 0..3. Below level 10 the frame index is the level, so 10 frames."""
    return sprite([[0xd03030, 0xf0a0a0], [0x30a040, 0xa0e0a8],
                   [0x3060d0, 0xa8c0f0], [0xe09020, 0xf8d8a0]],
                  [(13, 13, 0), (5, 5, 1)],
                  [[(0, 0, 0, 0), (1, 4, 4, 0)] for _ in range(10)])


def sprite_recall_shelf():
    """Id 16, C[0] in state 19: frame 0 the shadow under a falling item (x + 4, 32),
    frame 1 an empty shelf slot (15x15, top-left one pixel left of the item)."""
    return sprite([[0x404040, 0x303030, 0xe8e0f0]],
                  [(5, 2, 0), (15, 15, 1), (13, 13, 2)],
                  [[(0, 0, 0, 0)],
                   [(1, 0, 0, 0), (2, 1, 1, 0)]])


def sprite_recall_items():
    """Id 17, C[1] in state 19: 14 item shapes, 13x13 from the top-left anchor; palette =
    colour 0..3 (an item is palette * 14 + shape)."""
    return sprite([[0xd83030, 0xffffff], [0x30a030, 0xffffff],
                   [0x3050d8, 0xffffff], [0xe89020, 0xffffff]],
                  [(13, 13, 0), (7, 7, 0), (13, 5, 0), (5, 13, 0), (13, 4, 0),    # 0..4
                   (4, 13, 0), (7, 7, 1), (6, 6, 0), (13, 3, 0)],               # 5..8
                  [[(0, 0, 0, 0)],                                  # 0 square
                   [(1, 3, 3, 0)],                                  # 1 small square
                   [(2, 0, 4, 0)],                                  # 2 bar
                   [(3, 4, 0, 0)],                                  # 3 pillar
                   [(2, 0, 4, 0), (3, 4, 0, 0)],                    # 4 plus
                   [(4, 0, 0, 0), (3, 4, 0, 0)],                    # 5 T
                   [(5, 0, 0, 0), (4, 0, 9, 0)],                    # 6 L
                   [(0, 0, 0, 0), (6, 3, 3, 0)],                    # 7 ring
                   [(5, 0, 0, 0), (5, 9, 0, 0)],                    # 8 two pillars
                   [(4, 0, 0, 0), (4, 0, 9, 0)],                    # 9 two bars
                   [(7, 0, 0, 0), (7, 7, 7, 0)],                    # 10 diagonal squares
                   [(7, 7, 0, 0), (7, 0, 7, 0)],                    # 11 other diagonal
                   [(5, 0, 0, 0), (5, 9, 0, 0), (4, 0, 9, 0)],      # 12 U
                   [(5, 0, 0, 0), (5, 9, 0, 0), (8, 0, 5, 0)]])     # 13 H


def sprite_balance():
    """Id 18, C[0] in state 14: frames 0..19 the weights, 13x10 in a 14x11 box from the
    top-left anchor (offset 0..3 + 4 * colour set 0..4; options and piles); frames 20..22 the
    scale centred on the clue point: 20 right pan down, 21 level, 22 left pan down (pans at
    y - 16 / y - 11 / y - 6, 15 px left and right of the anchor)."""
    weights = []
    for s in range(5):                               # colour set s = body module s
        weights += [[(s, 0, 1, 0), (5, 0, 5, 0)],    # offset 0: dark bar across
                    [(s, 0, 1, 0), (6, 5, 1, 0)],    # offset 1: dark bar down
                    [(s, 0, 1, 0), (7, 4, 4, 0)],    # offset 2: dark dot
                    [(s, 0, 1, 0), (8, 4, 4, 0)]]    # offset 3: white dot
    return sprite([[0x404040, 0xffffff, 0xd03030, 0x30a040, 0x3060d0, 0xe09020, 0x9040c0]],
                  [(13, 10, 2), (13, 10, 3), (13, 10, 4), (13, 10, 5), (13, 10, 6),  # bodies
                   (13, 2, 0), (3, 10, 0), (5, 4, 0), (5, 4, 1),                     # marks
                   (58, 2, 0), (28, 2, 0), (2, 16, 0), (14, 2, 0)],   # beam, pan, post, foot
                  weights
                  + [[(10, -29, -16, 0), (10, 1, -6, 0), (11, -1, -9, 0), (12, -7, 7, 0)],
                     [(9, -29, -11, 0), (11, -1, -9, 0), (12, -7, 7, 0)],
                     [(10, -29, -6, 0), (10, 1, -16, 0), (11, -1, -9, 0), (12, -7, 7, 0)]])


def sprite_maze_steps():
    """Id 19, C[0] in state 18: the path on a 5x5 grid of 13 px cells. Anchors run 10..62 and
    13..65; the marks are drawn 27 px right of the anchor so the grid sits in the middle.
    Frames 0..3 a step taken left, right, up, down (white edge on the leading side), 4 the
    start. Palette 1 marks the step about to fade."""
    return sprite([[0x3070d0, 0xffffff, 0x20a040], [0xa8c4ec, 0xffffff, 0x20a040]],
                  [(11, 11, 0), (2, 7, 1), (7, 2, 1), (11, 11, 2), (5, 5, 1)],
                  [[(0, 22, -5, 0), (1, 22, -3, 0)],
                   [(0, 22, -5, 0), (1, 31, -3, 0)],
                   [(0, 22, -5, 0), (2, 24, -5, 0)],
                   [(0, 22, -5, 0), (2, 24, 4, 0)],
                   [(3, 22, -5, 0), (4, 25, -2, 0)]])


def sprite_pair_items():
    """Id 20, C[0] in state 15 (palettes 0..4 = colours; 0 strong, 1 pale, 2 dark):
    frames 0..9 the top symbols, centred (a digit and a pointer showing the turn);
    10..12 the bases, 14x16 from the top-left anchor; 13..27 the 15 overlay marks on bases
    10/11 and 28..42 on base 12 (dark corner squares, mark v = corner set v + 1);
    43 the arrow between the columns (anchor at its left end, mid height)."""
    wide = [(0, 0), (11, 0), (11, 13), (0, 13)]      # corners of bases 10/11: TL TR BR BL
    narrow = [(2, 0), (9, 0), (9, 13), (2, 13)]      # corners of base 12
    return sprite([[0xd01010, 0xffc8c8, 0x700000], [0x109020, 0xc8f0c8, 0x004810],
                   [0x1040d0, 0xc8d8ff, 0x002070], [0xe07000, 0xffe0b0, 0x703800],
                   [0x8020b0, 0xe8c8ff, 0x401060]],
                  [(14, 16, 1), (14, 12, 1), (10, 16, 1), (2, 2, 0), (3, 3, 2),
                   (12, 2, 2), (1, 5, 2), (1, 3, 2), (1, 1, 2)],
                  [[(255, 0, 0, ord('0') + k), (3, -1, -7, 0)] for k in range(10)]
                  + [[(0, 0, 0, 0)],                        # 10 base: block
                     [(1, 0, 2, 0), (2, 2, 0, 0)],          # 11 base: cut corners
                     [(2, 2, 0, 0)]]                        # 12 base: narrow
                  + corner_marks(4, wide) + corner_marks(4, narrow)
                  + [[(5, 0, -1, 0), (6, 12, -2, 0), (7, 13, -1, 0), (8, 14, 0, 0)]])


def corner_marks(module, corners):
    """The 15 overlay marks: mark v puts the module on the corners whose bit is set in v + 1."""
    return [[(module, x, y, 0) for b, (x, y) in enumerate(corners) if (v + 1) >> b & 1]
            for v in range(15)]


def sprite_shape_cells():
    """Id 21, C[0] in state 21 (palettes 0..4 = cell colours; 1 white, 2 dark): frames 0..5
    the cell shapes in 5 px cells (0 block, 1..4 the corner shapes top-right, top-left,
    bottom-right, bottom-left as the flips and turns swap them, 5 the wildcard dot);
    6..9 the mirror line at 64,47 (across, upright, falling, rising); 12 the "?" where the
    answer goes (palette 3). Frames 10 and 11 are not used."""
    dots = [-12, -6, 0, 6, 12]
    return sprite([[0xe03030, 0xffffff, 0x404040], [0x30b040, 0xffffff, 0x404040],
                   [0x3060e0, 0xffffff, 0x404040], [0xf0a000, 0xffffff, 0x404040],
                   [0x9040c0, 0xffffff, 0x404040]],
                  [(4, 4, 0), (4, 2, 0), (2, 4, 0), (2, 2, 0),             # 0..3 cell parts
                   (44, 2, 2), (2, 44, 2), (3, 3, 2), (13, 13, 2), (11, 11, 1)],
                  [[(0, 0, 0, 0)],
                   [(1, 0, 0, 0), (2, 2, 0, 0)],            # 1 top-right
                   [(1, 0, 0, 0), (2, 0, 0, 0)],            # 2 top-left
                   [(1, 0, 2, 0), (2, 2, 0, 0)],            # 3 bottom-right
                   [(1, 0, 2, 0), (2, 0, 0, 0)],            # 4 bottom-left
                   [(3, 1, 1, 0)],                          # 5 wildcard
                   [(4, -22, -1, 0)],                       # 6 mirror across
                   [(5, -1, -22, 0)],                       # 7 mirror upright
                   [(6, d - 1, d - 1, 0) for d in dots],    # 8 mirror falling \
                   [(6, d - 1, -d - 1, 0) for d in dots],   # 9 mirror rising /
                   [], [],
                   [(7, -6, -6, 0), (8, -5, -5, 0), (255, 0, 0, ord('?'))]])


def sprite_grade_marks():
    """Id 23, C[0] in state 12: frames 0..4 the grade of rank 1..5 (frame rank - 1), centred
    at 96,68 over id 24's frame 0."""
    return sprite([[0x000000, 0xc0c0c8, 0xd08040, 0x60c060, 0x6090e0, 0x909090]],
                  [(24, 24, 1 + r) for r in range(5)],
                  [[(r, -12, -12, 0), (255, 0, 0, ord('B') + r)] for r in range(5)])


def sprite_grade_badge():
    """Id 24, C[1] in state 12, centred at 96,68: frame 0 the badge (palette 0) under id 23's
    grade, frame 1 the whole badge of rank 0 (palette 1)."""
    return sprite([[0x404040, 0xf0f0f0], [0x806000, 0xffc800]],
                  [(38, 38, 0), (34, 34, 1)],
                  [[(0, -19, -19, 0), (1, -17, -17, 0)],
                   [(0, -19, -19, 0), (1, -17, -17, 0), (255, 0, 0, ord('A'))]])


# Each file: (resource id, offset, size) as MainCanvas.getResourceOffset / getResourceSize give them.
FILES = {
    'SPRITES_LOGO': [(0, 0, 2344)],
    'SPRITES_COMMON': [(1, 0, 2335), (2, 2335, 1591), (3, 3926, 532), (4, 4458, 122), (5, 4580, 213), (6, 4793, 214)],
    'SPRITES_BG': [(7, 0, 4262), (8, 4262, 202)],
    'SPRITES_MENU': [(9, 0, 2068), (10, 2068, 72), (11, 2140, 26), (12, 2166, 28), (13, 2194, 40)],
    'SPRITES_LEASTGREATEST': [(14, 0, 152), (15, 152, 2580)],
    'SPRITES_HOCUSPOCUS': [(16, 0, 346), (17, 346, 2580)],
    'SPRITES_BALANCE': [(18, 0, 6148)],
    'SPRITES_TRAVELLING': [(19, 0, 1015)],
    'SPRITES_MYSTERY': [(20, 0, 2706)],
    'SPRITES_SHAPE_REFLECTION': [(21, 0, 498)],
    'STRINGS': [(22, 0, 2883)],
    'SPRITES_GRADE': [(23, 0, 712), (24, 712, 705)],
    'BALANCEDB': [(25, 0, 778)],
    'COMMON_DATA': [(26, 0, 1710)],
    'COMMON_GAMESOUNDS': [(27 + i, o, s) for i, (o, s) in enumerate(zip(
        (0, 68, 169, 203, 232, 250, 281, 313, 351, 388, 420, 451, 486, 525, 555, 587, 619, 645, 673, 733, 764, 796, 826, 856),
        (68, 101, 34, 29, 18, 31, 32, 38, 37, 32, 31, 35, 39, 30, 32, 32, 26, 28, 60, 31, 32, 30, 30, 40)))],
}


def common_data():
    """COMMON_DATA (id 26) in the order MainCanvas.loadData reads it."""
    lostItemBandStart, lostItemEntries, lostItemShowTimes = recall_tables()
    out = bytes(9) + peg_rows() + lostItemBandStart + u16(*lostItemEntries) + u16(*lostItemShowTimes) + pair_rows()
    for row in shape_rows():
        out += bytes([len(row)] + row)
    return out + bytes(shape_group_start()) + u16(*slide_steps())


def sound(size):
    """Placeholder sound: the stand-in Sound plays nothing, so blank bytes of the size the code reads."""
    return bytes(size)


def blank_png(width, height):
    """A blank (dark grey, so the white prompt shows on it) greyscale PNG."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    rows = b''.join(b'\0' + b'\x40' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 0, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def main():
    data = sprite_resources()
    data[6] = balance_table()
    data[22] = strings_table()
    data[25] = balancedb()
    data[26] = common_data()
    for name, ids in FILES.items():
        out = bytearray()
        for rid, offset, size in ids:
            part = data[rid] if rid in data else sound(size)
            assert len(out) <= offset and len(part) <= size, (name, rid, len(part), size)
            out += bytes(offset - len(out)) + part
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(out)
    with open(os.path.join(OUT, 'splash.png'), 'wb') as f:
        f.write(blank_png(128, 128))


if __name__ == '__main__':
    main()
