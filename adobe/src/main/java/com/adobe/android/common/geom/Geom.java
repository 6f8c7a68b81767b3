package com.adobe.android.common.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Geometry that can draw itself and report its bounds, and can be passed through a Parcel.
 */
public interface Geom extends Parcelable {

	void getBounds(RectF r);

	RectF getBounds();

	/**
	 * Draw the geometry to the specified canvas using the specified paint.
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void draw(Canvas canvas, Paint paint);
	
	/**
	 * Restores state from a Parcel, reading fields in the order they were written.
	 */
	public void readFromParcel(Parcel in);


}
