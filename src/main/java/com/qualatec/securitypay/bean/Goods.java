/*
 * Plain bean for one catalog entry. All three values are strings, price included, and loadCatalog
 * copies them unchanged into its goodsId, goodsName and price keys.
 */
package com.qualatec.securitypay.bean;

/**
 * 商品：编号、名称、价格
 */
public class Goods {
	private String goodsId;
	private String goodsName;
	private String price;

	public String getGoodsId() {
		return goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getPrice() {
		return price;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
