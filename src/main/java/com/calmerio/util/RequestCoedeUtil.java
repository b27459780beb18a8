/*
 * Maps numeric server response codes to Chinese user-facing messages and names a few of those
 * codes as constants. The int overload turns the code into its decimal string and hands it to the
 * String overload, which checks the text, parses it and picks the message in one switch. A null
 * result means success (200), while unknown or unparsable codes, and FAILURE, get the generic
 * retry message.
 */
package com.calmerio.util;

/**
 * Only NO_DATA, DOTOPENPNRBUTUMP, NOTBANDING and NICKNAME_ERROR have their own message cases
 * below; SUCCESS_CODE gives null, and NO_INTERNET has no case, so it gets the generic message.
 */
public class RequestCoedeUtil {
    /** 没有网络 */
    public static final int NO_INTERNET = -400;
    /** 成功 */
    public static final int SUCCESS_CODE = 200;
    /** 没有数据 */
    public static final int NO_DATA = 1;
    /** 失败 */
    public static final int FAILURE = -200;
    /** 未绑定 */
    public static final int NOTBANDING = 4006001;
    /** 已开户未托管 */
    public static final int DOTOPENPNRBUTUMP = -4004;
    /** 昵称不合法 */
    public static final int NICKNAME_ERROR = 4105002;
    
    /**
     * 根据code 获得对应信息
     * @param code
     * @return
     */
    public static String getCodeInfo(int code){
        // Example: 4105002 becomes "4105002" and returns the nickname-invalid message; -4004
        // becomes "-4004", which the optional minus in the pattern accepts.
        return getCodeInfo(code+"");
    }
    
