/*
 * Draws the game's menus and text boxes on a MIDP Graphics, and runs the blocking screens built
 * from them: the intro, the title menu with its fire effect, confirm dialogs, paged and scrolling
 * text, and timed messages. The text layout methods share the static fields textColor, remainWidth
 * and remainHeight as one cursor state. Each method resets them, parseMarkup changes them when it
 * meets a '|' or '#RRGGBB' marker, and the method then reads them back. Each blocking screen
 * repeats the same frame: GameCanvas.updateKeys, draw, applyPendingReleases,
 * GameMain.display.flushFrame and a sleep, until a key or a timer ends it. The static initializer
 * picks menuOptions from the MIDlet's app properties and sizes the fire from the screen.
 * runTitleMenu then calls initFireEffect before it advances the fire on each frame.
 */
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the fields below act as one global layout cursor shared by all
 * callers and by parseMarkup. A text layout must run to its end before another one begins.
 */
public class MenuScreen {
    /**
     * The colour for glyphs in 0xRRGGBB, the form Graphics.setColor takes. Most methods set it
     * before they draw, and a '#' marker in the text replaces it partway through a string.
     */
    public static int textColor = 0x000000;
    /**
     * The second colour of two-pass glyphs. drawShadowedText draws it on top at the glyph's own
     * position. drawPagedText draws it one pixel down and to the right, under the textColor pass.
     */
    public static int shadowColor = 0xffffff;

    /**
     * Pixels left on the current row, or in the current column budget for vertical text. A glyph
     * wraps when this is smaller than its width.
     */
    public static int remainWidth = 0;
    /**
     * Its meaning depends on the method. countGridRows and countTextLines use it as a count of
     * wraps, drawTextLines as a negative pixel total, and the drawing methods as pixels of height
     * still free.
     */
    public static int remainHeight = 0;

    /**
     * The wait handed to GameMain.waitUntil by the message screens. Each of them sets it to
     * waitUnits * 80, so 25 units give 2000.
     */
    public static int pauseMs = 10000;
    /**
     * The fill drawn behind the focused item of an option grid, used only when highlightEnabled is
     * true.
     */
    public static int selectColor = 0xeedfc0;
    /**
     * The colour of the focused item's label, used whether or not a highlight box is drawn.
     */
    public static int focusColor = 0xff0000;

    public static String homeUrl = "http://www.sina.com";
    /**
     * The title menu's action codes in display order, chosen in the static block. runTitleMenu
     * switches on menuOptions[selectedIndex] and also uses the code as the 20-pixel row of
     * menu.png to show.
     */
    public static int[] menuOptions;
    /**
     * Loaded on first use by drawButtonPair or showConfirm. It holds two frames of equal width
     * side by side.
     */
    private static Image buttonImage;
    /**
     * Loaded on first use by drawArrows. Its right half is drawn at the top edge and its left half
     * at the bottom edge.
     */
    private static Image arrowImage;

    /**
     * A strip of 5x5 frames. particles[i][2] picks the frame, so the strip must be at least 20
     * pixels wide to hold frame 3.
     */
    static Image sparkImage;
    /**
     * Heat taken off the four-cell sum in the fire step whenever the sum is larger than it. It
     * starts at 13 and is replaced on each initFireEffect call.
     */
    private static int fireThreshold;
    /**
     * The fire buffer's column count, half the screen width. Its image is drawn twice side by side
     * to fill the screen.
     */
    private static final int fireWidth;
    /**
     * Assigned once in the static block as screenHeight - 34, so the 34 visible fire rows end at
     * the bottom edge. Particle y values are offsets from here.
     */
    private static final int fireTop;
    /**
     * 256 packed colours indexed by a cell's heat.
     */
    private static int[] firePalette;
    /**
     * Indexed [column][row] with 40 rows. Row 39 is reseeded on every frame and rows 34 to 39 are
     * never shown.
     */
    private static int[][] fireBuffer;
    /**
     * The visible top 34 fire rows as palette colours, row-major with a stride of fireWidth, in
     * the form drawRgbToBuffer takes.
     */
    private static int[] firePixels;
    /**
     * Each entry is {x, y offset from fireTop, sprite frame, x step, y step}.
     */
    private static int[][] particles;
    /**
     * The number of particle rows made by initFireEffect. It is set to 40 in the static block.
     */
    private static int particleCount;

    static String[] menuLabels = { "\u65b0\u6e38\u620f", "\u56db\u500d\u91d1\u94b1", "\u7ee7\u7eed\u6e38\u620f",
            "\u4fdd\u5b58\u8bb0\u5f55", "\u8bfb\u53d6\u8bb0\u5f55", "\u97f3\u4e50\u8bbe\u7f6e",
            "\u9000\u51fa\u6e38\u620f" };

    /**
     * Returns how many characters the marker at index takes: 1 for '|', 7 for '#' plus six hex
     * digits, and 0 for any other character. Callers then add skip - 1 to their index, so the
     * loop's own i++ lands just past the marker. '|' forces a break: in horizontal mode
     * remainWidth becomes charWidth - 1, so a following glyph at least charWidth wide fails the
     * fit test and wraps. In vertical mode remainHeight is changed in the same way.
     */
    private static int parseMarkup(String line, int vertical, int charWidth, int lineHeight, int index) {
        int skip = 0;
        char marker = line.charAt(index);
        if (marker == '|') {
            if (vertical == 0)
                remainWidth = charWidth - 1;
            else
                remainHeight = lineHeight - 1;

            skip = 1;
        } else if (marker == '#') {
            // Takes exactly the six characters after '#', so "#ff8000" sets 0xff8000. With fewer
            // than six left, substring throws, and with non-hex digits parseInt throws
            // NumberFormatException.
            String colorText = line.substring(index + 1, index + 7);
            textColor = Integer.parseInt(colorText, 16);
            skip = 7;
        }
        return skip;
    }

    public static int countGridRows(Graphics graphics, int boxX, int boxY, int boxWidth, int boxHeight) {
        textColor = 0;
        remainWidth = boxWidth - 2;
        remainHeight = 0;

        int rowHeight = GameMain.glyphRows + 2;
        int margin = 2;
        int rowY = boxY + margin;
        int columnWidth = GameMain.measureChar('\u597d');
        int columnX = boxX + margin;

        while (true) {
            // A wrap counts one more row and moves the row top down by rowHeight plus margin.
            if (remainWidth < columnWidth) {
                remainHeight++;
                remainWidth = boxWidth - 2;
                columnX = boxX + margin;
                rowY += rowHeight + margin;
            }

            // The row's bottom edge must stay strictly above boxY + boxHeight, so a row ending
            // exactly on the edge counts as not fitting.
            if (rowY + rowHeight >= boxY + boxHeight) {
                return --remainHeight;
            }

            columnX += columnWidth;
            remainWidth -= columnWidth;
        }
    }

    /**
     * Sums glyph widths, each plus gap, over the whole string without line breaks. '|' and '#'
     * markers add nothing. Because it goes through parseMarkup, measuring still applies their side
     * effects: a '#' changes textColor and a '|' rewrites remainWidth. For example, "ab" with
     * 6-pixel glyphs and gap 1 gives 14, and a null text gives 0.
     */
    public static int measureTextWidth(Graphics graphics, String text, int gap) {
        if (text == null) {
            return 0;
        } else {
            int rowHeight = GameMain.glyphRows + 2;

            int totalWidth = 0;
            for (int i = 0; i < text.length(); i++) {
                int width = GameMain.measureChar(text.charAt(i));
                int skip = parseMarkup(text, 0, width, rowHeight, i);
                if (skip != 0) {
                    i += skip - 1;
                } else {
                    totalWidth += width + gap;
                }
            }

            return totalWidth;
        }
    }

    /**
     * Lays the text out across boxWidth - 2 pixels and returns the number of rows it takes,
     * counting '|' breaks. Null returns -1 and an empty string returns 1. For example, boxWidth 30
     * leaves 28, so 12-pixel glyphs fit two to a row. Five glyphs wrap before the third and the
     * fifth, which makes 2 wraps and a result of 3.
     */
    public static int countTextLines(Graphics graphics, String text, int boxX, int boxY, int boxWidth) {
        if (text == null) {
            return -1;
        } else {
            textColor = 0;
            remainWidth = boxWidth - 2;
            remainHeight = 0;

            int rowHeight = GameMain.glyphRows + 2;
            int margin = 2;
            int rowY = boxY + margin;

            int columnX = boxX + margin;
            for (int i = 0; i < text.length(); i++) {
                int charWidth = GameMain.measureChar(text.charAt(i));
                int skip = parseMarkup(text, 0, charWidth, rowHeight, i);
                if (skip != 0) {
                    i += skip - 1;
                } else {
                    // Wrapping resets the width budget, so one wide glyph can make a row on its
                    // own even if it is wider than the box.
                    if (remainWidth < charWidth) {
                        remainHeight++;
                        remainWidth = boxWidth - 2;
                        columnX = boxX + margin;
                        rowY += rowHeight + margin;
                    }

                    columnX += charWidth;
                    remainWidth -= charWidth;
                }
            }

            return remainHeight + 1;
        }
    }

