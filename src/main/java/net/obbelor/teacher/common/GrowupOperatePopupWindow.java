/*
 * Wraps a focusable, full-width PopupWindow inflated from popup_share, holding a grid of share
 * targets and a cancel view. Callers reach the window only through showAtLocation, isShowing and
 * dismiss. Neither a grid tap nor cancel dismisses it; each only reports to its listener.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ShareEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;

/**
 * 分享目标：图标加名称的网格，点一项回调 actionItemClick(ShareEntity)，取消回调 actionClick。
 */
public class GrowupOperatePopupWindow {

	private final PopupWindow window;

	public GrowupOperatePopupWindow(Context context, final List<ShareEntity> shareList,
			final CustomClickEvent.ClickListener clickListener,
			final CustomClickEvent.ItemClickListener itemClickListener) {
		window = new PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_share, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		GridView grid = (GridView) window.getContentView().findViewById(R.id.share_grid);
		grid.setAdapter(new ArrayAdapter<ShareEntity>(context, R.layout.item_share, R.id.share_name, shareList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses item_share and fills share_name with toString.
				// The cast needs that layout's root to be the TextView. The text is then replaced
				// with the entity's name.
				TextView name = (TextView) super.getView(position, convertView, parent);
				ShareEntity share = getItem(position);
				name.setText(share.name);
				// Places the icon above the name; a null ico leaves the item as text only.
				name.setCompoundDrawablesWithIntrinsicBounds(null, share.ico, null, null);
				return name;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the same list the adapter shows, so position maps straight to the tapped
				// entry.
				itemClickListener.actionItemClick(shareList.get(position));
			}
		});
		window.getContentView().findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the cancel view's own id, share_cancel, as the action.
				clickListener.actionClick(v.getId());
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}
}
