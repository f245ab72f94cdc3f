/*
 * Shows the signed-in user's notifications in a pull-to-refresh list: a pull down reloads from the
 * first page, and a pull up appends the next page of ten. Each row is built by an anonymous
 * ArrayAdapter whose one shared click listener reads view tags to open a profile, a picture viewer
 * or a receipt, or to expand text. Author rows also get pin, unpin and cancel links, and a
 * long-press context menu offers stick, unstick, revoke and copy. Server calls through obbelor run
 * on new threads, and their results are posted back with runOnUiThread, usually followed by a
 * reload of page one. A message passed in the "MSG" extra is shown in a dialog on create and on
 * restart.
 */
package net.obbelor.teacher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.entities.NotifyList;
import net.obbelor.teacher.entities.Receipt;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.DateUtils;
import net.obbelor.teacher.utils.SmileyParser;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyActivity extends PortraitBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPlv = null;
	private ArrayAdapter< NotifyList > mAdapter = null;
	/**
	 * Paging cursor shared by getNotifyList; it holds the last "to" index sent, so the next page
	 * starts one past it.
	 */
	private int row = 0;
	/**
	 * Set by showDialog; dialog keeps the last dialog built from it.
	 */
	private AlertDialog.Builder builder;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notify);

		// Role "0" hides the write button; the same role check in getView keeps author controls
		// hidden for it.
		if("0".equals(ObbelorApplication.get_role)){
			
			findViewById(R.id.iv_write).setVisibility(View.INVISIBLE);
		}
		
		// ArrayAdapter fills tv_name with each NotifyList's toString; getView then sets every
		// other child view itself.
		mAdapter = new ArrayAdapter<NotifyList>(this, R.layout.list_item_notify, R.id.tv_name)
        {
        	// One listener serves every row. Tag layout per action: avatar has tag_0 user id,
        	// tag_1 sname, tag_2 position; picture has tag_0 single-picture flag, tag_1 index,
        	// tag_2 large URLs; expand has tag_2 row position; receipt has tag_1 nid.
        	private View.OnClickListener listener = new View.OnClickListener()
            {
                public void onClick(View v){
               
                	// tag_3 selects the action: 0 avatar, 1 picture, 2 expand/collapse, 3 receipt
                	switch( (Integer)v.getTag(R.id.tag_3) )
                	{
                	case 0:
                		Intent intent = new Intent(NotifyActivity.this, TeacherInfoActivity.class);
                		// Concatenating with "" turns the user id tag, whatever its type, into the
                		// String extra.
                		intent.putExtra("uid", v.getTag(R.id.tag_0)+"");
                		intent.putExtra("sname", (String)v.getTag(R.id.tag_1));
                		intent.putExtra("position", (Integer)v.getTag(R.id.tag_2));
                		startActivity(intent);
                		break;
                		
                	case 1:
                		Intent intent1 = new Intent(NotifyActivity.this, PhotoViewActivity.class);
                		intent1.putExtra("is_single_picture", (Boolean)v.getTag(R.id.tag_0));
                		intent1.putExtra("position", (Integer)v.getTag(R.id.tag_1));
                		intent1.putExtra("imageUrls", (String[]) v.getTag(R.id.tag_2));
                		
                		startActivity(intent1);
                		
                		break;
                		
                	case 2:
                	{
                		// The expand link is visible only when the content is longer than 34
                		// characters, so the substring below always has enough text.
                		int position = (Integer)v.getTag(R.id.tag_2);
                		
                		TextView content = (TextView)((ViewGroup)v.getParent()).findViewById(R.id.tv_text);
                		TextView expend = (TextView)((ViewGroup)v.getParent()).findViewById(R.id.tv_expend);
                		// The current label decides the toggle; getView resets it to the expand
                		// text on every bind, so a rebound row starts collapsed.
                		if( expend.getText().equals(getString(R.string.collapse)) )
                		{
                			expend.setText(R.string.expend);
                			content.setText(getItem(position).getContent().substring(0, 34));
                		}
                		else
                		{
                			expend.setText(R.string.collapse);
                			content.setText(getItem(position).getContent());
                		}
                		break;
                	}
                	
                	case 3:
                		final String nid = (String)v.getTag(R.id.tag_1);
                		showLoadingDialog("", false);
                		 // The receipt request blocks, so it runs off the UI thread; only the
                		 // toast is posted back, and the loading dialog is dismissed on every
                		 // outcome.
                		 new Thread()
                		 {
                			 public void run()
                			 {
                		
                				 List<BasicNameValuePair> params = getInstanceParamsByToken();
                				 params.add( new BasicNameValuePair("nid", nid) );
                				 Receipt r = obbelor.getNotifyReceipt(params);
                				 if( r != null )
                				 {
               					 	// A null receipt with no error message just dismisses the
               					 	// loading dialog without any notice.
               					 	Intent i = new Intent(NotifyActivity.this, ReceiptActivity.class);
                				 	i.putExtra("RECEIPT", r);
                				 	NotifyActivity.this.startActivity(i);
                	
                				 }
                				 else if( !TextUtils.isEmpty(obbelor.getErrorMessage()) )
                				 {
                					 runOnUiThread(new Runnable() {
                						 @Override
                						 public void run() {
                							 Toast.makeText(NotifyActivity.this, 
                									 obbelor.getErrorMessage(), 
                									 Toast.LENGTH_SHORT).show();
                						 }
                					 });
           
                				 }

                				 dismissLoadingDialog();
                			 }
                		}.start();
                		
                		break;
                	}
               
                    
                    
                }
            };
        	
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Rows are recycled through convertView, so every visibility, tag and listener
				// below is set on each bind, in both branches.
				View rootView = super.getView(position, convertView, parent);
				final NotifyList n = getItem(position);
				
				ImageView avatar = (ImageView)rootView.findViewById(R.id.avatar);
    			avatar.setTag(R.id.tag_0, n.getUser().getUserid());
    			avatar.setTag(R.id.tag_1, n.getUser().getSname());
    			avatar.setTag(R.id.tag_2, n.getUser().getPosition());
    			avatar.setTag(R.id.tag_3, 0);
    			
    			// Only users whose usermold is 2 open a profile; the listener is cleared otherwise
    			// so a recycled view loses a listener from an earlier row.
    			if( n.getUser().getUsermold() == 2 )
    			{
    				avatar.setOnClickListener(listener);
    			}
    			else
    			{
    				avatar.setOnClickListener(null);
    			}
    		
    			imageLoader.displayImage(n.getUser().getHurl(), avatar);
				
				TextView type = (TextView)rootView.findViewById(R.id.tv_type);
				type.setText(n.getUser().getPositionStr(NotifyActivity.this));
				// Badge colours alternate by row: even positions green, odd positions orange.
				type.setBackgroundResource(position%2==0? R.drawable.bg_green : R.drawable.bg_orange);
				
				TextView t = (TextView)rootView.findViewById(R.id.tv_time);
				t.setText(DateUtils.getTimestampString(NotifyActivity.this, new Date(n.getCt())));
				
				TextView content = (TextView)rootView.findViewById(R.id.tv_text);
				SmileyParser parser = new SmileyParser(NotifyActivity.this);
				// Collapsed text is the first 34 characters, run through SmileyParser; e.g. a
				// 50-character notice shows 34 and gets the expand link.
				content.setText(parser.replace( n.getContent().length()>34? n.getContent().substring(0, 34) : n.getContent() ));
				
				ImageView tvSysSms = (ImageView)rootView.findViewById(R.id.iv_sys_sms);
				if( n.getIssms() == 1 )
				{
					tvSysSms.setVisibility(View.VISIBLE);
				}
				else
				{
					tvSysSms.setVisibility(View.GONE);
				}
				
				TextView expend = (TextView)rootView.findViewById(R.id.tv_expend);
				expend.setTag(R.id.tag_3, 2);
				expend.setTag(R.id.tag_2, position);
				expend.setOnClickListener(listener);
				expend.setText(R.string.expend);
				
				if( n.getContent().length() > 34 )
				{
					expend.setVisibility(View.VISIBLE);
				}
				else
				{
					expend.setVisibility(View.INVISIBLE);
				}
				
				TextView receipet = (TextView)rootView.findViewById(R.id.tv_receipt);
				
				
				TextView tv_set_top = (TextView)rootView.findViewById(R.id.tv_set_top);
				TextView tv_cancel = (TextView)rootView.findViewById(R.id.tv_cancel);
				if( n.getIstop() )
				{
					rootView.findViewById(R.id.iv_top).setVisibility(View.VISIBLE);
					tv_set_top.setText( getString(R.string.notification_set_no_top) );
				}
				else
				{
					rootView.findViewById(R.id.iv_top).setVisibility(View.INVISIBLE);
					tv_set_top.setText( getString(R.string.notification_set_top) );
				}
				
				// setFlags replaces all paint flags with underline only, so anti-aliasing is
				// switched back on next.
				tv_set_top.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tv_set_top.getPaint().setAntiAlias(true);
				
				// Receipt, pin and cancel controls appear only on the user's own notices and only
				// when the role is not "0".
				if( !"0".equals( ObbelorApplication.get_role ) && n.getUser().getUserid() == ObbelorApplication.uid )
				{
					receipet.setVisibility(View.VISIBLE);
					tv_set_top.setVisibility(View.VISIBLE);
					
					// Cancel is offered until more than 24 whole hours have passed since the
					// notice's creation time.
					if( isOver24( n.getCt() ) )
					{
						tv_cancel.setVisibility(View.INVISIBLE);
					}
					else
					{
						tv_cancel.setVisibility(View.VISIBLE);
					}
					
					
					receipet.setTag(R.id.tag_1, n.getNid() );
					receipet.setTag(R.id.tag_3, 3);
					receipet.setOnClickListener(listener);
				}
				else
				{
					receipet.setVisibility(View.INVISIBLE);
					tv_set_top.setVisibility(View.INVISIBLE);
					tv_cancel.setVisibility(View.INVISIBLE);
				}
				
				// These handlers capture this bind's notice, so a rebind replaces them with ones
				// for the new item.
				tv_set_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				
						if( n.getIstop() )
						{
							doSetNoTopNotification( n.getNid() );
						}
						else
						{
							doSetTopNotification( n.getNid() );
						}
						
					}
				});
				
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						doCancelNotification( n.getNid() );
					}
				});
				
				
				// At most three thumbnails are shown; each carries the full large-picture array
				// and its own index for the viewer.
				if( n.getPics() != null && n.getPics().length > 0 )
				{
					rootView.findViewById(R.id.ll_pics).setVisibility(View.VISIBLE);
					
					ImageView iv_0 = (ImageView)rootView.findViewById(R.id.iv_0);
					// The single-picture flag is true only on the first thumbnail and only when
					// exactly one picture exists.
					iv_0.setTag(R.id.tag_0, n.getPics().length == 1);
					iv_0.setTag(R.id.tag_1, 0);
					iv_0.setTag(R.id.tag_2, n.getLargePics());
					iv_0.setTag(R.id.tag_3, 1);
					iv_0.setOnClickListener(listener);
					imageLoader.displayImage(n.getPics()[0], iv_0);
					
					ImageView iv_1 = (ImageView)rootView.findViewById(R.id.iv_1);
					if( n.getPics().length > 1 )
					{
						iv_1.setVisibility(View.VISIBLE);
						iv_1.setTag(R.id.tag_0, false);
						iv_1.setTag(R.id.tag_1, 1);
						iv_1.setTag(R.id.tag_2, n.getLargePics());
						iv_1.setTag(R.id.tag_3, 1);
						iv_1.setOnClickListener(listener);
						imageLoader.displayImage(n.getPics()[1], iv_1);
					}
					else
					{
						iv_1.setVisibility(View.GONE);
					}
				
					ImageView iv_2 = (ImageView)rootView.findViewById(R.id.iv_2);
					if( n.getPics().length > 2 )
					{
						iv_2.setVisibility(View.VISIBLE);
						iv_2.setTag(R.id.tag_0, false);
						iv_2.setTag(R.id.tag_1, 2);
						iv_2.setTag(R.id.tag_2, n.getLargePics());
						iv_2.setTag(R.id.tag_3, 1);
						iv_2.setOnClickListener(listener);
						imageLoader.displayImage(n.getPics()[2], iv_2);
					}
					else
					{
						iv_2.setVisibility(View.GONE);
					}
				}
				else
				{
					rootView.findViewById(R.id.ll_pics).setVisibility(View.GONE);
				}
				
				
				
				return rootView;
			}
		};
		
		
		mPlv = (PullToRefreshListView)findViewById(R.id.lv);
		mPlv.setAdapter(mAdapter);
		mPlv.setOnRefreshListener(this);
		// A 200 ms delay lets the list lay out before setRefreshing(true) shows the refresh
		// header; the first load is then a pull-down refresh.
		mPlv.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPlv.setRefreshing(true);
				onPullDownToRefresh(mPlv); // setRefreshing of pull-to-refresh 2.1.1 calls no listener
			}
		}, 200);
		
		// Registers the inner ListView, whose long-press positions feed the context menu methods
		// below.
		registerForContextMenu(mPlv.getRefreshableView());
		
		showMsgDialog();
	}
	
	
	/**
	 * Reads the "MSG" extra from whatever intent getIntent returns; a null or empty extra shows
	 * nothing, otherwise the same extra is shown again on each restart.
	 */
	private void showMsgDialog()
	{
		Intent intent = getIntent();
		if( intent != null )
		{
			String msg = intent.getStringExtra("MSG");
			
			if( msg != null && !"".equals(msg) )
			{
		
				showDialog(msg);
			}
		}
		
	}
	
	/**
	 * The dialog cannot be cancelled by back or outside touch; the OK handler is empty, so the
	 * button only dismisses it.
	 */
	protected void showDialog(String msg) {
		builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(getString(R.string.notify))
				.setMessage(msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		dialog = builder.create();
		// The window is given the application type.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);  
		dialog.show();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		showMsgDialog();
	}


	/**
	 * Builds the paging range and posts it asynchronously; the handlers run on the UI thread and
	 * update mAdapter and the refresh indicator.
	 */
	private void getNotifyList(final boolean isRefresh) {
    	
    	// Trace: a refresh sends from 0 to 9 and leaves row at 9; the next page adds 1, sending 10
    	// to 19 and leaving row at 19.
    	if (isRefresh) {
    		row = 0;
    	} else {
    		row++;
    	}

    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.put("Token", ObbelorApplication.token);
    	params.put("from", (row + ""));
    	row += 9;
    	params.put("to", (row + ""));
		// The request uses the params object returned by HttpHelper.addCommParams, not the one
		// built above.
		params = HttpHelper.addCommParams(HttpConstants.NOTIFY_LIST, params);
		client.post(HttpConstants.GET_API + HttpConstants.NOTIFY_LIST, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						mPlv.onRefreshComplete();
						ObbelorApplication.showShortToast(R.string.common_loading_fail);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						// The indicator is stopped first, so it also stops when parsing throws.
						mPlv.onRefreshComplete();
						List<NotifyList> result = new ArrayList<NotifyList>();
						try {
							JSONObject obj = new JSONObject(arg2);
							int status = obj.getInt("result");
							// Status 0 carries a "query" array; any other status shows the
							// server's message, and -2 also sets bBadToken.
							if (status == 0) {
								JSONArray query = obj.getJSONArray("query");
								result = NotifyList.json2Bean(query.toString());
								// The list is cleared only after parsing succeeds, so a failed
								// refresh keeps the old items; paging calls append.
								if (isRefresh) mAdapter.clear();
								for (NotifyList s : result) {
									mAdapter.add(s);
								}

							} else {
								ObbelorApplication.showShortToast(obj
										.getString("message"));
								if (status == -2)
									ObbelorApplication.bBadToken = true;
							}
						} catch (Exception e) {
							ObbelorApplication.showShortToast(R.string.common_loading_fail);
						}

					}

				});
	
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNotifyList(true);
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNotifyList(false);
		
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getMenuInflater().inflate(R.menu.menu_notify_list, menu);
        // The ListView position is one ahead of the adapter index, so 1 is subtracted; the first
        // notice reports 1 and maps to item 0.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
        // For the user's own notices, menu items 0 and 1 are toggled opposite each other by pin
        // state, and item 3 is made visible; others keep the menu resource's defaults.
        if (ObbelorApplication.uid == mAdapter.getItem(position).getUser().getUserid()) {
            menu.getItem(0).setVisible(mAdapter.getItem(position).getIstop());
            menu.getItem(1).setVisible(!mAdapter.getItem(position).getIstop());
        }
        if (ObbelorApplication.uid == mAdapter.getItem(position).getUser().getUserid())
        	menu.getItem(3).setVisible(true);

    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

       // All menu work runs on a new thread and this method returns at once, so any refresh or
       // toast comes later through runOnUiThread.
       new Thread() {
        	public void run() {
       
               final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
               List<BasicNameValuePair> params = getInstanceParamsByToken();
               params.add(new BasicNameValuePair("nid", mAdapter.getItem(position).getNid()));
               // A one-element array lets the switch set a result that the posted Runnable can
               // still read.
               final boolean[] success = {false};
               switch (item.getItemId()) {
                   case R.id.stick:
                	   success[0] = obbelor.stickNotify(params);
                       break;

                   case R.id.cancel_stick:
                       success[0] = obbelor.cancelStickNotify(params);
                       break;

                   case R.id.revocation:
                       success[0] = obbelor.revocationNotify(params);
                	   break;

                   case R.id.copy:
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                        	   ClipboardManager clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                	           clipboard.setText(mAdapter.getItem(position).getContent());
                           }
                       });
                	   // Copy only writes the clipboard on the UI thread and returns before the
                	   // refresh step.
                	   return;
               }
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                	   // Success reloads from page one; an item id outside the switch leaves
                	   // success false, so only a pending error message appears.
                	   if (success[0]) {
                		   mPlv.setRefreshing(true);
                		   onPullDownToRefresh(mPlv);
                	   } else if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
                		   Toast.makeText(NotifyActivity.this, obbelor.getErrorMessage(), Toast.LENGTH_SHORT).show();
                	   }
                   }
               });
            }
        }.start();

        return super.onContextItemSelected(item);
    }

	/**
	 * Handles the back and write buttons; writing opens WriteNotifyActivity and finishes this
	 * screen.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack:

			finish();
			break;

		case R.id.iv_write:
			Intent intent = new Intent(this, WriteNotifyActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	
	}
	
	/**
	 * Revokes the notice on a new thread; on the UI thread the list is reloaded from page one
	 * whether or not the call succeeded.
	 */
	private void doCancelNotification(final String nid) {

		showLoadingDialog("", false);
		new Thread(){
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				params.add(new BasicNameValuePair("nid", nid));
				final boolean isSuccess = obbelor.revocationNotify(params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						if (isSuccess) {
							mPlv.setRefreshing(true);
						} else if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
							Toast.makeText(NotifyActivity.this, obbelor.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
						getNotifyList(true);
					}
				});
			}
		}.start();
	
	}
	
	/**
	 * Pins the notice on a new thread and, like cancel, reloads page one after success or failure.
	 */
	private void doSetTopNotification(final String nid) {

		showLoadingDialog("", false);
		new Thread(){
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				params.add(new BasicNameValuePair("nid", nid));
				final boolean isSuccess = obbelor.stickNotify(params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						if (isSuccess) {
							mPlv.setRefreshing(true);
						} else if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
							Toast.makeText(NotifyActivity.this, obbelor.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
						getNotifyList(true);
					}
				});
			}
		}.start();
	
	}

	
	/**
	 * Unpins the notice on a new thread; unlike the two above, page one is reloaded only when the
	 * call succeeds.
	 */
	private void doSetNoTopNotification(final String nid) {

		showLoadingDialog("", false);
		new Thread(){
			public void run() {
				List<BasicNameValuePair> params = getInstanceParamsByToken();
				params.add(new BasicNameValuePair("nid", nid));
				final boolean isSuccess = obbelor.cancelStickNotify(params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						if (isSuccess) {
							mPlv.setRefreshing(true);
							onPullDownToRefresh(mPlv);
						} else if (!TextUtils.isEmpty(obbelor.getErrorMessage())) {
							Toast.makeText(NotifyActivity.this, obbelor.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Takes a millisecond timestamp, the same unit getView passes to new Date.
	 */
	private boolean isOver24( long t )
	{
		long c = System.currentTimeMillis();
		
		// Integer division floors to whole hours: 24 h 59 min gives 24 and returns false; 25 h
		// gives 25 and returns true.
		long diff = ( c - t )/3600000;
		
		return diff>24;
		
	}
}
