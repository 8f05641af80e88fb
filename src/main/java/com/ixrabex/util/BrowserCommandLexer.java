package com.ixrabex.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a browser command line into its words.  Words are separated by
 * white space; a part in double quotes keeps its white space and loses
 * the quotes.
 */
public class BrowserCommandLexer {
    private Reader in;

    public BrowserCommandLexer(Reader in) {
        this.in = in;
    }

    /**
     * Returns the next word of the command, or null at its end.
     */
    public String getNextToken() throws IOException {
        StringBuffer sb = new StringBuffer();
        boolean quoted = false, inWord = false;
        int ch;
        while ((ch = in.read()) != -1) {
            // A quote toggles quoting and starts a word, so "" yields an empty word. For example,
            // a "b c"d gives a, then b cd.
            if (ch == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (!quoted && Character.isWhitespace((char) ch)) {
                // White space before a word is skipped; white space after one ends it.
                if (inWord)
                    break;
            } else {
                sb.append((char) ch);
                inWord = true;
            }
        }
        // An unclosed quote runs to the end of the input.
        return inWord ? sb.toString() : null;
    }
}
