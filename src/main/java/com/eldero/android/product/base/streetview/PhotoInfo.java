/*
 * Holds a bitmap, its title and size figures; setBitmapAndTitle fills only the first two.
 */
package com.eldero.android.product.base.streetview;

import android.graphics.Bitmap;

public class PhotoInfo{
	public Bitmap bitmap;
	public String title;
	public int width;
	public int height;
	public float scale;
	
	public void setBitmapAndTitle(Bitmap bitmap , String title){
		this.bitmap = bitmap;
		this.title = title;
	}
}
