/*
 * Removes in place each element the predicate rejects, going through the iterator so the walk
 * stays valid.
 */
package cn.com.calrera.kangbao.helper;

import java.util.Collection;
import java.util.Iterator;

/***
 * 集合助手类
 */
public class CollectionUtils {
	/**
	 * 删除断言为false的元素
	 * @param collection
	 * @param predicate
	 */
	public static void filter(Collection<?> collection, Predicate predicate) {
		for (Iterator<?> it = collection.iterator(); it.hasNext();) {
			if (!predicate.evaluate(it.next())) {
				it.remove();
			}
		}
	}
}
