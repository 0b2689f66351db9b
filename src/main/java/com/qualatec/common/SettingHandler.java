/*
 * SAX handler that copies configuration from XML into the PaySettings singleton and ConfigBean.
 * startElement records the current element name and copies known attributes. characters then
 * assigns text according to that name. endElement clears the name so text after a closing tag is
 * not assigned.
 */
package com.qualatec.common;

import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.bean.ConfigBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingHandler extends DefaultHandler{
	private PaySettings pSettings = PaySettings.getInstance();
	private String preTAG;//当前节点名
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text of merchantId, ApplicationId and sdkVersion is skipped, and text of any element not
		// listed below is dropped as well. Each call stores only the chunk it receives.
		if (!"merchantId".equals(preTAG) && !"ApplicationId".equals(preTAG) && !"sdkVersion".equals(preTAG)) {
			if("distributionChannels".equals(preTAG)){
				pSettings.setDistributionChannels(new String(ch, start, length));
			}else if("updateTime".equals(preTAG)){
				pSettings.setUpdateTime(new String(ch, start, length));
			}else if("appName".equals(preTAG)){
				pSettings.setAppName(new String(ch, start, length));
			}else if("appDeveloperName".equals(preTAG)){
				pSettings.setAppDeveloperName(new String(ch, start, length));
			}else if("serviceCall".equals(preTAG)){
				pSettings.setServiceCall(new String(ch, start, length));
			}else if("result".equals(preTAG)){
				ConfigBean.setConfig(new String(ch, start, length));
			}
		}
		super.characters(ch, start, length);
	}
	
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the name here keeps whitespace between tags from overwriting the last element's
		// value.
		preTAG = "";
		super.endElement(uri, localName, qName);
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTAG = localName;//将正在解析的节点赋值给preTAG
		String merchantIdStr = attributes.getValue("merchantId");
		// Every element's attributes are checked, so any element carrying merchantName,
		// applicationName, channelsId or telephone updates settings. Text inside appName or
		// appDeveloperName that comes later overwrites the attribute value.
		String appDeveloperName = attributes.getValue("merchantName");
		if (appDeveloperName != null) {
			pSettings.setAppDeveloperName(appDeveloperName);
		}
		String account = attributes.getValue("applicationName");
		if (account != null) {
			pSettings.setAppName(account);
		}
		
		String channelsId = attributes.getValue("channelsId");
		if (channelsId != null) {
			pSettings.setChannelsId(channelsId);
		}
		
		String serviceCall = attributes.getValue("telephone");
		if (serviceCall != null) {
			pSettings.setServiceCall(serviceCall);
		}
		
		super.startElement(uri, localName, qName, attributes);
	}
}
