package cn.com.calrera.kangbao.helper;

/***
 * 字符串助手类
 */
public class StringHelper {	
	/**
	 * 是否为空或者空字符串
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str)
	{
	     return str == null || "".equals(str);
	}
	
	/***
	 * 把字符串Null值替换成""
	 * @param str
	 * @return
	 */
	public static String nullToString(String str){
	     return str == null || str.trim().length()==0 ? "" : str;
	}
	
	/***
	 * 把字符串Null值替换成0
	 * @param str
	 * @return
	 */
	public static String nullToZero(String str){
	     return str == null || str.trim().length()==0 ? "0" : str;
	}
}
