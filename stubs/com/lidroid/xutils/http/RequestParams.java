// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: The form body parameters of an HttpUtils request.
package com.lidroid.xutils.http;

import android.net.Uri;

public class RequestParams {

    private final StringBuilder body = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        body.append(body.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(value));
    }

    // application/x-www-form-urlencoded
    public String getBody() {
        return body.toString();
    }
}
