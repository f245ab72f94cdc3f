/*
 * Loads one growth record from the server using the "nid" and "uid" extras of the starting intent,
 * then fills the detail screen with its author, receivers, text, time, media, likers and comments.
 * It also lets the user post a comment and toggle a like on that record. Each of the three
 * requests is an asynchronous POST that sends the shared token, nid and uid, with common
 * parameters added by HttpHelper. mGrowthRecord is assigned only when the detail response parses,
 * and setView runs only then. The comment and like callbacks change that same record in memory and
 * then redraw the comment list or the liker line, with no reload.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.obbelor.teacher.adapter.GrowupCommentsAdatpter;
import net.obbelor.teacher.adapter.GrowupPicsGridAdapter;
import net.obbelor.teacher.entities.CommentEntity;
import net.obbelor.teacher.entities.ExpandEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.entities.VideoAttachoEntity;
import net.obbelor.teacher.entities.ZanEntity;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.Utils;
import net.obbelor.teacher.view.utils.MyListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长档案评论详情
 */


public class CommentDetailActivity extends PortraitBaseActivity implements View.OnClickListener{

    /**
     * Comment list nested inside iv_scrollview. It is told about its parent scroll view in
     * setView, and a new adapter is attached each time setCommentListView runs.
     */
    private MyListView lv_comments;
    private ImageView iBack;
    /**
     * Stays null until getDetailInfo's success callback parses a record. setView, the send and
     * like requests and the picture handler all read it.
     */
    private GrowthRecordEntity mGrowthRecord;
    private GrowupCommentsAdatpter adapter;
    private TextView allcontent, txt_like_a;
    private ImageLoader imageLoader;
    private ScrollView iv_scrollview;
    private RelativeLayout rl_input_mode;
    private EditText et_textmessage;
    private LinearLayout layout_content;
    /**
     * mLiskeImage is the like toggle icon (liked or not liked by this user). like_icon is the
     * small marker shown beside the liker names only when there are any.
     */
    private ImageView btn_send, like_icon, mLiskeImage;
    /**
     * Taken from the intent extras, defaulting to 0, and sent with the detail, comment and like
     * requests.
     */
    private int nid = 0, uid = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_detail);
        iBack = (ImageView) findViewById(R.id.ivBack);
        iBack.setOnClickListener(this);
        imageLoader = ImageLoader.getInstance();

        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.detail));
        iv_scrollview = (ScrollView) findViewById(R.id.iv_scrollview);
        rl_input_mode = (RelativeLayout) findViewById(R.id.rl_input_mode);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_content.setOnClickListener(this);
        btn_send = (ImageView) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_textmessage = (EditText) findViewById(R.id.et_textmessage);
        mLiskeImage = (ImageView) findViewById(R.id.iv_like_o);
        // Missing extras give 0 for nid and uid. The detail request starts here, and the views are
        // filled later from its callback.
        Intent intent = getIntent();
        nid = intent.getIntExtra("nid", 0);
        uid = intent.getIntExtra("uid", 0);
        getDetailInfo(nid, uid);
    }

    /**
     * Binds the loaded record to the views and wires their click handlers. It needs mGrowthRecord
     * to be non-null and runs once for each successful detail response.
     */
    private void setView() {

        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        imageLoader.displayImage(mGrowthRecord.getUser().getHurl(), iv_head);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        allcontent = (TextView) findViewById(R.id.allcontent);
        allcontent.setOnClickListener(this);
        tv_name.setText(mGrowthRecord.getUser().getSname());
        // Opens the receiver list for this record, passing only the field nid.
        findViewById(R.id.ll_receiver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentDetailActivity.this, GrowupReceivedActivity.class);
                intent.putExtra("nid", nid);
                startActivity(intent);
            }
        });
        TextView tv_receiver =(TextView) findViewById(R.id.tv_receiver);
        tv_receiver.setText(mGrowthRecord.getSendUser());
        TextView tv_info_content = (TextView) findViewById(R.id.tv_info_content);
        // Long text is cut. At 100 characters or more, only the first 70 are shown and
        // "allcontent" appears. Tapping either one opens the full text. For example, 150
        // characters show characters 0–69, and 80 characters are shown whole.
        if (mGrowthRecord.getContent().length() >= 100) {
            allcontent.setVisibility(View.VISIBLE);
            tv_info_content.setText(mGrowthRecord.getContent().subSequence(0, 70));
            tv_info_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommentDetailActivity.this, CommentTextDetailActivity.class);
                    intent.putExtra("commentStr", mGrowthRecord.getContent());
                    startActivity(intent);
                }
            });
        } else {
            allcontent.setVisibility(View.GONE);
            tv_info_content.setText(mGrowthRecord.getContent());
        }
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(mGrowthRecord.getCt());

        lv_comments = (MyListView) findViewById(R.id.lv_comments);
        lv_comments.setParentScrollView(iv_scrollview);
        lv_comments.setMaxHeight(20000);
        setCommentListView(mGrowthRecord.getCommentList());
        // Tapping a comment row only brings up the keyboard for the shared input field. It sets no
        // reply target, so a comment sent afterwards is a plain comment on the record.
        lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showInputManager(et_textmessage);
            }
        });

        LinearLayout option_layout = (LinearLayout) findViewById(R.id.option_layout);
        option_layout.setVisibility(View.GONE);
        txt_like_a = (TextView) findViewById(R.id.txt_like_a);
        like_icon = (ImageView) findViewById(R.id.like_icon);
        // A null liker string means nobody has liked the record: the marker is hidden and the text
        // cleared. The like callback repeats this same check after each toggle.
        String zanStr = mGrowthRecord.getDianZanUserName();
        // Iszan 0 shows the not-liked drawable. Any other value shows like_down.
        if (mGrowthRecord.getIszan() == 0) {

            mLiskeImage.setImageResource(R.drawable.like);
        } else {
            mLiskeImage.setImageResource(R.drawable.like_down);
        }

        if(zanStr == null){
            like_icon.setVisibility(View.GONE);
            txt_like_a.setText("");
        }else{
            like_icon.setVisibility(View.VISIBLE);
            txt_like_a.setText(zanStr);
        }
        LinearLayout like_layout = (LinearLayout) findViewById(R.id.like_layout);
        like_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon does not change on tap. It switches only when the server's response
                // arrives in doWithClickZan.
                doWithClickZan(mGrowthRecord);
            }
        });
        LinearLayout comments_layout = (LinearLayout) findViewById(R.id.comments_layout);
        comments_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input bar is made visible and focused before the keyboard is shown, so
                // typing lands in et_textmessage.
                rl_input_mode.setVisibility(View.VISIBLE);
                et_textmessage.requestFocus();
                showInputManager(et_textmessage);
            }
        });

        RelativeLayout only_record_play_layout = (RelativeLayout) findViewById(R.id.only_record_play_layout);
        RelativeLayout rl_info_pictures = (RelativeLayout) findViewById(R.id.rl_info_pictures);
        GridView gvInfoPictures = (GridView) findViewById(R.id.gv_info_pictures);
        ImageView iv_info_picture = (ImageView) findViewById(R.id.iv_info_picture);
        // A video takes precedence over pictures. Its preview image goes into the single picture
        // view, with the play overlay shown and the grid hidden.
        ExpandEntity expandEntity = mGrowthRecord.getExpandEntity();
        //设置视频
        VideoAttachoEntity video = expandEntity.videoEntity;
        if (video != null) {
            rl_info_pictures.setVisibility(View.VISIBLE);
            gvInfoPictures.setVisibility(View.GONE);
            iv_info_picture.setVisibility(View.VISIBLE);
            findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
            imageLoader.displayImage(video.video_pic, iv_info_picture);
            iv_info_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    doOnClickOnPic(mGrowthRecord);
                }
            });
        } else {
            // A picture count above 1 uses the grid adapter, 1 uses the single image view, and 0
            // hides the picture area and only_record_play_layout. Any other count leaves these
            // views as inflated.
            int num = expandEntity.getPicNum();
            if (num > 1) {
                rl_info_pictures.setVisibility(View.VISIBLE);
                GrowupPicsGridAdapter gridAdapter = new GrowupPicsGridAdapter(
                        this, expandEntity,mGrowthRecord);
                gvInfoPictures.setAdapter(gridAdapter);
            } else if (num == 1) {
                rl_info_pictures.setVisibility(View.VISIBLE);
                gvInfoPictures.setVisibility(View.GONE);
                iv_info_picture.setVisibility(View.VISIBLE);
                imageLoader.displayImage(expandEntity.getOnlyOneImage(), iv_info_picture);
                iv_info_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        doOnClickOnPic(mGrowthRecord);
                    }
                });
            } else if (num == 0) {
                rl_info_pictures.setVisibility(View.GONE);
                only_record_play_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The argument is only checked for null. The adapter is built from mGrowthRecord's list, which
     * is the same list both callers pass. A null list keeps whatever adapter was set before.
     */
    private void setCommentListView(List<CommentEntity> commentList){
        if(commentList != null){
            adapter = new GrowupCommentsAdatpter(
                    mGrowthRecord.getCommentList(), this);
            lv_comments.setAdapter(adapter);
            // Scrolls to the last row so that a newly appended comment is visible.
            lv_comments.setSelection(adapter.getCount() - 1);
        }
    }
    @Override
    public void onClick(View v) {
        // Handlers are chosen by comparing the clicked view with the stored fields. Views with
        // their own anonymous listeners never reach here.
        if(v == iBack){
            this.finish();
        }else if(v == layout_content){
            //如果输入框可见，就点击上层时隐藏输入框
            if (rl_input_mode.getVisibility() == View.VISIBLE) {
                hideInputManager(this);
            }
        }else if(v == btn_send){
            // The text is trimmed, so input made only of spaces counts as empty: the keyboard
            // still closes, but nothing is sent.
            String comStr = et_textmessage.getText().toString().trim();
            hideInputManager(this);
            if(TextUtils.isEmpty(comStr)){

            }else{
                doSendComments(comStr);
                // The field is cleared as soon as the request is started, before any response. The
                // failure callback may restore the text.
                et_textmessage.setText("");
            }
        }else if(v == allcontent){
            Intent intent = new Intent(this, CommentTextDetailActivity.class);
            intent.putExtra("commentStr", mGrowthRecord.getContent());
            startActivity(intent);
        }
    }

    /**
     * Posts a comment on the current record. On success it appends a local copy of the comment to
     * mGrowthRecord and rebuilds the list, so the new comment appears without reloading the
     * record.
     */
    private void doSendComments(final String content) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params.put("nid", nid);
        params.put("uid", uid);
        params.put("ptype", 0);
        params.put("content", content);
        // uids is the author uid followed by the receiver uids, joined by a comma. For example,
        // "12" and "34,56" give "12,34,56". It is sent only when both values are non-null.
        if(mGrowthRecord.getUid() != null && mGrowthRecord.getReceiveruids() != null){
            String uids = mGrowthRecord.getUid() + "," + mGrowthRecord.getReceiveruids();
            params.put("uids", uids);
        }
        // Common parameters are added for this endpoint, and the returned object replaces params
        // for the post.
        params = HttpHelper.addCommParams(HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, params);
        client.post(HttpConstants.GET_API
                + HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, params,new TextHttpResponseHandler() {
            @Override
            public void onFinish() {

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                                  Throwable throwable) {
                Log.e("weixx_failure", "" + responseBody);
                // The unsent text goes back into the field only if it is still empty, so a draft
                // typed since then is not overwritten.
                if (TextUtils.isEmpty(et_textmessage.getText())) {
                    et_textmessage.setText(content);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.e("weixx_success", "" + res);
                // Only a "result" of 0 adds the comment. Any other result, a missing "result" or
                // malformed JSON leaves the list unchanged, and a JSON error is only printed.
                if (res != null && !res.equals("")) {
                        try {
                            JSONObject obj = new JSONObject(res);
                            // This local nid holds the id returned by the server for the new
                            // comment. It hides the activity's field of the same name inside this
                            // callback.
                            int nid;
                            if(obj.has("result")){
                                int result = obj.getInt("result");
                                if(result == 0){
                                    // The local entry holds only the content, the current user's
                                    // name and any nid or tid found in the "query" object. Other
                                    // comment fields are left unset.
                                    CommentEntity e = new CommentEntity();
                                    e.setContent(content);
                                    UserEntity user = new UserEntity();
                                    user.setSname(ObbelorApplication.user_name);
                                    e.setUser(user);
                                    if(obj.has("query")){
                                        JSONObject query = obj.getJSONObject("query");
                                        if(query.has("nid")){
                                            nid = query.getInt("nid");
                                            e.setNid(nid);
                                        }
                                        if(query.has("tid")){
                                            int tid = query.getInt("tid");
                                            e.setTid(tid);
                                        }
                                    }
                                    GrowthRecordEntity record = mGrowthRecord;
                                    record.addCommentEntity(e);
                                    setCommentListView(record.getCommentList());

                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                }
            }
        });
    }

    /**
     * Sends a like toggle for the record. The server's "query" value gives the new state: 0 means
     * the user's like was removed and 1 means it was added. The liker list and toggle icon change
     * to match.
     */
    private void doWithClickZan(final GrowthRecordEntity growthRecord) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params.put("nid", nid);
        params.put("uid", uid);
        params.put("ptype", 0);
        Log.d("requestUrl", HttpConstants.GET_API + HttpConstants.ZANOPERATE_URL_POST);
        params = HttpHelper.addCommParams(HttpConstants.ZANOPERATE_URL_POST, params);
        client.post(HttpConstants.GET_API
                + HttpConstants.ZANOPERATE_URL_POST, params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                                  Throwable throwable) {
                Log.e("weixx_failure", "" + responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.e("weixx_onSuccess", "" + res);
                if (res != null && !res.equals("")) {
                        try {
                            JSONObject obj = new JSONObject(res);
                            // It defaults to 0, so a successful response without "query" is
                            // handled as an un-like.
                            int query = 0;

                            if(obj.has("query")){
                                query = obj.getInt("query");
                            }
                            if(obj.has("result")){
                                int result = obj.getInt("result");
                                if(result == 0){
                                    //取消赞
                                    if(query == 0){
                                        growthRecord.removeZanEntity(ObbelorApplication.uid);
                                        mLiskeImage.setImageResource(R.drawable.like);
                                    }else if(query == 1){
                                        ZanEntity ze = new ZanEntity();
                                        ze.setSname(ObbelorApplication.user_name);
                                        ze.setUid(ObbelorApplication.uid);
                                        growthRecord.addZanEntity(ze);
                                        mLiskeImage.setImageResource(R.drawable.like_down);
                                    }
                                    // The liker text is rebuilt from the updated list, so removing
                                    // the last liker hides the marker.
                                    String zanStr = growthRecord.getDianZanUserName();
                                    if(zanStr == null){
                                        like_icon.setVisibility(View.GONE);
                                        txt_like_a.setText("");
                                    }else{
                                        like_icon.setVisibility(View.VISIBLE);
                                        txt_like_a.setText(zanStr);
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                }
            }
        });
    }

    // 点击图片
    private void doOnClickOnPic(GrowthRecordEntity tempRecordEntity) {

        try {
            if (tempRecordEntity.getExpandEntity().videoEntity != null && !Utils.isEmptyString(tempRecordEntity.getExpandEntity().videoEntity.video_url)) {
                if (Utils.isHaveLocalPlayVideo(this)) {
                    Uri uri = Uri.parse(tempRecordEntity.getExpandEntity().videoEntity.video_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } else {
                    DebugLog.d("Video", "2." + tempRecordEntity.getExpandEntity().videoEntity.video_url);
                    Intent intent = new Intent(this, PLMediaPlayerActivity.class);
                    intent.putExtra("url", tempRecordEntity.getExpandEntity().videoEntity.video_url);
                    intent.putExtra("see_local_video", true);
                    startActivity(intent);
                }
            } else {
            Intent intent = new Intent(this, PhotoViewActivity.class);
            intent.putExtra("is_single_picture", true);
            intent.putExtra("position", 0);
            // This stays null when there is no URL array, and null is then passed to the viewer as
            // is.
            String[] imageUrls = null;

            // An empty URL array makes the [0] access throw. The outer catch turns that into the
            // toast.
            if (tempRecordEntity != null && tempRecordEntity.getExpandEntity() != null && tempRecordEntity.getExpandEntity().getUrlArr() != null) {
                String imageUrl = null;
                if (tempRecordEntity.getExpandEntity().getUrlArr()[0].startsWith("http")) {
                    imageUrl = tempRecordEntity.getExpandEntity().getUrlArr()[0].replace("/600/", "/source/");
                } else {
                    imageUrl = tempRecordEntity.getExpandEntity().getUrlArr()[0];
                    if (imageUrl.startsWith("http") || imageUrl.startsWith("assets")) {

                    } else {
                        imageUrl = "file://" + imageUrl;
                    }
                }
                imageUrls = new String[] {
                        imageUrl
                };
            }
            intent.putExtra("imageUrls", imageUrls);
            startActivity(intent);
        }
        } catch (Exception excp) {
            excp.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.loading_picture_please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the record detail behind a loading dialog. onFinish dismisses the dialog after both
     * success and failure.
     */
    private void getDetailInfo(int nid,int uid) {
        showLoadingDialog("");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", ObbelorApplication.token);
        params.put("nid",nid);
        params.put("uid",uid);
        params.put("type","0");
        params = HttpHelper.addCommParams(HttpConstants.GROWUP_DETAIL_URL_POST, params);
        client.post(HttpConstants.GET_API
                + HttpConstants.GROWUP_DETAIL_URL_POST, params,new TextHttpResponseHandler() {
            @Override
            public void onFinish() {

                dismissLoadingDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                                  Throwable throwable) {
                // On failure the error is only logged, and the screen stays empty with
                // mGrowthRecord still null.
                Log.e("weixx_failure", "" + responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.e("weixx", "" + res);
                // Each successful response replaces the record. If parsing gives null, setView is
                // skipped and the views stay unfilled.
                mGrowthRecord = new ObbelorGet2ApiImpl().getGrowupRecordDetail(res);
                if (mGrowthRecord != null) {
                    setView();
                }
            }
        });
    }

    // 调出输入法窗口
    @Override
    public void showInputManager(View tv) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view is focused and the keyboard shown for it, so calling this while the
            // keyboard is already up keeps it up. Tapping a comment row goes through here.
            tv.requestFocus();
            imm.showSoftInput(tv, 0);
        } catch (Exception e) {
            Log.e("KDActivity", "showInputManager Catch error,skip it!", e);
        }
    }

    // 隐藏输入法窗口
    @Override
    public void hideInputManager(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (imm.isActive() && (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE) != null)
                if (((android.app.Activity) context).getCurrentFocus() != null)
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            ((android.app.Activity) context).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("KDActivity", "hideInputManager Catch error,skip it!", e);
        }
    }
}
