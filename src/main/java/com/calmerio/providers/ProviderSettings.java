/*
 * Holds the constants that name a content provider's tables, columns and MIME types; each nested
 * class describes one table by its content URI, path segment, column keys and list and item MIME
 * types. Every class inherits _ID and _COUNT from BaseColumns, and ID_SORT_ORDER through the
 * private GaoBaseColumns. NewQuizColumns and HotReplyColumns extend SubjectColumns, and
 * LocalUserColumns extends PersonColumns. Each of these subclasses inherits its parent's column
 * keys and redeclares CONTENT_URI, PATH and both MIME types, which hides the parent's values.
 * Nothing here touches data; the classes only supply names to code that queries or registers the
 * provider.
 */
package com.calmerio.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderSettings {
	private interface GaoBaseColumns extends BaseColumns {
		/**
		 * Appends ASC to the _ID column name, giving an ascending-by-id order clause. Every table
		 * class here reaches it through GaoBaseColumns.
		 */
		public static final String ID_SORT_ORDER = BaseColumns._ID + " ASC";
	}

	/**
	 * 主题内容API
	 */
	public static class SubjectColumns implements GaoBaseColumns {
		/**
		 * All CONTENT_URI values use one authority, and each ends with its class's PATH; here that
		 * path is subject.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.gsbcontentprovider/subject");

		/** 键值 - ID */
		public static final String PATH = "subject";

		/** 作者ID */
		public static final String AUTHOR = "author";

		/** 主题 */
		public static final String SUBJECT = "";

		/** 主题内容 */
		public static final String SUBJECT_CONTENT = "";

		/** 浏览数 */
		public static final String COUNT_BROWERS = "";

		/** 关注数 */
		public static final String COUNT_FOLLOWS = "";

		/** 收藏数 */
		public static final String COUNT_FAVURATE = "";

		/** 时间 */
		public static final String TIME_SUBJECT = "";

		/** 封装类型 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.gaoshou.subjectlist";

		/**
		 * Built on the platform's single-row cursor base type with the same subtype as
		 * CONTENT_TYPE, so in every class the list and item types differ only in that prefix.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.gaoshou.subjectlist";
	}

	/**
	 * 账户个人信息API
	 */
	public static class PersonColumns implements GaoBaseColumns {
		/**
		 * Column keys for an account row, ranging from login and contact fields to counters.
		 * LocalUserColumns inherits every one of them, so a local_user row can be read with these
		 * names too.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.gsbcontentprovider/person");

		/** 键值 - ID */
		public static final String PATH = "person";

		/** 账号ID */
		public static final String USER_ID = "uid";

		/** 用户名 */
		public static final String NICKNAME = "nickname";

		/** 简介 */
		public static final String SIGN = "sign";

		/** 手机 */
		public static final String PHONE = "phone";

		/** 头像 */
		public static final String FACE = "face";

		/** 密码 */
		public static final String PASSWORD = "password";

		/** 邮箱 */
		public static final String EMAIL = "email";

		/** 状态 */
		public static final String STATE = "state";

		/** 等级 */
		public static final String LEVEL = "level";

		/** 性别 */
		public static final String GENDER = "gender";

		/** QQ */
		public static final String QQ = "qq";

		/** 身份证 */
		public static final String ID_NO = "idno";

		/** 生日 */
		public static final String BIRTHDAY = "birthday";

		/** 注册时间 */
		public static final String TIME_REGISTER = "registertime";

		/** 地区 */
		public static final String AREA = "area";

		/** 真实名字 */
		public static final String NAME_REAL = "realname";

		/** 头衔 */
		public static final String TITLE = "title";

		/** 等级ID */
		public static final String GRADE_ID = "gradeid";

		/** 赞数目 */
		public static final String AGREES = "agrees";

		/** 收藏 */
		public static final String COLLECTIONS = "collections";

		/** 是否打开数据保护 */
		public static final String IS_OPEN = "isopen";

		/** 封装类型 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.gaoshou.personlist";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.gaoshou.personlist";
	}

	/**
	 * 验证名
	 */
	public static class UserNameColumns implements GaoBaseColumns {
		/**
		 * Unlike the other tables, this one supplies DEFAULT_SORT_ORDER, which sorts by name_id
		 * ascending rather than by _ID as ID_SORT_ORDER does.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.gsbcontentprovider/user_name");

		/** 键值 */
		public static final String PATH = "user_name";

		/** 项目ID */
		public static final String ITEM_ID = "item_id";

		/** 名字ID */
		public static final String NAME_ID = "name_id";

		/** 默认排序 */
		public static final String DEFAULT_SORT_ORDER = NAME_ID + " ASC";

		/** 封装类型 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.gaoshou.namelist";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.gaoshou.namelist";
	}

	/**
	 * 推荐答题用户API
	 */
	public static final class NewQuizColumns extends SubjectColumns {
		/**
		 * This hides SubjectColumns.CONTENT_URI. Static fields resolve by the class named in the
		 * reference, so callers must write NewQuizColumns.CONTENT_URI to get this table. The added
		 * BOARDS key is the only column the subclass defines.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.gsbcontentprovider/new_quiz");

		/** 键值 - ID */
		public static final String PATH = "new_quiz";

		/** 版块 */
		public static final String BOARDS = "boards";

		/** 封装类型 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.gaoshou.newquizlist";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.gaoshou.newquizlist";
	}

	/**
	 * 热门答主API
	 */
	public static final class HotReplyColumns extends SubjectColumns {
		/**
		 * Adds no columns of its own. Only the URI, PATH and MIME types differ from
		 * SubjectColumns, whose column keys it reuses.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.gsbcontentprovider/hot_reply");

		/** 键值 - ID */
		public static final String PATH = "hot_reply";

		/** 封装类型 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.gaoshou.hotreplylist";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.gaoshou.hotreplylist";
	}

	/**
	 * 本地用户API
	 */
	public static final class LocalUserColumns extends PersonColumns {
		/**
		 * Inherits every PersonColumns key and adds the money columns and the card_uri and reg_uri
		 * keys below, so one local_user row can hold a profile together with its balances.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.gsbcontentprovider/local_user");

		/** 键值 - ID */
		public static final String PATH = "local_user";

		/** 是否领过红包 */
		public static final String MONEY_HAVE_RED = "have_red";

		/** 推广信息 */
		public static final String MONEY_FUNDS = "funds";

		/** 提现金额 */
		public static final String MONEY_AVAILABLE = "available";

		/** 总提现的钱 */
		public static final String MONEY_EXPEND = "expend";

		/** 推广人数*/
		public static final String MONEY_TIMES = "times";

		/** 提现次数*/
		public static final String MONEY_REDS = "reds";

		/** 正在提现的钱 */
		public static final String MONEY_PREPROFIT = "preprofit";
		
		/** 冻结的钱 */
		public static final String MONEY_FROZEN = "frozen";

		/** 可领的钱*/
		public static final String MONEY_PRERECEIVE = "prereceive";
		
		/** 已提现的钱 */
		public static final String MONEY_EARNINGS = "earnings";
		
		/** 可领现 */
		public static final String MONEY_RECEIVED = "received";

		/** 银行页面刷新 */
		public static final String CARD_URI = "card_uri";

		/** 注册页面刷新 */
		public static final String REG_URI = "reg_uri";
		
		/** 封装类型 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.gaoshou.localuserlist";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.gaoshou.localuserlist";

	}
}
