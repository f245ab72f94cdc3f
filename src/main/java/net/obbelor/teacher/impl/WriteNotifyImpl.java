/*
 * Talks to the server's notify endpoints when a teacher writes a notice. It fetches the groups a
 * notice can go to, posts a notice with its recipients, text, images and flags, and uploads a
 * picture file. Each call reads the token from ObbelorApplication at that moment and builds a
 * fresh form parameter list, so calls share no state beyond the single instance. Replies are JSON
 * with an integer result, where 0 marks success.
 */
package net.obbelor.teacher.impl;

import android.text.TextUtils;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.entities.WriteRole;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.http.HttpUploladFileUtil;
import net.obbelor.teacher.utils.ConversionStr;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 写通知
 * 
 */
public class WriteNotifyImpl {

	private static WriteNotifyImpl instance;

	private static final String TAG = WriteNotifyImpl.class.getName();

	private WriteNotifyImpl() {
	}

	/**
	 * Creates the instance on the first call and hands back that same one afterwards.
	 */
	public static WriteNotifyImpl getinstanceAttendance() {
		if (instance == null) {
			instance = new WriteNotifyImpl();
		}
		return instance;
	}

	/**
	 * 获取写通知分组对象
	 * 
	 * @return
	 */
	public List<WriteRole> getWriteRole() {
		List<WriteRole> roles = new ArrayList<WriteRole>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null token returns an empty list without any request. An empty but non-null token
		// still posts, only without the Token field.
		if (ObbelorApplication.token != null) {
			String token = ObbelorApplication.token;
			if (!TextUtils.isEmpty(token)) {
				params.add(new BasicNameValuePair("Token", token));
			}

			try {
				String content = HttpHelper.doPost(HttpConstants.GET_API
						+ HttpConstants.WRITE_NOTIFY_PERSON_LIST, params);
				if (!TextUtils.isEmpty(content)) {
					JSONObject jcontent = new JSONObject(content);
					int result = jcontent.getInt("result");
					if (result == 0) {
						String query = jcontent
								.getString("query");
						// On result 0 the query string is itself parsed as a JSON array of group
						// objects. Any other result gives an empty list.
						JSONArray jQuery = new JSONArray(query);
						for (int i = 0; i < jQuery.length(); i++) {
							JSONObject objcity = jQuery.getJSONObject(i);
							WriteRole centity = new WriteRole();
							// optString yields an empty string for a missing key, so an absent or
							// empty field leaves that setter uncalled.
							String id = objcity.optString("GrpId");
							if (!TextUtils.isEmpty(id)) {
								centity.setGrpId(id);
							}
							String name = objcity.optString("GrpName");
							if (!TextUtils.isEmpty(name)) {
								centity.setGroupName(name);
							}
							String type = objcity.optString("GrpType");
							if (!TextUtils.isEmpty(type)) {
								centity.setGrpType(type);
							}
							roles.add(centity);
						}
					}
				}
			} catch (Exception e) {
				// An exception mid-loop keeps the groups added before it, so the caller may get a
				// partial list.
				e.printStackTrace();
			}
		}
		return roles;
	}

	/**
	 * 发送通知
	 * 
	 * @param writeRole
	 */
	public void sendNotifyService(WriteRole writeRole) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (ObbelorApplication.token != null) {

			String token = ObbelorApplication.token;
			if (!TextUtils.isEmpty(token)) {

				params.add(new BasicNameValuePair("Token", token));

				String sendTos = ConversionStr.convertListToJson(writeRole);

				params.add(new BasicNameValuePair("sendto", sendTos));

				params.add(new BasicNameValuePair("pics", writeRole.getImgs()));

				params.add(new BasicNameValuePair("content", writeRole
						.getSenMsg()));

				params.add(new BasicNameValuePair("sticky", String
						.valueOf(writeRole.getTop())));

				params.add(new BasicNameValuePair("issms", String
						.valueOf(writeRole.getSms())));
				String ids = writeRole.getUids();
				// uids is sent only when non-null and non-empty. sticky and issms are sent as the
				// text form of the two values.
				if (ids != null && !"".equals(ids)) {
					params.add(new BasicNameValuePair("uids", writeRole
							.getUids()));
				}

				try {
					String content = HttpHelper.doPost(HttpConstants.GET_API
							+ HttpConstants.WRITE_NOTIFY_SEND, params);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jcontent = new JSONObject(content);
						int result = jcontent.getInt("result");
						// The reply is only logged on result 0, and nothing is returned, so
						// callers can't tell success from failure.
						if (result == 0) {

							String query = jcontent
									.getString("query");
							Log.i(TAG, ".......123456789......"+query);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uploads the file with the current token as session, even if that token is null, and returns
	 * sendFile's reply as is.
	 */
	public String sendImge(String filepath) {
		String repEntity = "";
		String cururl = HttpConstants.GET_API
				+ HttpConstants.UPLOAD_PICTURE_URL_POST;
		String session = ObbelorApplication.token;
		repEntity = HttpUploladFileUtil.sendFile(session, cururl, filepath);

		return repEntity;
	}
}
