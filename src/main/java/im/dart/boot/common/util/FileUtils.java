/*
 * Splits names and paths at their last '.' or '/'. With no such character, lastIndexOf gives -1,
 * so the whole string comes back.
 */
package im.dart.boot.common.util;

public class FileUtils {

	/**
	 * 文件扩展名，不含 "."
	 */
	public static String fetchFileTypeByName(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * 路径最后一个 "/" 之后的文件名
	 */
	public static String fetchFileNameByPath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
