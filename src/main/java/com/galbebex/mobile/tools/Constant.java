/*
 * Collects app-wide constants in one class: two service roots, user-facing Chinese prompt and
 * error texts, string codes for picture types and message types, int codes for client kind, search
 * sort order and main pages, and key names used for chat and shared preferences. Nothing here
 * computes anything. Fields that are final with literal values are compile-time constants that
 * Java copies into the classes using them. The many fields declared only public static can be
 * reassigned at run time, and the new value is then seen everywhere.
 */
package com.galbebex.mobile.tools;

public class Constant {

	/**
	 * Because this is a final boolean literal, code elsewhere that is guarded by this flag is
	 * fixed at compile time. Flipping it requires recompiling the classes that read it.
	 */
	public final static boolean IS_DEV_MODE=false;
	
	/**
	 * Two service roots that differ only in their final path segment.
	 */
	public final static String BASE_URL = "http://m.tutor.example/student";
	public final static String TEACHER_URL = "http://m.tutor.example/teacher";

	public final static String KEY="YOUR_API_KEY";

	public static String ERROR_MSG = "系统繁忙，请稍候再试";

	public static String PASSWORD_DIFFERENT = "两次输入的密码不一致";

	/**
	 * Holds only the message text stating the 6 to 20 character length rule; this class enforces
	 * no length.
	 */
	public static String PASSWORD_RULE = "密码长度必须为6-20位任意字符";

	public static String REGISTER_SUCCESS = "注册成功";

	public static String LOGIN_SUCCESS = "登录成功";

	public static String SAVE_SUCCESS = "保存成功";

	public static String OPERATE_FAIL = "操作失败";

	public static String NETWORK_ERROR = "网络异常";

	public static String RESOVE_DATA_ERROR = "数据解析异常";

	public static String NAME_OR_PASSWORD_ERROR = "用户名或密码错误";

	public static String FIELD_BLANK = "请将信息填写完整后再提交";

	public static String PLEASE_INPUT_MOBILE = "请输入手机号";

	public static String MOBILE_SIZE_ERROR = "手机号码位数不正确";

	public static String PLEASE_INPUT_PASSWORD = "请输入密码";

	public static String PLEASE_INPUT_SMSCODE = "请输入验证码";

	public static String PLEASE_INPUT_MONEY = "请输入要提现的金额";

	public static String DATA_NO_CHANGE = "信息没有变化";

	// //////////////////////////////////////////////////////
	//用于区分是哪种文件保存方式
	// ////////////////////////////////////////////////////
	//头像
	public static String PICTURE_TYPE_HEAD = "0";
	//自拍
	public static String PICTURE_TYPE_SELFIE = "1";
	//身份证照片
	public static String PICTURE_TYPE_ID = "2";
	//资格证书
	public static String PICTURE_TYPE_QUALIFICATION_CERTIFICATION = "3";
	//学历证书
	public static String PICTURE_TYPE_EDUCATION_CERTIFICATION = "4";
	//教师资格证
	public static String PICTURE_TYPE_TEACHER_CERTIFICATION = "5";
	//视频地址
	public static String PICTURE_TYPE_VIDEO = "6";

	// ////////////////////////////////////////////////////////////////
	// 消息类型
	// 0系统 1上课 2下课 3确认 4改时 5预约 6下单 7取消预约，8申诉
	// ///////////////////////////////////////////////////////////////----
	public static String MSG_SYSTEM = "0";
	/**
	 * Message type codes are the strings "1" to "8", following the system code "0". Compare them
	 * with equals rather than as numbers.
	 */
	public static String MSG_ATTEND_CLASS = "1";
	public static String MSG_FINISH_CLASS = "2";
	public static String MSG_CONFIRM = "3";
	public static String MSG_TEACHER_MODIFY_TIME = "4";
	public static String MSG_APPOINT = "5";
	public static String MSG_ORDER = "6";
	public static String MSG_CANCEL_APPOINT = "7";
	public static String MSG_APPEAL = "8";

	/**
	 * Int codes for the two client kinds: parent is 0 and teacher is 1.
	 */
	public final static int CLIENT_PARENT = 0;
	public final static int CLIENT_TEACHER = 1;

	// ////////////////////////////////////////////////////
	//启动页广告图片
	// ///////////////////////////////////////////////////
	public final static int pagecount = 4;

	// ////////////////////////////////////////////
	//对于搜索结果的排序方式
	// ////////////////////////////////////////////
	//等级
	public static int SORT_BY_LEVEL = 1;
	//学生数量
	public static int SORT_BY_STUDENT_COUNT = 2;
	//评分
	public static int SORT_BY_SCORE = 3;
	//教龄
	public static int SORT_BY_TEACHING_AGE = 4;
	//时长
	public static int SORT_BY_TEACHING_TIME = 5;
	//价格
	public static int SORT_BY_PRICE = 6;
	//关注
	public static int SORT_BY_ATTENTION = 7;

	// 推荐码个人中心已经输入过
	public static String RECOMMEND_CODE_WRONG = "250";

	/**
	 * Page indices run from 0 to 3 without gaps, so they can serve directly as positions in an
	 * ordered set of four pages.
	 */
	public final static int PAGE_HOME = 0;

	public final static int PAGE_MSG = 1;

	public final static int PAGE_CLASS = 2;

	public final static int PAGE_ME = 3;

	// 暂无老师
	public static String NO_TEACHER = "没有找到符合条件的老师";

	// 暂无消息
	public static String NO_MSG = "暂无消息";

	// 暂无交易记录
	public static String NO_TRADE_DETAIL = "暂无交易记录";

	// 暂无订单
	public static String NO_ORDER = "暂无订单";

	// 暂无课程
	public static String NO_CLASS = "暂无课程";

	// 暂无优惠券
	public static String NO_COUPON = "暂无优惠券";

	// 学生姓名不能为空
	public static String STUDENT_NAME_MUST_INPUT = "学生姓名不能为空";

	// 还没有老师
	public static String NO_CONTACTS = "您还没有老师，快去约课吧";

	// 申请提现成功
	public static String MSG_APPLY_TO_CASH = "您已成功申请提现，我们会对您的申请进行审核，审核通过并打款后，会给您推送消息，请留意。";

	// ////////////////////////////////////////////////////////////////
	// 环信
	// //////////////////////////////////////////////////////////////////
	/**
	 * 账号在别处登录
	 */
	public static final String ACCOUNT_REMOVED="account_removed";
	/**
	 * 女
	 */
	public static final int FEMALE = 1;
	/**
	 * 新的朋友
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * 客服人员
	 */
	public static final String CHAT_ROBOT = "item_robots";
	/**
	 * 群聊
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/**
	 * 聊天室
	 */
	public static final String CHAT_ROOM = "item_chatroom";
	/**
	 * 男
	 */
	public static final int MALE = 0;
	/**
	 * 未知
	 */
	public static final int UNKNOWN_SEX = 2;

	/**
	 * app SharedPreferences Name
	 */
	public static final String SHARED_PREFERENCES = "SYSTEM_INFORMATION";

	/**
	 * 聊天机器人
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE="msgtype";

	/**
	 * 是否为语音聊天
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	/**
	 * Message attribute key paired with is_voice_call above; both are attribute names, not message
	 * contents.
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
