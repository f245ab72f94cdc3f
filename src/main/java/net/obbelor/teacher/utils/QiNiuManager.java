/*
 * Holds per-bucket upload tokens and domains in a shared static map and uploads files through the
 * Qiniu SDK to the API server's upload path. isHasToken tells callers whether the map can be used,
 * and doUpload builds a new upload manager on each call.
 */
package net.obbelor.teacher.utils;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.obbelor.teacher.entities.QiNiuTokenInfo;
import net.obbelor.teacher.http.HttpConstants;

/**
 * 七牛上传：按空间名（attach、avatar、photo）保存上传 token 与访问域名，上传到接口服务器的上传地址。
 */
public class QiNiuManager {
	/** 上传地址，接在 GET_API 之后 */
	public static final String UPLOAD_PATH = "/qiniu/up";

	/** 空间名 → token 信息，由 GET_QINIU_TOKEN 的应答填入 */
	public static Map<String, QiNiuTokenInfo> map = new HashMap<String, QiNiuTokenInfo>();

	private static QiNiuManager instance;

	public static synchronized QiNiuManager getInstance() {
		if (instance == null)
			instance = new QiNiuManager();
		return instance;
	}

	/** 已取得 token 且都未过期 */
	public boolean isHasToken() {
		// Returns false as soon as any token is out of time, and false for an empty map, so true
		// needs at least one entry with none expired.
		for (QiNiuTokenInfo info : map.values())
			if (info.isOutTime())
				return false;
		return !map.isEmpty();
	}

	public String getDomain(String type) {
		QiNiuTokenInfo info = map.get(type);
		return info == null ? "" : info.getDomain();
	}

	public void doUpload(String filePath, String type, UpCompletionHandler handler) {
		doUpload(filePath, type, handler, null);
	}

	/** 以新生成的 key（保留文件扩展名）上传到 type 空间，结果交给 handler */
	public void doUpload(String filePath, String type, UpCompletionHandler handler, UploadOptions options) {
		QiNiuTokenInfo info = map.get(type);
		int dot = filePath.lastIndexOf('.');
		// The extension is kept only when the last dot comes after the last slash: /a/b/photo.jpg
		// keeps .jpg, while /a.b/photo keeps none. The rest of the key is a UUID without hyphens.
		String key = UUID.randomUUID().toString().replace("-", "") + (dot > filePath.lastIndexOf('/') ? filePath.substring(dot) : "");
		ServiceAddress up = new ServiceAddress(HttpConstants.GET_API + UPLOAD_PATH);
		Configuration config = new Configuration.Builder().zone(new Zone(up, up)).build();
		new UploadManager(config).put(filePath, key, info == null ? null : info.getToken(), handler, options);
	}
}
