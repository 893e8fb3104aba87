/*
 * Shows the search-result values passed in the launching intent in a selection fragment and
 * returns the chosen one to the caller. The intent supplies the title, the list and a preselected
 * name. The fragment reports taps through onListFragmentInteraction, which records the choice and
 * enables the Done menu item. Done returns the tapped value, or failing that the preselected name,
 * under key "property" inside a bundle stored as "BUNDLE".
 */
package elrotra.com.pisipi.PropertyListing.SearchProperty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import elrotra.com.pisipi.Fragments.RecyclerViewSelectionFragment;
import elrotra.com.pisipi.R;

import java.util.ArrayList;

public class SearchPropertiesListActivity extends AppCompatActivity implements RecyclerViewSelectionFragment.OnListFragmentInteractionListener {

    private String type;
    private ArrayList<String> properties;
    private String selectedProperty;
    private String selectedName;

    /**
     * Assigned in onCreateOptionsMenu and used by onListFragmentInteraction, so the menu must
     * exist before the fragment reports a selection.
     */
    MenuItem doneMenuButton;

    /**
     * Empty-string defaults keep the fields non-null until onCreate, where getStringExtra returns
     * null for any missing extra.
     */
    public SearchPropertiesListActivity() {
        type = "";
        properties = new ArrayList<>();
        selectedProperty = "";
        selectedName = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_properties_list);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getStringExtra("type");

        setTitle(type);

        properties = getIntent().getStringArrayListExtra("searchResultProperties");
        selectedName = getIntent().getStringExtra("selectedName");

        RecyclerViewSelectionFragment recyclerViewSelectionFragment = RecyclerViewSelectionFragment.newInstance(1,  properties, selectedName);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_main_searchlist, recyclerViewSelectionFragment, "propertyTypes").commit();
    }

    @Override
    public void onListFragmentInteraction(String selectedProperty) {

        this.selectedProperty = selectedProperty;
        doneMenuButton.setEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_bar_button, menu);
        doneMenuButton = menu.getItem(0);
        // Done starts enabled only when a preselected name arrived; a null or empty name leaves it
        // disabled until the user taps an item.
        doneMenuButton.setEnabled(selectedName != null && !selectedName.isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.doneMenuButton){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A tapped value wins over the preselected name. If neither is non-empty, nothing is
            // returned and the activity stays open, though the click is still consumed.
            if(selectedProperty != null && !selectedProperty.isEmpty()){
                bundle.putString("property", selectedProperty);
                intent.putExtra("BUNDLE",bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else if(selectedName != null && !selectedName.isEmpty()) {
                bundle.putString("property", selectedName);
                intent.putExtra("BUNDLE",bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            return true;

        } else if (android.R.id.home == id){

            // Up finishes without setResult, so the caller receives RESULT_CANCELED and no data.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
