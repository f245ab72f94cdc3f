/*
 * Builds the fixed list of share targets offered to the user and checks whether a target's app is
 * installed. getShareAppByCustom creates six entries, each with a localized label and an icon
 * drawable. Five of them also set a package name and an activity class name, which together pick
 * one screen of another app; the last one, copy link, sets neither. checkAppExist can be called
 * with an entry's package name before the entry is offered.
 */
package net.obbelor.teacher.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ShareEntity;

public class ShareUtils {
	//短信息
	public static final String SMS = "短信息";

	private static final String COM_TENCENT_MOBILEQQ = "com.tencent.mobileqq";
	private static final String COM_SINA_WEIBO = "com.sina.weibo";
	private static final String COM_TENCENT_MM = "com.tencent.mm";
	private static final String COM_QZONE = "com.qzone";

	/**
	 * @Description: 获取自定义app分享集合
	 * @return
	 */
	public
	static List<ShareEntity> getShareAppByCustom(Context mContext) {
		// The add calls at the end set the list order, not the order in which the entries are
		// built. The first two entries share one package and differ only in the activity class.
		List<ShareEntity> shareEntitiess = new ArrayList<ShareEntity>();
		// 微信
		ShareEntity shareEntity4 = new ShareEntity();
		shareEntity4.name = mContext.getString(R.string.wechat_friends);
		shareEntity4.ico = mContext.getResources().getDrawable(R.drawable.ico_share_weixin_selector);
		shareEntity4.pName = COM_TENCENT_MM;
		shareEntity4.cName = "com.tencent.mm.ui.tools.ShareImgUI";

		// 微信朋友圈
		ShareEntity shareEntity2 = new ShareEntity();
		shareEntity2.name = mContext.getString(R.string.wechat_moments);
		shareEntity2.ico = mContext.getResources().getDrawable(R.drawable.ico_share_weixin_friend_selector);
		shareEntity2.pName = COM_TENCENT_MM;
		shareEntity2.cName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

		// QQ
		ShareEntity shareEntity1 = new ShareEntity();
		shareEntity1.name = mContext.getString(R.string.mobile_phone_QQ);
		shareEntity1.ico = mContext.getResources().getDrawable(R.drawable.ico_share_qq_selector);
		shareEntity1.pName = COM_TENCENT_MOBILEQQ;
		shareEntity1.cName = "com.tencent.mobileqq.activity.JumpActivity";

		// qq空间
		ShareEntity shareEntity5 = new ShareEntity();
		shareEntity5.name = mContext.getString(R.string.qqspace);
		shareEntity5.ico = mContext.getResources().getDrawable(R.drawable.ico_share_qzone_selector);
		shareEntity5.pName = COM_QZONE;
		shareEntity5.cName = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";

		//新浪微博
		ShareEntity shareEntity3 = new ShareEntity();
		shareEntity3.name = mContext.getString(R.string.sina_Weibo);
		shareEntity3.ico = mContext.getResources().getDrawable(R.drawable.ico_share_sina_selector);
		shareEntity3.pName = COM_SINA_WEIBO;
		shareEntity3.cName = "com.sina.weibo.EditActivity";

		// 复制链接
		ShareEntity shareEntity7 = new ShareEntity();
		shareEntity7.name = mContext.getString(R.string.copy_link);
		shareEntity7.ico = mContext.getResources().getDrawable(R.drawable.ico_share_link_selector);

		shareEntitiess.add(shareEntity4);
		shareEntitiess.add(shareEntity2);
		shareEntitiess.add(shareEntity1);
		shareEntitiess.add(shareEntity5);
		shareEntitiess.add(shareEntity3);
		shareEntitiess.add(shareEntity7);
		return shareEntitiess;
	}

	/**
	 * 判断是否安装了指定应用
	 *
	 * @param mContext
	 * @param packagename
	 * @return true 安装 false 未安装
	 */
	public static boolean checkAppExist(Context mContext, String packagename) {
		boolean flag = false;
		// A name that Utils.isEmptyString reports as empty returns false without any lookup.
		if (!Utils.isEmptyString(packagename)) {
			try {
				// getApplicationInfo throws NameNotFoundException for an unknown package.
				// GET_UNINSTALLED_PACKAGES also counts apps that were removed with their data
				// kept, so those report true.
				mContext.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
				flag = true;
			} catch (PackageManager.NameNotFoundException e) {
				flag = false;
				e.printStackTrace();
			}
		}

		return flag;
	}

}
