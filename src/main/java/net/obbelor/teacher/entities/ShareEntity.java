/*
 * A plain holder of a Drawable icon and three name strings, with no behaviour.
 */
package net.obbelor.teacher.entities;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ShareEntity implements Serializable{
	public Drawable ico;
	public String name;
	public String pName;
	public String cName;
}
