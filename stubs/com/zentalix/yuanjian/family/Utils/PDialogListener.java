// Stand-in for the camera SDK's login dialog listener (the SDK shows no dialog here).
package com.zentalix.yuanjian.family.Utils;

public interface PDialogListener {
}
