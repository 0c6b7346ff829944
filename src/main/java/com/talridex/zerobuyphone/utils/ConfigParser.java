/*
 * Turns a configuration XML source into a ConfigInfo. A source is first given to the wrapped
 * XmlParser through setInput or setPath. parseConfig then parses it, keeps the Document in mDoc
 * and copies seven named values into a new ConfigInfo through XmlUtils.parsePrefValue. Each
 * parseConfig call parses again and returns a fresh object.
 */
package com.talridex.zerobuyphone.utils;

import java.io.InputStream;

import org.w3c.dom.Document;

public class ConfigParser {
    /**
     * Names looked up in the parsed document; RECOMMEND and BIZ_USER_TYPE start with capitals,
     * unlike the others.
     */
    protected static final String REST_SERVICE_ENDPOINT = "rest_service_endpoint";
    protected static final String SERVICE_NUMBER = "service_number";
    protected static final String OPERATOR_CODE = "operator_code";
    protected static final String BIZ_CODE = "biz_code";
    protected static final String SECRET_KEY = "secret_key";
    protected static final String RECOMMEND = "Recommend";
    protected static final String BIZ_USER_TYPE = "Biz_usertype";

    protected XmlParser mParser;
    protected Document mDoc;

    public ConfigParser() {
        mParser = new XmlParser();
    }

    private Document parse() {
        mDoc = mParser.parse();
        return mDoc;
    }

    public ConfigInfo parseConfig() {
        // Must run first: the lookups below read mDoc, not the return value.
        parse();

        ConfigInfo config = new ConfigInfo();
        config.setRestServiceEndpoint(XmlUtils.parsePrefValue(mDoc, REST_SERVICE_ENDPOINT));
        config.setServiceNumber(XmlUtils.parsePrefValue(mDoc, SERVICE_NUMBER));
        config.setOperatorCode(XmlUtils.parsePrefValue(mDoc, OPERATOR_CODE));
        config.setBizCode(XmlUtils.parsePrefValue(mDoc, BIZ_CODE));
        config.setSecretKey(XmlUtils.parsePrefValue(mDoc, SECRET_KEY));
        config.setRecommend(XmlUtils.parsePrefValue(mDoc, RECOMMEND));
        config.setBizUserType(XmlUtils.parsePrefValue(mDoc, BIZ_USER_TYPE));

        return config;
    }

    /**
     * Each input setter only hands the source to XmlParser; nothing is parsed until parseConfig.
     */
    public void setInput(InputStream input) {
        mParser.setInput(input);
    }

    public void setInput(String xmlString) {
        mParser.setInput(xmlString);
    }

    public void setPath(String configPath) {
        mParser.setPath(configPath);
    }

}
