/*
 * Resolves a product order against the shared payment config, picks a billing channel, hands that
 * channel a JSON payload, and records and forwards the result. Call init() before pay(): it parses
 * the order JSON for payCode and orderNumber, finds the goods, indexes the configured pay types by
 * ID, and groups those IDs into ALIPAY and PHONEPAY lists filtered by operator and province. pay()
 * reaches payInternal, which checks the SIM and operator for carrier types and calls pay(String);
 * that method builds the channel payload and starts the payer with the Handler. Every payer
 * reports back through that Handler into handleMessage. handleMessage writes a pay record, which
 * is uploaded with stored records when online or saved locally when offline, and then calls
 * MobilePayerImpl.onPayCallback. The order, goods, chosen IDs and pending records are instance
 * state shared across these steps.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Des;
import com.qualatec.common.DeviceUtil;
import com.qualatec.common.ICCID;
import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.common.SegmentFinder;
import com.qualatec.securitypay.alipay.AliPayer;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.Paygoods;
import com.qualatec.securitypay.bean.Paytype;
import com.qualatec.securitypay.bean.TwPayConfig;
import com.qualatec.securitypay.cmpay.CMPayer;
import com.qualatec.securitypay.ctpay.CTPayer;
import com.qualatec.securitypay.ctpay.ESurfingPayer;
import com.qualatec.securitypay.cupay.CUBroadbandPayer;
import com.qualatec.securitypay.cupay.CUPayer;
import com.qualatec.securitypay.cupay.CUReadingPayer;
import com.qualatec.securitypay.mipayer.MiPayer;
import com.qualatec.securitypay.mmpay.MMPayer;
import com.qualatec.securitypay.record.PayResultHelper;
import com.qualatec.securitypay.ui.SelectOperatorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  支付模块接口类.封装调用支付渠道接口
 *
 */
public class PayHelper {

	/**
	 * Construct PayHelper
	 * @param context
	 */
	public PayHelper(Activity context){
		// Sets only the context; order, isNoUI and the sel_ fields keep their default values, so
		// only the methods that need just the context, such as init(String) and getinfo(), apply
		// to this form.
		this.context=context;
	}
	
	/**
	 * Construct PayHelper without UI.
	 * @param order
	 * @param context
	 */
	public PayHelper(String order,Activity context){
		// Chooses no-UI mode, in which the Handler runs on the main looper and handleMessage
		// passes every result to the callback.
		this.constructor(order, context,true);
	}
	/**
	 * Construct PayHelper;
	 * @param order
	 * @param context
	 * @param isNoUI
	 */
	public PayHelper(String order,Activity context,boolean isNoUI){
		this.constructor(order, context, isNoUI);
	}
	/**
	 * Read once when the class loads, so every instance shares this config object; getGood returns
	 * null while it is null.
	 */
	private static TwPayConfig twPayConfig = PaySettings.getInstance().getTwPayConfig(); //业务配置
	/**
	 * Maps each grouped type (ALIPAY or PHONEPAY) to its configured pay type IDs; built by init()
	 * and rebuilt when setOperatorAndProvince resolves a province from a phone number.
	 */
	private HashMap<MobilePayerImpl.PayMethodType, ArrayList<String>> mapPayMethodType;	
	/**
	 * Keyed by Paytype.getId(); filled by either init overload.
	 */
	HashMap<String, Paytype> mapPayMethod;	//支付方式映射
	private Activity context;							//上下文环境
	private Goods jGood;								//产品信息(包含对应的支付信息)
	private String order;								//订单信息
	private String payCode;//支付代号
	private String orderNumber;
	PaySettings pSettings;
	/**
	 * Linear scan of the configured goods in list order, so the first entry whose ID equals code
	 * wins; code must not be null, since equals is called on it.
	 */
	protected static Goods getGood(String code)	 {
		if(twPayConfig==null)
		{
			return null;
		}
		List<Goods> temp = twPayConfig.getGoodses();//产品列表 
		Log.d("PayHelper", "goods sum:"+temp.size());

		for (int i = 0; i < temp.size(); i++) {
			Goods goods = temp.get(i);
			if (code.equals(goods.getGoodsId())) {
				return goods;
			}
		}
		return null;
	}
	private boolean isNoUI;								//是否为无UI版本,true-无UI回调版本,false-UI回调版本
	/**
	 * cur_payTypeId is set by pay(String) and read by addPayRecord; cur_payGoodsId is set by
	 * init() only once the goods is found.
	 */
	String  cur_payTypeId, cur_payGoodsId;				//支付方式ID+支付商品ID
	private Handler callback;							//回调
	/**
	 * Loaded from PaySettings by setOperatorAndProvince; payInternal's PHONEPAY branch matches pay
	 * types against them.
	 */
	String sel_operator, sel_province;					//运营商信息
	
	
	
