/*
 * Shows a static about page whose text view gets one styled string built by joining resource
 * strings in display order, with section headings left plain and each list item turned into a
 * bullet by createIndentedText. A register button opens account creation and is hidden when the
 * launching intent says the user is already logged in. A link movement method lets any clickable
 * spans inside the joined text respond to taps.
 */
package elrotra.com.pisipi.MainMenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elrotra.com.pisipi.Login_Signup.CreateAccountActivity;
import elrotra.com.pisipi.R;

public class AboutSivioiActivity extends AppCompatActivity {

    TextView aboutText;
    /**
     * Starts as false, so the register button shows when the caller passes no login flag.
     */
    Boolean isLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_sivioi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When the extra is absent the field keeps false, and getBooleanExtra falls back to the
        // same false if the extra has another type.
        if (getIntent().hasExtra("isLoggedIn")) {
            isLoggedIn = getIntent().getBooleanExtra("isLoggedIn", false);
        }

        Button register_btn = (Button) findViewById(R.id.button_register);
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutSivioiActivity.this, CreateAccountActivity.class);
                startActivity(intent);
            }
        });
        // INVISIBLE rather than GONE keeps the button's layout space, so the views around it do
        // not move when it is hidden.
        register_btn.setVisibility(isLoggedIn ? View.INVISIBLE : View.VISIBLE);

        aboutText = (TextView) this.findViewById(R.id.textview_about_sivioi);
        String beginning = getString(R.string.about_pisipi_beginning);
        SpannableString ending = new SpannableString(getString(R.string.about_pisipi_ending));

        // TextUtils.concat keeps the spans of the SpannableString pieces, so bullets survive while
        // plain Strings join as bare text; no separators are added, so spacing between items comes
        // from the resource strings themselves.
        aboutText.setText(TextUtils.concat(
                beginning,

                createIndentedText(getString(R.string.about_pisipi_bullet1)),
                createIndentedText(getString(R.string.about_pisipi_bullet2)),
                createIndentedText(getString(R.string.about_pisipi_bullet3)),
                createIndentedText(getString(R.string.about_pisipi_bullet4)),
                createIndentedText(getString(R.string.about_pisipi_bullet5)),

                getString(R.string.about_pisipi_middle),
                getString(R.string.about_pisipi_subscription),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet1)),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet2)),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet3)),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet4)),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet5)),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet6)),
                createIndentedText(getString(R.string.about_pisipi_subscription_bullet7)),

                getString(R.string.about_pisipi_free),
                createIndentedText(getString(R.string.about_pisipi_free_bullet1)),
                createIndentedText(getString(R.string.about_pisipi_free_bullet2)),
                createIndentedText(getString(R.string.about_pisipi_free_bullet3)),

                ending
                ));

        // Without a movement method, clickable spans in the text would ignore taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Covers the whole string with one BulletSpan, using a 50 pixel gap between bullet and text
     * and a black bullet; for example a 10 character item gets a span from 0 to 10, and an empty
     * string gets a zero-length span.
     */
    static SpannableString createIndentedText(String text) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new BulletSpan(50, Color.BLACK), 0, text.length(), 0);

        return sp;
    }
}
