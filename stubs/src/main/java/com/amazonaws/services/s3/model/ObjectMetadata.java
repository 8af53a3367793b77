// Stand-in for the AWS SDK's com.amazonaws.services.s3.model.ObjectMetadata: content type and
// length of an uploaded object.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
    private String mContentType;
    private long mContentLength = -1;

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public long getContentLength() {
        return mContentLength;
    }
}
