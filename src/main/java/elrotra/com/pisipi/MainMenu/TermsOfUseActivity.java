/*
 * Shows the terms of use by rendering a PDF bundled in the app's assets inside the layout's
 * PDFView.
 */
package elrotra.com.pisipi.MainMenu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import elrotra.com.pisipi.R;

import com.github.barteksc.pdfviewer.PDFView;

public class TermsOfUseActivity extends AppCompatActivity {

    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pdfView = (PDFView) findViewById(R.id.pdfview_terms);

        // The name must match the asset file exactly, and load() starts rendering it into the
        // view.
        pdfView.fromAsset("TermOfUse.pdf").load();
    }
}
