/*
 * Checks the app's static rules without a server: password length and content, SHA-256 hashing
 * with hex output, e-mail checks, price formatting, and the photo-upload grid adapter. The grid
 * test builds the adapter over a list that includes a deleted photo, taps its tiles through a
 * listener that records each tap, and then grows the list to five photos.
 */
package elrotra.com.pisipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import elrotra.com.pisipi.Fragments.ExpandablePropertyListviewFragment;
import elrotra.com.pisipi.Login_Signup.CreateAccountActivity;
import elrotra.com.pisipi.MainMenu.ContactUsActivity;
import elrotra.com.pisipi.Models.Image;
import elrotra.com.pisipi.PropertyListing.AddListing.UploadPropertyImageGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules that the sign-up, the lists and the photo grid rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void passwordsAreEightToSixteenLettersAndDigitsHashedInLowerHex() {
        assertTrue(CreateAccountActivity.isValidPassword("abcdefg1"));
        assertTrue(CreateAccountActivity.isValidPassword("abcdefghijklmno1"));
        // Seven and seventeen characters fall outside the 8 to 16 range, and the next two fail for
        // having no digit and no letter.
        assertFalse(CreateAccountActivity.isValidPassword("abcdef1"));
        assertFalse(CreateAccountActivity.isValidPassword("abcdefghijklmnop1"));
        assertFalse(CreateAccountActivity.isValidPassword("abcdefgh"));
        assertFalse(CreateAccountActivity.isValidPassword("12345678"));
        // The expected value is the SHA-256 digest of "abc", so getHash must be SHA-256 and
        // bin2hex must write lower-case hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CreateAccountActivity.bin2hex(CreateAccountActivity.getHash("abc")));
        // Leading zeros are kept
        assertEquals("00dfa9308353130560434cbfab33c658de0b68d0c01040cc89dd6a1a976bf956",
                CreateAccountActivity.bin2hex(CreateAccountActivity.getHash("p72")));
        // A null address gives false rather than throwing, and an address with nothing after the @
        // is rejected.
        assertFalse(ContactUsActivity.isValidEmail(null));
        assertFalse(ContactUsActivity.isValidEmail("agent@"));
        assertTrue(ContactUsActivity.isValidEmail("agent@example.com"));
    }

    @Test
    public void pricesAreGroupedWithoutDecimals() {
        // The fraction is rounded rather than cut off (.8 goes up), and zero still prints as "0".
        assertEquals("1,234,568", ExpandablePropertyListviewFragment.doubleToStringNoDecimal(1234567.8));
        assertEquals("0", ExpandablePropertyListviewFragment.doubleToStringNoDecimal(0));
    }

    /**
     * Builds one grid entry; a deleted one stays in the list but gets no tile.
     */
    private static Image image(String path, boolean deleted) {
        Image image = new Image();
        image.setFilePathString(path);
        image.setIsDeleted(deleted);
        return image;
    }

    @Test
    public void thePhotoGridEndsWithAnAddTileUntilFivePhotos() {
        final List<String> taps = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        images.add(image("/photos/a.jpg", false));
        images.add(image("/photos/b.jpg", true));
        images.add(image("/photos/c.jpg", false));
        UploadPropertyImageGridAdapter adapter = new UploadPropertyImageGridAdapter(RuntimeEnvironment.getApplication(), images,
                new UploadPropertyImageGridAdapter.AddPropertyImageListener() {
                    @Override
                    public void photoTapped(File imageFile, int fileIndex) {
                        taps.add(imageFile.getPath() + "@" + fileIndex);
                    }

                    @Override
                    public void addPhotoTapped() {
                        taps.add("add");
                    }
                });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Three entries, one deleted: tiles for a and c plus the add tile make 3.
        assertEquals(3, adapter.getCount());
        View tile = adapter.getView(2, null, parent);
        // The add tile hides the photo view.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.imageview_upload_image).getVisibility());
        tile.performClick();
        // Tile 1 shows c, and the listener gets c's index in the whole list (2), not its tile
        // position, because deleted b is skipped.
        adapter.getView(1, null, parent).performClick();
        assertEquals("[add, /photos/c.jpg@2]", taps.toString());

        for (int i = 0; i < 3; i++) {
            images.add(image("/photos/n" + i + ".jpg", false));
        }
        // The same list, now with five live photos, is handed back so that the adapter counts
        // again.
        adapter.setImages(images);
        // Five photos fill the grid, so no add tile is appended and the last tile shows a photo.
        assertEquals(5, adapter.getCount());
        assertEquals(View.VISIBLE, adapter.getView(4, null, parent).findViewById(R.id.imageview_upload_image).getVisibility());
    }
}
