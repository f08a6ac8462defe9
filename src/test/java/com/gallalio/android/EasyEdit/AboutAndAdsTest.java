/*
 * Robolectric tests for the About screen and for the ad banner's permission flow. about() builds
 * the About activity from the intent the editor actually started. answerPermissions replies to the
 * pending permission request with a result shaped like the system's, so the editor's own result
 * handling runs. The tests check About's fields, brightness and buttons. They also check how
 * granted or denied permissions keep, reload or end the editor.
 */
package com.gallalio.android.EasyEdit;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalio.android.common.about.AboutActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutAndAdsTest extends EditorTestBase {
    /**
     * Extra key under which the request carries the permission names. The reply copies the names
     * back so each result code lines up with its name.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    static AboutActivity about(EasyEditActivity main) {
        drawer(main, 9);
        // Building from the started intent carries the editor's extras, such as brightness, into
        // About.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return about;
    }

    static String text(Activity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    /** Answers the activity's pending permission request the way the system does. */
    static void answerPermissions(EasyEditActivity main, int... results) {
        // The permission request shows up as an intent started for result. Its names are echoed
        // back beside the given result codes, in the same order.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, request.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void aboutShowsNameIconVersionYearAndTheNightBrightnessAndItsButtonsOpenPagesOrClose() {
        EasyEditActivity main = launch(null);
        // Night mode is turned on first so About can be checked for the 0.1 brightness it
        // inherits.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.item_night));
        AboutActivity about = about(main);

        assertEquals("Text Editor", text(about, R.id.nameView));
        assertNotNull(((TextView) about.findViewById(R.id.nameView)).getCompoundDrawables()[0]);
        assertEquals("Version 1.0", text(about, R.id.versionView));
        assertTrue(text(about, R.id.copyrightView).endsWith(" " + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals(0.1f, about.getWindow().getAttributes().screenBrightness, 0.0001f);

        int[] buttons = {R.id.rateButton, R.id.websiteButton, R.id.donateButton};
        String[] pages = {"market://details?id=" + about.getPackageName(), "http://www.developer.example/", "https://www.paypal.com/"};
        // The first two link buttons leave About open, since each pass checks it is not finishing.
        // The third finishes it, so a second About is built to try the close button.
        for (int i = 0; i < 3; i++) {
            assertFalse(about.isFinishing());
            about.findViewById(buttons[i]).performClick();
            assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith(pages[i]));
        }
        assertTrue(about.isFinishing());
        AboutActivity second = about(main);
        second.findViewById(R.id.closeButton).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void bannerAppearsInTheAdContainerAfterStart() {
        ViewGroup container = (ViewGroup) launch(null).findViewById(R.id.adcontainer);
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void deniedPermissionAsksAgainForTheMissingOneOnOkGrantedReloadsTheBannerAndCancelFinishes() {
        EasyEditActivity main = launch(null);
        ViewGroup container = (ViewGroup) main.findViewById(R.id.adcontainer);
        Object firstBanner = container.getChildAt(0);

        // Storage granted and phone state denied gives a dialog that cannot be cancelled. Its OK
        // asks again for phone state alone and keeps the first banner view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(main, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertFalse(shadowOf(latestDialog()).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertSame(firstBanner, container.getChildAt(0));

        // Once phone state is granted, the banner is rebuilt: the container still has one child,
        // but it is a different view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPermissions(main, PERMISSION_GRANTED);
        assertEquals(1, container.getChildCount());
        assertNotSame(firstBanner, container.getChildAt(0));

        // With phone state denied again, the negative button of the dialog finishes the editor.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        main.requestPermissions();
        answerPermissions(main, PERMISSION_DENIED);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
