/*
 * Lists two states, hasPoint and noPoint, with no fields or behaviour.
 */
package net.obbelor.teacher.entities;

public enum MessageType {
	  hasPoint, noPoint
	}
