/*
 * Binds growth records to rows of one item layout in a ListView. When a header entity is set,
 * position 0 shows a child banner or a teacher card, and each later row is the record one index
 * lower. getView fills a reused row through setGrowthRecord or setMainTimeline. These pick
 * setAttachByType for server records or setLocalAttachByType for local ones, then setOperaterBar
 * for likes and comments. Like, share and delete taps do their work off the main thread and reply
 * through handler or sharehandler. Popup choices return through actionClick and actionItemClick,
 * which act on the record at sharePosion.
 */
package net.obbelor.teacher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.BabyOwnDetailActivity;
import net.obbelor.teacher.BabyTimeLineActivity;
import net.obbelor.teacher.GrowupActivity;
import net.obbelor.teacher.GrowupReceivedActivity;
import net.obbelor.teacher.GrowupTeacherSentActivity;
import net.obbelor.teacher.PersonalInfoActivity;
import net.obbelor.teacher.PhotoViewActivity;
import net.obbelor.teacher.PortraitBaseActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.VitamioPlayActivity;
import net.obbelor.teacher.common.GrowupDeletePopupWindow;
import net.obbelor.teacher.common.GrowupOperatePopupWindow;
import net.obbelor.teacher.db.GrowthRecordDao;
import net.obbelor.teacher.entities.CommentEntity;
import net.obbelor.teacher.entities.FamilyMemberEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.GrowthRecordUploadEntity;
import net.obbelor.teacher.entities.ShareEntity;
import net.obbelor.teacher.entities.TeacherInfoEntity;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.entities.ZanEntity;
import net.obbelor.teacher.http.ObbelorGet2Api;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.interfaces.Listener;
import net.obbelor.teacher.service.UploadGrowthMessageService;
import net.obbelor.teacher.utils.DateUtils;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.DownloadThread;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.ShareUtils;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the two popup callbacks. actionClick gets an action id from the operate or delete
 * popup, and actionItemClick gets the ShareEntity picked in the operate popup. Both act on the
 * record stored in sharePosion by setShareOperate or setDeleteOperate.
 */
public class GrowupAdapter extends BaseAdapter implements CustomClickEvent.ClickListener,CustomClickEvent.ItemClickListener{
    /**
     * The host screen. The constructor casts it to Activity, and the like, share, upload and
     * handler paths cast it to PortraitBaseActivity, so a context of another kind fails on those
     * paths.
     */
    private Context mContext;
    /**
     * Set only when the host is GrowupActivity or GrowupTeacherSentActivity. For any other host it
     * stays null, and both popup methods then skip showing their popup.
     */
    private Activity activity;
    private List<GrowthRecordEntity> mRecordList;
    private List<ShareEntity> shareList;
    /**
     * Optional header entity. When it is non-null, getCount adds one row and every record sits at
     * adapter position minus one.
     */
    private Object mObj;
    /**
     * Tells the click listeners whether to subtract one from their adapter position. getView
     * resets it on every bind, and actionClick forces it to true.
     */
    private boolean mIsLookBabyRecord, mIsNotGrowthRecord = false;
    private ImageLoader imageLoader = null;
    /**
     * Set to 1 by getView when mIsLookBabyRecord is true in GrowupActivity, and not reset anywhere
     * in this class. While it is 1, the option bar shows for records with upload status 0 or 3.
     */
    int variable=0;
    /**
     * Set to 1 when deleting a local record is confirmed. The next upload progress callback stops
     * its upload and clears this back to 0.
     */
    int delete_variable=0;
    /**
     * The "obbelor_teacher" preferences. They supply "t", "uid", "usermold", "Nname", "login_user"
     * and "login_user_head" when names and heads are bound.
     */
    SharedPreferences preferences;
    /**
     * Index into mRecordList of the clip now playing, or -1 when none is playing. The attachment
     * binders compare it with their position argument to pick the stop or play icon.
     */
    public int isPlayingPosition=-1;
    /**
     * Becomes true after the shared player starts, and false when playback fails or completes.
     */
    Boolean playState=false;    
    /**
     * Built once in the constructor and reused for every delete tap. doOperate sets its menu type
     * before sharehandler shows it.
     */
    private GrowupDeletePopupWindow deletePopupWindow;
    /**
     * Created anew by showOperatePopWindow whenever no instance is showing.
     */
    private  GrowupOperatePopupWindow operatePopupWindow;
	 LayoutInflater inflater;
	 /**
	  * The "fodownload_position" preferences. Upload progress callbacks put values into an editor
	  * of this store.
	  */
	 SharedPreferences download_position;
    
    /**
     * Besides storing the arguments, caches the screen size and a 22dp offset in pixels. Because
     * of the cast to Activity, context must be an Activity.
     */
    public GrowupAdapter(Context context, ListView aListView,
            boolean isLookBabyRecord, Object object,
            List<GrowthRecordEntity> list) {
        super();
        mContext = context;
        inflater=LayoutInflater.from(mContext);
        if (context instanceof GrowupActivity){
        	activity=(GrowupActivity) context;
        	
        }else if (context instanceof GrowupTeacherSentActivity){
        	activity=(GrowupTeacherSentActivity) context;
        }
        // The delete popup gets this adapter as its click listener, so its menu choices arrive in
        // actionClick.
        deletePopupWindow=new GrowupDeletePopupWindow(mContext, this);
        mIsLookBabyRecord = isLookBabyRecord;
        mObj = object;
        mRecordList = list;
        // Converts 22dp to pixels. For example, a density of 2.0 gives 44 and 1.5 gives 33.
        yOffset = (int) (22 * context.getResources().getDisplayMetrics().density);
        imageLoader = ImageLoader.getInstance();
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(metric);
        display_Width = metric.widthPixels; // 屏幕宽度（像素）
        display_height = metric.heightPixels; // 屏幕高度（像素）
        download_position=mContext.getSharedPreferences("fodownload_position", 0);
    	preferences=mContext.getSharedPreferences("obbelor_teacher", 0);
    }

