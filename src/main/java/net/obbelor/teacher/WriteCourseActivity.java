/*
 * Lets a teacher compose and send a course. Menu sections are revealed through a popup and filled
 * in as text. Photos are gathered into the static lists of Bimp, either from the camera or from
 * LocalPhotoActivity. On send, each visible non-empty section becomes a CookEntity. A background
 * thread then uploads every photo path through CourseImpl, replaces the image list with the
 * returned values and submits the course. Results and popup choices come back as messages to the
 * handler, which does the UI work on the main thread. The Bimp lists are shared state, emptied
 * when leaving by the back icon or back key, or after a successful send.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.WriteGridAdapter;
import net.obbelor.teacher.common.Course_PopupWindow;
import net.obbelor.teacher.common.PopupWindows;
import net.obbelor.teacher.entities.CookEntity;
import net.obbelor.teacher.entities.CourseRole;
import net.obbelor.teacher.entities.SendCourseEntity;
import net.obbelor.teacher.image.util.Bimp;
import net.obbelor.teacher.impl.CourseImpl;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.ConversionStr;
import net.obbelor.teacher.utils.Utils;

/**
 * 发表课程
 */
public class WriteCourseActivity extends PortraitBaseActivity implements View.OnClickListener, CustomClickEvent.ItemClickListener, CustomClickEvent.ClickListener {

    private ImageView back;
    private TextView send_course;
    private TextView add_course;
    private LinearLayout big_stroke_layout;
    private EditText big_stroke_edit;
    private LinearLayout small_stroke_layout;
    private EditText small_stroke_edit;
    private LinearLayout vegetable_layout;
    private EditText vegetable_edit;
    private LinearLayout soup_layout;
    private EditText soup_edit;
    private LinearLayout snack_layout;
    private EditText snack_edit;
    private CourseImpl courseImpl;
    private GridView write_course_GridView;
    private WriteGridAdapter adapter;
    private Course_PopupWindow course_PopupWindow;
    /**
     * Written by the upload thread with the service reply, and read there only to choose which
     * message to post.
     */
    private SendCourseEntity sendCourseEntity;

    // 照片URI相关
    private static final int TAKE_PICTURE = 5;
    /**
     * Path of the file the camera was told to write. It is set by photo() and added to Bimp.drr in
     * onActivityResult only on RESULT_OK. It stays empty until the first capture request.
     */
    private String path = "";

    /**
     * Message code for a failed send; the message carries the error text in obj. A successful send
     * is posted with code 48 instead.
     */
    private static final int FAILURE = 15;
    public static final int SUCCESSMSG = 16;

