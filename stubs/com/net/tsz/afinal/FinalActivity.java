// Stand-in for the afinal library, which no registry serves: fills an activity's @ViewInject
// fields from its layout and hooks up their click methods.
package com.net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import com.net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unlike afinal, where FinalActivity is an Activity whose setContentView injects the views itself,
 * this is a plain helper class, so callers must call initInjectedView themselves.
 */
public class FinalActivity {

	/** Call after setContentView. */
	public static void initInjectedView(final Activity activity) {
		for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(activity, view);
					if (view != null && inject.click().length() > 0) {
						final Method method = activity.getClass().getMethod(inject.click(), View.class);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(activity, v);
								} catch (InvocationTargetException e) {
									if (e.getCause() instanceof RuntimeException) {
										throw (RuntimeException) e.getCause();
									}
									throw new RuntimeException(e.getCause());
								} catch (IllegalAccessException e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				} catch (Exception e) {
					throw new RuntimeException("cannot inject " + field.getName(), e);
				}
			}
		}
	}
}
