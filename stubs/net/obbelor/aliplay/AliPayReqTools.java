// Stand-in for the Alipay payment client, which no registry serves. There is no payment
// service behind it, so a payment never goes through: every pay() is answered "not paid"
// (result status 4000) as Message what=1, obj=result string, on the given Handler.
package net.obbelor.aliplay;

import android.app.Activity;
import android.os.Handler;

public class AliPayReqTools {

	private final Handler handler;

	public AliPayReqTools(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public void pay(String outTradeNo, String name, String amount) {
		String result = "resultStatus=4000;memo=no payment service;result=";
		handler.obtainMessage(1, result).sendToTarget();
	}
}
