// Stand-in for com.zhy:okhttputils 2.6.x PostFormBuilder: POST form fields, multipart once a file is added.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<Object[]> files = new ArrayList<>(); // {name, filename, File}

    public PostFormBuilder addParams(String key, String val) {
        putParam(key, val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder b = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) b.add(e.getKey(), e.getValue());
            }
            body = b.build();
        } else {
            // The library wraps this body so that Callback.inProgress reports upload progress;
            // this stub sends it as is and reports no progress.
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) b.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : files) {
                String filename = (String) f[1];
                b.addFormDataPart((String) f[0], filename, RequestBody.create(MediaType.parse(mimeType(filename)), (File) f[2]));
            }
            body = b.build();
        }
        return new RequestCall(requestBuilder(url).post(body).build());
    }

    private static String mimeType(String filename) {
        String type = filename == null ? null : URLConnection.getFileNameMap().getContentTypeFor(filename);
        return type == null ? "application/octet-stream" : type;
    }
}
