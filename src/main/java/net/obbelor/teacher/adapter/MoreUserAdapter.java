/*
 * Lists saved user accounts in a popup, reading the count and each row's name from the static
 * LoginActivity.userlist. Because that list is read on each call, rows follow whatever it holds
 * when the widget next redraws. Each row has a delete icon, and a tap passes the row position to
 * the Callback set through setCallBackLister; the adapter itself removes nothing.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.obbelor.teacher.LoginActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.db.MoreUserDao;
import net.obbelor.teacher.entities.MoreUser;

public class MoreUserAdapter extends BaseAdapter {
	
	private Context context;
	private MoreUserDao moreuserdao;

	public MoreUserAdapter(ArrayList<MoreUser> userlist,Context context,MoreUserDao moreuserdao) {
		this.context = context;
		this.moreuserdao = moreuserdao;
	}

	/**
	 * Call this before any delete icon can be tapped, since the click handler calls mCallback
	 * without a null check.
	 */
	public void setCallBackLister(Callback mCallback) {
		this.mCallback = mCallback;
	}

	@Override
	public int getCount() {

		return LoginActivity.userlist.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	
	class ViewHolder {
		ImageView mobie_del;
		TextView mobie_username;
	}
	
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_moreuser_list, null);
			viewHolder.mobie_del = (ImageView) convertView.findViewById(R.id.mobie_del);
			viewHolder.mobie_username = (TextView) convertView.findViewById(R.id.mobie_username);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Prepending "" turns a null user name into the text "null" instead of passing null to
		// setText.
		viewHolder.mobie_username.setText("" +LoginActivity.userlist.get(position).getUserName());
		// A new listener is attached on every bind so a recycled row reports its current position,
		// not the one it was first built for.
		viewHolder.mobie_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.click(position);
			}
		});
		return convertView;
	}
	
	private Callback mCallback;

	/**
	 * Implemented by the owner to act on a delete tap; positon is the row index in
	 * LoginActivity.userlist.
	 */
	public interface Callback {
		void click(int positon);
	}
	
}
