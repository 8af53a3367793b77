// Stand-in for the AWS SDK's com.amazonaws.services.s3.model.AmazonS3Exception: a request S3
// refused, with its HTTP status.
package com.amazonaws.services.s3.model;

public class AmazonS3Exception extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public AmazonS3Exception(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
