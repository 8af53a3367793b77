// Stand-in for the AWS SDK's com.amazonaws.auth.BasicAWSCredentials: an access key pair given as
// two strings.
package com.amazonaws.auth;

public class BasicAWSCredentials implements AWSCredentials {
    private final String mAccessKey;
    private final String mSecretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        mAccessKey = accessKey;
        mSecretKey = secretKey;
    }

    @Override
    public String getAWSAccessKeyId() {
        return mAccessKey;
    }

    @Override
    public String getAWSSecretKey() {
        return mSecretKey;
    }
}
