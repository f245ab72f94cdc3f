/*
 * Holds app-wide constants: dotted action names, preference and intent-extra keys, activity
 * request codes, and integer codes passed between workers and UI handlers. Most are compile-time
 * constants, which the compiler copies into callers, so reading them does not load this class. The
 * non-final fields and the resource-backed strings do load it, and loading runs the resource
 * lookups. Integer codes are distinct only inside their own group, so codes from two groups must
 * not share one switch.
 */
package net.obbelor.teacher.utils;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.R;

public class Properties {

    public static final String TAG = "obbelor_teacher";
    public static final String TAG_BLING = "obbelor_bling";

    /**
     * These names are shared by the sending and the receiving side, and matching is on the exact
     * string, so a value must not change on one side only.
     */
    public static final String CONTROLNAVIGETION = "net.obbelor.teacher.controlNavigetionReceiver";
    public static final String FRAME_HOME_RECEIVER = "net.obbelor.teacher.service.frame_home_receiver";
    public static final String HAVE_NEW_MESSAGE = "net.obbelor.teacher.service.hava_new_message";
    public static final String UPDATE_APPLIED_RECEIVR = "net.obbelor.teacher.service.updateapplied";

    /**
     * 查看权限全部班级
     */
    public static final String GROUWN_COUNT = "grouwn_count";
    /**
     * 查看权限当前班级活跃度数统计
     */
    public static final String INTERCT_COUNT = "interact_count";

    public static final String PREFERENCE_IS_SELECT = "isSelectIdentity";

    public static final String PREFERENCE_IS_SELECT_USER_NAME = "isSelectIdentity_name";
    public static final String PREFERENCE_IS_SELECT_USER_PTYPE = "isSelectIdentity_name_ptype";
    public static final String VERSION_NEW_NOTIFICATION = "version_new_notification";
    // *******************此处获取分享相关对象****************
    // 开启分享
    public static final int SUCCESS = 4;
    // 开启失败
    public static final int FAIL = -4;
    // 数据为空
    public static final int DATA_NULL = -3;
    // 首次加载成功
    public static final int GET_GROWTH_RECORD_SUCESS = 3;

    public static final String MESSAGE = "message";
    // 上传失败
    public static final int UPLOAD_FAIL = 3;
    // 上传成功
    public static final int UPLOAD_SUCCESS = 0;
    // 上传等待
    public static final int UPLOAD_WAITTING = 1;
    // 上传进行中
    public static final int UPLOAD_ONGOING = 2;
    // 上传背景成功
    public static final int UPLOAD_BACKGROUND_SUCCESS = 6;
    // 删除成功
    public static final int DELETE_SUCCESS = 9;
    // 执行成功
    public static final String RETURN_SUCCESS = "success";
    public static final String RESULT = "result";
    /**
     * RESULT_OK shares 0 with UPLOAD_SUCCESS, and UPLOAD_FAIL shares 3 with
     * GET_GROWTH_RECORD_SUCESS, so these codes only mean something together with the group the
     * receiver expects.
     */
    public static final int RESULT_OK = 0;
    // 老师类型 0 为学生
    public static final int USERTYPE_STUDENT = 0;
    /**
     * 连接丢失
     */
    public static final int DISCONNECT = 111;
    /**
     * DISCONNECT_FIRST follows DISCONNECT (111) at 112; both lie above every other integer code
     * here, so neither collides with them.
     */
    public static final int DISCONNECT_FIRST = 112;

    public static final int LOGIN_SUCESS = 1;
    public static final int LOGIN_FAIL = 2;


    /**
     * These run during class initialization. Touching any non-constant member before
     * ObbelorApplication.getInstance() returns an instance fails here. The text stays in the
     * locale that was active at that time.
     */
    public static final String WEIXIN_FRIEND = ObbelorApplication.getInstance().getString(R.string.wechat_friends);
    public static final String WEIXIN_TIMELINE = ObbelorApplication.getInstance().getString(R.string.wechat_moments);

    public static final String COPY_LINK = ObbelorApplication.getInstance().getString(R.string.copy_link);
    public static final String COM_SINA_WEIBO = "com.sina.weibo";
    public static final int QUALITY_COMPRESS_PERCENT_90 = 90;
    /**
     * 1m
     */
    public static final int QUALITY_1000 = 1000;
    /**
     * 1.6 m
     */
    public static final int QUALITY_1600 = 1600;

