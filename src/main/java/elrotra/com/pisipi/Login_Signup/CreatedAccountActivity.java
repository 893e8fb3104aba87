/*
 * Lets a newly filled-in agent pick a plan, then either registers them at once or sends them on to
 * payment. onCreate wires the submit button and turns the plan names inside the payment text into
 * tappable links that explain each plan. It also reads the agent and password passed in by the
 * previous screen. selectPlanTapped shows a list dialog whose taps write selectedPlan, which the
 * submit button reads later. The FREE path calls the static registerAgent, which chains the server
 * registration, the activation email and the return to the listing screen.
 */
package elrotra.com.pisipi.Login_Signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import elrotra.com.pisipi.Fragments.RecyclerViewSelectionAdapter;
import elrotra.com.pisipi.Fragments.RecyclerViewSelectionFragment;
import elrotra.com.pisipi.Models.Agent;
import elrotra.com.pisipi.MyLibrary;
import elrotra.com.pisipi.PropertyListing.PropertyListingActivity;
import elrotra.com.pisipi.R;
import elrotra.com.pisipi.SoapEncodingSingleton;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreatedAccountActivity extends AppCompatActivity {

    /**
     * textView carries the clickable plan description; selectPlanText echoes the plan confirmed
     * with Done in the selection dialog.
     */
    TextView textView, selectPlanText;
    Button submitBtn;
    /**
     * Both are read from the starting Intent at the end of onCreate and are passed on unchanged to
     * registration or to the payment screen.
     */
    Agent newAgent;
    String password;

    /**
     * Plan names in display order. Index 0 and 1 are also used to find the link text, so FREE must
     * stay first and SUBSCRIPTION second.
     */
    ArrayList<String> plans = new ArrayList<>();
    /**
     * Null until the agent taps a row in the selection dialog, so the empty check in the submit
     * listener also covers "never chosen"; Cancel can put it back to its earlier value.
     */
    String selectedPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textView = (TextView) findViewById(R.id.textview_account_payment);
        selectPlanText = (TextView) findViewById(R.id.textview_select_plan);

        submitBtn = (Button) findViewById(R.id.button_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if their chosen plan is empty
                if (TextUtils.isEmpty(selectedPlan))
                    return;

                // Any value other than FREE, which from plans can only be SUBSCRIPTION, goes to
                // the payment screen with the same two extras this screen received.
                if (selectedPlan.equals("FREE")){
                    // If they choose FREE, register them
                    registerAgent(CreatedAccountActivity.this, newAgent, password);

                } else {
                    // If they choose SUBSCRIPTION, we direct them to the payment gateway page
                    Intent intent = new Intent(CreatedAccountActivity.this, PaymentGatewayActivity.class);
                    intent.putExtra("newAgent", newAgent);
                    intent.putExtra("password", password);
                    startActivity(intent);
                }


            }
        });

        plans.add("FREE");
        plans.add("SUBSCRIPTION");

        // Span text, populate plans

        String[] planNames = new String[]{plans.get(0), plans.get(1)};

        // The span offsets below are found in resultString, which is read from this same resource,
        // so they line up with this text.
        SpannableString spannableString = new SpannableString(getString(R.string.create_account_payment));

        // Free clicker
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AlertDialog dialog = new AlertDialog.Builder(CreatedAccountActivity.this).create();
                dialog.setTitle("Free");
                dialog.setMessage(getString(R.string.account_upgrade_free));
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        };

        // Subscription Clicker
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AlertDialog dialog = new AlertDialog.Builder(CreatedAccountActivity.this).create();
                dialog.setTitle("Subscription");
                dialog.setMessage(getString(R.string.account_upgrade_subscription));
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        };


        String resultString = getString(R.string.create_account_payment);

        // indexOf finds the first occurrence of each plan name. With "FREE" at index 12, freeStart
        // is 12 and freeEnd is 16, so exactly those four letters become the link.
        int freeStart = resultString.indexOf(planNames[0]);
        int freeEnd = freeStart + planNames[0].length();

        int subscriptionStart = resultString.indexOf(planNames[1]);
        int subscriptionEnd = subscriptionStart + planNames[1].length();

        spannableString.setSpan(clickableSpan, freeStart, freeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan1, subscriptionStart, subscriptionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // are drawn but never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // These are read after the listeners are set, which is fine because no click can run
        // before onCreate returns.
        newAgent = (Agent) getIntent().getSerializableExtra("newAgent");
        password = getIntent().getStringExtra("password");
    }

    /**
     * Registers the new agent, sends the activation mail and, once the agent has read the success
     * alert, goes back to the main screen. Used by the FREE plan and by a paid subscription.
     */
    static void registerAgent(final AppCompatActivity activity, final Agent newAgent, String password) {
        // A non-cancellable dialog keeps the user from leaving while the calls run; each callback
        // branch below dismisses it.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(activity, "Processing...", "Please wait...", false, false);

        // The activation email is requested only inside registerUser's success callback, so it is
        // never sent after a failed registration. The registration result object itself is not
        // read.
        SoapEncodingSingleton.getSharedInstance(activity).registerUser(newAgent.name, newAgent.id,
                newAgent.agency, newAgent.email, newAgent.mobile, newAgent.district,
                password, new SoapEncodingSingleton.SoapCallback() {
                    @Override
                    public void onSuccess(final JSONObject result) {
                        SoapEncodingSingleton.getSharedInstance(activity).sendAccountActivationEmail(newAgent.email, new SoapEncodingSingleton.SoapCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Navigation waits for the OK on the success alert, not for
                                // anything further from the server.
                                loadingProgressDialog.dismiss();
                                MyLibrary.showSimpleAlert(activity, "Registration Success",
                                        "You have successfully registered with PISIPI. " +
                                                "An email will be sent to you shortly. Please click on the link to activate your account", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(activity, PropertyListingActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // setFlags overwrites the two flags added just
                                                // before it, so the Intent is started with only
                                                // CLEAR_TOP and SINGLE_TOP set.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                activity.startActivity(intent);
                                            }
                                        });
                            }

                            @Override
                            public void onError() {
                                // A failed email call only closes the progress dialog: no message
                                // is shown and the current screen stays open.
                                loadingProgressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // A failed registration likewise only closes the progress dialog, and no
                        // email is requested.
                        loadingProgressDialog.dismiss();
                    }
                });
    }

    public void selectPlanTapped(View view) {

        // Show dialog for selecting plan

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Select Plan");
        // Snapshot taken before the dialog opens, so Cancel can undo a tap. For example, with FREE
        // chosen, tapping SUBSCRIPTION then Cancel restores FREE, while Done would show
        // SUBSCRIPTION.
        final String shownPlan = selectedPlan;

        // Done only updates the label, because the list has already written selectedPlan; an empty
        // choice leaves the label as it was.
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Show the chosen plan

                if (!TextUtils.isEmpty(selectedPlan))
                    selectPlanText.setText(selectedPlan);
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A plan tapped before Cancel is not chosen
                selectedPlan = shownPlan;
            }
        });

        final AlertDialog selectPlanDialog = dialogBuilder.create();
        // A layout holding one RecyclerView is reused here; the root is null because the dialog
        // supplies its own parent.
        View v = getLayoutInflater().inflate(R.layout.dialog_find_agentlocation, null);

        selectPlanDialog.setView(v);
        selectPlanDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // The list is set up in onShow, after the dialog has built its content, so findViewById on
        // the dialog can find the RecyclerView. A new adapter over plans is attached each time the
        // dialog is shown.
        selectPlanDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                RecyclerView listview = (RecyclerView) selectPlanDialog.findViewById(R.id.recyclerview_find_agentlocation);
                Context context = listview.getContext();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

                RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(listview.getContext(), linearLayoutManager.getOrientation());

                listview.addItemDecoration(dividerItemDecoration);
                listview.setHasFixedSize(true);

                listview.setLayoutManager(linearLayoutManager);

                RecyclerViewSelectionFragment.OnListFragmentInteractionListener listener = new RecyclerViewSelectionFragment.OnListFragmentInteractionListener() {
                    @Override
                    public void onListFragmentInteraction(String selectionItem) {
                        // A tap records the choice at once, before Done or Cancel is pressed.
                        selectedPlan = selectionItem;
                    }
                };

                RecyclerViewSelectionAdapter recyclerViewSelectionAdapter = new RecyclerViewSelectionAdapter(plans, listener);
                listview.setAdapter(recyclerViewSelectionAdapter);
            }

        });

        selectPlanDialog.show();
    }
}
