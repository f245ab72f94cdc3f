/*
 * Offers a live and an on-demand entry for baby video. A live tap picks its screen from
 * ObbelorApplication.videotype: 1 opens HKVideoActivity, 2 opens HtmlVideoActivity, and any other
 * value opens VideoActivity with isShowVod false. The on-demand entry always opens VideoActivity
 * with isShowVod true. The back icon finishes the activity.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BBVideoActivity extends PortraitBaseActivity {
	
	RelativeLayout layoutLive ;
	RelativeLayout layoutVod ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbvideo);
		
		layoutVod = (RelativeLayout)findViewById(R.id.layout_vod);
		layoutLive = (RelativeLayout)findViewById(R.id.layout_live);
		// luboif is not declared in this class; the on-demand entry is visible only when it equals
		// 1, so users see live alone otherwise.
		if(luboif ==1){
			layoutVod.setVisibility(View.VISIBLE);
		}else{
			layoutVod.setVisibility(View.GONE);
		}
		//直播
		layoutLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(ObbelorApplication.videotype ==1 ){
					startOtherActivity(HKVideoActivity.class);
				}else if(ObbelorApplication.videotype ==2){
					startOtherActivity(HtmlVideoActivity.class);
				}else{
					Intent intentLive = new Intent(BBVideoActivity.this,VideoActivity.class);
					intentLive.putExtra("isShowVod", false);
					startActivity(intentLive);
				}
				
				
				
			}
		});
		//点播
		layoutVod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentLive = new Intent(BBVideoActivity.this,VideoActivity.class);
				intentLive.putExtra("isShowVod", true);
				startActivity(intentLive);
			}
		});
		
		((TextView) findViewById(R.id.tvTitle)).setText("宝宝视频");
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	/**
	 * Starts the given activity from this one without extras.
	 */
	private void startOtherActivity(Class<?> clazz){
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

}
