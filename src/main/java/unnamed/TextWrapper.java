/*
 * Cuts a text into paragraphs at each '\n', then fills each paragraph with words, one at a time. A
 * word joins the current line while font.stringWidth of the joined line stays within width;
 * otherwise it starts a new line. All lines come back in order as one array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks a text into lines that fit a width, at spaces and at line breaks.
 */
public final class TextWrapper
{
    public static String[] wrap(String text, int width, Font font)
    {
        Vector lines = new Vector();
        int start = 0;
        // The test is <= so a text ending in '\n' yields a last empty line, and an empty text
        // yields one empty line.
        while (start <= text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
            {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), width, font, lines);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapParagraph(String paragraph, int width, Font font, Vector lines)
    {
        String line = "";
        int pos = 0;
        // Two spaces in a row give an empty word, which joins as an extra space: "a  b" stays "a
        // b".
        while (pos < paragraph.length())
        {
            int space = paragraph.indexOf(' ', pos);
            if (space < 0)
            {
                space = paragraph.length();
            }
            String word = paragraph.substring(pos, space);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the line stands alone on its own line.
            if (font.stringWidth(joined) > width && line.length() > 0)
            {
                lines.addElement(line);
                line = word;
            }
            else
            {
                line = joined;
            }
            pos = space + 1;
        }
        // The last line is always added, even when empty, so every paragraph gives at least one
        // line.
        lines.addElement(line);
    }
}
