package elrotra.com.pisipi.Login_Signup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription at sign-up: shows the fee and a payment reference, takes the payer's name and pays
 * through the payment service. Only a paid answer registers the new agent.
 */
public class PaymentGatewayActivity extends AppCompatActivity {

    Agent newAgent;
    String password;
    String referenceID;
    TextView paymentInfoText, referenceText;
    EditText firstNameText, lastNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        newAgent = (Agent) getIntent().getSerializableExtra("newAgent");
        password = getIntent().getStringExtra("password");
        paymentInfoText = (TextView) findViewById(R.id.textview_payment_info);
        referenceText = (TextView) findViewById(R.id.textview_payment_reference);
        firstNameText = (EditText) findViewById(R.id.edittext_first_name);
        lastNameText = (EditText) findViewById(R.id.edittext_last_name);

        SoapEncodingSingleton.getSharedInstance(this).getEzyPayInfo(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject info = result.getJSONArray("result").getJSONObject(0);
                    paymentInfoText.setText(info.getString("Description") + "\nFee: " + info.getString("Currency") + " " + info.getString("Fee"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
        SoapEncodingSingleton.getSharedInstance(this).getReferenceID(new SoapEncodingSingleton.SoapCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Iterator<String> iter = result.keys();
                if (iter.hasNext()) {
                    referenceID = iter.next();
                    referenceText.setText("Reference: " + referenceID);
                }
            }

            @Override
            public void onError() {
            }
        });

        Button payButton = (Button) findViewById(R.id.button_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameText.setError(null);
                lastNameText.setError(null);
                String firstName = firstNameText.getText().toString();
                String lastName = lastNameText.getText().toString();
                if (TextUtils.isEmpty(firstName)) {
                    firstNameText.setError("Please enter your first name");
                    firstNameText.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(lastName)) {
                    lastNameText.setError("Please enter your last name");
                    lastNameText.requestFocus();
                    return;
                }
                SoapEncodingSingleton.getSharedInstance(PaymentGatewayActivity.this).registerPayment(newAgent.id, firstName, lastName, referenceID, new SoapEncodingSingleton.SoapCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result.has("true")) {
                            CreatedAccountActivity.registerAgent(PaymentGatewayActivity.this, newAgent, password);
                        } else {
                            MyLibrary.showSimpleAlert(PaymentGatewayActivity.this, "Payment not made",
                                    "Your payment did not go through, so your account has not been registered. Please try again.", null);
                        }
                    }

                    @Override
                    public void onError() {
                        MyLibrary.showSimpleAlert(PaymentGatewayActivity.this, "Error", "Failed to reach the payment service, please try again.", null);
                    }
                });
            }
        });
    }
}
