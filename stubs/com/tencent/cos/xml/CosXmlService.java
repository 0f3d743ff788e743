// Stand-in for the Tencent Cloud COS upload SDK (com.tencent.cos.xml), which no registry serves:
// the client of the COS storage service. The service (a Tencent Cloud host) can't be had here;
// the client only holds its settings, and every transfer through it fails (see TransferManager).
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.SessionCredentialProvider;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final SessionCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, SessionCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }
}
