/*
 * Binds rows of a title, a detail line and an avatar from three parallel arrays, with a fixed row
 * count. getCount reports the count field, which starts at 4 and is not changed in this class, so
 * the list asks for positions 0 to 3 only. The constructor overload chosen sets the row layout and
 * whether avatars go through ImageLoader or are decoded from base64 text.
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

public class LazyOnDemandAdaptor extends BaseAdapter {
		
		/**
		 * Static, so all instances share the inflater from whichever constructor ran last.
		 */
		private static LayoutInflater inflater = null;
		private Activity activity;
		private String[] imageData;
		private String[] itemList;
		private String[] itemDetails;
		public ImageLoader imageLoader;
		/**
		 * Set only by the second constructor; 0 selects the listview layout, any other value
		 * listcomment.
		 */
		int listViewDisplay = 0;
		int fromQueue = 0;
		/**
		 * All three arrays need at least this many entries, since getView indexes each of them by
		 * position up to count - 1.
		 */
		int count = 4;
		public LazyOnDemandAdaptor(Activity activity ,String[] itemList ,String[] itemDetails , String[] imageData) {
			fromQueue = 0;
			this.activity = activity;
			this.imageData = imageData;
			this.itemList = itemList;
			this.itemDetails = itemDetails;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public LazyOnDemandAdaptor(Activity activity , String[] itemList ,String[] itemDetails , String[] imageData ,int listViewDisplay) {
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
		 * This overload sets fromQueue to 1, which makes getView decode imageData entries as
		 * base64 bitmaps instead of loading them by URL.
		 */
		public LazyOnDemandAdaptor(Activity activity ,String[] itemList ,String[] itemDetails , String[] imageData ,String imagebase64) {
			fromQueue = 1;
			this.activity = activity;
			this.imageData = imageData;
			this.itemList = itemList;
			this.itemDetails = itemDetails;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; its ViewHolder tag spares the
			// findViewById lookups on later binds.
			if(convertView == null) {
				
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
			holder.textList.setTypeface(Privaza.privazaActivity.typface_Med);
			holder.textDetails.setText(itemDetails[position]);
			holder.textDetails.setTypeface(Privaza.privazaActivity.typface_Med);
			
			// With fromQueue 0 the entry goes to imageLoader after being stored as the view's tag;
			// otherwise it is decoded on the spot with ConvertBase64Image.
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
