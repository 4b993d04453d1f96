package app.audio;

public class AppUtils {
	/** Wall-clock time in milliseconds, the same clock ElapsedTimer starts from. */
	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
