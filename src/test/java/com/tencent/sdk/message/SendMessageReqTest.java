/*
 * Checks where SendMessageReq.checkArgs turns from true to false for the message fields and the
 * media objects, and which keys and values toBundle writes for a text message. The helpers build a
 * request whose message carries the given object, title, description and thumbnail size. They also
 * build text of a chosen length made of one repeated CJK character.
 */
package com.tencent.sdk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.talridex.zerobuyphone.AppTestBase;

import java.util.Arrays;

import org.junit.Test;

public class SendMessageReqTest extends AppTestBase {

    private static SendMessageReq req(MediaObject object, String title, String description, int thumb) {
        SendMessageReq req = new SendMessageReq();
        req.message = new WXMediaMessage();
        req.message.mediaObject = object;
        req.message.title = title;
        req.message.description = description;
        // A negative size leaves the thumbnail null; zero or more gives an array of that many
        // bytes.
        req.message.thumbData = thumb < 0 ? null : new byte[thumb];
        return req;
    }

    private static WXTextObject text(int length) {
        WXTextObject text = new WXTextObject();
        char[] chars = new char[length];
        Arrays.fill(chars, '字');
        text.text = new String(chars);
        return text;
    }

    private static String chars(int length) {
        return text(length).text;
    }

    @Test
    public void checkArgsLimits() {
        // A request with no message fails.
        assertFalse(new SendMessageReq().checkArgs());
        // Each value sits exactly at its limit: title 512, description 1024, thumbnail 32768
        // bytes. Each of the three lines after it goes one past a single limit.
        assertTrue(req(text(1), chars(512), chars(1024), 32768).checkArgs());
        assertFalse(req(text(1), null, null, 32769).checkArgs());
        assertFalse(req(text(1), chars(513), null, -1).checkArgs());
        assertFalse(req(text(1), null, chars(1025), -1).checkArgs());
        assertFalse(req(null, null, null, -1).checkArgs());
        // the media object's own rule: text 1..10240 chars
        assertTrue(req(text(10240), null, null, -1).checkArgs());
        assertFalse(req(text(10241), null, null, -1).checkArgs());
        assertFalse(req(text(0), null, null, -1).checkArgs());
        WXWebpageObject page = new WXWebpageObject();
        assertFalse(req(page, null, null, -1).checkArgs());
        page.webpageUrl = "http://127.0.0.1/";
        assertTrue(req(page, null, null, -1).checkArgs());
        // a file over 10 MB passes only in scene 2, whose limit is 25 MB
        WXFileObject file = new WXFileObject();
        // 10485761 is 10 × 1048576 + 1, one byte past 10 MB.
        file.fileData = new byte[10485761];
        SendMessageReq fileReq = req(file, null, null, -1);
        assertFalse(fileReq.checkArgs());
        fileReq.scene = 2;
        assertTrue(fileReq.checkArgs());
    }

    @Test
    public void bundleCarriesTypeSceneAndText() {
        SendMessageReq req = req(text(3), "t", null, -1);
        req.scene = 1;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        // Command type 2, scene 1 as set, and object type 1 for the text object.
        assertEquals(2, bundle.getInt("_wxapi_command_type"));
        assertEquals(1, bundle.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals(1, bundle.getInt("_wxobject_type"));
        assertEquals("t", bundle.getString("_wxobject_title"));
        assertEquals("字字字", bundle.getString("_wxtextobject_text"));
    }
}
