package unnamed;

import javax.microedition.lcdui.Font;

public final class TextUtil {
    /**
     * Splits the specified text into multiple strings.
     */
    public static String[] split(String text, char separator) {
        // Splits on every occurrence of separator. Adjacent separators give empty strings, and a
        // leading or trailing separator gives an empty first or last element. For example, "a,,b,"
        // with ',' gives ["a", "", "b", ""]. Text without the separator comes back as a
        // one-element array holding text itself.
        char[] chars = text.toCharArray();
        // The list is created only when a separator is found, so text without one allocates no
        // list.
        StringList stringList = null;
        int start = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == separator) {
                if (stringList == null) {
                    stringList = new StringList();
                }
                stringList.add(new String(chars, start, i - start));
                start = i + 1;
            }
        }
        if (stringList == null) {
            return new String[] { text };
        } else {
            // The part after the last separator is always added, even when it is empty.
            stringList.add(new String(chars, start, chars.length - start));
            return (String[]) stringList.toArray(new String[stringList.size()]);
        }
    }

    /*
    * Wraps the given text into multiple lines.
    */
    public static String[] wrap(String text, Font font, int firstLineWidth, int lineWidth) {
        // With Integer.MAX_VALUE as the line limit, the appendix step in wrapInto is not reached,
        // so the null appendix is not used.
        return wrapLimited(text, font, firstLineWidth, lineWidth, Integer.MAX_VALUE, null, 0);
    }

    /**
     * Wraps the given text into multiple lines.
     *
     * @param text             the text
     * @param font             the font
     * @param firstLineWidth   the width of the first line
     * @param lineWidth        the maximum width of all remaining lines
     * @param maximumLines     the maximum number of lines that should be produced
     * @param maximumLineAppendix an appendix which should be added to the last line, when more lines would be
     *                         needed for the wrapping. The appendix might be shortened when it is longer than the available width.
     * @param appendixPosition the position of the appendix: 0 for the end of the line, 1 for its start
     * @return the text split up into multiple lines
     */
    public static String[] wrapLimited (String text, Font font, int firstLineWidth, int lineWidth, int maximumLines, String maximumLineAppendix, int appendixPosition) {
        LineCollector collector = new LineCollector();
        wrapInto(text, font, firstLineWidth, lineWidth, maximumLines, maximumLineAppendix, appendixPosition, collector);

        return collector.toArray();
    }

    /**
     * Wraps the given text into multiple lines.
     *
     * @param text             the text
     * @param font             the font
     * @param firstLineWidth   the width of the first line
     * @param lineWidth        the maximum width of all remaining lines
     * @param maximumLines     the maximum number of lines that should be produced
     * @param maximumLineAppendix an appendix which should be added to the last line, when more lines would be
     *                         needed for the wrapping. The appendix might be shortened when it is longer than the available width.
     * @param appendixPosition the position of the appendix: 0 for the end of the line, 1 for its start
     * @param collector the LineCollector to which the broken lines are stored
     */
    public static void wrapInto (String text, Font font, int firstLineWidth, int lineWidth, int maximumLines, String maximumLineAppendix, int appendixPosition, LineCollector collector) {
        // Non-positive widths cannot be wrapped. The error is logged with a stack trace, and the
        // whole text is added as a single line with its full width.
        if (firstLineWidth <= 0  || lineWidth <= 0) {
            Log.log("error", "unnamed.TextUtil", 267, "INVALID LINE WIDTH FOR SPLITTING " + firstLineWidth + " / " + lineWidth + " ( for string " + text + ")" );
            try {
                throw new RuntimeException("INVALID LINE WIDTH FOR SPLITTING " + firstLineWidth + " / " + lineWidth + " ( for string " + text + ")" );
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to the unwrapped text
                collector.add(text, font.stringWidth(text));
                return;
            }
        }
        boolean containsLineBreaks = ( text.indexOf('\n') != -1 );
        int textWidth = font.stringWidth(text);
        // Text that fits the first line and has no '\n' is added as one line with its measured
        // width.
        if (textWidth <= firstLineWidth && !containsLineBreaks) {
            collector.add(text, textWidth);
            return;
        }
        if (containsLineBreaks) {
            char[] chars = text.toCharArray();
            int charStart = 0;
            int lineCount = 0;
            char lastChar = ' ';
            for (int j = 0; j < chars.length; j++) {
                lastChar = chars[j];
                // A "\r\n" pair counts as one break: the line ends before '\r', and j then skips
                // the '\n'.
                boolean splitAfterCharacter = ( lastChar == '\r' && j < chars.length -1 && chars[j + 1] == '\n');
                // The last character also ends a line, so the final segment is emitted even
                // without a trailing break.
                if (lastChar == '\n' || j == chars.length -1 || splitAfterCharacter) {
                    lineCount++;
                    String line = null;
                    // At the end of the text the segment includes the last character, unless it is
                    // the break. Otherwise the break character is left out.
                    if( j == chars.length -1 && lastChar != '\n') {
                        line = new String( chars, charStart, j + 1 - charStart);
                    }else {
                        line = new String( chars, charStart, j - charStart);
                    }
                    int segmentWidth = font.stringWidth(line);
                    if (segmentWidth <= firstLineWidth) {
                        collector.add(line, segmentWidth);
                        // Collection stops once maximumLines lines exist. Segments too wide for
                        // one line go through wrapSegment, which checks the limit itself.
                        if (collector.size() == maximumLines) {
                            break;
                        }
                    } else {
                        wrapSegment(line, font, segmentWidth, firstLineWidth, lineWidth, collector, maximumLines, appendixPosition);
                    }
                    if( splitAfterCharacter ) {
                        j++;
                    }
                    charStart = j + 1;
                    // all further lines use the regular line width
                    firstLineWidth = lineWidth;
                }
            }
            // If there are several segments and the text ends with '\n' or "\r\n", an empty last
            // line is added, unless the limit is already reached.
            if (lineCount > 1) {
                if (lastChar == '\n' || lastChar == '\r') {
                    if (collector.size() != maximumLines) {
                        collector.add( "", 0 );
                    }
                }
            }
        } else {
            wrapSegment( text, font, textWidth, firstLineWidth, lineWidth, collector, maximumLines, appendixPosition);
        }
        // Once the limit is reached, the appendix (default "...") is merged into line maximumLines
        // - 1 and any surplus lines are dropped. On the line-break path firstLineWidth now equals
        // lineWidth.
        if( collector.size() >= maximumLines ) {
            if (maximumLineAppendix == null ) {
                maximumLineAppendix = "...";
            }
            appendSuffix(font, firstLineWidth, maximumLineAppendix, appendixPosition, maximumLines - 1, collector);
            // ensure that no more than maximumLines lines remain in the collector:
            while( collector.size() > maximumLines ) {
                collector.removeAt( collector.size() - 1 );
            }
        }
    } // wrapInto()

    /**
     * Wraps one segment greedily. runningWidth is the running width of the current line up to and
     * including char j. breakingPos is the index of the last blank or tab on that line, or -1 if
     * there is none. widthAtBreakingPos is the running width at that blank. The width parameter
     * is reused as scratch.
     */
    public static void wrapSegment ( String text, Font font, int width, int firstLineWidth, int lineWidth, LineCollector collector, int maximumLines, int appendixPosition  ) {
        // with appendix position 1 and a single allowed line the text is added unsplit, with its
        // width, so that the appendix step crops it
        if (appendixPosition == 1 && maximumLines == 1) {
            collector.add(text, width);
            return;
        }
        // When the collector already holds this many lines, the rest of the segment goes into one
        // final line so the appendix step can crop it. For example, with maximumLines 3, once 2
        // lines exist the remaining text becomes line 3.
        int maxLineNumberWithoutAppendix = maximumLines - 1;
        
        char[] chars = text.toCharArray();
        int charStart = 0;
        int currentLineWidth = firstLineWidth;
        int breakingPos = -1;
        int widthAtBreakingPos = 0;
        int runningWidth = 0;
        for (int j = 0; j < chars.length; j++) {
            char c = chars[j];
            runningWidth += font.charWidth(c);
            if (c == '\n') {
                String line = new String( chars, charStart, j - charStart );
                collector.add(line, runningWidth);
                charStart = j + 1;
                currentLineWidth = lineWidth;
                breakingPos = -1;
                runningWidth = 0;
                j = charStart;
                continue;
            }
            // The j > 0 check keeps an over-wide first character from producing an empty line.
            if (runningWidth >= currentLineWidth && j > 0 ) {
                // it is too long
                // ensure that maximumLines is respected:
                if (collector.size() == maxLineNumberWithoutAppendix) {
                    String line = new String( chars, charStart, chars.length - charStart );
                    runningWidth = font.stringWidth(line);
                    collector.add(line, runningWidth);
                    break;
                }
                // a word-border is reached: a blank or a tab
                if ( (c == ' ' || c == '\t')) {
                    String line = new String( chars, charStart, j - charStart );
                    width = font.stringWidth(line);
                    // The line breaks at the current blank if no earlier blank exists, or if the
                    // text before this blank measures no wider than the running width. charStart
                    // then moves past the blank.
                    if (breakingPos == -1 || width <= runningWidth ) {
                        collector.add(line, width);
                        j++;
                        charStart = j;
                        runningWidth = 0;
                        breakingPos = -1;
                    } else {
                        // Otherwise the line breaks at the earlier blank, and the width after that
                        // blank carries over to the next line.
                        if (j > charStart +1) {
                            // step back one character
                            j--;
                        }
                        line = new String( chars, charStart, breakingPos - charStart );
                        collector.add(line, width);
                        charStart = breakingPos;
                        runningWidth -= widthAtBreakingPos;
                        breakingPos = j;
                        widthAtBreakingPos = runningWidth;
                    }
                    currentLineWidth = lineWidth;
                } else {
                    // this is a single long word, force a line-break:
                    if (breakingPos == -1) {
                        String line = new String( chars, charStart, j - charStart );
                        width = font.stringWidth(line);
                        collector.add(line, width );
                        charStart = j;
                        runningWidth = font.charWidth( chars[j] );
                        currentLineWidth = lineWidth;
                    } else {
                        // The line ends before the earlier blank, the blank is skipped, and the
                        // width up to it is subtracted from the running width.
                        String line = new String( chars, charStart, breakingPos - charStart );
                        width = widthAtBreakingPos;
                        collector.add(line, width );
                        charStart = breakingPos + 1;
                        runningWidth -= widthAtBreakingPos;
                        breakingPos = -1;
                        currentLineWidth = lineWidth;
                    }
                }
            } else if (c == ' ' || c == '\t') {
                // Remembers the last blank that still fit, so a later overflow can break back to
                // it.
                breakingPos = j;
                widthAtBreakingPos = runningWidth;
            }
        }
        // The remaining tail is added unless the early exit already filled the limit.
        if (collector.size() != maximumLines) {
            collector.add(new String( chars, charStart, chars.length - charStart), runningWidth);
        } 
    }
    
    /**
     * Appends the given suffix to the given index in the line collector.
     * The suffix might be shortened if it is too long to be appended completely.
     * 
     * @param font the font which is used for drawing
     * @param lineWidth the maximum available width for the line
     * @param maximumLineAppendix the apppendix that should be added after the given line
     * @param appendixPosition the position of the appendix: 0 for the end of the line, 1 for its start
     * @param lineNumber the index of the string (line) in the collector to which the appendix should be added
     * @param collector the LineCollector to which the broken lines are stored
     */
    private static void appendSuffix(Font font, int lineWidth, String maximumLineAppendix, int appendixPosition, int lineNumber, LineCollector collector) {
        // Any ArrayIndexOutOfBoundsException raised while reading or setting the line is logged
        // rather than propagated.
        try {
            int appendixWidth = font.stringWidth(maximumLineAppendix);

            String line = collector.get(lineNumber);
            int width = collector.widthAt( lineNumber );
            int widthWithAppendix = width + appendixWidth;
            
            // when the appendix is longer than the whole line, shorten it:
            if (lineWidth < appendixWidth) {
                // Each pass drops one character from the side given by appendixPosition until the
                // appendix fits. For example, with lineWidth 10 and "..." measuring 12, one dot
                // goes per pass. The cropped appendix then replaces the whole line.
                while (appendixWidth > lineWidth) {
                    if( appendixPosition == 1) {
                        // just crop the first character:
                        maximumLineAppendix = maximumLineAppendix.substring(1);
                    } else if ( appendixPosition == 0) {
                        // just crop the last character:
                        maximumLineAppendix = maximumLineAppendix.substring(0, maximumLineAppendix.length() - 1);
                    }
                    appendixWidth = font.stringWidth(maximumLineAppendix);
                }
                collector.set(lineNumber, maximumLineAppendix, appendixWidth);
            } else if (widthWithAppendix > lineWidth) {
                // The line is cropped from the appendix side until line plus appendix fit within
                // lineWidth. The appendix itself stays whole.
                while (widthWithAppendix > lineWidth) {
                    if( appendixPosition == 1){
                        // just crop the first character:
                        line = line.substring(1);
                    } else if ( appendixPosition == 0) {
                        // just crop the last character:
                        line = line.substring(0, line.length() -1);
                    }
                    widthWithAppendix = font.stringWidth(line) + appendixWidth;
                }
                if( appendixPosition == 0) {
                    collector.set(lineNumber, line + maximumLineAppendix, widthWithAppendix );
                } else {
                    collector.set(lineNumber, maximumLineAppendix + line, widthWithAppendix );
                }
                
            } else if( appendixPosition == 0) {
                collector.set(lineNumber, line + maximumLineAppendix, widthWithAppendix );
            } else {
                collector.set(lineNumber, maximumLineAppendix + line, widthWithAppendix );
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.log("error", "unnamed.TextUtil", 591, "Unable to add max-lines-appendiz", e);
        }
    }
    
    /**
     * Maps 0..15 to '0'..'9' and 'A'..'F'; for example, 11 gives 'B'. Values outside that range
     * are not checked.
     */
    private static char hexDigit(int d) {
		if (d < 10) {
			return (char)('0' + d);
		} else {
			return (char)('A' + (d - 10));
		}
	}

	/**
	 * ASCII letters, digits and -_.!~*'()" pass through. Every other char becomes '%' plus two
	 * uppercase hex digits taken from its low 8 bits: ' ' gives "%20" and '/' gives "%2F".
	 */
	public static String urlEncode(String s) {
		StringBuffer buffer = new StringBuffer();
		int sLength = s.length();
		for (int i = 0; i < sLength; i++) {
			char c = s.charAt(i);
			// Only ASCII letters count here; accented or other letters are escaped.
			if (c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' ) {
				buffer.append(c);
			} else if ( -1 != "-_.!~*'()\"".indexOf(c) ) {
				buffer.append(c);
			} else {
				// escape
				buffer.append('%');
                buffer.append( hexDigit( (c & 0xF0) >> 4 ) );
                buffer.append( hexDigit( c & 0x0F       ) );
			}
		}
		return buffer.toString();
	}
}
