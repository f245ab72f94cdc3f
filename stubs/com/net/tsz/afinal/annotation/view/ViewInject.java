// Stand-in for the afinal library, which no registry serves: marks an activity field to be
// set from findViewById(id); click names a public method(View) of the activity to call on a click.
package com.net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

	int id();

	String click() default "";
}
