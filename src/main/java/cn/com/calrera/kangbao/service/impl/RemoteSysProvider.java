/*
 * Fetches the server's current time over HTTP and turns the text reply into a Date.
 */
package cn.com.calrera.kangbao.service.impl;

import android.content.Context;

import cn.com.calrera.kangbao.helper.HttpHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.ISysProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteSysProvider implements ISysProvider {
	
	public RemoteSysProvider(Context ctx) {
	}
	
	@Override
	public Date getServerDateTime() {
		Date dt = null;
		String result = HttpHelper.queryStringForGet("http://203.0.113.10:8888/kangbao/servlet/mobileService" + "?req=" + 5); 
		if (!StringHelper.isEmpty(result)) {
			try {
				// A new SimpleDateFormat is built on each call and uses the device's default time
				// zone. An empty or malformed reply leaves dt null.
				dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dt;
	}

}
