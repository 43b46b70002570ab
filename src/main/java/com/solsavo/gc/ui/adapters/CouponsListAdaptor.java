/*
 * Binds coupons to list rows from parallel lists of ids, start dates, expiry dates, prices and
 * used dates that share one position index. The mode in currentCoupons (available, used, expired
 * or any other value) picks labels, price color and which extra views show, and it is applied once
 * when a row is inflated and cached in a ViewHolder tag. Each getView call then sets the row
 * background, highlights rows whose expiry falls in a day window, and fills the texts, or shows
 * only a no-data message for the placeholder row. getCount reports one row when there are no ids,
 * so that placeholder still appears.
 */
package com.solsavo.gc.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavo.gc.R;
import com.solsavo.gc.core.CouponBean;
import com.solsavo.gc.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CouponsListAdaptor extends BaseAdapter {
	private final Activity context;
	/**
	 * Parallel lists indexed by row position; getView reads each one only when it is non-null and
	 * non-empty.
	 */
	private List<String> couponsId = null;
	private List<String> expiredDate = null;
	private List<String> startDate = null;
	private List<String> couponPrice = null;
	private List<String> usedDate=null;
	 
	ArrayList<CouponBean> couponsObj = new ArrayList<CouponBean>();
	
	int currentCoupons = Util.AVAILABLE_COUPONS;
	/**
	 * Map from the first constructor, keyed "sDate", "eDate", "cId", "price" and "used".
	 */
	HashMap<String,ArrayList<String>> listData;
	
	private SimpleDateFormat finalDateFormat;
	private SimpleDateFormat dbDateFormat1;
	private SimpleDateFormat dbDateFormat;
	Date date, date3;
	/**
	 * Second date text for the row being bound, shown in couponExpiryDate.
	 */
	String date2 = "";
	
	
	/**
	 * The raw HashMap means each list is taken from its key without a type check; a missing key
	 * leaves that list null.
	 */
	public CouponsListAdaptor(Activity context, HashMap hm, int currentCoupons) {
		this.listData = hm;
		this.context = context;
		this.startDate = listData.get("sDate");
		this.expiredDate = listData.get("eDate");
		this.couponsId = listData.get("cId");
		this.couponPrice = listData.get("price");
		this.usedDate = listData.get("used");
		this.currentCoupons = currentCoupons;
		this.finalDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		this.dbDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		this.dbDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	}

	/**
	 * Takes no used-date list, so usedDate stays null and used-mode rows show the expiry date as
	 * their second date.
	 */
	public CouponsListAdaptor(Activity context, List<String> couponsId, List<String> expiredDate, List<String> startDate, List<String> price, int currentCoupons) {
		this.couponsId = couponsId;
		this.expiredDate = expiredDate;
		this.startDate = startDate;
		this.couponPrice = price;
		this.context = context;
		this.currentCoupons = currentCoupons;
	}
	

	/**
	 * Holds the views found in an inflated row so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView couponIdT,noData;
		public TextView couponStartDate,couponExpiryDate,couponPriceT,exp_text,expiry_Date_Text;
		public ImageView logo;
		public View view;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;

		if (rowView == null) {

			LayoutInflater layoutinflator = context.getLayoutInflater();
			rowView = layoutinflator.inflate(R.layout.coupon_list_item, null);

			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.couponIdT = (TextView) rowView.findViewById(R.id.textview1);
			viewHolder.couponStartDate = (TextView) rowView.findViewById(R.id.textview2);
			viewHolder.noData = (TextView) rowView.findViewById(R.id.no_data_txt);
			viewHolder.couponExpiryDate = (TextView) rowView.findViewById(R.id.textview4);
			viewHolder.couponPriceT = (TextView) rowView.findViewById(R.id.textview5);
			viewHolder.exp_text = (TextView) rowView.findViewById(R.id.textview_exp);
			viewHolder.view = (View) rowView.findViewById(R.id.text_line_red);
			viewHolder.expiry_Date_Text = (TextView) rowView.findViewById(R.id.textview3);
			viewHolder.logo = (ImageView) rowView.findViewById(R.id.imageview1);
			
			// Visibility set only when a row is first inflated, since currentCoupons is fixed for
			// the adapter.
			if(currentCoupons!=Util.AVAILABLE_COUPONS && currentCoupons!=Util.EXPIRED_COUPONS)
				viewHolder.exp_text.setVisibility(View.VISIBLE);
			else 
				viewHolder.exp_text.setVisibility(View.GONE);
			
			// AVAILABLE gets "Expires on", USED gets "Used on", and any other mode gets "Expired
			// on" with the expired price color.
			if(currentCoupons==Util.AVAILABLE_COUPONS){
				viewHolder.expiry_Date_Text.setText("Expires on");
				viewHolder.couponPriceT.setTextColor(context.getResources().getColor(R.color.coupon_val));
			}else if(currentCoupons==Util.USED_COUPONS){
				viewHolder.expiry_Date_Text.setText("Used on");
				viewHolder.couponPriceT.setTextColor(context.getResources().getColor(R.color.coupon_val));
			}else{
				viewHolder.expiry_Date_Text.setText("Expired on");
				viewHolder.couponPriceT.setTextColor(context.getResources().getColor(R.color.coupon_val_expired));
			}
				
				
			
			// The red line view shows only in expired mode.
			if(currentCoupons==Util.EXPIRED_COUPONS){
				  viewHolder.view.setVisibility(View.VISIBLE);
				 }else{
				  viewHolder.view.setVisibility(View.GONE);
				 }
			
			rowView.setTag(viewHolder);
		}
		
		// Set on every call because recycled rows keep their old color; e.g. position 0 gets
		// #f4f4f4 and position 1 gets #fbfbfb. This runs before the highlight so a highlight
		// overrides it.
		if (position % 2 == 0) {
		    rowView.setBackgroundColor(Color.parseColor("#f4f4f4"));
		} else {
		    rowView.setBackgroundColor(Color.parseColor("#fbfbfb"));
		}
		
		//highlight the  Expiring Coupons of Today
		  if(expiredDate!=null && expiredDate.size()>0){
			  String sysNextDayStartTime = Util.getSystemNextDayStartTime();
			  String sysNextDayEndTime = Util.getSystemNextDayTime();
			  // Converted to milliseconds through Util so it can be compared with the window
			  // bounds.
			  long listExpireationDate = Util.DateToMiliSecond(expiredDate.get(position));
			   
			  // Current coupons expiring within the window from Util.getSystemNextDayStartTime to
			  // getSystemNextDayTime are highlighted; in mode 3 the window is yesterday's start to
			  // threshold time.
			  if(currentCoupons==Util.AVAILABLE_COUPONS){
			   // Both bounds are inclusive, so an expiry exactly at either end of the window is
			   // highlighted.
			   if(listExpireationDate >= Util.DateToMiliSecond(sysNextDayStartTime) && listExpireationDate <= Util.DateToMiliSecond(sysNextDayEndTime)){
				    rowView.setBackgroundColor(context.getResources().getColor(R.color.used_coupon_selected));
			   }
			  }else if(currentCoupons==Util.EXPIRED_COUPONS){
			   if(listExpireationDate >= Util.DateToMiliSecond(Util.getYestSysStartTime()) && listExpireationDate <= Util.DateToMiliSecond(Util.getYestSysThresoldTime())){
				    rowView.setBackgroundColor(context.getResources().getColor(R.color.expired_coupon_selected));
				   }
			  }
			  
			 }
		  
		  ViewHolder holder = (ViewHolder) rowView.getTag();
		  
		  // Used mode shows the used date when that list has entries; otherwise the row shows the
		  // formatted expiry date.
		  if(currentCoupons==Util.USED_COUPONS && usedDate!=null && usedDate.size()>0){
			   date2 = Util.formatDate(usedDate.get(position));
			  }else if(expiredDate!=null && expiredDate.size()>0){
			   date2 = Util.getExpireDateFormat(expiredDate.get(position));
			  }
		  
		  // Any exception while binding is printed and the row is returned with whatever was set
		  // before the failure.
		  try{
		   
		   // A single "No data available" id, or no id at all, marks the empty placeholder row; every
		   // other view is hidden so only the message shows.
		   if(couponsId.isEmpty() || couponsId.get(position).equalsIgnoreCase("No data available")){
			   
			    holder.couponIdT.setVisibility(View.GONE);
			    holder.noData.setVisibility(View.VISIBLE);
			    holder.couponStartDate.setVisibility(View.GONE);
			    holder.couponExpiryDate.setVisibility(View.GONE);
				holder.couponPriceT.setVisibility(View.GONE);
				holder.exp_text.setVisibility(View.GONE);
				holder.expiry_Date_Text.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			    holder.logo.setVisibility(View.GONE);
			    
			     
				
			   }else{
				    
				   	holder.noData.setVisibility(View.GONE);
				   
					String priceValue = "";
					String couponNumber = "";
					String startDateVal = "";
					String expireDateVal = "";
					
					// Each value stays an empty string when its list is null or empty.
					if (couponPrice != null && couponPrice.size() > 0){

						priceValue = couponPrice.get(position);
						priceValue = Util.addPaddingToPrice(priceValue);
					}

					if (couponsId != null && couponsId.size() > 0){
						couponNumber = couponsId.get(position);		
					}

					if (startDate != null && startDate.size() > 0){

						startDateVal = Util.formatDate(startDate.get(position));
					}		

					if (expiredDate != null && expiredDate.size() > 0){

						expireDateVal =  Util.getExpireDateFormat(expiredDate.get(position));
					}

					holder.couponIdT.setText(couponNumber);
					// The euro sign is prefixed to the padded price.
					holder.couponPriceT.setText("\u20ac"+priceValue);
					holder.couponStartDate.setText("Start Date: "+startDateVal);
					// The expiry label view gets date2, while exp_text carries the expiry date
					// with its own label.
					holder.couponExpiryDate.setText(date2);
					holder.exp_text.setText("Expiry Date: "+expireDateVal);
						 
				   }
		   
		   }catch(Exception e){
		    e.printStackTrace();
		   }

		return rowView;
	}

	@Override
	public int getCount() {
		// With 0 ids this returns 1 for the placeholder row; with 3 ids it returns 3.
		return (couponsId.size() > 0) ? couponsId.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new CouponBean from four of the lists at this position; the used date is not
		// included.
		return new CouponBean(expiredDate.get(position),
				couponsId.get(position), startDate.get(position), couponPrice.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
