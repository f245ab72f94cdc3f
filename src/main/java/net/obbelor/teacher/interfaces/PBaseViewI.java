/*
 * Lets an item build its own row view from a context, a position, a reusable view and the parent.
 */
package net.obbelor.teacher.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基视图的接口
 * 
 */
public interface PBaseViewI {

	public View getView(Context context, int position, View convertView,
						ViewGroup parent);
}
