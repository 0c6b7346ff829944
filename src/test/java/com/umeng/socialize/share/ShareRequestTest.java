/*
 * Tests ShareRequest: payload lookup per platform with the GENERIC entry as fallback, the
 * description's fallback text, the registry entry keyed by id plus config, copyOf, the statistics
 * kept in the share_stats preferences, and a ShareEntity parcel round trip. Text is a minimal
 * TextShareMedia that parcels its single string, so a payload can cross a parcel and be read back.
 */
package com.umeng.socialize.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;

import com.talridex.zerobuyphone.AppTestBase;
import com.umeng.socialize.core.registry.RequestRegistry;
import com.umeng.socialize.media.ShareMedia;
import com.umeng.socialize.media.TextShareMedia;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareRequestTest extends AppTestBase {

    /** A text payload as a platform would be given one. */
    public static class Text extends TextShareMedia {
        /**
         * Reads back the one string writeToParcel writes; the two must stay in step.
         */
        public static final Creator<Text> CREATOR = new Creator<Text>() {
            public Text createFromParcel(Parcel in) {
                return new Text(in.readString());
            }

            public Text[] newArray(int size) {
                return new Text[size];
            }
        };
        final String text;

        Text(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(text);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void payloadPerPlatform() throws Exception {
        ShareRequest request = new ShareRequest("t13", new ShareConfig());
        request.setFallbackText("fallback");
        // The payload map is reached by reflection. The test relies on it being the request's own
        // map, so entries put here change what the request returns.
        Field field = ShareRequest.class.getDeclaredField("platformData");
        field.setAccessible(true);
        Map<SharePlatform, ShareMedia> payloads = (Map<SharePlatform, ShareMedia>) field.get(request);
        Text qq = new Text("for qq");
        Text generic = new Text("for all");
        payloads.put(SharePlatform.QQ, qq);
        payloads.put(SharePlatform.SINA, new Text(null));

        // The current platform is set on ShareSession, not on the request; getCurrentPayload reads
        // it.
        ShareSession.setCurrentPlatform(SharePlatform.SMS);
        // SMS has no entry and there is no GENERIC entry yet, so nothing is found.
        assertNull(request.getCurrentPayload());
        payloads.put(SharePlatform.GENERIC, generic);
        assertSame(generic, request.getCurrentPayload());
        assertSame(qq, request.getPayload(SharePlatform.QQ));
        // the description has no GENERIC fallback: other platforms get the fallback text
        assertEquals("fallback", request.getDescription());
        ShareSession.setCurrentPlatform(SharePlatform.QQ);
        assertEquals("for qq", request.getDescription());
        ShareSession.setCurrentPlatform(SharePlatform.SINA);
        // SINA's payload has null text, which gives an empty description, not the fallback text.
        assertEquals("", request.getDescription());
    }

    @Test
    public void registryAndCopy() {
        ShareConfig config = new ShareConfig();
        ShareRequest first = new ShareRequest("t13", config);
        first.appId = "app13";
        first.setEntity(new ShareEntity());
        first.putExtra("k", null);
        // A missing key gives an empty string, while a key stored with null gives null, so the two
        // cases stay apart.
        assertEquals("", first.getExtra("absent"));
        assertNull(first.getExtra("k"));
        ShareRequest second = new ShareRequest("t13", config);
        // The registry key is the id joined to the config's string form; the second request with
        // the same pair holds the entry.
        assertSame(second, RequestRegistry.requests.get("t13" + config));

        ShareConfig other = new ShareConfig();
        // copyOf keeps appId, drops the entity and registers the copy under the new config,
        // leaving the entry for the old config in place.
        ShareRequest copy = ShareRequest.copyOf(first, other);
        assertEquals("app13", copy.appId);
        assertNull(copy.getEntity());
        assertSame(copy, RequestRegistry.requests.get("t13" + other));
        assertSame(second, RequestRegistry.requests.get("t13" + config));
    }

    @Test
    public void statsKeptPerPlatformAndFailuresSwallowed() {
        Context context = RuntimeEnvironment.getApplication();
        ShareRequest.saveCode(context, SharePlatform.QQ, 200);
        ShareRequest.saveCode(context, SharePlatform.WEIXIN, -1);
        ShareRequest.saveFlag(context, true);
        ShareRequest.saveFlag(context, false);
        // Read with default true, so false shows the second saveFlag overwrote the first.
        assertFalse(context.getSharedPreferences("share_stats", Context.MODE_PRIVATE).getBoolean("flag", true));
        Map<String, Integer> codes = ShareRequest.loadCodes(context);
        assertEquals(2, codes.size());
        assertEquals(200, (int) codes.get("QQ"));
        assertEquals(-1, (int) codes.get("WEIXIN"));
        ShareRequest.saveValue(context, SharePlatform.SMS, 3);
        // loadCounts takes no context, yet it returns the count saved through one.
        assertEquals(3, (int) ShareRequest.loadCounts().get("SMS"));
        // no context: nothing thrown, nothing loaded
        ShareRequest.saveCode(null, SharePlatform.QQ, 1);
        assertTrue(ShareRequest.loadCodes(null).isEmpty());
    }

    @Test
    public void parcelRoundTrip() {
        Location location = new Location("gps");
        location.setLatitude(48.1);
        location.setLongitude(2.5);
        ShareEntity entity = new ShareEntity();
        entity.title = "title";
        entity.location = GeoPoint.fromLocation(location);
        entity.label = "label";
        ShareEntity back = roundTrip(entity);
        assertEquals("title", back.title);
        // Longitude is printed before latitude.
        assertEquals("(2.5,48.1)", back.location.toString());
        assertNull(back.getPayload());
        assertEquals("label", back.label);

        location.setLongitude(0.0);
        entity.location = GeoPoint.fromLocation(location);
        // With longitude 0.0, fromLocation gives null, though latitude is still 48.1.
        assertNull(entity.location);
        entity.setPayload(new Text("payload"));
        back = roundTrip(entity);
        assertEquals("payload", ((Text) back.getPayload()).getText());
        assertNull(back.location);
        // The label still reads right after a null location and a payload, so the fields written
        // before it stay aligned.
        assertEquals("label", back.label);
    }

    private static ShareEntity roundTrip(ShareEntity entity) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        // Rewinds to the first written byte; without it, reading starts at the end of the data.
        parcel.setDataPosition(0);
        ShareEntity back = (ShareEntity) ShareEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }
}
