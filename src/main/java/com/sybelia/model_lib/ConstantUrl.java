/*
 * Holds the request path fragments for the server API as string constants, one per call, loosely
 * grouped by prefix such as /sms, /account, /unit, /user, /message and /public. The values carry
 * no host, so callers must join them to a base address. Some end in a slash and some do not, and
 * that character is part of the path that gets requested, so it must be kept as written.
 */
package com.sybelia.model_lib;

public class ConstantUrl {
    /**
     * Same value as send_code below; they are separate constants, so changing one leaves the other
     * pointing at the old path.
     */
    public static final String gift_send_code = "/sms/send_code/";//学校发送赠送卡的验证码
    public static final String get_sms = "/sms/get_sms/";//注册获取验证码
    public static final String verify_phone = "/sms/verify_phone/";//检查手机号是否已经注册
    public static final String tea_login = "/account/code/login/";//验证码登录
    public static final String profile = "/account/profile/";//获取个人信息
    public static final String add_login = "/account/add_login/";//添加手机号
    public static final String school_list = "/unit/area/school_list/";//学校列表
    public static final String area_list = "/unit/area/area_list/";//地区列表
    public static final String join_class = "/unit/region/join_class/";//加入班级
    public static final String class_list = "/unit/region/class_list/";//班级列表
    public static final String quit_class = "/unit/region/quit_class/";//启用禁用用户
    public static final String del_many_stu = "/unit/region/del_many_stu/";//删除用户
    public static final String edit_pwd = "/account/edit_pwd/";//修改密码
    public static final String invite_stu = "/sms/invite_stu_new/";//添加班级发送邀请码
    public static final String find_password = "/account/retrieve_pwd/";//忘记密码
    public static final String verify_send_code = "/sms/verify_code/";//验证码验证
    public static final String class_manage = "/unit/region/class_manage/";//添加修改班级信息
    public static final String send_code = "/sms/send_code/";//获取验证码
    /**
     * class_qr_share is this value without its last segment, and teacher_open is this value plus
     * /open, so editing the shared part means editing all three.
     */
    public static final String class_qr = "/unit/region/teacher/share/link";//获取老师二维码
    public static final String class_qr_share = "/unit/region/teacher/share";//老师二维码分享
    /**
     * sendsms is getsms plus /send; both lack the trailing slash that most older /unit paths have.
     */
    public static final String sendsms = "/unit/region/stu/account/send";//获取帐号和密码
    public static final String getsms = "/unit/region/stu/account";//展示帐号和活跃度
    public static final String teacher_open = "/unit/region/teacher/share/open";
    public static final String stu_join_class = "/unit/region/stu/join/class";//后台生成学生帐号并加入班级
    /**
     * userlist, edit_role and sid_update share the /user prefix and all end in a slash.
     */
    public static final String userlist = "/user/list/";//用户列表
    public static final String edit_role = "/user/edit_user/";
    public static final String sid_update = "/user/sid_update/";
    public static final String version_check = "/system/version_check/";//版本更新
    public static final String xcp_photo = "/xcp/stu/post/test/photo";//上传小超人照片
    public static final String banner = "/system/home_extra/";//首页
    public static final String activeList = "/api/active/";//获取活动列表
    public static final String get_img_yanzhengma = "/sms/get_img_code/";//获取图形验证码
    public static final String deptList = "/unit/area/school/max_class";//获取年级班级
    public static final String add_suggestion = "/account/add_suggestion/";//添加意见反馈
    public static final String get_task_result_video = "/chinese/check/reading/qnyd/video/list";//获取七年级语文任务视频
    public static final String praise = "/chinese/check/reading/qnyd/video/praise";//点赞
    public static final String share_share_out = "/share/share_out";//新分享
    public static final String sf_message_list = "/sf_train/log/";//手房小报
    public static final String post_share = "/chinese/check/reading/qnyd/share";//老师分享
    public static final String sf_index = "/sf_train/tea/index/";//手房首页
    /**
     * The constants from here to remove_notice all sit under /message, with no trailing slash.
     */
    public static final String notice_list = "/message/list";//获取指定范围内消息列表
    public static final String notice_template = "/message/template";//获取发送消息预置模板列表
    public static final String notice_topic = "/message/topic";//获取用户相关话题列表
    public static final String sele_stu = "/message/choose/stu";//获取当前用户班级下所有学生列表
    public static final String send_message = "/message/send";//发送消息
    public static final String notice_detail = "/message/detail";//消息详情页
    public static final String remove_notice = "/message/remove";//老师删除消息
    /**
     * These last three share /public/expand and differ only in the final segment.
     */
    public static final String send_extra_activity = "/public/expand/send";//老师发布了活动
    public static final String extra_activity_detail = "/public/expand/detail";//活动详情页
    public static final String extra_activity_thumb_up = "/public/expand/thumb_up";//活动点赞
}
