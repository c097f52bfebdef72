/*
 * Holds editable multi-line text as a list of StringBuffer lines. It measures and draws that text
 * glyph by glyph, and maps touches to a cursor or to a two-ended selection. Edits go through
 * addChar, addText, resetText and the abstract nextLine and delete supplied by subclasses; onEdit
 * then rebuilds a per-character spelling mask from spellingCorrections, and drawing uses that mask
 * to underline misspelt characters. update advances the cursor blink and selection pulse phases,
 * and every 1.5 seconds it reruns doSpelling and onEdit. draw renders the text through
 * drawElement, caching one glyph path per character, and then overlays the cursor or the selection
 * handles. Positions are (line, column) pairs; events posted to the bus carry them flattened into
 * offsets that count one per line break.
 */
package com.rallera.share.ui.controls.elements;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.OverTrackEvent;
import com.rallera.share.events.TextEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverPath;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DocumentElement extends Control {
    /**
     * Loaded by setTextToDefault, which splits it on '\n' and types each piece through addText
     * with nextLine between them.
     */
    private static String DEFAULT_TEXT = "DOUBLE TAP\nTO EDIT TEXT";
    public static int DEFAULT_SIZE = 8;
    /**
     * Fraction of the text size added to getLineSpacing; for example, 0.25 at size 40 adds 10
     * pixels per line.
     */
    protected float lineMod; // 0 is no padding
    /**
     * Pixels added after every character's advance width, used the same way in layout, hit testing
     * and drawing; scale multiplies it by the size ratio so spacing keeps its proportion.
     */
    protected float charMod; // 0 is no padding

    /**
     * One StringBuffer per line, without the '\n'. setText, resetText and setTextToDefault all
     * leave at least one entry, and isEmpty, getTopStart and the cursor code read index 0 or the
     * cursor's line directly.
     */
    protected List<StringBuffer> workingText;
    protected boolean selectMode;
    protected boolean isDefaultTextLoaded = false;
    private boolean isArtwork;
    private Size previousSize;
    /**
     * Any word present as a key counts as misspelt in updateSpellingHints, and its list is sent in
     * the DictionaryEvent when the cursor is placed inside that word.
     */
    protected Map<String, List<String>> spellingCorrections = new HashMap<String, List<String>>();
    private boolean editing;

    /**
     * Blink phase in radians, advanced by update and wrapped at 2π; draw turns it into cursor
     * alpha through sin.
     */
    private float cursorFlash;
    /**
     * -1 means idle. select() sets it to 0, update advances it until it passes 2π, and draw pulses
     * the text alpha with cos while it is above 0.
     */
    private float selectAnim;
    private boolean cursorsChanged;
    /**
     * In select mode the (cursorLine, cursorPosition) pair is the selection start and the select
     * pair is its end; touch dragging keeps the start strictly before the end.
     */
    private int cursorPosition;
    private int cursorLine;
    private int selectCursorPosition;
    private int selectCursorLine;

    private float spellCheckerTime;
    /**
     * One entry per character across all lines, with no slot for line breaks; nonzero marks a
     * misspelt character. drawText walks it with hintsCount, which drawElement resets each pass.
     */
    private int[] spellingHints;
    private int hintsCount;

    protected OverPaint paint;
    private OverPaint selectionPaint;
    private OverPaint spellingPaint;
    /**
     * Characters drawn in the current draw pass; at the end of draw the glyph path cache is
     * trimmed to this set.
     */
    private Set<Character> pathCharacterUsage;
    private Map<Character, OverPath> pathCache;
    private OverTypeface typeface;
    private OverFontResource font;
    /**
     * Opacity multiplier kept between 0.05 and 1 by adjustOpacity.
     */
    private float alphaMod;
    private OverBitmap bitmapCache;
    /**
     * Set to 1.0 on every visual change and counted down in seconds by update.
     */
    protected float updateCoolDown;
    /**
     * Degrees applied around the box centre when drawing; rotate wraps it by one turn whenever it
     * leaves -180..180.
     */
    private float rotation;

    public boolean isDefaultTextLoaded() {
        return isDefaultTextLoaded;
    }

    public DocumentElement(final OverContext context) {
        super(context);

        previousSize = new Size(0f, 0f);

        // Registration lets the abstract onSpelling and other subscriber methods receive bus
        // events.
        getContext().getEventBus().register(this);
        float pixelRatio = getContext().getDisplay().getMillimeterToPixelRatio();

        selectionPaint = getContext().getGraphicsFactory().createPaint();
        selectionPaint.setStyle(OverPaint.Style.FILL);
        selectionPaint.setColor(OverColor.rgba(0, 128, 255, 128));

        spellingPaint = getContext().getGraphicsFactory().createPaint();
        spellingPaint.setStyle(OverPaint.Style.FILL);
        spellingPaint.setColor(OverColor.rgba(255, 0, 0, 128));

        paint = getContext().getGraphicsFactory().createPaint();
        pathCharacterUsage = new HashSet<>();
        pathCache = new HashMap<>();
        // DEFAULT_SIZE is in millimetres; the display ratio turns 8 mm into pixels for the initial
        // text size.
        paint.setTextSize(DEFAULT_SIZE * pixelRatio);
        paint.setStyle(OverPaint.Style.FILL);
        paint.setAntiAlias(true);

        cursorFlash = 0;
        selectAnim = -1;
        alphaMod = 1;

        editing = false;

        // Leaves one line holding a single space: "".split gives one empty piece, addText adds
        // nothing, and no nextLine follows the last piece.
        resetText("");

        // The default font is loaded from an asset path; setFont also clears the glyph path cache.
        typeface = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, "fonts/free/League Gothic.otf");
        setFont(new OverFontResource("League Gothic", typeface));
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    /**
     * The setters mark the cursors changed only when the value differs, and setCursorsChanged also
     * restarts the blink phase at 1 radian, where the cursor is near full alpha.
     */
    public void setCursorPosition(int cursorPosition) {
        if (this.cursorPosition != cursorPosition) {
            setCursorsChanged(true);

            this.cursorPosition = cursorPosition;
        }
    }

    public int getCursorLine() {
        return cursorLine;
    }

    public void setCursorLine(int cursorLine) {
        if (this.cursorLine != cursorLine) {
            setCursorsChanged(true);

            this.cursorLine = cursorLine;
        }
    }

    public int getSelectCursorPosition() {
        return selectCursorPosition;
    }

    public void setSelectCursorPosition(int selectCursorPosition) {
        if (this.selectCursorPosition != selectCursorPosition) {
            setCursorsChanged(true);

            this.selectCursorPosition = selectCursorPosition;
        }
    }

    public int getSelectCursorLine() {
        return selectCursorLine;
    }

    public void setSelectCursorLine(int selectCursorLine) {
        if (this.selectCursorLine != selectCursorLine) {
            setCursorsChanged(true);
            this.selectCursorLine = selectCursorLine;
        }
    }

    public boolean isCursorsChanged() {
        return cursorsChanged;
    }

    public void setCursorsChanged(boolean cursorsChanged) {
        this.cursorsChanged = cursorsChanged;
        cursorFlash = 1f;
    }

    /**
     * Unlike the constructor, the value goes to the paint directly, without the
     * millimetre-to-pixel conversion.
     */
    public void setSize(float size) {
        updateCoolDown = 1.0f;
        // Cached glyph paths were built at the old size and must be rebuilt.
        pathCache.clear();
        paint.setTextSize(size);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    public OverPaint getPaint() {
        return paint;
    }

    public void setFont(OverFontResource font) {
        typeface = font.getTypeface();
        paint.setTypeface(typeface);
        this.font = font;
        this.updateCoolDown = 1;
        pathCache.clear();
    }

    public OverFontResource getFont() {
        return font;
    }

    public boolean isArtwork() {
        return isArtwork;
    }

    public void setArtwork(boolean isArtwork) {
        this.isArtwork = isArtwork;
    }

    public void setEditing(boolean editing) {
        // Only the off-to-on transition moves the cursor to the end of the last line; staying in
        // editing keeps the current cursor.
        if (this.editing == false && editing) {
            // Move cursor to the end of the text
            setCursorLine(workingText.size() - 1);
            setCursorPosition(getLine(workingText.size() - 1).length());
        }

        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isEmpty() {
        // The trim makes whitespace-only text count as empty, so the single space left by the
        // constructor is empty here.
        if (workingText.size() <= 1 && workingText.get(0).toString().trim().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: rotation 170 plus 30 gives 200, which wraps to -160.
     */
    public void rotate(float rotate) {
        rotation += rotate;
        if (rotation > 180) {
            rotation -= 360;
        }
        if (rotation < -180) {
            rotation += 360;
        }
    }

    public List<StringBuffer> getLines() {
        return workingText;
    }

    public void select() {
        selectAnim = 0;
    }

    /**
     * Height is one line spacing per line, plus the last line's descent below its baseline, minus
     * getTopStart. Width is the widest line by computeLineWidth, and both sides are clamped to at
     * least 1. Example: two lines with spacing 40, last-line bottom 8 and top start 10 give a
     * height of 80 + 8 - 10 = 78.
     */
    @Override
    public Size computeSize() {
        Size size = new Size(0f, 0f);

        int index = 0;
        for (StringBuffer text : workingText) {
            // width
            OverRect rect = new OverRect();
            String line = text.toString();

            size.setHeight(size.getHeight() + getLineSpacing());

            Size currentSize = new Size(0.0f, 0.0f);
            // An empty line keeps a zero width but still adds its line spacing above.
            if (line.length() != 0) {
                paint.getTextBounds(line, 0, line.length(), rect);
                currentSize = new Size(computeLineWidth(rect, line), Math.abs(rect.top) + Math.abs(rect.bottom));
            }

            if (size.getWidth() <= currentSize.getWidth()) {
                size.setWidth(currentSize.getWidth());
            }

            // Only the last line adds its below-baseline extent, so descenders of the final line
            // fall inside the box.
            if (index == workingText.size() - 1) {
                size.setHeight(size.getHeight() + rect.bottom);
            }

            index++;
        }

        size.setHeight(size.getHeight() - getTopStart());

        if (size.getHeight() <= 0) {
            size.setHeight(1);
        }

        if (size.getWidth() <= 1) {
            size.setWidth(1);
        }

        return size;
    }

    /**
     * Line spacing minus the first line's ascent above its baseline. drawElement shifts up by this
     * much so the first line's glyph tops sit at y=0. Example: spacing 40 and rect.top -30 give
     * 10.
     */
    public float getTopStart() {
        float topStart;
        if (workingText.size() > 0) {
            OverRect rect = new OverRect();
            String line = getLine(0).toString();
            paint.getTextBounds(line, 0, line.length(), rect);

            topStart = getLineSpacing() - Math.abs(rect.top);
        } else {
            topStart = 0;
        }

        return topStart;
    }

    /**
     * delta is treated as milliseconds: the cursor blink cycles in about 628 ms (2π at delta/100),
     * the selection pulse runs once over about 251 ms, and spelling reruns every 1.5 seconds.
     */
    @Override
    public void update(final long delta) {
        cursorFlash += delta / 100f;
        if (cursorFlash > 2 * Math.PI) {
            cursorFlash = 0;
        }

        if (selectAnim >= 0) {
            selectAnim += delta / 40f;
            if (selectAnim > 2 * Math.PI) {
                selectAnim = -1;
            }
        }

        updateCoolDown -= delta / 1000.0f;

        spellCheckerTime += delta / 1000.0f;
        if (spellCheckerTime > 1.5f) {
            spellCheckerTime = 0;
            doSpelling();
            onEdit();
        }
    }

    public abstract boolean startSelect();

    /**
     * Unlike stopSelect, this also posts STOP_SELECT so listeners learn that the selection ended.
     */
    protected void internalStopSelect() {
        selectMode = false;
        getEventBus().post(new DocumentEvent(DocumentEvent.EventType.STOP_SELECT));
    }

    public void stopSelect() {
        selectMode = false;
    }

    /**
     * Flattens (line, column) into an offset in getText(), counting one for each earlier line's
     * '\n'. Example: lines "ab" and "cde" with (2, 1) give 2 + 2 + 1 = 5, just before 'e' in
     * "ab\ncde".
     */
    private int toRawCursorPosition(int cursorPos, int cursorLine) {

        int position = cursorPos;

        for (int i = 0; i < cursorLine; i++) {
            position += getLine(i).length() + 1;
        }

        return position;
    }

    /**
     * Which handle a drag moves: 0 is the start, 1 is the end and -1 is neither. It is chosen on
     * DOWN and used on MOVE.
     */
    private int selectedCursor = -1;

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        // The event is changed in place into element-local coordinates. Adding getTopStart makes
        // y=0 the top of the first line's spacing row, so dividing by the spacing yields the line.
        event.setX(event.getX() - getX());
        event.setY(event.getY() - getY() + getTopStart());

        int newCursorLine = (int)(event.getY()/getLineSpacing());
        int newCursorPosition = 0;

        if (newCursorLine >= 0 && newCursorLine < workingText.size()) {

            String line = workingText.get(newCursorLine).toString();
            float offset = calculateLineOffset(line);

            float[] widths = new float[1];

            if (event.getX() < offset) {
                newCursorPosition = 0;

            } else {

                int i;
                // Walks per-character advances plus charMod from the line's alignment offset; a
                // touch inside character i's box puts the cursor before it. Example: offset 0,
                // widths 10 and charMod 2 with x=15: the first box (0,12) misses, the offset
                // becomes 12, the second box (12,24) hits, and the position is 1.
                for (i = 0; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    paint.getTextWidths("" + ch, widths);

                    if (event.getX() > offset && event.getX() < widths[0] + offset + charMod) {
                        newCursorPosition = i;
                        break;
                    } else {
                        offset += widths[0] + charMod;
                    }
                }

                // If past end of line
                if (i == line.length()) {
                    newCursorPosition = line.length();
                }
            }

            if (selectMode) {

                // A DOWN grabs a handle on the touched line within one column of it; when both
                // handles qualify the nearer wins, and a tie goes to the end handle.
                if (event.getType() == OverTouchEvent.Type.DOWN) {

                    int cursorDiff = Math.abs(getCursorPosition() - newCursorPosition);
                    int selectDiff = Math.abs(getSelectCursorPosition() - newCursorPosition);

                    if (getCursorLine() == newCursorLine && getSelectCursorLine() == newCursorLine && cursorDiff <= 1 && selectDiff <= 1) {
                        if (cursorDiff < selectDiff) {
                            selectedCursor = 0;
                        } else {
                            selectedCursor = 1;
                        }
                    } else if (getCursorLine() == newCursorLine && cursorDiff <= 1) {
                        selectedCursor = 0;
                    } else if (getSelectCursorLine() == newCursorLine && selectDiff <= 1) {
                        selectedCursor = 1;
                    } else {
                        selectedCursor = -1;
                    }
                } else if (event.getType() == OverTouchEvent.Type.MOVE) {

                    if (selectedCursor == 0) {

                        // The start handle only moves to positions strictly before the end, and
                        // the end handle only strictly after the start, so a drag never empties or
                        // inverts the selection.
                        if (newCursorLine < getSelectCursorLine() || (newCursorLine == getSelectCursorLine() && newCursorPosition < getSelectCursorPosition())) {
                            setCursorLine(newCursorLine);
                            setCursorPosition(newCursorPosition);
                        }
                    } else if (selectedCursor == 1) {
                        if (newCursorLine > getCursorLine() || (newCursorLine == getCursorLine() && newCursorPosition > getCursorPosition())) {
                            setSelectCursorLine(newCursorLine);
                            setSelectCursorPosition(newCursorPosition);
                        }
                    }
                    if (isCursorsChanged()) {
                        // Sends the selection as raw start and end offsets from
                        // toRawCursorPosition.
                        getEventBus().post(new TextEvent(toRawCursorPosition(getCursorPosition(), getCursorLine()), toRawCursorPosition(getSelectCursorPosition(), getSelectCursorLine())));
                    }
                } else if (event.getType() == OverTouchEvent.Type.TAP) {
                    internalStopSelect();
                }

            } else {

                // Outside select mode every touch type moves the cursor, but only UP reports it to
                // the bus.
                setCursorLine(newCursorLine);
                setCursorPosition(newCursorPosition);

                if (event.getType() == OverTouchEvent.Type.UP) {
                    getEventBus().post(new TextEvent(toRawCursorPosition(getCursorPosition(), getCursorLine())));
                }

                // This sum leaves out the line breaks, unlike toRawCursorPosition, as spellingHints
                // does.
                int hintPosition = newCursorPosition;
                for (int i = 0; i < newCursorLine; i++) {
                    hintPosition += getLine(i).length();
                }
                // A cursor placed in a word marked misspelt offers that word's suggestions.
                if (event.getType() == OverTouchEvent.Type.UP && editing && spellingHints != null
                        && hintPosition < spellingHints.length && spellingHints[hintPosition] != 0) {
                    String text = getLine(newCursorLine).toString();
                    // The word runs from just after the last space before the cursor to the next
                    // space at or after it, or to the line end. Example: "hello wrld" with the
                    // cursor at 8 gives start 6, end 10 and the word "wrld".
                    int start = text.lastIndexOf(' ', newCursorPosition - 1) + 1;
                    int end = text.indexOf(' ', newCursorPosition) < 0 ? text.length() : text.indexOf(' ', newCursorPosition);
                    String word = text.substring(start, end);
                    getEventBus().post(new DictionaryEvent(true, word, spellingCorrections.get(word),
                            toRawCursorPosition(start, newCursorLine), toRawCursorPosition(end, newCursorLine)));
                }
            }
        } else {
            // A tap on no line ends any selection.
            if (event.getType() == OverTouchEvent.Type.TAP) {
                internalStopSelect();
            }
        }

        // Touches are always consumed, whether or not they hit a line.
        return true;
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {
        return false;
    }

    /**
     * The no-argument form returns the last line.
     */
    private StringBuffer getLine() {
        return workingText.get(workingText.size() - 1);
    }

    protected StringBuffer getLine(int index) {
        return workingText.get(index);
    }

    /**
     * Joins the lines from the start line to the end line with '\n', slicing the first from
     * cursorPosition and the last up to selectCursorPosition. Example: lines "abc" and "def" with
     * start (0,1) and end (1,2) give "bc\nde".
     */
    public String getSelection() {
        String finalText = "";
        for (int i = getCursorLine(); i <= getSelectCursorLine(); i++) {
            if (!finalText.isEmpty()) {
                finalText += "\n";
            }

            int start = 0;
            int end = getLine(i).length();

            if (getCursorLine() == i) {
                start = getCursorPosition();
            }

            if (getSelectCursorLine() == i) {
                end = getSelectCursorPosition();
            }

            String text = getLine(i).substring(start, end);
            finalText += text;
        }

        return finalText;
    }

    /**
     * Lines joined by '\n' with no trailing break; toRawCursorPosition offsets index into this
     * string.
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < workingText.size(); i++) {
            if (i != 0) {
                builder.append('\n');
            }

            builder.append(getLine(i));
        }

        return builder.toString();
    }

    public abstract void delete(boolean wordMode);

    /**
     * Moves the cursor to the selection end and calls the subclass's delete until the cursor
     * reaches the recorded start, so it ends only if each delete walks the cursor back. The
     * do-while always deletes at least once, and STOP_SELECT is posted even when nothing was
     * deleted.
     */
    public void deleteSelection(boolean override) {
        if (selectMode || override) {
            int targetLine = getCursorLine();
            int targetCursorPosition = getCursorPosition();
            setCursorLine(getSelectCursorLine());
            setCursorPosition(getSelectCursorPosition());

            do {
                delete(false);
            } while (getCursorLine() != targetLine || getCursorPosition() != targetCursorPosition);
        }
        internalStopSelect();
    }

    public void deleteSelection() {
        deleteSelection(false);
    }

    public void scale(float factor) {
        pathCache.clear();
        Size size = computeSize();

        // The new size is clamped between 12 and 1.25 times the larger canvas dimension.
        int maxSize = (int)(Math.max(getCanvasHeight(), getCanvasWidth()) * 1.25f);
        float newTextSize = paint.getTextSize() * factor;
        if (newTextSize > maxSize) {
            newTextSize = maxSize;
        } else if (newTextSize < 12) {
            newTextSize = 12;
        }

        updateCoolDown = 1.0f;

        // The ratio is taken before the paint changes, so charMod scales by the same factor as the
        // text.
        float ratio = newTextSize/paint.getTextSize();
        charMod *= ratio;
        paint.setTextSize(newTextSize);

        Size newSize = computeSize();
        // Shifts the position by half the size change on each axis so the element grows about its
        // centre. Example: a width change from 200 to 300 moves x left by 50.
        setPosition(getX() - (newSize.getWidth() - size.getWidth()) / 2, getY() - (newSize.getHeight() - size.getHeight()) / 2);
    }

    public abstract void nextLine();

    /**
     * A pending selection is replaced first. When onEdit is set, a typed space runs doSpelling on
     * the word just finished before the hints are rebuilt.
     */
    public void addChar(char c, boolean onEdit) {
        if (selectMode) {
            deleteSelection();
        }
        getLine(getCursorLine()).insert(getCursorPosition(), c);
        setCursorPosition(getCursorPosition() + 1);

        if (onEdit) {
            if (c == ' ') {
                doSpelling();
            }
            onEdit();
        }
    }

    protected abstract void doSpelling();

    public abstract void onSpelling(DictionaryEvent event);

    protected abstract float calculateLineOffset(String line);

    /**
     * Returns half the width of the first character, or half the gap between this line, measured
     * without its last character, and the widest other line when that line is wider than this line
     * minus one character.
     */
    private float getAdjustment(StringBuffer currentLine, char newChar) {
        OverRect currentLineRect = new OverRect();
        getTextBounds(paint, currentLine.toString(), 0, currentLine.length() - 1, currentLineRect);

        OverRect currentCharRect = new OverRect();
        getTextBounds(paint, currentLine.toString(), 0, 1, currentCharRect);

        float adjustment = currentCharRect.getWidth() / 2;

        float secondLongestLineWidth = 0;
        for (StringBuffer test : workingText) {
            // StringBuffer does not override equals, so this skips only the same buffer object,
            // not another line with the same text.
            if (!test.equals(currentLine)) {
                OverRect lineRect = new OverRect();
                getTextBounds(paint, test.toString(), 0, Math.max(test.length() - 1, 0), lineRect);

                if (lineRect.getWidth() > secondLongestLineWidth) {
                    secondLongestLineWidth = lineRect.getWidth();
                }
            }
        }

        if ((currentLineRect.getWidth() - currentCharRect.getWidth()) < secondLongestLineWidth && secondLongestLineWidth != 0) {
            adjustment = (currentLineRect.getWidth() - secondLongestLineWidth) / 2;
        }

        return adjustment;
    }

    /**
     * True when no other line measures wider; a null or empty line is never the longest. Widths
     * leave out the last character of each line.
     */
    protected boolean isLongestLine(StringBuffer currentLine) {
        boolean result = false;
        if (currentLine != null && currentLine.length() > 0) {
            OverRect currentLineRect = new OverRect();
            getTextBounds(paint, currentLine.toString(), 0, currentLine.length() - 1, currentLineRect);

            for (StringBuffer test : workingText) {
                OverRect lineRect = new OverRect();
                getTextBounds(paint, test.toString(), 0, Math.max(test.length() - 1, 0), lineRect);

                if (lineRect.getWidth() > currentLineRect.getWidth()) {
                    if (currentLine.equals(test)) {
                        continue;
                    }
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Splitting by hand keeps empty lines for consecutive and trailing '\n'. The cursor returns to
     * the start, and no onEdit runs, so hints catch up at the next edit or update's 1.5-second
     * tick.
     */
    public void setText(String s) {
        workingText = new ArrayList<>();
        StringBuffer currentLine = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                workingText.add(currentLine);
                currentLine = new StringBuffer();
            } else {
                currentLine.append(s.charAt(i));
            }
        }
        workingText.add(currentLine);

        isDefaultTextLoaded = false;
        setCursorPosition(0);
        setCursorLine(0);
        updateCoolDown = 1.0f;
    }

    /**
     * A '\n' goes through the subclass's nextLine; other characters go through addChar without
     * per-character spelling, and one onEdit runs at the end.
     */
    public void addText(String text) {
        if (selectMode) {
            deleteSelection();
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                nextLine();
            } else {
                addChar(text.charAt(i), false);
            }
        }
        onEdit();
    }

    /**
     * Starts from a single-space line and inserts at the current cursor, which this method does
     * not move first. String.split drops trailing empty pieces, so "ab\n" produces only "ab".
     * Example: "ab\ncd" runs addText("ab"), nextLine, then addText("cd").
     */
    public void resetText(String text) {
        workingText = new ArrayList<>();
        workingText.add(new StringBuffer(" "));

        int rowCount = 0;
        String[] lines = text.split("\\n");
        for (String s : lines) {
            addText(s);

            rowCount++;
            if (rowCount <= lines.length - 1) {
                nextLine();
            }
        }

        onEdit();
    }

    protected void onEdit() {
        updateSpellingHints();
    }

    /**
     * Builds a mask with one slot per character and no slots for line breaks, matching hintsCount
     * in drawText and the hint sum in onTouchEvent. Words are split on single spaces, and location
     * follows each word's start. Example: "teh cat" with "teh" as a key marks slots 0 to 2.
     */
    protected void updateSpellingHints() {
        int totalLength = 0;
        for (StringBuffer text : workingText) {
            totalLength += text.length();
        }

        int[] hints = new int[totalLength];

        int lineLocation = 0;
        for (StringBuffer text : workingText) {
            String[] words = text.toString().split(" ");

            int location = 0;
            for (String word : words) {
                if (spellingCorrections.get(word) != null) {
                    // found a misspelled word
                    int end = text.indexOf(" ", location);
                    if (end < 0) {
                        end = text.length();
                    }

                    for (int i = location; i < end; i++) {
                        hints[lineLocation + i] = 1;
                    }
                }
                location = text.indexOf(" ", location) + 1;
                if (location < 0) {
                    location = text.length();
                }
            }

            lineLocation += text.length();
        }

        spellingHints = hints;
    }

    /**
     * The cursor goes to the start before the list is replaced with one empty line, so addText
     * types the default lines from column 0; the flag is set only after typing.
     */
    public void setTextToDefault() {

        setCursorPosition(0);
        setCursorLine(0);

        workingText = new ArrayList<>();
        workingText.add(new StringBuffer(""));

        int rowCount = 0;
        String[] lines = DEFAULT_TEXT.split("\\n");
        for (String s : lines) {
            addText(s);
            rowCount++;
            if (rowCount <= lines.length - 1) {
                nextLine();
            }
        }

        isDefaultTextLoaded = true;
    }

    public void defaultTextIfEmpty() {
        // Unlike isEmpty this does not trim, so a line of only spaces, such as the constructor's
        // single space, is not replaced.
        if (workingText.isEmpty() || (workingText.size() == 1 && workingText.get(0).toString().isEmpty())) {
            setTextToDefault();
        }
    }

    /**
     * Places the element so its computed box is centred on (0, 0).
     */
    public void setPositionToCenter() {
        setPosition(0, 0);
        Size size = computeSize();
        setPosition(-size.getWidth() / 2, -size.getHeight() / 2);
    }

    public void move(float tx, float ty) {
        setPosition(getX() + tx, getY() + ty);
    }

    public void adjustOpacity(float value) {
        alphaMod += value;
        // The floor of 0.05 keeps the element from fading out completely.
        if (alphaMod < 0.05f) {
            alphaMod = 0.05f;
        }
        if (alphaMod > 1f) {
            alphaMod = 1;
        }
        updateCoolDown = 1.0f;
    }

    /**
     * Example: font spacing 48, text size 40 and lineMod 0.25 give 58.
     */
    public float getLineSpacing() {
        return paint.getFontSpacing() + lineMod * paint.getTextSize();
    }

    private void drawText(OverCanvas canvas, int line, String line1, float x, float y, OverPaint textPaint) {
        float offset = 0;

        float[] widths = new float[1];

        for (int i = 0; i < line1.length(); i++) {
            char ch = line1.charAt(i);
            textPaint.getTextWidths("" + ch, widths);

            Character boxedChar = new Character(ch);
            pathCharacterUsage.add(boxedChar);

            OverPath path;
            if (pathCache.containsKey(boxedChar)) {
                path = pathCache.get(boxedChar);
            } else {
                // A missing glyph is built once at the origin and then reused with a translation,
                // until setSize, setFont, scale or the end-of-draw pruning removes it.
                path = getGraphicsFactory().createPath();
                textPaint.getTextPath("" + ch, 0, 1, 0, 0, path);
                path.close();
                pathCache.put(boxedChar, path);
            }

            canvas.save();
            canvas.translate(x + offset, y);
            canvas.drawPath(path, textPaint);
            canvas.restore();

            // charMod is part of each cell, so underline and highlight cover the added spacing
            // too.
            float charSize = widths[0] + charMod;

            if (editing && spellingHints != null && hintsCount < spellingHints.length && spellingHints[hintsCount] != 0) {
                canvas.drawRect(x + offset, y, x + offset + charSize, y + pixelDensity, spellingPaint);
            }

            // Advances for every drawn character, so the mask index stays aligned across lines
            // within one drawElement pass.
            hintsCount++;

            if (editing && selectMode) {
                boolean drawSelect = false;
                if (i >= getCursorPosition()) drawSelect = true;
                if (line > getCursorLine()) drawSelect = true;
                if (line < getCursorLine()) drawSelect = false;
                if (i >= getSelectCursorPosition() && line >= getSelectCursorLine()) drawSelect = false;
                if (line > getSelectCursorLine()) drawSelect = false;
                if (drawSelect) {
                    canvas.drawRect(x + offset, y - paint.getTextSize(), x + offset + charSize, y + (paint.getFontSpacing() - paint.getTextSize()), selectionPaint);
                }
            }

            offset += charSize;
        }
    }

    /**
     * The rect is ignored; widths come only from per-character advances.
     */
    protected float computeLineWidth(OverRect rect, String line) {
        return computeLineWidth(line);
    }

    /**
     * Sums advance plus charMod per character, the same pen advance drawText uses. Example: "ab"
     * with widths 10 and 12 and charMod 2 gives 26.
     */
    protected float computeLineWidth(String line1) {
        float[] widths = new float[1];
        float offset = 0;
        for (int i = 0; i < line1.length(); i++) {
            char ch = line1.charAt(i);
            paint.getTextWidths("" + ch, widths);

            offset += widths[0] + charMod;
        }

        return offset;
    }

    /**
     * Keeps the paint's vertical bounds but replaces the horizontal extent with 0 to the summed
     * advance of the first end characters, cast to int, so widths agree with the per-glyph layout.
     */
    protected void getTextBounds(OverPaint paint, String text, int start, int end, OverRect rect) {
        paint.getTextBounds(text, start, end, rect);

        float[] widths = new float[1];
        float offset = 0;
        for (int i = 0; i < text.length() && i < end; i++) {
            char ch = text.charAt(i);
            this.paint.getTextWidths("" + ch, widths);

            offset += widths[0] + charMod;
        }

        rect.left = 0;
        rect.right = (int) offset;
    }

    /**
     * The line is clamped before the column so the column is checked against a line that exists.
     * draw calls this before indexing workingText with the cursor lines.
     */
    private void checkCursorBounds() {
        // always make sure this is reset to be in bounds
        if (getCursorLine() >= workingText.size()) {
            setCursorLine(workingText.size() - 1);
        }
        if (getCursorLine() < 0) {
            setCursorLine(0);
        }
        if (getCursorPosition() > getLine(getCursorLine()).length()) {
            setCursorPosition(getLine(getCursorLine()).length());
        }
        if (getCursorPosition() < 0) {
            setCursorPosition(0);
        }

        if (getSelectCursorLine() >= workingText.size()) {
            setSelectCursorLine(workingText.size() - 1);
        }
        if (getSelectCursorLine() < 0) {
            setSelectCursorLine(0);
        }
        if (getSelectCursorPosition() > getLine(getSelectCursorLine()).length()) {
            setSelectCursorPosition(getLine(getSelectCursorLine()).length());
        }
        if (getSelectCursorPosition() < 0) {
            setSelectCursorPosition(0);
        }
    }

    /**
     * Rotates about the box centre, shifts up by getTopStart, then steps down one spacing before
     * each line, so line n's baseline sits at (n+1) × spacing − topStart. Horizontal placement
     * comes from the subclass's calculateLineOffset. The translations accumulate on the canvas, so
     * callers restore it afterwards.
     */
    public void drawElement(OverCanvas canvas) {
        int lineNo = 0;
        selectionPaint.setAlpha(128);
        hintsCount = 0;

        Size size = computeSize();
        canvas.translate(size.getWidth()/2, size.getHeight()/2);
        canvas.rotate(rotation);
        canvas.translate(-size.getWidth()/2, -size.getHeight()/2);
        canvas.translate(0, -getTopStart());

        for (StringBuffer text : workingText) {
            String line = text.toString();
            canvas.translate(0, getLineSpacing());

            drawText(canvas, lineNo, line, calculateLineOffset(line), 0, paint);

            lineNo++;
        }
    }

    /**
     * Renders into an offscreen bitmap sized to the box, but only when there is no bitmap yet or
     * the size changed since the last render; the old bitmap is recycled first.
     */
    private void generateCache() {
        Size size = computeSize();
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            return;
        }

        boolean regenerate = false;

        if (!previousSize.equals(computeSize())) {
            regenerate = true;
        }

        if (bitmapCache == null || regenerate) {
            previousSize.setWidth(size.getWidth());
            previousSize.setHeight(size.getHeight());

            if (bitmapCache != null) {
                bitmapCache.recycle();
            }

            bitmapCache = getGraphicsFactory().createBitmap((int) size.getWidth(), (int) size.getHeight());

            OverCanvas canvas = getGraphicsFactory().createCanvas(bitmapCache);
            drawElement(canvas);
        }
    }

    /**
     * Draws the text, then reapplies the same rotation with the origin at the first baseline to
     * draw the cursor or handles. Finally the glyph path cache is pruned to the characters drawn
     * this frame, bounding it by the distinct characters on screen.
     */
    @Override
    public void draw(OverCanvas canvas) {
        super.draw(canvas);

        pathCharacterUsage.clear();

        if (editing) {
            updateCoolDown = 1.0f;
        }

        canvas.save();

        if (selectAnim > 0) {
            // cos runs from 1 down to -1 and back over the animation, so the text fades out and
            // returns once.
            paint.setAlpha((int) (255 * alphaMod * (Math.cos(selectAnim) + 1) / 2));
        } else {
            paint.setAlpha((int) (255 * alphaMod));
        }

        drawElement(canvas);

        bitmapCache = null;
        canvas.restore();
        canvas.save();

        Size size = computeSize();
        canvas.translate(size.getWidth()/2, size.getHeight()/2);
        canvas.rotate(rotation);
        canvas.translate(-size.getWidth()/2, -size.getHeight()/2);
        canvas.translate(0, getLineSpacing() - getTopStart());

        // The start handle gets a bar right of its position with a square at the top, the end
        // handle a bar left of it with a square at the bottom. Each handle sits one text size
        // above its line's baseline and is one font spacing tall.
        if (editing && !(this instanceof ArtworkElement)) {
            OverRect rect = new OverRect();

            checkCursorBounds();

            String workingLine = workingText.get(getCursorLine()).toString();
            float offset = calculateLineOffset(workingLine);
            getTextBounds(paint, workingLine, 0, getCursorPosition(), rect);
            offset += rect.right;

            if (selectMode) {
                selectionPaint.setAlpha(255);

                canvas.save();
                canvas.translate(offset, -paint.getTextSize() + (getCursorLine() * getLineSpacing()));
                canvas.drawRect(0, 0, pixelDensity * 0.5f, paint.getFontSpacing(), selectionPaint);
                canvas.drawRect(-pixelDensity * 1, -pixelDensity * 1, pixelDensity * 1, pixelDensity * 1, selectionPaint);
                canvas.restore();

                workingLine = workingText.get(getSelectCursorLine()).toString();
                offset = calculateLineOffset(workingLine);
                getTextBounds(paint, workingLine, 0, getSelectCursorPosition(), rect);
                offset += rect.right;

                canvas.translate(offset, -paint.getTextSize() + (getSelectCursorLine() * getLineSpacing()));
                canvas.drawRect(-pixelDensity * 0.5f, 0, 0, paint.getFontSpacing(), selectionPaint);
                canvas.drawRect(-pixelDensity * 1, -pixelDensity * 1 + paint.getFontSpacing(), pixelDensity * 1, pixelDensity * 1 + paint.getFontSpacing(), selectionPaint);
            } else {
                // This alpha change lasts only until the next draw, which sets the paint alpha
                // again before drawing text.
                paint.setAlpha((int) (alphaMod * 255 * (Math.sin(cursorFlash) + 1) / 2));
                canvas.translate(offset, -paint.getTextSize() + (getCursorLine() * getLineSpacing()));
                canvas.drawRect(0, 0, pixelDensity * 0.5f, paint.getFontSpacing(), paint);
            }
        }

        canvas.restore();

        pathCache.keySet().retainAll(pathCharacterUsage);
    }

    /**
     * Takes the event in parent coordinates, before onTouchEvent makes them local. The box is
     * axis-aligned, without rotation, and edges do not count as hits.
     */
    public boolean hitTest(OverTouchEvent event) {
        Size size = computeSize();
        return event.getX() > getX() && event.getY() > getY() && event.getX() < getX() + size.getWidth() && event.getY() < (getY() + size.getHeight());
    }

    /**
     * Posts a tracking event with the current font name and text size.
     */
    public void logEvent() {
        OverTrackEvent event = new OverTrackEvent("Photo saved with font");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("font name", getFont().getName());
        paramMap.put("font size", String.valueOf(getPaint().getTextSize()));
        event.setParameters(paramMap);
        getEventBus().post(event);
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Unlike rotate, the value is stored without wrapping.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public abstract String getCredit();

    public abstract DocumentElement duplicate();
}
