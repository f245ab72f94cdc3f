package net.obbelor.teacher.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.entities.CourseRole;
import net.obbelor.teacher.entities.SendCourseEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.http.HttpUploladFileUtil;
import net.obbelor.teacher.utils.ConversionStr;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CourseImpl {

	private static CourseImpl instance;

	private static final String TAG = CourseImpl.class.getName();

	/**
	 * The reply to the latest call; each call starts a new one.
	 */
	SendCourseEntity sendCourseEntity = new SendCourseEntity();

	private CourseImpl() {
	}

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static CourseImpl getinstanceAttendance() {
		if (instance == null) {
			instance = new CourseImpl();
		}
		return instance;
	}

	/**
	 * 发送课程通知
	 * 
	 * @param courseRole
	 * @return
	 */
	public SendCourseEntity sendCourseService(CourseRole courseRole) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		sendCourseEntity = new SendCourseEntity();
		// Nothing is posted unless the static token is non-empty. Otherwise the entity keeps its
		// "no reply" result.
		if (ObbelorApplication.token != null) {
			String token = ObbelorApplication.token;
			if (!TextUtils.isEmpty(token)) {
				params.add(new BasicNameValuePair("Token", token));
				// The whole role is sent as JSON under "cook", and its image list is sent
				// separately as "pics".
				String cook = ConversionStr.convertListToJson(courseRole);
				params.add(new BasicNameValuePair("cook", cook));
				params.add(new BasicNameValuePair("pics", courseRole.getImgs()));
				try {
					String content = HttpHelper.doPost(HttpConstants.GET_API
							+ HttpConstants.URL_SEND_COURSE_POST, params);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jcontent = new JSONObject(content);
						int result = jcontent.getInt("result");
						// Only result 0 with query and -4 with message update the entity. Other
						// codes, an empty reply or any exception leave it at "no reply".
						if (result == 0) {
							String query = jcontent
									.getString("query");
							sendCourseEntity.setQuery(query);
							sendCourseEntity.setResult(result);
						} else if (result == -4) {
							String message = jcontent
									.getString("message");
							sendCourseEntity.setMessage(message);
							sendCourseEntity.setResult(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return sendCourseEntity;
	}

	/**
	 * Uploads one file using the current token as the session. The empty default is replaced by
	 * whatever the upload helper returns.
	 */
	public String sendImge(String filepath) {
		String repEntity = "";
		String session = ObbelorApplication.token;
		String url = HttpConstants.GET_API + HttpConstants.UPLOAD_PICTURE_URL_POST;
		repEntity = HttpUploladFileUtil.sendFile(session, url, filepath);

		return repEntity;
	}
}
