// Stand-in for the Alipay payment client's result, which no registry serves: reads a result
// string of "key=value" pairs joined by ';' (resultStatus, memo, result).
package net.obbelor.aliplay;

public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String raw) {
		for (String pair : raw.split(";")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
