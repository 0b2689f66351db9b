/* Stand-in for the China Telecom game service SDK (not available here): only the members this project calls.
 * It does no billing (standin.Billing.paid plays no part here). */
package cn.play.dserv;

public interface ExitCallBack {
	void exit();

	void cancel();
}