    /**
     * 根据code 获得对应信息
     * @param code
     * @return
     */
    public static String getCodeInfo(String code)
    {
        // The pattern allows one optional leading minus and at least one digit, so text such as
        // "200 ", "+5" or "1.0" gets the retry message before parsing; a digit string outside int
        // range still passes and makes Integer.parseInt throw NumberFormatException.
        if(code==null || "".equals(code) || !code.matches("-?[0-9]+"))
            return "请求失败,请重新尝试";
        // Cases are grouped by field, each group headed by a comment naming it; codes in a group
        // share their leading digits and differ in the last ones.
        switch (Integer.parseInt(code)) {
            /********* success **********/
            case 200:
                // Success yields null rather than text, so a caller has to null-check the result
                // to tell success from failure.
                return null;
            case 1:
                return "没有数据";
            // This is the DOTOPENPNRBUTUMP value; its message directs the user to upgrade on the
            // official website instead of reporting an error.
            case -4004:
                return "请到示例金融官网进行升级";
            /********* APPID **********/
            case 4001001:
                return "App ID不能为空";
            case 4001002:
                return "App ID不合法";
            /********* 版本号 **********/
            case 4002001:
                return "版本号不能为空";
            case 4002002:
                return "版本号不合法";
            /********* 请求提交时间 **********/
            case 4003001:
                return "请求提交时间不能为空";
            case 4003002:
                return "请求提交时间不合法";
            case 4003003:
                return "请求提交时间已过期";
            /********* 用户ID **********/
            case 4004001:
                return "用户ID不能为空";
            case 4004002:
                return "用户ID不合法";
            /********* 被关注者ID **********/
            case 4005001:
                return "被关注者ID不能为空";
            case 4005002:
                return "被关注者ID不合法";
            /********* 合作方用户未绑定 **********/
            case 4006001:
                // This case is the value held in NOTBANDING.
                return "合作方用户未绑定";
                /******* 已经登录，请刷新页面后重新提交 ********/
            case 4007001:
                return "已经登录，请刷新页面后重新提交";
            /********* 手机号码 **********/
            case 4101001:
                return "手机号码不能为空";
            case 4101002:
                return "手机号码格式错误";
            case 4101003:
                return "该手机号已注册，请登录";
            case 4101004:
                return "手机号码未注册";
            /********* 手机验证码 **********/
            case 4103001:
                return "手机验证码不能为空";
            case 4103002:
                return "手机验证码不合法";
            case 4103003:
                return "手机验证码错误";
            case 4103004:
                return "手机验证码已过期";
            /********* 邮箱验证码 **********/
            case 4104001:
                return "邮箱验证码不能为空";
            case 4104002:
                return "邮箱验证码不合法";
            case 4104003:
                return "邮箱验证码错误";
            case 4104004:
                return "邮箱验证码已过期";
            /********* 昵称 **********/
            case 4105001:
                return "昵称不能为空";
            // This case is the value held in NICKNAME_ERROR.
            case 4105002:
                return "昵称不合法";
            case 4105003:
                return "昵称已存在";
            /********* 密码 **********/
            case 4106001:
                return "密码不能为空";
            case 4106002:
                return "密码不合法";
            case 4106003:
                return "密码错误";
                /********* 问题内容 **********/
            case 4107001:
                return "问题内容不能为空";
            case 4107002:
                return "问题内容不合法";
                /********* 栏目ID **********/
            case 4108001:
                return "栏目ID不能为空";
            case 4108002:
                return "栏目ID不合法";
                /********* QQ **********/
            case 4109001:
                return "QQ不能为空";
            case 4109002:
                return "QQ不合法";
                /********* 性别 **********/
            case 4110001:
                return "性别不能为空";
            case 4110002:
                return "性别不合法";
                /********* 问题ID **********/
            case 4111001:
                return "问题ID不能为空";
            case 4111002:
                return "问题ID不合法";
            /********* 新登录密码 **********/
            case 4112001:
                return "新登录密码不能为空";
            case 4112002:
                return "新登录密码不合法";
            /********* 上传的头像 **********/
            case 4113001:
                return "上传的头像不能为空";
            case 4113002:
                return "上传的头像不合法";
            /********* 收藏ID **********/
            case 4114001:
                return "收藏ID不能为空";
            case 4114002:
                return "收藏ID不合法";
                /********* 关键字 **********/
            case 4115001:
                return "关键字不能为空";
            case 4115002:
                return "关键字不合法";
                /********* 关键字ID **********/
            case 4116001:
                return "关键字ID不能为空";
            case 4116002:
                return "关键字ID不合法";
                /********* 回答内容 **********/
            case 4117001:
                return "回答内容不能为空";
            case 4117002:
                return "回答内容不合法";
                /********* 开始时间 **********/
            case 4118001:
                return "开始时间不能为空";
            case 4118002:
                return "开始时间不合法";
            case 4118003:
                // This third code, like 4119003 below, reports a rule on the date range rather
                // than an empty or invalid value.
                return "开始时间不能早于1个月";
                /********* 结束时间 **********/
            case 4119001:
                return "结束时间不能为空";
            case 4119002:
                return "结束时间不合法";
            case 4119003:
                return "结束时间不能小于开始时间";
                /********* 推荐码 **********/
            case 4120001:
                return "推荐码不能为空";
            case 4120002:
                return "推荐码不合法";
            case 4120003:
                return "推荐码不存在";
                /********* 数据中心接口调用失败 **********/
            case 5001001:
                // From here the messages report failed server-side operations rather than problems
                // with the submitted input.
                return "数据中心接口调用失败";
            /********* 短信发送失败 **********/
            case 5101001:
                return "短信发送失败";
            /********* 提问失败 **********/
            case 5102001:
                return "提问失败";
            /******* 邮件发送失败 **********/
            case 5103001:
                return "邮件发送失败";
            /********* 上传文件失败 **********/
            case 5104001:
                return "上传文件失败";
            /********* 回答失败 **********/
            case 5105001:
                return "回答失败";
            /******** 请求失败或者异常 **********/
            case RequestCoedeUtil.FAILURE:
            // FAILURE (-200) falls through to this default, so it shares the retry message with
            // NO_INTERNET (-400) and every code without a case.
            default:
                return "请求失败,请重新尝试";
        }
    }
}
