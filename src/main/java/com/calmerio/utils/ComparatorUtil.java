package com.calmerio.utils;

import com.calmerio.bean.ShijiaoItem;

import java.util.Comparator;

public class ComparatorUtil implements Comparator<Object> {

	@Override
	public int compare(Object obj, Object obj2) {
		int flag = 0;
		if (obj instanceof String) {
			int lhsLength = ((String) obj).length();
			int rhsLength = ((String) obj2).length();
			if (lhsLength == rhsLength)
				flag = ((String) obj).compareTo((String) obj2);
			else if (lhsLength > rhsLength)
				flag = 1;
			else
				flag = -1;
			// 字符串按降序排列
			return flag > 0 ? -1 : flag < 0 ? 1 : 0;
		} else if (obj instanceof ShijiaoItem) {
			String lhsTime = ((ShijiaoItem) obj).getTime();
			String rhsTime = ((ShijiaoItem) obj2).getTime();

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
