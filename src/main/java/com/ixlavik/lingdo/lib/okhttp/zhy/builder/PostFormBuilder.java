/*
 * Extends GetBuilder to send a POST whose body type depends on whether a file was added. With only
 * params it sends a url-encoded form. Any file switches the whole body to multipart form data,
 * with params as text parts followed by file parts. LinkedHashMaps keep each kind of part in the
 * order it was added.
 */
package com.ixlavik.lingdo.lib.okhttp.zhy.builder;

import com.ixlavik.lingdo.lib.okhttp.zhy.request.RequestCall;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a POST request: params as a form, addFile(name, filename, file) as multipart file parts.
 */
public class PostFormBuilder extends GetBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    /**
     * Keyed like files so each file part finds its filename by the same field name; adding a name
     * twice keeps the last file and filename.
     */
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    public PostFormBuilder params(Map<String, String> params) {
        // Merges into the existing params; a later value replaces an earlier one for the same key.
        this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.put(name, file);
        fileNames.put(name, filename);
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                multipart.addFormDataPart(e.getKey(), fileNames.get(e.getKey()),
                        RequestBody.create(MediaType.get("application/octet-stream"), e.getValue()));
            }
            body = multipart.build();
        }
        // requestBuilder supplies the url, tag and headers.
        return new RequestCall(requestBuilder().post(body).build(), id);
    }
}