    /**
     * Note the order of the parameters: boxY comes before boxX, and clipHeight is the lowest y at
     * which glyphs are still drawn. No markup is parsed here, so '|' and '#' are drawn as ordinary
     * glyphs. The method returns minus the pixels taken by the wraps; for example, 3 wraps with
     * glyphRows 12 give -48.
     */
    public static int drawTextLines(Graphics graphics, String text, int boxY, int boxX, int clipHeight, int boxWidth) {
        if (text == null) {
            return -1;
        } else {
            // This writes the shared colour, so later callers that do not set textColor themselves
            // inherit white.
            textColor = 0xffffff;
            int rowHeight = GameMain.glyphRows + 2;
            remainWidth = boxWidth - 2;
            remainHeight = 0;

            int rowY = boxY;
            int margin = 2;
            rowY += margin;

            int columnX = boxX + margin;
            for (int i = 0; i < text.length(); i++) {
                int columnWidth = GameMain.measureChar(text.charAt(i));
                if (remainWidth < columnWidth) {
                    remainHeight -= rowHeight + margin;
                    remainWidth = boxWidth - 2;
                    columnX = boxX + margin;
                    rowY += rowHeight + margin;
                }

                // scrollTextUp passes 0 here, so rows that have scrolled above the top edge are
                // skipped and not drawn.
                if (rowY >= clipHeight) {
                    graphics.setColor(textColor);
                    GameMain.drawChar(graphics, text.charAt(i), columnX, rowY);
                }

                columnX += columnWidth;
                remainWidth -= columnWidth;
            }

            return remainHeight;
        }
    }

    /**
     * lineOffset is a count of lines. The text starts that many row pitches (glyphRows + 4)
     * higher, and the space budget grows by the same amount, so later lines scroll into view.
     * Glyphs that land above boxY are skipped. Returns -1 as soon as a glyph's row no longer fits,
     * otherwise the height left over.
     */
    public static int drawShadowedText(Graphics graphics, String text, int lineOffset, int boxX, int boxY, int boxWidth, int clipHeight) {
        if (text == null) {
            return -1;
        } else {
            int rowHeight = GameMain.glyphRows + 2;
            int margin = 2;
            remainWidth = boxWidth - 6;
            // For example, with glyphRows 12 (pitch 16), clipHeight 70 and lineOffset 0, the
            // budget is 68. It drops to 52, 36 and 20 as rows wrap, and on the fifth row it would
            // be 4, which ends the method with -1. So four rows are drawn.
            remainHeight = clipHeight + (rowHeight + margin) * lineOffset - 2;
            int columnX = boxX + margin;
            // With lineOffset 2, drawing starts 32 pixels above boxY plus 2. The first two rows
            // then fail the rowY >= boxY test and are laid out but not drawn.
            int rowY = boxY - lineOffset * (rowHeight + margin) + 2;
            for (int i = 0; i < text.length(); i++) {
                int charWidth = GameMain.measureChar(text.charAt(i));
                int skip = parseMarkup(text, 0, charWidth, rowHeight, i);
                if (skip != 0) {
                    i += skip - 1;
                } else {
                    if (remainWidth < charWidth) {
                        remainHeight -= rowHeight + margin;
                        remainWidth = boxWidth - 6;
                        columnX = boxX + margin;
                        rowY += rowHeight + margin;
                    }

                    // The test runs after any wrap and before drawing, so the first glyph of a row
                    // that does not fit is never drawn and the method stops partway through the
                    // string.
                    if (remainHeight <= rowHeight) {
                        return -1;
                    }

                    // textColor goes one pixel down and to the right first, then shadowColor is
                    // drawn over it at the glyph's own position.
                    if (rowY >= boxY) {
                        graphics.setColor(textColor);
                        GameMain.drawChar(graphics, text.charAt(i), columnX + 1, rowY + 1);
                        graphics.setColor(shadowColor);
                        GameMain.drawChar(graphics, text.charAt(i), columnX, rowY);
                    }

                    columnX += charWidth;
                    remainWidth -= charWidth;
                }
            }

            return remainHeight;
        }
    }

    public static void init() {
    }

    /**
     * Places a particle at a random x across the whole screen and 10 plus randomUpTo(13) pixels
     * below fireTop, with sprite frame 0. It drifts sideways by randomInRange(-1, 1) and rises by
     * 1 or 2 pixels per frame, chosen by a coin flip.
     */
    private static void resetParticle(int index) {
        particles[index][0] = GameHelper.randomUpTo(GameCanvas.screenWidth);
        particles[index][1] = GameHelper.randomUpTo(3 * 2 + 7) + 10;
        particles[index][2] = 0;
        particles[index][3] = GameHelper.randomInRange(-1, 1);
        particles[index][4] = GameHelper.randomUpTo(2) == 0 ? -2 : -1;
    }

    /**
     * Every buffer is built only once and kept across calls, so the palette and the particles
     * survive returning to the menu. coolingThreshold replaces fireThreshold on every call. Any
     * rows value other than 40 makes a new fireBuffer, but it is still 40 rows tall.
     */
    public static void initFireEffect(int rows, int coolingThreshold) {
        if (sparkImage == null) {
            sparkImage = GameMain.loadImage("/u_xing.png");
        }

        fireThreshold = coolingThreshold;
        if (fireBuffer == null || 40 != rows) {
            int[] dims = new int[]{fireWidth, 40};
            // Array.newInstance with {fireWidth, 40} makes int[fireWidth][40], so the first index
            // is the column. This matches the [c][r] reads in runTitleMenu.
            fireBuffer = (int[][]) Array.newInstance(Integer.TYPE, dims);
        }

        if (firePixels == null) {
            // Only 34 of the 40 rows are turned into pixels. The bottom six are seed and working
            // rows and never appear on screen.
            firePixels = new int[fireWidth * 34];
        }

        if (particles == null) {
            int[] dims = new int[]{particleCount, 5};
            particles = (int[][]) Array.newInstance(Integer.TYPE, dims);

            // Each particle gets a random start here, so they do not all rise from the same point.
            for (int j = 0; j < particles.length; j++) {
                resetParticle(j);
            }
        }

        if (firePalette == null) {
            // The heat-to-colour table, built from seven bands of ten entries, 0 to 69. Within a
            // band, the colour parts come from the offset into the band. For example, i = 13 in
            // the second band gives packColor(255, 218, 70, 3).
            firePalette = new int[256];

            int i;
            for (i = 0 * 10; i < 0 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(i * 25, i + 204, i + 39, 0);
            }

            for (i = 1 * 10; i < 1 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(255, 212 + (i - 1 * 10) * 2, 52 + (i - 1 * 10) * 6, i / 5 + 1);
            }

            for (i = 2 * 10; i < 2 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(255, 236 + (i - 2 * 10) / 3, 111 + (i - 2 * 10) * 2, 3);
            }

            for (i = 3 * 10; i < 3 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(255, 240 + (i - 3 * 10) / 2, 134 + (i - 3 * 10) * 3, 3);
            }

            for (i = 4 * 10; i < 4 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(255, 244 + (i - 4 * 10) / 3, 165 + (i - 4 * 10) * 3, 3);
            }

            for (i = 5 * 10; i < 5 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(255, 248 + (i - 5 * 10) / 3, 196 + (i - 5 * 10) * 3, 3);
            }

            for (i = 6 * 10; i < 6 * 10 + 10; i++) {
                firePalette[i] = GameHelper.packColor(255, 252 + (i - 6 * 10) / 3, 226 + (i - 6 * 10) * 2, 3 + (i - 6 * 10) / 3);
            }

            // Entries 106 to 255 all get the same packColor(255, 255, 255, 255). Entries 70 to 105
            // are never written and keep the 0 they got when the array was created.
            for (i = 106; i < 256; i++) {
                firePalette[i] = GameHelper.packColor(255, 255, 255, 255);
            }

        }
    }

    /**
     * Moves one particle and draws it, choosing the sprite frame by height. Past 80 pixels above
     * fireTop the particle is reset. Past 60 it uses frame 3. Past 30 it has a half chance each
     * frame of picking frame 1 or 2, and past 10 a one-third chance of frame 0 or 1. The threshold
     * tests read y before this frame's move, and a particle that is reset still moves and is drawn
     * in the same call.
     */
    private static void updateParticle(int index, Image sprite) {
        if (particles[index][1] < -80) {
            resetParticle(index);
        } else if (particles[index][1] < -60) {
            particles[index][2] = 3;
        } else if (particles[index][1] < -30) {
            if (GameHelper.randomUpTo(2) == 0) {
                particles[index][2] = GameHelper.randomUpTo(2) + 1;
            }
        } else if (particles[index][1] < -10 && GameHelper.randomUpTo(3) == 0) {
            particles[index][2] = GameHelper.randomUpTo(2);
        }

        if (GameHelper.randomUpTo(8) == 0) {
            // Once the multiplier gives 0, the sideways step stays 0, because later products are
            // also 0 until resetParticle sets a new one.
            particles[index][3] *= GameHelper.randomInRange(0, 1);
        }

        particles[index][0] += particles[index][3];
        particles[index][1] += particles[index][4];
        // Copies the 5x5 frame at source x frame * 5 and draws it at (x, fireTop + y) in the
        // display buffer.
        GameMain.display.drawRegionToBuffer(sprite, particles[index][2] * 5, 0, 5, 5, 0, particles[index][0] + 0, fireTop + particles[index][1], 0);
    }

