/*
 * Turns an HTTP response body into an object of the subclass's type argument using Gson, and
 * reports failures to onRequestError as BaseException. The type is read once in the constructor
 * from the subclass's generic superclass, so each subclass must bind T directly.
 * parseNetworkResponse accepts a JSON object whose code is CODE_SUCCESS, or a body that is not a
 * JSON object, which it parses whole. Any other code throws a BaseException carrying desc and
 * data. onError wraps plain exceptions with the code it is given.
 */
package com.ixlavik.lingdo.lib.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.ixlavik.lingdo.lib.okhttp.exception.BaseException;
import com.ixlavik.lingdo.lib.okhttp.utils.JSONUtils;
import com.ixlavik.lingdo.lib.okhttp.zhy.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 发送网络请求成功时，返回JSON数据对应的javaBean对象。
 *
 * 泛型表示对应的javaBean对象。
 */
public abstract class JsonCallback<T> extends Callback<T> {

    public static final String TAG_RESPONSE = "HttpResponse";

    protected Gson parser;

    public Type responseType;

    private long createdAt;

    public JsonCallback() {
        parser = new Gson();
        // Resolved from getClass(), so new JsonCallback<User>(){} yields User.
        responseType = resolveResponseType(getClass());
    }

    private JsonCallback(long createdAt) {
        this();
        this.createdAt = createdAt;
    }

    private static Type resolveResponseType(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        // A subclass that binds no type argument, or extends another non-generic subclass, has a
        // plain Class as its superclass, so construction fails here.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        Type[] params = ((ParameterizedType)superClass).getActualTypeArguments();
        return $Gson$Types.canonicalize(params[0]);
    }

    @Override
    public final void onAfter() {
    }

    @Override
    public final void onError(Exception e, int id, int code) {
        final BaseException baseException;
        if (e instanceof BaseException) baseException = (BaseException) e;
        else baseException = new BaseException(code, e.getMessage(), null);
        onRequestError(baseException, id);
    }

    public abstract void onRequestError(BaseException baseException, int id);

    @Override
    public final T parseNetworkResponse(Response response, int id) {
        String responseStr = null;
        try {
            responseStr = response.body().string();
            if (TextUtils.isEmpty(responseStr))
                throw new BaseException(ResponseConstants.CODE_PARSE_ERROR, ResponseConstants.MSG_PARSE_ERROR, responseStr);
            // code stays -1 when the field is missing. Building a JSONObject checks that the body
            // is an object, so an array body such as [1,2] falls to the direct parse below.
            int code = -1;
            try {
                code = JSONUtils.getInt(responseStr, ResponseConstants.KEY_CODE, -1);
                new JSONObject(responseStr);
            } catch (Exception e) {
                // Not a JSON object: parse the whole body directly
                try {
                    return parser.fromJson(responseStr, responseType);
                } catch (Exception parseError) {
                    throw new BaseException(ResponseConstants.CODE_PARSE_ERROR,
                            ResponseConstants.MSG_PARSE_ERROR + ":" + parseError.getMessage(),
                            responseStr);
                }
            }
            // A JSON object with no code field reaches here with -1 and is reported as an error
            // with code -1.
            if (code != ResponseConstants.CODE_SUCCESS) {
                String desc = null;
                String data = null;
                try {
                    desc = JSONUtils.getString(responseStr, ResponseConstants.KEY_DESC, null);
                    data = JSONUtils.getString(responseStr, ResponseConstants.KEY_DATA, null);
                } catch (Exception e) {
                    throw new BaseException(ResponseConstants.CODE_PARSE_ERROR, ResponseConstants.MSG_PARSE_ERROR, null);
                }
                throw new BaseException(code, desc, data);
            }

            T entity = null;
            try {
                entity = parser.fromJson(responseStr, responseType);
                if (entity == null) {
                    throw new BaseException(ResponseConstants.CODE_PARSE_ERROR, ResponseConstants.MSG_PARSE_ERROR, responseStr);
                }
                return entity;
            } catch (Exception e) {
                throw new BaseException(ResponseConstants.CODE_PARSE_ERROR,
                        ResponseConstants.MSG_PARSE_ERROR + ":" + e.getMessage(),
                        null);
            }
        } catch (Throwable e) {
            // Rethrows without wrapping, so an IOException from reading the body and each
            // BaseException reach the caller as they are.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
