/*
 * Keeps an editable multi-line text element anchored in place while its content or styling
 * changes. Each change is wrapped by storePosition, which records the anchor point for the current
 * justification rotated by the element's rotation, and repositionAfterEdit, which computes the
 * same point for the new size and moves the element by the difference. Text arrives either through
 * key handling on the workingText line buffers (delete, nextLine) or as a whole string with flat
 * cursor and selection offsets in onTextEvent, which converts them to column and line. Spelling
 * results are cached per word and rebuilt as the lines change.
 */
package com.rallera.share.ui.controls.elements;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.events.TextEvent;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.ui.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextElement extends DocumentElement implements CharacterSpacingAdjustable, JustificationAdjustable, LineSpacingAdjustable {

    /**
     * Anchor recorded by storePosition; repositionAfterEdit moves back to it, so the two must be
     * called as a pair around a change.
     */
    private float originalX;
    private float originalY;
    /**
     * Starts as CENTER, and resetText sets it back to CENTER.
     */
    private Justification justification = Justification.CENTER;

    @Override
    public String getCredit() {
        return getFont().getCredit();
    }

    public TextElement(OverContext context) {
        super(context);

    }

    @Override
    public void setEditing(boolean editing) {
        super.setEditing(editing);
    }

    /**
     * Replaces default text with one empty line while keeping the anchor; the cursor goes to the
     * start either way.
     */
    public void clearTextIfDefault() {
        if(isDefaultTextLoaded) {
            storePosition();

            workingText = new ArrayList<>();
            workingText.add(new StringBuffer(""));
            isDefaultTextLoaded = false;

            repositionAfterEdit();
        }

        setCursorPosition(0);
        setCursorLine(0);
    }

    public void storePosition() {
        Size size = computeSize();

        originalX = getX();
        if(getJustification() == Justification.CENTER) {
            originalX += size.getWidth()/2f;
        }
        else if(getJustification() == Justification.RIGHT) {
            originalX += size.getWidth();
        }

        originalY = getY()+size.getHeight()/2f;

        originalX -= size.getWidth()/2f;
        originalY -= size.getHeight()/2f;

        // The point is shifted by half the size, rotated about the origin by getRotation degrees,
        // then shifted back; e.g. LEFT at x 0, y 0, size 100x20, rotation 90 gives (-50, 0), then
        // (0, -50), then (50, -40).
        float x_new = originalX * (float) Math.cos(Math.toRadians(getRotation())) - originalY * (float) Math.sin(Math.toRadians(getRotation()));
        float y_new = originalX * (float) Math.sin(Math.toRadians(getRotation())) + originalY * (float) Math.cos(Math.toRadians(getRotation()));

        originalX = x_new;
        originalY = y_new;

        originalX += size.getWidth()/2f;
        originalY += size.getHeight()/2f;
    }

    /**
     * Repeats the storePosition computation for the current size, so moving by the difference
     * cancels any shift the size change caused.
     */
    private void repositionAfterEdit() {
        Size size = computeSize();

        float newX = getX();
        if(getJustification() == Justification.CENTER) {
            newX += size.getWidth()/2f;
        }
        else if(getJustification() == Justification.RIGHT) {
            newX += size.getWidth();
        }

        float newY = getY()+size.getHeight()/2f;

        newX -= size.getWidth()/2f;
        newY -= size.getHeight()/2f;


        float x_new = newX * (float) Math.cos(Math.toRadians(getRotation())) - newY * (float) Math.sin(Math.toRadians(getRotation()));
        float y_new = newX * (float) Math.sin(Math.toRadians(getRotation())) + newY * (float) Math.cos(Math.toRadians(getRotation()));

        newX = x_new;
        newY = y_new;

        newX += size.getWidth()/2f;
        newY += size.getHeight()/2f;

        // E.g. center-justified text growing from 100 to 140 wide at rotation 0 has its anchor
        // move from x+50 to x+70, so it is moved by -20.
        move(originalX - newX, originalY - newY);
    }

    @Override
    public Justification getJustification() {
        return justification;
    }

    @Override
    public void setJustification(Justification justification) {
        this.justification = justification;

        updateCoolDown = 1f;
    }

    /**
     * Backspace at the cursor: a keyboard delete in select mode removes the selection; otherwise
     * it removes the character before the cursor, joins the line onto the previous one at column
     * 0, or removes an empty line while another remains.
     */
    public void delete(boolean fromKeyboard) {
        if(fromKeyboard && selectMode) {
            deleteSelection();

        }
        else if(getLine(getCursorLine()).length() > 0) {
            if(getCursorPosition() > 0) {
                StringBuffer currentLine = getLine(getCursorLine());

                currentLine.charAt(currentLine.length() - 1);

                getLine(getCursorLine()).deleteCharAt(getCursorPosition() - 1);
                setCursorPosition(getCursorPosition() - 1);

                onEdit();
            }
            else if (workingText.size() > 1 && getCursorLine() != 0) {
                // The column is taken from the previous line before appending, so the cursor lands
                // at the join; e.g. joining "ab" and "cd" leaves it at 2.
                setCursorPosition(getLine(getCursorLine() - 1).length());
                getLine(getCursorLine() - 1).append(getLine(getCursorLine()));
                workingText.remove(getCursorLine());

                setCursorLine(getCursorLine() - 1);

                onEdit();
            }
        } else if (workingText.size() > 1) {
            workingText.remove(getCursorLine());
            if (getCursorLine() > 0) {
                setCursorLine(getCursorLine() - 1);
            }

            setCursorPosition(getLine(getCursorLine()).length());

            onEdit();
        }

    }

    private int[] toCursorLocation(String val, int rawCursorPosition) {
        int cursorPositionCalc = 0;
        int cursorLineCalc = 0;
        for(int i = 0; i < rawCursorPosition; i++) {
            cursorPositionCalc++;
            if(val.charAt(i) == '\n') {
                cursorPositionCalc = 0;
                cursorLineCalc++;
            }
        }

        int[] cursor = {cursorPositionCalc, cursorLineCalc};
        return cursor;
    }



    public void onTextEvent(TextEvent event) {
        // The anchor is recorded before any change so the element ends where it started even when
        // the text is replaced.
        storePosition();

        if(event.getText() != null) {
            // Equal cursor and select offsets mean no selection, so select mode is left.
            if(event.getSelectPosition() == event.getCursorPosition() && selectMode) {
                internalStopSelect();
            }

            // Hash comparison avoids reloading the text and re-checking spelling when only the
            // cursor moved.
            if(getText().hashCode() != event.getText().hashCode()) {
                setText(event.getText());

                updateSpellingHints();
            }

            int rawCursorPosition = event.getCursorPosition();
            int[] cursor = toCursorLocation(event.getText(), rawCursorPosition);

            setCursorPosition(cursor[0]);
            setCursorLine(cursor[1]);

            rawCursorPosition = event.getSelectPosition();
            cursor = toCursorLocation(event.getText(), rawCursorPosition);

            setSelectCursorPosition(cursor[0]);
            setSelectCursorLine(cursor[1]);

            // Runs even for cursor-only events; with the size unchanged the computed move is zero.
            repositionAfterEdit();
        }
    }

    @Override
    public void onSpelling(DictionaryEvent event) {
        // Only results without a spelling menu are cached; a menu request leaves the cache as it
        // is.
        if(!event.isShowSpellingMenu()) {
            spellingCorrections.put(event.getOriginalWord(), event.getSuggestions());
            updateSpellingHints();
        }
    }

    /**
     * Splits the current line at the cursor: e.g. "hello" with the cursor at 2 becomes "he" and a
     * new line "llo" below, with the cursor at its start; any selection is deleted first.
     */
    public void nextLine() {

        if(selectMode) {
            deleteSelection();
        }

        String startString = "";
        if (getCursorPosition() < getLine(getCursorLine()).length()) {
            startString = getLine(getCursorLine()).substring(getCursorPosition());
            getLine(getCursorLine()).delete(getCursorPosition(), getLine(getCursorLine()).length());
        }

        workingText.add(getCursorLine() + 1, new StringBuffer(startString));

        setCursorLine(getCursorLine() + 1);
        setCursorPosition(0);

        doSpelling();

        onEdit();
    }

    @Override
    protected void doSpelling() {
        Map<String, java.util.List<String>> newSpellingCorrections = new HashMap<>();

        //update spelling
        for(StringBuffer text : workingText ) {
            // Rebuilds the cache from the words now present, keeping known results and requesting
            // checks for new ones, so words no longer in the text drop out; splitting on single
            // spaces turns consecutive spaces into empty words, which are checked too.
            String[] words = text.toString().split(" ");
            for (String word : words) {
                if(spellingCorrections.containsKey(word)) {
                    newSpellingCorrections.put(word, spellingCorrections.get(word));
                }
                else {
                    // A null entry marks a word whose check was requested but whose suggestions
                    // onSpelling has not yet stored.
                    newSpellingCorrections.put(word, null);
                    getContext().getDictionary().checkSpelling(word);
                }
            }
        }

        spellingCorrections = newSpellingCorrections;
    }

    @Override
    public DocumentElement duplicate() {

        TextElement element = new TextElement(getContext());
        element.setFont(getFont());
        element.setColor(getColor());
        element.setSize(getPaint().getTextSize());
        element.setText(getText());
        element.move(getX(), getY());
        element.setJustification(getJustification());
        element.setRotation(getRotation());
        // getLineSpacing ignores its argument and returns this element's lineMod.
        element.setLineSpacing(getLineSpacing(lineMod));
        element.setCharacterSpacing(getCharacterSpacing());

        return element;
    }

    public void setLineSpacing(float lineSpacing) {
        storePosition();

        lineMod = lineSpacing;

        repositionAfterEdit();
    }

    public float getLineSpacing(float lineMod) {
        return this.lineMod;
    }

    @Override
    public void adjustLineSpacing(float value) {
        storePosition();

        updateCoolDown = 1f;
        // Clamps so lineMod * textSize + fontSpacing stays at least 0 here; e.g. textSize 20,
        // spacing 24, lineMod 0 and value -2 give -16, so value becomes -1.2 and the spacing ends
        // at exactly 0.
        if(((lineMod + value) * paint.getTextSize()) + paint.getFontSpacing() < 0 ) {
            value = (-paint.getFontSpacing()/paint.getTextSize()) - lineMod;
        }
        lineMod += value;



        repositionAfterEdit();
    }

    @Override
    public void setFont(OverFontResource font) {
        storePosition();

        super.setFont(font);

        repositionAfterEdit();
    }

    public void setCharacterSpacing(float characterSpacing) {
        storePosition();

        charMod = characterSpacing;

        repositionAfterEdit();
    }

    public float getCharacterSpacing() {
        return charMod;
    }

    @Override
    public void adjustCharacterSpacing(float value) {
        storePosition();

        updateCoolDown = 1f;
        charMod += value;
        // Character spacing cannot go below 0 through this method; setCharacterSpacing applies its
        // value without this check.
        if(charMod < 0) {
            charMod = 0;
        }

        repositionAfterEdit();
    }

    protected float calculateLineOffset(String text) {
        float offset = 0;

        if(text != null) {
            OverRect rect = new OverRect();
            paint.getTextBounds(text, 0, text.length(), rect);

            float lineWidth = computeLineWidth(rect, text);

            if (justification == Justification.RIGHT) {
                offset = computeSize().getWidth() - lineWidth;
            } else if (justification == Justification.CENTER) {
                offset = computeSize().getWidth() / 2f - (lineWidth / 2f);
            }
        }

        return offset;
    }

    @Override
    public void resetText(String text) {
        super.resetText(text);

        setJustification(Justification.CENTER);
    }

    @Override
    public boolean startSelect() {
        // Enters select mode and always reports that selection started.
        this.selectMode = true;

        return true;
    }
}
