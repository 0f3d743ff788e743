// Stand-in for the Tencent Cloud COS upload SDK (com.tencent.cos.xml), which no registry serves:
// progress of a transfer in bytes.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
