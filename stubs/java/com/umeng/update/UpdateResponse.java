package com.umeng.update;

/**
 * Stand-in for the Umeng update answer (no registry serves the update SDK; the service is not
 * rebuilt): the latest version from update.properties, and whether it is newer than the app.
 */
public class UpdateResponse {
  final boolean hasUpdate;
  final int versionCode;
  final String versionName;
  final String notes;

  UpdateResponse(boolean hasUpdate, int versionCode, String versionName, String notes) {
    this.hasUpdate = hasUpdate;
    this.versionCode = versionCode;
    this.versionName = versionName;
    this.notes = notes;
  }
}
