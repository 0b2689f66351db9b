package com.qualatec.securitypay;

public interface IUpdateCallback {

	/**
	 * Represents the status code of update proccess.
	 */
	public static final class StatusCode {

		/**
		 * No status code uses the value 6.
		 */
		public static final int GET_LATEST_VERSION_FAILED = 1;
		public static final int CURRENT_IS_THE_LATEST = 2;
		public static final int RETRIEVE_REDIRECT_URL_FAILURE = 3;
		public static final int DOWNLOAD_CANCELED = 4;
		public static final int DOWNLOAD_FAILED = 5;
		public static final int INSTALLATION_IN_PROCESS = 7;
		public static final int DOWNLOAD_MANAGER_IS_NOT_SUPPORTED = 8;
		public static final int NOT_ALLOWED_NETWORK_TYPE = 9;
		public static final int NETWORK_NOT_AVAILABLE = 10;
		public static final int SDK_NOT_INITIALIZED = 11;
	}

	/**
	 * Represents all the network status.
	 */
	public static final class NetworkTypes {

		/**
		 * Network types are distinct bits (1 and 2), so a caller can test them with a mask; 3
		 * covers both.
		 */
		public static final int NETWORK_MOBILE = 1;
		public static final int NETWORK_WIFI = 1 << 1;
	}

	/**
	 * Called when get the update result.
	 * 
	 * @param abort
	 *            abort when user cancel to download the update or download
	 *            failed
	 * @param status
	 *            the status code of update process
	 * @param networkType
	 *            the network type when get the result
	 * @param latestVersion
	 *            get the latest version code
	 */
	public void onUpdateResult(boolean abort, int status, int networkType, int latestVersion, String upgradePrompt);

}
