package elrotra.com.pisipi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import elrotra.com.pisipi.Fragments.RecyclerViewSelectionAdapter;
import elrotra.com.pisipi.Fragments.RecyclerViewSelectionFragment;

import java.util.ArrayList;

/**
 * Small helpers shared by the screens: the keyboard, and the alert, selection and yes-or-no dialogs.
 */
public class MyLibrary {

    /**
     * A touch on the view, or on any view inside it that is not a text field, hides the keyboard.
     */
    public static void hideKeyboardIfTapped(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focused = activity.getCurrentFocus();
                    if (focused != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideKeyboardIfTapped(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    public static void showSimpleAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", okListener);
        dialog.show();
    }

    /**
     * A list of items to pick one from. A tapped item goes to itemListener; Done and Cancel go to
     * their listeners, then the dialog is dismissed.
     */
    public static void showSelectDialog(Context context, String title, ArrayList<String> items,
                                        DialogInterface.OnClickListener doneListener,
                                        DialogInterface.OnClickListener cancelListener,
                                        DialogInterface.OnDismissListener dismissListener,
                                        RecyclerViewSelectionFragment.OnListFragmentInteractionListener itemListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_find_agentlocation, null);
        RecyclerView listview = (RecyclerView) view.findViewById(R.id.recyclerview_find_agentlocation);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        listview.addItemDecoration(new DividerItemDecoration(context, linearLayoutManager.getOrientation()));
        listview.setLayoutManager(linearLayoutManager);
        listview.setAdapter(new RecyclerViewSelectionAdapter(items, itemListener));

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("Done", doneListener)
                .setNegativeButton("Cancel", cancelListener)
                .setOnDismissListener(dismissListener)
                .show();
    }

    public static void showYesOrNoDialog(Context context, String message, DialogInterface.OnClickListener yesListener,
                                         DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener)
                .show();
    }
}
