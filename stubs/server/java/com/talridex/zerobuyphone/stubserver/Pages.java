/*
 * Part of the stand-in for the app's REST server (see StubServer): the frame of the HTML pages the
 * app opens in web views, and the solid placeholder PNGs served for every picture.
 */
package com.talridex.zerobuyphone.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Pages {
    private static final Map<String, byte[]> IMAGES = new HashMap<String, byte[]>();

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#222}h1{font-size:20px;color:#c8322d}"
                + "td{padding:4px 8px;border-bottom:1px solid #ddd}button{background:#c8322d;color:#fff;"
                + "border:0;padding:12px 32px;font-size:16px}</style></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String yuan(int cents) {
        return String.format("%d.%02d元", cents / 100, cents % 100);
    }

    /** A 160x160 PNG of one colour picked from the name, so different pictures look different. */
    static synchronized byte[] png(String name) throws IOException {
        byte[] bytes = IMAGES.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            IMAGES.put(name, bytes);
        }
        return bytes;
    }
}
