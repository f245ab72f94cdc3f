/*
 * Renders comments as single text rows reading "name: content", with the sender name set in a
 * serif face and the comments_name color. A comment without a user shows only its content, and a
 * null entry shows an empty row. content and spannableString are fields reused as scratch by each
 * getView call, not per-row state.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.common.ABBTextView;
import net.obbelor.teacher.entities.CommentEntity;
import net.obbelor.teacher.entities.UserEntity;

public class GrowupCommentsAdatpter extends BaseAdapter {
	String content;
	SpannableString spannableString;
	Context ctx;
	List<CommentEntity> commentsList;
	SharedPreferences preferences;
	/**
	 * The constructor takes the list first and the context second.
	 */
	public GrowupCommentsAdatpter(List<CommentEntity> commentsList, Context ctx) {
		this.commentsList = commentsList;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		if (commentsList != null) {
			return commentsList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(commentsList ==null){
			return null;
		}
		return commentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentEntity ce;
		preferences = ctx.getSharedPreferences("obbelor_teacher", Context.MODE_PRIVATE);
		if (commentsList != null) {
			ce = commentsList.get(position);
		}else{
			// With no list, the view passed in is returned unchanged.
			return convertView;
		}
		// The row is inflated whenever no recycled row is passed in, and its text is always reset.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_growup_comments, null);
			holder = new ViewHolder();
			holder.txt_comments_detail = (ABBTextView) convertView
					.findViewById(R.id.txt_comments_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry clears the text, so a recycled row does not keep the previous comment.
		if(ce==null){
			holder.txt_comments_detail.setText("");
			return convertView;
		}
		UserEntity user = ce.getUser();
		if(user != null){
			// For the name "Li" and content "ok" the text is "Li: ok" and nameLen is 2, so only
			// "Li" is styled; with a null name nameLen stays 0 and both spans are empty.
			content = ce.getUser().getSname() + ": " + ce.getContent();
			int nameLen = 0;
			if(ce.getUser().getSname() != null){
				nameLen = ce.getUser().getSname().length();
			}
			spannableString = new SpannableString(content);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the name out of the span.
			spannableString.setSpan(new TypefaceSpan("serif"), 0, nameLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(
					new ForegroundColorSpan(ctx.getResources().getColor(R.color.comments_name)), 0, nameLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_comments_detail.setText(spannableString);
		} else {
			holder.txt_comments_detail.setText(ce.getContent());
		}
		return convertView;
	}

	class ViewHolder {
		ABBTextView txt_comments_detail;
	}
}
