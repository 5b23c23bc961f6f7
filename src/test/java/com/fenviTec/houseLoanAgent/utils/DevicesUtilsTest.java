/*
 * Runs DevicesUtils under Robolectric and pins the exact strings getGpsInfo builds, as well as the
 * screen size it reports. Without phone-state permission, the statistics string carries the
 * install UUID from UUIDUtils. Once the permission is granted and the shadow telephony manager has
 * a device id, that id is expected in the UUID's place.
 */
package com.fenviTec.houseLoanAgent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenviTec.houseLoanAgent.bean.GpsInfo;
import com.fenviTec.houseLoanAgent.globle.HouseLoanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DevicesUtilsTest {

    @Test
    public void gpsInfoCarriesDeviceAndLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // The test expects the runner's application to be HouseLoanApplication, which has already
        // stored itself in onCreate.
        assertSame(app, HouseLoanApplication.mContext);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevicesUtils utils = new DevicesUtils();
        utils.latitude = 31.25;
        utils.longitude = 121.5;
        utils.cityName = "上海 浦东";

        GpsInfo info = utils.getGpsInfo(activity);
        String uuid = UUIDUtils.getid(activity);
        // fromString throws on an id that is not a well-formed UUID, failing the test.
        UUID.fromString(uuid);
        assertEquals("&osInfo=Android&uuid=" + uuid + "&model=" + Build.MODEL + "&osVersion=35&appVersion=1.0",
                info.statisticsInfo);
        // The city is expected form-encoded as UTF-8, with its space turned into a plus sign.
        assertEquals("%E4%B8%8A%E6%B5%B7+%E6%B5%A6%E4%B8%9C", info.position);
        // Longitude comes first, joined to latitude by a hyphen: 121.5 and 31.25 give 121.5-31.25.
        assertEquals("121.5-31.25", info.gpsInfo);
        assertEquals("", info.deviceName);

        // Granting the permission and setting a device id should swap the UUID in the query string
        // for that id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865432109876543");
        assertEquals("&osInfo=Android&uuid=865432109876543&model=" + Build.MODEL + "&osVersion=35&appVersion=1.0",
                utils.getGpsInfo(activity).statisticsInfo);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void screenSizeIsTheDisplays() {
        // These qualifiers give a 400 by 700 dp screen at mdpi, where one dp is one pixel, so both
        // sizes come back unchanged.
        assertEquals(400, DevicesUtils.getScreenWidth());
        assertEquals(700, DevicesUtils.getScreenHeight());
    }
}
