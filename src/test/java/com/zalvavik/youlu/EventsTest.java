/*
 * Checks how the game plugins turn role data and page requests into tracking events, cafe screens,
 * a support page and widget screens. Each test starts the game and calls one plugin method. It
 * then reads the AppsFlyerLib and AppEventsLogger event lists, or the activities the game started.
 */
package com.zalvavik.youlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkActivity;
import com.u8.sdk.UserExtraData;
import com.zalvavik.PluginTest;

import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

public class EventsTest extends PluginTest {
    /**
     * Builds role data with a fixed role id, name, server and VIP level 3; only the type, the type
     * value and the role level vary.
     */
    private static UserExtraData data(int type, String value, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setDataTypeValue(value);
        data.setRoleLevel(level);
        data.setRoleID("r9");
        data.setRoleName("Hero");
        data.setServerName("s1");
        data.setVipLevel(3);
        return data;
    }

    @Test
    public void submitExtraDataTracksEachType() {
        start(true);
        // Every type from 1 to 13 gets role level 50. Type 11 carries the value boss_killed and
        // the rest carry 3.
        for (int type = 1; type <= 13; type++) {
            game.user.submitExtraData(data(type, type == 11 ? "boss_killed" : "3", "50"));
        }
        // The exact-list check proves the thirteen calls give just these six AppsFlyer events, in
        // this order, so seven of the types track nothing there.
        assertEquals(Arrays.asList("create_character {}", "enterinstance {}", "enterinstance {}",
                "level_50 {af_level=50}", "vip_3 {af_level=3}", "boss_killed {}"), AppsFlyerLib.events);
        assertTrue(AppEventsLogger.events.contains("achieved_level {LEVEL50=50}"));
    }

    @Test
    public void openActivityOpensCafeHomeForCafeOnly() {
        start(true);
        game.user.openActivity("shop");
        game.user.openActivity("{\"page\":\"cafe\"}");
        // Neither "shop" nor a JSON object with page cafe starts any activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        game.user.openActivity("cafe");
        game.user.openActivity("{\"type\":\"cafe\"}");
        // The plain "cafe" and the JSON with type cafe each start one cafe home screen for cafe id
        // 1000000, read here in order.
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(game).getNextStartedActivity();
            assertEquals("home", home.getStringExtra(GlinkActivity.EXTRA_SCREEN));
            assertEquals(1000000, home.getIntExtra(GlinkActivity.EXTRA_CAFE_ID, 0));
        }
    }

    @Test
    public void customerServicePageOpensNanooUrlWithTheRole() {
        start(true);
        // Uses type 0 with role level 12; the name and the VIP level come from data().
        game.channelApi.OpenCustomerServicePage(data(0, null, "12"));
        Uri url = shadowOf(game).getNextStartedActivity().getData();
        // The page is served from the local address, with the role's name, level and VIP level and
        // channel google in the query.
        assertEquals("127.0.0.1:18091", url.getEncodedAuthority());
        assertEquals("Hero", url.getQueryParameter("role_name"));
        assertEquals("12", url.getQueryParameter("role_level"));
        assertEquals("3", url.getQueryParameter("vip_level"));
        assertEquals("google", url.getQueryParameter("channel"));
    }

    @Test
    public void widgetScreenshotAndRecordingStartPosts() throws Exception {
        start(true);
        Glink.clickWidgetScreenshot();
        Intent image = shadowOf(game).getNextStartedActivity();
        assertEquals("image", image.getStringExtra(GlinkActivity.EXTRA_SCREEN));
        // The screenshot is handed over as a file URI pointing to a PNG that must exist and must
        // not be empty.
        File png = new File(new URI(image.getStringExtra(GlinkActivity.EXTRA_PATH)));
        assertTrue(png.length() > 0);
        Glink.finishRecording("/sdcard/v.mp4");
        Intent video = shadowOf(game).getNextStartedActivity();
        assertEquals("video", video.getStringExtra(GlinkActivity.EXTRA_SCREEN));
        // A finished recording's path is passed through unchanged to the video screen.
        assertEquals("/sdcard/v.mp4", video.getStringExtra(GlinkActivity.EXTRA_PATH));
    }
}
