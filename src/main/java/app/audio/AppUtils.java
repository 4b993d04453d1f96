/*
 * Small static helpers; readFully loops because one InputStream.read may return fewer bytes than
 * asked.
 */
package app.audio;

import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
	/** Wall-clock time in milliseconds, the same clock ElapsedTimer starts from. */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/** Reads until the buffer is full or the stream ends, for one read may give fewer bytes; returns the count read. */
	public static int readFully(InputStream input, byte[] buffer) throws IOException {
		int read = 0;
		// The > 0 test ends the loop on -1 (end of stream) and on 0; an empty buffer makes no read
		// and returns 0.
		for (int n; read < buffer.length && (n = input.read(buffer, read, buffer.length - read)) > 0; ) {
			read += n;
		}
		return read;
	}
}
