/*
 * Robolectric tests of the photo viewer, which pages through photos in a ViewPager. Photos come
 * either as service links in "photoLinks" or as local files in a "bundle" extra. The delete menu
 * shows only when the bundle sets "showDeleteMenu". Confirming a delete either removes the photo
 * named in "imageIDToDelete" from the service or, with no such id, just finishes with RESULT_OK.
 */
package elrotra.com.pisipi.PropertyListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import elrotra.com.pisipi.R;
import elrotra.com.pisipi.ServiceTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ImagesViewingActivityTest extends ServiceTestBase {

    /**
     * Uploads one photo for listing P0003 and returns the ImageID the service gave it. The tests
     * pass that id as the photo link.
     */
    private String uploadedPhoto() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("aa", "P0003");
        p.put("base64String", "/9j/4AAQ");
        service.answer("uploadImage", p);
        return new JSONArray(service.answer("getImageJSON", p)).getJSONObject(0).getString("ImageID");
    }

    @Test
    public void remotePhotosPageWithoutADeleteMenu() throws Exception {
        String link = uploadedPhoto();
        ImagesViewingActivity activity = Robolectric.buildActivity(ImagesViewingActivity.class,
                new Intent().putStringArrayListExtra("photoLinks", new ArrayList<>(Arrays.asList(link, link)))).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.delete_menu).isVisible());
    }

    @Test
    public void deleteModeDeletesTheServicePhotoOrJustAnswersForALocalOne() throws Exception {
        String link = uploadedPhoto();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photoFiles", new ArrayList<>(Arrays.asList(new File("photo.jpg"))));
        bundle.putBoolean("showDeleteMenu", true);
        final ImagesViewingActivity remote = Robolectric.buildActivity(ImagesViewingActivity.class, new Intent().putExtra("bundle", bundle)
                .putStringArrayListExtra("photoLinks", new ArrayList<>(Arrays.asList(link))).putExtra("imageIDToDelete", link)).setup().get();
        assertTrue(shadowOf(remote).getOptionsMenu().findItem(R.id.delete_menu).isVisible());
        assertTrue(shadowOf(remote).clickMenuItem(R.id.delete_menu));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(remote::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remote).getResultCode());
        Map<String, String> p = new HashMap<>();
        p.put("aa", "P0003");
        // P0003 then has no photos left, so the service answers with an empty JSON array.
        assertEquals("[]", service.answer("getImageJSON", p));

        // The same bundle without imageIDToDelete shows the one local file as the only page.
        ImagesViewingActivity local = Robolectric.buildActivity(ImagesViewingActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
        assertEquals(1, ((ViewPager) local.findViewById(R.id.container)).getAdapter().getCount());
        shadowOf(local).clickMenuItem(R.id.delete_menu);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With no service call to wait for, the viewer is already finishing right after the dialog
        // button is pressed.
        assertTrue(local.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
    }
}
