/*
 * A GridView exposing only the constructor that layout inflation calls, so it can be named in an
 * XML layout.
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 支付方式的网格
 */
public class PayGridView extends GridView {

	public PayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
