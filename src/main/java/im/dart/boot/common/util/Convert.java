/*
 * Returns a default whenever Checker.isEmpty reports the value null or empty.
 */
package im.dart.boot.common.util;

public class Convert {

	/**
	 * value 为空时返回 dft
	 */
	public static <T> T getOrDft(T value, T dft) {
		return Checker.isEmpty(value) ? dft : value;
	}
}
