package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push message (no registry serves the push SDK; the service is not
 * rebuilt). Only the field the app reads: custom, the message's custom text.
 */
public class UMessage {
  public String custom;
}
