package com.umeng.update;

/**
 * Stand-in for the Umeng update check listener (no registry serves the update SDK; the service is
 * not rebuilt). UmengUpdateAgent calls it with status 0 (a newer version) or 1 (none) and the
 * answer.
 */
public interface UmengUpdateListener {
  void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
