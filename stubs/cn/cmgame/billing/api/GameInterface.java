/* Stand-in for the China Mobile game billing SDK (not available here): only the members this project calls.
 * It answers unpaid (cancel) unless a test sets standin.Billing.paid. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
	/** What isMusicEnabled answers; a test may change it. */
	public static boolean musicEnabled = true;

	/** One-time codes that a paid doBilling has activated. */
	private static final Set<String> activated = new HashSet<String>();

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	public static void initializeApp(Activity activity, String gameName, String cpName, String cpTel) {
	}

	public static boolean getActivateFlag(String billingIndex) {
		return activated.contains(billingIndex);
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		if (!standin.Billing.paid) {
			callback.onResult(3, billingIndex, null); // 3: cancelled
			return;
		}
		if (!isRepeated) {
			activated.add(billingIndex);
		}
		callback.onResult(1, billingIndex, null); // 1: paid
	}

	public static void exit(final Context context) {
		new AlertDialog.Builder(context).setMessage("确定退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确定退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void viewMoreGames(Context context) {
		Intent intent = new Intent(context, standin.MoreGamesActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}
}
