/*
 * Stand-in for the Play services Drive folder (a sign-in cloud service, not served here): a
 * local folder under the stand-in Drive's root.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {
    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public DriveFolder createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        DriveApi.connectedContext(client);
        File child = new File(folder, changeSet.getTitle());
        child.mkdirs();
        return new DriveFolder(child);
    }

    public void createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) throws IOException {
        DriveApi.connectedContext(client);
        folder.mkdirs();
        // A file with the same title is overwritten in this stub, whereas Drive keeps both as
        // separate files.
        try (FileOutputStream out = new FileOutputStream(new File(folder, changeSet.getTitle()))) {
            contents.bytes.writeTo(out);
        }
    }
}
