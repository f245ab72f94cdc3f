// Stand-in for the camera platform's client SDK (a device SDK no registry serves): no native
// library; PersonManager talks to the platform over HTTP.
package com.zentalix.yuanjian.family.Utils;

public class TGClientSDK {
	private static final TGClientSDK instance = new TGClientSDK();

	public static TGClientSDK getInstance() {
		return instance;
	}

	/** The SDK's JSON message sink: {"errCode":…, "msgType":…, "data":…}. */
	public interface MsgCallBack {
		void onCallback(String json, int len);
	}

	public enum TGLoginType {
		TGLOGIN_Person;

		public int getType() {
			return ordinal();
		}
	}

	public enum CloudSwitcher {
		ON, OFF
	}

	/** Nothing to load: there is no native part. */
	public void TGClient_Init() {
	}

	/** Drops the login, as the real SDK does on shutdown. */
	public void TGClient_Destroy() {
		PersonManager.getPersonManager().logout();
	}
}
