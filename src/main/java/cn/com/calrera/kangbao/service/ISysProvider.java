package cn.com.calrera.kangbao.service;

import java.util.Date;

/**
 * @description 系统信息提供类
 * @project kangbao
 */
public interface ISysProvider {

	Date getServerDateTime();
	
}
