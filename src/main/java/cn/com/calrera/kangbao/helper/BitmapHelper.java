/*
 * Makes a rounded-corner copy of a bitmap by drawing a rounded mask into a new bitmap of the same
 * size and then drawing the source through it; the sports method simply calls the food one.
 */
package cn.com.calrera.kangbao.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/***
 * 图片助手类
 */
public class BitmapHelper {
	
	/**
	 * 食物图片圆角处理，返回新的图片
	 * @param bitmap
	 * @param roundPx 圆角半径
	 * @return
	 */
	public static Bitmap getFoodRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask drawn just above is opaque, so the mask
		// must come first and the corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	/**
	 * 运动图片圆角处理，与食物图片相同
	 */
	public static Bitmap getSportsRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		return getFoodRoundedCornerBitmap(bitmap, roundPx);
	}
}
