// Stand-in for the AWS SDK's com.amazonaws.services.s3.AmazonS3Client: stores each object as the
// file <root>/<bucket>/<key> on this machine, where root is the system property "maps.s3.dir"
// (default: <java.io.tmpdir>/maps-s3). Like S3 it refuses requests without an access key pair
// (403) and bodies shorter than the declared content length (400).
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmazonS3Client implements AmazonS3 {
    public static final String ROOT_PROPERTY = "maps.s3.dir";

    private final AWSCredentials mCredentials;

    public AmazonS3Client(AWSCredentials credentials, ClientConfiguration configuration) {
        mCredentials = credentials;
    }

    public static File getRoot() {
        return new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "maps-s3").getPath()));
    }

    @Override
    public void putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        // Only non-empty keys are checked; S3 verifies each request's signature, so a wrong key
        // pair passes here but is refused there.
        if (isEmpty(mCredentials.getAWSAccessKeyId()) || isEmpty(mCredentials.getAWSSecretKey())) {
            throw new AmazonS3Exception("Access Denied", 403);
        }
        try {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            if (metadata.getContentLength() >= 0 && body.size() != metadata.getContentLength()) {
                throw new AmazonS3Exception("IncompleteBody", 400);
            }
            final File file = new File(new File(getRoot(), bucketName), key);
            file.getParentFile().mkdirs();
            final OutputStream out = new FileOutputStream(file);
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The SDK reports a client-side I/O failure as AmazonClientException, not as an S3
            // error with a status.
            throw new AmazonS3Exception(e.getMessage(), 500);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
