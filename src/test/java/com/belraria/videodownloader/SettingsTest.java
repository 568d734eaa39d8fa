/*
 * Drives both settings screens, the Settings tab fragment and the SettingActivity opened from the
 * side menu, and checks that each switch writes its preference and swaps its icon, and that
 * turning clipboard monitoring on starts ClipboardMonService. startMain gives each test a fresh
 * MainActivity with the started-service queue emptied, so a later getNextStartedService sees only
 * what the clicks started. The second test also checks that clearing cookies empties the stored
 * Instagram cookie, both global cookie fields and the WebView cookie store, and shows a toast.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.fragment.SettingFragment;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings: the Settings tab and the settings screen of the side menu. */
public class SettingsTest extends HistoryTestBase {

    /**
     * Reads which resource the view's drawable was created from, through Robolectric's shadow, so
     * icon state is compared by resource id rather than by bitmap.
     */
    private static int res(ImageView v) {
        Drawable d = v.getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        // Services started while MainActivity was being set up are dropped here; without this, the
        // service assertions could read one of those instead of the one a click started.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void settingTabSwitchesStoreTheSetting() {
        startMain();
        // The last child of the tab bar is the Settings tab.
        main.tab_layout.getChildAt(main.tab_layout.getChildCount() - 1).performClick();
        settle(200);
        SettingFragment f = (SettingFragment) main.tab_layout.getCurrentTabItem().baseFragment;
        assertTrue(f.isVisible());
        // With nothing stored, clipboard monitoring starts switched on, so the first click turns
        // it off.
        assertEquals(R.mipmap.setting_quick_download_on, res(f.img_switch));

        f.img_switch.performClick();
        assertFalse(SpUtils.getIsMonClipboard());
        assertFalse(GlobalSetting.isClipMonServiceRunning);
        assertEquals(R.mipmap.setting_quick_download_off, res(f.img_switch));
        f.img_switch.performClick();
        assertTrue(SpUtils.getIsMonClipboard());
        assertEquals(R.mipmap.setting_quick_download_on, res(f.img_switch));
        // Switching monitoring back on starts ClipboardMonService, and it is the first service
        // started since startMain.
        assertEquals(ClipboardMonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Notification sound also starts on: one click stores false and shows the off icon.
        f.img_switch_notify_sound.performClick();
        assertFalse(SpUtils.getDownloadNotifySound());
        assertEquals(R.mipmap.setting_quick_download_off, res(f.img_switch_notify_sound));
    }

    @Test
    public void sideMenuSettingsSwitchAndClearCookie() {
        // Monitoring off, and an Instagram cookie kept in both the preferences and the global, so
        // the switch and the clear can each be seen to change state.
        SpUtils.setIsMonClipboardOn(false);
        SpUtils.setInsCookie(app, "sessionid=1");
        GlobalSetting.COOKIE_INS = "sessionid=1";
        startMain();
        main.img_menu.performClick();
        main.ll_menu.findViewById(R.id.ll_settings).performClick();
        // The menu item only starts an intent and Robolectric launches nothing, so the test builds
        // SettingActivity from that intent itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SettingActivity act = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals(R.mipmap.setting_quick_download_off, res(act.img_switch));
        act.img_switch.performClick();
        assertTrue(SpUtils.getIsMonClipboard());
        assertEquals(R.mipmap.setting_quick_download_on, res(act.img_switch));
        assertEquals(ClipboardMonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A Facebook cookie in both the global and the WebView cookie store, for the clear to
        // remove.
        GlobalSetting.COOKIE_FACEBOOK = "c_user=7";
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=7");
        act.ll_clear_cookie.performClick();
        assertEquals("", SpUtils.getInsCookie(app));
        assertEquals("", GlobalSetting.COOKIE_INS);
        assertEquals("", GlobalSetting.COOKIE_FACEBOOK);
        assertNull(CookieManager.getInstance().getCookie("https://m.facebook.com"));
        assertEquals(app.getString(R.string.cookie_clear), ShadowToast.getTextOfLatestToast());
    }
}
