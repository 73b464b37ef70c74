/*
 * Groups public references to five TextViews, an ImageView, a Button and a FoodDescVo, with no
 * behaviour.
 */
package cn.com.calrera.kangbao.vo;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FdViewHolder {

	public TextView title, weight, zhishu, heat, alias;
	public ImageView img;
	public Button btnAdd;
	public FoodDescVo detail;
		
}
