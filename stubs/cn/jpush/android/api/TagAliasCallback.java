// Stand-in for the JPush client SDK, which no registry serves: answer to an alias/tags registration.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
