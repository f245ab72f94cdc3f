// Stand-in for the camera SDK's session manager (a device SDK no registry serves). It sends each
// request as a form POST to the platform named at login (here the stub server's camera routes),
// reports the result to the request's RequestCallback on the main thread and delivers the
// platform's data as the SDK's JSON messages through the MsgCallBack given at login.
package com.zentalix.yuanjian.family.Utils;

import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StopCloudVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonManager {
	/** Message types of the SDK: the device list. */
	static final int MSG_DEVICE_LIST = 8292;
	/** Result when the platform cannot be reached or there is no login. */
	static final int ERR_NETWORK = -1;

	private static final PersonManager instance = new PersonManager();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile String server;
	private volatile int loginHandle = -1;
	private volatile TGClientSDK.MsgCallBack callback;

	interface Answer {
		void onSuccess(JSONObject reply) throws Exception;
	}

	public static PersonManager getPersonManager() {
		return instance;
	}

	/** -1 while no login holds. */
	public int getLoginHandle() {
		return loginHandle;
	}

	public void doLogin(final LoginRequest req) {
		callback = req.getCallback();
		final String url = req.getServerUrl();
		call(url, "/tg/login", new String[] { "user", req.getUser(), "pwd", req.getPwd() }, req.getRequestCallback(),
				new Answer() {
					public void onSuccess(JSONObject reply) throws Exception {
						server = url;
						loginHandle = reply.getInt("query");
					}
				});
	}

	public void doLogin(LoginRequest req, PDialogListener listener) {
		doLogin(req);
	}

	/** The list arrives as message 8292 through the login's MsgCallBack. */
	public void doGetDeviceList(RequestCallback requestCallback) {
		call(server, "/tg/devices", session(), requestCallback, new Answer() {
			public void onSuccess(JSONObject reply) throws Exception {
				JSONObject item = new JSONObject().put("JSON", reply.getJSONObject("query"));
				message(0, MSG_DEVICE_LIST, new JSONArray().put(item));
			}
		});
	}

	public void doSwitchCamera(SwitchCameraRequest req) {
		call(server, "/tg/switch", session("ipcId", "" + req.getIpcId(), "nTurnOff", "" + req.getnTurnOff()),
				req.getRequestCallback(), null);
	}

	public void doSetCloud(CloudSwitchRequest req) {
		call(server, "/tg/cloud", session("ipcId", "" + req.getIpcId(), "switcher", req.getSwitcher().name()),
				req.getRequestCallback(), null);
	}

	/** Moves the cloud recording that is playing to the request's percent of its length. */
	public void doSeekVod(SeekVodRequest req) {
		PlayVideoUtil.getInstance().seek(req.getFilePercent());
	}

	public void doStopCloudVod(StopCloudVodRequest req) {
		PlayVideoUtil.getInstance().stopPlay();
	}

	/** Asks the platform for a camera's cloud recording: {"length": seconds}. */
	void doGetCloudVod(StreamParams params, Answer answer) {
		call(server, "/tg/vod", session("nid", "" + params.getNid(), "fileId", "" + params.getFileId()), null, answer);
	}

	void logout() {
		server = null;
		loginHandle = -1;
		callback = null;
	}

	private String[] session(String... more) {
		String[] pairs = new String[more.length + 2];
		pairs[0] = "handle";
		pairs[1] = "" + loginHandle;
		System.arraycopy(more, 0, pairs, 2, more.length);
		return pairs;
	}

	private void message(int errCode, int msgType, Object data) throws Exception {
		TGClientSDK.MsgCallBack sink = callback;
		String json = new JSONObject().put("errCode", errCode).put("msgType", msgType).put("data", data).toString();
		if (sink != null)
			sink.onCallback(json, json.length());
	}

	/** Runs the request on its own thread, as the SDK does, then reports the result on the main thread. */
	private void call(final String base, final String path, final String[] pairs, final RequestCallback requestCallback,
			final Answer answer) {
		new Thread(new Runnable() {
			public void run() {
				int result = ERR_NETWORK;
				try {
					if (base != null) {
						JSONObject reply = post(base + path, pairs);
						result = reply.getInt("result");
						if (result == 0 && answer != null)
							answer.onSuccess(reply);
					}
				} catch (Exception e) {
					LogUtil.i("PersonManager", path + ": " + e);
					result = ERR_NETWORK;
				}
				final int done = result;
				if (requestCallback != null)
					main.post(new Runnable() {
						public void run() {
							requestCallback.onPostExecute(done);
						}
					});
			}
		}).start();
	}

	private static JSONObject post(String url, String[] pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
		} finally {
			conn.disconnect();
		}
		return new JSONObject(body.toString("UTF-8"));
	}
}
