/*
 * Singleton that holds the ConfigInfo parsed from a config stream, which AppContext supplies from
 * config.xml at startup. readConfig parses the stream and stores the result. Each read method
 * returns the matching field, or null (false for readRecommend) while no config has been parsed.
 */
package com.talridex.zerobuyphone.app;

import com.talridex.zerobuyphone.utils.ConfigInfo;
import com.talridex.zerobuyphone.utils.ConfigParser;

import java.io.InputStream;

public class Configuration {
  protected static Configuration instance = null;
  protected ConfigInfo mSysConfigInfo;

  protected Configuration() {
  }

  /**
   * The instance is created on the first call, and AppContext.onCreate makes that call on the main
   * thread at startup.
   */
  public static Configuration getInstance() {
    if (instance == null) {
      instance = new Configuration();
    }
    return instance;
  }

  /**
   * Returns null when readConfig has not run or the config file could not be opened.
   */
  public String readBizCode() {
    if (mSysConfigInfo == null) {
      return null;
    } else {
      return mSysConfigInfo.getBizCode();
    }
  }

  public String readBizUserType() {
    if (mSysConfigInfo == null) {
      return null;
    } else {
      return mSysConfigInfo.getBizUserType();
    }
  }

  /**
   * Each call replaces the stored info with a newly parsed one.
   */
  public void readConfig(InputStream inputStream) {
    ConfigParser configParser = new ConfigParser();
    configParser.setInput(inputStream);
    mSysConfigInfo = configParser.parseConfig();
  }

  public String readOperatorCode() {
    if (mSysConfigInfo == null) {
      return null;
    } else {
      return mSysConfigInfo.getOperatorCode();
    }
  }

  /**
   * Only the exact string "true" yields true, so "TRUE", an empty value or a missing value all
   * give false.
   */
  public boolean readRecommend() {
    if (mSysConfigInfo == null) {
      return false;
    } else {
      String recommend = mSysConfigInfo.getRecommend();
      // Calling equals on the literal makes a null recommend value return false rather than throw.
      String expected = "true";
      return expected.equals(recommend);
    }
  }

  public String readRestServiceEndpoint() {
    if (mSysConfigInfo == null) {
      return null;
    } else {
      return mSysConfigInfo.getRestServiceEndpoint();
    }
  }

  public String readSecretKey() {
    if (mSysConfigInfo == null) {
      return null;
    } else {
      return mSysConfigInfo.getSecretKey();
    }
  }

  public String readServiceNumber() {
    if (mSysConfigInfo == null) {
      return null;
    } else {
      return mSysConfigInfo.getServiceNumber();
    }
  }
}
