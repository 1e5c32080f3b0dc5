/*
 * Converts images between Bitmap, JPEG bytes and Base64 text, in both directions. An on-screen
 * ImageView can also be captured through its drawing cache and encoded to a string in one call.
 */
package com.privaza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ConvertBase64Image {
	
	public static ConvertBase64Image convertImage;
	
	/**
	 * Compresses at the highest JPEG quality of 100; JPEG keeps no alpha channel, so transparency
	 * is lost.
	 */
	public String bitmapToBase64(Bitmap bitmapImg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        UtilsLog.Log("ConvertBase64Image", "bitmapImg : " + bitmapImg);
        bitmapImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
	
	/**
	 * Quality runs from 0 to 100, where lower values give smaller strings; for example, 50 trades
	 * detail for size.
	 */
	public String bitmapToBase64(Bitmap bitmapImg, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapImg.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
	    
	public Bitmap base64ToBitmap(String data) {
        // decodeByteArray returns null when the bytes are not a decodable image.
        byte[] decodedByte = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
	
	public Bitmap imageViewToBitmap(ImageView imageView) {
		// Builds the view's drawing cache first so that getDrawingCache has a bitmap to return.
		imageView.buildDrawingCache();
		return imageView.getDrawingCache();
	}
  
	/**
	 * Captures the view, then encodes it at quality 100.
	 */
	public String imageViewToString(ImageView imageView) {
		return bitmapToBase64(imageViewToBitmap(imageView));
	}
	
}
