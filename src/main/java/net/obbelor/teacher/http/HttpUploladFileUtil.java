/*
 * Uploads files to the server. sendFile and sendFileVideo block while posting a multipart body
 * that carries the file plus the common fields and a sign computed by HttpHelper.getCommParams
 * from a separate map, then read the JSON reply and return its query field, or an empty string on
 * any failure. uploadFile posts a file asynchronously with the loopj client, without common fields
 * or sign, and reports the outcome with Toast messages on the given Context.
 */
package net.obbelor.teacher.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.obbelor.teacher.ObbelorApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 *
 */
public class HttpUploladFileUtil {
	
    /**
     * 上传jpg图片
     * @param token
     * @param url
     * @param filepath
     * @return 成功时返回服务器的query字段，否则返回""
     */
    public static String sendFile(String token,String url,String filepath){
    	// Stays empty unless the server answers 200 with a body.
    	String result = "";
    	CloseableHttpClient httpClient = HttpClients.createDefault();
    	try {
	        HttpPost httpPost = new HttpPost(url);
	        //设置请求超时1分钟
	 		RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(60000).setSocketTimeout(60000).build();
	 		httpPost.setConfig(requestConfig);
	 		
	        // The file itself is sent as the part Filed but is not part of the sign.
	        FileBody Filed = new FileBody(new File(filepath));
	        StringBody Token = new StringBody(token, ContentType.TEXT_PLAIN);
	        StringBody JPG = new StringBody("jpg", ContentType.TEXT_PLAIN);
	        //添加公共参数
	        Map<String, String> map = new HashMap<String, String>();
	        // The map mirrors the non-file text parts, Token and extend, so getCommParams adds the
	        // common fields and signs the same names the body sends; sorted, they sign as Token,
	        // _app_, _lang_, _os_, _time_, _version_, extend.
	        map.put("Token", token);
	        map.put("extend", "jpg");
			long time = System.currentTimeMillis() / 1000;
	        // The same time value is used for signing and for the _time_ part below, so both
	        // always agree.
	        String signStr = HttpHelper.getCommParams(url, map, time);
	         
	        StringBody sign = new StringBody(signStr, ContentType.TEXT_PLAIN);
	        StringBody timeBody = new StringBody(time + "", ContentType.TEXT_PLAIN);
	        StringBody versionBody = new StringBody(ObbelorApplication.version, ContentType.TEXT_PLAIN);
	        StringBody osBody = new StringBody("1", ContentType.TEXT_PLAIN);
	        StringBody langBody = new StringBody(ObbelorApplication.lang, ContentType.TEXT_PLAIN);
	        StringBody appBody = new StringBody("2", ContentType.TEXT_PLAIN);
	        
	        // Part order does not affect the sign, since getSign sorts the names itself.
	        HttpEntity reqEntity = MultipartEntityBuilder.create()
	        		.addPart("_app_", appBody)
	        		.addPart("_lang_", langBody)
	        		.addPart("_os_", osBody)
	        		.addPart("_version_", versionBody)
	        		.addPart("_time_", timeBody)
	        		.addPart("_sign_", sign)
	        		.addPart("Token", Token)
	        		.addPart("Filed", Filed)
	        		.addPart("extend", JPG)
	        		.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
	                .build();
	        
	        httpPost.setEntity(reqEntity);
	        CloseableHttpResponse response = httpClient.execute(httpPost);
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            HttpEntity resEntity = response.getEntity();
	            if (resEntity != null) {
	            	result = EntityUtils.toString(resEntity, "UTF-8");
	            }
	            // Consumes the entity so the connection it used can be released.
	            EntityUtils.consume(resEntity);
	        } 
    	} catch(Exception e){
    		e.printStackTrace();
    	}finally {
    		try {
	            // Closing in finally releases the client whether or not the upload or the reading
	            // threw.
	            httpClient.close();
    		} catch (Exception e) {
	            e.printStackTrace();
    		}
    	}
        
