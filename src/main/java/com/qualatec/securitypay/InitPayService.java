/*
 * Decides which signed payment configuration the SDK uses and syncs it and the stored pay records
 * with the server. initConfig drives everything: it parses the bundled twpay.xml asset, compares
 * it with a previously saved copy, and publishes the winner into the shared PaySettings singleton.
 * It then writes an init record and starts two asynchronous requests. Config payloads are
 * "encrypted-signature" strings: the RSA check runs on the encrypted half, and only then is it
 * DES-decrypted and walked by the parse methods. Those methods fill a TwPayConfig and also set the
 * appId, appKey, paytypeId and channelsId fields as a side effect.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Des;
import com.qualatec.common.DeviceUtil;
import com.qualatec.common.FileControl;
import com.qualatec.common.ICCID;
import com.qualatec.common.RequestHelper;
import com.qualatec.securitypay.alipay.Rsa;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.Paygoods;
import com.qualatec.securitypay.bean.Paytype;
import com.qualatec.securitypay.bean.TwPayConfig;
import com.qualatec.securitypay.record.PayResultHelper;
import com.qualatec.securitypay.update.UpdateManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs its whole configuration pass from onStart, using mContext, which onCreate or setContext
 * must have set first; callers get results through PaySettings and the getters rather than through
 * binding.
 */
public class InitPayService extends Service {

	/**
	 * Base64-encoded RSA public key that every parserXMl overload and processSettingMessageResult
	 * pass to Rsa.doCheck to verify the signature half of a config string.
	 */
	public static String CONFIG_PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC85Jwi+kieRFMioDig3UihihCaJYdVi6gQxQMBIoYA87CMGJuNzZXL76x38eFN+iHz1GrbwLNEJP/v4634/pXfcGMQ1mC2WxL1N0qL1Ipxk1NUIwY6EFVGA2Q5Qvk6HFza0R3WmEhhT6+wgA63gpGqesY7DNCi83iPlERNoyCh4QIDAQAB";

	/**
	 * Filled only from a paytype whose id equals MobilePayerImpl.PayMethod.MMPAY, so it stays null
	 * when no such paytype is parsed; appKey below follows the same rule.
	 */
	private String appId = null;

	private String appKey = null;

	private Context mContext;

	/**
	 * Parsed from the bundled asset on every initConfig run and used both as the fallback config
	 * and as the reference the saved copy is compared against.
	 */
	private TwPayConfig twPayConfigAssets;

	private TwPayConfig twPayConfigData;

	/**
	 * Holds the id of the paytype element currently being parsed; the appId and appKey checks
	 * compare against it to decide whether to copy those values into the fields above.
	 */
	private String paytypeId = null;

	/**
	 * Written by both parse overloads, so it holds the channelsId of whichever document was parsed
	 * last, not necessarily the active config.
	 */
	private String channelsId = null;

	PaySettings pSettings;

	/**
	 * Snapshot of the records sent by syncConfig, kept until the response arrives so
	 * processSyncPayRecordResult can mark exactly those entries as synced.
	 */
	private HashMap<String, JSONObject> records = new HashMap<String, JSONObject>();

