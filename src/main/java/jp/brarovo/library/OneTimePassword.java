/*
 * Supplies position labels for a grid of 4 rows by 16 items, built on first use and reused after
 * that.
 */
package jp.brarovo.library;

public class OneTimePassword {

	public static final String TAG = OneTimePassword.class.getSimpleName();

	public static final int PATTERN_ROWS = 4;
	public static final int PATTERN_ITEMS = 16;
	public static final int PASSWORD_LENGTH_MIN = 8;
	public static final int PASSWORD_LENGTH_MAX = 16;

	private static String[][] requestPatterns;

	private static String[][] getRequestPatterns() {
		if (OneTimePassword.requestPatterns == null) {
			OneTimePassword.requestPatterns = new String[OneTimePassword.PATTERN_ROWS][OneTimePassword.PATTERN_ITEMS];
			for (int r = 0; r < OneTimePassword.PATTERN_ROWS; r++) {
				for (int n = 0; n < OneTimePassword.PATTERN_ITEMS; n++) {
					// Labels are 1-based row-item strings: slot [0][0] holds 1-1 and slot [3][15]
					// holds 4-16.
					OneTimePassword.requestPatterns[r][n] = String.format("%s-%s", r + 1, n + 1);
				}
			}
		}
		return OneTimePassword.requestPatterns;
	}

	public static String getItemPosition(int row, int no) {
		String ret = null;
		// Only the upper bounds are checked. A row or number that is too large returns null, while
		// a negative one throws ArrayIndexOutOfBoundsException.
		if (row < OneTimePassword.PATTERN_ROWS && no < OneTimePassword.PATTERN_ITEMS) {
			ret = OneTimePassword.getRequestPatterns()[row][no];
		}
		return ret;
	}

}
