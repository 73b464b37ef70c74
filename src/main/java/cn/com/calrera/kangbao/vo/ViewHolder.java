/*
 * Public text view, icon and int id, with an empty constructor.
 */
package cn.com.calrera.kangbao.vo;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	public TextView text1;
	public ImageView icon1;
	public int id;
	
	
	public ViewHolder(){
		
	}
}
