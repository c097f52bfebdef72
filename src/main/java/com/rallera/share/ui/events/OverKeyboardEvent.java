/*
 * Mutable key record built with no arguments, so code, printing flag and character start as null,
 * false and zero until set.
 */
package com.rallera.share.ui.events;

public class OverKeyboardEvent {

    private Code code;
    private boolean printingKey;
    /**
     * Stored as an int, so it can hold any Unicode code point, not only a single char.
     */
    private int unicodeChar;
    public enum Code {
        DELETE,
        ENTER,
        SPACE,
    }

    public int getUnicodeChar(){return this.unicodeChar;}

    public void setPrintingKey(boolean isPrintingKey){this.printingKey = isPrintingKey;}

    public boolean isPrintingKey(){return this.printingKey;}
    public void setUnicodeChar(int unicodeChar){ this.unicodeChar = unicodeChar;}

    public Code getCode(){ return this.code;}
    public void setCode(Code code){this.code = code;}

}
