/*
 * Shared app-wide values: storage paths, SDK level, response codes, crop size, page size and
 * default city id.
 */
package com.obvalia.haowen.app.base;

import android.os.Build;
import android.os.Environment;

public class Constants {
	/** 本地普通文件缓存地址名称 **/
	public static final String FILE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zzjaforcoach/cache/";
	/**
	 * Both cache and file paths are built once, when the class is first loaded, from the external
	 * storage root.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zzjaforcoach/file/";

	/** 当前系统 **/
	public static int SDK_INT = Build.VERSION.SDK_INT;

	public static final boolean IS_DEBUG = false;

	/** 网络请求返回的响应码 */
	public static int REQUEST_STATUS_SUCCESS = 1;
	public static int REQUEST_STATUS_FAIL = 0;

	/** 裁剪头像的尺寸 */
	public static final int CROP_HEAD_IMG_WIDTH = 512;
	public static final int CROP_HEAD_IMG_HEIGHT = 512;
	public static final int ITEM_COUNTS = 10;
	/** 默认城市id */
	public static final String DEFAULT_CITY_ID = "3";
}
