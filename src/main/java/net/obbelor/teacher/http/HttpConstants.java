/*
 * Gathers the server root and every request path of the client as string constants, with an enum
 * for share results. GET_API is read from the obbelor.api system property once, when the class
 * initialises; it is public, static and not final, so it can be reassigned afterwards. Each path
 * starts with '/' and the root has no trailing slash, so GET_API + path puts exactly one slash
 * between them, for example the root followed by /api_login.app. The paths carry no parameters,
 * and nothing in this class builds or sends a request.
 */
package net.obbelor.teacher.http;

/**
 * 服务器地址与接口路径。GET_API 取自设置 obbelor.api（系统属性），默认指向本机的接口服务。
 */
public class HttpConstants {

	/** 接口根地址，不带结尾的 / */
	public static String GET_API = System.getProperty("obbelor.api", "http://localhost:8086");

	/** 签名密钥，与服务器一致 */
	public static final String SECRET_KEY = "obbelor-teacher-sign-key";

	/**
	 * The constants are sorted by name in ASCII order, where '_' sorts after the letters; that is
	 * why GETSHARE_URL_POST comes before GET_ATTENDANCE_ENTER_GARDEN_INFO, and a new constant
	 * keeps the order if it goes where its name falls.
	 */
	public static final String ADDRESSBOOK_GROUP = "/api_addressbook_group.app";
	public static final String ADDRESSBOOK_MEMBER = "/api_addressbook_member.app";
	public static final String APPLIEDFORPRESCHLLO_URL_POST = "/api_appliedforpreschllo.app";
	public static final String ATTEND_STATISTICS = "/api_attend_statistics.app";
	public static final String BINDING_URL_POST = "/api_binding.app";
	public static final String CAMERA_LIVE_URL_POST = "/api_camera_live.app";
	public static final String CANCELAPPLIED_URL_POST = "/api_cancelapplied.app";
	public static final String CLOSE_AUDIT_TOAST_URL_POST = "/api_close_audit_toast.app";
	public static final String COMMEN_ZAN_NEW_MESSAGE_COUNT_URL_POST = "/api_commen_zan_new_message_count.app";
	public static final String COMMEN_ZAN_NEW_MESSAGE_LIST_URL_POST = "/api_commen_zan_new_message_list.app";
	public static final String CRASHLOG_URL_POST = "/api_crashlog.app";
	public static final String DAU = "/api_dau.app";
	/**
	 * Each path follows from its name: lower-case it, drop a trailing _URL_POST, _URL, _POST or
	 * POST, then add '/api_' in front and '.app' at the end. GETLASTVERSIONFROMSERVER_URL loses
	 * only _URL and becomes /api_getlastversionfromserver.app.
	 */
	public static final String GETLASTVERSIONFROMSERVER_URL = "/api_getlastversionfromserver.app";
	public static final String GETSHARE_URL_POST = "/api_getshare.app";
	public static final String GET_ATTENDANCE_ENTER_GARDEN_INFO = "/api_get_attendance_enter_garden_info.app";
	public static final String GET_ATTENDANCE_EXIT_GARDEN_INFO = "/api_get_attendance_exit_garden_info.app";
	public static final String GET_CODE_TIME = "/api_get_code_time.app";
	public static final String GET_DAY_PLAN = "/api_get_day_plan.app";
	public static final String GET_INSTALL_LIST_INFO = "/api_get_install_list_info.app";
	public static final String GET_JPUSH_TAG = "/api_get_jpush_tag.app";
	public static final String GET_LEAVE_LIST = "/api_get_leave_list.app";
	public static final String GET_MY_SCORE = "/api_get_my_score.app";
	public static final String GET_OPERATE_RECORD = "/api_get_operate_record.app";
	public static final String GET_QINIU_TOKEN = "/api_get_qiniu_token.app";
	public static final String GET_TAB_INFO = "/api_get_tab_info.app";
	public static final String GET_TG_VIDEO_LIST = "/api_get_tg_video_list.app";
	/**
	 * GROUWN_* and GROWUP_* names both appear, and each path copies its name's spelling exactly:
	 * GROUWN_URL_POST gives /api_grouwn.app, while GROWUP_DETAIL_URL_POST gives
	 * /api_growup_detail.app.
	 */
	public static final String GROUWN_BABYTIMELINE_URL_POST = "/api_grouwn_babytimeline.app";
	public static final String GROUWN_CLASS_URL_POST = "/api_grouwn_class.app";
	public static final String GROUWN_RECEIVED_URL_POST = "/api_grouwn_received.app";
	public static final String GROUWN_URL_POST = "/api_grouwn.app";
	/**
	 * The two delete-or-revoke paths differ only by '_class' before '.app'; both are well-formed,
	 * so swapping the constants would not show in the shape of the URL.
	 */
	public static final String GROWUP_DELETE_OR_REVOKE_CLASS_URL_POST = "/api_growup_delete_or_revoke_class.app";
	public static final String GROWUP_DELETE_OR_REVOKE_URL_POST = "/api_growup_delete_or_revoke.app";
	public static final String GROWUP_DETAIL_URL_POST = "/api_growup_detail.app";
	public static final String GROWUP_SEND_COMMENTS_URL_POST = "/api_growup_send_comments.app";
	public static final String HX_USER_INFO = "/api_hx_user_info.app";
	public static final String INVITE_PARENT = "/api_invite_parent.app";
	public static final String JOIN_AUDIT_URL_POST = "/api_join_audit.app";
	public static final String LATEST_NOTIFY = "/api_latest_notify.app";
	public static final String LOGIN_URL_POST = "/api_login.app";
	public static final String MESSAGESENSITIVEWORD_URL_POST = "/api_messagesensitiveword.app";
	public static final String MESSAGESIGN_URL_POST = "/api_messagesign.app";
	public static final String MODIFY_DAY_PLAN = "/api_modify_day_plan.app";
	public static final String MODIY_USER_INFO_URL_POST = "/api_modiy_user_info.app";
	/**
	 * NOTIFY_CANCEL and NOTIFY_CANCEL_STICK are separate paths, the second being
	 * /api_notify_cancel_stick.app, even though one name is a prefix of the other.
	 */
	public static final String NOTIFY_CANCEL = "/api_notify_cancel.app";
	public static final String NOTIFY_CANCEL_STICK = "/api_notify_cancel_stick.app";
	public static final String NOTIFY_LIST = "/api_notify_list.app";
	public static final String NOTIFY_RECEIPT = "/api_notify_receipt.app";
	public static final String NOTIFY_STICK = "/api_notify_stick.app";
	public static final String OPEN_OR_CLOSE_CAMERA_URL_POST = "/api_open_or_close_camera.app";
	public static final String OTHERCONCERNLIST_URL_POST = "/api_otherconcernlist.app";
	public static final String PICK_UP_LIST = "/api_pick_up_list.app";
	public static final String RANK_OF_ALL_INTEGRAL = "/api_rank_of_all_integral.app";
	public static final String RANK_OF_USER_INTEGRAL = "/api_rank_of_user_integral.app";
	public static final String REGISTDATA_URL_POST = "/api_registdata.app";
	public static final String REGISTER_URL_POST = "/api_register.app";
	public static final String REPEAL_ATTENDANCE_INFO = "/api_repeal_attendance_info.app";
	public static final String SCHOOL_LEVEL_URL_POST = "/api_school_level.app";
	public static final String SELECT_CLASSLIST_URL_POST = "/api_select_classlist.app";
	public static final String SELECT_PRESCHOOL_URL_POST = "/api_select_preschool.app";
	public static final String SELECT_STUDENT_TEACHER = "/api_select_student_teacher.app";
	public static final String SEND_ATTENDANCE_INFO = "/api_send_attendance_info.app";
	public static final String SEND_BROADCAST = "/api_send_broadcast.app";
	public static final String SEND_EMAIL_BIND_MSG_URL_POST = "/api_send_email_bind_msg.app";
	public static final String SEND_EMAIL_UNBIND_MSG_URL_POST = "/api_send_email_unbind_msg.app";
	public static final String SEND_GROWUPRECORD_URL_POST = "/api_send_growuprecord.app";
	public static final String SEND_INSTALL_MESSAGE_INFO = "/api_send_install_message_info.app";
	public static final String SEND_MOBILE_BIND_SMS_URL_POST = "/api_send_mobile_bind_sms.app";
	public static final String SEND_MOBILE_UNBIND_SMS_URL_POST = "/api_send_mobile_unbind_sms.app";
	public static final String SEND_PHONE_OR_EMAIL_GET_VCODE_URL_POST = "/api_send_phone_or_email_get_vcode.app";
	public static final String SEND_RESET_MESSAGE_INFO = "/api_send_reset_message_info.app";
	public static final String SEND_VCODE_BIND_EMAIL_URL_POST = "/api_send_vcode_bind_email.app";
	public static final String SEND_VCODE_BIND_MOBILE_URL_POST = "/api_send_vcode_bind_mobile.app";
	public static final String SEND_VCODE_RESET_PWD_URL_POST = "/api_send_vcode_reset_pwd.app";
	public static final String SEND_VCODE_UNBIND_EMAIL_URL_POST = "/api_send_vcode_unbind_email.app";
	public static final String SEND_VCODE_UNBIND_MOBILE_URL_POST = "/api_send_vcode_unbind_mobile.app";
	/**
	 * SEND_VICOD_REGISTER_URL_POST keeps 'vicod' as its name spells it, unlike the SEND_VCODE_*
	 * paths above, and gives /api_send_vicod_register.app.
	 */
	public static final String SEND_VICOD_REGISTER_URL_POST = "/api_send_vicod_register.app";
	public static final String SHIELD_GROUWN_INFO = "/api_shield_grouwn_info.app";
	public static final String TEACHER_SELECT_STUDENT = "/api_teacher_select_student.app";
	public static final String UPDATEOWN_DETAIL_URL_POST = "/api_updateown_detail.app";
	public static final String UPDATEPWD_URL_POST = "/api_updatepwd.app";
	public static final String UPLOAD_BACKGROUND_URL_POST = "/api_upload_background.app";
	public static final String UPLOAD_HEAD_URL_POST = "/api_upload_head.app";
	public static final String UPLOAD_PICTURE_URL_POST = "/api_upload_picture.app";
	public static final String UPLOAD_VOICE_URL_POST = "/api_upload_voice.app";
	/**
	 * For the URL_ALBUM_* names, the leading URL_ stays in the path and only the trailing _POST is
	 * dropped, so URL_ALBUM_ADDPHOTOS_POST gives /api_url_album_addphotos.app.
	 */
	public static final String URL_ALBUM_ADDPHOTOS_POST = "/api_url_album_addphotos.app";
	public static final String URL_ALBUM_CREATEALBUM_POST = "/api_url_album_createalbum.app";
	/**
	 * The name mixes upper and lower case, but the path is all lower case: URL_ALBUM_DELAlbum_POST
	 * gives /api_url_album_delalbum.app.
	 */
	public static final String URL_ALBUM_DELAlbum_POST = "/api_url_album_delalbum.app";
	public static final String URL_ALBUM_DELPHOTOS_POST = "/api_url_album_delphotos.app";
	public static final String URL_ALBUM_GETALBUMS_POST = "/api_url_album_getalbums.app";
	public static final String URL_ALBUM_GETCLASSALBUMS_POST = "/api_url_album_getclassalbums.app";
	public static final String URL_ALBUM_GETPHOTOS_POST = "/api_url_album_getphotos.app";
	public static final String URL_ALBUM_GETSCHOOLALBUMS_POST = "/api_url_album_getschoolalbums.app";
	public static final String URL_ALBUM_MODIFYALBUM_POST = "/api_url_album_modifyalbum.app";
	/**
	 * Here the suffix is POST with no underscore before it, so URL_COURSE_LISTPOST gives
	 * /api_url_course_list.app and the PURE_TEXT variant gives /api_url_course_pure_text_list.app.
	 */
	public static final String URL_COURSE_LISTPOST = "/api_url_course_list.app";
	public static final String URL_COURSE_PURE_TEXT_LISTPOST = "/api_url_course_pure_text_list.app";
	public static final String URL_SEND_COURSE_POST = "/api_url_send_course.app";
	/**
	 * USERHEADER_URL_POST sorts before USER_INTEGRAL_CHANGE_RECORD because 'H' comes before '_' in
	 * ASCII.
	 */
	public static final String USERHEADER_URL_POST = "/api_userheader.app";
	public static final String USER_INTEGRAL_CHANGE_RECORD = "/api_user_integral_change_record.app";
	public static final String USER_LOGOUT = "/api_user_logout.app";
	public static final String VIDEO_LIST_URL_POST = "/api_video_list.app";
	public static final String VIDEO_LIVE_SWITCH_URL_POST = "/api_video_live_switch.app";
	public static final String WRITE_NOTIFY_PERSON_LIST = "/api_write_notify_person_list.app";
	public static final String WRITE_NOTIFY_SEND = "/api_write_notify_send.app";
	/**
	 * ZANOPERATE_URL_POST gives /api_zanoperate.app; no two constants in this list share a path.
	 */
	public static final String ZANOPERATE_URL_POST = "/api_zanoperate.app";

	/** 分享结果（EventBus 事件） */
	public enum share { yes, no }
}
