package org.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for xUtils3's RequestParams: the URL and the body parameters HttpManager sends. */
public class RequestParams {

    final String uri;
    final Map<String, Object> body = new LinkedHashMap<>();
    boolean asJsonContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public void addBodyParameter(String name, String value) {
        body.put(name, value);
    }

    public void addBodyParameter(String name, File value) {
        body.put(name, value);
    }
}
