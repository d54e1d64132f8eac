/*
 * Null-tolerant helpers for checking whether a List is empty and reading elements counted from its
 * end.
 */
package dalvilor.asun.smoothly.utils;

import java.util.List;

public class SDCollectionUtil {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** 倒数第n+1个元素(n=0为最后一个), 不存在时返回null */
	public static <T> T getLast(List<T> list, int n) {
		// For a list of size 5, n=0 gives index 4. n=5 gives -1, so the result is null, as it is
		// for a null list.
		int index = list == null ? -1 : list.size() - 1 - n;
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}
}
