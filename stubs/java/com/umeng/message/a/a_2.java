package com.umeng.message.a;

/**
 * Stand-in for the Umeng push message (no registry serves the push SDK; the service is not
 * rebuilt). Only the field the app reads: k, the message's custom text.
 */
public class a_2 {
  public String k;
}
