package com.talridex.zerobuyphone.utils;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses XML into a DOM Document. The source is the one given last to setInput or setPath.
 */
public class XmlParser {
    protected InputStream mInput;
    protected String mXmlString;
    protected String mPath;

    public XmlParser() {
    }

    /**
     * Returns null when no source is set or the source cannot be read or parsed.
     */
    public Document parse() {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            if (mInput != null) {
                return builder.parse(mInput);
            } else if (mXmlString != null) {
                return builder.parse(new InputSource(new StringReader(mXmlString)));
            } else if (mPath != null) {
                return builder.parse(new File(mPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setInput(InputStream input) {
        mInput = input;
        mXmlString = null;
        mPath = null;
    }

    public void setInput(String xmlString) {
        mInput = null;
        mXmlString = xmlString;
        mPath = null;
    }

    public void setPath(String path) {
        mInput = null;
        mXmlString = null;
        mPath = path;
    }

}