        String resultUri="";
        if(!TextUtils.isEmpty(result)){
        	try {
        		JSONObject json = new JSONObject(result);
        		// A reply counts as success only when its result field is 0; a missing field or a
        		// non-JSON body throws JSONException, which is caught so the empty string is
        		// returned.
        		if(json.getInt("result")==0){
        			resultUri=json.getString("query");
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
        return resultUri;
    
    }
    
    
    /**
     * 上传mp4视频
     * @param token
     * @param url
     * @param filepath
     * @return 成功时返回服务器的query字段，否则返回""
     */
    public static String sendFileVideo(String token,String url,String filepath){
    	// Same flow as sendFile, with extend set to mp4 and an extra isvideo part set to 1.
    	String result = "";
    	CloseableHttpClient httpClient = HttpClients.createDefault();
    	try {
    		
	        HttpPost httpPost = new HttpPost(url);
	        //设置请求超时1分钟
	 		RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(60000).setSocketTimeout(60000).build();
	 		httpPost.setConfig(requestConfig);
	 		
	        FileBody Filed = new FileBody(new File(filepath));
	        StringBody Token = new StringBody(token, ContentType.TEXT_PLAIN);
	        StringBody MP4 = new StringBody("mp4", ContentType.TEXT_PLAIN);
	        StringBody ISVIDEO = new StringBody(String.valueOf(1), ContentType.TEXT_PLAIN);
	        
	        //添加公共参数
	        Map<String, String> map = new HashMap<String, String>();
	        map.put("Token", token);
	        map.put("extend", "mp4");
	        // isvideo is both signed here and sent as a part, so the signed names still match the
	        // text parts.
	        map.put("isvideo", "1");
			long time = System.currentTimeMillis() / 1000;
	        String signStr = HttpHelper.getCommParams(url, map, time);
	        StringBody sign = new StringBody(signStr, ContentType.TEXT_PLAIN);
	        
	        StringBody timeBody = new StringBody(time + "", ContentType.TEXT_PLAIN);
	        StringBody versionBody = new StringBody(ObbelorApplication.version, ContentType.TEXT_PLAIN);
	        StringBody osBody = new StringBody("1", ContentType.TEXT_PLAIN);
	        StringBody langBody = new StringBody(ObbelorApplication.lang, ContentType.TEXT_PLAIN);
	        StringBody appBody = new StringBody("2", ContentType.TEXT_PLAIN);
	        
	        HttpEntity reqEntity = MultipartEntityBuilder.create()
	        		.addPart("_app_", appBody)
	        		.addPart("_lang_", langBody)
	        		.addPart("_os_", osBody)
	        		.addPart("_version_", versionBody)
	        		.addPart("_time_", timeBody)
	        		.addPart("_sign_", sign)
	        		.addPart("Token", Token)
	        		.addPart("Filed", Filed)
	        		.addPart("extend", MP4)
	        		.addPart("isvideo", ISVIDEO)
	        		.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
	                .build();
	        
	        httpPost.setEntity(reqEntity);
	        CloseableHttpResponse response = httpClient.execute(httpPost);
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            HttpEntity resEntity = response.getEntity();
	            if (resEntity != null) {
	            	result = EntityUtils.toString(resEntity, "UTF-8");
	            }
	            EntityUtils.consume(resEntity);
	        } 
    	} catch(Exception e){
    		e.printStackTrace();
    	}finally {
    		try {
	            httpClient.close();
    		} catch (Exception e) {
	            e.printStackTrace();
    		}
    	}
        
        String resultUri="";
        if(!TextUtils.isEmpty(result)){
        	try {
        		JSONObject json = new JSONObject(result);
        		// Success again means result equals 0; otherwise the empty string is returned.
        		if(json.getInt("result")==0){
        			resultUri=json.getString("query");
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
        return resultUri;
    
    }
    
    public static void uploadFile(final Context mContext, String path, String url) throws Exception {
        final File file=new File(path);
        // A missing or empty file stops before any request and shows a Toast naming the path.
        if(!file.exists()||file.length()<=0){
            Toast.makeText(mContext, "获取" +path+"文件出错，换一张图片试试", Toast.LENGTH_LONG).show();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The file goes in a part named uploadfile; no common fields or sign are added, unlike the
        // blocking upload methods.
        params.put("uploadfile", file);
        // post returns at once and the handler below runs when the request finishes, so this
        // method cannot report the outcome to its caller.
        client.post(url, params, new AsyncHttpResponseHandler() {
			// 上传服务器成功
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Toast.makeText(mContext, "上传成功", Toast.LENGTH_LONG).show();
			}

			// 上传服务器失败
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_LONG).show();
			}

			// 上传进度
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percent of bytes written, e.g. 512 of 2048 gives 25.
				int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
			}

			@Override
			public void onRetry(int retryNo) {
				// Only delegates to the default handler.
				super.onRetry(retryNo);
			}
		});
    }

}