    /**
     * vertical == 1 lays the text out in vertical columns that run right to left. It starts at x
     * drawX + canvasWidth - charWidth, and each column moves one charWidth left. Any other value
     * uses normal left-to-right rows. When a page fills, it shows the frame, waits for a key
     * release, redraws the level and starts again at the top.
     */
    public static void drawPagedText(Level level, Graphics graphics, String text, int style, int vertical, int drawX, int drawY, int canvasWidth, int canvasHeight, int charWidth, int rowHeight) {
        if (text == null) {
            return;
        }

        // The height check runs first. The width check reads text.charAt(0), so the text must not
        // be empty or it throws StringIndexOutOfBoundsException.
        if (canvasHeight < GameMain.glyphRows) {
            System.out.println("Error: not enough HEIGHT to draw.");
            return;
        }

        if (canvasWidth < GameMain.measureChar(text.charAt(0))) {
            System.out.println("Error: not enough WIDTH to draw.");
            return;
        }

        // charWidth and rowHeight are fixed cell sizes from the caller; no glyph is measured here.
        // Both budgets start at the full canvas.
        textColor = 0;
        remainWidth = canvasWidth;
        remainHeight = canvasHeight;
        int cursorX = 0;
        int cursorY = 0;
        cursorX = drawX;
        // 竖排时从右侧开始
        if (vertical == 1) {
            cursorX += canvasWidth - charWidth;
        }

        cursorY = drawY;
        for (int i = 0; i < text.length(); i++) {
            int skip = parseMarkup(text, vertical, charWidth, rowHeight, i);
            if (skip != 0) {
                i += skip - 1;
            } else {
                if (vertical == 0) {
                    // Horizontal wrap: the cell goes to the start of the next row and the row's
                    // height is taken from the page budget.
                    if (remainWidth < charWidth) {
                        remainHeight -= rowHeight;
                        remainWidth = canvasWidth;
                        cursorY += rowHeight;
                        cursorX = drawX;
                    }

                    // For example, with canvasHeight 40 and rowHeight 16, the first row has 40 and
                    // the second 24. After the next wrap 8 is left, which is under 16, so the page
                    // turns after two rows. level.render repaints the background before the next
                    // page begins at the top left.
                    if (remainHeight < rowHeight) {
                        GameMain.display.flushFrame();
                        GameMain.waitForKeyRelease();
                        level.render(graphics);
                        remainHeight = canvasHeight;
                        remainWidth = canvasWidth;
                        cursorY = drawY;
                        cursorX = drawX;
                    }
                } else {
                    // In vertical mode a column ends when its height runs out, and the next column
                    // starts one charWidth to the left, back at drawY.
                    if (remainHeight < rowHeight) {
                        remainWidth -= charWidth;
                        remainHeight = canvasHeight;
                        cursorX -= charWidth;
                        cursorY = drawY;
                    }

                    // When no column width is left, the page turns the same way as in horizontal
                    // mode, and the new page starts again at the rightmost column.
                    if (remainWidth < charWidth) {
                        GameMain.display.flushFrame();
                        GameMain.waitForKeyRelease();
                        level.render(graphics);
                        remainHeight = canvasHeight;
                        remainWidth = canvasWidth;
                        cursorX = drawX + canvasWidth - charWidth;
                        cursorY = drawY;
                    }
                }

                if (0 == 0) {
                    // Reveals each glyph in three flushed steps, with the clip growing from a
                    // third to a half to the full cell plus 2. For example, charWidth 12 gives
                    // clip widths 4, 7 and 14. The 120 ms pause follows each glyph.
                    for (int v = 3; v > 0; v--) {
                        GameCanvas.saveAndClip(graphics, cursorX, cursorY, (charWidth + 2) / v, (rowHeight + 2) / v);
                        graphics.setColor(shadowColor);
                        GameMain.drawChar(graphics, text.charAt(i), cursorX + 1, cursorY + 1);
                        graphics.setColor(textColor);
                        GameMain.drawChar(graphics, text.charAt(i), cursorX, cursorY);
                        GameCanvas.restoreClip(graphics);
                        GameMain.display.flushFrame();
                    }

                    GameMain.sleepMillis(120);
                } else {
                    graphics.setColor(shadowColor);
                    GameMain.drawChar(graphics, text.charAt(i), cursorX + 1, cursorY + 1);
                    graphics.setColor(textColor);
                    GameMain.drawChar(graphics, text.charAt(i), cursorX, cursorY);
                }

                // The cursor and budget move along the writing direction: right across a row, or
                // down within a column.
                if (vertical == 0) {
                    cursorX += charWidth;
                    remainWidth -= charWidth;
                } else {
                    cursorY += rowHeight;
                    remainHeight -= rowHeight;
                }
            }
        }

        // The last page, even a partly filled one, stays on screen until a key release.
        GameMain.display.flushFrame();
        GameMain.waitForKeyRelease();
    }

    /**
     * Runs the intro: a load bar, then a fade-in of CG1.png, then story lines that scroll and fade
     * out. The left soft key clears notSkipped and skips everything that is left.
     */
    public static void playIntro(Graphics graphics) {
        int progress = 0;
        // Progress goes up in steps of 6, so refreshDisplay is called 17 times, and the last call
        // gets 102.
        while (progress < 100) {
            progress += 6;
            GameMain.refreshDisplay(progress);
        }

        Image introImage = GameMain.loadImage("/CG1.png");

        // One band of screenWidth x 10 opaque black pixels in ARGB. It is drawn 32 times, one
        // below another, so a single array covers the whole mask.
        int[] maskPixels = new int[GameCanvas.screenWidth * 10];// 遮罩像素
        for (int i = 0; i < maskPixels.length; i++) {// 初始化为不透明黑色
            maskPixels[i] = 0xff000000;
        }

        boolean fadingIn = true;
        boolean notSkipped = true;
        int alpha;

        // 淡入
        while (fadingIn && notSkipped) {
            GameCanvas.updateKeys();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, 190 - 5);
            graphics.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);

            for (int i = 0; i < 32; i++) {
                // drawRGB with processAlpha true blends the band over the picture. A lower alpha
                // therefore shows more of the image.
                graphics.drawRGB(maskPixels, 0, GameCanvas.screenWidth, 0, i * 10, GameCanvas.screenWidth, 10, true);
            }

            for (int i = 0; i < maskPixels.length; i++) {
                // Each frame takes 4 off every pixel's alpha byte. Starting from 255, it falls
                // below 10 after 62 frames, at 7, and that ends the fade-in.
                maskPixels[i] -= (4 << 24);
            }
            // The shift is signed, so alpha bytes of 128 or more come out negative. Adding 256
            // brings them back to 0..255; for example, -1 becomes 255.
            alpha = (maskPixels[0] >> 24);
            if (alpha < 0)
                alpha = 256 + alpha;
            if (alpha < 10)
                fadingIn = false;

            GameMain.dialog.drawSkipHint(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The left soft key ends this loop and also clears notSkipped, so the scroll and
            // fade-out loop below never runs.
            if (GameCanvas.isLeftSoftPressed()) {
                fadingIn = false;
                notSkipped = false;
            }
            // Pending releases are applied after the keys are read, and the queue is cleared after
            // the flush. A press therefore counts in only one frame.
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameCanvas.clearKeyQueue();
            GameMain.sleepMillis(80);
        }

        boolean running = true;
        boolean fadeOut = false;
        int tick = 25;
        int scrollY = 0;

