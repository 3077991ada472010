/*
 * Reads one UTF-8 line from an okio Buffer, given the index of its newline, and removes the line
 * and its terminator from the buffer.
 */
package lines;

import java.io.EOFException;

import kotlin.text.Charsets;
import okio.Buffer;

public abstract class Utf8Lines {
    public static final byte[] HEX_DIGITS = "0123456789abcdef".getBytes(Charsets.UTF_8);

	public static final String readUtf8Line(Buffer buffer, long j) throws EOFException {
		String readString;
		String readString2;
		// For "ab\r\n" with j = 3, byte 2 is CR, so "ab" is returned and two bytes are skipped;
		// for "ab\n" with j = 2, one byte is skipped.
		if (j > 0) {
			long j2 = j - 1;
			// a line ending in "\r\n" drops both characters
			if (buffer.getByte(j2) == 13) {
				readString2 = buffer.readString(j2, Charsets.UTF_8);
				buffer.skip(2L);
				return readString2;
			}
		}
		readString = buffer.readString(j, Charsets.UTF_8);
		buffer.skip(1L);
		return readString;
	}

}
