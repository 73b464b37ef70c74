/*
 * One-method boolean test on any object, passed to collection filtering.
 */
package cn.com.calrera.kangbao.helper;

/***
 * 断言接口
 */
public interface Predicate {
	boolean evaluate(Object obj);
}
