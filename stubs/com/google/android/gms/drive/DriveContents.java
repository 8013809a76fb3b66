/*
 * Stand-in for the Play services Drive file contents (a sign-in cloud service, not served here):
 * the bytes written before the file is created.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    DriveContents() {
    }

    public OutputStream getOutputStream() {
        return bytes;
    }
}
