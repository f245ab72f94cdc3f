/*
 * Sends blocking HTTP GET and POST requests and signs request parameters for the server. Each
 * request method builds its own client, applies timeouts, returns the UTF-8 body only on status
 * 200 and otherwise null, and releases the client afterwards. Before a form POST, the
 * addCommParams overloads append the version, OS, time, language and app fields, then compute
 * _sign_ with getSign over every field present at that point, so the sign is added last. getSign
 * sorts the fields by name, joins and URL-encodes them with the path, and hashes the result plus a
 * secret key with MD5.
 */
package net.obbelor.teacher.http;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;

import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.utils.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * http工具
 *
 */
public class HttpHelper {
	
	public static String doGet(String url){
		// Prints characters 7 through 10 of the URL, so the URL must be at least 11 characters
		// long or substring throws before any request is made.
		System.out.println(url.substring(7,11));
		// 请求超时 
		HttpClient client = new DefaultHttpClient(); 
		//设置请求超时3分钟
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000); 
		//读取数据超时3分钟
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000); 
		
		HttpGet request = new HttpGet(url); 
		HttpResponse response = null; 
		String result = null; 
		try { 
			// Blocks the calling thread until the response arrives or one of the three-minute
			// timeouts expires.
			response = client.execute(request); 
			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 yields a body; any other status is logged and returns null without
			// reading the entity.
			if (statusCode==200) {
				org.apache.http.HttpEntity entity = response.getEntity(); 
				result = EntityUtils.toString(entity,"utf-8"); 
				DebugLog.d("WebHelper", "statusCode = " + statusCode + ", result = " + result + ", url = " + url);
				return result;
			}
			DebugLog.d("WebHelper", "statusCode = " + statusCode + ", result = " + result + ", url = " + url);
			return null;
		} catch (ClientProtocolException e) { 
			// Network or protocol errors are printed and fall through to the log below, which
			// returns null because result is never set on that path.
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} finally {
			// Runs on every path, including the early returns, so each call releases the client it
			// created; a client is never reused across calls.
			client.getConnectionManager().shutdown();
		}
		DebugLog.d("WebHelper", "result = " + result + ", url = " + url);
		return result;
	}
	
	/**
	 * Form POST whose caller chooses whether the common fields and _sign_ are appended; with isAdd
	 * false the list is encoded exactly as given. Unlike the other request methods it logs
	 * nothing.
	 */
	public static String doPost(String url, List<BasicNameValuePair> params, boolean isAdd){
		// 请求超时 
		HttpClient client = new DefaultHttpClient(); 
		//设置请求超时3分钟
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000); 
		//读取数据超时3分钟
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000); 		
		HttpPost request = new HttpPost(url); 
		// A null list sends the POST with no body and no common fields.
		if (params!=null) {
			try {
				List<BasicNameValuePair> paramList = params;
				if(isAdd){
					// addCommParams appends to and returns the same list, so the caller's list
					// gains the six common entries.
					paramList = addCommParams(url, params);
				}					
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
				request.setEntity(entity);				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}			
		}
		HttpResponse response = null; 
		String result = null; 
		try { 
			response = client.execute(request); 
			int statusCode = response.getStatusLine().getStatusCode();
			// Non-200 statuses and exceptions both leave result null, which is what the method
			// returns.
			if (statusCode==HttpStatus.SC_OK) {
				org.apache.http.HttpEntity entity = response.getEntity(); 
				result = EntityUtils.toString(entity,"utf-8"); 
			}
		} catch (ClientProtocolException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Form POST that always appends the common fields and _sign_ when params is not null.
	 */
	public static String doPost(String url, List<BasicNameValuePair> params){
		System.out.println(url.substring(7,11));
		// 请求超时 
		HttpClient client = new DefaultHttpClient(); 
		//设置请求超时3分钟
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000); 
		//读取数据超时3分钟
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000); 
		
		HttpPost request = new HttpPost(url); 
		if (params!=null) {
			try {
				List<BasicNameValuePair> list = addCommParams(url, params);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
				request.setEntity(entity);				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}			
		}
		HttpResponse response = null; 
		String result = null; 
		try { 
			response = client.execute(request); 
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode==HttpStatus.SC_OK) {
				org.apache.http.HttpEntity entity = response.getEntity(); 
				result = EntityUtils.toString(entity,"utf-8"); 
				return result;
			}
			return null;
		} catch (ClientProtocolException e) { 
			e.printStackTrace(); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		
		// Reached only after a caught exception, since both status branches return inside the try.
		DebugLog.d("WebHelper", "result = " + result + ", url = " + url);
		return result;
	}
	
	/**
	 * Posts a prebuilt entity, such as a multipart body, with the ch.boye client; no common fields
	 * or sign are added here.
	 */
	public static String doPostFile(String url, HttpEntity entity){
		System.out.println(url.substring(7,11));
		ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient client = HttpClients.createDefault();
		ch.boye.httpclientandroidlib.client.methods.HttpPost post = new ch.boye.httpclientandroidlib.client.methods.HttpPost(url);
		post.setEntity(entity);

		ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse response = null;
		String result = null;
		try {
			response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode==ch.boye.httpclientandroidlib.HttpStatus.SC_OK) {
				ch.boye.httpclientandroidlib.HttpEntity httpEntity = response.getEntity(); 
				result = ch.boye.httpclientandroidlib.util.EntityUtils.toString(httpEntity,"utf-8"); 
				DebugLog.d("WebHelper", "statusCode = " + statusCode + ", result = " + result + ", url = " + url);
				return result;
			}
			DebugLog.d("WebHelper", "statusCode = " + statusCode + ", result = " + result + ", url = " + url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The response is closed before the client; response stays null when execute throws,
			// hence the check.
			try {
				if (response != null)
					response.close();
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DebugLog.d("WebHelper", "result = " + result + ", url = " + url);
		return result;
	}


    /**
     * 参数中加入Request公共参数
     * @param params
     * @return
     */
    public static RequestParams addCommParams(String url, RequestParams params) {
        // 要加上时间控制
        long time = System.currentTimeMillis() / 1000;
        params.put("_version_", ObbelorApplication.version);
        params.put("_os_", "1");
        // The time is in whole seconds, e.g. 12345678 ms becomes 12345.
        params.put("_time_", time + "");
        params.put("_lang_", ObbelorApplication.lang);
        params.put("_app_", "2");

        //再加上sign公共参数
        String sign = getSign(url.contains(HttpConstants.GET_API)?url.substring(HttpConstants.GET_API.length()):url, paramsList(params));
        // _sign_ is put only after getSign has run, so the sign covers the caller's fields and the
        // five above but never itself; when url contains GET_API, as many leading characters as
        // GET_API has are dropped before signing.
        params.put("_sign_", sign);

        return params;
    }
	
    /** RequestParams.getParamsList() is protected in loopj, so it is read through reflection. */
    @SuppressWarnings("unchecked")
    private static List<BasicNameValuePair> paramsList(RequestParams params) {
        try {
            // Looks up the method declared on RequestParams itself and opens access to it; any
            // reflection failure is rethrown unchecked as IllegalStateException.
            java.lang.reflect.Method m = RequestParams.class.getDeclaredMethod("getParamsList");
            m.setAccessible(true);
            return (List<BasicNameValuePair>) m.invoke(params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

	/**
	 * 添加公用参数 _分组 并且生成 Sign
	 * @param params
	 * @return
	 */
	public static Map<String, String> addCommParams(String url, Map<String, String> params) {
		// A null map is returned as null with nothing added or signed; otherwise the caller's map
		// is changed in place and returned.
		if(null==params){
			params = null;
        }else{
        	long time = System.currentTimeMillis() / 1000;
        	params.put("_version_", ObbelorApplication.version);
        	params.put("_os_", "1");
        	params.put("_time_", time + "");
        	params.put("_lang_", ObbelorApplication.lang);
        	params.put("_app_", "2");

        	String sign = getSign(url.contains(HttpConstants.GET_API)? url.substring(HttpConstants.GET_API.length()):url, params);
        	params.put("_sign_", sign);
        }
		return params;

	}

    /**
     * 获取公用参数Comm 并且生成 Sign
     * @param url
     * @param params 参数
     * @param time 时间戳（秒）
     * @return
     */
    public static String getCommParams(String url, Map<String, String> params, long time) {
        // The caller supplies time so the same seconds value can be sent in a separate _time_
        // field and still match the signed one; only the sign is returned, while params keeps the
        // five added entries.
        params.put("_version_", ObbelorApplication.version);
        params.put("_os_", "1");
        params.put("_time_", time + "");
        params.put("_lang_", ObbelorApplication.lang);
        params.put("_app_", "2");

        String sign = getSign(url.contains(HttpConstants.GET_API)? url.substring(HttpConstants.GET_API.length()):url, params);

        return sign;

    }

	/**
	 * 生成 Sign
	 * @return
	 */
	public static String getSign(String url, Map<String, String> params)
	{
		// hStr stays null for a null or empty URL, and the concatenation below then writes the
		// four letters null in its place.
		String hStr = null;
		String pStr = null;
		if (url != null && !url.equals(""))
		{
			try {
				hStr = URLEncoder.encode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// A null map leaves pStr null the same way. A non-null map must not be empty, because
		// keys[0] is read unconditionally.
		if (params!=null) {
			int m = params.size();
			// 取出所有参数的key
			Object[] keys = new String[m];

			// 遍历Map<String, String>
			int i = 0;
			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				keys[i] = name;
				i++;
			}

			// 给key排序
			Arrays.sort(keys);

			StringBuffer sb = new StringBuffer();
			// Builds name=value pairs joined by &, e.g. {b=2, a=1} becomes a=1&b=2 before
			// encoding.
			sb.append(keys[0] + "=" + params.get(keys[0]));

			// 再把排序后的key和对应value 用 &连接在一起 a=avalue&b=bvalue&c=cvalue
			for (int j = 1; j < m; j++) {
				sb.append("&");

				String value = params.get(keys[j]);
				// Value为空时设为""
				if (null == value) {
					value = "";
				}
				sb.append(keys[j] + "=" + value);
			}

			String pSorted=sb.toString();
			try {
				// The joined string is encoded as one value, so its = and & become %3D and %26;
				// with the encoded path this gives e.g. POST&%2Fpath&a%3D1%26b%3D2.
				pStr = URLEncoder.encode(pSorted, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String oStr="POST&" + hStr + "&" + pStr;

		// 调整URLEncoder对空格和星号的编码
		oStr = oStr.replace("+", "%20").replace("*", "%2A");

		// The secret key is appended unencoded after the adjusted string, and the lower-case MD5
		// hex of the whole is the sign.
		String sign = MD5(oStr+HttpConstants.SECRET_KEY);
		return sign;
	}


    /**
     *  添加公用参数 _
     * @param params
     * @return
     */
    public static List<BasicNameValuePair> addCommParams(String url, List<BasicNameValuePair> params) {
        // 要加上时间控制
        if(null==params) params=new ArrayList<>();

        // A null list is replaced by a new one, so this method never returns null; entries are
        // only appended, so a name the caller already used appears twice.
        long time = System.currentTimeMillis() / 1000;
        params.add(new BasicNameValuePair("_version_", ObbelorApplication.version));
        params.add(new BasicNameValuePair("_os_", "1"));
        params.add(new BasicNameValuePair("_time_", time + ""));
        params.add(new BasicNameValuePair("_lang_", ObbelorApplication.lang));
		params.add(new BasicNameValuePair("_app_", "2"));

        String sign = getSign(url.contains(HttpConstants.GET_API)? url.substring(HttpConstants.GET_API.length()):url, params);
        // _sign_ is appended after getSign runs, so it is not part of its own input.
        params.add(new BasicNameValuePair("_sign_", sign));

        return params;
    }

    /**
     * 生成 Sign
     * @return
     */
    public static String getSign(String url, List<BasicNameValuePair> params)
    {
        String hStr = null;
        String pStr = null;
        if (url != null && !url.equals(""))
        {
            try {
                hStr = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Values are gathered into a map so each sorted name can look its value up; with a
        // repeated name the map keeps the last value while keys holds the name twice, so a=1 and
        // a=2 sign as a=2&a=2.
        if (params!=null) {
            //组织好所有Key-Value
            Map<String, String> map=new HashMap<String, String>();

            int m = params.size();
            // 取出所有参数的key
            Object[] keys = new String[m];

            for (int i=0; i<params.size(); i++) {
                BasicNameValuePair bnvp =params.get(i);
                String name= bnvp.getName();
                String value = bnvp.getValue();

                // Null values are stored as empty strings, so name=null never appears in this
                // variant.
                if(null==value) value="";

                keys[i] = name;
                map.put(name, value);
            }

            //给key排序
            Arrays.sort(keys);

            StringBuffer sb = new StringBuffer();
            sb.append(keys[0] + "=" + map.get(keys[0]));

            //按序追加每个Key-Value: a=avalue&b=bvalue&c=cvalue
            for (int j = 1; j < m; j++) {
                sb.append("&");

                String value = map.get(keys[j]);
                // Value为空时设为""
                if (null == value) {
                    value = "";
                }
                sb.append(keys[j] + "=" + value);
            }

            String pSorted=sb.toString();
            try {
                pStr = URLEncoder.encode(pSorted, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Same layout as the map variant; the step after this also turns %7E back into ~, which
        // the map variant does not do.
        String oStr="POST&" + hStr + "&" + pStr;

        // 调整URLEncoder对空格、星号和波浪线的编码
        oStr = oStr.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");

        String sign = MD5(oStr+HttpConstants.SECRET_KEY);
        return sign;
    }

	/**
	 * 计算字符串的MD5，返回小写十六进制串，出错时返回null
	 * @param s
	 * @return
	 */
	public final static String MD5(String s) {
		String returnSrt;
		try
		{
			// getBytes uses the platform default charset, so for non-ASCII text the digest depends
			// on it.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// Each byte becomes two hex digits, high nibble first; e.g. byte 0xAB (-85) gives A
			// then B, as the mask after the shift drops the sign-extended bits. A 16-byte MD5 thus
			// yields 32 characters.
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			returnSrt=new String(str);
			// hexDigits holds upper-case letters, so the result is lower-cased here; any exception
			// yields null instead.
			return returnSrt.toLowerCase();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Index 0 to 15 maps to its upper-case hex digit.
	 */
	private final static char hexDigits[] = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
}
