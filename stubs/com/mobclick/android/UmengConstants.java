// Stand-in for the old Umeng SDK's settings holder, which no registry serves.
package com.mobclick.android;

public class UmengConstants {

	public static boolean enableCacheInUpdate = true;
}
