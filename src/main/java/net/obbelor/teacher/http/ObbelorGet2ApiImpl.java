/*
 * Sends requests to the server API and turns the JSON replies into entities, lists, flags or
 * strings for the rest of the program. Most methods join HttpConstants.GET_API with an endpoint
 * constant, post the caller's name-value pairs through HttpHelper.doPost, read the integer
 * "result" and build a value only when it is 0. On failure they mostly return null, false, an
 * empty value or -1 and leave the server text in errorMessage. Some methods make no request and
 * only parse a reply the caller already holds. getLatestNotifyMsg blocks on a SyncHttpClient, and
 * the postFile overloads and postFileShowProgress write a multipart body by hand over a connection
 * that HttpConnect prepares.
 */
package net.obbelor.teacher.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AddressBookGroupEntity;
import net.obbelor.teacher.entities.AttendanceEntity;
import net.obbelor.teacher.entities.AttendanceGroupEntity;
import net.obbelor.teacher.entities.BindingInfoEntity;
import net.obbelor.teacher.entities.CourseEntity;
import net.obbelor.teacher.entities.GrowthNewCommentZanMessageEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.GrowthRecordUploadEntity;
import net.obbelor.teacher.entities.Join_ClassEntity;
import net.obbelor.teacher.entities.Join_PreSchoolEntity;
import net.obbelor.teacher.entities.LatestNotifyMsg;
import net.obbelor.teacher.entities.NewMegEntity;
import net.obbelor.teacher.entities.NewMegIndexEntity;
import net.obbelor.teacher.entities.NodeVideoEntity;
import net.obbelor.teacher.entities.NodeVideoLiveEntity;
import net.obbelor.teacher.entities.NotifyList;
import net.obbelor.teacher.entities.PhotoInfoEntity;
import net.obbelor.teacher.entities.Receipt;
import net.obbelor.teacher.entities.ReceivedEntity;
import net.obbelor.teacher.entities.ReturnObjectEntity;
import net.obbelor.teacher.entities.SMSSignEntity;
import net.obbelor.teacher.entities.StudentInfoEntity;
import net.obbelor.teacher.entities.SuserEntity;
import net.obbelor.teacher.entities.TeacherInfoEntity;
import net.obbelor.teacher.entities.UserLogin;
import net.obbelor.teacher.entities.VersionEntity;
import net.obbelor.teacher.entities.VideoEntity;
import net.obbelor.teacher.entities.VideoSwitchEntity;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obbelor Api Implementation.
 */
@SuppressLint("DefaultLocale")
public class ObbelorGet2ApiImpl implements ObbelorGet2Api {
    /**
     * Every reply handled here is a JSON object with an integer "result". A result of 0 means
     * success. On any other value the text is in "message". A result of -2 additionally sets
     * ObbelorApplication.bBadToken, and most methods do this. This one field is shared by all
     * methods. Most of them clear it at the start and fill it on a non-zero result, so read it
     * right after the call whose outcome you need, before the next call on this instance.
     */
    private String errorMessage = null;
    /**
     * Only getLatestNotifyMsg writes this field, and that method returns it. Each call clears it,
     * and only a successful response sets it again.
     */
    LatestNotifyMsg mLatestNotifyMsg = null;

