// Stand-in for the Umeng feedback SDK, which no registry serves: how a new reply would be announced.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
