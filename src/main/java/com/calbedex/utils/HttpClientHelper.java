/*
 * Sends form-encoded POST or query-string GET requests through one shared pooled HTTP client and
 * wraps each outcome in a ResponseResultObject. Asynchronous calls run on a five-thread pool and
 * report to an optional RequestResultListener, while blocking calls run on the caller's thread. A
 * static failure counter shared by every call rises on I/O errors or non-200 replies in
 * _requestData and is reset by any 200 reply. Once the counter reaches three, asynchronous calls
 * first ask the registered SwitchRequestUrlListener to change server. Relative paths are prefixed
 * with SDKConfig.DGC_SERVER_URL unless the caller marks the URL as complete.
 */
package com.calbedex.utils;

import com.calbedex.track.config.SDKConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClientHelper {

    /**
     * 请求线程池
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * =
     */
    private static String EQ = "=";
    /**
     * &
     */
    private static String AND = "&";
    /**
     * 请求HttpClient连接失败的次数
     */
    private static int failureCount = 0;
    /**
     * Set through setSwitchRequestUrlListener; while null, no server switch is attempted however
     * many failures pile up.
     */
    private static SwitchRequestUrlListener switchRequestUrlListener;
    /**
     * Guards switchRequestUrlEvent so only one pool thread runs it at a time; the others skip it
     * rather than wait.
     */
    private static ReentrantLock lock = new ReentrantLock();

    private HttpClientHelper() {
    }

    /**
     * OK is set only after a 200 reply. TIMEOUT_ERROR covers connect timeouts, and IO_ERROR covers
     * other I/O failures plus non-200 statuses in _requestData. OTHER_ERROR covers any other
     * exception.
     */
    public enum ResponseWrapper {
        OK, TIMEOUT_ERROR, IO_ERROR, OTHER_ERROR,
    }

    public interface RequestResultListener {
        void requestResultEvent(String url, boolean result, ResponseResultObject obj);
    }

    /**
     * The defaults (error_code -1, empty strings) remain when the body is not JSON or lacks the
     * expected keys; responseState stays null until some branch sets it.
     */
    public static class ResponseResultObject {
        public String url;
        public ResponseWrapper responseState;
        public String jsonStr;
        public String resultContent = "";
        public int error_code = -1;
        public String error_msg = "";
    }

    public interface SwitchRequestUrlListener {
        void switchRequestUrlEvent();
    }

    private static HttpClient sClient;

    static {
        // A pooled, thread-safe connection manager lets the pool threads share sClient, with up to
        // 20 connections per host and 100 overall.
        HttpParams httpParams = new BasicHttpParams();
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

        ConnManagerParams.setMaxTotalConnections(httpParams, 100);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered with this client.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        sClient = new DefaultHttpClient(cm, httpParams);
    }

    /**
     * @param baseUrl   请求基接口
     * @param method    请求类型POST/GET
     * @param valuePair 请求参数
     */
    public static void requestData(String baseUrl, String method, Map<String, Object> valuePair) {
        // Fire-and-forget: there is no listener, and the returned Future is dropped.
        requestData(baseUrl, method, valuePair, null);
    }

    /**
     * Runs on the caller's thread and discards the result. Unlike the asynchronous path it never
     * triggers the server switch, and exceptions such as a null method are printed only in debug
     * builds.
     */
    public static void requestDataBlock(String baseUrl, String method, Map<String, Object> valuePair) {
        try {
            _requestData(baseUrl, false, method, valuePair);
        } catch (Exception e) {
            if (SDKConfig.DEBUG_VERSION) {
                e.printStackTrace();
            }
        }
    }

    public static Future requestData(final String baseUrl, final String method, final Map<String, Object> valuePair,
                                     final RequestResultListener listener) {

        // The Runnable yields no value, so the Future serves only to wait for the call or cancel
        // it.
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // After repeated failures, let the listener switch to another server URL
                    if (failureCount >= 3 && switchRequestUrlListener != null) {
                        // tryLock makes concurrent tasks skip the switch instead of blocking.
                        // Since only a 200 reply resets failureCount, each later task calls the
                        // listener again until one request succeeds.
                        if (lock.tryLock()) {
                            try {
                                switchRequestUrlListener.switchRequestUrlEvent();
                            } finally {
                                lock.unlock();
                            }
                        }
                    }

                    // isRealUrl is false here, so baseUrl is always treated as a path under
                    // DGC_SERVER_URL.
                    ResponseResultObject responseObj = _requestData(baseUrl, false, method, valuePair);
                    boolean result = responseObj.responseState == ResponseWrapper.OK;

                    if (listener != null) {
                        // Called on the pool thread, not on the thread that submitted the request.
                        listener.requestResultEvent(baseUrl, result, responseObj);
                    }

                } catch (Exception e) {
                    if (SDKConfig.DEBUG_VERSION) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Any method other than POST, compared case-insensitively, is sent as GET; a null method
     * throws before any request is made.
     */
    public static ResponseResultObject _requestData(String baseUrl, boolean isRealUrl, String method, Map<String, Object> valuePair) {
        HttpRequestBase request;
        if ("POST".equals(method.toUpperCase())) {
            if (!isRealUrl) {
                LogUtil.i("DsTrackstat", "POST URL===> " + SDKConfig.DGC_SERVER_URL + baseUrl);
                request = new HttpPost(SDKConfig.DGC_SERVER_URL + baseUrl);
            } else {
                LogUtil.i("DsTrackstat", "POST URL===> " + baseUrl);
                request = new HttpPost(baseUrl);
            }

            if (valuePair != null && valuePair.size() > 0) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (String key : valuePair.keySet()) {
                    // Values become text through String.valueOf, so a null value is sent as the
                    // string "null".
                    NameValuePair nvp = new BasicNameValuePair(key, String.valueOf(valuePair.get(key)));
                    pairs.add(nvp);
                }
                try {
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
                    ((HttpPost) request).setEntity(formEntity);
                } catch (UnsupportedEncodingException e) {
                }
            }
        } else {
            StringBuilder ser = new StringBuilder();
            if (!isRealUrl) {
                ser.append(SDKConfig.DGC_SERVER_URL);
            }
            ser.append(baseUrl);
            // Example: for path /p and map {a=1, b="x y"} the URL becomes DGC_SERVER_URL +
            // "/p?a=1&b=x+y". Keys are not encoded, and pair order follows the map's iteration.
            if (valuePair != null && valuePair.size() > 0) {
                ser.append("?");
                int entitySize = valuePair.size();
                int i = 0;
                for (String key : valuePair.keySet()) {
                    ser.append(key).append(EQ);
                    try {
                        ser.append(URLEncoder.encode(String.valueOf(valuePair.get(key)), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                    // The & goes only between pairs, so a one-entry map leaves no trailing
                    // separator.
                    if (i < entitySize - 1) {
						ser.append(AND);

                    }
                    i++;
                }
            }
            LogUtil.i("DsTrackstat", "GET URL===> " + ser.toString());
            // Besides the console log, the full GET URL is also written to the log file.
            LogUtil.writeLogToFile("GET URL===> " + ser.toString());

            request = new HttpGet(ser.toString());
        }

        ResponseResultObject resultObject = new ResponseResultObject();
        try {
            HttpResponse response = sClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Set only once a response arrives; when execute throws, url stays null.
            resultObject.url = baseUrl;

            if (statusCode == HttpStatus.SC_OK) {
                failureCount = 0;

                resultObject.responseState = ResponseWrapper.OK;
                final String result = EntityUtils.toString(response.getEntity());
            	resultObject.jsonStr = result;
                resultObject.responseState = ResponseWrapper.OK;
                try {
                	// If err_code is absent or not an int, parsing stops there and all three
                	// fields keep their defaults. A missing later key leaves only the fields
                	// before it filled in.
                	JSONObject jsonObject = new JSONObject(result);
                	resultObject.error_code = jsonObject.getInt("err_code");
                	resultObject.error_msg = jsonObject.getString("err_msg");
                	resultObject.resultContent = jsonObject.getString("result");
                } catch (Exception e) {
                }
                LogUtil.i("DsTrackstat", " request success " + result);
            } else {
                LogUtil.e("DsTrackstat", "request error !!!" + statusCode);
                // Throwing routes non-200 replies into the IOException handler, so they count as
                // failures and are reported as IO_ERROR.
                throw new IOException(String.valueOf(statusCode));
            }
        } catch (IOException e) {

            // Feeds the shared counter that the asynchronous path checks before each request.
            failureCount++;

            // Only a connection timeout is reported as TIMEOUT_ERROR; every other I/O failure
            // becomes IO_ERROR.
            if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
                resultObject.responseState = ResponseWrapper.TIMEOUT_ERROR;
            } else {
                resultObject.responseState = ResponseWrapper.IO_ERROR;
            }

            if (SDKConfig.DEBUG_VERSION) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Non-I/O exceptions do not add to failureCount.
            resultObject.responseState = ResponseWrapper.OTHER_ERROR;
            if (SDKConfig.DEBUG_VERSION) {
                e.printStackTrace();
            }
        }

        return resultObject;
    }
    
    /**
     * Sends baseUrl exactly as given, without the server prefix, with the query built the same way
     * as the GET branch of _requestData and sent as a GET.
     */
    public static ResponseResultObject _requestCDNData(String baseUrl, String method, Map<String, Object> valuePair) {
    	
    	StringBuilder ser = new StringBuilder();
    	ser.append(baseUrl);
    	if (valuePair != null && valuePair.size() > 0) {
    		ser.append("?");
    		int entitySize = valuePair.size();
    		int i = 0;
    		for (String key : valuePair.keySet()) {
    			ser.append(key).append(EQ);
    			try {
    				ser.append(URLEncoder.encode(String.valueOf(valuePair.get(key)), "UTF-8"));
    			} catch (UnsupportedEncodingException e) {
    			}
    			if (i < entitySize - 1) {
    				ser.append(AND);
    			}
    			i++;
    		}
    	}
    	LogUtil.i("DsTrackstat", "GET URL===> " + ser.toString());
        LogUtil.writeLogToFile("GET URL===> " + ser.toString());

    	HttpRequestBase request = new HttpGet(ser.toString());
        
    	ResponseResultObject resultObject = new ResponseResultObject();
    	try {
    		HttpResponse response = sClient.execute(request);
    		int statusCode = response.getStatusLine().getStatusCode();
    		resultObject.url = baseUrl;
    		
    		if (statusCode == HttpStatus.SC_OK) {
    			failureCount = 0;
    			
    			resultObject.responseState = ResponseWrapper.OK;
    			final String result = EntityUtils.toString(response.getEntity());
            	resultObject.jsonStr = result;
    			resultObject.responseState = ResponseWrapper.OK;
    			LogUtil.i("DsTrackstat", " request success " + result);
    		} else {
    			// Unlike _requestData, a non-200 status here only logs, so responseState stays
    			// null and failureCount is unchanged.
    			LogUtil.e("DsTrackstat", "request error !!!" + statusCode);
    		}
    	} catch (IOException e) {
    		
    		// I/O failures here are not added to failureCount, though a 200 reply above still
    		// resets it.
    		if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
    			resultObject.responseState = ResponseWrapper.TIMEOUT_ERROR;
    		} else {
    			resultObject.responseState = ResponseWrapper.IO_ERROR;
    		}
    		
    		if (SDKConfig.DEBUG_VERSION) {
    			e.printStackTrace();
    		}
    	} catch (Exception e) {
    		resultObject.responseState = ResponseWrapper.OTHER_ERROR;
    		if (SDKConfig.DEBUG_VERSION) {
    			e.printStackTrace();
    		}
    	}
    	
    	return resultObject;
    }

    public static void setSwitchRequestUrlListener(SwitchRequestUrlListener listener) {
        // Passing null turns off the server switch for later asynchronous requests.
        HttpClientHelper.switchRequestUrlListener = listener;
    }

}