    /**
     * Scratch values reused for each section while building parameterList. After a send click they
     * hold the last visible section read, for example type 4 when the snack section is shown.
     */
    private int type;
    private String content;
    /**
     * Rebuilt on every send click and handed by reference to the course role on the upload thread.
     */
    private List<CookEntity> parameterList = new ArrayList<CookEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_course);
        //初始化
        initViews();
        //绑定事件
        initViewsEvent();
    }

    public void initViews() {
        back = (ImageView) findViewById(R.id.ivIco);
        send_course = (TextView) findViewById(R.id.send_course);
        add_course = (TextView) findViewById(R.id.add_course);

        big_stroke_layout = (LinearLayout) findViewById(R.id.big_stroke_layout);
        big_stroke_edit = (EditText) findViewById(R.id.big_stroke_edit);

        small_stroke_layout = (LinearLayout) findViewById(R.id.small_stroke_layout);
        small_stroke_edit = (EditText) findViewById(R.id.small_stroke_edit);

        vegetable_layout = (LinearLayout) findViewById(R.id.vegetable_layout);
        vegetable_edit = (EditText) findViewById(R.id.vegetable_edit);

        soup_layout = (LinearLayout) findViewById(R.id.soup_layout);
        soup_edit = (EditText) findViewById(R.id.soup_edit);

        snack_layout = (LinearLayout) findViewById(R.id.snack_layout);
        snack_edit = (EditText) findViewById(R.id.snack_edit);


        // Obtained once; the same instance uploads the images and sends the course from the worker
        // thread.
        courseImpl = CourseImpl.getinstanceAttendance();

        write_course_GridView = (GridView) findViewById(R.id.write_course_GridView);
        adapter = new WriteGridAdapter(this);
        adapter.update();
        write_course_GridView.setAdapter(adapter);
        // Clicks on grid cells go to itemClickListener, which reacts only to the cell after the
        // last image.
        write_course_GridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * All three clickable views share onClick, which tells them apart by identity.
     */
    public void initViewsEvent() {
        back.setOnClickListener(this);
        send_course.setOnClickListener(this);
        add_course.setOnClickListener(this);
    }

    private void startOtherActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    //照相
    private void photo() {
        // The camera writes to temp<n>.jpg in the external storage root, one file per picture
        // slot. Its path is kept in a field because the result intent does not return it.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(),
                "temp" + Bimp.drr.size() + ".jpg");

        //获得路径
        path = file.getPath();

        // Passing this file URI as EXTRA_OUTPUT makes the camera save the image there instead of
        // returning it in the result intent. Example: with two paths already in Bimp.drr, the file
        // is temp2.jpg.
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    public void onClick(View v) {
        // Leaving by the back icon drops the collected photos. Bimp.max is left as it is here,
        // while clearPhotoImgUri also resets it.
        if (v.equals(back)) {
            Bimp.drr.clear();
            Bimp.bmp.clear();
            finish();
        } else if (v.equals(send_course)) {
            // Cleared first so that pressing send again after a failure does not add the same
            // sections twice.
            parameterList.clear();

            // Each visible section with text adds one entry. Type codes: big 1, small 2,
            // vegetable 3, snack 4, soup 5. Soup is checked before snack, so the codes are not
            // added in ascending order.
            if(big_stroke_layout.isShown()){
                // isShown is true only when the layout and all its ancestors are visible, so a
                // section never revealed through the popup is skipped even if its field holds
                // text. Example: big shown with "A" and soup shown with "B", the rest hidden,
                // gives entries A with type 1 and B with type 5.
                CookEntity bigParameter = new CookEntity();
                this.content= big_stroke_edit.getText().toString();
                this.type=1;
                bigParameter.setName(content);
                bigParameter.setType(type);
                if (Utils.isEmptyString(content) == false) {
                    parameterList.add(bigParameter);
                }
            }
            if(small_stroke_layout.isShown()) {
                this.content = small_stroke_edit.getText().toString();
                CookEntity smallParameter = new CookEntity();
                this.type=2;
                smallParameter.setName(content);
                smallParameter.setType(type);
                if (Utils.isEmptyString(content) == false) {
                    parameterList.add(smallParameter);
                }
            }
            if(vegetable_layout.isShown()){
                CookEntity vegetableParameter = new CookEntity();
                this.content= vegetable_edit.getText().toString();
                this.type=3;
                vegetableParameter.setName(content);
                vegetableParameter.setType(type);
                if (Utils.isEmptyString(content) == false) {
                    parameterList.add(vegetableParameter);
                }
            }
            if(soup_layout.isShown()) {
                this.content = soup_edit.getText().toString();
                CookEntity soupParameter = new CookEntity();
                this.type=5;
                soupParameter.setName(content);
                soupParameter.setType(type);
                if (Utils.isEmptyString(content) == false) {
                    parameterList.add(soupParameter);
                }
            }
            if(snack_layout.isShown()) {
                this.content = snack_edit.getText().toString();
                CookEntity snackParameter = new CookEntity();
                this.type=4;
                snackParameter.setName(content);
                snackParameter.setType(type);
                if (Utils.isEmptyString(content) == false) {
                    parameterList.add(snackParameter);
                }
            }

            // Only visible sections with text are added. The course is sent when at least one
            // section was added.
            if (parameterList.isEmpty() == false) {
                sendCourseService();
            } else {
                Toast.makeText(this.getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(add_course)) {
            // A new popup is built whenever none is showing; while one is showing, further clicks
            // do nothing. It is anchored to courseView at bottom centre, with this activity passed
            // as its listeners.
            if (course_PopupWindow == null) {
                course_PopupWindow = new Course_PopupWindow(getApplicationContext(), this, this);
                course_PopupWindow.showAtLocation(findViewById(R.id.courseView),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (course_PopupWindow.isShowing() == false) {
                course_PopupWindow = new Course_PopupWindow(getApplicationContext(), this, this);
                course_PopupWindow.showAtLocation(findViewById(R.id.courseView),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        }
    }

    @Override
    protected void onRestart() {
        // Refreshes the grid when the activity comes back after being stopped, such as on return
        // from LocalPhotoActivity or the camera.
        adapter.update();
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request is handled; any other request code passes through the switch
        // with no effect.
        switch (requestCode) {
            case TAKE_PICTURE:
                // At most 9 paths are kept; further photos and cancelled
                // captures are dropped.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void actionClick(int acitonId) {
        // The popup is closed before acting on the choice, whatever the id.
        if (course_PopupWindow != null) {
            course_PopupWindow.dismiss();
        }
        // Id 3 is accepted but changes nothing, and ids not listed are ignored. Sections are only
        // ever made visible here, never hidden again, so once revealed a section is checked on
        // every later send.
        if (acitonId == 3) {//主食

        } else if (acitonId == 6) {//大荤
            big_stroke_layout.setVisibility(View.VISIBLE);
        } else if (acitonId == 7) {//小荤
            small_stroke_layout.setVisibility(View.VISIBLE);
        } else if (acitonId == 8) {//蔬菜
            vegetable_layout.setVisibility(View.VISIBLE);
        } else if (acitonId == 9) {//汤
            soup_layout.setVisibility(View.VISIBLE);
        } else if (acitonId == 10) {//小吃
            snack_layout.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // the cell after the last image opens the photo source chooser
            if (position == Bimp.bmp.size()) {
                // The chooser gets the handler. Its PHOTOGRAPH case starts the camera through
                // photo(), and its OPENPHONE case opens LocalPhotoActivity.
                new PopupWindows(WriteCourseActivity.this, write_course_GridView, handler);
            }
        }
    };

    /**
     * Created in a field initializer, so it is bound to the main thread's looper. The upload
     * thread posts its outcome here, so toasts, the send button and navigation are touched only on
     * the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 48:
                    // On success the shared photo state is emptied before CourseActivity opens, so
                    // a later composer starts with no photos.
                    clearPhotoImgUri();
                    Toast.makeText(getApplicationContext(), R.string.errcode_success, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(WriteCourseActivity.this, CourseActivity.class));
                    finish();
                    break;
                case FAILURE:
                    // Re-enables the button disabled in sendCourseService so the user can retry.
                    send_course.setEnabled(true);
                    String str = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), str,
                            Toast.LENGTH_SHORT).show();
                    break;
                case CourseMessage.PHOTOGRAPH:
                    photo();
                    break;
                case CourseMessage.OPENPHONE:
                    startOtherActivity(LocalPhotoActivity.class);
                    break;
            }
        }
    };


    /**
     * Runs on the main thread up to starting the worker. The imgs value set here from local paths
     * is temporary: the worker overwrites it with the upload results before sending.
     */
    private void sendCourseService() {
        try {
            final CourseRole courseRole = new CourseRole();
            // Same list object as Bimp.drr, not a copy; the worker iterates it later.
            final List<String> drrimgs = Bimp.drr;

            String imgs = null;
            if (drrimgs != null) {
                if (drrimgs.size() > 0) {
                    imgs = ConversionStr.getImgs(drrimgs);
                    if (!TextUtils.isEmpty(imgs)) {
                        courseRole.setImgs(imgs);
                    }
                }
            }

            // Disabled to block repeated sends while the worker runs. Only a FAILURE message turns
            // it back on, so if the service returns null, nothing is posted and the button stays
            // disabled.
            send_course.setEnabled(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> newStringUrl = new ArrayList<String>();
                    // Photos are uploaded one at a time in list order, so the returned values keep
                    // the photos' order. With no photos the list stays empty.
                    for (String imguri : drrimgs) {
                        String resultImgUri = courseImpl.sendImge(imguri);
                        newStringUrl.add(resultImgUri);
                    }
                    courseRole.setImgs(ConversionStr.getImgs(newStringUrl));

                    courseRole.setParameterList(parameterList);

                    // Called off the main thread. The reply is stored in the field and used only
                    // to pick the message.
                    sendCourseEntity = courseImpl
                            .sendCourseService(courseRole);
                    // Result 0 posts message 48; any other result posts FAILURE.
                    if (sendCourseEntity != null) {
                        if (sendCourseEntity.getResult() == 0) {
                            //返回结果：0 成功
                            handler.sendEmptyMessage(48);
                        } else {
                            handler.obtainMessage(FAILURE, getString(R.string.send_course_fail)).sendToTarget();
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            // Covers only the setup above; an exception thrown inside run() on the worker thread
            // is not caught here.
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key empties the shared photo state, then the default key handling goes on as
        // usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                clearPhotoImgUri();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets all shared picture state in Bimp: both the path and bitmap lists, and the max counter
     * set to 0.
     */
    private void clearPhotoImgUri() {
        Bimp.drr.clear();
        Bimp.bmp.clear();
        Bimp.max = 0;
    }

    /**
     * Item clicks are not used by this screen; both overloads do nothing.
     */
    @Override
    public void actionItemClick(Object obj, int position) {

    }

    @Override
    public void actionItemClick(Object obj) {

    }
}
