package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.ShareEntity;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.Properties;

/**
 * Bottom menu of a growth record's share targets: a target tap calls actionItemClick(entity),
 * the cancel button actionClick(ACTION_CANCEL).
 */
public class GrowupOperatePopupWindow extends android.widget.PopupWindow {

	public GrowupOperatePopupWindow(Context context, List<ShareEntity> shareList,
			final CustomClickEvent.ClickListener clickListener,
			final CustomClickEvent.ItemClickListener itemClickListener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		for (final ShareEntity share : shareList) {
			TextView item = new TextView(context);
			item.setText(share.name);
			item.setPadding(24, 24, 24, 24);
			item.setCompoundDrawablesWithIntrinsicBounds(share.ico, null, null, null);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.actionItemClick(share);
				}
			});
			layout.addView(item);
		}
		Button cancel = new Button(context);
		cancel.setText(R.string.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.actionClick(Properties.ACTION_CANCEL);
			}
		});
		layout.addView(cancel);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
