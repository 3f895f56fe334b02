package com.ixlavik.lingdo.lib.okhttp.zhy.a;

import com.ixlavik.lingdo.lib.okhttp.zhy.e.l;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a POST request: c(params) as a form, a(name, filename, file) as multipart file parts.
 */
public class g extends d {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    public g c(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public g a(String name, String filename, File file) {
        files.put(name, file);
        fileNames.put(name, filename);
        return this;
    }

    @Override
    public l a() {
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
        return new l(requestBuilder().post(body).build(), id);
    }
}