    /**
     * Methods that never write the field, such as getGrowthRecordList or getCourseList, leave an
     * older message in place. A failed reply with no "message" key stores an empty string rather
     * than null, because optString returns "" for a missing key.
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * On result 0 the whole reply text, not a nested object, goes to the UserLogin constructor.
     * Only JSONException is caught here, so any other exception thrown inside the try reaches the
     * caller.
     */
    @Override
    public UserLogin login(List<BasicNameValuePair> namePair) {
        UserLogin userLogin = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.LOGIN_URL_POST, namePair);
            // An empty reply skips parsing, so the method returns null with errorMessage still
            // null, the same as a reply the constructor could not read.
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    userLogin = new UserLogin(res);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userLogin;
    }

    /**
     * Returns nothing, so the caller can only learn the outcome from errorMessage. It stays null
     * after success or an empty reply and holds the server text after any other result.
     */
    @Override
    public void userLogOut(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.USER_LOGOUT, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    return;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is built from the "query" text held by ReturnObjectEntity. Every exception is
     * caught, and errorMessage is neither cleared nor set here.
     */
    @Override
    public List<GrowthRecordEntity> getGrowthRecordList(
            List<BasicNameValuePair> namePair) {
        List<GrowthRecordEntity> list = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.GROUWN_URL_POST,
                    namePair);
            if (!Utils.isEmptyString(res)) {
                // Logs each non-empty raw reply at error level before it is parsed.
                Log.e("weixx_202", res);
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                // A list is built only when query is non-empty and result is 0. A null return
                // cannot tell an empty query from a server error or a parse failure.
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    list = GrowthRecordEntity.constructStatuses(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Follows the same steps as getGrowthRecordList against the class endpoint, without the log
     * line. errorMessage is left untouched.
     */
    @Override
    public List<GrowthRecordEntity> getGrowthRecordClassList(
            List<BasicNameValuePair> namePair) {
        List<GrowthRecordEntity> statusList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GROUWN_CLASS_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    statusList = GrowthRecordEntity.constructStatuses(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusList;
    }

    /**
     * Parses the received-list endpoint into ReceivedEntity items through ReturnObjectEntity. It
     * returns null on an empty reply, an empty query, a non-zero result or any exception, and it
     * does not write errorMessage.
     */
    @Override
    public List<ReceivedEntity> getReturnReceivedEntityLIst(List<BasicNameValuePair> namePair) {
        List<ReceivedEntity> statusList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GROUWN_RECEIVED_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    statusList = ReceivedEntity.constructStatuses(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusList;
    }

    /**
     * Follows the same query-text path as getGrowthRecordList against the timeline endpoint and
     * produces GrowthRecordEntity items.
     */
    @Override
    public List<GrowthRecordEntity> getBabytimelineList(
            List<BasicNameValuePair> namePair) {
        List<GrowthRecordEntity> statusList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GROUWN_BABYTIMELINE_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    statusList = GrowthRecordEntity.constructStatuses(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusList;
    }

    /**
     * Posts to the same endpoint constant as getTeacherPersonalInfo. The two differ only in how a
     * successful reply object is read: here StudentInfoEntity.constructStatuses maps string keys
     * to lists of StudentInfoEntity.
     */
    @Override
    public Map<String, List<StudentInfoEntity>> getPersonalInfoList(
            List<BasicNameValuePair> namePair) {
        Map<String, List<StudentInfoEntity>> map = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.OTHERCONCERNLIST_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    map = StudentInfoEntity.constructStatuses(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a TeacherInfoEntity from the whole reply object on result 0. Every exception is
     * caught, so a reply the entity cannot read ends as null with errorMessage still null.
     */
    @Override
    public TeacherInfoEntity getTeacherPersonalInfo(List<BasicNameValuePair> namePair) {
        TeacherInfoEntity teacherInfoEntity = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.OTHERCONCERNLIST_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    teacherInfoEntity = new TeacherInfoEntity(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teacherInfoEntity;
    }

    /**
     * Returns the outcome as strings instead of an entity. For example, the reply
     * {"result":-3,"message":"x"} gives the map result="-3", message="x" and also sets
     * errorMessage to "x".
     */
    @Override
    public Map<String, String> deleteOrRevokeGrowupRecord(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        Map<String, String> map = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GROWUP_DELETE_OR_REVOKE_URL_POST, namePair);
            // The map is created after the request, so on any normal return it is non-null, and an
            // empty reply gives an empty map.
            map = new HashMap<String, String>();
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                // getString throws when "message" is missing, before either put runs. Such a reply
                // therefore returns an empty map even when result is 0.
                String message = obj.getString("message");
                map.put("result", result + "");
                map.put("message", message);
                // On success errorMessage stays null, and the map already carries the result and
                // message.
                if (result == 0) {
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Produces the same result map as deleteOrRevokeGrowupRecord for the class endpoint.
     * errorMessage is not cleared first, so a success here keeps whatever an earlier call left.
     */
    @Override
    public Map<String, String> deleteOrRevokeGrowupRecordClass(
            List<BasicNameValuePair> namePair) {
        Map<String, String> map = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GROWUP_DELETE_OR_REVOKE_CLASS_URL_POST, namePair);
            map = new HashMap<String, String>();
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                String message = obj.getString("message");
                map.put("result", result + "");
                map.put("message", message);
                if (result == 0) {
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads the parsed object from ReturnObjectEntity.jsonObj rather than from the query text.
     * errorMessage is not written.
     */
    @Override
    public List<VideoEntity> getAllVideoList(List<BasicNameValuePair> namePair) {
        List<VideoEntity> CourseList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.VIDEO_LIST_URL_POST,
                    namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                // video_type lives on ObbelorApplication and is updated whenever the reply carries
                // a non-empty type. This happens before result is checked, so even a failed reply
                // can change it.
                if (!Utils.isEmptyString(returnObjectEntity.type)) {
                    ObbelorApplication.video_type = returnObjectEntity.type;
                }
                if (returnObjectEntity.result == 0)
                    CourseList = VideoEntity.constructStatuses(returnObjectEntity.jsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CourseList;
    }

    /**
     * The caller's videoEntities go into VideoSwitchEntity.constructStatuses together with the
     * reply object, and that method combines the two. errorMessage is not written, and any failure
     * returns null.
     */
    @Override
    public ArrayList<VideoSwitchEntity> getVideoLiveSwitchList(List<BasicNameValuePair> namePair,
            List<VideoEntity> videoEntities) {
        ArrayList<VideoSwitchEntity> cameraList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.VIDEO_LIVE_SWITCH_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                if (returnObjectEntity.result == 0)
                    cameraList = VideoSwitchEntity.constructStatuses(returnObjectEntity.jsonObj,
                            videoEntities);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraList;
    }

    /**
     * Builds a NodeVideoLiveEntity from the whole reply object when result is 0. Otherwise it
     * returns null.
     */
    @Override
    public NodeVideoLiveEntity getNodeVideoLive(List<BasicNameValuePair> namePair) {
        NodeVideoLiveEntity liveEntity = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.CAMERA_LIVE_URL_POST,
                    namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    liveEntity = new NodeVideoLiveEntity(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveEntity;
    }

    /**
     * Posts to the same video-list endpoint as getAllVideoList but parses the reply object with
     * NodeVideoEntity. It writes errorMessage and bBadToken and leaves
     * ObbelorApplication.video_type alone.
     */
    @Override
    public List<NodeVideoEntity> getNodeVideoList(List<BasicNameValuePair> namePair) {
        List<NodeVideoEntity> videoList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.VIDEO_LIST_URL_POST,
                    namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    videoList = NodeVideoEntity.constructStatuses(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

    /**
     * Returns true only for result 0. The open or close request travels in namePair, and nothing
     * in the reply is read back to say which state resulted.
     */
    @Override
    public boolean openOrCloseCamera(List<BasicNameValuePair> namePair) {
        boolean state = false;
        errorMessage = null;
        try {
            String res = HttpHelper
                    .doPost(HttpConstants.GET_API + HttpConstants.OPEN_OR_CLOSE_CAMERA_URL_POST,
                            namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    state = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Builds groups from the same endpoint as getTeacherRole_Students, which returns a flat member
     * list instead.
     */
    @Override
    public List<AddressBookGroupEntity> getAddressBookGroupList(List<BasicNameValuePair> namePair) {
        List<AddressBookGroupEntity> addressBookGroupList = null;
        errorMessage = null;
        try {
            // The reply is parsed before any emptiness test, so an empty or malformed reply fails
            // in the JSONObject constructor. The catch then returns null with errorMessage still
            // null.
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.TEACHER_SELECT_STUDENT, namePair);
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            if (result == 0) {
                if (!TextUtils.isEmpty(res)) {
                    addressBookGroupList = AddressBookGroupEntity.constructStatuses(obj);
                }

            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addressBookGroupList;
    }

    // 获取可通知人员列表
    @Override
    public List<AddressBookGroupEntity> getNotifyMemberList(List<BasicNameValuePair> namePair) {
        // Parses before checking for an empty reply, in the same order as getAddressBookGroupList.
        // It calls the student-teacher selection endpoint and builds the groups with
        // AddressBookGroupEntity.construct2NotifyMember.
        List<AddressBookGroupEntity> addressBookGroupList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SELECT_STUDENT_TEACHER, namePair);
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            if (result == 0) {
                if (!TextUtils.isEmpty(res)) {
                    addressBookGroupList = AddressBookGroupEntity.construct2NotifyMember(obj);
                }

            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addressBookGroupList;
    }

    /**
     * Unlike getAddressBookGroupList, this checks for an empty reply before parsing. It builds the
     * groups with AddressBookGroupEntity.constperson.
     */
    @Override
    public List<AddressBookGroupEntity> getAddressBookGroup(List<BasicNameValuePair> namePair) {
        List<AddressBookGroupEntity> addressBookGroupList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.ADDRESSBOOK_GROUP, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    addressBookGroupList = AddressBookGroupEntity.constperson(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addressBookGroupList;
    }

    /**
     * Passes a leading 0 to the two-argument AddressBookEntity.constructStatuses.
     * getTeacherRole_Students uses the one-argument form on its reply instead.
     */
    @Override
    public List<AddressBookEntity> getAddressBookMember(List<BasicNameValuePair> namePair) {
        List<AddressBookEntity> addressBookMemberList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.ADDRESSBOOK_MEMBER, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    addressBookMemberList = AddressBookEntity.constructStatuses(0, obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressBookMemberList;
    }

    /**
     * Reports the change as a flag that is true only for result 0. Only JSONException is caught,
     * so other exceptions reach the caller.
     */
    @Override
    public boolean updatePWD(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.UPDATEPWD_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Returns true only when result is 0 and the integer "query" equals 1. For example, result 0
     * with query 2 returns false and leaves errorMessage null. A missing query throws, is caught
     * and also gives false.
     */
    @Override
    public boolean getSchoolLevel(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SCHOOL_LEVEL_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    // getInt also accepts a numeric string such as "1", so the server may send
                    // query either as a number or as text.
                    int query = obj.getInt("query");
                    if (query == 1) {
                        bFlag = true;
                    }
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Builds a BindingInfoEntity from the whole reply object on result 0. Any exception, including
     * one from that constructor, is caught and yields null.
     */
    @Override
    public BindingInfoEntity getBindingInfo(List<BasicNameValuePair> namePair) {
        BindingInfoEntity infoEntity = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.BINDING_URL_POST,
                    namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    infoEntity = new BindingInfoEntity(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoEntity;
    }

    /**
     * Every non-zero result also shows the server message as a long Toast through the given
     * Context. The Context must stay usable until the main thread runs the posted Runnable.
     */
    @Override
    public ReturnObjectEntity sendGrowupRecord(Context c, List<BasicNameValuePair> namePair) {
        ReturnObjectEntity returnObjectEntity = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_GROWUPRECORD_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    // On success the whole reply text is wrapped in a ReturnObjectEntity and
                    // handed to the caller.
                    returnObjectEntity = new ReturnObjectEntity(res);
                } else {
                    if (result == -2) {
                        ObbelorApplication.bBadToken = true;
                    }
                    errorMessage = obj.optString("message");
                    // Toast needs a Looper, so it is shown from the main thread.
                    final Context ctx = c;
                    // The message is copied into a final local because the Runnable runs later,
                    // and by then errorMessage may hold another call's text.
                    final String msg = errorMessage;
                    new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show(); } });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObjectEntity;
    }

    /**
     * Returns a boxed Boolean that is never null. It is TRUE only for result 0 and FALSE for an
     * empty reply, any other result or a JSON error.
     */
    @Override
    public Boolean sendComments(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    return true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Follows the same outcome rules as sendComments. An empty reply returns false at once, before
     * any parsing.
     */
    @Override
    public Boolean operateZan(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.ZANOPERATE_URL_POST,
                    namePair);
            if (Utils.isEmptyString(res)) {
                return false;
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");

            if (result == 0) {
                return true;
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives three outcomes the caller can tell apart. An empty reply returns null, result 0
     * returns the "query" string, and a non-zero result or a JSON error returns the empty string
     * that shareurl starts as.
     */
    @Override
    public String getShareGroupByNID(List<BasicNameValuePair> namePair) {
        String shareurl = "";
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.GETSHARE_URL_POST,
                    namePair);
            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            if (result == 0) {
                // getString also turns a non-string value into text, so a numeric or object query
                // still comes back as a string.
                shareurl = obj.getString("query");
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareurl;
    }

    /**
     * The raw reply goes to VersionEntity without any emptiness or result check, so VersionEntity
     * decides what it means. Only an exception thrown while building it gives null, and
     * errorMessage is not written.
     */
    @Override
    public VersionEntity getLastVersionFromServer(List<BasicNameValuePair> namePair) {
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.GETLASTVERSIONFROMSERVER_URL, namePair);

            VersionEntity mVersionEntity = new VersionEntity(res);
            return mVersionEntity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the reply text exactly as doPost gave it, with no parsing, no try block and no
     * errorMessage update. The caller has to read the result itself.
     */
    @Override
    public String registPushData(List<BasicNameValuePair> namePair) {
        String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.REGISTDATA_URL_POST,
                namePair);
        return res;
    }

    /**
     * Returns true only for result 0. ModifUserInfo posts to a different endpoint and returns text
     * instead of a flag.
     */
    @Override
    public boolean modifyUserInfo(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.UPDATEOWN_DETAIL_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Sends the header data as ordinary form pairs through doPost, not as a multipart file like
     * postFile. It returns true only for result 0.
     */
    @Override
    public boolean uploadUserHeader(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.USERHEADER_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Sends the background data as form pairs through doPost and returns true only for result 0.
     * Only JSONException is caught.
     */
    @Override
    public boolean uploadBackground(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.UPLOAD_BACKGROUND_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * This method and the nine after it share one shape and differ only in endpoint. Each returns
     * true for result 0 and false otherwise, catches every exception, and follows the errorMessage
     * and bBadToken convention.
     */
    @Override
    public boolean sendMoblieBindSms(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_MOBILE_BIND_SMS_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * A false return with errorMessage null means the reply was empty or could not be read. A
     * false return with text means the server answered with a non-zero result.
     */
    @Override
    public boolean sendVcodeBindMobile(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_VCODE_BIND_MOBILE_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the mobile-unbind SMS endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendMoblieUnBindSms(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_MOBILE_UNBIND_SMS_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the mobile-unbind code endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendVcodeUnBindMobile(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_VCODE_UNBIND_MOBILE_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the email-bind endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendEmailBindMsg(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_EMAIL_BIND_MSG_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the email-bind code endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendVcodeBindEmail(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_VCODE_BIND_EMAIL_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the email-unbind endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendEmailUnBindMsg(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_EMAIL_UNBIND_MSG_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the email-unbind code endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendVcodeUnBindEmail(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_VCODE_UNBIND_EMAIL_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the endpoint for a phone or email code and reports the result as a flag.
     */
    @Override
    public boolean sendMoblieOrEmailGetVcode(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.SEND_PHONE_OR_EMAIL_GET_VCODE_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Posts the pairs to the password-reset code endpoint and reports the result as a flag.
     */
    @Override
    public boolean sendVcodeResetPwd(List<BasicNameValuePair> namePair) {
        boolean bFlag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.SEND_VCODE_RESET_PWD_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    bFlag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Returns 0 for every failure, so a zero count cannot be told apart from an error.
     * errorMessage is not written.
     */
    @Override
    public int getCommenZanNewMessageCount(List<BasicNameValuePair> namePair) {
        int unreadCount = 0;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.COMMEN_ZAN_NEW_MESSAGE_COUNT_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                if (returnObjectEntity.result == 0) {
                    // Strips the first and last characters of the query text, splits it on commas
                    // and keeps the last piece. For example, "[3,5,7]" becomes "3,5,7", then
                    // ["3","5","7"], and the count is 7. A space after a comma, as in "[3, 7]",
                    // leaves " 7", which makes Integer.valueOf throw, and the catch keeps 0.
                    String[] unreadArr = query.substring(1, query.length() - 1).split(",");
                    String unread = unreadArr[unreadArr.length - 1];
                    unreadCount = Integer.valueOf(unread);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unreadCount;
    }

    /**
     * Hands the whole reply object to GrowthNewCommentZanMessageEntity.constructStatuses on result
     * 0. Otherwise it returns null.
     */
    @Override
    public List<GrowthNewCommentZanMessageEntity> getCommenZanNewMessageList(
            List<BasicNameValuePair> namePair) {
        List<GrowthNewCommentZanMessageEntity> growupList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.COMMEN_ZAN_NEW_MESSAGE_LIST_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    growupList = GrowthNewCommentZanMessageEntity.constructStatuses(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return growupList;
    }

    /**
     * Makes no request. It parses a reply the caller already fetched and builds one
     * GrowthRecordEntity from its query text. It returns null for empty input, an empty query, a
     * non-zero result or any exception.
     */
    @Override
    public GrowthRecordEntity getGrowupRecordDetail(String RawObject) {
        GrowthRecordEntity entity = null;
        try {
            if (!Utils.isEmptyString(RawObject)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(RawObject);
                String query = returnObjectEntity.query;
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    entity = new GrowthRecordEntity(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public ArrayList<String> getMessageSensitiveWord(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        // The list is created up front. So a non-zero result returns an empty list, and only an
        // empty reply returns null.
        ArrayList<String> WordList = new ArrayList<String>();
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.MESSAGESENSITIVEWORD_URL_POST, namePair);
            if (Utils.isEmptyString(res)) {
                WordList = null;
            } else {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    // A failure part-way through the array is caught and returns the words read so
                    // far, not null.
                    JSONArray jsonArray = obj.getJSONArray("query");
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        WordList.add(jsonArray.getString(i));
                    }
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return WordList;
    }

    /**
     * Builds SMSSignEntity items from the whole reply object on result 0. Otherwise it returns
     * null.
     */
    @Override
    public List<SMSSignEntity> getSmsSignList(List<BasicNameValuePair> namePair) {
        List<SMSSignEntity> smsSignList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(
                    HttpConstants.GET_API + HttpConstants.MESSAGESIGN_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    smsSignList = SMSSignEntity.constructStatuses(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smsSignList;
    }

    /**
     * Returns the raw reply text, or null when it is empty or anything throws. Neither result nor
     * errorMessage is examined.
     */
    @Override
    public String getVerification(List<BasicNameValuePair> namePair) {
        String verification = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SEND_VICOD_REGISTER_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                verification = res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verification;
    }

    /**
     * Like getVerification, this returns the raw reply text from the register endpoint, so the
     * caller has to parse the result itself.
     */
    @Override
    public String Register(List<BasicNameValuePair> namePair) {
        String isSucc = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.REGISTER_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                isSucc = res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * flag is passed unchanged to Join_PreSchoolEntity.constructJson, which decides what it does
     * to the list.
     */
    @Override
    public ArrayList<Join_PreSchoolEntity> getPreSchoolList(List<BasicNameValuePair> namePair,
            Boolean flag) {
        ArrayList<Join_PreSchoolEntity> jsonList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SELECT_PRESCHOOL_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    jsonList = Join_PreSchoolEntity.constructJson(obj, flag);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonList;
    }

    /**
     * Builds Join_ClassEntity items from the whole reply object on result 0. Otherwise it returns
     * null.
     */
    @Override
    public ArrayList<Join_ClassEntity> getClassList(List<BasicNameValuePair> namePair) {
        ArrayList<Join_ClassEntity> jsonList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.SELECT_CLASSLIST_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    jsonList = Join_ClassEntity.constructJson(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonList;
    }

    /**
     * Returns the "id" inside query on result 0, and null for an empty query or any failure.
     */
    @Override
    public String AppliedPreschool(List<BasicNameValuePair> namePair) {
        String isApplied = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.APPLIEDFORPRESCHLLO_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject object = new JSONObject(res);
                int result = object.getInt("result");
                if (result == 0) {
                    // getString also returns a nested object as its JSON text, so query may arrive
                    // either as a JSON string or as an object and still be re-parsed below.
                    String query = object.getString("query");
                    if (!Utils.isEmptyString(query)) {
                        JSONObject id = new JSONObject(query);
                        isApplied = id.getString("id");
                    }
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = object.optString("message");
                } else {
                    errorMessage = object.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isApplied;
    }

    /**
     * Returns true only for result 0. Every exception is caught.
     */
    @Override
    public boolean CancelAppliedPreschool(List<BasicNameValuePair> namePair) {
        boolean isApplied = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.CANCELAPPLIED_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject object = new JSONObject(res);
                int result = object.getInt("result");
                if (result == 0) {
                    isApplied = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = object.optString("message");
                } else {
                    errorMessage = object.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isApplied;
    }

    /**
     * Returns "success" for result 0, the server message for other results, and null for an empty
     * reply or an exception.
     */
    @Override
    public String ModifUserInfo(List<BasicNameValuePair> namePair) {
        String modifUserInfo = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.MODIY_USER_INFO_URL_POST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    modifUserInfo = "success";
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                    // getString throws when "message" is missing. The catch then returns null,
                    // while errorMessage already holds the empty string from optString.
                    modifUserInfo = obj.getString("message");
                } else {
                    errorMessage = obj.optString("message");
                    modifUserInfo = obj.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modifUserInfo;
    }

    /**
     * There is no emptiness check, so an empty reply fails in the JSONObject constructor and
     * returns null, just like a server error. On result 0 the "query" value is returned as text.
     */
    @Override
    public String Join_Audit(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        String query = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.JOIN_AUDIT_URL_POST, namePair);
            JSONObject object = new JSONObject(res);
            int result = object.getInt("result");
            if (result == 0) {
                query = object.getString("query");
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = object.optString("message");
            } else {
                errorMessage = object.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * close is only ever true, so the method returns true exactly when result is 0. Any other
     * result or exception gives false.
     */
    @Override
    public boolean Close_AuditToast(List<BasicNameValuePair> namePair) {
        boolean close = true;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.CLOSE_AUDIT_TOAST_URL_POST, namePair);
            JSONObject object = new JSONObject(res);
            int result = object.getInt("result");
            if (result == 0) {
                return close;
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = object.optString("message");
            } else {
                errorMessage = object.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds CourseEntity items from the query text through ReturnObjectEntity. errorMessage is
     * not written, and any failure gives null.
     */
    @Override
    public List<CourseEntity> getCourseList(List<BasicNameValuePair> namePair) {
        List<CourseEntity> CourseList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.URL_COURSE_LISTPOST,
                    namePair);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    CourseList = CourseEntity.constructStatuses(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CourseList;
    }

    /**
     * Follows the same path as getCourseList against the plain-text endpoint.
     */
    @Override
    public List<CourseEntity> getCoursePureTextList(List<BasicNameValuePair> namePair) {
        List<CourseEntity> CourseList = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.URL_COURSE_PURE_TEXT_LISTPOST,
                    namePair);
            // Logs the raw reply before the emptiness check, so a null reply is logged as well.
            Log.e("weixx", "菜谱:" + res);
            if (!Utils.isEmptyString(res)) {
                ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(res);
                String query = returnObjectEntity.query;
                if (!Utils.isEmptyString(query) && returnObjectEntity.result == 0)
                    CourseList = CourseEntity.constructStatuses(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CourseList;
    }

    /**
     * Sends the token and the file as a multipart entity built by MultipartEntityBuilder, with the
     * part names "Token" and "Filed", through HttpHelper.doPostFile. It returns the server's
     * result code, or -1 when the reply is empty or anything throws, so 0 means success.
     */
    @Override
    public int uploadCrashFile(String Token, File f) {
        int res = -1;
        try {
            HttpEntity entity = MultipartEntityBuilder.create()
                    .addPart("Token", new StringBody(Token))
                    .addPart("Filed", new FileBody(f)).build();
            String resultString = HttpHelper.doPostFile(HttpConstants.GET_API
                    + HttpConstants.CRASHLOG_URL_POST, entity);
            if (!Utils.isEmptyString(resultString)) {
                JSONObject obj = new JSONObject(resultString);
                res = obj.getInt("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Uploads with no utype, no pid and no progress object. It goes through the five-argument
     * overload to the six-argument one with null for each of these.
     */
    @Override
    public String postFile(String Token, String httpUrl, String uploadFilePath) {
        Log.e("weixx","000000000000000");
        return postFile(Token, httpUrl, uploadFilePath, null, null);
    }

    /**
     * Uploads the file at pm.attach_local and passes pm on for progress callbacks and
     * cancellation. A null pm throws NullPointerException here, before any request is made.
     */
    @Override
    public String postFile(String Token, String httpUrl, GrowthRecordUploadEntity pm) {
        Log.e("weixx","11111111111");
        return postFile(Token, httpUrl, pm.attach_local, null, null, pm);
    }

    /**
     * Passes a null progress object, so the upload runs without callbacks and cannot be cancelled.
     */
    @Override
    public String postFile(String Token, String httpUrl, String uploadFilePath, String utype,
                           String pid) {

        Log.e("weixx","22222222222222");
        return postFile(Token, httpUrl, uploadFilePath, utype, pid, null);
    }

    /**
     * 上传资源
     *
     * @param Token          用户token
     * @param httpUrl        服务器上传地址
     * @param uploadFilePath 文件路径
     */
    @Override
    public String postFile(String Token, String httpUrl, String uploadFilePath, String utype,
                           String pid,
                           GrowthRecordUploadEntity pm) {
        // fileUrl becomes the reply's "query" only on result 0. Every other path, including
        // cancellation and exceptions, returns null.
        String fileUrl = null;
        FileInputStream fStream = null;
        String end = "\r\n";
        String twoHyphens = "--";
        // The Content-Type header set in HttpConnect is built from this same value, so the
        // delimiters written below match the header.
        String boundary = "*****";
        DataOutputStream ds = null;
        HttpURLConnection con = null;
        String newName = "image.jpg";
        Boolean isJpg = false, isPng = false, isJpeg = false, isGif = false;
        String extend = "";
        // Each text field written before the signature is also put here, so _sign_ covers Token
        // and, when present, isvideo, extend, utype and pid. The fields written after it are not
        // in params.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", Token);
        try {
            // HttpConnect returns null when the URL is malformed or the connection cannot be
            // opened. con.connect() then throws NullPointerException, the catch prints it, and the
            // method returns null.
            con = HttpConnect(httpUrl, boundary);
            con.connect();
            ds = new DataOutputStream(con.getOutputStream());
            // Each text part is written as --boundary and CRLF, a Content-Disposition line naming
            // the field, an empty line, the value and CRLF. The same five writes repeat for every
            // field below.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"Token\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(Token);
            ds.writeBytes(end);
            // Video detection lowercases the path, so "clip.MP4" counts as video and is sent as
            // image.mp4. The image checks below compare with case, so "photo.JPG" adds no extend
            // part and keeps the default name image.jpg.
            if (uploadFilePath.toLowerCase().endsWith(".mp4")
                    || uploadFilePath.toLowerCase().endsWith(".3gp")) {
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"isvideo\"" + end);
                ds.writeBytes(end);
                ds.writeBytes("1");
                ds.writeBytes(end);
                if (uploadFilePath.toLowerCase().endsWith(".mp4")) {
                    newName = "image.mp4";
                }
                if (uploadFilePath.toLowerCase().endsWith(".3gp")) {
                    newName = "image.3gp";
                }
                params.put("isvideo", "1");
            }

            // At most one of these four can be true for a path, because ".jpeg" does not end with
            // ".jpg". So exactly one extension value goes into the extend part.
            isJpg = uploadFilePath.endsWith(".jpg");
            isPng = uploadFilePath.endsWith(".png");
            isJpeg = uploadFilePath.endsWith(".jpeg");
            isGif = uploadFilePath.endsWith(".gif");
            if (isJpg || isPng || isJpeg || isGif) {
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"extend\"" + end);
                ds.writeBytes(end);
                if (isJpg) {
                    newName = "image.jpg";
                    extend = ".jpg";
                    ds.writeBytes(extend);
                }
                if (isPng) {
                    newName = "image.png";
                    extend = ".png";
                    ds.writeBytes(extend);
                }
                if (isJpeg) {
                    newName = "image.jpeg";
                    extend = ".jpeg";
                    ds.writeBytes(extend);
                }
                if (isGif) {
                    newName = "image.gif";
                    extend = ".gif";
                    ds.writeBytes(extend);
                }
                ds.writeBytes(end);
                params.put("extend", extend);
            }

            // utype "1" adds both a utype and a pid part, "2" adds only utype, and null or any
            // other value adds neither. A null pid in the first case makes writeBytes throw, which
            // ends in the catch with null.
            if ("1".equals(utype)) {
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"utype\"" + end);
                ds.writeBytes(end);
                ds.writeBytes(utype);
                ds.writeBytes(end);
                params.put("utype", utype);
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"pid\"" + end);
                ds.writeBytes(end);
                ds.writeBytes(pid);
                ds.writeBytes(end);
                params.put("pid", pid);
            } else if ("2".equals(utype)) {
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"utype\"" + end);
                ds.writeBytes(end);
                ds.writeBytes(utype);
                ds.writeBytes(end);
                params.put("utype", utype);
            }

            // The timestamp is in whole seconds, for example 12345 ms gives 12. The signature is
            // taken only after every signed field is in params. Moving this above the utype block
            // would leave utype and pid out of the signature.
            long _time_ = System.currentTimeMillis() / 1000;
            String _sign_ = HttpHelper.getCommParams(httpUrl, params, _time_);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_sign_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(_sign_);
            ds.writeBytes(end);

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_time_" + "\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(_time_ + "");
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_version_\"" + end);
            ds.writeBytes(end);
            // _version_ and _lang_ come from ObbelorApplication and must be set before an upload.
            // A null value makes writeBytes throw, and the upload returns null.
            ds.writeBytes(ObbelorApplication.version);
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_os_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes("1");
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_lang_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(ObbelorApplication.lang);
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_app_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes("2");
            ds.writeBytes(end);

            // The file part goes last and is named by newName, not by the local file name. The
            // server therefore sees only "image" plus the detected extension.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"Filed\";filename=\""
                    + newName + "\"" + end);
            ds.writeBytes("Content-Type: application/octet-stream" + end);
            ds.writeBytes(end);
            /* 取得文件的FileInputStream */
            fStream = new FileInputStream(uploadFilePath);
            /* 设置每次写入1024bytes */
            int bufferSize = 1024;
            // len counts the bytes copied so far and drives the progress percentage. With the
            // 1024-byte buffer, progress is reported at most once per chunk.
            long len = 0;
            byte[] buffer = new byte[bufferSize];
            int length = -1;

            if (pm != null) {// 显示进度
                // pm.stoped is checked once per chunk, before the write. A cancellation set from
                // another thread takes effect at the next chunk boundary.
                while ((length = (fStream.read(buffer))) != -1) {
                    // 如果用户取消，则中断读取
                    if (pm.stoped) {
                        break;
                    }
                    ds.write(buffer, 0, length);
                    len += length;
                    // 回调接口，传递上传进度百分比
                    if (!TextUtils.isEmpty(pm.attach_size) && pm.mUploadListener != null) {
                        try {
                            Log.d("UploadUtil", "pm.attach_size:" + pm.attach_size);
                            // pm.attach_size is text with a number and a unit separated by a
                            // space, scaled here to bytes. For example, "2.5 MB" gives 2621440,
                            // and "800 KB" gives 819200.
                            float size = 0;
                            // A unit other than KB or MB leaves size at 0, and the division below
                            // throws ArithmeticException. Text with no space makes split(" ")[1]
                            // throw. In both cases the inner catch skips only that update and the
                            // upload goes on.
                            if ("KB".equals(pm.attach_size.split(" ")[1].toUpperCase())) {
                                size = Float.parseFloat(pm.attach_size.split(" ")[0]) * 1024;
                            } else if ("MB".equals(pm.attach_size.split(" ")[1].toUpperCase())) {
                                size = Float.parseFloat(pm.attach_size.split(" ")[0]) * 1024 * 1024;
                            }

                            // Long division rounds down. For a size of 2621440, after 1310720
                            // bytes the percent is 100 * 1310720 / 2621440 = 50, and after the
                            // first 1024 bytes it is still 0.
                            long percent = 100L * len / (long) size;
                            pm.mUploadListener.updateProgress((int) percent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {// 未显示进度
                while ((length = (fStream.read(buffer))) != -1) {
                    ds.write(buffer, 0, length);
                    len += length;
                }
            }

            // A cancelled upload never writes the closing boundary, so the connection is dropped
            // and null is returned. The finally block still closes both streams.
            if (pm != null && pm.stoped) {
                con.disconnect();
                return null;
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.flush();
            // onFinish fires once the body is flushed but before the server has answered. It marks
            // the end of sending, not a successful upload.
            if (pm != null && pm.mUploadListener != null) {
                pm.mUploadListener.onFinish();
            }

            // Reading the response is what completes the exchange. An error status makes
            // getInputStream throw, and the catch returns null.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            // Each byte was appended as a char from 0 to 255. Encoding with ISO-8859-1 turns those
            // chars back into the original bytes, which are then decoded as UTF-8. For example,
            // the bytes C3 A9 read as two chars become the single character é.
            String resultData = new String(b.toString().getBytes("iso8859-1"), "utf-8");
            DebugLog.e("weixx——上传图片", resultData);
            JSONObject obj = new JSONObject(resultData);
            int result = obj.getInt("result");

            if (result == 0) {
                fileUrl = obj.getString("query");
            }
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including the early return after cancellation.
            // A failure while closing is only printed.
            try {
                if (fStream != null) {
                    fStream.close();
                }
                if (ds != null) {
                    ds.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        return fileUrl;
    }

    /**
     * Works like the six-argument postFile but writes no utype or pid parts and has no
     * cancellation. Progress is measured against the real file length rather than parsed size
     * text, and exceptions are swallowed without printing.
     */
    @Override
    public String postFileShowProgress(String Token, String httpUrl, String uploadFilePath,
                                       PhotoInfoEntity entity) {
        String fileUrl = null;
        FileInputStream fStream = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        DataOutputStream ds = null;
        HttpURLConnection con = null;
        String newName = "image.jpg";
        Boolean isJpg = false, isPng = false, isJpeg = false, isGif = false;
        String extend = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", Token);
        // attach_size stays 0 when the path is not a regular file, which turns off progress
        // updates below. Opening the stream then fails, and the method returns null.
        long attach_size = 0;
        File file = new File(uploadFilePath);
        if (file != null && file.isFile()) {
            attach_size = file.length();
        }

        try {
            con = HttpConnect(httpUrl, boundary);
            con.connect();
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"Token\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(Token);
            ds.writeBytes(end);
            if (uploadFilePath.toLowerCase().endsWith(".mp4")
                    || uploadFilePath.toLowerCase().endsWith(".3gp")) {
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"isvideo\"" + end);
                ds.writeBytes(end);
                ds.writeBytes("1");
                ds.writeBytes(end);
                if (uploadFilePath.toLowerCase().endsWith(".mp4")) {
                    newName = "image.mp4";
                }
                if (uploadFilePath.toLowerCase().endsWith(".3gp")) {
                    newName = "image.3gp";
                }
                params.put("isvideo", "1");
            }

            isJpg = uploadFilePath.endsWith(".jpg");
            isPng = uploadFilePath.endsWith(".png");
            isJpeg = uploadFilePath.endsWith(".jpeg");
            isGif = uploadFilePath.endsWith(".gif");
            if (isJpg || isPng || isJpeg || isGif) {
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\"extend\"" + end);
                ds.writeBytes(end);
                if (isJpg) {
                    newName = "image.jpg";
                    ds.writeBytes(".jpg");
                    extend = ".jpg";
                }
                if (isPng) {
                    newName = "image.png";
                    ds.writeBytes(".png");
                    extend = ".png";
                }
                if (isJpeg) {
                    newName = "image.jpeg";
                    ds.writeBytes(".jpeg");
                    extend = ".jpeg";
                }
                if (isGif) {
                    newName = "image.gif";
                    ds.writeBytes(".gif");
                    extend = ".gif";
                }
                ds.writeBytes(end);
                params.put("extend", extend);
            }

            long _time_ = System.currentTimeMillis() / 1000;
            String _sign_ = HttpHelper.getCommParams(httpUrl, params, _time_);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_sign_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(_sign_);
            ds.writeBytes(end);

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_time_" + "\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(_time_ + "");
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_version_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(ObbelorApplication.version);
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_os_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes("1");
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_lang_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(ObbelorApplication.lang);
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"_app_\"" + end);
            ds.writeBytes(end);
            ds.writeBytes("2");
            ds.writeBytes(end);

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"Filed\";filename=\""
                    + newName + "\"" + end);
            ds.writeBytes("Content-Type: application/octet-stream" + end);
            ds.writeBytes(end);
            /* 取得文件的FileInputStream */
            fStream = new FileInputStream(uploadFilePath);
            /* 设置每次写入1024bytes */
            int bufferSize = 1024;
            long len = 0;
            byte[] buffer = new byte[bufferSize];
            int length = -1;

            // entity must be non-null. A null entity throws NullPointerException here, after the
            // text parts were already sent, and the method returns null.
            if (entity.uploadListener != null) {// 显示进度
                while ((length = (fStream.read(buffer))) != -1) {
                    ds.write(buffer, 0, length);
                    len += length;

                    // 回调接口，传递上传进度百分比
                    if (attach_size > 0 && entity.uploadListener != null) {
                        try {
                            // For a 4096-byte file the first 1024-byte chunk gives 100 * 1024 /
                            // 4096 = 25, and the last chunk gives 100. The product is a long
                            // because 100 * len would pass the int range above about 21 million
                            // bytes.
                            long percent = (100 * len) / attach_size;
                            entity.uploadListener.updateProgress((int) percent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {// 未显示进度
                while ((length = (fStream.read(buffer))) != -1) {
                    ds.write(buffer, 0, length);
                    len += length;
                }
            }

            // With no cancellation check, the closing boundary is written once the whole file has
            // been copied.
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.flush();
            if (entity.uploadListener != null) {
                entity.uploadListener.onFinish();
            }

            // The response is read byte by byte and recovered as UTF-8 in the same way as in
            // postFile. Only result 0 yields a URL.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            String resultData = new String(b.toString().getBytes("iso8859-1"), "utf-8");
            JSONObject obj = new JSONObject(resultData);
            int result = obj.getInt("result");

            if (result == 0) {
                fileUrl = obj.getString("query");
            }
            ds.close();
        } catch (Exception e) {
            // 上传失败时返回当前已取得的地址
        } finally {
            try {
                if (fStream != null) {
                    fStream.close();
                }
                if (ds != null) {
                    ds.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e2) {
                // 关闭失败时忽略
            }
        }

        return fileUrl;
    }

    /**
     * Sets up a multipart POST on the URL without connecting, so the caller still has to call
     * connect and write the body. Chunked streaming with 128 KB chunks sends the body as it is
     * written instead of buffering it in memory to learn its length, which keeps large video
     * uploads out of memory.
     */
    private HttpURLConnection HttpConnect(String httpUrl, String boundary) {
        HttpURLConnection con = null;
        URL url;
        try {
            url = new URL(httpUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setChunkedStreamingMode(128 * 1024);
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Asking for identity encoding keeps the reply uncompressed, so the callers'
            // byte-by-byte read sees the plain JSON text.
            con.setRequestProperty("Accept-Encoding", "identity");
            // Both timeouts are 60 seconds. A timeout throws inside the caller's try and ends as a
            // null result.
            con.setConnectTimeout(60 * 1000);
            con.setReadTimeout(60 * 1000);
        } catch (Exception e) {
            // Any failure while building the connection returns null rather than throwing, and the
            // callers rely on their own catch to handle it.
            con = null;
        }
        return con;
    }

    /**
     * Returns a two-element array in the order hurl then name, so callers must index it that way.
     * A result of -2 here only sets errorMessage and does not raise bBadToken.
     */
    @Override
    public String[] getHXUserInfo(List<BasicNameValuePair> namePair) {
        String[] HX = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(
                    HttpConstants.GET_API + HttpConstants.HX_USER_INFO,
                    namePair);

            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                // Only JSONException is caught, so other exceptions from doPost reach the caller.
                int result = obj.getInt("result");
                if (result == 0) {
                    JSONObject query = obj.getJSONObject("query");
                    String name = query.getString("name");
                    String hurl = query.getString("hurl");
                    HX = new String[]{hurl, name};
                } else {
                    errorMessage = obj.optString("message");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HX;
    }

    /**
     * Turns each entry of query.cardList, read as Unix seconds, into a formatted date string in
     * the device's default time zone. It returns null for an empty reply, a non-zero result or a
     * JSON error, and an empty array when result is 0 and cardList is empty.
     */
    @Override
    public String[] getPickupList(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(
                    HttpConstants.GET_API + HttpConstants.PICK_UP_LIST,
                    namePair);

            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            String[] cardArr = null;
            if (result == 0) {
                JSONObject query = obj.getJSONObject("query");
                JSONArray cardlist = query.getJSONArray("cardList");
                cardArr = new String[cardlist.length()];
                for (int i = 0; i < cardlist.length(); i++) {
                    long time = cardlist.getLong(i);
                    // The seconds are multiplied by 1000 because DateFormat.format takes
                    // milliseconds.
                    String ymdhm = DateFormat.format("yyyy年MM月dd日kk点mm分", time * 1000)
                            .toString();
                    cardArr[i] = ymdhm;
                }
                return cardArr;
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The query array is turned back into text so that NotifyList.json2Bean can parse it from a
     * string. A missing or non-array query throws, is caught and returns null.
     */
    @Override
    public List<NotifyList> getNotifyList(List<BasicNameValuePair> namePair) {
        List<NotifyList> notifyLists = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.NOTIFY_LIST, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    JSONArray query = obj.getJSONArray("query");
                    notifyLists = NotifyList.json2Bean(query.toString());
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notifyLists;
    }

    /**
     * This method and the three after it share one flag shape: true only for result 0, false
     * otherwise, and only JSONException is caught.
     */
    @Override
    public boolean revocationNotify(List<BasicNameValuePair> namePair) {
        boolean flag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.NOTIFY_CANCEL, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    flag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Posts the pairs to the stick endpoint and reports the result as a flag.
     */
    @Override
    public boolean stickNotify(List<BasicNameValuePair> namePair) {
        boolean flag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.NOTIFY_STICK, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    flag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Posts the pairs to the cancel-stick endpoint and reports the result as a flag.
     */
    @Override
    public boolean cancelStickNotify(List<BasicNameValuePair> namePair) {
        boolean flag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.NOTIFY_CANCEL_STICK, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    flag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Posts the pairs to the invite endpoint and reports the result as a flag.
     */
    @Override
    public boolean inviteParent(List<BasicNameValuePair> namePair) {
        boolean flag = false;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.INVITE_PARENT, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    flag = true;
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * On result 0 it returns one string per query element, which is an empty array when query is
     * empty. Every other case returns null.
     */
    @Override
    public String[] getJpushTags(
            List<BasicNameValuePair> namePair) {
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(
                    HttpConstants.GET_API + HttpConstants.GET_JPUSH_TAG,
                    namePair);
            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            String[] tag = null;
            if (result == 0) {
                JSONArray query = obj.getJSONArray("query");
                tag = new String[query.length()];
                // getString also turns numeric tags into text, so the array holds strings whatever
                // type the server used.
                for (int i = 0; i < query.length(); i++) {
                    tag[i] = query.getString(i);
                }
                return tag;
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the whole reply object to the one-argument AddressBookEntity.constructStatuses,
     * producing a flat member list from the same endpoint that getAddressBookGroupList groups.
     */
    @Override
    public List<AddressBookEntity> getTeacherRole_Students(List<BasicNameValuePair> namePair) {
        List<AddressBookEntity> addressBookMemberList = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.TEACHER_SELECT_STUDENT, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    addressBookMemberList = AddressBookEntity.constructStatuses(obj);
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressBookMemberList;
    }

    @Override
    public LatestNotifyMsg getLatestNotifyMsg(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        mLatestNotifyMsg = null;
        // client.post runs the request on the calling thread and returns once the handler below
        // has written mLatestNotifyMsg and errorMessage.
        AsyncHttpClient client = new SyncHttpClient();
        // The request carries Token from ObbelorApplication.token. HttpHelper.addCommParams then
        // adds the common parameters for the LATEST_NOTIFY path and returns the params to send.
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY, params);
        client.post(HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body counts as no message and leaves errorMessage null.
                if (Utils.isEmptyString(responseString)) {
                    mLatestNotifyMsg = null;
                } else {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        int result = obj.getInt("result");
                        if (result == 0) {
                            JSONObject query = obj.getJSONObject("query");
                            // Only the nested "query" object is passed to LatestNotifyMsg. A
                            // missing query throws, is caught, and leaves the field null.
                            mLatestNotifyMsg = new LatestNotifyMsg(query);
                        } else if (result == -2) {
                            ObbelorApplication.bBadToken = true;
                            errorMessage = obj.optString("message");
                        } else {
                            errorMessage = obj.optString("message");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A transport or HTTP failure leaves errorMessage null. A null return with no
                // message therefore means the request itself failed.
                mLatestNotifyMsg = null;
            }
        });
        // This returns the field as it stands when post returns, after this request's response
        // has been handled, or null if the request failed.
        return mLatestNotifyMsg;
    }

    /**
     * The query object is turned back into text for Receipt.json2Bean. A missing query throws, is
     * caught, and returns null.
     */
    @Override
    public Receipt getNotifyReceipt(List<BasicNameValuePair> namePair) {
        Receipt receipt = null;
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.NOTIFY_RECEIPT, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                    JSONObject query = obj.getJSONObject("query");
                    receipt = Receipt.json2Bean(query.toString());
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return receipt;
    }

    /**
     * Returns nothing, so the only trace of a failed call is errorMessage and, for -2, bBadToken.
     */
    @Override
    public void doDAU(List<BasicNameValuePair> namePair) {
        errorMessage = null;
        try {
            String res = HttpHelper.doPost(HttpConstants.GET_API
                    + HttpConstants.DAU, namePair);
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                int result = obj.getInt("result");
                if (result == 0) {
                } else if (result == -2) {
                    ObbelorApplication.bBadToken = true;
                    errorMessage = obj.optString("message");
                } else {
                    errorMessage = obj.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to a fixed version URL instead of GET_API and returns true only when the integer
     * "version" is greater than versionCode. A missing version defaults to "0" and gives false. A
     * value such as "1.2" makes parseInt throw NumberFormatException, which is not caught here and
     * reaches the caller.
     */
    @Override
    public boolean checkUpdateOnFir(int versionCode) {
        boolean checkUpdate = false;
        try {
            String res = HttpHelper
                    .doGet("http://fir.im/api/v2/app/version/YOUR_FIR_APP_ID?token=YOUR_FIR_API_TOKEN");
            if (!Utils.isEmptyString(res)) {
                JSONObject obj = new JSONObject(res);
                String strVersion = obj.optString("version", "0");
                int currVersion = Integer.parseInt(strVersion);
                if (currVersion > versionCode) {
                    checkUpdate = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkUpdate;
    }

    /**
     * Parses an entry-attendance reply the caller already fetched. On result 0 it returns exactly
     * two groups, index 0 unchecked and index 1 checked, even when both are empty or query is
     * absent.
     */
    @Override
    public List<AttendanceGroupEntity> getAttendanceEnterGardenInfo(String res) {
        errorMessage = null;
        try {
            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            if (result == 0) {
                List<AttendanceGroupEntity> groupEntities = new ArrayList<>();
                AttendanceGroupEntity nocheck = new AttendanceGroupEntity();
                AttendanceGroupEntity checked = new AttendanceGroupEntity();
                nocheck.setCheckGroup(false);
                checked.setCheckGroup(true);
                groupEntities.add(nocheck);
                groupEntities.add(checked);
                if (obj.has("query")) {
                    JSONArray query = obj.getJSONArray("query");
                    for (int i = 0; i < query.length(); i++) {
                        JSONObject jo = query.getJSONObject(i);
                        String userid = Utils.getJsonString("userid", jo);
                        String name = Utils.getJsonString("name", jo);
                        String hurl = Utils.getJsonString("hurl", jo);
                        String ctime = Utils.getJsonString("ctime", jo);
                        AttendanceEntity attendance = new AttendanceEntity();
                        attendance.setUserid(userid);
                        attendance.setName(name);
                        attendance.setHurl(hurl);
                        attendance.setCtime(ctime);
                        // Only a ctime of exactly "0" marks an entry as unchecked, and any other
                        // value puts it in the checked group.
                        if ("0".equals(ctime)) {
                            attendance.setCheck(false);
                            nocheck.addAttendanceEntity(attendance);
                        } else {
                            attendance.setCheck(true);
                            checked.addAttendanceEntity(attendance);
                        }
                    }
                }
                return groupEntities;
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same two-group layout as getAttendanceEnterGardenInfo, but otime decides the split
     * while ctime is only stored.
     */
    @Override
    public List<AttendanceGroupEntity> getAttendanceExitGardenInfo(String res) {
        errorMessage = null;
        try {
            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            if (result == 0) {
                List<AttendanceGroupEntity> groupEntities = new ArrayList<>();
                AttendanceGroupEntity nocheck = new AttendanceGroupEntity();
                AttendanceGroupEntity checked = new AttendanceGroupEntity();
                nocheck.setCheckGroup(false);
                checked.setCheckGroup(true);
                groupEntities.add(nocheck);
                groupEntities.add(checked);
                if (obj.has("query")) {
                    JSONArray query = obj.getJSONArray("query");
                    for (int i = 0; i < query.length(); i++) {
                        JSONObject jo = query.getJSONObject(i);
                        String userid = Utils.getJsonString("userid", jo);
                        String name = Utils.getJsonString("name", jo);
                        String hurl = Utils.getJsonString("hurl", jo);
                        String ctime = Utils.getJsonString("ctime", jo);
                        String otime = Utils.getJsonString("otime", jo);
                        AttendanceEntity attendance = new AttendanceEntity();
                        attendance.setUserid(userid);
                        attendance.setName(name);
                        attendance.setHurl(hurl);
                        attendance.setCtime(ctime);
                        attendance.setOtime(otime);
                        // An otime of exactly "0" means no exit time, so the entry goes to the
                        // unchecked group.
                        if ("0".equals(otime)) {
                            attendance.setCheck(false);
                            nocheck.addAttendanceEntity(attendance);
                        } else {
                            attendance.setCheck(true);
                            checked.addAttendanceEntity(attendance);
                        }
                    }
                }
                return groupEntities;
            } else if (result == -2) {
                ObbelorApplication.bBadToken = true;
                errorMessage = obj.optString("message");
            } else {
                errorMessage = obj.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "0" for success, the server message for any other result that has one, and a fixed
     * failure text otherwise. Callers compare with "0" instead of testing for null. errorMessage
     * and bBadToken are not touched.
     */
    @Override
    public String sendAttendanceInfo(String res) {
        try {
            if (Utils.isEmptyString(res)) {
                return "提交失败";
            }
            JSONObject obj = new JSONObject(res);
            // A reply without "result" skips to the fixed failure text instead of throwing.
            if (obj.has("result")) {
                int result = obj.getInt("result");
                if (result == 0) {
                    return "0";
                }
                if (obj.has("message")) {
                    return obj.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "提交失败";
    }

    /**
     * Gives the same three outcomes as sendAttendanceInfo. Here a missing "result" throws in
     * getInt and reaches the same fixed text through the catch.
     */
    @Override
    public String repealAttendanceInfo(String res) {
        try {
            if (Utils.isEmptyString(res)) {
                return "提交失败";
            }
            JSONObject obj = new JSONObject(res);
            int result = obj.getInt("result");
            if (result == 0) {
                return "0";
            }
            if (obj.has("message")) {
                return obj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "提交失败";
    }

    /**
     * Returns an entity only for result 0 with a "query" object. num and headUrl are copied when
     * present, so a missing num keeps the value NewMegIndexEntity starts with. Every other case,
     * including a parse error, returns null.
     */
    @Override
    public NewMegIndexEntity getNoReadCommentNum(String res) {
        NewMegIndexEntity megIndexEntity = null;
        try {
            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            if (obj.has("result")) {
                int result = obj.getInt("result");
                if (result == 0) {
                    if (obj.has("query")) {
                        megIndexEntity = new NewMegIndexEntity();
                        JSONObject query = obj.getJSONObject("query");
                        if (query.has("num")) {
                            int num = query.getInt("num");
                            megIndexEntity.setNum(num);
                        }
                        if (query.has("headUrl")) {
                            String headurl = query.getString("headUrl");
                            megIndexEntity.setHeadurl(headurl);
                        }
                        return megIndexEntity;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one NewMegEntity per query element and copies each key only when it is present. The
     * nested note object fills the Ne-prefixed fields. A wrongly typed value throws, and the whole
     * call returns null, discarding entries already built.
     */
    @Override
    public List<NewMegEntity> getNoReadCommentList(String res) {
        List<NewMegEntity> commentEntities = null;
        try {
            if (Utils.isEmptyString(res)) {
                return null;
            }
            JSONObject obj = new JSONObject(res);
            if (obj.has("result")) {
                int result = obj.getInt("result");
                if (result == 0) {
                    if (obj.has("query")) {
                        JSONArray query = obj.getJSONArray("query");
                        commentEntities = new ArrayList<NewMegEntity>();
                        for (int i = 0; i < query.length(); i++) {
                            NewMegEntity entity = new NewMegEntity();
                            JSONObject o = query.getJSONObject(i);
                            if (o.has("userId")) {
                                String userId = o.getString("userId");
                                entity.setUserId(userId);
                            }
                            if (o.has("name")) {
                                String name = o.getString("name");
                                entity.setName(name);
                            }
                            if (o.has("headUrl")) {
                                String headUrl = o.getString("headUrl");
                                entity.setHeadUrl(headUrl);
                            }
                            if (o.has("content")) {
                                String content = o.getString("content");
                                entity.setContent(content);
                            }
                            if (o.has("time")) {
                                String time = o.getString("time");
                                entity.setTime(time);
                            }
                            if (o.has("isZan")) {
                                int isZan = o.getInt("isZan");
                                entity.setIsZan(isZan);
                            }
                            if (o.has("note")) {
                                JSONObject note = o.getJSONObject("note");
                                if (note.has("content")) {
                                    String content = note.getString("content");
                                    entity.setNeContent(content);
                                }
                                if (note.has("nid")) {
                                    int nid = note.getInt("nid");
                                    entity.setNeNid(nid);
                                }
                                if (note.has("userId")) {
                                    // Inside note, userId is read as an int while the outer userId
                                    // is read as a string. getInt accepts a numeric string, but
                                    // other text throws.
                                    int userId = note.getInt("userId");
                                    entity.setNeUserId(userId);
                                }
                                if (note.has("pic")) {
                                    String pic = note.getString("pic");
                                    entity.setNePic(pic);
                                }
                            }
                            commentEntities.add(entity);
                        }
                        return commentEntities;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes an already parsed reply and does not check its result. A missing query returns null,
     * and a present query gives one SuserEntity per element with absent keys left unset.
     */
    @Override
    public List<SuserEntity> getLeaveStudentList(JSONObject obj) {
        List<SuserEntity> list = null;
        try {
            if (obj == null) {
                return null;
            }
            if (obj.has("query")) {
                JSONArray query = obj.getJSONArray("query");
                list = new ArrayList<>();
                for (int i = 0; i < query.length(); i++) {
                    SuserEntity entity = new SuserEntity();
                    JSONObject o = query.getJSONObject(i);
                    if (o.has("userid")) {
                        String userid = o.getString("userid");
                        entity.setUserid(userid);
                    }
                    if (o.has("name")) {
                        String name = o.getString("name");
                        entity.setName(name);
                    }
                    if (o.has("leavetype")) {
                        // leavetype, begintime and endtime are read with getInt, so a non-numeric
                        // value in any element fails the whole list.
                        int leavetype = o.getInt("leavetype");
                        entity.setLeavetype(leavetype);
                    }
                    if (o.has("begintime")) {
                        int begintime = o.getInt("begintime");
                        entity.setBegintime(begintime);
                    }
                    if (o.has("endtime")) {
                        int endtime = o.getInt("endtime");
                        entity.setEndtime(endtime);
                    }
                    if (o.has("days")) {
                        String days = o.getString("days");
                        entity.setDays(days);
                    }
                    if (o.has("reason")) {
                        String reason = o.getString("reason");
                        entity.setReason(reason);
                    }
                    if (o.has("hurl")) {
                        String hurl = o.getString("hurl");
                        entity.setHurl(hurl);
                    }
                    list.add(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resetting to null discards the entries built before the failing element, so the
            // caller gets the whole list or nothing.
            list = null;
        }
        return list;
    }

}
