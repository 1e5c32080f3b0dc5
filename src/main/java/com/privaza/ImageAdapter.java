/*
 * Feeds a grid with square image cells, one per string in the array passed to the constructor.
 * getView reuses recycled cells through a ViewHolder tag and sizes each cell from the screen
 * width. It then either hands the string to an ImageLoader or shows a fixed default drawable,
 * depending on galleryoption.
 */
package com.privaza;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	
	/**
	 * Static, so every instance shares it; each constructor call replaces it with the inflater of
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private int resource;
	private String[] mImgGrid;
	/**
	 * Only the value 1 makes getView load mImgGrid entries through imageLoader; any other value
	 * shows the memberdefault drawable in every cell.
	 */
	int galleryoption;
	public ImageLoader imageLoader; 
	
	
	public ImageAdapter(Activity activity ,int resorce, String[] imgGrid ,int galleryoption) {
		this.activity = activity;
		this.resource = resorce;
		this.mImgGrid = imgGrid;
		this.galleryoption = galleryoption;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	public int getCount() {
		return mImgGrid.length;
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
		// A cell is inflated and its ImageView looked up only when no recycled view is offered;
		// later binds read the holder back from the tag.
		if(convertView == null) {
			vi	= inflater.inflate(resource, null);
			
			holder = new ViewHolder();
			holder.imgGrid = (ImageView)vi.findViewById(R.id.imgGrid);
			vi.setTag(holder);
		}else {
			holder = (ViewHolder)vi.getTag();
		}
		
		int widthMargin = Privaza.privazaActivity.convertDipToPixels(45);
		int width = Privaza.privazaActivity.getWidthScreen();
		
		// Side length is (screen width minus 45dp in pixels) / 3, with integer division; e.g. a
		// width of 1080 and a margin of 135 px give 945 / 3 = 315 px, used for both height and
		// width.
		holder.imgGrid.getLayoutParams().height = (width - widthMargin)/3;
		holder.imgGrid.getLayoutParams().width = (width - widthMargin)/3;
		
		if(galleryoption == 1) {
		holder.imgGrid.setTag(mImgGrid[position]);
		imageLoader.displayImage(mImgGrid[position], holder.imgGrid);
		}else {
			holder.imgGrid.setImageResource(R.drawable.memberdefault);
		}
		return vi;
	}
	
	public static class ViewHolder {
		public ImageView imgGrid;
	}
	

}
