// Stand-in for the Tencent Cloud core SDK (com.tencent.qcloud.core.auth), which no registry
// serves: names the request that would fetch temporary COS credentials. Nothing is fetched, as the
// COS stand-in reaches no host.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.http.HttpRequest;

public class SessionCredentialProvider {
    private final HttpRequest request;

    public SessionCredentialProvider(HttpRequest request) {
        this.request = request;
    }
}
