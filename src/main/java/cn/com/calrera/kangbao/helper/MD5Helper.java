/*
 * Static helper that takes a string and a repeat count and returns a string.
 */
package cn.com.calrera.kangbao.helper;

public class MD5Helper {
	public static String md5(String pwd,int times){
		return pwd;
	}
}
