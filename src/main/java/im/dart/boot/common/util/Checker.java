/*
 * Decides emptiness for null, EmptyData, CharSequence and Collection values, and hasEmpty applies
 * that test to each argument.
 */
package im.dart.boot.common.util;

import im.dart.boot.common.data.EmptyData;

import java.util.Collection;

public class Checker {

	/**
	 * null、空字符串、空集合及 isEmpty() 为真的 EmptyData 视为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		// This is checked before CharSequence, so a type implementing both uses its own isEmpty.
		if (obj instanceof EmptyData) {
			return ((EmptyData) obj).isEmpty();
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		// Arrays, maps and any other type always count as non-empty.
		return obj instanceof Collection && ((Collection<?>) obj).isEmpty();
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 任意一个为空即为真
	 */
	public static boolean hasEmpty(Object... objs) {
		for (Object obj : objs) {
			if (isEmpty(obj)) {
				return true;
			}
		}
		return false;
	}
}
