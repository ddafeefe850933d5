import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * SPRITE
 * One sprite as readResource returns it: palettes of colours, modules (plain rectangles) and
 * frames (modules placed around the frame's anchor point). Text is drawn with the platform's
 * small font in the current palette's first colour.
 *
 * Data layout, counts one byte each:
 *   palette count, then per palette a colour count and that many RGB triples;
 *   module count, then per module width, height and colour index;
 *   frame count, then per frame a part count and that many parts of 4 bytes:
 *   module, x and y (signed, from the anchor) and flags. A part whose module is 255 is a
 *   character: the flags byte is its code, drawn centred on x, y.
 */
public final class Sprite {
    //width of the last measured string and the half extents of the box around it
    public static int stringWidth;
    public static int boxHalfWidth;
    public static int boxHalfHeight;

    //false when the wrapped lines of the last text page must be built again
    public static boolean bufferValid;
    //true while the last text page runs below its box
    public static boolean scrollEnabled;

    //wrapped lines of the last text page, the text and the width they were built for
    private static String[] pageLines;
    private static String pageText;
    private static int pageWidth;

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    //colours of each palette as read, and the palettes built for drawing
    private int[][] palettes;
    private int[][] cache;
    private int palette;

    //modules: width, height and colour index
    private int[] modules;

    //frames: the parts of each frame, 4 bytes a part
    public byte[][] frames;
    private int currentFrame;

    /**
     * Reads a sprite
     * @param data the resource bytes
     * @param offset where the sprite starts
     */
    public Sprite(byte[] data, int offset) {
        // Each count is one unsigned byte, so 0 to 255 palettes, colours, modules, frames or
        // parts, and every read moves offset on by exactly the bytes it used.
        int count = data[offset++] & 0xff;
        palettes = new int[count][];
        for (int p = 0; p < count; p++) {
            palettes[p] = new int[data[offset++] & 0xff];
            for (int c = 0; c < palettes[p].length; c++, offset += 3) {
                // Three bytes packed as 0xRRGGBB: 0x12, 0x34, 0x56 give 0x123456.
                palettes[p][c] = (data[offset] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8 | data[offset + 2] & 0xff;
            }
        }
        count = data[offset++] & 0xff;
        // Three ints a module, so module m starts at modules[m * 3].
        modules = new int[count * 3];
        for (int m = 0; m < modules.length; m++) {
            modules[m] = data[offset++] & 0xff;
        }
        count = data[offset++] & 0xff;
        frames = new byte[count][];
        for (int f = 0; f < count; f++) {
            // Each part is 4 bytes, so a frame of 5 parts copies 20 bytes.
            frames[f] = new byte[(data[offset++] & 0xff) * 4];
            System.arraycopy(data, offset, frames[f], 0, frames[f].length);
            offset += frames[f].length;
        }
    }

    /**
     * Builds the palettes the sprite is used with
     * @param mask bit n set for palette n
     * @param text true for the font, whose colours are read by the text calls
     */
    public final void buildCache(int mask, boolean text) {
        cache = new int[palettes.length][];
        for (int p = 0; p < palettes.length; p++) {
            // Palettes not built stay null and colors() skips them. Java takes the shift count
            // modulo 32, so palette 33 is tested against bit 1.
            if ((mask & 1 << p) != 0 || text) {
                cache[p] = palettes[p];
            }
        }
    }

    public final void setPalette(int p) {
        palette = p;
    }

    /**
     * @return the colours of the current palette, or of the first built one
     */
    private int[] colors() {
        if (cache == null) {
            // Until buildCache is called, all palettes are built, since -1 has every bit set.
            buildCache(-1, false);
        }
        if (palette >= 0 && palette < cache.length && cache[palette] != null) {
            return cache[palette];
        }
        for (int p = 0; p < cache.length; p++) {
            if (cache[p] != null) {
                return cache[p];
            }
        }
        // With no palette built, drawing uses colour 0.
        return new int[] {0};
    }

    /**
     * Draws a module with its top-left corner at x, y
     * @param flags bit 0 mirrors, bit 1 flips, bit 2 turns it a quarter
     */
    public final void drawModule(Graphics g, int module, int x, int y, int flags) {
        int w = modules[module * 3];
        int h = modules[module * 3 + 1];
        // A quarter turn swaps width and height, so a 4x6 module fills 6x4.
        if ((flags & 4) != 0) {
            w = h;
            h = modules[module * 3];
        }
        int[] colors = colors();
        // A colour index past the palette's end wraps round it.
        g.setColor(colors[modules[module * 3 + 2] % colors.length]);
        g.fillRect(x, y, w, h);
    }

    /**
     * Draws a frame around its anchor
     * @param flags bit 0 mirrors, bit 1 flips, bit 2 turns the frame a quarter
     */
    public final void paintFrame(Graphics g, int frame, int x, int y, int flags, int offsetX, int offsetY) {
        if (frames == null || frame < 0 || frame >= frames.length) {
            return;
        }
        byte[] parts = frames[frame];
        for (int i = 0; i < parts.length; i += 4) {
            int module = parts[i] & 0xff;
            // Offsets stay signed, -128 to 127, so parts can sit left of or above the anchor.
            int px = parts[i + 1];
            int py = parts[i + 2];
            // Character parts ignore the frame's flags and take the palette's first colour.
            if (module == 255) {
                g.setColor(colors()[0]);
                String c = String.valueOf((char) (parts[i + 3] & 0xff));
                g.setFont(font);
                g.drawString(c, x + offsetX + px - font.stringWidth(c) / 2, y + offsetY + py - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            int w = modules[module * 3];
            int h = modules[module * 3 + 1];
            // The turn comes before mirror and flip, so those two use the turned size. A part at
            // 2, 3 of size 4x6 moves to -9, 2 with size 6x4.
            if ((flags & 4) != 0) {
                int t = px;
                px = -py - h;
                py = t;
                t = w;
                w = h;
                h = t;
            }
            if ((flags & 1) != 0) {
                // Mirroring about the anchor keeps the part's extent: px 2 with w 4 spans 2 to 6
                // and becomes -6, spanning -6 to -2.
                px = -px - w;
            }
            if ((flags & 2) != 0) {
                py = -py - h;
            }
            // Mirror and flip are already in the position and fillRect has no orientation, so only
            // the turn bit is passed for the size swap.
            drawModule(g, module, x + offsetX + px, y + offsetY + py, flags & 4);
        }
    }

    /**
     * Picks the frame drawCurrentFrame draws
     * @param restart restart its animation; placeholder frames have none
     */
    public final void setFrame(int frame, boolean restart) {
        // restart is not read; the frame shows on the next drawCurrentFrame.
        currentFrame = frame;
    }

    public final void drawCurrentFrame(Graphics g, int x, int y, int flags, int offsetX, int offsetY) {
        paintFrame(g, currentFrame, x, y, flags, offsetX, offsetY);
    }

    /**
     * Draws a string at the anchor point
     * @param anchor the Graphics anchor bits, right before centre; 0 is top-left
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        int w = font.stringWidth(text);
        // RIGHT is tested before HCENTER and VCENTER before BOTTOM. Any other bits draw from the
        // top-left.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        }
        g.setColor(colors()[0]);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawNumber(Graphics g, int number, int x, int y, int anchor) {
        drawString(g, String.valueOf(number), x, y, anchor);
    }

    /**
     * Measures a string: sets stringWidth and the half extents of the box drawn around it
     */
    public final void measureString(String text) {
        stringWidth = font.stringWidth(text);
        // Example: a 41-pixel string in a 13-pixel font gives 20 + 4 = 24 and 6 + 3 = 9.
        boxHalfWidth = (stringWidth >> 1) + 4;
        boxHalfHeight = (font.getHeight() >> 1) + 3;
    }

    /**
     * Draws text wrapped to a box; | starts a new line
     * @param x  centre of the box
     * @param y  centre of the box
     * @param scroll  pixels the text is moved up
     * @param center  centre each line, else align it left
     * @return the height of the text still below the box, more than 0 while there is some
     */
    public final int drawTextPage(Graphics g, String text, int x, int y, int w, int h, int scroll, boolean center) {
        // Lines are wrapped again only when the text or width changes or bufferValid is cleared. A
        // change of h alone reuses them.
        if (!bufferValid || pageLines == null || !text.equals(pageText) || w != pageWidth) {
            pageLines = wrap(text, w);
            pageText = text;
            pageWidth = w;
            bufferValid = true;
        }
        int lineHeight = font.getHeight();
        int height = pageLines.length * lineHeight;
        int top = y - h / 2;
        // Text shorter than the box is centred in it and scroll is ignored. Three 13-pixel lines
        // in a 60-pixel box start 19 above y.
        int lineY = height < h ? y - height / 2 : top - scroll;
        g.setClip(x - w / 2, top, w, h);
        for (int i = 0; i < pageLines.length; i++, lineY += lineHeight) {
            // Only lines that overlap the box are drawn.
            if (lineY + lineHeight > top && lineY < top + h) {
                drawString(g, pageLines[i], center ? x : x - w / 2, lineY, center ? Graphics.HCENTER : 0);
            }
        }
        // The clip goes back to the whole 128x128 area, not to what it was before the call.
        g.setClip(0, 0, 128, 128);
        scrollEnabled = height - scroll > h;
        // Example: 130 pixels of text, scroll 50, box 60 leave 20 below. At 0 or less, scrolling
        // is off.
        return height - scroll - h;
    }

    /**
     * Breaks text into lines no wider than w, at spaces and at |
     */
    private static String[] wrap(String text, int w) {
        java.util.Vector lines = new java.util.Vector();
        int start = 0;
        int end = 0;
        // start is where the open line begins, end is just past its last accepted break, and next
        // is the end of the word being tried.
        while (start < text.length()) {
            int next = end;
            while (next < text.length() && text.charAt(next) != ' ' && text.charAt(next) != '|') {
                next++;
            }
            // When the next word overflows a line that already holds one, the line is closed at
            // end and the word starts the next line. A word wider than w alone stays whole on a
            // line of its own.
            if (end > start && font.substringWidth(text, start, next - start) > w) {
                lines.addElement(text.substring(start, end).trim());
                start = end;
                continue;
            }
            // A | always closes the line, so "a||b" gives "a", an empty line and "b". A | at the
            // very end adds no empty last line, and empty text gives no lines.
            if (next >= text.length() || text.charAt(next) == '|') {
                lines.addElement(text.substring(start, next).trim());
                start = end = next + 1;
            } else {
                end = next + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Drops the wrapped lines of the last text page
     */
    public static final void clearCache() {
        pageLines = null;
        pageText = null;
        bufferValid = false;
    }

    /**
     * Runs once after the last sprite of a loading pass; the new font needs its text pages
     * wrapped again
     */
    public static final void finishLoading() {
        // The wrapped lines of the old font are dropped here; the next drawTextPage wraps the text
        // again.
        clearCache();
    }
}
