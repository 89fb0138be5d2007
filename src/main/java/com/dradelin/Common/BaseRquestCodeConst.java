/*
 * Integer request codes for permission and settings requests; distinct values let result callbacks
 * tell which request answered.
 */
package com.dradelin.Common;

public class BaseRquestCodeConst {
	public final static int LOCATION_MULTI_PERMISSIONS_CODE = 10000;
	public final static int NATIVE_TK_EXTERNAL_STORAGE_PERMISSION_CODE = 10001;
	public final static int NATIVE_TK_GO_DETAIL_SETTING_CODE = 10002;
	public final static int NATIVE_TK_CAMERA_PERMISSION_CODE = 10003;
	public final static int UTIL_RECORD_PERMISSION_CODE = 10004;

}
