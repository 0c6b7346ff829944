package com.umeng.update;

/**
 * Stand-in for the Umeng update dialog listener (no registry serves the update SDK; the service
 * is not rebuilt). UmengUpdateAgent calls it with the button pressed in its dialog: 7 update,
 * 8 later, 9 ignore this version.
 */
public interface UmengDialogButtonListener {
  void onClick(int status);
}
