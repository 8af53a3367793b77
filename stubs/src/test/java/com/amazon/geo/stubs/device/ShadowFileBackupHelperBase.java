// Stand-in for the platform's native file backup code (libandroid_runtime) under Robolectric.
package com.amazon.geo.stubs.device;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the native code behind FileBackupHelper and SharedPreferencesBackupHelper, which
 * Robolectric leaves empty: a backup writes each existing file whole as one entity under its key
 * (no old-state comparison), and a restore writes an entity's bytes to its file. Robolectric's own
 * BackupDataOutput and BackupDataInput shadows hold the entities.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase")
public class ShadowFileBackupHelperBase {

    @Implementation
    protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
        for (int i = 0; i < files.length; i++) {
            final File file = new File(files[i]);
            if (file.exists()) {
                final byte[] bytes = Files.readAllBytes(file.toPath());
                data.writeEntityHeader(keys[i], bytes.length);
                data.writeEntityData(bytes, bytes.length);
            }
        }
    }

    @Implementation
    protected boolean writeFile(File f, BackupDataInputStream in) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return true;
    }
}
