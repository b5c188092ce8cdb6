/* Stand-in for China Telecom's EgamePay SDK: the answers of a payment. */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void payCancel(Map<String, String> params);

	void payFailed(Map<String, String> params, int code);

	void paySuccess(Map<String, String> params);
}
