package android.taobao.windvane.monitor.constants.errors;

/** The kinds of errors the container reports. */
public enum ErrorCodes {
	/** a zip app could not be downloaded or opened */
	ERR_DOWN_ZIP
}
