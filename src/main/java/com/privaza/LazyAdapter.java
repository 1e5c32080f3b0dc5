/*
 * Backs a list whose rows show a title, a detail line and an avatar, taken position by position
 * from three parallel arrays. The constructor overload decides the row layout and whether getView
 * loads avatars through ImageLoader or decodes them from base64 text. getView reuses recycled rows
 * through a ViewHolder tag.
 */
package com.privaza;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LazyAdapter extends BaseAdapter {
	
	/**
	 * Static and shared by all instances; each constructor call overwrites it with the inflater of
	 * the activity passed in.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] imageData;
	private String[] itemList;
	private String[] itemDetails;
	public ImageLoader imageLoader;
	/**
	 * Stays 0 unless the second constructor passes another value; 0 selects the listview row
	 * layout, anything else listcomment.
	 */
	int listViewDisplay = 0;
	int fromQueue = 0;
	public LazyAdapter(Activity activity ,String[] itemList ,String[] itemDetails , String[] imageData) {
		fromQueue = 0;
		this.activity = activity;
		this.imageData = imageData;
		this.itemList = itemList;
		this.itemDetails = itemDetails;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	public LazyAdapter(Activity activity , String[] itemList ,String[] itemDetails , String[] imageData ,int listViewDisplay) {
		fromQueue = 0;
		this.listViewDisplay = listViewDisplay;
		this.activity = activity;
		this.imageData = imageData;
		this.itemList = itemList;
		this.itemDetails = itemDetails;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Choosing this overload sets fromQueue to 1, so getView decodes each imageData entry as
	 * base64 instead of loading it by URL.
	 */
	public LazyAdapter(Activity activity ,String[] itemList ,String[] itemDetails , String[] imageData ,String imagebase64) {
		fromQueue = 1;
		this.activity = activity;
		this.imageData = imageData;
		this.itemList = itemList;
		this.itemDetails = itemDetails;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * The row count comes from imageData, so itemList and itemDetails need at least as many
	 * entries, or getView throws ArrayIndexOutOfBoundsException.
	 */
	public int getCount() {
		return imageData.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if(convertView == null) {
			
			// The layout is chosen only at inflation; since listViewDisplay is fixed per adapter,
			// recycled rows always already have the right layout.
			if(listViewDisplay == 0) {
			vi = inflater.inflate(R.layout.listview, null);
			}else{
			vi = inflater.inflate(R.layout.listcomment, null);
			}
			
			holder = new ViewHolder();
			holder.textList = (TextView)vi.findViewById(R.id.listTitle);
			holder.textDetails = (TextView)vi.findViewById(R.id.listDetails);
			holder.image = (ImageView)vi.findViewById(R.id.avatar);
			vi.setTag(holder);
		}else {
			holder = (ViewHolder)vi.getTag();
		}
		
		holder.textList.setText(itemList[position]);
		// The typeface is read from the static Privaza.privazaActivity, which must already be set
		// when rows are bound.
		holder.textList.setTypeface(Privaza.privazaActivity.typface_Med);
		holder.textDetails.setText(itemDetails[position]);
		holder.textDetails.setTypeface(Privaza.privazaActivity.typface_Med);
		
		if(fromQueue == 0) {
			holder.image.setTag(imageData[position]);
			imageLoader.displayImage(imageData[position], holder.image);
		}else {
			holder.image.setImageBitmap(new ConvertBase64Image()
			.base64ToBitmap(imageData[position]));
			
		}
		return vi;
	}
	
	public static class ViewHolder {
		public TextView textList;
		public TextView textDetails;
		public ImageView image;
	}
}