	//获取所有的支付方式的方法
	private  HashMap<MobilePayerImpl.PayMethodType, ArrayList<String>>  getPayMethodTypes(){
		// Each configured ID lands in the list of its grouped type, which transPayMethod gives; an
		// ID outside that mapping throws IllegalArgumentException out of this method and out of
		// init().
		HashMap<MobilePayerImpl.PayMethodType, ArrayList<String>> paymethodtype=new  HashMap<MobilePayerImpl.PayMethodType, ArrayList<String>>();
		PaySettings settings = PaySettings.getInstance();
		String operators=settings.getOperators();
		String province=settings.getProvince();//省份
		Set<String> paymethods = mapPayMethod.keySet();//存储所有的支付方式
		for (String temp : paymethods) {
			Paytype pay= mapPayMethod.get(temp);
			String  poperators=pay.getOperators();
			String  pprovince=pay.getProvince();
			MobilePayerImpl.PayMethodType t=transPayMethod(temp);
			ArrayList<String> paymethodypes=paymethodtype.get(t);//获取该运营商渠道下的支付方式
			if (paymethodypes==null) {
				paymethodypes=new ArrayList<String>();
			}
			// Only ALIPAY and PHONEPAY IDs are filtered and added; any other grouped type is put
			// below with an empty list.
			switch (t) //选择支付方式  诶包含的支付方式可能有 支付宝 手机卡   ，以枚举进行的，每一次添加一个  支付方式对应的  payid值
			{
			case ALIPAY:
				// An Alipay ID is kept when its operators field is "00" or its province string
				// contains the configured province as a substring.
				if("00".equals(poperators) || pprovince.contains(province))
				{
					paymethodypes.add(temp);
				}
				break;
			case PHONEPAY:
				//未设定运营商时全部加入,否则只加入运营商及省份匹配的支付方式
				if(null==operators||operators.length()==0
						||(operators.equals(poperators)
						&&(pprovince.contains(province) || ICCID.AREA.UNKNOWN.getCode().equals(pprovince)))){
					// With no operator in PaySettings every phone ID is kept; otherwise the
					// operator must match exactly and the province must contain the configured one
					// or equal the UNKNOWN area code.
					paymethodypes.add(temp);
				}
				break;	
			default:	break;
			}
			// The put runs after the switch, so a grouped type appears as a key even when none of
			// its IDs passed the filter.
			paymethodtype.put(t, paymethodypes);
		}
		// Only the PHONEPAY list is sorted, by the config position that getPayMethods stored in
		// each Paytype; for example, config order A(0), B(1) iterated from the HashMap as B, A is
		// sorted back to A, B, so payInternal tries A first.
		ArrayList<String> paymethodypes = paymethodtype.get(MobilePayerImpl.PayMethodType.PHONEPAY);
		if(null!=paymethodypes){
			Collections.sort(paymethodypes, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					Paytype lhstemp = mapPayMethod.get(lhs);
					Paytype rhstemp = mapPayMethod.get(rhs);
					int lhsindex = lhstemp.getIndex();
					int rhsindex = rhstemp.getIndex();
					if(lhsindex>rhsindex)	return 1;
					else if(lhsindex<rhsindex)	return -1;
					else return 0;
				}
			});
		}
		return paymethodtype;
	}
	
	//获取配置中的所有支付方式,以支付方式ID为键
	private HashMap<String, Paytype> getPayMethods(){
		// getIndex on each Paytype relies on the setIndex done here; when two entries share an ID,
		// the later one replaces the earlier in the map together with its own index.
		HashMap<String, Paytype> paymethods = new HashMap<String, Paytype>();
		List<Paytype> paytypes = twPayConfig.getPaytypes();
		for (int i = 0; i < paytypes.size(); i++) {
			Paytype pt = paytypes.get(i);
			pt.setIndex(i);//记录配置中的顺序,用于排序
			paymethods.put(pt.getId(), pt);
		}
		return paymethods;
	}
	
	private void constructor(String order,Activity context,boolean isNoUI){
		this.order=order;
		this.context=context;
		this.isNoUI=isNoUI;
		// With a null number this only copies operator and province from PaySettings into
		// sel_operator and sel_province; no number lookup runs.
		setOperatorAndProvince(null);
	}
	
	/**
	 * 初始化
	 * @return 初始化成功返回true,失败返回false
	 */
	public boolean init(){
		// The Handler must exist before the order is parsed, because every failure below is
		// reported through it.
		if(isNoUI){
			// Bound to the activity's main looper, so messages and posted pay() work run on the
			// main thread whatever thread called init().
			callback = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PayHelper.this.handleMessage(msg);
				}
			};
		}
		else{
			// The no-argument Handler binds to the calling thread's looper, so in UI mode init()
			// must run on a looper thread.
			callback = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PayHelper.this.handleMessage(msg);
				}
			};
		}
		try {
			// The order must be a JSON object with string fields payCode and orderNumber, e.g.
			// {"payCode":"G1","orderNumber":"N1"}; a missing field or invalid text sends 1014 and
			// returns false.
			JSONObject jorder = new JSONObject(order);
			payCode = jorder.getString("payCode");
			orderNumber = jorder.getString("orderNumber");
		} catch (JSONException e2) { // 订单信息无效
			RequestHelper.sendMessage(callback, 1014, Resource.getString(context, "tw_err_pay_invalidpayinfo"));
			System.out.println("JSONException;");
			return false;
		}

		// payCode doubles as the goods ID; when no goods matches, 1001 is sent and init stops
		// before any pay type is read.
		jGood = getGood(payCode);
		if (null == jGood) {
			RequestHelper.sendMessage(callback,
					1001, Resource.getString(context,
							"tw_err_pay_invalidgood"));//产品找不到
			System.out.println("null == jGood");
			return false;
		} else
			cur_payGoodsId = payCode;
		
		mapPayMethod=getPayMethods();//获取所有的支付方式,返回一个这些支付方式的mapPayMethod
		if (null == mapPayMethod) {//提示没有支付方式
			RequestHelper.sendMessage(callback, 1003,
					Resource.getString(context, "tw_err_pay_nopaymethod"));
			System.out.println("null == mapPayMethod");
			return false;
		}
		 // Must follow the line above, because grouping reads mapPayMethod.
		 mapPayMethodType=getPayMethodTypes();//获取支付方式上面的数据
		return true;
	}
	
	
	/**
	 * 仅初始化支付方式映射
	 * @return 初始化成功返回true,失败返回false
	 */
	public boolean init(String paykey){
		// paykey is not read; only mapPayMethod is filled, so mapPayMethodType stays null and
		// payInternal answers 1003 until init() runs.
		mapPayMethod=getPayMethods();//获取所有的支付方式,返回一个这些支付方式的mapPayMethod
		if (null == mapPayMethod) {//提示没有支付方式
			RequestHelper.sendMessage(callback, 1003,
					Resource.getString(context, "tw_err_pay_nopaymethod"));
			System.out.println("null == mapPayMethod");
			return false;
		}
		return true;
	}
	
	
	/**
	 * 进行计费操作.由支付方式确定计费的支付方式
	 * @param payType 支付方式
	 */
	public void pay(final MobilePayerImpl.PayMethodType payType){
		// In no-UI mode the work is queued on the callback Handler, so init() must have run first;
		// it then runs on that Handler's looper after the current message.
		if(isNoUI){
			callback.post(new Runnable() {
				@Override
				public void run() {
					payInternal(payType);
				}
			});
		}
		else
			payInternal(payType);
	}
	
	/**
	 * 按支付方式ID组织支付参数,并调用对应的支付渠道
	 * @param cur_payTypeId 支付方式ID
	 */
	private void pay(String cur_payTypeId){
		// Stored before any lookup, so addPayRecord can find the pay type when the result arrives.
		this.cur_payTypeId = cur_payTypeId;
		JSONObject payInfo = new JSONObject();
		MobilePayerImpl.PayMethod t = MobilePayerImpl.PayMethod.getEnum(cur_payTypeId);
		// The map is keyed with the enum's string form, so a config ID is found only when it
		// equals that form.
		Paytype pt = mapPayMethod.get(t.toString());//获取对应的支付方式
		if(null == pt){
			RequestHelper.sendMessage(callback, 1002, Resource.getString(context, "tw_err_pay_nopaymethod"));
			return;
		}
		// Per-goods billing data is keyed by the goods ID that init() resolved.
		Paygoods pgs = pt.getPaygoods().get(cur_payGoodsId);
		// Index 0 is sent as imei, 1 as imsi and 2 as mac; three empty strings stand in when the
		// device info is null.
		String[] device_info = DeviceUtil.getDeviceInfo(context);
		if(null==device_info)
		{
			device_info=new String[]{"","","" }; 
		}
		switch (t) {
		case ALIPAY:
			// A JSONException from any put is dropped silently, and the payer still receives
			// whatever fields were added before it.
			try {
				payInfo.put("op", "200001");
				payInfo.put("merchantId", twPayConfig.getMerchantId());
				payInfo.put("orderNumber", orderNumber);
				payInfo.put("applicationId", twPayConfig.getApplicationId());
				payInfo.put("channelsId", twPayConfig.getChannelsId());
				payInfo.put("payTypeId", cur_payTypeId);
				payInfo.put("goodsId", pgs.getGoodsId());
				payInfo.put("totalFee", pgs.getMoney());
				payInfo.put("currencyUnit", pt.getCurrencyUnit());
				payInfo.put("subject", jGood.getGoodsName());
				payInfo.put("body", jGood.getGoodsName());
				// Time is formatted in the device's default time zone with a new formatter for
				// each call.
				payInfo.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				payInfo.put("pageBackUrl", "");
				payInfo.put("systemBackUrl", "");
				payInfo.put("imei", device_info[0]);
				payInfo.put("imsi", device_info[1]);
				payInfo.put("iccid", PaySettings.getInstance().getIccid());
				payInfo.put("mac", device_info[2]);
			} catch (JSONException e) {
			}
			// Each payer gets the JSON text, the activity and the Handler, and reports its outcome
			// as a Message that reaches handleMessage.
			new AliPayer().pay(payInfo.toString(), context, callback);
			break;
		case MMPAY:
			try {
				payInfo.put("appid", pt.getAppId());
				payInfo.put("appkey", pt.getAppKey());
				payInfo.put("paycode", pgs.getPayCode());
			} catch (JSONException e) {
			}
			new MMPayer().pay(payInfo.toString(), context, callback);
			break;
		case CMPAY:
			try {
				payInfo.put("gameName", twPayConfig.getApplicationName());
				payInfo.put("companyName", twPayConfig.getMerchantName());
				payInfo.put("cpServiceTel", twPayConfig.getTelephone());
				payInfo.put("buyName", pt.getName());
				payInfo.put("buyMoney", pgs.getMoney());
				payInfo.put("cmccCode", pgs.getCmccCode());
				payInfo.put("isRepeat", pgs.getIsRepeat());
			} catch (JSONException e) {
			}
			new CMPayer().pay(payInfo.toString(), context, callback);
			break;
		case CUPAY:
			try {
				payInfo.put("gameName", twPayConfig.getApplicationName());
				payInfo.put("companyName", twPayConfig.getMerchantName());
				payInfo.put("cpServiceTel", twPayConfig.getTelephone());
				payInfo.put("Chinaunicon_cpId", pt.getCpid());
				payInfo.put("Chinaunicon_appId", pt.getAppId());
				payInfo.put("buyName", jGood.getGoodsName());
				payInfo.put("buyMoney", pgs.getMoney());
				payInfo.put("cuccCode", pgs.getCuccCode());
				payInfo.put("cpCode", pt.getCpCode());
			} catch (JSONException e) {
			}
			new CUPayer().pay(payInfo.toString(), context, callback);
			break;
		case CTPAY:
			try {
				payInfo.put("feeName", pt.getName());
				payInfo.put("feeCode", pgs.getFeeCode());
				payInfo.put("tip", pgs.getTip());
				payInfo.put("okInfo", pgs.getOkInfo());
				payInfo.put("isRepeat", pgs.getIsRepeat());
				payInfo.put("telecom_cpId", pt.getCpid());
			} catch (JSONException e) {
				System.out.println("json " + e.toString());
			}
			// Exceptions from this payer are printed here and not propagated to the caller.
			try {
				new CTPayer().pay(payInfo.toString(), context, callback);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			break;
		case CUPHONEPAY:
			try {
				Log.d("PayHelper.pay", "China Unicom Broadbadn payment being called");
				payInfo.put("softcode", pt.getSoftcode());
				payInfo.put("softkey", pt.getSoftkey());
				payInfo.put("goodsubid", pgs.getGoodsubid());
				payInfo.put("goodname", jGood.getGoodsName());
				payInfo.put("company", twPayConfig.getMerchantName());
				payInfo.put("costmoney", pgs.getMoney());
				payInfo.put("gamename", twPayConfig.getApplicationName());
				payInfo.put("servicephone", twPayConfig.getTelephone());
				new CUBroadbandPayer().pay(payInfo.toString(), context, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MIGAME:
			try {
				payInfo.put("appId", pt.getAppId());
				payInfo.put("appKey", pt.getAppKey());
				payInfo.put("productCode", pgs.getProductCode());
				new MiPayer().pay(payInfo.toString(), context, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CTESTORE:
			try {
				payInfo.put("price", pgs.getMoney());
				payInfo.put("priceType", "0");
				payInfo.put("appCharageId", pgs.getAppChargeId());
				payInfo.put("requestId", pgs.getRequestId());
				payInfo.put("channelId", PaySettings.getInstance().getTwPayConfig().getChannelsId());
				//按商品ID查找商品名称
				List<Goods> goodses = twPayConfig.getGoodses();
				String chargeName = "";
				for (int i = 0; i < goodses.size(); i++) {
					Goods goods = goodses.get(i);
					if (cur_payGoodsId.equals(goods.getGoodsId())) {
						chargeName = goods.getGoodsName();
						break;
					}
				}
				// Throwing here jumps to the catch below, so ESurfingPayer is not called when no
				// name is found.
				if (TextUtils.isEmpty(chargeName)) {
					throw new Exception("goods name not found.");
				}
				payInfo.put("chargeName", chargeName);
				new ESurfingPayer().pay(payInfo.toString(), context, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CUREADING:
			try {
				// This payer receives an empty JSON object, "{}".
				new CUReadingPayer().pay(payInfo.toString(), context, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default: break;
		}
	}
	
	/**
	 * 获取支付类型(可能会有多个支付方式),提供给上层展示支付方式
	 * @return 返回支付方式
	 */
	public MobilePayerImpl.PayMethodType[] getPayMethodTypeList() {
		// Returns the grouped types as keys only, in HashMap order; a type can appear whose ID
		// list is empty.
		return mapPayMethodType.keySet().toArray(new MobilePayerImpl.PayMethodType[0]);
	}
	
	/**
	 * Maps a pay type ID to its group: Alipay alone becomes ALIPAY, the eight carrier and store
	 * methods listed become PHONEPAY, and any other result throws IllegalArgumentException.
	 */
	private MobilePayerImpl.PayMethodType transPayMethod(String paytypeid){
		MobilePayerImpl.PayMethod typeid=MobilePayerImpl.PayMethod.getEnum(paytypeid);
		if (typeid==MobilePayerImpl.PayMethod.ALIPAY) {
			return MobilePayerImpl.PayMethodType.ALIPAY;
		}else if (typeid==MobilePayerImpl.PayMethod.MMPAY
				||typeid==MobilePayerImpl.PayMethod.CMPAY
				||typeid==MobilePayerImpl.PayMethod.CUPAY
				||typeid==MobilePayerImpl.PayMethod.CTPAY
				||typeid==MobilePayerImpl.PayMethod. CUPHONEPAY
				||typeid==MobilePayerImpl.PayMethod. CMCARTOONPAY
				||typeid==MobilePayerImpl.PayMethod.MIGAME
				||typeid==MobilePayerImpl.PayMethod.CTESTORE) {
			return MobilePayerImpl.PayMethodType.PHONEPAY;
		}else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * @return 返回回调
	 */
	public Handler getCallback() {
		return callback;
	}
	
	/**
	 * @return 获取产品名称
	 */
	public String getGoodsName(){
		// Null until init() has found the goods.
		if(null==jGood)
			return null;
		else
			return jGood.getGoodsName();
	}
	
	/**
	 * @return 获取产品金额描述
	 */
	public String getMoney(){
		if(null == mapPayMethod || mapPayMethod.isEmpty())
			return null;
		
		// Reads the first configured pay type's entry for the current goods, not the entry of the
		// pay type chosen later; null when that entry is missing or no pay types are mapped.
		Paytype pt = twPayConfig.getPaytypes().get(0);//获取支付方式
		Paygoods pgs = pt.getPaygoods().get(cur_payGoodsId);//获取支付的  具体产品
		if(null != pgs)	return pgs.getMoney();//返回支付产品的值
		return null;
	}
	
	/**
	 * 添加支付记录
	 * @param payStat 支付结果--状态码
	 */
	private void addPayRecord(String payStat){
		//组织支付信息
		JSONObject payRecord = new JSONObject();//创建json对象
		// Returns without recording when no pay type matches cur_payTypeId.
		Paytype pt = mapPayMethod.get(cur_payTypeId);//获取支付方式
		if(null != pt){
			Paygoods pgs = pt.getPaygoods().get(cur_payGoodsId);
			try {
				payRecord.put("payTypeId", cur_payTypeId);
				payRecord.put("goodsId",pgs.getGoodsId());
				payRecord.put("goodsNum", pgs.getProductNum());
				payRecord.put("money", pgs.getMoney());
				payRecord.put("currencyUnit", pt.getCurrencyUnit());
				payRecord.put("orderNumber", orderNumber);
				payRecord.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
				payRecord.put("payStat", payStat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//判断当前是否有网络,有网络则上传到服务器,无网络则存储数据文件
			if(DeviceUtil.haveInternet(context)){
				pSettings = PaySettings.getInstance();//获取支付配置信息
				// Kept in the field so processSyncPayRecordResult can mark this same batch as
				// synced when the server accepts it.
				records = PayResultHelper.getAllRecords(context, new String[]{"PayRecord","InitRecord"});//获取支付的信息
				JSONArray records_json = new JSONArray();
				for(JSONObject json : records.values()) 
					records_json.put(json);	//同步失败的记录
				records_json.put(payRecord);
				if(0 == records_json.length())
					return;	//没有需要处理的数据
			
				String[] device_info = DeviceUtil.getDeviceInfo(context);//imei、imsi和mac
				if(null==device_info)
				{
					device_info=new String[]{"","","" }; 
				}
				JSONObject postJson = new JSONObject();//json形式的request 信息
				try {
					postJson.put("op", "200301");//记录状态上传
					postJson.put("merchantId", pSettings.getTwPayConfig().getMerchantId());// 商户id
					
					postJson.put("applicationId", pSettings.getTwPayConfig().getApplicationId());//产品id
					postJson.put("sdkVersion", pSettings.getTwPayConfig().getVersionCode());//sdkversion版本
					postJson.put("distributionChannels", pSettings.getDistributionChannels());//渠道
					postJson.put("iccid", pSettings.getIccid());
					postJson.put("province", pSettings.getProvince());//省份
					postJson.put("operators", pSettings.getOperators());//运营商
					postJson.put("records", records_json);//支付的具体信息最后列表形式
					postJson.put("imei", device_info[0]);
					postJson.put("imsi", device_info[1]);
					postJson.put("channelsId", pSettings.getTwPayConfig().getChannelsId());
					postJson.put("mac", device_info[2]);
				} catch (Exception e) {
				}
				try {
					// The whole request is DES-encrypted and posted asynchronously to the
					// configured URL; failure does nothing, so stored records stay for a later
					// upload.
					String data=Des.encryption(postJson.toString());//des加密
					RequestHelper.sendRequest(context,data,pSettings.getTwPayConfig().getUrl(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							boolean sync=processSyncPayRecordResult(response);
							// The sync outcome, true or false, is written into PaySettings on
							// every successful HTTP response.
							pSettings.setEndPaySync(sync);
						}
						@Override
						public void onFailure(Throwable error,
								String content) {
						}
						@Override
						public void onFinish() {
						}
					});
				} 
				catch (Exception e) {
					System.out.println(e);//获取错误信息
				}
			}else{
				// Stored under "PayRecord" with the application context, so the next online record
				// uploads it.
				PayResultHelper.addRecord(context.getApplicationContext(), payRecord, "PayRecord",true);
			}
		}
	}
	
	//支付服务器同步数据库的反馈处理
	private HashMap<String, JSONObject> records=new HashMap<String, JSONObject>();
	/**
	 * Only a response that is exactly "0000" counts as success; the batch kept in records is then
	 * marked synced and replaced with an empty map, and any other response returns false and
	 * leaves the stored records as they are.
	 */
	final boolean processSyncPayRecordResult(String response){//http写回的回调函数
		boolean sync = false;
		try {
			if("0000".equals(response)){//向服务器请求 数据成功，且无差错码
				sync = true;
				PayResultHelper.updateSyncRecords(context, records, new String[]{"PayRecord","InitRecord"});//更新所有的下载完毕的数据
				records=new HashMap<String, JSONObject>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sync;
	}
	
	/**
	 * Returns {"appid":…,"appkey":…} for the MMPAY pay type; either init overload must have filled
	 * mapPayMethod, and the config must contain an MMPAY entry.
	 */
	public String getinfo(){
		JSONObject payInfo = new JSONObject();//创建json对象
		MobilePayerImpl.PayMethod t = MobilePayerImpl.PayMethod.getEnum(MobilePayerImpl.PayMethod.MMPAY.toString());//MM支付方式
		Paytype pt = mapPayMethod.get(t.toString());//获取对应的支付方式
		try {
			payInfo.put("appid", pt.getAppId());
			payInfo.put("appkey", pt.getAppKey());//mm支付需要的app key
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payInfo.toString();
	}
	
	/**
	 * msg.obj must be a String or null, since it is cast directly; payers and
	 * RequestHelper.sendMessage must post that type.
	 */
	final void handleMessage(Message msg) {
		int code = 0;
		int what = msg.what;
		String message = (String) msg.obj;
		boolean needCallback = true;
		switch (msg.what) {
		// what 0 and 1006 are both recorded with status "0000" and leave code at 0; e.g. 1006
		// becomes addPayRecord("0000") and then onPayCallback(0, message).
		case 0:
		case 1006:
			addPayRecord("0000");
			break;
		case 1000:
			addPayRecord(String.valueOf(what));
			code = msg.what;
			break;
		// These codes reach the caller unchanged and write no pay record.
		case 1001:
		case 1002:
		case 1003:
		case 1027:
			code = msg.what;
			break;
		// Recorded, but in UI mode it neither calls back nor finishes the activity; no-UI mode
		// still calls back.
		case 1007:
			addPayRecord(String.valueOf(what));
			code = msg.what;
			needCallback = false;
			break;
		case 2000:
			code = 2000;
			addPayRecord(String.valueOf(2000));
			break;
		// Any other code, including init's 1014, is recorded with its own number as the status and
		// passed on unchanged.
		default:
			addPayRecord(String.valueOf(what));//增加支付信息
			code = msg.what;
			break;
		}
		if(null==message)
			message = Resource.getString(context, "tw_err_unkown");
		// No-UI mode always calls back; UI mode calls back and then closes the hosting activity,
		// unless 1007 cleared needCallback.
		if(isNoUI)
			MobilePayerImpl.onPayCallback(code, message);//进行回调函数处理
		else if(needCallback){
			MobilePayerImpl.onPayCallback(code, message);
			context.finish();
		}
	}
	
	/**
	 * Turns a grouped type into one concrete pay type ID; every failure is reported through the
	 * Handler instead of being thrown.
	 */
	final void payInternal(MobilePayerImpl.PayMethodType paytype) {
      //获取支付方式
		if(null == mapPayMethodType) {
			RequestHelper.sendMessage(callback, 1003, Resource.getString(context, "tw_err_paymethod_notsupport"));//通知不支持的支付方式
			return;
		}
		//获取待支付列表,存到集合中
		//选择用户的最终支付方式
		ArrayList<String> payIdlist = mapPayMethodType.get(paytype);//取出集合
		// An ID list is required only for ALIPAY, PHONEPAY and any type missing from this exempt
		// list; the nine exempt types go to a fixed PayMethod and never read the list.
		if (null == payIdlist&&paytype!=MobilePayerImpl.PayMethodType.CMCC
				&&paytype!=MobilePayerImpl.PayMethodType.MM&&paytype!=MobilePayerImpl.PayMethodType.CUCC&&
				paytype!=MobilePayerImpl.PayMethodType.CTCC
				&&paytype!=MobilePayerImpl.PayMethodType.CTESTORE
				&&paytype!=MobilePayerImpl.PayMethodType.CUBROADBAND
				&&paytype!=MobilePayerImpl.PayMethodType.CMCARTOON
				&&paytype!=MobilePayerImpl.PayMethodType.MIGAME
				&&paytype!=MobilePayerImpl.PayMethodType.CUREADING)
		{
			RequestHelper.sendMessage(callback, 1003,
					Resource.getString(context, "tw_err_paymethod_notsupport"));
			return;
		}
		String temp = null;
		switch (paytype) 
		{
		// Carrier types share one pattern: without a SIM, code 1027 is sent with the
		// tw_err_simcard text; a SIM whose operator code differs from the required carrier gets
		// 1030; otherwise that carrier's fixed pay method is charged.
		case CMCC:{
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINAMOBILE.getCode())){
					pay(MobilePayerImpl.PayMethod.CMPAY.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));//sim卡
			}
			break;
		}
		case MM:{
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINAMOBILE.getCode())){
					pay(MobilePayerImpl.PayMethod.MMPAY.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
			}
			break;
		}
		case CUCC:{
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINAUNICOM.getCode())){
					pay(MobilePayerImpl.PayMethod.CUPAY.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
			}
			break;
		}
		case CTCC:{
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINATELECOM.getCode())){
					pay(MobilePayerImpl.PayMethod.CTPAY.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
			}
			break;
		}
		case ALIPAY: {
			// Uses the first Alipay ID in the list; the list is not sorted, so with several IDs
			// the choice follows HashMap order.
			temp = payIdlist.get(0);
			pay(temp);
			break;
		}
		case PHONEPAY:{
			
			String operators = null;
			if(!DeviceUtil.getSimState(context)){//判断手机sim卡状态
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
				return;
			}
			
			// With no operator known, SelectOperatorActivity is started with the order, the
			// orientation, no-UI mode and type 2000; nothing is paid here.
			if (null==sel_operator || 0==sel_operator.length()) {//未设定运营商时由用户选择
				Intent intent = new Intent(context,SelectOperatorActivity.class);
				intent.putExtra("isVertical",context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT);
				intent.putExtra("isNoUi", true);
				intent.putExtra("order", order);
				intent.putExtra("type", 2000);
				
				context.startActivity(intent);
				break;
			}

			String province = ICCID.AREA.UNKNOWN.toString();
			// The list is in config order, so the first ID whose operator equals sel_operator and
			// whose province contains sel_province or is the UNKNOWN code is charged; e.g. IDs [X,
			// Y] that both match charge only X.
			for (String paymethod : payIdlist) {
				Paytype pt = mapPayMethod.get(paymethod);
				operators = pt.getOperators();
				if (sel_operator.equals(operators)) {
					province = pt.getProvince();
					if (province.contains(sel_province)|| ICCID.AREA.UNKNOWN.getCode().equals(province)) {
						pay(paymethod);
						return;
					}
				}
			}
			RequestHelper.sendMessage(callback, 1003,Resource.getString(context, "tw_err_paymethod_notsupport"));//没有匹配的支付方式
			break;
		}
		case CMCARTOON:
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINAMOBILE.getCode())){
					pay(MobilePayerImpl.PayMethod.CMCARTOONPAY.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
			}
			break;
		case CUBROADBAND:
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINAUNICOM.getCode())){
					Log.d("PayHelper.payInternal", "China Unicom Broadband payment is being called.");
					pay(MobilePayerImpl.PayMethod.CUPHONEPAY.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
			}
			break;
		// MIGAME and CUREADING skip the SIM and operator checks.
		case MIGAME:
			pay(MobilePayerImpl.PayMethod.MIGAME.toString());
			break;
		case CTESTORE:
			if(DeviceUtil.getSimState(context)){
				if(DeviceUtil.getOperatorCode(context).equals(ICCID.OPERATOR.CHINATELECOM.getCode())){
					pay(MobilePayerImpl.PayMethod.CTESTORE.toString());
				}else{
			    	RequestHelper.sendMessage(callback, 1030,"版本不匹配");
				}
			}else{
		    	RequestHelper.sendMessage(callback, 1027,Resource.getString(context, "tw_err_simcard"));
			}
			break;
		case CUREADING:
			pay(MobilePayerImpl.PayMethod.CUREADING.toString());
			break;
		default: break;
		}
	}
	
	//设置运营商  和  当前的位置 
	public void setOperatorAndProvince(final String phonenumber){
		// Every call reloads both fields from PaySettings, discarding any operator that an earlier
		// call derived from a number.
		PaySettings settings = PaySettings.getInstance();//载入支付配置
		sel_operator = settings.getOperators();//获取运营商
		sel_province = settings.getProvince();//获取省份
		if(null!=phonenumber&&!phonenumber.equals("")){//传入了手机号码值
			// The number is consulted only when PaySettings holds no operator.
			if(null==sel_operator||sel_operator.length()==0){//手机运营商为空 或   无 0长度
				if(null!=phonenumber&&phonenumber.length()>=3){
					SegmentFinder segfinder = new SegmentFinder();
					try{
						// The province comes from the number.text file in the app's files
						// directory; it is saved to PaySettings and the groups are rebuilt, and
						// because the operator is still empty in settings, the rebuilt PHONEPAY
						// list keeps every phone ID.
						String path = context.getFilesDir().getPath()+"/number.text";
						int num= segfinder.readFile(phonenumber,path);//号码归属地查询 ， 
						sel_province =num+"";
						settings.setProvince(sel_province);//保存省份
						mapPayMethodType=getPayMethodTypes();//获取支付方式上面的数据
					}
					catch (Exception e) {
						System.out.println(e.toString());
					}
					// The first three characters are parsed with Integer.parseInt outside the try,
					// so a non-numeric prefix ends the method with NumberFormatException.
					String op =phonenumber.substring(0,3);//截取前3位数值，进行 是哪个运营商的手机号码判断 
					int m= Integer.parseInt(op);
					// Maps the prefix to an operator code held only in sel_operator, not saved to
					// PaySettings; e.g. a number starting 138 yields the CHINAMOBILE code, and a
					// prefix not listed leaves sel_operator empty.
					switch (m) {
					case 134:case 135:case 136:case 137:case 138:case 139:case 147:case 150:case 151:case 152:case 157:case 158:case 159:case 182:case 183:case 184:case 187:case 188:
						sel_operator = ICCID.OPERATOR.CHINAMOBILE.getCode();//中国移动
						break;
					case 130:case 131:case 132:case 145:case 155:case 156:case 185:case 186:
						sel_operator = ICCID.OPERATOR.CHINAUNICOM.getCode();//中国联通
						break;
					case 133:case 153:case 180:case 181:case 189:
						sel_operator = ICCID.OPERATOR.CHINATELECOM.getCode();//中国电信
					}
				}
			}
		}
	}

}