    public static final String ALBUM_HAS_MODIFIED = "net.obbelor.teacher.intent.aciton.modify.album";
    public static final String ALBUM_PHOTO_UPLOAD_REFRESH = "net.obbelor.teacher.intent.action.albumphoto.refreshuploadstatus";
    public static final String RECEIVER_CREATE_ALBUM = "net.obbelor.teacher.intent.action.create.album";

    // 用于判断 绑定手机或者邮箱是否提交成功
    public static String BIND_MOBILE = "0";
    /**
     * BIND_EMAIL and the two UNBIND values, like BIND_MOBILE, are not final, so they are not
     * compile-time constants. Each read goes through this class and loads it, which runs the
     * resource lookups above, and any code may reassign them.
     */
    public static String BIND_EMAIL = "1";
    public static String UNBIND_MOBILE = "2";
    public static String UNBIND_EMAIL = "3";

    public static final String PARAM_FROM_FLAG = "from_flag";
    public static final String PARAM_ALBUM_FROM_FLAG = "album_from_flag";

    public static final String PARAM_GROUPRECORD_CURRENT_ACTID = "grouprecord";
    public static final String PARAM_INTERACTION_CURRENT_ACTID = "interaction";
    public static final String PARAM_ADDRESS_CURRENT_ACTID = "address";
    public static final String PARAM_SETTING_CURRENT_ACTID = "activity_setting";
    public static final String PARAM_CAMERA_PHOTO_ACTID = "camera_photo";

    public static final String PARAM_CAMERA_FROM_FLAG = "camera_from_flag";
    public static final String PAPAM_SELECTED_PICTURE_LIST = "selectedPictureList";
    public static final String PAPAM_PICTURE_SELECTED_COUNT = "picture_selected_count";
    /**
     * The request codes from requestcode_getPhoto through requestcode_select_student are all
     * distinct (0, 1, 3 to 11, 34, 36), so one result callback can switch on them.
     * request_from_album at the end uses 2, which none of them take.
     */
    public static final int requestcode_getPhoto = 0;
    public static final int requestcode_takePhoto = 1;
    public static final int requestcode_change_baby_background_choosepicture_crop = 4;
    public static final int requestcode_change_baby_background_takephoto = 5;
    public static final int requestcode_change_baby_background_takephoto_crop = 6;
    public static final int requestcode_picture_crop = 7;
    public static final int requestcode_bind_comfirm = 8;
    public static final int requestcode_unbind_comfirm = 9;
    public static final int requestcode_reset_pwd = 10;
    public static final int requestcode_choose_photo = 11;
    public static final int requestcode_completelocalvideo = 34;
    public static final int requestcode_completevideo = 36;

    public static final int requestcode_select_student = 3;

    /**
     * ACTION_CANCEL to ACTION_SHIELD run from 2 to 11 with no gaps, and each value appears once.
     */
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_LIKE = 4;
    public static final int ACTION_COMMENT = 5;
    public static final int ACTION_BIG_STROKE = 6;
    public static final int ACTION_SMALL_STROKE = 7;
    public static final int ACTION_VEGETABLE = 8;
    public static final int ACTION_SOUP = 9;
    public static final int ACTION_SNACK = 10;
    public static final int ACTION_SHIELD = 11;

    /**
     * These from-flag values are 2, 3, 11 and 12; 3 and 11 equal ACTION_DELETE and ACTION_SHIELD,
     * so a value read back only makes sense with the key it was stored under.
     */
    public static final int PARAM_FROM_FLAG_SELECT_PICTURE = 2;
    public static final int PARAM_FROM_FLAG_CAMERA_PHOTO = 3;
    public static final int PARAM_FROM_FLAG_RECORD_WRITE = 11;

    public static final int PARAM_FROM_FLAG_NOTIFY_WRITE = 12;

    public static final String PHOTOVIEW_OPERATER_BAR_RECEIVER = "net.obbelor.teacher.photoview.operator";
    public static final int CHEAK_SD = 4;
    /**
     * The five attachment codes run from 0 to 4, and SEND_ATTACH_TYPE below is the matching key
     * string.
     */
    public final static int SEND_ATTACH_TEXT_PIC = 0;
    public final static int SEND_ATTACH_VIDEO_PIC = 1;
    public final static int SEND_ATTACH_CAMERA = 2;
    public final static int SEND_ATTACH_ABLUM_PIC = 3;
    public final static int SEND_ATTACH_RECORD_PIC = 4;