    /**
     * A header adds one row. For example, a header with 5 records gives 6, a header with a null
     * list gives 1, and no header with a null list gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mObj != null) {
            if (mRecordList == null) {
                count = 1;
            } else {
                count = mRecordList.size() + 1;
            }
        } else {
            if (null != mRecordList) {
                count = mRecordList.size();
            }

        }
        return count;
    }

    /**
     * With a header, position 0 returns the header itself and position n returns record n-1.
     * Without a header, a null list yields null.
     */
    @Override
    public Object getItem(int position) {
        Object o = null;
        if (mObj != null) {
            if (position == 0) {
                o = mObj;
            } else {
                if (null != mRecordList) {
                    o = mRecordList.get(position - 1);
                }
            }
        } else {
            if (null != mRecordList) {
                o = mRecordList.get(position);
            }
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
   
    /**
     * Applies visibility in layers, and later steps override earlier ones: first
     * mIsLookBabyRecord, then the host class, then the record or header branch, then the
     * GrowupActivity tail. Click listeners are rebound on every call, so they always capture the
     * current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled, so a reused view keeps every visibility and tag the previous row left
        // on it. Each branch below must set every control it depends on.
        if (null == convertView) {
        	convertView = inflater.inflate(R.layout.growup_list_item, null);
            holder = setHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mIsLookBabyRecord) {
            holder.like_layout.setVisibility(View.VISIBLE);
            holder.comments_layout.setVisibility(View.VISIBLE);
            holder.delete_layout.setVisibility(View.VISIBLE);
            holder.option_layout.setVisibility(View.VISIBLE);
            holder.divline.setVisibility(View.VISIBLE);
            // Once set, variable stays 1, which later lets own uploaded records show their option
            // bar.
            if (this.mContext instanceof GrowupActivity){
               variable=1;
            }
        } else {
            holder.like_layout.setVisibility(View.VISIBLE);
            holder.comments_layout.setVisibility(View.VISIBLE);
            holder.option_layout.setVisibility(View.GONE);
            holder.divline.setVisibility(View.GONE);
        }
        // The single bar evaluates both instanceof tests, with the same result as a short-circuit
        // or. On these two hosts every action control is hidden, whatever mIsLookBabyRecord chose.
        if (this.mContext instanceof GrowupTeacherSentActivity| this.mContext instanceof BabyTimeLineActivity){
        	 holder.option_layout.setVisibility(View.GONE);
             holder.divline.setVisibility(View.GONE);
             holder.like_layout.setVisibility(View.GONE);
             holder.comments_layout.setVisibility(View.GONE);
             holder.delete_layout.setVisibility(View.GONE);
        }
        // Stays null for header rows and for headers of an unknown type, so the listeners below
        // can capture null.
        GrowthRecordEntity recordEntity = null;
        // Without a header, every position is a record, and setGrowthRecord reads it at the same
        // index.
        if (null == mObj) {
            holder.rlBabyItem.setVisibility(View.GONE);
            holder.rlTeacherLayout.setVisibility(View.GONE);
            holder.rlListItem.setVisibility(View.VISIBLE);
            mIsNotGrowthRecord = false;
            recordEntity = setGrowthRecord(position, holder);
            // Local records in GrowupActivity show the upload area, whose controls depend on
            // upload_status.
            if (this.mContext instanceof GrowupActivity){
                if (recordEntity.localData){
                	holder.uploaded_layout.setVisibility(View.VISIBLE);
                	holder.img_uploaded.setVisibility(View.VISIBLE);
                	holder.tv_upload_detail.setVisibility(View.VISIBLE);
                	// While ObbelorApplication.isinit_growup is set, statuses 1 and 2 are
                	// rewritten to 4 on the entity itself, so the change holds for later binds.
                	// Status 4 is the state that shows the retry and delete controls.
                	if (recordEntity.upload_status==1&&ObbelorApplication.isinit_growup){
                		recordEntity.upload_status=4;
                		
                	}
                	if (recordEntity.upload_status==4){
                		holder.group_delete_layout.setVisibility(View.VISIBLE);
                		holder.option_layout.setVisibility(View.GONE);
                   	 	holder.divline.setVisibility(View.GONE);
                	}else if (recordEntity.upload_status==2){
                		holder.option_layout.setVisibility(View.GONE);
                   	 	holder.divline.setVisibility(View.GONE);
                   	 	if (ObbelorApplication.isinit_growup==true){
                   	 		recordEntity.upload_status=4;
                   	 		holder.group_delete_layout.setVisibility(View.VISIBLE);
                   	 	}
                	}else if (recordEntity.upload_status==1){
                		holder.uploaded_layout.setVisibility(View.GONE);
                		holder.option_layout.setVisibility(View.GONE);
                   	 	holder.divline.setVisibility(View.GONE);
                   	 	if (recordEntity.getExpandEntity() != null&&recordEntity.getExpandEntity().getUrlArr() != null&&!Utils.isEmptyString(recordEntity.getExpandEntity().getUrlArr()[0])) {
                   	 		int pic_size=recordEntity.getExpandEntity().getUrlArr().length;
                   	 		}
                    }
                   	 // Applies to every local record, whatever its status, because likes and
                   	 // comments are hidden before the record's own branch ends.
                   	 holder.comments_layout.setVisibility(View.GONE);
                   	 holder.like_layout.setVisibility(View.GONE);
                }else{
                	holder.uploaded_layout.setVisibility(View.GONE);
                	holder.img_uploaded.setVisibility(View.GONE);
                	holder.group_delete_layout.setVisibility(View.GONE);
                	holder.tv_upload_detail.setVisibility(View.GONE);
                }
            }
           
        } else {
        	holder.uploaded_layout.setVisibility(View.GONE);
        	holder.img_uploaded.setVisibility(View.GONE);
        	holder.group_delete_layout.setVisibility(View.GONE);
        	holder.llReceiver.setVisibility(View.GONE);
        	holder.ivOption.setVisibility(View.VISIBLE);
        	holder.tv_upload_detail.setVisibility(View.GONE);
            // A family member header means the baby timeline. Rows after the header go through
            // setMainTimeline, which reads record position-1.
            if (mObj instanceof FamilyMemberEntity) {
                mIsNotGrowthRecord = true;
                if (0 == position) {
                    setBabyTimeline(holder, (FamilyMemberEntity) mObj);
                } else {
                    recordEntity = setMainTimeline(position, holder);
                }
            } else if (mObj instanceof TeacherInfoEntity) {
                mIsNotGrowthRecord = true;
                if (0 == position) {
                    setTeacherInfo(holder, (TeacherInfoEntity) mObj);
                } else {
                    recordEntity = setGrowthRecord(position, holder);
                    if (this.mContext instanceof PersonalInfoActivity ){
                    	 holder.option_layout.setVisibility(View.GONE);
                         holder.divline.setVisibility(View.GONE);
                         holder.delete_layout.setVisibility(View.GONE);
                         holder.llReceiver.setVisibility(View.GONE);
                    }
                }
            } else {
                mIsNotGrowthRecord = true;
            }
        }
        // The GrowupActivity tail runs only for server records while mIsLookBabyRecord is false.
        // It then applies only to records with ptype 0; other ptypes show the name without option
        // or delete controls.
        if (this.mContext instanceof GrowupActivity ){
        	if (recordEntity!=null&&!recordEntity.localData){
        		if(!mIsLookBabyRecord){
        			if(recordEntity.getPtype()==0){
				        	final PortraitBaseActivity baseAct=(PortraitBaseActivity)this.mContext;
				        	holder.tvName.setVisibility(View.VISIBLE);
				        	if (ObbelorApplication.UserMold==2)
				        		holder.tvReceiverLabel.setVisibility(View.VISIBLE);
				        	String name=recordEntity.getUser().getSname();
				        	if (!Utils.isEmptyString(name))
				        		holder.tvName.setText(name);
				        	holder.llReceiver.setVisibility(View.VISIBLE);
				        	// For the user's own records, like, comment and delete show. The
				        	// option bar also needs variable 1 and status 0 or 3.
				        	if (baseAct.uid.equals(recordEntity.getUid())){
				        		if (variable==1) {
									if (mRecordList.get(position).upload_status == 0
											|| mRecordList.get(position).upload_status == 3) {
										holder.option_layout.setVisibility(View.VISIBLE);
										holder.divline.setVisibility(View.VISIBLE);
									}
								}
				        		holder.like_layout.setVisibility(View.VISIBLE);
				        		holder.comments_layout.setVisibility(View.VISIBLE);
				        		holder.delete_layout.setVisibility(View.VISIBLE);
				        	}else{
				        		holder.like_layout.setVisibility(View.VISIBLE);
  				        		holder.comments_layout.setVisibility(View.VISIBLE);
  				        		holder.option_layout.setVisibility(View.GONE);
							     holder.divline.setVisibility(View.GONE);
							     holder.delete_layout.setVisibility(View.GONE);
				        	}
                		}else{
                			holder.tvName.setText(recordEntity.getUser().getSname());
        				    holder.tvName.setVisibility(View.VISIBLE);
        				    holder.like_layout.setVisibility(View.VISIBLE);
    				        holder.comments_layout.setVisibility(View.VISIBLE);
    				        holder.option_layout.setVisibility(View.GONE);
						    holder.divline.setVisibility(View.GONE);
						    holder.delete_layout.setVisibility(View.GONE);
                		}
                	
                }
        	}
        	// Runs after every branch above, so the delete control is visible on every
        	// GrowupActivity row.
        	holder.delete_layout.setVisibility(View.VISIBLE);
             
        }
        // Final copy for the listeners. It is null on header rows.
        final GrowthRecordEntity newRecordEntity=recordEntity;
        // Opens the sender's profile only for user mold 2, a sender uid, a server record and a
        // GrowupActivity host.
        holder.ivItemHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( ObbelorApplication.UserMold == 2 && newRecordEntity.getUid()!=null) {
					if (!newRecordEntity.localData&&GrowupAdapter.this.mContext instanceof GrowupActivity ){
						GrowupActivity growupAct=(GrowupActivity)GrowupAdapter.this.mContext;
						growupAct.gotoPersonInfoPage(mRecordList.get(mIsNotGrowthRecord ? position-1 : position));
					}
				
				}
				
			}
		});
		// Confirms through a dialog before asking GrowupActivity to delete or revoke the record.
		// delete_variable is then set, so the next upload progress report stops its upload.
		holder.img_group_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 2 is passed for like, option and delete taps, and code 1 for comment taps.
				// Each also passes the record index.
				Listener.getInstance().OnReturnPrivateListener(
						mIsNotGrowthRecord ? position-1 : position, 2, null);
				if (GrowupAdapter.this.mContext instanceof GrowupActivity) {
					final GrowupActivity growup = (GrowupActivity)GrowupAdapter.this.mContext;
					final AlertDialog dialog=Utils.showCustomDialog(
							mContext, mContext.getString(R.string.delete_title));					
					Button btnTopConfirm = (Button)dialog.findViewById(R.id.btn_common_top_confirm);
					Button btnBottomOk = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
					Button btnBottomCancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
					btnBottomOk.setText(R.string.delete_yes);
					btnTopConfirm.setVisibility(View.GONE);
					btnBottomOk.setVisibility(View.VISIBLE);
					
					btnBottomOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
							growup.deleteOrRevokeGrowupRecord(newRecordEntity);
							delete_variable=1;
						}
					});
					
					// Cancel only closes the dialog and rebinds, which restores the controls the
					// dialog left as they were.
					btnBottomCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();	
							notifyDataSetChanged();
						}
					});
				}
			}
		});
		// Looks up the record's share group in the background. Success stores sharePosion and
		// shareDESC and shows the operate popup through sharehandler.
		holder.option_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Listener.getInstance().OnReturnPrivateListener(
						mIsNotGrowthRecord ? position-1 : position, 2, null);
				setShareOperate(mIsNotGrowthRecord ? position-1 : position);		
				notifyDataSetChanged();
		
				
			}
		});
		// All listeners below capture the holder bound to this convertView, so they update the
		// same views this bind filled.
		final ViewHolder boundHolder = holder;
        // Without a network connection it only prompts. Otherwise the icon flips at once and
        // setLikeOperate sends the request. handler then updates the list when the reply arrives.
        holder.like_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Listener.getInstance().OnReturnPrivateListener(
                        mIsNotGrowthRecord ? position-1 : position, 2, null);
                if (!PortraitBaseActivity.isNetConnect(mContext)) {
                    ((PortraitBaseActivity) mContext)
                            .show_net_prompt(mContext
                                    .getString(R.string.common_connect_fail));
                } else {
                    // The tag comes from setZan: 1 means the user already liked, 0 means not. For
                    // example, tag 1 draws the plain like icon, showing the un-like before the
                    // server answers.
                    if (boundHolder.iv_like.getTag() != null) {
                        int like_stauts = (Integer) boundHolder.iv_like
                                .getTag();
                        boundHolder.iv_like
                                .setBackgroundResource(like_stauts > 0 ? R.drawable.like
                                        : R.drawable.like_down);
                    } else {
                        boundHolder.iv_like
                                .setBackgroundResource(R.drawable.like);
                    }
                    setLikeOperate(mIsNotGrowthRecord ? position-1 : position);
                }

            }
        });
        // The tag records the state: 1 means collapsed to the first 100 characters, 0 means full
        // text. Each tap flips text, label and tag together.
        holder.allcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			   if (boundHolder.allcontent.getTag() != null) {
			     if (((Integer)boundHolder.allcontent.getTag())!=0){
			    	 boundHolder.allcontent.setText(mContext.getString(R.string.collapse));
			    	 boundHolder.tvInfoContent.setText(newRecordEntity.getContent());
			    	 boundHolder.allcontent.setTag(0);
			     }else{
			    	 boundHolder.allcontent.setText(mContext.getString(R.string.expend));
			    	 boundHolder.tvInfoContent.setText(newRecordEntity.getContent().substring(0,100));
			    	 boundHolder.allcontent.setTag(1);
			     }
			   }
			}
		});
		// Hands the tapped comment to the Listener with code 1, so the reply can refer to it.
		// Teacher-sent and timeline hosts ignore the tap.
		final ListView lvComment=holder.lv_comments;
		holder.lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int p, long id) {
				if (!(GrowupAdapter.this.mContext instanceof GrowupTeacherSentActivity) && !(GrowupAdapter.this.mContext instanceof BabyTimeLineActivity)) {
					CommentEntity r=(CommentEntity) lvComment.getAdapter().getItem(p);
					Listener.getInstance().OnReturnPrivateListener(
							mIsNotGrowthRecord ? position-1 : position, 1, r);	
				}
					
				
			}
		});
        // A tap on the comment bar passes a null comment, which starts a new comment rather than a
        // reply.
        holder.comments_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                Listener.getInstance().OnReturnPrivateListener(
                        mIsNotGrowthRecord ? position-1 : position, 1, null);
            }
        });
		// The retry icon and delete control are hidden at once. Only status 4 starts a resend. The
		// adapter position serves as the list index, which matches here because the upload
		// controls show only when there is no header.
		holder.img_uploaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundHolder.img_uploaded.setVisibility(View.GONE);
				boundHolder.group_delete_layout.setVisibility(View.GONE);
				if (mRecordList.get(position).upload_status==4) {
					sendMessageStatus(position);
				}
				
			}
		});
        final GrowthRecordEntity tempRecordEntity=recordEntity;
        
        // Uses an external player when one is available, handing it the URL as video/mp4.
        // Otherwise it opens VitamioPlayActivity with the URL.
        holder.img_video_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isHaveLocalPlayVideo(mContext)) {
					Uri uri = Uri
							.parse(tempRecordEntity.getExpandEntity().videoEntity.video_url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					mContext.startActivity(intent);
				} else {
					 DebugLog.d("Video", "1."+tempRecordEntity.getExpandEntity().videoEntity.video_url);
					Intent intent = new Intent(mContext,
							VitamioPlayActivity.class);
					intent.putExtra("url", tempRecordEntity
							.getExpandEntity().videoEntity.video_url);
					intent.putExtra("see_local_video", true);
					mContext.startActivity(intent);
				}
			}
		});
        // Hooks this row to its pending upload, matched by uuid. Each bind replaces the listener,
        // so only the most recently bound row for a uuid receives callbacks.
        if (this.mContext instanceof GrowupActivity ){
        	GrowupActivity mContext=(GrowupActivity) this.mContext;
        	// A copy, as the upload thread removes each record from the list once it is sent.
        	List<GrowthRecordUploadEntity> uploadEntities=new ArrayList<GrowthRecordUploadEntity>(UploadGrowthMessageService.getPmList());
        	for (final GrowthRecordUploadEntity growthRecordUploadEntity : uploadEntities) {
        		if (tempRecordEntity!=null&&tempRecordEntity.localData_uuid!=null&&tempRecordEntity.localData_uuid.equals(growthRecordUploadEntity.uuid)){
        			final ViewHolder uploadHolder=holder;
        			growthRecordUploadEntity.mUploadListener=new GrowthRecordUploadEntity.UploadListener() {

						@Override
						public void updateProgress(final int progress) {
							// The work is posted to sharehandler, so it runs on the thread that
							// created the adapter and may touch views.
							sharehandler.post(new Runnable() {

								@Override
								public void run() {
									// A pending delete stops the first upload that reports
									// progress, then clears the flag. Only one stop happens per
									// confirmed delete.
									if (delete_variable==1){
										growthRecordUploadEntity.stop();
										delete_variable=0;
									}else{
					                	if (download_position.getInt("position", 1) !=0){
									}
									    // A progress below 100 is put into the editor as is; a
									    // progress of 100 is put as 0.
									    if(progress!=100){
						            	download_position.edit().putInt("progress", progress);
						                }
												else{
													download_position.edit().putInt("progress", 0);	
												}
									}
								}
							});
						}

						@Override
						public void onFinish() {
							// Hides the retry icon on the holder captured when the listener was
							// set.
							sharehandler.post(new Runnable() {

								@Override
								public void run() {
									uploadHolder.img_uploaded.setVisibility(View.GONE);
								}
								
							});
						}
					};

			}
        		
        	}
        	 // Every bind in GrowupActivity ends by asking the list to refresh, so visible rows
        	 // are bound again on the next layout pass.
        	 notifyDataSetChanged();
        	
        }
        return convertView;
    }
    
    /**
     * Binds a record row and returns its entity. Server and local records split only for time and
     * attachments. Shared click listeners are bound here, and doOperate then binds delete.
     */
    private GrowthRecordEntity setGrowthRecord(int position, ViewHolder holder) {
        if (null != holder.rlBabyItem) {
            holder.rlBabyItem.setVisibility(View.GONE);
        }
        if (null != holder.rlTeacherLayout) {
            holder.rlTeacherLayout.setVisibility(View.GONE);
        }
        // The header shift applies here. For example, with a header, position 3 reads record 2.
        GrowthRecordEntity recordEntity = mRecordList.get(mObj == null ? position
                : position - 1);        
        int cnum = recordEntity.getCnum();
        int czan = recordEntity.getZnum();
        // setOperaterBar fills this buffer with liker names, each followed by a comma.
        StringBuffer sb = new StringBuffer();
        setOperaterBar(mObj == null ? position : position - 1, holder, cnum, czan, sb);

        
        // Integer.valueOf throws NumberFormatException if "t" is not numeric. The default "-1"
        // leads to the else branch.
        String t = preferences.getString("t", "-1");
        if(Integer.valueOf(t)==0){
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvReceiverLabel.setVisibility(View.GONE);
            holder.llReceiver.setVisibility(View.GONE);
            int usermold = preferences.getInt("usermold", 0);
            // With a sender name present, a record by the logged-in uid shows a user-missing label
            // for usermold 0. Otherwise it shows the sname, except that the two literal names
            // checked below are replaced by the "Nname" preference.
            if (recordEntity.getUser().getSname() != null&&!recordEntity.getUser().getSname().equals("")){
            	if (preferences.getString("uid", "")!=null&&recordEntity.getUser().getUid()!=null){
            		if (preferences.getString("uid", "").equals(recordEntity.getUser().getUid())){
    					if (usermold == 0) {
    						holder.tvName.setText(R.string.user_not_exits);
    					} else {
    						if (recordEntity
    								.getUser().getSname().equals("爸爸")||recordEntity
    								.getUser().getSname().equals("妈妈")){
    							holder.tvName.setText(preferences
    									.getString("Nname", "name"));
    						}else{
    							holder.tvName.setText(recordEntity.getUser().getSname());
    						}
    						
    					}
    				}else{
    					holder.tvName.setText(recordEntity.getUser().getSname());
    				}
            	}else{
            		holder.tvName.setText(preferences.getString("Nname", "name"));
            	}
        }else {
			if (usermold == 0) {
				holder.tvName.setText(R.string.user_not_exits);
			} else {
				holder.tvName.setText(preferences.getString("Nname", "name"));
			}

		}
            
            }else{
            	
            	// For t other than 0: own records show the "login_user" preference, others show
            	// the sender's sname, and the receiver label follows the rules below.
            	holder.tvName.setVisibility(View.VISIBLE);
            	if (ObbelorApplication.UserMold==2)
        		   holder.tvReceiverLabel.setVisibility(View.VISIBLE);
            	 // On teacher-sent and timeline hosts, the receiver label and text show only when
            	 // the sender's ptype is 0. They turn invisible rather than gone, so the layout
            	 // keeps their space.
            	 if (GrowupAdapter.this.mContext instanceof GrowupTeacherSentActivity | GrowupAdapter.this.mContext instanceof BabyTimeLineActivity) {//展示忆友圈聊天接收人
        		    if (recordEntity.getUser().getPtype()!= 0) {
					holder.tvReceiverLabel.setVisibility(View.INVISIBLE);
					holder.tvReceiver.setVisibility(View.INVISIBLE);
					} else {
						holder.tvReceiverLabel.setVisibility(View.VISIBLE);
				        holder.tvReceiver.setVisibility(View.VISIBLE);
					}
        	      }else{
        	    	  holder.tvReceiverLabel.setVisibility(View.VISIBLE);
		              holder.tvReceiver.setVisibility(View.VISIBLE);
        	      }
            	 String name=recordEntity.getUser().getSname();
            	 if (preferences.getString("uid", "")!=null&&recordEntity.getUser().getUid()!=null){
		        		if (preferences.getString("uid", "").equals(recordEntity.getUser().getUid())){		        		
                             holder.tvName.setText(preferences.getString("login_user", "login_user"));
		        		}else{
		        			holder.tvName.setText(name);
		        		}
		        	}else{
		        		holder.tvName.setText(preferences.getString("login_user", "login_user"));
		        	}
            	// Same truncation rule as the block after this branch. That later block runs for
            	// every record, so its result is what the row finally shows.
            	if(Utils.isEmptyString(recordEntity.getContent())){
			      	 holder.tvInfoContent.setVisibility(View.GONE);
			      	 holder.allcontent.setVisibility(View.GONE);
			    }else{
			      	 holder.tvInfoContent.setVisibility(View.VISIBLE);
			      	 if (recordEntity.getContent()!=null&&recordEntity.getContent().length()>=100){
			      		holder.allcontent.setVisibility(View.VISIBLE);
			      		if (holder.allcontent.getTag() == null) {
							holder.allcontent.setTag(1);
							if (holder.allcontent != null) {
								holder.tvInfoContent.setText(recordEntity
										.getContent().substring(0, 100));
							} else {
								holder.tvInfoContent.setText(recordEntity
										.getContent());
							}
						}else{
							if (holder.allcontent != null && (Integer)holder.allcontent.getTag()==1) {
					            holder.tvInfoContent.setText((recordEntity.getContent().substring(0, 100)));
							} else {
							    holder.tvInfoContent.setText(recordEntity.getContent());
							}
							}
			      	 }else{
			               holder.tvInfoContent.setText(recordEntity.getContent());
			      		   holder.allcontent.setVisibility(View.GONE);
			      	 }
			     	    
			    }
            	        String tempNames="";
				        final List<UserEntity> toUserList = recordEntity.getFromList();
				        
				        //设置标签内容
				        if (Utils.isEmptyString(recordEntity.person_name)){
				        	// Without a stored person_name, the receivers come from the from list.
				        	// A first entry with no sname shows blank on teacher-sent and timeline
				        	// hosts, and the user-missing label elsewhere.
				        	if(toUserList != null && toUserList.size() != 0){
				        		if (toUserList.get(0).getSname()==null){
				        			if (GrowupAdapter.this.mContext instanceof GrowupTeacherSentActivity | GrowupAdapter.this.mContext instanceof BabyTimeLineActivity) {
				        				holder.tvReceiver.setText("");
									}else{
										holder.tvReceiver.setText(R.string.user_not_exits);
									}
				        		}else{
				              // A size of 1 or less shows the first name. Otherwise the format
				              // string gets the first name and the count, so 3 receivers starting
				              // with A give the format applied to "A" and 3.
				              if(recordEntity.getSize() <= 1) {
				               	holder.tvReceiver.setText(toUserList.get(0).getSname());
				                } else {
				                	String s = String.format(
				            				mContext.getString(R.string.growth_record_receiver),
				            				toUserList.get(0).getSname(), recordEntity.getSize());
				                	holder.tvReceiver.setText(s);
				                	
				                							int j = toUserList.size();
                                            for (int i = 0; i < j; i++) {
                                                if (i == 0) {
                                                    tempNames=tempNames
                                                			+toUserList.get(i).getSname();
                                                } else {
                                                tempNames=tempNames+ "," +
                                                			toUserList.get(i).getSname();
                                                }
                                            }
				                }
				        		}  		
				        	}else{
				        		// An empty from list clears the text and hides the label, since a
				        		// recycled view may still show another record's receivers.
				        		holder.tvReceiver.setText("");
				        		holder.tvReceiverLabel.setVisibility(View.GONE);
				        	}
				        }else{
				        	String s="";
				        	// A stored comma list feeds the same format. For example, "A,B,C"
				        	// formats with "A" and 3, while "A" alone shows "A".
				        	String []p=recordEntity.person_name.split(",");
				        	if (p!=null&&p.length>1){
				   			         s = String.format(
				            				mContext.getString(R.string.growth_record_receiver),
				            				p[0], p.length);
				   			       }else if (p!=null){
				   					 s=p[0];
				   			        }
				        			holder.tvReceiver.setText(s);
				        			String person_name=recordEntity.person_name;
				     }  	  
			          // Opens the receiver list for the record's nid, but only when the from list
			          // has entries.
			          holder.llReceiver.setOnClickListener(new View.OnClickListener() {                  
                  @Override
                  public void onClick(View v) {
                                  if(toUserList != null && toUserList.size() > 0){
                  					Intent intent = new Intent(mContext, GrowupReceivedActivity.class);
                  					intent.putExtra("nid", recordEntity.getNid());
                  					mContext.startActivity(intent);
                  }
             }
            });
          }
            holder.uid = recordEntity.getUser().getUid();
    		// A record without a head URL falls back to the logged-in user's stored head, or to an
    		// empty string if none is stored.
    		String headUrl = recordEntity.getUser().getHurl();
    		imageLoader.displayImage(
    				headUrl == null ? preferences.getString(
    						"login_user_head", "") : headUrl,
    						holder.ivItemHead);
      // Text of 100 or more characters starts collapsed. A fresh view gets tag 1 and the first 100
      // characters, while a view with a tag keeps its state. For example, 150 characters on a new
      // view show 100 plus the expand link.
      if(Utils.isEmptyString(recordEntity.getContent())){
		      	 holder.tvInfoContent.setVisibility(View.GONE);
		      	 holder.allcontent.setVisibility(View.GONE);
		    }else{
		      	 holder.tvInfoContent.setVisibility(View.VISIBLE);

		      	 if (recordEntity.getContent()!=null&&recordEntity.getContent().length()>=100){
		      		holder.allcontent.setVisibility(View.VISIBLE);
		      		if (holder.allcontent.getTag() == null) {
						holder.allcontent.setTag(1);
						if (holder.allcontent != null) {
							holder.tvInfoContent.setText(recordEntity
									.getContent().substring(0, 100));
						} else {
							
							holder.tvInfoContent.setText(recordEntity
									.getContent());
						}
					}else{
						if (holder.allcontent != null && (Integer)holder.allcontent.getTag()==1) {
				            holder.tvInfoContent.setText((recordEntity.getContent().substring(0, 100)));
						} else {
						    holder.tvInfoContent.setText(recordEntity.getContent());

						}
						}
		      	 }else{
		               holder.tvInfoContent.setText(recordEntity.getContent());
		      		   holder.allcontent.setVisibility(View.GONE);
		      	 }
		     	    
		    }
        // Both branches format getCt as milliseconds. Server records load attachments from URLs,
        // and local records from the device.
        if (!recordEntity.localData) {

            holder.tvTime.setText(DateUtils.getTimestampString(mContext,
                    new Date(recordEntity.getCt())));
            setAttachByType(holder,recordEntity, position);
        } else {
            // 从数据库取得的数据
            if (Utils.isEmptyString(recordEntity.person_name)){
	        	// When person_name is empty, the receiver text is set to it, which clears any text
	        	// left by a recycled row.
	        	holder.tvReceiver.setText(recordEntity.person_name);
            }
            holder.tvTime.setText(DateUtils.getTimestampString(mContext,
                    new Date(recordEntity.getCt())));
            setLocalAttachByType(holder,recordEntity, position);
        }
        // Both voice bars pass the adapter position to playRecord, which reads mRecordList at that
        // index.
        holder.only_record_play_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				playRecord(position);
			}
		});
        holder.record_play_layout.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                // 播放语音
                playRecord(position);

            }
        });
        final GrowthRecordEntity tempRecordEntity=recordEntity;
        // Tapping the picture opens the video when there is one; otherwise it opens a
        // single-picture viewer. Any exception, such as a record without expand data, falls back
        // to a wait toast.
        holder.ivInfoPicture.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				try {
					if (tempRecordEntity.getExpandEntity().videoEntity != null
							&& !Utils.isEmptyString(tempRecordEntity
									.getExpandEntity().videoEntity.video_url)) {
						if (Utils.isHaveLocalPlayVideo(mContext)) {
							Uri uri = Uri
									.parse(tempRecordEntity.getExpandEntity().videoEntity.video_url);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "video/mp4");
							mContext.startActivity(intent);
						} else {
							 DebugLog.d("Video", "2."+tempRecordEntity.getExpandEntity().videoEntity.video_url);
							Intent intent = new Intent(mContext,
									VitamioPlayActivity.class);
							intent.putExtra("url", tempRecordEntity
									.getExpandEntity().videoEntity.video_url);
							intent.putExtra("see_local_video", true);
							mContext.startActivity(intent);
						}
					}else{
						Intent intent = new Intent(mContext,
								PhotoViewActivity.class);
						intent.putExtra("is_single_picture", true);
						intent.putExtra("position", 0);
						String[] imageUrls = null;
						if (tempRecordEntity != null
								&& tempRecordEntity.getExpandEntity() != null
								&& tempRecordEntity.getExpandEntity().getUrlArr() != null) {
							String uu;
							if (tempRecordEntity.getExpandEntity().getUrlArr()[0]
									.startsWith("http")) {
								// A server URL has "/600/" replaced by "/source/". For example,
								// ".../600/a.jpg" becomes ".../source/a.jpg".
								uu = tempRecordEntity.getExpandEntity()
										.getUrlArr()[0].replace("/600/",
										"/source/");
							} else {
								uu = tempRecordEntity.getExpandEntity()
										.getUrlArr()[0];
								if (!uu.startsWith("http")
										&& !uu.startsWith("assets")) {
									uu = "file://" + uu;
								}
							}
							imageUrls = new String[] { uu };
						}
						intent.putExtra("imageUrls", imageUrls);
						mContext.startActivity(intent);
					}
				} catch (Exception excp) {
					excp.printStackTrace();
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.loading_picture_please_wait),
							Toast.LENGTH_SHORT).show();
				}

 			}
 		});
        // doOperate runs last, so the delete listener captures this bind's record and position.
        doOperate(holder, recordEntity, position);
        return recordEntity;
    }
    
    /**
     * Tapping the row that is playing stops it; tapping any other row resets the shared player and
     * starts that row's clip. The player lives in ObbelorApplication, so only one clip plays at a
     * time across the app.
     */
    private void playRecord(int position) {
        if (isPlayingPosition == position
                && ObbelorApplication.mediaPlayer != null
                && ObbelorApplication.mediaPlayer.isPlaying()) {
            ObbelorApplication.mediaPlayer.reset();
            isPlayingPosition = -1;
            notifyDataSetChanged();
        } else if (position < 0 || position >= mRecordList.size()) {
            return;
        }else {
            // 文件管理对象
            FileManager fu = new FileManager();
            // Returns if the record or its expand data is null, if it has no audio entity, or if
            // the audio URL is empty.
            if (mRecordList == null
                    || ((mRecordList != null && mRecordList.get(position)==null) ||
                    (mRecordList.get(position)!=null&&mRecordList.get(position).getExpandEntity()==null) ||
                    (mRecordList.get(position)!=null&&mRecordList.get(position).getExpandEntity()!=null&&mRecordList.get(position)
                            .getExpandEntity().audioEntity==null) || (mRecordList.get(position)!=null&&mRecordList.get(position).getExpandEntity()!=null&&mRecordList.get(position)
                            .getExpandEntity().audioEntity!=null&&Utils.isEmptyString(mRecordList
                            .get(position).getExpandEntity().audioEntity.audio_url)))) {
                return;
            }
            // 判断服务器的参数
            String url;
            // A server clip plays from its cached copy, named by getPathValue. For example,
            // ".../v/abc.mp3" plays SDPATH_TEMP_VOICE plus "abc.amr".
            if (mRecordList.get(position).getExpandEntity().audioEntity.audio_url.startsWith("http")) {
                // 服务器地址对应本地缓存目录中的同名文件
                String amrName = getPathValue(mRecordList.get(position).getExpandEntity().audioEntity.audio_url);
                url = FileManager.SDPATH_TEMP_VOICE + amrName;
            } else {
                // 如果不是服务器参数，则把这个filed认为是file名
                url= mRecordList.get(position).getExpandEntity().audioEntity.audio_url;
            }
            // 文件存在就播放
            if(fu.isFileExist(url)) {
                // Set before the clip starts, so the rebind already shows the stop icon on this
                // row and the play icon on the one it replaced.
                isPlayingPosition = position;
                notifyDataSetChanged();

                // The player is created on first use. Otherwise it is reset to idle, which
                // setDataSource requires, and this also cuts off any clip playing on another row.
                if (ObbelorApplication.mediaPlayer == null) {
                    ObbelorApplication.mediaPlayer = new MediaPlayer();
                    
                } else {
                    ObbelorApplication.mediaPlayer.reset();
                }
                try {

                    ObbelorApplication.mediaPlayer.setDataSource(url);
                    // prepare is blocking, so the file is loaded on the calling UI thread before
                    // start.
                    ObbelorApplication.mediaPlayer.prepare();
                    ObbelorApplication.mediaPlayer.start();
                    playState=true;
                    
                } catch (Exception e1) {
                    playState=false;
           
                    isPlayingPosition = -1;
                    notifyDataSetChanged();
                    // A cached server file that fails to play is deleted, and the next bind
                    // through setAttachByType starts a new download for it. Local recordings are kept.
                    File file=new File(url);
                    if (mRecordList.get(position).getExpandEntity().audioEntity.audio_url.startsWith("http")) {
                        file.delete();
                    }
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.downloading_speech),
                            Toast.LENGTH_SHORT).show();
                }
                // Set on every path that reaches here, so a finished clip clears the playing index
                // and restores the play icon.
                ObbelorApplication.mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                isPlayingPosition = -1;
                                playState=false;
                                notifyDataSetChanged();
                            }
                        });
            } else {
                // A missing cached file means the download started by setAttachByType has not
                // finished yet.
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(
                                R.string.downloading_speech),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * 设置不同的Record类型显示不同的附加内容
     * @param holder
     * @param recordEntity
     */
    private void setAttachByType(final ViewHolder holder,GrowthRecordEntity recordEntity, int position) {
        // Takes the picture branches only when the first URL is non-empty: one picture shows a
        // single image with an optional voice bar, several pictures show a grid. Otherwise it
        // chooses video, then audio alone, then nothing.
        int imageSize = 0;
        if(recordEntity.getExpandEntity() != null && recordEntity.getExpandEntity().getUrlArr() != null && recordEntity.getExpandEntity().getUrlArr().length>0&& !Utils.isEmptyString(recordEntity.getExpandEntity().getUrlArr()[0])) {
        	holder.img_video_play.setVisibility(View.GONE);
            imageSize = recordEntity.getExpandEntity().getUrlArr().length;
            if (imageSize == 1) {
                holder.only_record_play_layout.setVisibility(View.GONE);
                holder.gvInfoPictures.setVisibility(View.GONE);
                holder.ivInfoPicture.setVisibility(View.VISIBLE);
                holder.img_video_play.setVisibility(View.GONE);
                // 显示播放录音图片
                if (recordEntity.getExpandEntity().audioEntity != null) {
                    holder.record_play_layout.setVisibility(View.VISIBLE);
                    // 显示录音时间
                    holder.txt_attach_time
                            .setText(recordEntity.getExpandEntity().audioEntity.audio_length
                                    + "”");
                    String temp = recordEntity.getExpandEntity().audioEntity.audio_url;
                    // child 1 of record_play_layout must be an ImageView, or the cast throws
                    // ClassCastException.
                    if (isPlayingPosition == position){
                    	((ImageView)holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.stop);
                    }else{
                    	((ImageView)holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.play_send);
                    }
                       // Each bind of a row with a server voice URL calls getRecordFromServer for
                       // it.
                       if (temp.startsWith("http")) {
                        // 如果是服务器参数，就从服务器抽取数据
                         getRecordFromServer(temp);
                    }
                } else {
                    holder.record_play_layout.setVisibility(View.GONE);
                }
                String picUrl = recordEntity.getExpandEntity().getUrlArr()[0];
                if (!picUrl.startsWith("http") && !picUrl.startsWith("assets")){
					picUrl = "file://" + picUrl;		
                }
				imageLoader.displayImage(
						picUrl, holder.ivInfoPicture);
            } else { // 显示其他(例如3张)
                holder.gvInfoPictures.setVisibility(View.VISIBLE);
                holder.ivInfoPicture.setVisibility(View.GONE);
                holder.record_play_layout.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.GONE);
                holder.only_record_play_layout.setVisibility(View.GONE);
                // The grid adapter is built from the expand data and the record's nid.
                GrowupPicsGridAdapter gridAdapter = new GrowupPicsGridAdapter(
                        mContext, recordEntity.getExpandEntity(), recordEntity.getNid());
                holder.gvInfoPictures.setAdapter(gridAdapter);
            }
        } else {// 显示没有图片的情况
            if (recordEntity.getExpandEntity() != null&&recordEntity.getExpandEntity().videoEntity != null) {
            	holder.record_play_layout.setVisibility(View.GONE);
                holder.gvInfoPictures.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.VISIBLE);
                holder.only_record_play_layout.setVisibility(View.GONE);
                String videoPicUrl=recordEntity.getExpandEntity().videoEntity.video_pic;
                // With no thumbnail, both the picture and its play icon are hidden, so the video
                // cannot be opened from this row.
                if (Utils.isEmptyString(videoPicUrl)){
                	holder.ivInfoPicture.setVisibility(View.GONE);
                	holder.img_video_play.setVisibility(View.GONE);
                }else{
                	holder.ivInfoPicture.setVisibility(View.VISIBLE);	
        			if (!videoPicUrl.startsWith("http") && !videoPicUrl.startsWith("assets")){
        				videoPicUrl = "file://" + videoPicUrl;		
                    }
                    imageLoader.displayImage(videoPicUrl,holder.ivInfoPicture);
					
                }
            }else if (recordEntity.getExpandEntity() != null && recordEntity.getExpandEntity().audioEntity != null && !Utils.isEmptyString(recordEntity.getExpandEntity().audioEntity.audio_url)){
            	 // The voice-only bar is used when there are no pictures or video.
            	 holder.ivInfoPicture.setVisibility(View.GONE);
         	     holder.img_video_play.setVisibility(View.GONE);
         	     holder.record_play_layout.setVisibility(View.GONE);
                 holder.only_record_play_layout.setVisibility(View.VISIBLE);
         	     holder.txt_only_attach_time.setText(recordEntity.getExpandEntity().audioEntity.audio_length+ "”");
         	     holder.gvInfoPictures.setVisibility(View.GONE);
                 String temp = recordEntity.getExpandEntity().audioEntity.audio_url;
                 if (temp.startsWith("http")) {
                     // 如果是服务器参数，就从服务器抽取数据
                      getRecordFromServer(temp);
                 }
                 // The icon sits at child 1 of a RelativeLayout that is child 0 of the bar. Any
                 // other layout shape throws ClassCastException.
                 if (isPlayingPosition == position){
                	 ImageView im1=((ImageView)((RelativeLayout)holder.only_record_play_layout.getChildAt(0)).getChildAt(1));
                 	 im1.setImageResource(R.drawable.stop);
                 	}else{
                 		((ImageView)((RelativeLayout)holder.only_record_play_layout.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.play_send);
                 	}
                
            } else {
                // Hides every attachment view, clearing what a recycled row may still show.
                holder.ivInfoPicture.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.GONE);
                holder.record_play_layout.setVisibility(View.GONE);
                holder.gvInfoPictures.setVisibility(View.GONE);
                holder.only_record_play_layout.setVisibility(View.GONE);

            }

        }
    }
    /**
     * 根据地址获得录音文件名
     * 
    * @param temp
     * @return
     */
    private String getPathValue(String temp) {
        String[] tempName = temp.split("/");
        return (tempName[tempName.length - 1].replace(".mp3", ".amr"));
    }
    /**
     * 从服务器抽取语音文件
     * @param temp
     */
    private void getRecordFromServer(String temp) {
        // Starts a DownloadThread that saves the clip under the same name playRecord later looks
        // for.
        HttpURLConnection urlConn;
        String amr_Name = getPathValue(temp);

        {
            urlConn = null;
            // A malformed URL or a failed open is printed, and the thread receives a null
            // connection.
            try {
                urlConn = (HttpURLConnection) (new URL(temp))
                        .openConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DownloadThread thread = new DownloadThread(temp, urlConn, new DownloadThread.HandlerInterface() {
            @Override
            public void getMiediaPlayerLocalPath(String path) {
                // Sends what 1 to handler. Its switch has no case for 1, so only the trailing
                // preference read runs.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, amr_Name);
        thread.start();
    }
    /**
     * 设置宝宝时间轴中的记录显示
     * 
     * @param position
     * @param holder
     * @return
     */
    private GrowthRecordEntity setMainTimeline(int position, ViewHolder holder) {
        // Binds a record on the baby timeline. The header always takes position 0, so this always
        // reads record position-1. It shows the sender's sname and head with no preference
        // fallbacks and no receiver area.
        if (holder.rlBabyItem != null) {
            holder.rlBabyItem.setVisibility(View.GONE);
        }
        if (holder.rlTeacherLayout != null) {
            holder.rlTeacherLayout.setVisibility(View.GONE);
        }
        holder.rlListItem.setVisibility(View.VISIBLE);
        holder.tvName.setVisibility(View.VISIBLE);
        if (null != holder.tvReceiverLabel) {
            holder.tvReceiverLabel.setVisibility(View.GONE);
        }
        if (null != holder.llReceiver) {
            holder.llReceiver.setVisibility(View.GONE);
        }
        if (mIsLookBabyRecord) {
        	if (this.mContext instanceof GrowupActivity ){
                // The catch covers any failure of the status lookup. The divider is set visible
                // inside the same try, so it shows only when the lookup succeeds.
                try {
					if (variable==1) {
						if (mRecordList.get(position - 1).upload_status==0||mRecordList.get(position - 1).upload_status==3){
							holder.option_layout.setVisibility(View.VISIBLE);
                    	 }
					}
					holder.divline.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
               
                 holder.delete_layout.setVisibility(View.VISIBLE);
            }else{
        	 holder.option_layout.setVisibility(View.GONE);
        	 holder.divline.setVisibility(View.GONE);
            }
        }else{
        	if (null != holder.ivOption) {
        		holder.option_layout.setVisibility(View.GONE);
           	 	holder.divline.setVisibility(View.GONE);
           	}
        }
        // For example, position 1, the first row after the banner, reads record 0.
        GrowthRecordEntity recordEntity = mRecordList.get(position - 1);       
        int cnum = recordEntity.getCnum();
        int czan = recordEntity.getZnum();
        StringBuffer sb = new StringBuffer();
        // setOperaterBar takes the record index, because it reads mRecordList directly.
        setOperaterBar(position - 1, holder, cnum, czan, sb);


        holder.uid = recordEntity.getUser().getUid();
        String headUrl = recordEntity.getUser().getHurl();
        imageLoader.displayImage(headUrl, holder.ivItemHead);
        holder.tvName.setText(recordEntity.getUser().getSname());


        if(Utils.isEmptyString(recordEntity.getContent())){
        	holder.tvInfoContent.setVisibility(View.GONE);
        	holder.allcontent.setVisibility(View.GONE);
        }else{
        	holder.tvInfoContent.setVisibility(View.VISIBLE);

        	 if (recordEntity.getContent()!=null&&recordEntity.getContent().length()>=100){
        		holder.allcontent.setVisibility(View.VISIBLE);
        		if (holder.allcontent.getTag() == null) {
					holder.allcontent.setTag(1);
					if (holder.allcontent != null) {
						holder.tvInfoContent.setText(recordEntity
								.getContent().substring(0, 100));
					} else {
						holder.tvInfoContent.setText(recordEntity.getContent());
					}
				}else{
					if (holder.allcontent != null && (Integer)holder.allcontent.getTag()==1) {
			            holder.tvInfoContent.setText((recordEntity.getContent().substring(0, 100)));
					} else {
					    holder.tvInfoContent.setText(recordEntity.getContent());

					}
					}
        	 }else{
                 holder.tvInfoContent.setText(recordEntity.getContent());
        		 holder.allcontent.setVisibility(View.GONE);
        	 }
       	    
        }

        if (!recordEntity.localData) {

            recordEntity.getCt();
            holder.tvTime.setText(DateUtils.getTimestampString(mContext,
                    new Date(recordEntity.getCt())));
            // The record index is passed, so the icon test against isPlayingPosition compares like
            // with like.
            setAttachByType(holder,recordEntity, position - 1);
        } else {
            // 从数据库取得的数据
            if (Utils.isEmptyString(recordEntity.person_name)){
	        	holder.tvReceiver.setText(recordEntity.person_name);
            }
            recordEntity.getCt();
            holder.tvTime.setText(DateUtils.getTimestampString(mContext,
                    new Date(recordEntity.getCt())));
            setLocalAttachByType(holder,recordEntity, position - 1);
        }
        holder.only_record_play_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Both voice bars here pass the record index that playRecord expects.
				playRecord(position - 1);
			}
		});
        holder.record_play_layout.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                // 播放语音
                playRecord(position - 1);

            }
        });
        final GrowthRecordEntity tempRecordEntity=recordEntity;
        holder.ivInfoPicture.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				try {
					if (tempRecordEntity.getExpandEntity().videoEntity != null
							&& !Utils.isEmptyString(tempRecordEntity
									.getExpandEntity().videoEntity.video_url)) {

						if (Utils.isHaveLocalPlayVideo(mContext)) {
							Uri uri = Uri
									.parse(tempRecordEntity.getExpandEntity().videoEntity.video_url);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "video/mp4");
							mContext.startActivity(intent);
						} else {
							 DebugLog.d("Video", "3."+tempRecordEntity.getExpandEntity().videoEntity.video_url);
							Intent intent = new Intent(mContext,
									VitamioPlayActivity.class);
							intent.putExtra("url", tempRecordEntity
									.getExpandEntity().videoEntity.video_url);
							intent.putExtra("see_local_video", true);
							mContext.startActivity(intent);
						}
					}else{
						Intent intent = new Intent(mContext,
								PhotoViewActivity.class);
						intent.putExtra("is_single_picture", true);
						intent.putExtra("position", 0);
						String[] imageUrls = null;
						if (tempRecordEntity != null
								&& tempRecordEntity.getExpandEntity() != null
								&& tempRecordEntity.getExpandEntity()
										.getUrlArr() != null) {
							String uu;
							if (tempRecordEntity.getExpandEntity().getUrlArr()[0]
									.startsWith("http")) {
								uu = tempRecordEntity.getExpandEntity()
										.getUrlArr()[0].replace("/600/",
										"/source/");
							} else {
								uu = tempRecordEntity.getExpandEntity()
										.getUrlArr()[0];
							}
							imageUrls = new String[] { uu };
						}
						intent.putExtra("imageUrls", imageUrls);
						mContext.startActivity(intent);
					}
				} catch (Exception excp) {
					excp.printStackTrace();
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.loading_picture_please_wait),
							Toast.LENGTH_SHORT).show();
				}

 			}
 		});
        // doOperate receives the adapter position and subtracts one itself while
        // mIsNotGrowthRecord is true.
        doOperate(holder, recordEntity, position);
        return recordEntity;
    }
    /**
     * 设置宝宝的信息
     * 
     * @param holder
     * @param babyEntity
     */
    private void setBabyTimeline(ViewHolder holder, final FamilyMemberEntity babyEntity) {
        // Shows only the banner block and hides the record row parts, which a recycled view could
        // still show.
        holder.rlBabyItem.setVisibility(View.VISIBLE);
        holder.rlTeacherLayout.setVisibility(View.GONE);
        holder.rlListItem.setVisibility(View.GONE);
        holder.tvName.setVisibility(View.GONE);
        holder.ivItemHead.setVisibility(View.GONE);
        holder.tvReceiverLabel.setVisibility(View.GONE);
        holder.llReceiver.setVisibility(View.GONE);
        String backgroundUrl = babyEntity.getBackgroud();
        // Swaps the "/600/" path segment for "/large/" to load the banner. For example,
        // ".../600/b.jpg" becomes ".../large/b.jpg".
        backgroundUrl = backgroundUrl.replace("/600/", "/large/");
        imageLoader.displayImage(backgroundUrl, holder.ivBabyTitlePage);
        if (mContext instanceof GrowupActivity){
            holder.ivBabyTitlePage.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    GrowupActivity activity = (GrowupActivity) mContext;
                }
            });
        }        
        // The age is followed by the age suffix string.
        holder.tvBabyAge.setText(babyEntity.getAge()
                + mContext.getString(R.string.age));
        String headUrl = babyEntity.getHeadUrl();
        imageLoader.displayImage(headUrl, holder.ivBabyHead);
        // The head opens the child's profile, which edits the first type "0" member of the shared list.
        holder.ivBabyHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collections.singletonList returns an immutable list, so code that adds to or
                // removes from the shared list afterwards throws UnsupportedOperationException.
                PortraitBaseActivity.sFamilyMemberList = Collections.singletonList(babyEntity);
                mContext.startActivity(new Intent(mContext, BabyOwnDetailActivity.class));
            }
        });
    }
    /**
     * 设置教师类型显示
     * 
     * @param holder
     * @param teacherEntity
     */
    private void setTeacherInfo(ViewHolder holder, TeacherInfoEntity teacherEntity) {
        // The card is filled only in PersonalInfoActivity. Other hosts show the layout with
        // whatever data it already holds.
        holder.rlTeacherLayout.setVisibility(View.VISIBLE);
        holder.rlBabyItem.setVisibility(View.GONE);
        holder.rlListItem.setVisibility(View.GONE);
        holder.tvName.setVisibility(View.GONE);
        holder.tvReceiverLabel.setVisibility(View.GONE);
        holder.llReceiver.setVisibility(View.GONE);
        if (mContext instanceof PersonalInfoActivity) {
            final PersonalInfoActivity personAct = (PersonalInfoActivity) mContext;
            // Viewing one's own card hides the send-message button.
            if (personAct.uid.equals(teacherEntity.getUid())) {
                holder.ivTeacherSendMsg.setVisibility(View.GONE);
            } else {
                holder.ivTeacherSendMsg.setVisibility(View.VISIBLE);
                holder.ivTeacherSendMsg
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                personAct.sendMessage();
                            }
                        });
            }
            holder.tvTeacherName.setText(teacherEntity.getName());
            // An empty class name hides the class line. The else branch sets text but does not
            // make the line visible again.
            if(Utils.isEmptyString(teacherEntity.getCname())){
            	holder.tvTeacherClass.setVisibility(View.GONE);
            }else{
            	holder.tvTeacherClass.setText(teacherEntity.getCname());
            }
            holder.tvTeacherPhoneNum.setText(teacherEntity.getMobile());
            // Both the phone icon and the number call the same mobile through the activity.
            holder.ivTeacherPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    personAct.callTelephone(teacherEntity.getMobile());
                }
            });
            holder.tvTeacherPhoneNum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    personAct.callTelephone(teacherEntity.getMobile());
                }
            });
            String headUrl = teacherEntity.getHurl();

            imageLoader.displayImage(headUrl, holder.ivTeacherHead);
        }
    }

    /**
     * 下边操作栏显示
     * 
     * @param position
     * @param holder
     * @param cnum
     * @param czan
     * @param sb
     */
    private void setOperaterBar(int position, ViewHolder holder, int cnum,
            int czan, StringBuffer sb) {
        // Chooses among four layouts by the counts: likes with comments, likes only, comments
        // only, or neither. The last two reset the like icon, because setZan runs only when there
        // are likes.
        if (cnum > 0 || czan > 0) {
            holder.layout_comments.setVisibility(View.VISIBLE);
            if (czan > 0 && cnum > 0) {
                holder.txt_like.setVisibility(View.VISIBLE);
                holder.like_icon.setVisibility(View.VISIBLE);
                holder.lv_comments.setVisibility(View.VISIBLE);
                setZan(position, holder, sb);
                // Drops the trailing comma. For example, "Ann,Bo," becomes "Ann,Bo". With one
                // character or none, the app user's name is used, but only when it contains no '['
                // and the role is 1 to 4.
                if (sb.length() > 1) {
                    holder.txt_like.setText(sb.subSequence(0, sb.length() - 1));
                } else {
                	if (ObbelorApplication.user_name.indexOf(String.valueOf('['))==-1){
						if (ObbelorApplication.get_role.equals("1")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}else if (ObbelorApplication.get_role.equals("2")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}else if (ObbelorApplication.get_role.equals("3")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}else if (ObbelorApplication.get_role.equals("4")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}
                	}
                }
                setCommentsList(position, holder);
                     
            } else if (czan > 0) {
                // Likes without comments hide the comment list, so a recycled row cannot keep old
                // comments.
                holder.txt_like.setVisibility(View.VISIBLE);
                holder.like_icon.setVisibility(View.VISIBLE);
                setZan(position, holder, sb);
                if (sb.length() > 1) {
                    holder.txt_like.setText(sb.toString().substring(0,
                            sb.length() - 1));
                } else {
                	if (ObbelorApplication.user_name.indexOf(String.valueOf('['))==-1){
						if (ObbelorApplication.get_role.equals("1")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}else if (ObbelorApplication.get_role.equals("2")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}else if (ObbelorApplication.get_role.equals("3")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}else if (ObbelorApplication.get_role.equals("4")){
							holder.txt_like.setText(ObbelorApplication.user_name);
						}
                	}
                }
                // The comment list is only hidden; its old adapter stays attached until
                // setCommentsList runs again.
                holder.lv_comments.setVisibility(View.GONE);
            } else if (cnum > 0) {
                holder.txt_like.setVisibility(View.GONE);
                holder.like_icon.setVisibility(View.GONE);
                holder.lv_comments.setVisibility(View.VISIBLE);
                holder.iv_like.setBackgroundResource(R.drawable.like);
                setCommentsList(position, holder);
            } else {
                // Positive counts leave no case for this branch; it resets the same controls as
                // the outer else.
                holder.txt_like.setVisibility(View.GONE);
                holder.like_icon.setVisibility(View.GONE);
                holder.lv_comments.setVisibility(View.GONE);
                holder.iv_like.setBackgroundResource(R.drawable.like);
            }
        } else {
            holder.txt_like.setVisibility(View.GONE);
            holder.like_icon.setVisibility(View.GONE);
            holder.lv_comments.setVisibility(View.GONE);
            holder.layout_comments.setVisibility(View.GONE);
            holder.iv_like.setBackgroundResource(R.drawable.like);
        }
    }
    /**
     * 初始化显示参数
     * 
     * @param convertView
     * @return
     */
    private ViewHolder setHolder(View convertView) {
        // Looks up every view once per inflated row. getView keeps the holder in the view's tag
        // and reuses it on recycle.
        ViewHolder holder = new ViewHolder();
        holder.rlBabyItem = (RelativeLayout) convertView
                .findViewById(R.id.rl_baby_head);
        holder.ivBabyTitlePage = (ImageView) convertView
                .findViewById(R.id.iv_title_page);
        holder.ivBabyHead = (ImageView) convertView.findViewById(R.id.iv_baby_head);
        holder.tvBabyAge = (TextView) convertView.findViewById(R.id.tv_baby_age);
        holder.rlListItem = (LinearLayout) convertView
                .findViewById(R.id.rl_list_item);
        holder.ivItemHead = (ImageView) convertView.findViewById(R.id.iv_head);
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tvReceiverLabel = (TextView) convertView.findViewById(R.id.tv_label);
		// For user mold 2 the receiver label starts hidden; getView's GrowupActivity tail shows it
		// again for ptype 0 records.
		if (ObbelorApplication.UserMold==2)
		holder.tvReceiverLabel.setVisibility(View.GONE);
        holder.llReceiver = (LinearLayout) convertView.findViewById(R.id.ll_receiver);
        holder.tvReceiver = (TextView) convertView.findViewById(R.id.tv_receiver);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tvInfoContent = (TextView) convertView
                .findViewById(R.id.tv_info_content);
        holder.allcontent=(TextView) convertView.findViewById(R.id.allcontent);
        holder.gvInfoPictures = (GridView) convertView
                .findViewById(R.id.gv_info_pictures);
        holder.ivInfoPicture = (ImageView) convertView
                .findViewById(R.id.iv_info_picture);
		holder.ivOption = (ImageView) convertView.findViewById(R.id.iv_option);
        holder.layout_comments = (LinearLayout) convertView
                .findViewById(R.id.layout_comments);
        holder.lv_comments = (ListView) convertView.findViewById(R.id.lv_comments);
        holder.txt_like = (TextView) convertView.findViewById(R.id.txt_like_a);
        holder.like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
        holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like_o);
        holder.img_video_play=(ImageView) convertView.findViewById(R.id.img_video_play);
        holder.rlTeacherLayout = (RelativeLayout) convertView
                .findViewById(R.id.rl_top);
        holder.ivTeacherHead = (ImageView) convertView.findViewById(R.id.iv_teacher_head);
        holder.tvTeacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
        holder.tvTeacherClass = (TextView) convertView.findViewById(R.id.tv_class);
        holder.ivTeacherPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
        holder.tvTeacherPhoneNum = (TextView) convertView.findViewById(R.id.tv_phone_num);
        holder.ivTeacherSendMsg = (Button) convertView.findViewById(R.id.iv_send_msg);
        holder.record_play_layout=(RelativeLayout) convertView.findViewById(R.id.record_play_layout);
        holder.img_video_play=(ImageView) convertView.findViewById(R.id.img_video_play);
        holder.img_kuang=(ImageView) convertView.findViewById(R.id.img_kuang);
        holder.txt_attach_time=(TextView) convertView.findViewById(R.id.txt_attach_time);
        holder.rl_info_pictures=(RelativeLayout) convertView.findViewById(R.id.rl_info_pictures);
        holder.img_uploaded=(ImageView) convertView.findViewById(R.id.img_uploaded);
        holder.txt_only_attach_time=(TextView) convertView.findViewById(R.id.txt_only_attach_time);
        holder.only_record_play_layout=(RelativeLayout) convertView.findViewById(R.id.only_record_play_layout);
        holder.tv_upload_detail=(TextView) convertView.findViewById(R.id.tv_upload_detail);
        holder.like_layout=(LinearLayout) convertView.findViewById(R.id.like_layout);
        holder.comments_layout=(LinearLayout) convertView.findViewById(R.id.comments_layout);
        holder.option_layout=(LinearLayout) convertView.findViewById(R.id.option_layout);
        holder.divline=convertView.findViewById(R.id.iv_divline1);
        holder.uploaded_layout=(RelativeLayout) convertView.findViewById(R.id.uploaded_layout);
        holder.iv_info_picture11=(RelativeLayout) convertView.findViewById(R.id.iv_info_picture11);
        holder.group_delete_layout=(RelativeLayout) convertView.findViewById(R.id.group_delete_layout);
        holder.img_group_delete=(ImageView)convertView.findViewById(R.id.img_group_delete);
        holder.delete_layout=(LinearLayout) convertView.findViewById(R.id.delete_layout);
        return holder;
    }

    /**
     * 设置评论的内容
     * @param position
     * @param holder
     */
    private void setCommentsList(final int position, ViewHolder holder) {
    	// A null comment list leaves the previous adapter and height in place.
    	if (mRecordList.get(position).getCommentList()!=null ) {
    		GrowupCommentsAdatpter adapter = new GrowupCommentsAdatpter(
                mRecordList.get(position).getCommentList(),mContext);
            holder.lv_comments.setAdapter(adapter);
            // The inner ListView sits inside a list row, so its height is fixed to the sum of its
            // items. Otherwise it would show only part of them.
            int totalHeight = 0;
            int j = adapter.getCount();
            for (int i = 0; i < j; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = adapter.getView(i, null, holder.lv_comments);
                if (null != listItem) {
                    // measure(0, 0) uses UNSPECIFIED for both sides, so each row reports its
                    // natural height.
                    listItem.measure(0, 0); // 计算子项View的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
            }

            // For example, 3 rows of 40px with a 1px divider give 120 + 2 = 122px.
            ViewGroup.LayoutParams pa = holder.lv_comments.getLayoutParams();
            pa.height = (totalHeight + (holder.lv_comments
                    .getDividerHeight() * (adapter.getCount() - 1)));
            holder.lv_comments.setLayoutParams(pa);
    	}
        
    }
    /**
     * Appends every liker's name followed by a comma. It marks the row liked when an entry matches
     * both the app's uid and ptype, and stores 1 or 0 in the like icon's tag for the like click.
     */
    private void setZan(int position, ViewHolder holder, StringBuffer sb) {
        Boolean bHasLike = false;
        if (null == mRecordList.get(position)
                || null == mRecordList.get(position).getZanList()) {
        } else {
            for (ZanEntity entity : mRecordList.get(position).getZanList()) {
                sb.append(entity.getSname()).append(",");
                if (entity.getUid() == ObbelorApplication.uid
                        && entity.getPtype() == ObbelorApplication.ptype) {
                    bHasLike = true;
                }
            }
        }
        if (bHasLike) {
            holder.iv_like.setBackgroundResource(R.drawable.like_down);
            holder.iv_like.setTag(1);
        } else {
            holder.iv_like.setBackgroundResource(R.drawable.like);
            holder.iv_like.setTag(0);
        }
    }
    /**
     * Replaces the header flag, header entity and list without a refresh, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDataSet(ListView listView,
            boolean isLookBabyRecord, Object object,
            List<GrowthRecordEntity> aDataSet) {
        mIsLookBabyRecord = isLookBabyRecord;
        mObj = object;
        mRecordList = aDataSet;
    }

    /**
     * Sends the like request on a new thread and replies to handler: 4 with the index in obj on
     * success, -4 on failure or JSON error, DISCONNECT when offline. The same request serves for
     * like and un-like; handler decides which by checking the list.
     */
    private void setLikeOperate(final int position) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					if (!PortraitBaseActivity.isNetConnect(mContext)) {
						msg.what = Properties.DISCONNECT;
					} else {
						Boolean b = sendLikeOperate(position);
						if (b) {
							msg.what = 4;
							msg.obj = position;
						} else {
							msg.what = -4;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = -4;
				} finally {
					// In finally, so exactly one reply is sent even when JSON parsing fails.
					handler.sendMessageDelayed(msg, 100);
				}
				
			}

			private Boolean sendLikeOperate(int position)
					throws JSONException {
				ObbelorGet2Api obbelor = new ObbelorGet2ApiImpl();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token",
						((PortraitBaseActivity) mContext).token));
				// ptype 代表当前身份
				String ptype = "";
				// The identity type is "0" for user mold 2 with a role other than "0". Otherwise
				// it comes from the "isSelectIdentity" preference, default 1.
				if (ObbelorApplication.UserMold == 2) {
					if (!"0".equals(ObbelorApplication.get_role)) {
						ptype = "0";
					} else {
						ptype = ((PortraitBaseActivity) mContext).preferences
								.getInt("isSelectIdentity", 1) + "";
					}
				} else {
					ptype = ((PortraitBaseActivity) mContext).preferences
							.getInt("isSelectIdentity", 1) + "";
				}
				params.add(new BasicNameValuePair("ptype", ptype));
				params.add(new BasicNameValuePair("nid", mRecordList.get(
						position).getNid()
						+ ""));
				// The sender uid comes first, then the receiver uids. For example, sender 7 with
				// receivers "8,9" gives "7,8,9".
				String uids = mRecordList.get(position).getUid() + ","
						+ mRecordList.get(position).getReceiveruids();
				params.add(new BasicNameValuePair("uids", uids));
				Boolean b = obbelor.operateZan(params);
				return b;
			}
		}).start();
    }
    
    /**
     * Fetches the share description for the record's nid on a new thread. On success it stores
     * sharePosion and shareDESC before sending 4, which opens the operate popup.
     */
    private void setShareOperate(final int position) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					if (!PortraitBaseActivity.isNetConnect(mContext)) {
						msg.what = Properties.DISCONNECT;
					} else {
						// A null or empty description counts as failure and sends -4.
						String b = sendShareOperate(position);
						if (!Utils.isEmptyString(b)) {
							msg.what = 4;
							sharePosion=position;
							shareDESC=b;
						} else {
							msg.what = -4;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = -4;
				} finally {
					sharehandler.sendMessage(msg);
				}
			}

			private String sendShareOperate(int position)
					throws JSONException {
				ObbelorGet2Api obbelor = new ObbelorGet2ApiImpl();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token",
						((PortraitBaseActivity) mContext).token));
				params.add(new BasicNameValuePair("nid", mRecordList.get(
						position).getNid()
						+ ""));
				String b = obbelor.getShareGroupByNID(params);
				return b;
			}
		}).start();
    }
    /**
     * Runs on the calling thread. Online, it stores sharePosion and sends 9 so sharehandler shows
     * the delete popup; offline, it sends DISCONNECT.
     */
    private void setDeleteOperate(final int position) throws JSONException {
		Message msg = Message.obtain();
		try {
			if (!PortraitBaseActivity.isNetConnect(mContext)) {
				msg.what = Properties.DISCONNECT;
			} else {
				msg.what = 9;
				sharePosion = position;
			} 
		} finally {
			sharehandler.sendMessage(msg);
		}
	}
    /**
     * Like setAttachByType, but for records read from the device. No downloads start here, and the
     * grid adapter receives the whole record instead of its nid.
     */
    private void setLocalAttachByType(final ViewHolder holder,GrowthRecordEntity recordEntity, int position) {
        int pic_size = 0;
        // The picture branches need the first URL to be non-empty, so an array holding one empty
        // string counts as no pictures.
        if (recordEntity.getExpandEntity() != null && recordEntity.getExpandEntity().getUrlArr() != null&&!Utils.isEmptyString(recordEntity.getExpandEntity().getUrlArr()[0])) {
        	holder.img_video_play.setVisibility(View.GONE);
        	pic_size = recordEntity.getExpandEntity().getUrlArr().length;
            if(pic_size == 1) {
		        holder.gvInfoPictures.setVisibility(View.GONE);
		        holder.ivInfoPicture.setVisibility(View.VISIBLE);
		        holder.img_video_play.setVisibility(View.GONE);
		        holder.only_record_play_layout.setVisibility(View.GONE);
		        if (recordEntity.getExpandEntity().audioEntity != null) {		        	
		        	holder.record_play_layout.setVisibility(View.VISIBLE);
		        	 holder.txt_attach_time.setText(recordEntity.getExpandEntity().audioEntity.audio_length + "”");
		        	 if (isPlayingPosition == position){
		        		 ImageView im1=((ImageView)holder.record_play_layout.getChildAt(1));
		        		 im1.setImageResource(R.drawable.stop);
		        	}else{
		        		((ImageView)holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.play_send);
		        	}
		        }else{
		        	holder.record_play_layout.setVisibility(View.GONE);
		        }
		        String picUrl = recordEntity.getExpandEntity().getUrlArr()[0];
				if (!picUrl.startsWith("http") && !picUrl.startsWith("assets")){
					picUrl = "file://" + picUrl;		
                }
				imageLoader.displayImage(picUrl,
		  				  holder.ivInfoPicture);
            } else {
                holder.gvInfoPictures.setVisibility(View.VISIBLE);
                holder.ivInfoPicture.setVisibility(View.GONE);
                holder.record_play_layout.setVisibility(View.GONE);
                holder.only_record_play_layout.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.GONE);
                GrowupPicsGridAdapter gridAdapter = new GrowupPicsGridAdapter(
                        mContext, recordEntity.getExpandEntity(), recordEntity);
                holder.gvInfoPictures.setAdapter(gridAdapter);
            }
        } else {        	
             // The video branch loads the thumbnail only when one is set, then refreshes the list.
             if (recordEntity.getExpandEntity() != null&&recordEntity.getExpandEntity().videoEntity != null) {
            	 holder.record_play_layout.setVisibility(View.GONE);
                 holder.only_record_play_layout.setVisibility(View.GONE);	        	 
                 holder.gvInfoPictures.setVisibility(View.GONE);
                 holder.img_video_play.setVisibility(View.VISIBLE);
                 if (!Utils.isEmptyString(recordEntity.getExpandEntity().videoEntity.video_pic)){
                	 String picUrl= recordEntity.getExpandEntity().videoEntity.video_pic;
                	 if (!picUrl.startsWith("http") && !picUrl.startsWith("assets")){
                		picUrl = "file://" + picUrl;		
                     }
                	 if (picUrl != null) {
              			  imageLoader.displayImage(picUrl,
    				  				  holder.ivInfoPicture);
          	  			notifyDataSetChanged();
          	  		}     	            	             	  			
                 }

            }else if (recordEntity.getExpandEntity().audioEntity != null ){
           	     holder.ivInfoPicture.setVisibility(View.GONE);
           	     holder.img_video_play.setVisibility(View.GONE);
           	     holder.record_play_layout.setVisibility(View.GONE);
           	     holder.only_record_play_layout.setVisibility(View.VISIBLE);
           	     holder.txt_only_attach_time.setText(recordEntity.getExpandEntity().audioEntity.audio_length+ "”");
           	     holder.gvInfoPictures.setVisibility(View.GONE);
           	     // Voice-only local rows show the play drawable when idle, where server rows show
           	     // play_send.
           	     if (isPlayingPosition == position){
		        		RelativeLayout rl=(RelativeLayout)holder.only_record_play_layout.getChildAt(0);
		        		ImageView im1=((ImageView)rl.getChildAt(1));
		        		 im1.setImageResource(R.drawable.stop);
		        	}else{
		              RelativeLayout rl=(RelativeLayout)holder.only_record_play_layout.getChildAt(0);
		        	  ((ImageView)rl.getChildAt(1)).setImageResource(R.drawable.play);
		        	}
            } else {
                holder.ivInfoPicture.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.GONE);
                holder.record_play_layout.setVisibility(View.GONE);
                holder.gvInfoPictures.setVisibility(View.GONE);
                holder.only_record_play_layout.setVisibility(View.GONE);
            }
        }
    }
    
	/**
	 * Online, it reads the pending upload for this user and uuid from the database, queues it on
	 * GrowupActivity.pm, stores the record's status and asks the upload service to refresh by
	 * broadcast. Offline, it shows a toast. Any exception, including from the GrowupActivity cast,
	 * is printed and swallowed.
	 */
	private void sendMessage(int position){
    	try {
			if (PortraitBaseActivity.isNetConnect(mContext)) {
				
				GrowthRecordUploadEntity uploadEntity=((PortraitBaseActivity)mContext).dbHelper.getGrowthUpload(""+ObbelorApplication.uid, mRecordList.get(position).localData_uuid);
				GrowupActivity mContext=(GrowupActivity) this.mContext;					
				GrowupActivity.pm.put(uploadEntity);
				((PortraitBaseActivity)GrowupAdapter.this.mContext).dbHelper.updateGrowthUploadEntityByUpStatus(mRecordList.get(position).upload_status, mRecordList.get(position).localData_uuid, ""+ObbelorApplication.uid,mRecordList.get(position).schoold,mRecordList.get(position).classid);
				Intent intent=new Intent();
				intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
				GrowupAdapter.this.mContext.sendBroadcast(intent);
			}else {// 无网络
				Toast.makeText(mContext, mContext.getString(R.string.common_connect_fail), Toast.LENGTH_LONG).show();
			}
    	} catch (NullPointerException excp){
    	    excp.printStackTrace();
    	} catch (Exception excp){
    	    excp.printStackTrace();
    	}
    }

    private void sendMessageStatus(final int position) {
    	// Status 2 is set before the network checks, so it stays 2 even when the offline branch
    	// stops the resend.
    	mRecordList.get(position).upload_status=2;
		// Decides by the wifi-only setting. If set and only mobile data is up, a dialog asks
		// first; if set and on wifi, it sends. If no network is up, it toasts. If the setting is
		// off and a network is up, it sends.
		if (ObbelorApplication.isSetUploadWifi==true && !PortraitBaseActivity.isWifiNetConnect(mContext)&& PortraitBaseActivity.isNetConnect(mContext)) {
            final Dialog dialog=Utils.showCustomDialog(mContext, mContext.getString(R.string.upload_wifi_tip));
			Button btnTopConfirm = (Button)dialog.findViewById(R.id.btn_common_top_confirm);
			Button btnBottomOk = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
			Button btnBottomCancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
			btnTopConfirm.setVisibility(View.GONE);
			btnBottomOk.setVisibility(View.VISIBLE);
			btnBottomOk.setText(R.string.upload_continue);
			btnBottomOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				sendMessage(position);
				
			}
		});

		btnBottomCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				notifyDataSetChanged();
			}
		});
		}else if (ObbelorApplication.isSetUploadWifi==true&& PortraitBaseActivity.isWifiNetConnect(mContext)){
			sendMessage(position);
		}else if (!PortraitBaseActivity.isNetConnect(mContext)) {
			// Also reached with wifi-only set and no network at all, since neither earlier test
			// passes.
			Toast.makeText(mContext, mContext.getString(R.string.common_connect_fail), Toast.LENGTH_LONG).show();
		}else if (ObbelorApplication.isSetUploadWifi==false){
			sendMessage(position);
		}
    	
    }  
	
	
	/**
	 * Loads the share targets once and reuses them. A new popup is shown only when none is showing
	 * and the host activity is alive.
	 */
	public void showOperatePopWindow() {
		if (shareList==null|| shareList.size()<1) {
            shareList = ShareUtils.getShareAppByCustom(mContext);
        }
		if ((operatePopupWindow == null || !operatePopupWindow.isShowing()) && activity != null && !activity.isFinishing()) {
			operatePopupWindow = new GrowupOperatePopupWindow(mContext, shareList,this,this);
			try {
				// Any failure to show, such as a missing root view, is swallowed and no popup
				// appears.
				operatePopupWindow.showAtLocation((View) activity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Reuses the popup built in the constructor. doOperate has already set its menu type.
	 */
	public void showDeletPopWindow() {
		if ((deletePopupWindow == null || !deletePopupWindow.isShowing()) && activity != null && !activity.isFinishing()) {
			try {
				deletePopupWindow.showAtLocation((View) activity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} catch (Exception e) {
			}
		}
	}

    /**
     * Views of one inflated row, kept in its tag. Fields not reset by a bind keep the values of
     * the last record shown in that view.
     */
    class ViewHolder {
        RelativeLayout rlBabyItem;
        ImageView ivBabyTitlePage;
        ImageView ivBabyHead;
        TextView tvBabyAge;
        LinearLayout rlListItem;
        ImageView ivItemHead;
        TextView tvName;
        ImageView img_kuang;
        TextView tvReceiverLabel;
        LinearLayout llReceiver;
        TextView tvReceiver;
        TextView tvTime;
        TextView tvInfoContent;
        TextView allcontent;
        GridView gvInfoPictures;
        ImageView ivInfoPicture;
        ImageView ivOption;
        ImageView img_video_play;
        LinearLayout layout_comments;
        ListView lv_comments;
        TextView txt_like;
        ImageView like_icon;
        RelativeLayout only_record_play_layout;
        RelativeLayout iv_info_picture11;
        TextView txt_only_attach_time;
        ImageView iv_like;
        LinearLayout comments_layout;
        LinearLayout like_layout;
        RelativeLayout rlTeacherLayout;
        ImageView ivTeacherHead;
        TextView tvTeacherName;
        TextView tvTeacherClass;
        ImageView ivTeacherPhone;
        TextView tvTeacherPhoneNum;
        Button ivTeacherSendMsg;
        RelativeLayout record_play_layout;
        RelativeLayout rl_info_pictures;
        /**
         * The uid of the sender of the record last bound into this view.
         */
        String uid;
        TextView txt_attach_time;
        ImageView img_uploaded;
        ImageView img_group_delete;
        TextView tv_upload_detail;
        LinearLayout delete_layout;
        RelativeLayout group_delete_layout;
        LinearLayout option_layout;
        RelativeLayout uploaded_layout;
        View divline;
    }





    /**
     * 22dp in pixels, set in the constructor.
     */
    int yOffset = 0;
    /**
     * Index of the record the share or delete popup acts on, -1 until setShareOperate or
     * setDeleteOperate first runs.
     */
    int sharePosion=-1;
    int display_Width = 0, display_height = 0;
    /**
     * Share text returned by the server for sharePosion. It is appended to the shared and copied
     * text.
     */
    String shareDESC;

    
    /**
     * Receives like replies and the download notice on the thread that built the adapter. Code 4
     * updates the liked record in memory and in the database.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -4:
                    ((PortraitBaseActivity) mContext)
                            .show_net_prompt(mContext
                                    .getString(R.string.operate_fail));
                    break;
                case Properties.DISCONNECT:
                    ((PortraitBaseActivity) mContext)
                            .show_net_prompt(mContext
                                    .getString(R.string.common_connect_fail));
                    break;
                // obj holds the record index sent by setLikeOperate.
                case 4: {
					int position = (Integer) msg.obj;					
					int count = mRecordList.get(position).getZanList().size();
					List<ZanEntity> zl = mRecordList.get(position).getZanList();
					Boolean bHas = false;
					int ptype = ObbelorApplication.ptype;
					// The loop stops at the first match, so removing from the list during
					// iteration never reads past the shrunken size.
					for (int i = 0; i < count; i++) {
						if (zl.get(i).getUid() == ObbelorApplication.uid
								&& zl.get(i).getPtype() == ptype) {
							mRecordList.get(position).getZanList().remove(i);
							mRecordList.get(position).setZnum(
									mRecordList.get(position).getZnum() - 1);
							// zanids holds "uid-ptype" pairs joined by commas, assumed in the same
							// order as the zan list. For example, "3-1,7-0" with i=1 drops ",7-0"
							// to give "3-1", and i=0 drops "3-1," to give "7-0".
							String[] zanids=mRecordList.get(position).getZanids().split(",");
							if (zanids.length==1){
								mRecordList.get(position).setZanids("");
							}else{
								if (i==0){
									mRecordList.get(position).setZanids(mRecordList.get(position).getZanids()
											.replace(zanids[i]+",", ""));
								}else{
									mRecordList.get(position).setZanids(mRecordList.get(position).getZanids()
											.replace(","+zanids[i], ""));
								}
							}
							
							bHas = true;
							break;
						} else {
							continue;
						}
					}
					// With no match, the user's like is added, using the role to pick the display
					// name. Role "0" uses the "Nname" preference; roles 1 to 4 use the app user
					// name.
					if (!bHas) {
						final ZanEntity zanEntity = new ZanEntity();
						zanEntity.setRecordid(mRecordList.get(position).getNid());
						
							if (ObbelorApplication.get_role.equals("0")) {
								zanEntity.setSname(preferences.getString(
										"Nname", "name"));
							} else if (ObbelorApplication.get_role
									.equals("1")) {
								zanEntity
										.setSname(ObbelorApplication.user_name);
							} else if (ObbelorApplication.get_role
									.equals("2")) {
								zanEntity
										.setSname(ObbelorApplication.user_name);
							}else if (ObbelorApplication.get_role.equals("3")){
								zanEntity.setSname(ObbelorApplication.user_name);
							}else if (ObbelorApplication.get_role.equals("4")){
								zanEntity.setSname(ObbelorApplication.user_name);
							}
						
						zanEntity.setPtype(ptype);
						zanEntity.setUid(ObbelorApplication.uid);	
						mRecordList.get(position).setZnum(
								mRecordList.get(position).getZnum() + 1);
						mRecordList.get(position).getZanList().add(zanEntity);
						// A count of 1 after adding means no comma is needed. For example, an
						// empty zanids becomes "7-0", while "3-1" becomes "3-1,7-0".
						StringBuffer zanidSb = new StringBuffer();
						if (mRecordList.get(position).getZnum()==1){
							zanidSb.append(zanEntity.getUid()+"-"+zanEntity.getPtype());
						}else{
							zanidSb.append(","+zanEntity.getUid()+"-"+zanEntity.getPtype());
						}
						mRecordList.get(position).setZanids(mRecordList.get(position).getZanids()+zanidSb.toString());
					}
					// Saves the changed record so the new like state survives a reload from the
					// database.
					GrowthRecordDao growthRecordDao = new GrowthRecordDao(((PortraitBaseActivity) mContext).dbHelper);
					growthRecordDao.updateGrowthRecord(0
							, ObbelorApplication.uid + "", mRecordList.get(position));
					GrowupAdapter.this.notifyDataSetChanged(); 
				}
                	break;
                default:
                    break;

            }
            // Runs after every message; its result is not kept.
            preferences.getString("Nname", "name");
        }
    };

    /**
     * Turns background replies into UI: 4 shows the share popup and 9 the delete popup, while -4
     * and DISCONNECT prompt. Upload callbacks are also posted through it.
     */
    @SuppressLint("HandlerLeak")
    Handler sharehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -4:
                    ((PortraitBaseActivity) mContext)
                            .show_net_prompt(mContext
                                    .getString(R.string.operate_fail));
                    break;
                case Properties.DISCONNECT:
                    ((PortraitBaseActivity) mContext)
                            .show_net_prompt(mContext
                                    .getString(R.string.common_connect_fail));
                    break;
                case 4:
                { 
					showOperatePopWindow();
				}
                	break;
                case 9:
                { 
				 	showDeletPopWindow();
				}
                	break;
                default:
                    break;

            }
        }
    };

	/**
	 * Binds the delete tap. It picks the popup menu type, 2 for roles 3 and 4, 0 for the user's
	 * own record and 1 otherwise, then queues the delete popup for this record.
	 */
	private void doOperate(ViewHolder holder,final GrowthRecordEntity recordEntity,final int position) {
		holder.delete_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String role = ObbelorApplication.get_role;
				// For other roles, a null record leaves the menu type from the previous tap.
				if("3".equals(role) ||
						"4".equals(role)){
					deletePopupWindow.setMenuType(2);
				}else {
					if (recordEntity!=null) {
						UserEntity user = recordEntity.getUser();
						String uid = user.getUid();
						if(uid!=null && uid.equals(""+ObbelorApplication.uid)){
							deletePopupWindow.setMenuType(0);
						}else {
							deletePopupWindow.setMenuType(1);
						}
					}
				}
				// Passes the sharePosion stored by the previous share or delete, not this row's
				// index.
				Listener.getInstance().OnReturnPrivateListener(
						mIsNotGrowthRecord ? sharePosion-1 : sharePosion, 2, null);
				try {
					// Converts the adapter position to the record index before setDeleteOperate
					// stores it as sharePosion.
					setDeleteOperate(mIsNotGrowthRecord ? position-1 : position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
			}			
		});
	}

	/*
	 * 屏蔽记录处理
	 */
    private void doShield(final GrowthRecordEntity gen){
		// Hides the record on the server. On result 0 it removes the record from the list and
		// refreshes; on other results it shows the server's message. A failed request only closes
		// the loading dialog.
		if (mContext !=null && mContext instanceof GrowupActivity) {
			((GrowupActivity) mContext).showLoadingDialog("");
		}
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.put("Token", ObbelorApplication.token);
    	params.put("nid", gen.getNid()+"");
    	params=HttpHelper.addCommParams(HttpConstants.SHIELD_GROUWN_INFO,params);
    	// The loopj client calls these handlers on the thread that posted, so the list can be
    	// edited in onSuccess.
    	client.post(HttpConstants.GET_API+HttpConstants.SHIELD_GROUWN_INFO, params, new TextHttpResponseHandler() {

			// Casts mContext to GrowupActivity without a check; the only caller invokes doShield
			// just under that host.
			@Override
			public void onFinish() {
				((GrowupActivity) mContext).dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable t) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				Log.e("dev_屏蔽", ""+responseBody);
				JSONObject obj;
				try {
					obj = new JSONObject(responseBody);
					// A reply without "result" or with bad JSON leaves the list unchanged.
					if (obj.has("result")){
						int result = obj.getInt("result");
						if (result == 0){
							mRecordList.remove(gen);
							notifyDataSetChanged();
						}else{
							if (obj.has("message")){
								String message = obj.getString("message");
								Toast.makeText(mContext, ""+message, Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
    }

	/**
	 * Both popups are dismissed first, whichever one sent the id.
	 */
	@Override
	public void actionClick(int acitonId) {
		if( operatePopupWindow != null){
			operatePopupWindow.dismiss();
		}
		if (deletePopupWindow != null) {
			deletePopupWindow.dismiss();
		}
		
		if (acitonId == Properties.ACTION_DELETE) {
			// Forcing this to true makes later taps subtract one from their position until the
			// next getView resets it.
			mIsNotGrowthRecord = true;
			Listener.getInstance().OnReturnPrivateListener(
					mIsNotGrowthRecord ? sharePosion-1 : sharePosion, 2, null);
			if (GrowupAdapter.this.mContext instanceof GrowupActivity) {
				final GrowupActivity growup = (GrowupActivity)GrowupAdapter.this.mContext;
				final AlertDialog dialog=Utils.showCustomDialog(
						mContext, mContext.getString(R.string.delete_title));					
				Button btnTopConfirm = (Button)dialog.findViewById(R.id.btn_common_top_confirm);
				Button btnBottomOk = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
				Button btnBottomCancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
				btnBottomOk.setText(R.string.delete_yes);
				btnTopConfirm.setVisibility(View.GONE);
				btnBottomOk.setVisibility(View.VISIBLE);
				
				btnBottomOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// Checks the list and index before deleting. A local record also sets
						// delete_variable, so the next upload progress report stops its upload.
						if (mRecordList!=null && mRecordList.size()>0&& sharePosion>-1 
								&& mRecordList.get(sharePosion)!=null ) {
							GrowthRecordEntity gen = mRecordList.get(sharePosion);
							growup.deleteOrRevokeGrowupRecord(gen);
							// Set only when a local record is deleted, so the next upload progress
							// report stops that upload.
							if (gen.localData) {
								delete_variable=1;
							}
						}
						
					}
				});
				
				btnBottomCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();	
						notifyDataSetChanged();
					}
				});
			}
		}else if(acitonId == Properties.ACTION_CANCEL || acitonId == Properties.ACTION_LIKE || acitonId == Properties.ACTION_COMMENT){
			
		}else if(acitonId == Properties.ACTION_SHIELD){
			mIsNotGrowthRecord = true;
			Listener.getInstance().OnReturnPrivateListener(
					mIsNotGrowthRecord ? sharePosion-1 : sharePosion, 2, null);
			if (GrowupAdapter.this.mContext instanceof GrowupActivity) {
				final AlertDialog dialog=Utils.showCustomDialog(
						mContext, mContext.getString(R.string.shield_title));					
				Button btnTopConfirm = (Button)dialog.findViewById(R.id.btn_common_top_confirm);
				Button btnBottomOk = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
				Button btnBottomCancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
				btnBottomOk.setText(R.string.shield);
				btnTopConfirm.setVisibility(View.GONE);
				btnBottomOk.setVisibility(View.VISIBLE);
				
				btnBottomOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// The record is fetched before the checks, so a sharePosion of -1 throws
						// before they run.
						GrowthRecordEntity gen = mRecordList.get(sharePosion);
						if (mRecordList!=null && mRecordList.size()>0&& gen!=null && sharePosion>-1 ) {
							doShield(gen);
						}
					}
				});
				
				btnBottomCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();	
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Opens the chosen share target with an explicit component. A missing app, other than copy
	 * link, gets an install toast instead. Image targets attach ImageLoader's cached copies of the
	 * record's pictures.
	 */
	@Override
	public void actionItemClick(final Object obj) {
		operatePopupWindow.dismiss();
		final ShareEntity shareEntity = (ShareEntity) obj;
		boolean havaPic = false;
		Intent intent = new Intent();

		// The WeChat names get their own client toast; others name the missing app.
		if (!ShareUtils.checkAppExist(mContext, shareEntity.pName) && !shareEntity.name.equals(Properties.COPY_LINK)) {
			if (shareEntity.name.equals(Properties.WEIXIN_FRIEND) || shareEntity.name.equals(Properties.WEIXIN_TIMELINE)) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.weChat_client), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,mContext.getResources().getString(R.string.install) + shareEntity.name + mContext.getResources().getString(R.string.client),Toast.LENGTH_SHORT).show();
			}
		} else {
			
			final GrowthRecordEntity growthRecordEntity = mRecordList.get(sharePosion);
		
			Uri uri = null;
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			File cacheFile;
			
			if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().getUrlArr() != null && growthRecordEntity.getExpandEntity().getUrlArr().length > 0&& !Utils.isEmptyString(growthRecordEntity.getExpandEntity().getUrlArr()[0])) {
				havaPic = true;
			}
			int length = havaPic ? growthRecordEntity.getExpandEntity().getUrlArr().length : 0;
			if (havaPic) {
				String pic[] = mRecordList.get(sharePosion).getExpandEntity().getUrlArr();
				for (int i = 0; i < length; i++) {
					// Only pictures already in ImageLoader's disk cache are attached. For example,
					// 3 URLs with 2 cached attach 2 files.
					cacheFile = imageLoader.getDiscCache().get(pic[i]);
					if (cacheFile.exists()) {
						uri = Uri.fromFile(cacheFile);
						uriList.add(uri);
					}
				}
			}
			// Text-only targets get a plain text send; the link reaches them through EXTRA_TEXT
			// below.
			if (shareEntity.name.equals(mContext.getString(R.string.wechat_friends))) {
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
			} else if (shareEntity.name
					.equals(mContext.getString(R.string.wechat_moments))) {

				// Moments needs at least one picture in the record and in the cache, or it toasts
				// and stops.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				if (havaPic==false) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.weChat_photo_sharing),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (uriList.size() <= 0) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(R.string.sharing_failed),
								Toast.LENGTH_SHORT).show();
						return;
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uriList);
				}
			} else if (shareEntity.name.equals(mContext.getString(R.string.qqspace))||shareEntity.name.equals(mContext.getString(R.string.sina_Weibo))) {
				// Space and Weibo send images when the record has pictures, failing only if none
				// are cached. A record without pictures still sends its text.
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("image/*");
				if (havaPic) {
					if (uriList.size() <= 0) {
						Toast.makeText(mContext,mContext.getResources().getString(R.string.sharing_failed),Toast.LENGTH_SHORT).show();
						return;
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uriList);
				}
			}else if(shareEntity.name.equals(mContext.getString(R.string.mobile_phone_QQ))) {
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
			} else if (shareEntity.name.equals(mContext.getString(R.string.copy_link))) {
		       // Copy link puts the description, address label and share text on the clipboard,
		       // then returns before any intent starts.
		       Utils.copy(mContext.getString(R.string.share_desc)+mContext.getString(R.string.address)+shareDESC, mContext);
				  Toast.makeText(mContext,mContext.getResources().getString(R.string.copy_link), Toast.LENGTH_SHORT).show();
				return;
			}
		// Every intent that reaches here carries the same subject, title and text, built from the
		// description, address and shareDESC.
		intent.putExtra(Intent.EXTRA_SUBJECT,mContext.getString(R.string.share_my_record));
		intent.putExtra(Intent.EXTRA_TEXT,
				mContext.getString(R.string.share_desc)+ mContext.getString(R.string.address)+shareDESC);
		intent.putExtra(Intent.EXTRA_TITLE,
				mContext.getString(R.string.share_my_record));
		ComponentName comp = new ComponentName(shareEntity.pName,shareEntity.cName);
		intent.setComponent(comp);
		mContext.startActivity(intent);
		
		}
	}

	/**
	 * Part of the item-click interface; a click with a position does nothing here.
	 */
	@Override
	public void actionItemClick(Object obj, int position) {
	}
	
}
