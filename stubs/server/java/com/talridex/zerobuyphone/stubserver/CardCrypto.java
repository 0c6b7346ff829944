/*
 * Part of the stand-in for the app's REST server (see StubServer): reads values from the app's
 * assets/config.xml and undoes the card fields' wire encoding (3DES with the config's secret_key,
 * hex text) and checks their MD5 sign, the way the app's card pages build them.
 */
package com.talridex.zerobuyphone.stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

class CardCrypto {

    /**
     * The value named name in config.xml: an element of that tag, or an element whose name or key
     * attribute is that name (its value attribute, else its text). Null when missing or unreadable.
     */
    static String configValue(File config, String name) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config);
            NodeList all = doc.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                if (e.getTagName().equals(name)) {
                    return e.getTextContent().trim();
                }
                if (name.equals(e.getAttribute("name")) || name.equals(e.getAttribute("key"))) {
                    return e.hasAttribute("value") ? e.getAttribute("value").trim() : e.getTextContent().trim();
                }
            }
        } catch (Exception e) {
            // no file or not XML: no value
        }
        return null;
    }

    /** Hex text of DESede (ECB, PKCS5 padding) cipher bytes, decrypted with the key's bytes. */
    static String decrypt(String hex, String key) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length == 16) { // two-key form: K1 K2 K1
            byte[] k3 = new byte[24];
            System.arraycopy(k, 0, k3, 0, 16);
            System.arraycopy(k, 0, k3, 16, 8);
            k = k3;
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /** MD5 of the text's bytes as lowercase hex. */
    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
