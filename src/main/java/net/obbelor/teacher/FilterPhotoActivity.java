/*
 * Previews the photos passed in a CameraPhotoList as swipeable pages, with one inflated page and
 * decoded bitmap per photo and a title showing the current page of the total. The confirm button
 * forwards the same entity to the message-writing screen. init() builds the pager, and each
 * per-page delete handler edits the shared photo list and rebuilds the pages by calling init()
 * again.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.obbelor.teacher.adapter.MpageAdapter;
import net.obbelor.teacher.entities.CameraPhotoList;
import net.obbelor.teacher.utils.ImageUtils;

/**
 * 照片过滤显示页面
 */
public class FilterPhotoActivity extends PortraitBaseActivity {
    private Button btn_sure;
    private RelativeLayout rlBack;
    TextView tvTitle;
    /**
     * Deserialized from the "camera_photo" extra; the delete handler changes its photoList in
     * place, and the same object is forwarded on confirm.
     */
    CameraPhotoList photoEntity;

    ViewPager mViewPager;
    ArrayList<View> mViews;
    MpageAdapter mViewPageAdapter;

    private SharedPreferences.Editor et;
    private Intent intentWel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_photo_viewpage);
        photoEntity = (CameraPhotoList) getIntent().getSerializableExtra("camera_photo");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.p_select_after));
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        init();
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the possibly edited photo entity with from_flag 1, then finishes, so
                // Back on the next screen skips this one.
                Intent intent = new Intent(FilterPhotoActivity.this, GrowupWritemsgActivity.class);
                intent.putExtra("from_flag", 1);
                intent.putExtra("camera_photo", photoEntity);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Rebuilds the view list and adapter from scratch on every call, so after a deletion the pages
     * and tags match the shortened list.
     */
    private void init() {
        try {
            mViewPager = (ViewPager) findViewById(R.id.photo_viewpager);
            mViews = new ArrayList<View>();
            LayoutInflater inflater = LayoutInflater.from(FilterPhotoActivity.this);
            // With a null entity or an empty list nothing is built: the pager gets no adapter and
            // the title keeps its layout text.
            if (photoEntity != null && photoEntity.photoList != null && photoEntity.photoList.size() > 0) {
                // The format string takes a 1-based index and the total; with three photos the
                // first title gets the arguments 1 and 3.
                tvTitle.setText(getString(R.string.filter_photo_num, 1,
                        photoEntity.photoList.size()));
                for (int i = 0, j = photoEntity.photoList.size(); i < j; i++) {
                    View v = inflater.inflate(R.layout.filter_photo_item, null);
                    ImageView v1 = (ImageView) v.findViewById(R.id.img_photo);
                    ImageView v2 = (ImageView) v.findViewById(R.id.img_delete);
                    // The tag stores this page's list index so the shared-style click handler
                    // knows which photo to remove.
                    v2.setTag(Integer.valueOf(i));
                    v2.setVisibility(View.GONE);
                    v2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除
                            int position = (Integer) v2.getTag();
                            // Removes by the index tagged at build time; the init() call then
                            // renumbers all tags 0..n-1 against the new list.
                            photoEntity.photoList.remove(position);
                            init();
                        }
                    });
                    // Each page's bitmap is decoded from the list entry at the same index as its
                    // tag.
                    Bitmap bm = ImageUtils.getSuitableBitmap(photoEntity.photoList.get(i));

                    v1.setImageBitmap(bm);
                    mViews.add(v);
                }
                mViewPageAdapter = new MpageAdapter(this, mViews);
                mViewPager.setAdapter(mViewPageAdapter);
                mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // position is 0-based, so it is shifted by one; selecting the last of 4
                        // pages passes 4 and 4.
                        String title = getString(R.string.filter_photo_num
                                , (position + 1), mViews.size());

                        tvTitle.setText(title);

                    }
                });
            }

        } catch (Exception excp) {
            // Failures are only logged, leaving whatever pages were built before the exception.
            Log.d("page", "excp", excp);
        }

    }
}
