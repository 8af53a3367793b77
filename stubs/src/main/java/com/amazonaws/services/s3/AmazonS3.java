// Stand-in for the AWS SDK's com.amazonaws.services.s3.AmazonS3: the S3 operations the app uses.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.InputStream;

public interface AmazonS3 {
    void putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata);
}
