/*
 * Lets a type decide its own emptiness for Checker.isEmpty.
 */
package im.dart.boot.common.data;

/**
 * 可判空的数据
 */
public interface EmptyData {

	boolean isEmpty();
}