    public final static String SEND_ATTACH_TYPE = "SEND_ATTACH_TYPE";

    /**
     * Each ABB_ constant's value equals its name, except ABB_RankList, whose value ends in a
     * lowercase "list"; any lookup by value must use that spelling.
     */
    public static final String ABB_UploadAlbumPic = "ABB_UploadAlbumPic";
    public static final String ABB_NoticeView = "ABB_NoticeView";
    public static final String ABB_NoticeSend = "ABB_NoticeSend";
    public static final String ABB_MomentSend = "ABB_MomentSend";
    public static final String ABB_MomentSendFailure = "ABB_MomentSendFailure";
    public static final String ABB_MomentImageFailure = "ABB_MomentImageFailure";
    public static final String ABB_RankList = "ABB_Ranklist";
    public static final String ABB_RollCallView = "ABB_RollCallView";

    public static final String ABB_BabyVideo = "ABB_BabyVideo";
    public static final String ABB_ColumnView = "ABB_ColumnView";
    public static final String ABB_TimeLineView = "ABB_TimeLineView";
    public static final String ABB_ContactView = "ABB_ContactView";
    public static final String ABB_ChatSessionView = "ABB_ChatSessionView";

    public static final String ABB_AlbumView = "ABB_AlbumView";
    public static final String ABB_FoodMenuView = "ABB_FoodMenuView";
    public static final String ABB_WeekPlan = "ABB_WeekPlan";
    public static final String ABB_YiYuan = "ABB_YiYuan";
    public static final String ABB_AppManager = "ABB_AppManager";
    /**
     * These fields are also not final. ADDRESS_BOOK_FLAG_CONTACT is 0 and
     * ADDRESS_BOOK_FLAG_GROWTH_SELECT is 1, and JOIN_ADDRESS_CHOOSE repeats 1, so those last two
     * cannot be told apart by value.
     */
    public static int ADDRESS_BOOK_FLAG_CONTACT = 0;

    public static final String MESSAGE_EXCEPTE_VIDEO = "message_excepte";

    public static int ADDRESS_BOOK_FLAG_GROWTH_SELECT = 1;

    public static int JOIN_ADDRESS_CHOOSE = 1;

    /**
     * send_ongoing, send_success and send_fail run from 1 to 3, an order different from the
     * UPLOAD_ codes, where success is 0 and failure is 3.
     */
    public static final int send_ongoing = 1;
    public static final int send_success = 2;
    public static final int send_fail = 3;

    /**
     * A non-greedy pattern for a bracketed token with no whitespace inside. In "hi[smile] [a b]"
     * it matches only "[smile]", because the space stops the second one; "[]" also matches.
     */
    public static final String regex = "\\[\\S*?\\]";

    /**
     * Request kinds and their results follow one rule: success equals the request code (DEFAULT 1,
     * MORE 2, LATEST 4) and failure is its negative (-1, -2, -4), while -5 marks a lost
     * connection.
     */
    public final static int REQUEST_DEFAULT = 1;
    public final static int REQUEST_MORE = 2;

    public final static int REQUEST_RESULT_DISCONNECT = -5;
    public final static int REQUEST_RESULT_FAIL = -1;
    public final static int REQUEST_RESULT_MORE_FAIL = -2;
    public final static int REQUEST_RESULT_MORE_SUCCESS = 2;
    public final static int REQUEST_RESULT_SUCCESS = 1;
    public final static int REQUEST_LATEST = 4;
    public final static int REQUEST_RESULT_LATEST_FAIL = -4;
    public final static int REQUEST_RESULT_LATEST_SUCCESS = 4;
    public final static int TYPE_LOAD_PIC = 1;
    public final static int TYPE_LOAD_AMR = 2;
    public final static int TYPE_LOAD_TEXT = 0;

    public final static int GETLASTMESSAGESUCCESS = 3;
    /**
     * Refresh_ and GetMore_ repeat the values 1/-1 and 2/-2 of REQUEST_RESULT_SUCCESS,
     * REQUEST_RESULT_FAIL and the REQUEST_RESULT_MORE_ codes.
     */
    public final static int Refresh_SUC = 1;
    public final static int Refresh_FAIL = -1;
    public final static int GetMore_FAIL = -2;
    public final static int GetMore_SUC = 2;

    public final static int INTERACT_SELECT = 13;

    //来源相册
    public final static int request_from_album = 2;
}
