/*
 * Sorts Strings in descending order and ShijiaoItem objects ascending by their time text,
 * comparing length before characters in both cases. Both arguments must be the same kind, and any
 * other type compares equal.
 */
package com.calmerio.utils;

import com.calmerio.bean.ShijiaoItem;

import java.util.Comparator;

public class ComparatorUtil implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int flag = 0;
		if (lhs instanceof String) {
			int lhsLength = ((String) lhs).length();
			int rhsLength = ((String) rhs).length();
			// The longer string ranks higher. For example, "10" against "9" gives flag 1, which
			// returns -1, so "10" comes first.
			if (lhsLength == rhsLength)
				flag = ((String) lhs).compareTo((String) rhs);
			else if (lhsLength > rhsLength)
				flag = 1;
			else
				flag = -1;
			// 字符串按降序排列
			return flag > 0 ? -1 : flag < 0 ? 1 : 0;
		} else if (lhs instanceof ShijiaoItem) {
			String lhsTime = ((ShijiaoItem) lhs).getTime();
			String rhsTime = ((ShijiaoItem) rhs).getTime();

			int lhsLength = lhsTime.length();
			int rhsLength = rhsTime.length();
			if (lhsLength == rhsLength)
				flag = lhsTime.compareTo(rhsTime);
			else if (lhsLength > rhsLength)
				flag = 1;
			else
				flag = -1;
			// 按时间升序排列
			return flag > 0 ? 1 : flag < 0 ? -1 : 0;
		} else
			return 0;
	}
}
