/*
 * Error codes whose exceptions start their message with the code name, e.g. "CHECK_ERROR: ...".
 */
package im.dart.boot.common.constant;

public enum DartCode {

	CHECK_ERROR,
	RECEIVED_DATA_EMPTY;

	public RuntimeException exception(String message) {
		return new RuntimeException(name() + ": " + message);
	}
}