	/**
	 * 添加初始化请求记录
	 */
	private void addPayRecord() {
		// Builds a placeholder record with every payment field set to "0", so the server can tell
		// an initialization from a real payment by payStat.
		JSONObject joInput = new JSONObject();
		try {
			joInput.put("payTypeId", "0");
			joInput.put("goodsId", "0");
			joInput.put("goodsNum", "0");
			joInput.put("money", "0");
			joInput.put("currencyUnit", "0");
			joInput.put("orderNumber", "0");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = sdf.format(new Date());
			joInput.put("payRequestTime", dateStr);
			// 9999 is the status that marks this as an init record rather than a payment outcome.
			joInput.put("payStat", "9999");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stored under the "InitRecord" category, which syncConfig reads together with "PayRecord"
		// when it collects records to upload.
		PayResultHelper.addRecord(mContext.getApplicationContext(), joInput,
				"InitRecord", true);
	}

	/**
	 * 获取运营商和地区把对象存入缓存
	 */
	private void getProvinceAndOperators() {
		// ICCID, area and operator are taken from the SIM helper first; only the operator is
		// replaced when the SIM data looks unusable.
		ICCID iccid = new ICCID(mContext);
		pSettings.setIccid(iccid.getIccid());
		pSettings.setProvince(iccid.getArea());
		pSettings.setOperators(iccid.getOperator());
		// An ICCID of six characters or fewer, or a missing ICCID or operator, is treated as
		// unreliable, so the device's operator code is used instead while the province keeps the
		// SIM-derived value.
		if (iccid.getIccid() == null || iccid.getIccid().length() <= 6
				|| iccid.getOperator() == null) {
			String operatorCode = DeviceUtil.getOperatorCode(mContext);
			pSettings.setOperators(operatorCode);
		}
	}

	/** 迭代子节点 **/
	private void parse(Element node) {
		// Light pass used by getchannelid: it looks only at direct children of the root and copies
		// a channels element's channelsId into the field, ignoring everything else in the
		// document.
		NodeList childNodes = node.getChildNodes();
		int len = childNodes.getLength();
		for (int i = 0; i < len; i++) {
			Node childNode = childNodes.item(i);
			String name = childNode.getNodeName();
			if (name.equals("channels")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("channelsId");
				if (item != null) {
					channelsId = item.getNodeValue();
				}
			}
		}
	}

	/** 迭代子节点 **/
	private void parse(Element node, TwPayConfig twPayConfig) {
		// Walks only the direct children of the root; each recognised element name copies its
		// attributes into twPayConfig, and absent attributes leave the existing values untouched.
		NodeList childNodes = node.getChildNodes();
		int len = childNodes.getLength();
		for (int i = 0; i < len; i++) {
			Node childNode = childNodes.item(i);
			String name = childNode.getNodeName();
			if (name.equals("merchant")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();

				Node item = attr.getNamedItem("merchantId");
				if (item != null) {
					twPayConfig.setMerchantId(item.getNodeValue());
				}
				item = attr.getNamedItem("merchantName");
				if (item != null) {
					twPayConfig.setMerchantName(item.getNodeValue());
				}
			}
			if (name.equals("application")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();

				Node item = attr.getNamedItem("applicationId");
				if (item != null) {
					twPayConfig
							.setApplicationId(item.getNodeValue());
				}
				item = attr.getNamedItem("applicationName");
				if (item != null) {
					twPayConfig.setApplicationName(item
							.getNodeValue());
				}
			}
			// Besides the config object, it also updates the channelsId field, which getchannelid
			// returns later.
			if (name.equals("channels")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("channelsId");
				if (item != null) {
					twPayConfig.setChannelsId(item.getNodeValue());
					channelsId = item.getNodeValue();
				}
			}
			if (name.equals("portal")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("operator");
				if (item != null) {
					twPayConfig.setPortal(item.getNodeValue());
				}
			}
			if (name.equals("sync")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("url");
				if (item != null) {
					twPayConfig.setUrl(item.getNodeValue());
				}
			}
			if (name.equals("params")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("versionTime");
				if (item != null) {
					// A versionTime that does not match this pattern only prints the error,
					// leaving the config's versionTime unset; initConfig then skips the age
					// comparison for it.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String versionTime = item.getNodeValue();
					Date date;
					try {
						date = sdf.parse(versionTime);
						twPayConfig.setVersionTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			if (name.equals("version")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("versionCode");
				if (item != null) {
					twPayConfig.setVersionCode(item.getNodeValue());
				}
			}
			if (name.equals("service")
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attr = childNode.getAttributes();
				Node item = attr.getNamedItem("telephone");
				if (item != null) {
					twPayConfig.setTelephone(item.getNodeValue());
				}
			}
			// No node-type test is needed here because text nodes are named "#text" and never
			// match "goodses" or "goods".
			if (name.equals("goodses")) {
				NodeList childNodesGood = childNode.getChildNodes();
				for (int j = 0; j < childNodesGood.getLength(); j++) {
					Node childNodeGood = childNodesGood.item(j);
					if (childNodeGood.getNodeName().equals("goods")) {
						Goods goods = new Goods();
						NamedNodeMap attr = childNodeGood
								.getAttributes();
						Node item = attr.getNamedItem("goodsId");
						if (item != null) {
							goods.setGoodsId(item.getNodeValue());
						}
						item = attr.getNamedItem("goodsName");
						if (item != null) {
							goods.setGoodsName(item.getNodeValue());
						}
						// Each goods element appends a new Goods, so repeated goodsIds produce
						// repeated entries.
						twPayConfig.getGoodses().add(goods);
					}
				}
			}
			// One Paytype is built per paytype child and appended at the end of that element,
			// after its channel properties and paygoods have been read.
			if (name.equals("payments")) {
				NodeList childNodesPay = childNode.getChildNodes();
				for (int j = 0; j < childNodesPay.getLength(); j++) {
					Node childNodePay = childNodesPay.item(j);
					if (childNodePay.getNodeName().equals("paytype")) {
						Paytype paytype = new Paytype();

						NamedNodeMap attr = childNodePay
								.getAttributes();
						Node item = attr.getNamedItem("id");
						if (item != null) {
							paytype.setId(item.getNodeValue());
							// id is read before appId and appKey, so the MMPAY comparisons below
							// see this element's id whenever the element carries one.
							this.paytypeId = item.getNodeValue();
						}
						item = attr.getNamedItem("name");
						if (item != null) {
							paytype.setName(item.getNodeValue());
						}
						item = attr.getNamedItem("currencyUnit");
						if (item != null) {
							paytype.setCurrencyUnit(item.getNodeValue());
						}
						item = attr.getNamedItem("appId");
						if (item != null) {
							paytype.setAppId(item.getNodeValue());
							if (this.paytypeId.equals(MobilePayerImpl.PayMethod.MMPAY.toString())) {
								appId = item.getNodeValue();
							}
						}
						item = attr.getNamedItem("appKey");
						if (item != null) {
							paytype.setAppKey(item.getNodeValue());
							if (this.paytypeId.equals(MobilePayerImpl.PayMethod.MMPAY.toString())) {
								appKey = item.getNodeValue();
							}
						}
						item = attr.getNamedItem("cpid");
						if (item != null) {
							paytype.setCpid(item.getNodeValue());
						}
						item = attr.getNamedItem("operators");
						if (item != null) {
							paytype.setOperators(item.getNodeValue());
						}
						item = attr.getNamedItem("province");
						if (item != null) {
							paytype.setProvince(item.getNodeValue());
						}
						// Nested channelpropertys are read after the attributes, so a property
						// named appId, appKey or cpid overwrites the attribute value of the same
						// name; cpcode, softcode and softkey come only from here.
						NodeList childNodesProperty = childNodePay
								.getChildNodes();
						for (int k = 0; k < childNodesProperty.getLength(); k++) {
							Node childNodeProperty = childNodesProperty.item(k);
							if (childNodeProperty.getNodeName().equals(
									"channelpropertys")) {
								for (int l = 0; l < childNodeProperty
										.getChildNodes().getLength(); l++) {
									Node childChildNodeProperty = childNodeProperty
											.getChildNodes().item(l);
									if (childChildNodeProperty.getNodeName()
											.equals("property")) {
										Node childChildNodePropertyItem = childChildNodeProperty
												.getAttributes()
												.getNamedItem("name");
										if (childChildNodePropertyItem != null
												&& childChildNodePropertyItem
														.getNodeValue()
														.equals("appId")) {
											// Reads the sibling "value" attribute directly, so
											// each property element is expected to carry one
											// alongside its name.
											paytype.setAppId(childChildNodeProperty
													.getAttributes()
													.getNamedItem("value")
													.getNodeValue());
											if (this.paytypeId
													.equals(MobilePayerImpl.PayMethod.MMPAY.toString())) {
												appId = childChildNodeProperty
														.getAttributes()
														.getNamedItem("value")
														.getNodeValue();
											}
										}
										if (childChildNodePropertyItem != null
												&& childChildNodePropertyItem
														.getNodeValue()
														.equals("appKey")) {
											paytype.setAppKey(childChildNodeProperty
													.getAttributes()
													.getNamedItem("value")
													.getNodeValue());
											if (this.paytypeId
													.equals(MobilePayerImpl.PayMethod.MMPAY.toString())) {
												appKey = childChildNodeProperty
														.getAttributes()
														.getNamedItem("value")
														.getNodeValue();
											}
										}
										if (childChildNodePropertyItem != null
												&& childChildNodePropertyItem
														.getNodeValue()
														.equals("cpid")) {
											paytype.setCpid(childChildNodeProperty
													.getAttributes()
													.getNamedItem("value")
													.getNodeValue());
										}
										if (childChildNodePropertyItem != null
												&& childChildNodePropertyItem
														.getNodeValue()
														.equals("cpcode")) {
											paytype.setCpCode(childChildNodeProperty
													.getAttributes()
													.getNamedItem("value")
													.getNodeValue());
										}
										if (childChildNodePropertyItem != null
												&& childChildNodePropertyItem
														.getNodeValue()
														.equals("softcode")) {
											paytype.setSoftcode(childChildNodeProperty
													.getAttributes()
													.getNamedItem("value")
													.getNodeValue());
										}
										if (childChildNodePropertyItem != null
												&& childChildNodePropertyItem
														.getNodeValue()
														.equals("softkey")) {
											paytype.setSoftkey(childChildNodeProperty
													.getAttributes()
													.getNamedItem("value")
													.getNodeValue());
										}
									}
								}
							}
						}
						// Second scan over the same children, this time for paygoods; its paygood
						// entries end up in the paytype's paygoods collection keyed by goodsId.
						NodeList childNodesPayGoods = childNodePay
								.getChildNodes();
						for (int k = 0; k < childNodesPayGoods.getLength(); k++) {
							Node childNodePayGoods = childNodesPayGoods
									.item(k);
							if (childNodePayGoods.getNodeName().equals(
									"paygoods")) {
								for (int l = 0; l < childNodePayGoods
										.getChildNodes().getLength(); l++) {
									Node childChildNodeProperty = childNodePayGoods
											.getChildNodes().item(l);
									if (childChildNodeProperty.getNodeName()
											.equals("paygood")) {
										// Attributes are copied first and nested paypropertys
										// second, so for example a payCode property replaces a
										// payCode attribute; contentCode, productId, goodsubid,
										// productCode, requestId and appChargeId exist only as
										// properties.
										Paygoods paygoods = new Paygoods();
										NamedNodeMap attrPayGoods = childChildNodeProperty
												.getAttributes();
										Node itemPayGoods = attrPayGoods
												.getNamedItem("goodsId");
										if (itemPayGoods != null) {
											paygoods.setGoodsId(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("money");
										if (itemPayGoods != null) {
											paygoods.setMoney(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("payCode");
										if (itemPayGoods != null) {
											paygoods.setPayCode(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("nextCycle");
										if (itemPayGoods != null) {
											paygoods.setNextCycle(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("cmccCode");
										if (itemPayGoods != null) {
											paygoods.setCmccCode(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("cuccCode");
										if (itemPayGoods != null) {
											paygoods.setCuccCode(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("feeCode");
										if (itemPayGoods != null) {
											paygoods.setFeeCode(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("ctccCode");
										if (itemPayGoods != null) {
											paygoods.setCtccCode(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("isRepeat");
										if (itemPayGoods != null) {
											paygoods.setIsRepeat(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("tip");
										if (itemPayGoods != null) {
											paygoods.setTip(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("okInfo");
										if (itemPayGoods != null) {
											paygoods.setOkInfo(itemPayGoods
													.getNodeValue());
										}
										itemPayGoods = attrPayGoods
												.getNamedItem("productNum");
										if (itemPayGoods != null) {
											paygoods.setProductNum(itemPayGoods
													.getNodeValue());
										}
										// getElementsByTagName searches all descendants, so the
										// first paypropertys anywhere under this paygood is used,
										// even if it is nested deeper than a direct child.
										Node childNodeProperty = ((Element) childChildNodeProperty)
												.getElementsByTagName("paypropertys").item(0);
										if (childNodeProperty != null
												&& childNodeProperty.getNodeName()
														.equals("paypropertys")) {
											for (int m = 0; m < childNodeProperty
													.getChildNodes().getLength(); m++) {
												Node childChildNodeProperty2 = childNodeProperty
														.getChildNodes()
														.item(m);
												if (childChildNodeProperty2
														.getNodeName().equals(
																"property")) {
													Node childChildNodePropertyItem2 = childChildNodeProperty2
															.getAttributes()
															.getNamedItem(
																	"name");
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("payCode")) {
														paygoods.setPayCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("nextCycle")) {
														paygoods.setNextCycle(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("productNum")) {
														paygoods.setProductNum(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("cmccCode")) {
														paygoods.setCmccCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("cuccCode")) {
														paygoods.setCuccCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("ctccCode")) {
														paygoods.setCtccCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("feeCode")) {
														paygoods.setFeeCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("contentCode")) {
														paygoods.setContentCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("productId")) {
														paygoods.setProductId(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("goodsubid")) {
														paygoods.setGoodsubid(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("productCode")) {
														paygoods.setProductCode(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("requestId")) {
														paygoods.setRequestId(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													// The XML property name is spelled appCharageId
													// while the setter is setAppChargeId; both spellings
													// must be kept as they are for this mapping to keep
													// working.
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("appCharageId")) {
														paygoods.setAppChargeId(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
													if (childChildNodePropertyItem2 != null
															&& childChildNodePropertyItem2
																	.getNodeValue()
																	.equals("isRepeat")) {
														paygoods.setIsRepeat(childChildNodeProperty2
																.getAttributes()
																.getNamedItem(
																		"value")
																.getNodeValue());
													}
												}
											}
										}
										// Goods without a goodsId attribute are stored under a
										// null key.
										paytype.getPaygoods().put(
												paygoods.getGoodsId(),
												paygoods);
									}
								}
							}
						}
						twPayConfig.getPaytypes().add(paytype);
					}
				}
			}
		}
	}

	/** 配置格式为 "加密内容-签名"，无签名时整体解密 **/
	private void parserXMl(String twConfigMessage) {
		try {
			// Splits at the first "-": the part before it is the encrypted XML and the rest is its
			// signature. With no "-", indexOf returns -1 and substring throws, which routes to the
			// catch block.
			String configMessage = twConfigMessage.substring(0,
					twConfigMessage.indexOf("-"));
			String configSign = twConfigMessage.substring(
					twConfigMessage.indexOf("-") + 1, twConfigMessage.length());
			// A signature that does not verify is silently ignored, so nothing is parsed and
			// channelsId keeps its previous value.
			if (Rsa.doCheck(configMessage, configSign, CONFIG_PUBLICKEY)) {
				twConfigMessage = Des.decrypt(configMessage);
				InputStream is = new ByteArrayInputStream(
						twConfigMessage.getBytes());
				readAssetsXML(is);
			}
		} catch (Exception e) {
			// Any exception above, including a missing "-", falls back to decrypting the whole
			// string as unsigned content; if that fails too, the method gives up without parsing.
			try {
				twConfigMessage = Des.decrypt(twConfigMessage);
			} catch (Exception e1) {
				return;
			}
			InputStream is = new ByteArrayInputStream(twConfigMessage.getBytes());
			readAssetsXML(is);
		}
	}

	private void parserXMl(String twConfigMessage, TwPayConfig twPayConfig) {
		try {
			// Same verify-then-decrypt flow as the single-argument overload, but it fills the
			// given config through the full parse instead of only channelsId.
			String configMessage = twConfigMessage.substring(0,
					twConfigMessage.indexOf("-"));
			String configSign = twConfigMessage.substring(
					twConfigMessage.indexOf("-") + 1, twConfigMessage.length());
			if (Rsa.doCheck(configMessage, configSign, CONFIG_PUBLICKEY)) {
				twConfigMessage = Des.decrypt(configMessage);
				InputStream is = new ByteArrayInputStream(
						twConfigMessage.getBytes());
				readAssetsXML(is, twPayConfig);
			}
		} catch (Exception e) {
			try {
				twConfigMessage = Des.decrypt(twConfigMessage);
			} catch (Exception e1) {
				return;
			}
			InputStream is = new ByteArrayInputStream(twConfigMessage.getBytes());
			// A bad signature leaves twPayConfig empty, which initConfig notices through its null
			// channelsId and answers by using the asset config.
			readAssetsXML(is, twPayConfig);
		}
	}

	final boolean processSettingMessageResult(String response) {
		boolean endSync = false;
		try {
			// Handles the body of the signed config check; any failure while splitting or
			// verifying lands in the outer catch, and the method then returns false.
			String configMessage = response.substring(0,
					response.indexOf("-"));
			String configSign = response.substring(response.indexOf("-") + 1,
					response.length());
			if (Rsa.doCheck(configMessage, configSign, CONFIG_PUBLICKEY)) {
				String decryptedMessage = Des.decrypt(configMessage);
				InputStream is = new ByteArrayInputStream(decryptedMessage.getBytes());
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = factory.newDocumentBuilder();
					Document document = db.parse(is);
					Element root = document.getDocumentElement();
					// A fresh config is built so that a parse failure never leaves a half-filled
					// object in PaySettings; if parsing throws, the previous config stays active.
					TwPayConfig twPayConfig = new TwPayConfig();
					parse(root, twPayConfig);
					pSettings.setTwPayConfig(twPayConfig);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 保存签名后的原始配置
				switch (FileControl.state) {
				// Only when storage state is 1 is the still-signed response saved verbatim, so
				// initConfig can verify it again on the next start; the write result becomes the
				// return value.
				case 1:
					endSync = FileControl.writeFile(
							new ByteArrayInputStream(response.getBytes()),
							mContext.getFilesDir().getPath() + "/twConfig.xml");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		// True only when the signature verified and the file was written; a verified response with
		// unwritable storage still updates PaySettings but returns false.
		return endSync;
	}

	final boolean processSyncPayRecordResult(String response) {
		try {
			// "0000" is the only reply treated as success; any other body leaves the records
			// unsynced so they are sent again on the next syncConfig.
			if ("0000".equals(response)) {
				PayResultHelper.updateSyncRecords(mContext, this.records,
						new String[] { "PayRecord", "InitRecord" });
				// Replaced with an empty map so a later success cannot mark the same snapshot
				// twice.
				this.records = new HashMap<String, JSONObject>();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean readAssetsXML() {
		AssetManager am = mContext.getAssets();
		try {
			// Lines are joined without separators, so the signed string is rebuilt exactly as long
			// as the asset itself holds no meaningful line breaks.
			String twConfigMessage = "";
			InputStreamReader isr = new InputStreamReader(
					am.open("twpay.xml"), "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				twConfigMessage = twConfigMessage + line;
			}
			isr.close();
			br.close();
			// Parses into twPayConfigAssets, which initConfig must have created beforehand; an
			// unreadable asset leaves that object empty.
			parserXMl(twConfigMessage, twPayConfigAssets);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		// The result is always false; callers rely on the side effects, not on this value.
		return false;
	}

	private boolean readAssetsXML(InputStream is) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			Document document = db.parse(is);
			Element root = document.getDocumentElement();
			// Uses the light parse, which only extracts channelsId.
			parse(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean readAssetsXML(InputStream is, TwPayConfig twPayConfig) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			Document document = db.parse(is);
			Element root = document.getDocumentElement();
			// Parser and XML errors are printed and swallowed, so the config keeps whatever fields
			// were set before the failure.
			parse(root, twPayConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean readAssetsXML(String msg) {
		AssetManager am = mContext.getAssets();
		try {
			String twConfigMessage = "";
			InputStreamReader isr = new InputStreamReader(
					am.open("twpay.xml"), "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				twConfigMessage = twConfigMessage + line;
			}
			isr.close();
			br.close();
			// Re-reads and re-verifies the asset on every call and then runs only the channelsId
			// pass.
			parserXMl(twConfigMessage);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	private void syncConfig() {
		// The config check is started first and runs independently; the record upload below does
		// not wait for it.
		syncPayConfig();

		// Loads every stored record of both categories, including the init record that
		// addPayRecord has just written.
		this.records = PayResultHelper.getAllRecords(this.mContext,
				new String[] { "PayRecord", "InitRecord" });
		JSONArray jaRecords = new JSONArray();
		for (JSONObject record : this.records.values()) {
			jaRecords.put(record);
		}
		// Without records nothing is posted, and endPaySync in PaySettings is left unchanged.
		if (jaRecords.length() == 0) {
			return;
		}
		String[] di = DeviceUtil.getDeviceInfo(this.mContext);
		// Three empty strings keep the indexes 0 to 2 used below valid when device info is
		// unavailable.
		if (di == null) {
			di = new String[] { "", "", "" };
		}
		JSONObject joInput = new JSONObject();
		try {
			// "200301" is the operation code sent with the upload. JSON errors are swallowed, so a
			// partially filled request can still be sent.
			joInput.put("op", "200301");
			joInput.put("merchantId", this.pSettings.getTwPayConfig()
					.getMerchantId());
			joInput.put("applicationId", this.pSettings.getTwPayConfig()
					.getApplicationId());
			joInput.put("sdkVersion", this.pSettings.getTwPayConfig()
					.getVersionCode());

			joInput.put("distributionChannels",
					this.pSettings.getDistributionChannels());
			joInput.put("iccid", this.pSettings.getIccid());
			joInput.put("province", this.pSettings.getProvince());
			joInput.put("operators", this.pSettings.getOperators());
			joInput.put("records", jaRecords);
			joInput.put("imei", di[0]);
			joInput.put("imsi", di[1]);
			joInput.put("channelsId", this.pSettings.getTwPayConfig()
					.getChannelsId());
			joInput.put("mac", di[2]);
		} catch (Exception e) {
		}
		try {
			// The whole JSON body is DES-encrypted and posted to the url from the active config's
			// sync element.
			String params = Des.encryption(joInput.toString());
			RequestHelper.sendRequest(this.mContext, params, this.pSettings
					.getTwPayConfig().getUrl(), new AsyncHttpResponseHandler() {
				// The sync flag in PaySettings reflects whether the server acknowledged the batch;
				// failures leave it untouched.
				public void onSuccess(String response) {
					InitPayService.this.pSettings
							.setEndPaySync(InitPayService.this
									.processSyncPayRecordResult(response));
				}

				public void onFailure(Throwable error, String content) {
				}

				public void onFinish() {
				}
			});
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void syncPayConfig() {
		try {
			// Builds a GET path from the merchant, application, version and channel of the active
			// config, so the server can answer with a newer signed config for exactly that
			// combination.
			RequestHelper.sendGetRequest(this.mContext, "",
					"http://payment.example/PayMobilePbs/servlet/"
							+ PayConstant.SERVER_METHOD.CHECK_PAY_SETTING_REQUEST_SIGN
							+ "/"
							+ this.pSettings.getTwPayConfig().getMerchantId()
							+ "/"
							+ this.pSettings.getTwPayConfig()
									.getApplicationId() + "/"
							+ this.pSettings.getTwPayConfig().getVersionCode()
							+ "/"
							+ this.pSettings.getTwPayConfig().getChannelsId()
							+ ".html", new AsyncHttpResponseHandler() {
						public void onSuccess(String response) {
							// The response is verified and, when storage allows, saved; endSync
							// records whether that save succeeded.
							InitPayService.this.pSettings
									.setEndSync(InitPayService.this
											.processSettingMessageResult(response));
						}

						public void onFailure(Throwable error, String content) {
						}

						public void onFinish() {
						}
					});
		} catch (Exception e) {
		}
	}

	void checkUpdate(final Activity activity, IUpdateCallback iUpdateCallback,
			int minTime) {
		// Delegates entirely to the shared UpdateManager; minTime is passed through unchanged.
		UpdateManager.getUpdateManager().checkAppUpdate(activity,
				iUpdateCallback, minTime);
	}

	/**
	 * Only meaningful after a parse has seen an MMPAY paytype; before that it returns null.
	 */
	public String getAppId() {
		return this.appId;
	}

	public String getAppKey() {
		return this.appKey;
	}

	public String getchannelid() {
		// Refreshes channelsId from the bundled asset before returning it, so the result reflects
		// the asset and not a saved server config.
		readAssetsXML("channelid");
		return this.channelsId;
	}

	public void initConfig() {
		// The asset config must be parsed before the saved one, because the choice below compares
		// the saved config against it.
		this.pSettings = PaySettings.getInstance();
		this.twPayConfigAssets = new TwPayConfig();
		readAssetsXML();
		String mTwConfigMessage = "";
		// The state is stored in FileControl.state because processSettingMessageResult later
		// checks it before saving a server response.
		FileControl.state = FileControl.fileSystemState(this.mContext);
		switch (FileControl.state) {
		case 1:
			// There is no break here, so case 1 reads the saved file and then continues into the
			// default branch; any other state except 2 reaches default with an empty message and
			// therefore uses the asset config.
			mTwConfigMessage = FileControl.readFile(this.mContext
					.getFilesDir().getPath() + "/twConfig.xml");
		default:
			// 保存的配置须为"加密内容-签名"，签名不符时解析结果为空，均改用资产配置
			if (mTwConfigMessage.indexOf("-") < 0) {
				this.pSettings.setTwPayConfig(this.twPayConfigAssets);
			} else {
				this.twPayConfigData = new TwPayConfig();
				parserXMl(mTwConfigMessage, this.twPayConfigData);
				// A saved config is rejected when its channel differs from the asset's; for
				// example, a saved channelsId "A" against an asset "B" selects the asset.
				if ((this.twPayConfigData.getChannelsId() == null)
						|| (!this.twPayConfigData.getChannelsId().equals(
								this.twPayConfigAssets.getChannelsId()))) {
					this.pSettings.setTwPayConfig(this.twPayConfigAssets);
				} else if ((this.twPayConfigData.getVersionTime() != null)
						&& (this.twPayConfigAssets.getVersionTime() != null)
						&& (this.twPayConfigData.getVersionTime().compareTo(
								this.twPayConfigAssets.getVersionTime()) < 0)) {
					// With the same channel, a saved versionTime earlier than the asset's means
					// the bundled config is newer and wins; if either time is missing, the saved
					// config is kept.
					this.pSettings.setTwPayConfig(this.twPayConfigAssets);
				} else {
					this.pSettings.setTwPayConfig(this.twPayConfigData);
				}
			}
			// Runs after a config is chosen, so that PaySettings carries the SIM data that
			// syncConfig sends with the records.
			getProvinceAndOperators();
			this.pSettings.setEndInit(true);

			// Copies something into number.text under the app files directory before the pay
			// records are written.
			FileControl.inputstreamtofile(this.mContext.getFilesDir().getPath()
					+ "/number.text", this.mContext);
			// Adding the init record before syncConfig ensures it is part of the batch uploaded
			// right away.
			addPayRecord();
			syncConfig();
			break;
		// State 2 only shows a storage error toast; no config is published and endInit stays
		// unset.
		case 2:
			Toast.makeText(this.mContext, "存储设备异常", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Binding is not supported; clients start the service and read results from PaySettings.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		// The application context is set before anything else runs, because initConfig is only
		// triggered later from onStart and needs it for assets and files.
		this.mContext = getApplicationContext();
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Every start request reruns the full configuration pass, including the network requests.
		initConfig();
	}

	public void setContext(Activity context) {
		// Lets a caller that has not gone through onCreate supply the context that initConfig
		// needs.
		this.mContext = context;
	}
}
