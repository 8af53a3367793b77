// Stand-in for the AWS SDK's com.amazonaws.services.s3.model.ObjectMetadata: content type and
// length of an uploaded object. The file store checks the length; the type is not kept.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
    private long mContentLength = -1;

    public void setContentType(String contentType) {
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public long getContentLength() {
        return mContentLength;
    }
}
