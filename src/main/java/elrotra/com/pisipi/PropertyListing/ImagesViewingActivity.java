package elrotra.com.pisipi.PropertyListing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pages through photos, either remote links or local files, one fragment per photo. Can also offer
 * to delete the shown image.
 */
public class ImagesViewingActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link HackyViewPager} that will host the section contents.
     */
    private HackyViewPager mViewPager;
    private ArrayList<String> photoLinks = new ArrayList<>();
    private ArrayList<File> photoFiles = new ArrayList<>();
    private Boolean showDeleteMenu = false;
    private String imageIDToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_viewing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the default empty list and may be null. A null list switches the adapter to
        // file mode.
        photoLinks = getIntent().getStringArrayListExtra("photoLinks");
        if (getIntent().hasExtra("bundle")){
            // Without a "bundle" extra, photoFiles keeps its empty default. If photoLinks is also
            // null, the pager shows zero pages.
            photoFiles = (ArrayList<File>) getIntent().getBundleExtra("bundle").getSerializable("photoFiles");
            // The delete menu stays hidden unless the bundle explicitly includes the flag.
            if (getIntent().getBundleExtra("bundle").containsKey("showDeleteMenu")){
                showDeleteMenu = getIntent().getBundleExtra("bundle").getBoolean("showDeleteMenu");
            }
        }
        // Null means there is no server-side image. Deleting then only returns RESULT_OK without a
        // server call.
        imageIDToDelete = getIntent().getStringExtra("imageIDToDelete");

        // Create the adapter that will return a fragment for each photo.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (HackyViewPager) findViewById(R.id.container);

        //set up the tablayout to show dots for each photos
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // With autoRefresh true, the dots follow adapter changes, so they still fill in when the
        // adapter is set afterwards.
        tabLayout.setupWithViewPager(mViewPager, true);

        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_viewing, menu);
        // Relies on the delete entry being the first item in menu_image_viewing.
        menu.getItem(0).setVisible(showDeleteMenu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.delete_menu:
                MyLibrary.showYesOrNoDialog(ImagesViewingActivity.this, "Delete this picture?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (imageIDToDelete!=null){
                            SoapEncodingSingleton.getSharedInstance(ImagesViewingActivity.this).deleteImageFromProperty(imageIDToDelete, new SoapEncodingSingleton.SoapCallback() {
                                @Override
                                public void onSuccess(JSONObject object) {
                                    // Closes only after the server confirms the delete. On error
                                    // the activity stays open and shows an alert.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError() {
                                    MyLibrary.showSimpleAlert(ImagesViewingActivity.this, "Error", "Failed to Delete image", null);
                                }
                            });
                        }else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the photos.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Links take precedence over files, the same rule getCount uses, so item positions and
            // the page count always refer to the same list.
            if (photoLinks != null) {
                return ImageViewFragment.newInstance(photoLinks.get(position));
            } else {
                return ImageViewFragment.newInstance(photoFiles.get(position));
            }
        }

        @Override
        public int getCount() {
            // one page per photo
            if (photoLinks != null) {
                return photoLinks.size();
            } else {
                return photoFiles.size();
            }
        }
    }
}
