/*
 * Builds a full-width bottom menu of three stacked buttons in code and reports the pressed one to
 * a ClickListener as an action id. setMenuType chooses which of delete and shield show before the
 * window is shown. onClick does not dismiss the window itself.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.obbelor.teacher.R;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.Properties;

/**
 * Bottom menu of a growth record's delete and shield actions. Menu type 0 (own record) offers
 * delete, 1 (someone else's) shield, 2 (director roles) both; each button reports its action id.
 */
public class GrowupDeletePopupWindow extends android.widget.PopupWindow implements View.OnClickListener {
	private final CustomClickEvent.ClickListener listener;
	private final Button btnDelete, btnShield, btnCancel;

	public GrowupDeletePopupWindow(Context context, CustomClickEvent.ClickListener listener) {
		super(context);
		this.listener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		btnDelete = addButton(layout, R.string.delete_yes);
		btnShield = addButton(layout, R.string.shield);
		btnCancel = addButton(layout, R.string.dialog_cancel);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// PopupWindow needs a background drawable to handle back-key and outside-touch dismissal
		// on older platform versions; colour 0 is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	private Button addButton(LinearLayout layout, int text) {
		Button button = new Button(layout.getContext());
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	public void setMenuType(int type) {
		// Type 0 hides shield and type 1 hides delete. Any other value, such as 2, shows both.
		// Cancel always shows.
		btnDelete.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
		btnShield.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Any view other than delete and shield maps to ACTION_CANCEL; here that is only the
		// cancel button.
		listener.actionClick(v == btnDelete ? Properties.ACTION_DELETE
				: v == btnShield ? Properties.ACTION_SHIELD : Properties.ACTION_CANCEL);
	}
}