        // 滚动故事文字，结束后淡出
        while (running && notSkipped) {
            GameCanvas.updateKeys();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, 190 - 5);
            graphics.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);

            // Text is clipped to the 100-pixel strip starting at y 190, under the picture. The
            // four lines start 100 pixels below the strip's top, 14 apart, and move up with
            // scrollY.
            graphics.setClip(0, 190, GameCanvas.screenWidth, 100);
            graphics.setColor(0xa68e55);
            // On skip this image is released whichever loop was running, since both loops fall
            // through to it.
            GameMain.drawAlignedText(graphics, "\u4e0a\u53e4\uff0c\u4eba\u9b54\u5996\u4ed9\u5e76\u5b58", 40,
                    190 + 100 - scrollY, Graphics.LEFT | Graphics.TOP);
            GameMain.drawAlignedText(graphics, "\u4eba\u4eec\u9971\u53d7\u6b3a\u51cc\u538b\u8feb", 40,
                    190 + 100 + 14 - scrollY, Graphics.LEFT | Graphics.TOP);
            GameMain.drawAlignedText(graphics,
                    "\u4e0d\u582a\u538b\u8feb\u7684\u4eba\u4eec\u594b\u8d77\u53cd\u6297", 40, 190 + 100 + 28 - scrollY,
                    Graphics.LEFT | Graphics.TOP);
            GameMain.drawAlignedText(graphics, "\u5723\u5a74\uff0c\u5c31\u5728\u6b64\u65f6\u964d\u751f\u4e86", 40,
                    190 + 100 + 42 - scrollY, Graphics.LEFT | Graphics.TOP);

            // tick starts at 25, so scrolling begins after 5 frames. scrollY is held at 100 by the
            // add-then-subtract pair. The fade-out starts once scrollY reaches 100 and tick is at
            // least 100.
            tick++;
            if (tick >= 30) {
                scrollY += 5;
            }
            if (scrollY >= 100 && tick >= 100 / 2 + 30 + 20) {
                fadeOut = true;
            }
            if (scrollY >= 100) {
                scrollY -= 5;
            }

            if (fadeOut) {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                for (int i = 0; i < maskPixels.length; i++) {
                    // Alpha rises by 6 each frame and the loop ends above 250. The 32 bands cover
                    // the 320-pixel screen.
                    maskPixels[i] += (6 << 24);
                }

                for (int i = 0; i < 32; i++) {
                    graphics.drawRGB(maskPixels, 0, GameCanvas.screenWidth, 0, i * 10, GameCanvas.screenWidth, 10, true);
                }
                alpha = (maskPixels[0] >> 24);
                if (alpha < 0)
                    alpha = 256 + alpha;
                if (alpha > 250)
                    running = false;
            }

            GameMain.dialog.drawSkipHint(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            if (GameCanvas.isLeftSoftPressed()) {
                running = false;
                notSkipped = false;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameCanvas.clearKeyQueue();
            GameMain.sleepMillis(80);
        }

        GameMain.removeImage("/CG1.png");
    }

    /**
     * 在区域底部左右两侧画软键提示按钮
     */
    public static void drawButtonPair(Graphics graphics, int left, int top, int width, int height,
            boolean drawLeftFrame, boolean drawRightFrame) {
        // Draws the soft-key hints in the bottom corners of the area, at y = top + height -
        // frameH. With softKeysSwapped false, the left frame goes at x = left and the right frame
        // at left + width - frameW. For example, a width of 240 and an 80-pixel image put them at
        // 0 and 200.
        if (buttonImage == null) {
            buttonImage = GameMain.loadImage("/button.png");          //加载提示按钮的图片
        }

        // button.png holds two frames side by side. The left half goes in one bottom corner and
        // the right half in the other, and softKeysSwapped chooses which corner gets which. The
        // drawLeftFrame and drawRightFrame flags only choose which frame is drawn; they do not
        // flip it.
        int frameW = buttonImage.getWidth() / 2;                        //图片左右各一帧
        int frameH = buttonImage.getHeight();
        if (drawLeftFrame) {
            GameMain.display.drawRegionToBuffer(buttonImage, 0, 0, frameW, frameH,
                    GameCanvas.boolsToIndex(false, false),
                    left + (GameCanvas.softKeysSwapped ? (width - frameW) : 0), top + height - frameH, 0);
        }

        if (drawRightFrame) {
            GameMain.display.drawRegionToBuffer(buttonImage, frameW, 0, frameW, frameH,
                    GameCanvas.boolsToIndex(false, false),
                    left + (GameCanvas.softKeysSwapped ? 0 : (width - frameW)), top + height - frameH,
                    0);
        }
    }

    /**
     * Shows one line of text in a fixed 176-pixel band at y 120, then waits pauseMs. The text is
     * centred on the whole screen using its summed glyph widths. For example, screenWidth 240 and
     * textWidth 60 put it at x 90. The text is drawn on GameMain.graphics through drawShadowedText
     * with a 70-pixel budget, and the clip is set on g.
     */
    public static void showBannerText(Graphics g, String content, int waitUnits)
    {

        pauseMs = waitUnits * 80;
        int textWidth = 0;
        // Every character is measured here, markers included, so a '#RRGGBB' marker adds the
        // widths of seven glyphs.
        for (int i = 0; i < content.length(); i++)
        {
            // 计算字符宽度
            textWidth = GameMain.measureChar(content.charAt(i)) + textWidth;
        }
        g.setClip(0, 120, 176, 20);
        TaskScreen.drawHighlightFrame(g, TaskScreen.originX, 120, 176, 30, true);

        MenuScreen.drawShadowedText(GameMain.graphics,
                content, 0, 0 + (GameCanvas.screenWidth - textWidth) / 2,
                120 + 5, 176, 70);

        GameMain.display.flushFrame();
        GameMain.waitUntil(pauseMs);
    }

    /**
     * Sizes the box from a rough 12 pixels per character plus 30, kept between 50 and the screen
     * width, and centres a box 34 pixels high. For example, 5 characters give 90, and 20
     * characters give 270, which is cut to the screen width. It then flushes, pauses 50 ms, resets
     * the keys and waits pauseMs.
     */
    public static void showMessage(Graphics graphics, String text, int waitUnits) {
        textColor = 0xffffff;
        pauseMs = waitUnits * 80;

        int maxWidth = GameHelper.clamp(text.length() * 12 + 30, 50, GameCanvas.screenWidth);

        int height = 17 * 2;

        drawImageLabelCentered(graphics, null, text,
                (GameCanvas.screenWidth - maxWidth) / 2, (GameCanvas.screenHeight -
                height) / 2, maxWidth, height, false);

        GameMain.display.flushFrame();
        GameMain.sleepMillis(50);
        GameCanvas.resetKeys();
        GameMain.waitUntil(pauseMs);
    }


    /**
     * 在对话框中逐字显示文字，写满后翻页
     */
    public static void showDialog(Graphics graphics, String text, int waitUnits, int boxLeft, int boxTop,
            int boxW, int boxH, int boxLineSpacing) {

        // The clip is set before the checks, so even an early return leaves it on the box. The
        // width check reads charAt(0), so the text must not be empty.
        graphics.setClip(boxLeft, boxTop, boxW, boxH);
        if (text == null) {
            return;
        }

        if (boxH < GameMain.glyphRows) {
            System.out.println("Error: not enough HEIGHT to draw.");
            return;
        }

        if (boxW < GameMain.measureChar(text.charAt(0))) {
            System.out.println("Error: not enough WIDTH to draw.");
            return;
        }

        textColor = 0x46aeaa;
        pauseMs = waitUnits * 80;

        //先画盒子
        TaskScreen.drawHighlightFrame(graphics, boxLeft, boxTop, boxW, boxH, true, boxLineSpacing);

        int cursorX = 0;
        int cursorY = 0;
        int colWidth = 0;

        // The glyphs are inset by 4 on both the left and the top. The width budget leaves 4 pixels
        // for the border.
        remainWidth = boxW - 4;
        remainHeight = boxH;
        int rowHeight = GameMain.glyphRows + 2;
        cursorY = boxTop + 4; // 离上面一点距离
        cursorX = boxLeft + 2 + 2;// 离左边一点距离

        //然后往盒子里写文字
        boolean skipReveal = false;
        for (int i = 0; i < text.length(); i++)
        {
            GameCanvas.updateKeys();
            // 按键后不再逐字动画
            if (GameCanvas.wasAnyKeyPressed())
            {
                skipReveal = true;
            }
            colWidth = GameMain.measureChar(text.charAt(i));
            //遇到“|”时换行
            int skip = parseMarkup(text, 0, colWidth, rowHeight, i);
            if (skip != 0) {
                i = skip - 1 + i;
            } else
            {
                // The fit test uses the glyph width alone, while the cursor advances width + 2.
                // For example, with boxW 100 the budget is 96 and 12-pixel glyphs take 14 each.
                // After six glyphs 12 is left, the seventh still fits, and the eighth wraps, so
                // each row holds seven.
                if (remainWidth < colWidth)
                {
                    remainHeight -= rowHeight;
                    remainWidth = boxW - 4;
                    cursorX = boxLeft + 2 + 2;
                    cursorY += rowHeight;
                }
                //盒子写满时等待后翻页
                if (remainHeight <= rowHeight)
                {
                    GameMain.display.flushFrame();
                    GameMain.waitUntil(pauseMs);
                    TaskScreen.drawHighlightFrame(graphics, boxLeft, boxTop, boxW, boxH, true, boxLineSpacing);
                    graphics.setClip(boxLeft, boxTop, boxW, boxH);
                    remainHeight = boxH;
                    remainWidth = boxW - 4;
                    cursorY = boxTop + 4;
                    cursorX = boxLeft + 2 + 2;

                    skipReveal = false;
                }

                if (skipReveal == false)
                {
                    for (int t = 3; t > 0; t--)
                    {
                        // Reveals the glyph in three flushed steps. The clip grows in width and in
                        // height, (rowHeight + 6) / t + 4, and 80 ms passes before the next glyph.
                        GameCanvas.saveAndClip(graphics, cursorX, cursorY, (colWidth + 2) / t, (rowHeight + 6) / t + 4);
                        graphics.setColor(MenuScreen.textColor);
                        GameMain.drawChar(graphics, text.charAt(i), cursorX, cursorY);

                        GameCanvas.restoreClip(graphics);

                        GameMain.display.flushFrame();
                    }

                    GameMain.sleepMillis(80);
                } else {

                    // Instant mode draws the whole cell without flushing or pausing, so the rest
                    // of the page appears at the next flush.
                    GameCanvas.saveAndClip(graphics, cursorX, cursorY, (colWidth + 2), (rowHeight + 4));
                    graphics.setColor(MenuScreen.textColor);
                    GameMain.drawChar(graphics, text.charAt(i), cursorX, cursorY);
                    GameCanvas.restoreClip(graphics);

                }
                cursorX += colWidth + 2;
                remainWidth -= (colWidth + 2);
            }
        }

        // After the last glyph the keys are reset, then a 50 ms pause and the pauseMs wait keep
        // the final page on screen.
        GameMain.display.flushFrame();

        GameCanvas.resetKeys();
        GameMain.sleepMillis(50);
        GameMain.waitUntil(pauseMs);
    }

    /**
     * Sizes the box from measureTextWidth with a gap of 1, the same 1-pixel advance drawImageLabel
     * uses, plus a 15-pixel margin on each side. The width is kept between 50 and the screen
     * width, and a box 34 pixels high is centred. For example, a 60-pixel text gives a 90-pixel
     * box.
     */
    public static void showTimedMessage(Graphics graphics, String text, int waitUnits,
            boolean someCondition) {
        textColor = 0xffffff;
        pauseMs = waitUnits * 80;

        int minWidth = 0;

        int maxWidth = measureTextWidth(graphics, text, 1);
        maxWidth += 15 * 2;

        minWidth = 50;

        maxWidth = GameHelper.clamp(maxWidth, minWidth, GameCanvas.screenWidth);

        int height = 17 * 2;

        drawImageLabel(graphics, null, text, (GameCanvas.screenWidth - maxWidth) / 2,
                (GameCanvas.screenHeight - height) / 2, maxWidth, height);

        GameMain.display.flushFrame();
        GameMain.sleepMillis(50);
        GameCanvas.resetKeys();
        GameMain.waitUntil(pauseMs);
    }

    /**
     * Splits the text at '|' and at screenWidth - 20 pixels, then shows it one page at a time in a
     * one-column option grid with no focus. For example, with screenHeight 320 and glyphRows 12 a
     * page holds 306 / 14 = 21 lines, matching the rows drawOptionGrid fits in the same height.
     */
    public static void showScrollableText(Graphics graphics, String text, boolean someCondition) {
        String[] lines = GameHelper.splitText(text , '|', (GameCanvas.screenWidth - 10) - 10);

        int maxLines = (GameCanvas.screenHeight - 10 - 4) / (GameMain.glyphRows + 2);
        boolean stopScrolling = false;
        int currentPage = 0;

        while (!stopScrolling)
        {
            GameCanvas.updateKeys();
            drawOptionGrid(graphics, null, lines, 0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight, (currentPage) * maxLines, -1, 1, 0, false);

            drawButtonPair(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,true,true);

            // isKeyTyped(1) moves back a page and isKeyTyped(16) moves forward. The page stays
            // within 0 and (lines.length - 1) / maxLines; for example, 45 lines give pages 0 to 2.
            // The left soft key or the menu key leaves.
            if (GameCanvas.isKeyTyped(1))
            {
                currentPage = Math.max(currentPage - 1, 0);
            } else if (GameCanvas.isKeyTyped(16)) {
                currentPage = Math.min(currentPage + 1, (lines.length - 1) / maxLines);
            } else if (GameCanvas.isLeftSoftPressed()) {
                stopScrolling = true;
            } else if (GameCanvas.isMenuPressed()) {
                stopScrolling = true;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60);
        }
    }

    /**
     * Centres an optional icon and the label in the box, horizontally by their combined width and
     * vertically each by its own height. For example, with height 34 and glyphRows 12, the text
     * row is 14 high and the text starts at top + 11. An arrow bar is drawn first across the width
     * at top + 5.
     */
    public static void drawImageLabel(Graphics graphics, Image icon, String label, int left, int top, int width,
            int height) {
        graphics.setClip(left, top, width, height);
        GameMain.dialog.drawArrowBar(graphics, left, top + 5, width , true);

        int iconW = 0;
        int iconH = 0;
        if (icon != null) {
            iconW = icon.getWidth() + 2;
            iconH = icon.getHeight();
        }

        // The width comes from measureTextWidth with a gap of 1, matching the charWidth + 1
        // advance below, so the text block is centred.
        int labelW = iconW + measureTextWidth(graphics, label, 1);
        int labelH = GameMain.glyphRows + 2;
        int cursorX = left + (width - labelW) / 2;
        int centerY = top;
        int imageY = centerY + (height - iconH) / 2;
        int textY = centerY + (height - labelH) / 2 + 1;
        if (icon != null) {
            graphics.drawImage(icon, cursorX, imageY, 0);
            cursorX += 2;
        }
        if (label != null) {
            for (int i = 0; i < label.length(); i++) {
                int charWidth = GameMain.measureChar(label.charAt(i));
                // Markers are parsed while drawing, so a '#' switches textColor for the glyphs
                // after it.
                int skip = parseMarkup(label, 0, charWidth, labelH, i);
                if (skip != 0) {
                    i += skip - 1;
                } else {
                    graphics.setColor(textColor);
                    GameMain.drawChar(graphics, label.charAt(i), cursorX, textY);
                    cursorX += charWidth + 1;
                }
            }
        }
    }

    /**
     * 按固定字宽12居中绘制标签
     */
    public static void drawImageLabelCentered(Graphics graphics, Image icon, String label, int left, int top, int width,
            int height,boolean addBackground) {
        // Same layout as drawImageLabel, but every character counts as 12 pixels wide whatever its
        // real width. label must not be null, because label.length() is read to compute labelW.
        // The cursor advances 13 per glyph.
        graphics.setClip(left, top, width, height);
        GameMain.dialog.drawArrowBar(graphics, left, top + 5, width , true);
        int iconW = 0;
        int iconH = 0;
        if (icon != null) {
            iconW = icon.getWidth() + 2;
            iconH = icon.getHeight();
        }

        int labelW = iconW + label.length() * 12;
        int labelH = GameMain.glyphRows + 2;
        int cursorX = left + (width - labelW) / 2;
        int centerY = top;
        int imageY = centerY + (height - iconH) / 2;
        int textY = centerY + (height - labelH) / 2 + 1;
        if (icon != null) {
            graphics.drawImage(icon, cursorX, imageY, 0);
            cursorX += 2;
        }
        if (label != null) {
            for (int i = 0; i < label.length(); i++) {
                int skip = parseMarkup(label, 0, 12, labelH, i);
                if (skip != 0) {
                    i += skip - 1;
                } else {
                    graphics.setColor(textColor);
                    GameMain.drawChar(graphics, label.charAt(i), cursorX, textY);
                    cursorX += 12 + 1;
                }
            }
        }
    }

    /**
     * Lays items, each an icon and/or a label, out in rows of columnsPerPage inside a framed box
     * and shows one page of them. Below the frame comes a focus highlight, then a page arrow at
     * the top and bottom when there are items before or after. icons sets the item count when it
     * is given; otherwise labels does. layoutMode 1 uses fixed columns, 2 centres each row, and
     * any other value aligns left. Nothing is drawn when both arrays are null.
     */
    public static void drawOptionGrid(Graphics graphics, Image[] icons, String[] labels, int left, int top, int width,
            int height, int startIndex, int focusIndex, int columnsPerPage, int layoutMode, boolean highlightEnabled) {
        if (icons == null && labels == null) {
            return;
        }

        TaskScreen.drawHighlightFrame(graphics, left, top, width, height, true);
        graphics.setClip(left, top, width, height);

        int itemCount = 0;
        if (icons != null) {
            itemCount = icons.length;
        } else {
            itemCount = labels.length;
        }

        if (columnsPerPage > itemCount) {
            columnsPerPage = itemCount;
        }

        int[] columnWidths = new int[itemCount];
        int rowHeight = 0;

        if (labels != null) {
            rowHeight = GameMain.glyphRows + 2;
        }

        for (int i = 0; i < itemCount; i++) {
            // An item's width is its icon plus a 2-pixel gap, plus its label width. With no
            // labels, the -2 takes back that gap. The row height is the tallest of the text line
            // and the icons.
            columnWidths[i] += icons != null ? icons[i].getWidth() + 2 : 0;
            columnWidths[i] += labels != null ? measureTextWidth(graphics, labels[i], 0) : -2;
            if ((icons != null ? icons[i].getHeight() : 0) > rowHeight) {
                rowHeight = icons != null ? icons[i].getHeight() : 0;
            }
        }

        int baseX = left + 5;
        int baseY = top + 5;
        baseX += 2;
        baseY += 2;

        // The frame and padding take 14 pixels. For example, a height of 320 with 14-pixel rows
        // shows 21 rows.
        int rowsVisible = (height - 5 * 2 - 2 * 2) / rowHeight;
        if (rowsVisible <= 0) {
            System.out.println("Error: not enough HEIGHT to draw.");
            return;
        }

        boolean hasFocus = focusIndex > -1;
        int pageStart = startIndex;
        if (pageStart < 0) {
            pageStart = 0;
        }

        // The start is limited to itemCount / pageSize * pageSize. For example, 25 items with 10
        // per page allow at most 20, and a startIndex of 30 becomes 20.
        if (pageStart > itemCount / (columnsPerPage * rowsVisible) * columnsPerPage * rowsVisible) {
            pageStart = itemCount / (columnsPerPage * rowsVisible) * columnsPerPage * rowsVisible;
        }

        // 起始项为-1时按焦点项所在页显示
        if (startIndex == -1 && hasFocus) {
            // With startIndex -1 and a focus, the page holding the focus is shown. For example,
            // focus 13 with 10 per page starts at 10.
            pageStart = focusIndex / (columnsPerPage * rowsVisible) * columnsPerPage * rowsVisible;
        }

        // Each column gets an equal share of the inner width. For example, a width of 240 with 3
        // columns gives 76.
        int colAlloc = (width - 5 * 2) / columnsPerPage;
        int drawGap = 5;
        textColor = 0;
        for (int k = 0; k < rowsVisible; k++) {
            int itemsWidth = 0;
            // Sums the row's item widths with 5-pixel gaps between them. layoutMode 2 uses the
            // total to centre the row.
            for (int i = k * columnsPerPage + pageStart; i < k * columnsPerPage + pageStart + columnsPerPage
                    && i < itemCount; i++) {
                itemsWidth += columnWidths[i];
                if (i != k * columnsPerPage + pageStart) {
                    itemsWidth += 5;
                }
            }

            int drawX = 0;
            if (layoutMode == 1) {
                // Only the row's first item is centred in its column. The items after it step
                // colAlloc from it, so they keep the same offset inside their own columns.
                drawX += baseX + (colAlloc - columnWidths[k * columnsPerPage + pageStart]) / 2;
                drawGap = colAlloc;
            } else {
                drawX = layoutMode == 2 ? left + (width - itemsWidth) / 2 : baseX;
            }

            boolean exitOuter = false;
            for (int i = k * columnsPerPage + pageStart; i < k * columnsPerPage + pageStart + columnsPerPage; i++) {
                if (i >= itemCount) {
                    exitOuter = true;
                    break;
                }

                // If item being drawn matches the choice index, draw an option indicator behind it.
                if (focusIndex == i && highlightEnabled) {
                    // The black outline sits 2 pixels outside the item and the selectColor fill 1
                    // pixel outside, so the outline shows as a border around the fill.
                    graphics.setColor(0x000000);
                    graphics.drawRect(drawX - 1-1, baseY - 1-1,
                            columnWidths[i] + 1+2, rowHeight + 1+2);
                    graphics.setColor(selectColor);
                    graphics.fillRect(drawX - 1, baseY - 1, columnWidths[i] + 1+1, rowHeight + 1+1);
                }
                int labelX = drawX;
                if (icons != null) {
                    graphics.drawImage(icons[i], labelX, baseY, 0);
                    labelX += icons[i].getWidth() + 2;
                }

                if (labels != null) {
                    if (focusIndex == i) {
                        // The focused label is drawn in focusColor even when highlightEnabled is
                        // false. All other labels use textColor, which is set to 0 above.
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(textColor);
                    }

                    GameMain.drawAlignedText(graphics, labels[i], labelX, baseY, 0);
                    labelX += measureTextWidth(graphics, labels[i], 0);
                } else {
                    // With no label, the 2-pixel gap after the icon is taken back, so the next
                    // item starts 5 pixels after the icon.
                    labelX -= 2;
                }

                if (layoutMode == 1) {
                    drawX = drawX + drawGap;
                } else {
                    drawX = labelX + drawGap;
                }

            }

            // After a row where the items ran out, no more rows are laid out.
            baseY += rowHeight;
            if (exitOuter) {
                break;
            }

        }

        // The arrows go by the caller's startIndex. For example, with 25 items, 10 per page and
        // startIndex 10, both are drawn, since 10 > 0 and 10 + 10 < 25.
        drawArrows(graphics, left, top, width, height, startIndex > 0, rowsVisible * columnsPerPage + startIndex < itemCount);
    }

    /**
     * Shows a confirm dialog with promptText followed by GameHelper.smsPriceTexts[price]. If the
     * player confirms, it returns GameHelper.checkPurchase(price); otherwise it returns false
     * without calling it.
     */
    public static boolean hasSave(String promptText, int price) {
        StringBuffer message = new StringBuffer();
        message.append(promptText).append(GameHelper.smsPriceTexts[price]);
        boolean confirmAction = showConfirm(GameMain.graphics, message.toString());
        if (confirmAction) {
            return GameHelper.checkPurchase(price);
        } else
            return false;
    }

    /**
     * Runs the title screen until an action ends it. Each frame draws the cover, steps the fire,
     * draws it and the particles, shows the selected option from menu.png, animates the hearts and
     * the logo, then handles input. The result is true once action 0 has been chosen, even if its
     * confirm was declined, or when action 1 found a save. It is never set back to false, and the
     * actions that open a link and stop the game leave it as it was.
     */
    public static boolean runTitleMenu(Graphics graphics) {
        Image menuImage = GameHelper.loadImage("/menu.png");
        Image coverImage = GameHelper.loadImage("/fengmian.png");
        Image logo = GameHelper.loadImage("/fengmianlogo .png");
        Image heartImage = GameHelper.loadImage("/u_78.png");

        // fireThreshold is passed back in, so the threshold stays at its current value while the
        // buffers are made on the first call.
        initFireEffect(40, fireThreshold);

        boolean running = true;
        int selectedIndex = 0;
        boolean isContinue = false;
        int animationCounter = 0;

        while (running)
        {
            animationCounter++;

            //清除画布
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            GameCanvas.updateKeys();

            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            int r;
            int randomSeed;
            if (fireBuffer == null) {
                int[] dims = new int[]{fireWidth, 40};
                fireBuffer = (int[][]) Array.newInstance(Integer.TYPE, dims);
            }

            // 底行随机种子
            for (r = 0; r < fireWidth; r++) {
                randomSeed = GameHelper.randomUpTo(firePalette.length - 1);
                fireBuffer[r][40 - 1] = randomSeed;
            }

            // 火焰扩散，取周围四点平均
            for (r = 0; r < 39; r++) {
                for (int c = 0; c < fireWidth; c++) {
                    int srcCol = (c - 1 + fireWidth) % fireWidth;
                    int srcRow = (r + 1) % 40;
                    int leftBelow = fireBuffer[srcCol][srcRow];
                    srcCol = c % fireWidth;
                    srcRow = (r + 2) % 40;
                    int twoBelow = fireBuffer[srcCol][srcRow];
                    srcCol = (c + 1) % fireWidth;
                    srcRow = (r + 1) % 40;
                    randomSeed = fireBuffer[srcCol][srcRow];
                    srcCol = c % fireWidth;
                    srcRow = (r + 3) % 40;
                    int threeBelow = fireBuffer[srcCol][srcRow];
                    int heatSum = leftBelow + twoBelow + randomSeed + threeBelow;
                    if (heatSum > fireThreshold) {
                        heatSum -= fireThreshold;
                    }

                    fireBuffer[c][r] = heatSum >> 2;
                    // Only rows 0 to 33 are turned into pixels. Row r is written before rows below
                    // it are updated, so it reads their values from the previous frame.
                    if (r < 34) {
                        firePixels[r * fireWidth + c] = firePalette[fireBuffer[c][r]];
                    }
                }
            }

            int l;
            // The half-width fire image is drawn at x 0 and at x fireWidth to cover the full
            // width.
            for (l = 0; l < 2; l++) {
                GameMain.display.drawRgbToBuffer(firePixels, fireWidth * l + 0, fireTop, fireWidth, 34, true);
            }

            for (l = 0; l < particles.length; l++) {
                updateParticle(l, sparkImage);
            }

            // menu.png stacks 20-pixel rows, one per action code. A 95x20 clip at y 290 shows one
            // row, because the image is shifted up by code * 20. For example, code 3 draws the
            // image at y 230 and shows its rows 60 to 79.
            graphics.setClip((GameCanvas.screenWidth - 95) / 2, 290, 95, 20);
            graphics.drawImage(menuImage, (GameCanvas.screenWidth - 95) / 2, 290 - (menuOptions[selectedIndex]) * 20,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // Every fourth frame the two hearts sit one pixel closer to the menu. For example,
            // with screenWidth 240 and a 10-pixel heart, they sit at x 58 and 172 on those frames
            // and at 57 and 173 on the others. The right heart uses boolsToIndex(true, false) as
            // its transform.
            if(animationCounter % 4 == 0)
            {
                GameMain.display.drawRegionToBuffer(heartImage, 0, 0, heartImage.getWidth(), heartImage.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - 47 - 5 - heartImage.getWidth(),
                        295, Graphics.TOP | Graphics.LEFT);
                GameMain.display.drawRegionToBuffer(heartImage, 0, 0, heartImage.getWidth(), heartImage.getHeight(),
                        GameCanvas.boolsToIndex(true, false), GameCanvas.screenWidth / 2 + 47 + 5,
                        295, Graphics.TOP | Graphics.LEFT);
            }else
            {
                GameMain.display.drawRegionToBuffer(heartImage, 0, 0, heartImage.getWidth(), heartImage.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - 47 - 5 - 1 - heartImage.getWidth(),
                        295, Graphics.TOP | Graphics.LEFT);
                GameMain.display.drawRegionToBuffer(heartImage, 0, 0, heartImage.getWidth(), heartImage.getHeight(),
                        GameCanvas.boolsToIndex(true, false), GameCanvas.screenWidth / 2 + 47 + 5 + 1,
                        295, Graphics.TOP | Graphics.LEFT);
            }

            // 标志上下浮动
            if(animationCounter % 9 == 0)
            {
                // Over the 9-frame cycle the logo's y goes 5, 5, 6, 6, 7, 7, 7, 6, 6, so it bobs
                // by two pixels.
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 5,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 1)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 5,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 2)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 6,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 3)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 6,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 4)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 7,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 5)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 7,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 6)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 7,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 7)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 6,
                        Graphics.TOP | Graphics.LEFT);
            }else if(animationCounter % 9 == 8)
            {
                GameMain.display.drawRegionToBuffer(logo, 0, 0, logo.getWidth(), logo.getHeight(),
                        GameCanvas.boolsToIndex(false, false), GameCanvas.screenWidth / 2 - logo.getWidth() / 2, 6,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (GameCanvas.isMenuPressed())
            {
                switch (menuOptions[selectedIndex])
                {
                    case 0:
                        // With a save, confirmNewGame asks first and does the reset itself if the
                        // player agrees. Without one, the reset and the scene reload happen here
                        // and the menu ends at once.
                        if (GameMain.hasSave())
                        {
                            if (confirmNewGame(GameMain.graphics, "是否清空记录？"))
                            {
                                running = false;
                            }
                        } else
                        {
                            GameMain.hasSaveFile();
                            GameMain.resetGame();
                            GameMain.reloadScene();
                            running = false;
                        }
                        // This is set whether or not the player agreed. A declined confirm leaves
                        // the menu running with isContinue already true.
                        isContinue = true;
                        break;
                    // With a save, action 1 loads it and leaves right away. Without one, it asks
                    // whether to start a new game, and confirmNewGame does the reset itself when
                    // the player agrees.
                    case 1:
                        if (GameMain.hasSave())
                        {
                            GameMain.resetNewGame();
                            GameMain.hasSaveFile();
                            GameMain.reloadScene();
                            GameMain.isSceneChanging = false;
                            running = false;
                            isContinue = true;
                            break;
                        }
                        if (confirmNewGame(GameMain.graphics, "没有记录是否新游戏？"))
                        {
                            running = false;
                        }
                        break;
                    case 2:
                        // Actions 2 and 3 show messages 0 and 1 in the paged viewer, then return
                        // to the menu.
                        showScrollableText(graphics, GameHelper.getMessage((byte) 0), true);
                        break;
                    case 3:
                        showScrollableText(graphics, GameHelper.getMessage((byte) 1), true);
                        break;
                    case 4:
                    {
                        // Opens the link held in message 20, then stops the game and leaves the
                        // menu.
                        GameMIDlet2010090918244478.openLink(GameHelper.getMessage((byte) 20), false);
                        running = false;
                        GameMain.stopGame();
                        break;
                    }
                    case 5:
                    {
                        // When the app property read here equals "TRUE", the Channel-ID property
                        // picks which link to offer. An absent ID counts as 1, and a non-numeric
                        // one makes parseInt throw. Each choice asks through
                        // dialog.showMessageDialog before opening its link. When the property is
                        // not "TRUE", no link is offered. In every case the game stops afterwards.
                        String appValue = GameMIDlet2010090918244478.instance.getAppProperty("X6GAME");

                        if (appValue != null && appValue.equals("TRUE"))
                        {
                            int channelid = Integer
                                    .parseInt(GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID") == null ? "1"
                                            : GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID"));
                            if (channelid == 130)
                            {
                                if (GameMain.dialog.showMessageDialog(graphics, "是否跳转“更多游戏”"))
                                {
                                    GameMIDlet2010090918244478.openLink("http://portal-one.example/com.php?id=17", false);
                                }
                            } else if (channelid == 190)
                            {
                                if (GameMain.dialog.showMessageDialog(graphics, "是否跳转“更多游戏”"))
                                {
                                    GameMIDlet2010090918244478.openLink("http://portal-two.example/wap/provider?id=ab&ch=abcd",
                                            false);
                                }
                            } else if (channelid == 144)
                            {
                                if (GameMain.dialog.showMessageDialog(graphics, "是否跳转“更多游戏”"))
                                {
                                    GameMIDlet2010090918244478.openLink(
                                            "http://portal-three.example/partner/more.asp", false);
                                }
                            } else
                            {
                                if (GameMain.dialog.showMessageDialog(graphics, "是否跳转“X6俱乐部”"))
                                {
                                    GameMIDlet2010090918244478.openLink(GameHelper.getMessage((byte) 21), false);
                                }
                            }
                        }
                        running = false;
                        GameMain.stopGame();
                        break;
                    }
                    case 6:
                    {
                        // Opens the link in message 21 without asking, then stops the game.
                        GameMIDlet2010090918244478.openLink(GameHelper.getMessage((byte) 21), false);
                        running = false;
                        GameMain.stopGame();
                        break;
                    }
                    case 7:
                    {
                        // Picks the link by Channel-ID in the same way as action 5, but opens it
                        // without a dialog, then stops the game.
                        int channelid = Integer
                        .parseInt(GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID") == null ? "1"
                                : GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID"));
                        if (channelid == 130)
                        {
                             GameMIDlet2010090918244478.openLink("http://portal-one.example/com.php?id=17", false);
                        } else if (channelid == 190)
                        {
                             GameMIDlet2010090918244478.openLink("http://portal-two.example/wap/provider?id=ab&ch=abcd", false);
                        } else if (channelid == 144)
                        {
                             GameMIDlet2010090918244478.openLink("http://portal-three.example/partner/more.asp", false);
                        } else
                        {
                                GameMIDlet2010090918244478.openLink(GameHelper.getMessage((byte) 21), false);
                        }
                        running = false;
                        GameMain.stopGame();
                        break;
                    }
                    case 8:
                    case 9:
                        // Actions 8 and 9 only clear the key state, so the menu keeps running.
                        GameCanvas.resetKeys();
                        break;
                    case 10:
                    {
                        // Opens the link in message 29 and stays on the menu.
                        GameMIDlet2010090918244478.openLink(GameHelper.getMessage((byte) 29), false);
                        break;
                    }
                    case 14:
                    {
                        GameMIDlet2010090918244478.openLink(GameHelper.getMessage((byte) 28), false);
                        running = false;
                        GameMain.stopGame();
                        break;
                    }
                    default:
                        break;
                }
            } else if (GameCanvas.wasKeyPressed(64))
            {
                // Key code 64 moves the selection back and 4 moves it forward.
                // GameHelper.wrapIndex keeps it within 0 to menuOptions.length - 1.
                selectedIndex = GameHelper.wrapIndex(selectedIndex - 1, 0, menuOptions.length - 1);
            } else if (GameCanvas.wasKeyPressed(4))
            {
                selectedIndex = GameHelper.wrapIndex(selectedIndex + 1, 0, menuOptions.length - 1);
            }

            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();

            GameCanvas.clearKeyQueue();

            GameMain.sleepMillis(80);
        }

        // The key state is cleared on the way out, after the press that ended the menu.
        GameCanvas.resetKeys();

        // The cover, the logo and the heart images are released.
        GameMain.removeImage("/fengmianlogo .png");
        GameMain.removeImage("/fengmian.png");
        GameMain.removeImage("/u_78.png");

        return isContinue;
    }

    /**
     * 显示确认框,确定返回true,取消返回false
     */
    public static boolean showConfirm(Graphics graphics, String content) {
        // Loops until a soft key is pressed: the right soft key returns true and the left returns
        // false. The text is split at '|' and to fit screenWidth - 12. Only the first lines are
        // shown, from startIndex 0, in a centred column that starts a quarter of the way down.
        if (buttonImage == null) {
            buttonImage = GameMain.loadImage("/button.png");
        }
        int screenW = GameCanvas.screenWidth;
        int screenH = GameCanvas.screenHeight;
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        String[] lines = GameHelper.splitText(content, '|',GameCanvas.screenWidth - 6 * 2);

        boolean confirmed = false;

        int linesPerPage = (GameCanvas.screenHeight - 10 - 4) / GameMain.glyphRows;
        boolean isExit = false;
        while (!isExit) {
            GameCanvas.updateKeys();
            TaskScreen.drawHighlightFrame(graphics, 0, 0, screenW, screenH, true);
            drawOptionGridPlain(graphics, null, lines, 0, GameCanvas.screenHeight / 4, GameCanvas.screenWidth,
                    GameCanvas.screenHeight, 0 * linesPerPage, -1, 1, 2, false);
            drawButtonPair(graphics, 0, 0, screenW, screenH,true,true);
            if (GameCanvas.isRightSoftPressed()) {
                confirmed = true;
                isExit = true;
            } else if (GameCanvas.isLeftSoftPressed()) {
                confirmed = false;
                isExit = true;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60);
        }
        return confirmed;
    }
    /**
     * 当文本要换行时，算出换行宽度的最大值
     */
    public static int measureMaxLineWidth(Graphics graphics, String text, int letterSpacing) {
        // Returns the width of the widest line, where '|' separates lines and each glyph counts
        // its width plus letterSpacing. maxWidth is raised as each line grows, so a break leaves
        // it unchanged. For example, "ab|cde" with 6-pixel glyphs and spacing 1 gives 14 for the
        // first line and 21 for the second, so the result is 21. '#' markers add no width, but
        // they still set textColor.
        if (text == null) {
            return 0;
        }

        int maxWidth = 0;
        int currentWidth = 0;
        int colWidth = 0;

        int rowHeight = GameMain.glyphRows + 2;
        for (int i = 0; i < text.length(); i++) {
            colWidth = GameMain.measureChar(text.charAt(i));
            int skip = parseMarkup(text, 0, colWidth, rowHeight, i);
            if (skip == 1) { // '|' ends the line
                if (maxWidth != 0 && currentWidth <= maxWidth) {
                    currentWidth = maxWidth;
                }
                i += skip - 1;
                maxWidth = currentWidth;
                currentWidth = 0;
            } else if (skip != 0) {
                i += skip - 1;
            } else {
                currentWidth += colWidth + letterSpacing;
                if (currentWidth > maxWidth) {
                    maxWidth = currentWidth;
                }
            }
        }

        return maxWidth;
    }

    /**
     * 按行偏移绘制文字，超出区域高度时返回-1
     */
    public static int drawScrolledText(Graphics graphics, String text, int vOffset, int boxLeft, int boxTop,
            int boxW, int boxH) {
        // Like drawShadowedText, but vOffset is in pixels rather than lines, glyphs are drawn once
        // in textColor, and each glyph advances its width + 2. For example, with boxH 60, vOffset
        // 0 and glyphRows 12, the budget goes 58, 42, 26 and then 10. The fourth row is 16 or
        // less, so the method returns -1 at its first glyph, after three rows.
        if (text == null) {
            return -1;
        }

        int cursorX = 0;
        int cursorY = 0;
        int colWidth = 0;

        remainWidth = boxW - 4;
        remainHeight = boxH + vOffset - 2;

        cursorY = (boxTop - vOffset + 2);
        cursorX = boxLeft + 2;

        for (int i = 0; i < text.length(); i++) {
            colWidth = GameMain.measureChar(text.charAt(i));
            int skip = parseMarkup(text, 0, colWidth, GameMain.glyphRows + 2, i);
            if (skip != 0) {
                i += skip - 1;
            } else {
                if (remainWidth < colWidth) {
                    remainHeight -= (GameMain.glyphRows + 2) + 2;
                    remainWidth = boxW - 2;
                    cursorX = boxLeft + 2;
                    cursorY += (GameMain.glyphRows + 2) + 2;//每行增加的起始y坐标
                }

                if (remainHeight <= (GameMain.glyphRows + 2)) {
                    return -1;
                }

                // With vOffset 16, drawing starts 14 pixels above boxTop. The first row fails this
                // test and is laid out but not drawn, and the budget of 74 lets rows two to four
                // show.
                if (cursorY >= boxTop) {
                    graphics.setColor(textColor);
                    GameMain.drawChar(graphics, text.charAt(i), cursorX, cursorY);
                }

                cursorX += colWidth + 2;
                remainWidth -= colWidth + 2;
            }
        }

        return remainHeight;
    }

    /**
     * arrow.png holds two frames side by side. With drawTop, the right half is centred at the top
     * edge; with drawBottom, the left half is centred at the bottom edge.
     */
    public static void drawArrows(Graphics graphics, int left, int top, int width, int height,
            boolean drawTop, boolean drawBottom) {
        if (arrowImage == null) {
            arrowImage = GameMain.loadImage("/arrow.png");
        }

        int frameW = arrowImage.getWidth() / 2;
        int frameH = arrowImage.getHeight();
        if (drawTop) {
            GameMain.display.drawRegionToBuffer(arrowImage, frameW, 0, frameW, frameH,
                    GameCanvas.boolsToIndex(false, false),
                    left + (width - frameW) / 2,
                    (top),
                    0);
        }

        if (drawBottom) {
            GameMain.display.drawRegionToBuffer(arrowImage, 0, 0, frameW, frameH,
                    GameCanvas.boolsToIndex(false, false),
                    left + (width - frameW) / 2,
                    (top + height - frameH),
                    0);
        }
    }

    /**
     * The box width is the widest line from measureMaxLineWidth plus 30, kept between 50 and the
     * screen width, and the box is centred. For example, a widest line of 80 gives 110, at x 65 on
     * a 240-pixel screen. boxY centres a 34-pixel height, while the frame and the text budget use
     * 70. The text is drawn in black with shadowColor on top, 10 pixels in from the box's left
     * edge.
     */
    public static void showTitleMessage(Graphics graphics, String text, int waitUnits) {
        textColor = 0xffffff;
        pauseMs = waitUnits * 80;

        int boxW = measureMaxLineWidth(graphics, text, 1);
        boxW += 30;

        boxW = GameHelper.clamp(boxW, 50, GameCanvas.screenWidth);

        int boxX = (GameCanvas.screenWidth - boxW) / 2;
        int boxY = (GameCanvas.screenHeight - 34) / 2;
        graphics.setClip(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
        TaskScreen.drawHighlightFrame(graphics, boxX, boxY, boxW, 2 * 35, false);

        textColor = 0x000000;
        MenuScreen.drawShadowedText(GameMain.graphics, text, 0, boxX + 10, boxY + 2,
                boxW, 35 * 2);

        GameMain.display.flushFrame();
        GameMain.sleepMillis(50);
        GameCanvas.resetKeys();
        GameMain.waitUntil(pauseMs);
    }


    /**
     * Same layout, highlight and arrows as drawOptionGrid, but no TaskScreen frame is drawn first.
     * Whatever is already in the clip area shows behind the items, so the caller supplies the
     * background.
     */
    public static void drawOptionGridPlain(Graphics graphics, Image[] icons, String[] labels, int left, int top, int width,
            int height, int startIndex, int focusIndex, int columnsPerPage, int layoutMode, boolean highlightEnabled) {
        if (icons == null && labels == null) {
            return;
        }

        graphics.setClip(left, top, width, height);

        int itemCount = 0;
        if (icons != null) {
            itemCount = icons.length;
        } else {
            itemCount = labels.length;
        }

        if (columnsPerPage > itemCount) {
            columnsPerPage = itemCount;
        }

        int[] columnWidths = new int[itemCount];
        int rowHeight = 0;

        if (labels != null) {
            rowHeight = GameMain.glyphRows + 2;
        }

        for (int i = 0; i < itemCount; i++) {
            columnWidths[i] += icons != null ? icons[i].getWidth() + 2 : 0;
            columnWidths[i] += labels != null ? measureTextWidth(graphics, labels[i], 0) : -2;
            if ((icons != null ? icons[i].getHeight() : 0) > rowHeight) {
                rowHeight = icons != null ? icons[i].getHeight() : 0;
            }
        }

        int baseX = left + 5;
        int baseY = top + 5;
        baseX += 2;
        baseY += 2;

        int rowsVisible = (height - 5 * 2 - 2 * 2) / rowHeight;
        if (rowsVisible <= 0) {
            System.out.println("Error: not enough HEIGHT to draw.");
            return;
        }

        boolean hasFocus = focusIndex > -1;
        int pageStart = startIndex;
        if (pageStart < 0) {
            pageStart = 0;
        }

        if (pageStart > itemCount / (columnsPerPage * rowsVisible) * columnsPerPage * rowsVisible) {
            pageStart = itemCount / (columnsPerPage * rowsVisible) * columnsPerPage * rowsVisible;
        }

        // 起始项为-1时按焦点项所在页显示
        if (startIndex == -1 && hasFocus) {
            pageStart = focusIndex / (columnsPerPage * rowsVisible) * columnsPerPage * rowsVisible;
        }

        int colAlloc = (width - 5 * 2) / columnsPerPage;
        int drawGap = 5;
        textColor = 0;
        for (int k = 0; k < rowsVisible; k++) {
            int itemsWidth = 0;
            for (int i = k * columnsPerPage + pageStart; i < k * columnsPerPage + pageStart + columnsPerPage
                    && i < itemCount; i++) {
                itemsWidth += columnWidths[i];
                if (i != k * columnsPerPage + pageStart) {
                    itemsWidth += 5;
                }
            }

            int drawX = 0;
            if (layoutMode == 1) {
                drawX += baseX + (colAlloc - columnWidths[k * columnsPerPage + pageStart]) / 2;
                drawGap = colAlloc;
            } else {
                drawX = layoutMode == 2 ? left + (width - itemsWidth) / 2 : baseX;
            }

            boolean exitOuter = false;
            for (int i = k * columnsPerPage + pageStart; i < k * columnsPerPage + pageStart + columnsPerPage; i++) {
                if (i >= itemCount) {
                    exitOuter = true;
                    break;
                }

                // If item being drawn matches the choice index, draw an option indicator behind it.
                if (focusIndex == i && highlightEnabled) {
                    graphics.setColor(0x000000);
                    graphics.drawRect(drawX - 1-1, baseY - 1-1,
                            columnWidths[i] + 1+2, rowHeight + 1+2);
                    graphics.setColor(selectColor);
                    graphics.fillRect(drawX - 1, baseY - 1, columnWidths[i] + 1+1, rowHeight + 1+1);
                }
                int labelX = drawX;
                if (icons != null) {
                    graphics.drawImage(icons[i], labelX, baseY, 0);
                    labelX += icons[i].getWidth() + 2;
                }

                if (labels != null) {
                    if (focusIndex == i) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(textColor);
                    }

                    GameMain.drawAlignedText(graphics, labels[i], labelX, baseY, 0);
                    labelX += measureTextWidth(graphics, labels[i], 0);
                } else {
                    labelX -= 2;
                }

                if (layoutMode == 1) {
                    drawX = drawX + drawGap;
                } else {
                    drawX = labelX + drawGap;
                }

            }

            baseY += rowHeight;
            if (exitOuter) {
                break;
            }

        }

        drawArrows(graphics, left, top, width, height, startIndex > 0, rowsVisible * columnsPerPage + startIndex < itemCount);
    }

    /**
     * Answering yes here does more than confirm: it reloads the unlock record (record 2), resets to a new game and
     * reloads the scene before returning true. Key state is reset either way so the answer does
     * not reach the caller as a new press.
     */
    public static boolean confirmNewGame(Graphics graphics, String content) {
        boolean confirmed = false;
        boolean isLoop = true;
        while (isLoop) {
            GameCanvas.updateKeys();
            graphics.setClip(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0,  GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0xffffff);
            graphics.setClip(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The content is drawn as one centred line. '|' and '#' are not parsed here.
            GameMain.drawAlignedText(graphics, content, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);

            drawButtonPair(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,true,true);

            if (GameCanvas.isRightSoftPressed()) {
                confirmed = true;
                // On yes, the unlock record is loaded before the new-game reset and the scene
                // reload, and the method returns from inside the loop.
                GameMain.loadUnlockRecord();
                GameMain.resetNewGame();
                GameMain.reloadScene();

                GameCanvas.resetKeys();
                return confirmed;
            } else if (GameCanvas.isLeftSoftPressed()) {
                confirmed = false;
                GameCanvas.resetKeys();
                return confirmed;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameCanvas.clearKeyQueue();
            GameMain.sleepMillis(80);
        }
        return confirmed;
    }

    /**
     * 向上滚动显示文字，滚完或按键后结束
     * @param graphics
     * @param content
     * @param scrollStep 每帧滚动的像素
     */
    public static void scrollTextUp(Graphics graphics, String content, int scrollStep)
    {
        // Counts the rows once, then draws the text starting at the screen bottom and moves it up
        // scrollStep pixels per frame. It stops when the block of rows has gone fully above the
        // top, at -(glyphRows + 4) * rows. For example, 5 rows with glyphRows 12 end at -80, so on
        // a 320-pixel screen a step of 2 takes 200 frames. With a scrollStep of 0 or less, that
        // end is never reached, so only a key stops it.
        int rows = countTextLines(graphics, content, 0, 0, GameCanvas.screenWidth);
        int textY = GameCanvas.screenHeight;
        int glyphHeight = GameMain.glyphRows;

        boolean isScrolling = true;
        while (isScrolling)
        {
            GameCanvas.updateKeys();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0xffffff);

            // boxY gets textY and clipHeight gets 0, so rows above the top edge are skipped while
            // the rest are drawn in white.
            MenuScreen.drawTextLines(graphics, content, textY, 0, 0, GameCanvas.screenWidth);
            textY -= scrollStep;
            if (textY <= -(glyphHeight + 4) * rows) {
                isScrolling = false;
            }

            // Key code 256 or the menu key ends the scroll early.
            if (GameCanvas.wasKeyPressed(256) || GameCanvas.isMenuPressed()) {
                isScrolling = false;
            }

            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameCanvas.clearKeyQueue();
            GameMain.sleepMillis(80);
        }
    }

    static {
        // Runs when the class is first used, so the MIDlet's static instance and the screen size
        // must already be set. An absent Channel-ID counts as 1, and a non-numeric one makes
        // parseInt throw during class initialization.
        int channelid = Integer.parseInt(GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID") == null ? "1"
                : GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID"));
        String X6GameType = GameMIDlet2010090918244478.instance.getAppProperty("X6GAME");

        // 菜单项按渠道号和X6GAME属性决定
        if (channelid != 130 && channelid != 190 && channelid != 144)
        {
            if (X6GameType != null && X6GameType.equals("TRUE"))
            {
                menuOptions = new int[] { 0, 1, 2, 3, 6, 5 };
            } else
            {
                menuOptions = new int[] { 0, 1, 2, 3, 5 };
            }
        } else if (X6GameType != null && X6GameType.equals("TRUE"))
        {
            menuOptions = new int[] { 0, 1, 2, 3, 7, 5 };
        } else
        {
            menuOptions = new int[] { 0, 1, 2, 3, 5 };
        }

        // The fire sizes come from the screen. For example, a 240x320 screen gives fireWidth 120
        // and fireTop 286, so the 34 drawn rows end at y 320.
        fireThreshold = 13;
        fireWidth = GameCanvas.screenWidth / 2;
        fireTop = GameCanvas.screenHeight - 40 + 6;
        particleCount = 40;
    }


}
