package com.DormeDex.reader.pdf;

/**
 * One wrapped line of a Paragraph, with the font size and measured width it was laid out at.
 */
public class Line {

    public String content;
    public int fontSize;
    public int measuredWidth;
    public int numChars;

    public Line(String content) {
        this.content = content;
    }

    public String asString() {
        return content;
    }
}
