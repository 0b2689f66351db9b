/*
 * Parses a signed JSON reply and checks the raw text of its Message object against the PSign value
 * through Rsa.doCheck. On a verified reply with resultCode "0000" and an update flag other than
 * "00", it publishes Message in the static resultObject for other code to read.
 */
package com.qualatec.securitypay.bean;

import com.qualatec.securitypay.alipay.Rsa;

import org.json.JSONObject;

public class ConfigBean {

	/**
	 * Written only on a full success, so any false outcome leaves whatever value it held before.
	 */
	public static JSONObject resultObject = null;

	public static boolean setConfig(String jsons) {
		/* 解析返回json数据，验证签名 */
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsons); // 直接转换为Json对象
			JSONObject message = jsonObject.getJSONObject("Message");
			// 11 is the length of {"Message": so the cut starts at the Message value; e.g. for
			// {"Message":{"a":1},"PSign":"x"} msgend is 18 and substring(11, 18) gives {"a":1}.
			int msgstart = 11;
			int msgend = -1;
			int pStr = jsons.indexOf("{\"Message\":");
			if (pStr >= 0) {
				msgstart += pStr;
				pStr = jsons.lastIndexOf(",\"PSign\":");
				if (pStr >= 0) {
					msgend = pStr;
					String ssign = jsonObject.getString("PSign");

					/* 校验签名是否正确 */
					boolean check = Rsa.doCheck(jsons.substring(msgstart, msgend), ssign,
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNtJTghowtJf61wEZPD3Xo86V+8A1vCzoyE43/ITUhEvGUf/Wt0oFOXaVLcEvc2QdTu3KmN8Jlwuc8gJpJacrhEaKpmfBxiRsT40burEC21SQvIZNDs+TxMx1iRVYrRSrr8WbGavkSOX1oFw2BMhjkFAUTKAH0/oGYhF1e7cX/fwIDAQAB");

					if (check && "0000".equals(message.getString("resultCode"))) {
						// 成功
						if(message.getString("updateFalge").equals("00"))
						{
							//升级标志为"00"时不显示升级信息
							result=false;
						}
						else
						{
							resultObject=message;
							result=true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a missing Message, PSign, resultCode or updateFalge key ends up
			// here and the method returns false.
			e.printStackTrace();
		}
		return result;
	}

}
