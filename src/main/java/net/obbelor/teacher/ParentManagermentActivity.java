/*
 * Shows a teacher the parents of one class, split into those who have not installed the app and
 * those who have, and lets the teacher text each parent an install invitation or a password reset.
 * onCreate reads the class list from the local FinalDb first, so mClassId holds the first class
 * before getInstallList posts it to the server. A successful reply goes to initExpandList, which
 * rebuilds the two-group list and a fresh adapter every time. Picking another class in the title
 * popup calls actionItemClick, which updates mClassId and repeats the request.
 */
package net.obbelor.teacher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.common.AnimatedExpandableListView;
import net.obbelor.teacher.common.ParentManagerPopupWindow;
import net.obbelor.teacher.entities.ClassnameEntity;
import net.obbelor.teacher.entities.Install;
import net.obbelor.teacher.entities.ParentCommentList;
import net.obbelor.teacher.entities.UnInstall;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentManagermentActivity extends PortraitBaseActivity implements View.OnClickListener,
		CustomClickEvent.ItemClickListener {
	/**
	 * Its adapter, click listener and expanded groups are all replaced on each initExpandList
	 * call.
	 */
	private AnimatedExpandableListView listView;  
    private ExampleAdapter adapter;  
   
	private TextView mTitleText;
	private RelativeLayout mTop;
	private ImageView mTipImage;
	private ImageView mBackImg;
	private ParentManagerPopupWindow selectClassPopupWindow;
	private FinalDb db;
	/**
	 * Class sent as cid to the parent-list request; set from the first stored class, then from the
	 * popup choice, and null when the database holds no class.
	 */
	private String mClassId;
	private RelativeLayout mEmptyRelat;
	/**
	 * Always rebuilt as exactly two groups: index 0 holds parents without the app, index 1 parents
	 * with it.
	 */
	List<GroupItem> items = new ArrayList<GroupItem>();
	private List<ClassnameEntity> mClassList = new ArrayList<ClassnameEntity>();
	private ParentCommentList mParentCommentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_managerment);
		// The database must exist before initViewsValue, because getClassList reads classes from
		// it.
		db = FinalDb.create(this);
		initFindViews();
		initViewsEvent();
		// Runs after the views are found because getClassList writes the title and triangle views.
		initViewsValue();

	}

	private void initFindViews() {
		mTitleText = (TextView) findViewById(R.id.tvTitle);
		mTitleText.setBackgroundResource(R.drawable.navigation_selector);
		mBackImg = (ImageView) findViewById(R.id.ivBack);
		mTipImage = (ImageView) findViewById(R.id.ivTriangle);
		mTop = (RelativeLayout) findViewById(R.id.parent_manager_top);
		mEmptyRelat = (RelativeLayout) findViewById(R.id.empty_relat);

	}

	private void initViewsEvent() {
		mTitleText.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
	}

	private void initViewsValue() {
		// Must come first: getInstallList reads mClassId, which only getClassList sets.
		getClassList();
		getInstallList();
		
	}
	/**
	 * Parses the server reply's query object into mParentCommentList and turns it into
	 * GroupItem/ChildItem rows, marking each child with type 0 (uninstalled) or 1 (installed) so
	 * the adapter picks its label and button action.
	 */
	private void initExpandList(String ss){
		// A fresh list is made rather than clearing the old one, so the previous adapter's data is
		// left as it was.
		items = new ArrayList<GroupItem>();
		try {
			JSONObject jsonObject = new JSONObject(ss);
			Gson gson = new Gson();
			mParentCommentList = gson.fromJson(jsonObject.getJSONObject( "query" ).toString(),ParentCommentList.class);
		GroupItem uninstallitem = new GroupItem();
		uninstallitem.title = getString(R.string.no_install);
		for (int i = 0; i < mParentCommentList.getUninstalls().size(); i++) {
			UnInstall mUnInstall = mParentCommentList.getUninstalls().get(i);
			ChildItem child = new ChildItem();
			child.nameStr = mUnInstall.getName();
			child.mobieStr = mUnInstall.getMobile();
			child.uid = mUnInstall.getUid();
			child.type = 0;
			uninstallitem.items.add(child);
		}
		items.add(uninstallitem);
		GroupItem Installitem = new GroupItem();
		Installitem.title = getString(R.string.is_install);
		for (int i = 0; i < mParentCommentList.getInstalls().size(); i++) {

			Install mInstall = mParentCommentList.getInstalls().get(i);
			ChildItem child = new ChildItem();
			child.nameStr = mInstall.getName();
			child.mobieStr = mInstall.getMobile();
			child.uid = mInstall.getUid();
			// ltime is multiplied by 1000 on the assumption that it is in seconds; the 1000L
			// suffix makes the product a long, so 1500000000 gives 1500000000000 ms instead of
			// overflowing int.
			child.timeStr = DateUtils.getDateTime(mInstall.getLtime() * 1000L);
			child.type = 1;
			Installitem.items.add(child);
		}
		items.add(Installitem); 
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 adapter = new ExampleAdapter(this);  
		    adapter.setData(items);  
		    listView = (AnimatedExpandableListView) findViewById(R.id.listView);  
		    listView.setGroupIndicator(null);  
		    listView.setEmptyView(mEmptyRelat);  
		    listView.setAdapter(adapter);  
		    
		    // group 0 holds the uninstalled parents, group 1 the installed ones
		    if (mParentCommentList.getUninstalls().size() !=0) {
		    	 listView.expandGroupWithAnimation(0);  
			}
		    if (mParentCommentList.getInstalls().size() !=0) {
		    	 listView.expandGroupWithAnimation(1);  
			}
		    
		    // Toggle groups with animation on click
		    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
		      @Override
		      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {  
		        if (listView.isGroupExpanded(groupPosition)) {  
		          listView.collapseGroupWithAnimation(groupPosition);  
		        } else {  
		          listView.expandGroupWithAnimation(groupPosition);  
		        }  
		        // Returning true consumes the click, so the list's own toggle without animation
		        // does not also run and undo the animated one.
		        return true;  
		      }  
		    });  
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitle:
			showOrHideClassPopupWindow();
			break;
		case R.id.ivBack:
			finish();
			break;
		}
	}

	/**
	 * With the popup open, a click closes it. With exactly one class, nothing opens because there
	 * is nothing to switch to. With no classes, it reloads them from the database instead, which
	 * shows a toast if the database is still empty.
	 */
	public void showOrHideClassPopupWindow() {
		if (selectClassPopupWindow != null && selectClassPopupWindow.isShowing()) {
			selectClassPopupWindow.dismiss();
		} else {
			if (mClassList != null && mClassList.size() >= 1) {
				if (mClassList.size() == 1) {
					return;
				}
				selectClassPopupWindow = new ParentManagerPopupWindow(ParentManagermentActivity.this, mClassList, this);
				selectClassPopupWindow.showAsDropDown(mTop);
			} else {
				getClassList();
			}

		}

	}
	/**
	 * Loads every stored class and makes the first one current. With a single class the dropdown
	 * triangle is hidden, matching showOrHideClassPopupWindow, which then refuses to open.
	 */
	public void getClassList() {

		mClassList = db.findAll(ClassnameEntity.class);
		if (mClassList.size() == 0) {
			ObbelorApplication.showShortToast(R.string.no_class_please_login);
		} else {
			mClassId = mClassList.get(0).getCid();
			mTitleText.setText(mClassList.get(0).getCname());
			if (mClassList.size() == 1) {
				mTipImage.setVisibility(View.GONE);
			}
		}

	}
	
	private String getInstallApi() {
		return HttpConstants.GET_API + HttpConstants.GET_INSTALL_LIST_INFO;
	}
	private String sendResetApi() {
		return HttpConstants.GET_API + HttpConstants.SEND_RESET_MESSAGE_INFO;
	}
	private String sendImstallApi() {
		return HttpConstants.GET_API + HttpConstants.SEND_INSTALL_MESSAGE_INFO;
	}
	/**
	 * Asks the server for the current class's parents and passes the reply to initExpandList when
	 * result is 0; otherwise the server's message is toasted.
	 */
	private void getInstallList() {
		showLoadingDialog("");
		String token = ObbelorApplication.token;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", token);
		params.put("cid", mClassId);
		// The same URL is passed to addCommParams and used for the post, so the common parameters
		// are built for the endpoint actually called.
		params = HttpHelper.addCommParams(getInstallApi(), params);

		client.post(getInstallApi(), params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ObbelorApplication.showLog("onSuccess==" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getInt("result") == 0) {
						initExpandList(responseString);
					} else {
						ObbelorApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try block, so the loading dialog closes even when the reply
				// cannot be parsed.
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				dismissLoadingDialog();
			}

		});
	}
	
	/**
	 * Asks the server to send a password-reset text to the parent with this uid; used by rows of
	 * type 1.
	 */
	private void sendResetMessage(String uid) {
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", token);
		params.put("uid", uid);
		params = HttpHelper.addCommParams(sendResetApi(), params);

		client.post(sendResetApi(), params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ObbelorApplication.showLog("onSuccess==" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getInt("result") == 0) {
						ObbelorApplication.showShortToast(getString( R.string.sms_sent_success));
					} else {
						ObbelorApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				ObbelorApplication.showLog("onFailure==" + responseString);
				dismissLoadingDialog();
			}
		});
	}
	/**
	 * Asks the server to send an app-install invitation to the parent with this uid; used by rows
	 * of type 0.
	 */
	private void sendInstallMessage(String uid) {
		showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", token);
		params.put("uid", uid);
		params = HttpHelper.addCommParams(sendImstallApi(), params);

		client.post(sendImstallApi(), params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ObbelorApplication.showLog("onSuccess==" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getInt("result") == 0) {
						ObbelorApplication.showShortToast(getString( R.string.sms_sent_success));
					} else {
						ObbelorApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				ObbelorApplication.showLog("onFailure==" + responseString);
				dismissLoadingDialog();
			}
		});
	}
	  

	  /**
	   * Serves the two groups to the animated list and builds each child row from its ChildItem;
	   * the row's button calls back into the activity's send methods.
	   */
	  private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {  
	    private LayoutInflater inflater;  
	   
	    private List<GroupItem> items;  
	  
	    public ExampleAdapter(Context context) {  
	      inflater = LayoutInflater.from(context);  
	    }  
	  
	    public void setData(List<GroupItem> items) {  
	      this.items = items;  
	    }  
	  
	    @Override
	    public ChildItem getChild(int groupPosition, int childPosition) {  
	      return items.get(groupPosition).items.get(childPosition);  
	    }  
	  
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {  
	      return childPosition;  
	    }  
	  
	    @Override
	    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,  
	        ViewGroup parent) { 
	    	final ChildItem item = getChild(groupPosition, childPosition);  
	      ChildHolder holder;  
	      if (convertView == null) {  
	        holder = new ChildHolder();  
	        convertView = inflater.inflate(R.layout.item_parent_list, parent, false);  
	        holder.name = (TextView) convertView.findViewById(R.id.textTitle);  
	        holder.mobie = (TextView) convertView.findViewById(R.id.textHint);  
	        holder.time = (TextView) convertView.findViewById(R.id.item_parent_manager_time);  
	        holder.textbut = (TextView) convertView.findViewById(R.id.item_parent_manager_textbut);  
	        convertView.setTag(holder);  
	      } else {  
	        holder = (ChildHolder) convertView.getTag();  
	      }  
	      
	      holder.name.setText(item.nameStr); 
	      holder.mobie.setText(item.mobieStr);
	      // Both branches set visibility, because a recycled row may come from the other group and
	      // would otherwise keep its time line.
	      if (item.type == 1) {
	    	  holder.time.setVisibility(View.VISIBLE);
		      holder.time.setText("上次登录时间: "+item.timeStr);  
		      holder.textbut.setText(getString(R.string.reset_password));  
		}else {
			holder.time.setVisibility(View.GONE);
		      holder.textbut.setText(getString(R.string.recommended_installation));
		}
	      
	      // Set on every bind so a recycled button sends for the item now shown, not the one it
	      // first displayed.
	      holder.textbut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Type 0 (no app) sends the install invitation; any other type sends the
					// password reset.
					if (item.type==0) {
						sendInstallMessage(item.uid);
					}else {
						sendResetMessage(item.uid);
					}
					
					
				}
			});
	  
	      return convertView;  
	    }  
	  
	    @Override
	    public int getRealChildrenCount(int groupPosition) {  
	      return items.get(groupPosition).items.size();  
	    }  
	  
	    @Override
	    public GroupItem getGroup(int groupPosition) {  
	      return items.get(groupPosition);  
	    }  
	  
	    @Override
	    public int getGroupCount() {  
	      return items.size();  
	    }  
	  
	    @Override
	    public long getGroupId(int groupPosition) {  
	      return groupPosition;  
	    }  
	  
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  
	      GroupItem item = getGroup(groupPosition);  
	      GroupHolder holder;  
	      if (convertView == null) {  
	        holder = new GroupHolder();  
	        convertView = inflater.inflate(R.layout.item_parent_group, parent, false);  
	        holder.title = (TextView) convertView.findViewById(R.id.textTitle);  
	        holder.image = (ImageView) convertView.findViewById(R.id.group_icon);
	        convertView.setTag(holder);  
	      } else {  
	        holder = (GroupHolder) convertView.getTag();  
	      }  
	      // The arrow icon follows the expansion state that the list passes in, so it flips after
	      // each animated toggle.
	      if (isExpanded) {
	    	  holder.image.setImageResource(R.drawable.icon_group_dowm);  
			}else {
				holder.image.setImageResource(R.drawable.icon_group_close);
			}
	      holder.title.setText(item.title);  
	  
	      return convertView;  
	    }  
	  
	    @Override
	    public boolean hasStableIds() {  
	      return true;  
	    }  
	  
	    @Override
	    public boolean isChildSelectable(int arg0, int arg1) {  
	      return true;  
	    }  
	  }  
	  
	  private static class GroupHolder {  
	    TextView title;  
	    ImageView image;
	  }  
	  
	  private static class ChildHolder {  
	    TextView name;
	    TextView mobie;
	    TextView time;
	    TextView textbut;
	  } 
	  
	  /**
	   * One list section: its title string and the parent rows under it.
	   */
	  private static class GroupItem {  
	    String title;  
	    List<ChildItem> items = new ArrayList<ChildItem>();  
	  }  
	  
	  /**
	   * Text for one parent row; type 0 means not installed, 1 installed, and timeStr is only
	   * filled for type 1.
	   */
	  private static class ChildItem {  
	    String nameStr;
	    String mobieStr;
	    String timeStr;
	    String uid;
	    int type;
	    
	  }

	

	@Override
	public void actionItemClick(Object item) {
		if (item instanceof ClassnameEntity) {
			ClassnameEntity entity = (ClassnameEntity) item;
			mTitleText.setText(entity.cname);
			mClassId = entity.cid;
			getInstallList();
		}

	}

	@Override
	public void actionItemClick(Object item, int position) {

	}

}
