/*
 * Adapter that shows each PayMethodType as a Button inflated from the given layout, with a left
 * icon chosen by type and the label taken from the type's toString(Context).
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.qualatec.common.Resource;
import com.qualatec.securitypay.MobilePayerImpl.PayMethodType;

public class PayMethodAdapter extends ArrayAdapter<PayMethodType> {

	private int resId;
	private Context ctx;
	/**
	 * Holds the looked-up button on the row view's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		public Button btn;
	}
	
	public PayMethodAdapter(Context context, int resource,
			PayMethodType[] objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.resId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;
		if(v==null){
			
			LayoutInflater li = 
					(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(resId, parent, false);
			holder = new ViewHolder();
			holder.btn = (Button)v.findViewById(Resource.getId(ctx, "btnPayMethod"));
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		PayMethodType item = getItem(position);
		// Types other than ALIPAY and PHONEPAY keep 0, which clears the left drawable rather than
		// leaving the icon of a recycled row.
		int drawable = 0;
		switch(item){
		case ALIPAY:
			drawable = Resource.getDrawable(ctx, "tw_ali_pay");
			break;
		case PHONEPAY:
			drawable = Resource.getDrawable(ctx, "tw_phone_pay");
			break;
		}

		holder.btn.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		holder.btn.setText(item.toString(ctx));
		return v;
	}
}
