/*
 * Stand-in for the Play services Drive metadata (a sign-in cloud service, not served here): the
 * title of a new Drive file or folder.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static final class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
