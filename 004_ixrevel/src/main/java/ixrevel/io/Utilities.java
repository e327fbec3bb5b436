package ixrevel.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utilities {

    private Utilities() {
        throw new NoSuchMethodError(Utilities.class.getSimpleName() + " cannot be instantiated.");
    }

    /**
     * Parses a template format consisting of data fragments using the percent sign (%) as a delimiter for the individual fragments (template fields). The percent sign (%)
     * can be escaped with "%%" if it is not going to be used as a delimiter itself.
     * 
     * The template format has a restriction regarding the delimiter symbol (percent sign):
     * 
     * <ul>
     * <li>There has to be an even number of delimiters in the template.</li>
     * </ul>
     * 
     * @param template
     *            - must not be <code>null</code>
     * @return a regular array with all the extracted fields.
     */
    public static String[] parseTemplate(CharSequence template) {
        ArrayList<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();

        int len = template.length();
        int i = 0;
        int delimcount = 0;
        while (i < len) {
            // For example, "a%b%c" gives ["a", "b", "c"] with two delimiters. "5%%" gives ["5%"]
            // with none, because "%%" is consumed as one literal percent.
            char c = template.charAt(i++);
            if (c != '%') {
                token.append(c);
            } else {
                if (i < len) {
                    c = template.charAt(i++);
                    if (c == '%') {
                        // just another percent sign (not a delimiter)
                        token.append(c);
                    } else {
                        delimcount++;
                        tokens.add(token.toString());
                        token.setLength(0);
                        // The character after a delimiter starts the new token, so a leading "%"
                        // yields an empty first token: "%a%" gives ["", "a"].
                        token.append(c);
                    }
                } else {
                    // A trailing "%" counts as a delimiter but adds no token. The pending token is
                    // flushed below.
                    delimcount++;
                }
            }
        }
        // adding the last token manually
        if (token.length() > 0) {
            tokens.add(token.toString());
        }

        // The count is checked only after scanning. An empty template passes and gives an empty
        // array.
        if ((delimcount % 2) != 0) {
            String msg = "Number of delimiters (%) in input template must not be odd: " + template.toString();
            throw new IllegalArgumentException(msg);
        }

        String[] ret = new String[tokens.size()];
        tokens.toArray(ret);
        return ret;
    }

    /**
     * Calculates the character offset in the specified <code>input</code> for the given line and character offsets.
     * 
     * @return the calculated offset position
     */
    public static int windOffsetFor(CharSequence input, int lineOffset, int charOffset) {
        if ((input == null) || (lineOffset < 0) || (charOffset < 0)) {
            throw new IllegalArgumentException();
        }

        final int len = input.length();
        int offset = 0;
        int skippedLines = 0;

        // Lines are counted from 0, so lineOffset 0 starts at offset 0. For example, "ab\ncd" with
        // lineOffset 1 and charOffset 1 gives 4, the 'd'.
        if (lineOffset >= 1) {
            String regex = "(?m)(^.*$)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(input);
            // move over lineOffset lines
            while ((skippedLines < lineOffset) && matcher.find()) {
                ++skippedLines;
            }
            // the requested line still exists in the input
            if (skippedLines == lineOffset) {
                // start from the end of the last skipped line
                offset = matcher.end();
                // When the last skipped line is the final line, no next line is found and the
                // offset stays at its end.
                if (matcher.find()) {
                    // continue at the start of the next line
                    offset = matcher.start();
                }
            }
        }

        if (charOffset >= 1) {
            // If the input has fewer lines than lineOffset, the offset stays 0 and charOffset is
            // ignored.
            if (skippedLines == lineOffset) {
                int skippedChars = 0;
                // The loop stops at a line terminator or at the end of input. A charOffset past
                // the line length therefore lands on the line's end, never on the next line.
                while ((offset < len) && (skippedChars < charOffset) && ("\n\r".indexOf(input.charAt(offset)) == -1)) {
                    ++offset;
                    ++skippedChars;
                }
            }
        }

        return offset;
    }

    /**
     * Reads all the characters from file located at <code>pathToFile</code> interpreting them with the given <code>charsetName</code> and stores the result in a read-only character buffer.
     * If any errors occur during read or decoding process, an <code>IOException</code> will be thrown.
     * 
     * @param pathToFile
     *            path to file as a string
     * @param charsetName
     *            name of the character set to use when reading from a file (e.g.: ISO-8859-1)
     * @return read-only character buffer for all the characters read from file located at <code>pathToFile</code>
     */
    public static CharBuffer readAllCharactersAsReadOnlyBuffer(String pathToFile, String charsetName) throws IOException {
        try (FileInputStream fis = new FileInputStream(pathToFile);
                FileChannel channel = fis.getChannel()) {
            // try to MAP the entire file in READ_ONLY mode
            MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, (int) channel.size());
            // An unknown or illegal charset name throws an unchecked exception, not an
            // IOException.
            Charset charset = Charset.forName(charsetName);
            CharsetDecoder charsetDecoder = charset.newDecoder();
            // ignore unmappable characters instead of failing
            charsetDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
            // decode file content using the specified character set and get the read-only character buffer after that
            return charsetDecoder.decode(mappedByteBuffer).asReadOnlyBuffer();
        }
    }

}
