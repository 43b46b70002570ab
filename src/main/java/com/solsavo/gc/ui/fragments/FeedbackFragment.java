/*
 * Shows a feedback form where the user picks a type and a dependent sub-type, gives a star rating
 * and writes up to 1000 characters of comment, then submits it. onCreateView wires the views,
 * listeners and custom action bar, and prefills the name from the membership table. submitFeedback
 * validates the form. It then either posts it through GenericAsyncTask, whose reply comes back to
 * onTaskComplete, or, when offline, stores it with DBHelper and clears the form. The rating and
 * the submitted values sit in static fields that callAsynctask reads, so they must be set before
 * it runs.
 */
package com.solsavo.gc.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AsyncTaskCompleteListener;
import com.solsavo.gc.network.GenericAsyncTask;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.network.TokenGeneration;
import com.solsavo.gc.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements
        AsyncTaskCompleteListener, View.OnTouchListener, View.OnFocusChangeListener {

    private Button cancel;
    private Button submit;
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressBar, so null
     * means no progress dialog is up.
     */
    private ProgressDialog progressDialog = null;
    RatingBar ratingBar;
    Spinner spinner, spinner2;

    private EditText ed_comment, name;
    private TextView txtCommentlength;
    /**
     * Maps each feedback type, spelled exactly as in the type spinner, to its sub-type list;
     * onItemSelected looks entries up by the selected item's text.
     */
    Map<String, List<String>> feedBackMapLOV = null;
    List<String> designLOV = null;
    List<String> performanceLOV = null;
    List<String> featureLOV = null;
    private ScrollView parent;
    /**
     * Static, so these values are shared by every instance and kept after the fragment is gone.
     * rating_value holds the text form of the last rating the listener reported, e.g. "3.5"; "0.0"
     * means no rating.
     */
    private static String rating_value = "0.0", rating_type, rating_sub_type,
            comments;
    Button subFeedBackTypeBtn;
    protected Context mcontext;
    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    public FeedbackFragment() {

    }

    public FeedbackFragment(Context context) {
        mcontext = context;
    }

    /**
     * Whatever drawer is passed here is replaced in onCreateView by the one found in the activity.
     */
    public FeedbackFragment(DrawerLayout mDrawerLayout, ListView mDrawerList) {
        this.mDrawerLayout = mDrawerLayout;
        this.mDrawerList = mDrawerList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_feedback, container,
                false);

        ratingBar = (RatingBar) rootView
                .findViewById(R.id.feedback_rating_control);
        addListenerOnRatingBar(rootView);
        populatefeedBackLOV();
        // Assigns spinner, spinner2 and subFeedBackTypeBtn, which the listener calls further down
        // need to be non-null.
        addItemToSpinner(rootView);
        cancel = (Button) rootView.findViewById(R.id.cancel_btn);
        submit = (Button) rootView.findViewById(R.id.submit_btn);
        parent = (ScrollView) rootView.findViewById(R.id.scroll);
        ed_comment = (EditText) rootView
                .findViewById(R.id.feedback_coment_edittxt);
        name = (EditText) rootView.findViewById(R.id.name_edittxt);
        // Touching the scroll view directly lets it intercept touches again, undoing the block
        // that onTouch sets for the comment field.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parent.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // All four share this fragment's onTouch: the comment field keeps its drags from the
        // scroll view, and the others take focus off the comment field.
        ed_comment.setOnTouchListener(this);
        spinner.setOnTouchListener(this);
        spinner2.setOnTouchListener(this);
        ratingBar.setOnTouchListener(this);
        txtCommentlength = (TextView) rootView
                .findViewById(R.id.feedback_coment_dynamiclbl);
        ed_comment.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                String strComment = Util.spclCharacter(ed_comment.getText()
                        .toString());

                if ((strComment.length()) == 0) {

                }

                // The counter shows the raw field length, e.g. 12 typed characters give
                // "(12/1000)"; the text filtered through Util.spclCharacter above does not feed
                // it.
                txtCommentlength.setText("(" + ed_comment.length() + "/1000)");

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when the form is untouched; otherwise a Yes/No dialog (id 1)
                // asks before resetData clears it.
                if (checkIfFeebBackChanged()) {
                    showDialogs(getResources().getString(
                            R.string.feedback_clear_data_alert), 1);
                }
            }

        });
        submit.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View arg0) {
                // Taking focus off the comment field also hides its length counter through
                // onFocusChange, once onTouch has attached that listener.
                clearFocus();

                String strComment = Util.spclCharacter(ed_comment.getText()
                        .toString());

                if ((strComment.length()) > 0) {

                }

                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Takes the window token from the Submit button: getCurrentFocus() is null once
                // clearFocus() above has taken focus off the comment field in touch mode.
                inputManager
                        .hideSoftInputFromWindow(arg0
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                submitFeedback();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                // Position 0 is the "Select Feedback Type" placeholder. A real type loads its
                // sub-types, e.g. "Performance" at position 2 gives three entries, the first being
                // the sub-type placeholder.
                if (position >= 1) {

                    List<String> subtypeList;
                    spinner2.setEnabled(true);
                    subFeedBackTypeBtn.setVisibility(View.GONE);
                    spinner2.setVisibility(View.VISIBLE);
                    String str = (String) parent.getItemAtPosition(position);
                    // The lookup uses the item's text, so it must equal a key put in
                    // populatefeedBackLOV.
                    subtypeList = feedBackMapLOV.get(str);
                    ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                            getActivity().getApplicationContext(),
                            R.layout.feedback_spinner, subtypeList);
                    dataAdapter2
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(dataAdapter2);
                } else {
                    // With no type chosen, the sub-type spinner is hidden and the button stands in
                    // its place; its click explains that a type is needed first.
                    spinner2.setEnabled(false);
                    subFeedBackTypeBtn.setVisibility(View.VISIBLE);
                    spinner2.setVisibility(View.GONE);
                    List<String> subtypeList = new ArrayList<String>();

                    subtypeList.add("Select Feedback Sub-Type");
                    ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                            getActivity().getApplicationContext(),
                            R.layout.feedback_spinner, subtypeList);
                    dataAdapter2
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(dataAdapter2);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        subFeedBackTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showDialog(
                        getResources().getString(
                                R.string.feedback_type_select_first), "", "",
                        null, getActivity(), 1);
            }
        });

        // The drawer and its list are looked up in the hosting activity's own layout, and the
        // custom action bar is installed on that activity, which this code casts to
        // ActionBarActivity.
        mContext = getActivity().getApplicationContext();
        // The drawer is the activity's; a fragment that the system builds again gets none from a constructor.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
        inflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarLayout = (RelativeLayout) inflator.inflate(
                R.layout.actionbar_feedback, null);
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(actionBarLayout);
        menuButton = (ImageView) actionBarLayout.findViewById(R.id.menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu icon toggles the drawer: when it is open all drawers close, otherwise
                // the left one opens.
                final boolean drawerOpen = mDrawerLayout
                        .isDrawerOpen(mDrawerList);
                if (drawerOpen) {

                    mDrawerLayout.closeDrawers();
                } else {

                    mDrawerLayout.openDrawer(Gravity.LEFT);

                }
            }
        });
        // Focus is put on the root view rather than left to one of the input fields.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Runs last because it writes into name, which is only found above.
        populateData();
        return rootView;
    }

    private LayoutInflater inflator;
    private ActionBar actionBar;
    private RelativeLayout actionBarLayout;
    private ImageView menuButton;

    /**
     * Each sub-type list starts with a placeholder at position 0, which submitFeedback treats as
     * no choice.
     */
    public void populatefeedBackLOV() {

        feedBackMapLOV = new HashMap<String, List<String>>();
        designLOV = new ArrayList<String>();
        performanceLOV = new ArrayList<String>();
        featureLOV = new ArrayList<String>();

        designLOV.add("Select Feedback Sub-Type");
        designLOV.add("Navigation");
        designLOV.add("Colours & Theme");
        designLOV.add("Ease of Use");

        performanceLOV.add("Select Feedback Sub-Type");
        performanceLOV.add("Speed of login");
        performanceLOV.add("Speed of updating details");

        featureLOV.add("Select Feedback Sub-Type");
        featureLOV.add("Overall Experience");
        featureLOV.add("Access to card number");
        featureLOV.add("View/use points and coupons");
        featureLOV.add("Update details");
        featureLOV.add("Membership activation");

        feedBackMapLOV.put("Design & Layout", designLOV);
        feedBackMapLOV.put("Performance", performanceLOV);
        feedBackMapLOV.put("Features", featureLOV);
    }

    private void populateData() {
        // Only the first row of the membership details is read, and its three name parts are
        // joined with single spaces. With no row the name field keeps its current text; the cursor
        // is closed either way.
        DBHelper dbHelper = DBHelper.getDBInstance(getActivity());
        Cursor cursor = dbHelper.getMemberShipDetails();
        if (cursor.moveToFirst()) {
            name.setText(NetworkUtil.checkNullString(cursor.getString(cursor
                    .getColumnIndex("FName")))
                    + " "
                    + NetworkUtil.checkNullString(cursor.getString(cursor
                            .getColumnIndex("MName")))
                    + " "
                    + NetworkUtil.checkNullString(cursor.getString(cursor
                            .getColumnIndex("LName"))));
        }
        cursor.close();
    }

    protected void submitFeedback() {

        // Checks run in this order and only the first failure is reported: type, sub-type, rating
        // above zero, then trimmed comment length up to 1000. Example: a 1000-character comment
        // passes, while 1001 shows the limit message.
        if (spinner.getSelectedItemPosition() <= 0) {
            Util.showDialog(
                    getResources().getString(R.string.feedback_type_select),
                    "", "", null, getActivity(), 1);
        } else if (spinner2.getSelectedItemPosition() <= 0) {
            Util.showDialog(
                    getResources().getString(R.string.feedback_subtype_select),
                    null, null, null, getActivity(), 1);
        } else if (Float.parseFloat(rating_value) <= 0) {
            Util.showDialog(
                    getResources().getString(R.string.feedback_rating_alert),
                    null, null, null, getActivity(), 1);
        } else if (ed_comment.getText().toString().trim().length() > 1000) {
            Util.showDialog("Comment cann't be more than 1000 char", null,
                    null, null, getActivity(), 1);
        } else {
            if (spinner.getSelectedItemPosition() > 0
                    && spinner2.getSelectedItemPosition() > 0
                    && Float.parseFloat(rating_value) > 0) {

                // These static fields must be set before callAsynctask, which builds its request
                // from them rather than from datamap.
                rating_type = spinner.getSelectedItem().toString();
                rating_sub_type = spinner2.getSelectedItem().toString();
                comments = Util.spclCharacter(ed_comment.getText().toString());

                // datamap is used only on the offline path, where DBHelper stores it.
                HashMap<String, String> datamap = new HashMap<String, String>();

                datamap.put("Type", rating_type);
                datamap.put("SubType", rating_sub_type);
                datamap.put("Rating", rating_value);
                datamap.put("Comments", comments);
                if (Util.isConnectingToInternet(getActivity())) {
                    callAsynctask(NetworkUtil.FEEDBACK_WEBSERVICE);
                } else {
                    DBHelper dbhelper = DBHelper.getDBInstance(getActivity());
                    dbhelper.insetDataIntoFeedback(datamap);
                    Util.showDialog(
                            getResources().getString(
                                    R.string.feedback_offline_save_alert),
                            "Alert", "OK", null, getActivity(), 1);

                    // Only the offline path clears the form here; the online path clears it in
                    // onTaskComplete after a successful reply.
                    resetData();
                }
            }
        }
    }

    /**
     * Puts the form back to its starting state: both spinners on their placeholders, the rating
     * bar at zero, and an empty comment with the hint shown.
     */
    public void resetData() {
        spinner.setSelection(0);
        spinner2.setSelection(0);
        ratingBar.setRating(Float.parseFloat("0.0"));
        ed_comment.setText("");
        ed_comment
                .setHint(getResources().getString(R.string.feedback_detail_hint));
    }

    /**
     * Reports whether any part of the form differs from its reset state; e.g. a rating of 2.0
     * (rating_value "2.0") alone returns true. Cancel and back use it to decide whether to ask.
     */
    public boolean checkIfFeebBackChanged() {
        if (spinner.getSelectedItemPosition() > 0
                || spinner2.getSelectedItemPosition() > 0
                || Float.parseFloat(rating_value) > 0
                || !ed_comment.getText().toString().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When nothing has changed it does nothing; otherwise dialog id 3 asks, and Yes resets the
     * form and pops the fragment back stack.
     */
    public void onBackPressed() {

        if (checkIfFeebBackChanged()) {
            showDialogs("Are you sure you want to cancel?", 3);
        }
    }

    // add items into spinner dynamically
    private void addItemToSpinner(View rootView) {

        spinner = (Spinner) rootView.findViewById(R.id.feedback_spinner);
        spinner2 = (Spinner) rootView.findViewById(R.id.feedback_spinner1);
        subFeedBackTypeBtn = (Button) rootView
                .findViewById(R.id.sub_feedback_btn);

        // The first entry of each list is a placeholder at position 0. The sub-type list set here
        // is replaced by onItemSelected with either a real sub-type list or the placeholder alone.
        List<String> list = new ArrayList<String>();
        list.add("Select Feedback Type");
        list.add("Design & Layout");
        list.add("Performance");
        list.add("Features");

        List<String> list1 = new ArrayList<String>();
        list1.add("Select Feedback Sub-Type");
        list1.add("Feedback 1");
        list1.add("Feedback 2");
        list1.add("Feedback 3");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(),
                R.layout.feedback_spinner, list);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                getActivity().getApplicationContext(),
                R.layout.feedback_spinner, list1);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        dataAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);
    }

    private void addListenerOnRatingBar(View rootView) {

        // Stores each change the bar reports as text in the static rating_value, whatever arg2
        // says.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean arg2) {

                rating_value = String.valueOf(rating);
            }
        });
    }

    /**
     * id 1 asks before clearing the form, id 2 shows a message with OK only, and id 3 asks before
     * leaving the screen; any other id shows nothing.
     */
    private void showDialogs(String msg, final int id) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        alertDialog.setMessage(msg);

        switch (id) {
        case 1:

            // Yes clears the form and the comment field's focus; No only closes the dialog.
            alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    { // Action for 'YES' Button
                        resetData();
                        clearFocus();
                    }
                }
            });
            alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    { // Action for 'NO' Button
                    }
                }
            });

            alertDialog.show();
            break;
        case 2:

            alertDialog.setButton2("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    {
                    }
                }
            });

            alertDialog.show();
            break;
        case 3:
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage(msg);

            // Yes resets the form and then pops the back stack, leaving this screen.
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            { // Action for 'YES' Button
                                resetData();
                                getActivity().getSupportFragmentManager()
                                        .popBackStack();

                            }
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            { // Action for 'NO' Button
                            }
                        }
                    });

            // The message view is looked up after show(), once the dialog's content exists, and
            // its text is then centred.
            AlertDialog alert = builder.show();
            TextView messageText = (TextView) alert
                    .findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);

            break;

        default:
            break;
        }
    }

    @Override
    public void onTaskComplete(String result, int type) {
        try {
            // A reply that is not JSON, or lacks "success" or "response", lands in the catch
            // block. There the progress dialog is closed and the user is told it went wrong.
            JSONObject jsonObj = new JSONObject(result);
            String sucess = jsonObj.getString("success");
            JSONObject jsonResponseObj = jsonObj.getJSONObject("response");
            // success is compared as text, so only the string "true" counts as a successful
            // submission.
            if (sucess.equals("true")) {
                resetData();
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.feedback_submit_sucess_alert),
                        Toast.LENGTH_SHORT).show();
                dismissProgressBar();
            } else {
                // Code "5" sends the request through TokenGeneration, with this fragment as
                // listener and the feedback service id; the progress dialog stays up on this path.
                if (jsonResponseObj.getString("code").equals("5")) {
                    new TokenGeneration(getActivity(), this,
                            NetworkUtil.FEEDBACK_WEBSERVICE).execute();
                } else {
                    String msg = jsonResponseObj.getString("message");
                    showDialogs(msg, 2);
                    dismissProgressBar();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showDialogs(getResources().getString(R.string.generic_exception_alert), 2);
            dismissProgressBar();
        }
    }

    public void dismissProgressBar() {
        // The null check lets this run when no progress dialog is showing; clearing the field
        // makes the next showProgressDialog create a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgressDialog(String str) {
        // Reuses an open dialog instead of stacking a second one. It can't be cancelled, so it
        // stays until dismissProgressBar runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(str);
        progressDialog.show();
    }

    @Override
    public void callAsynctask(int WEB_SERVICENAME) {

        try {
            // The request parameters come from the static fields that submitFeedback set just
            // before.
            String params = NetworkUtil.getFeedbackParam(rating_type,
                    rating_sub_type, rating_value, comments, getActivity())
                    .toString();
            // The connection is checked again here; if it is gone, only a network alert appears
            // and nothing is saved.
            if (Util.isConnectingToInternet(getActivity())) {
                showProgressDialog(getResources().getString(
                        R.string.progress_bar_msg));

                // The reply is delivered to onTaskComplete because this fragment is passed as the
                // listener.
                new GenericAsyncTask(NetworkUtil.NBTY_URL
                        + NetworkUtil.FEEDBACK_URL, NetworkUtil.POST_METHOD,
                        params, NetworkUtil.FEEDBACK_WEBSERVICE,
                        getActivity(), this).execute();

            } else {
                Util.showDialog(
                        getResources().getString(R.string.network_alert),
                        null, null, null, getActivity(), 2);
            }
        } catch (JSONException e) {
            // A failure while building the parameters is only logged: no progress dialog appears
            // and the user is shown nothing.
            e.printStackTrace();
        }
    }

    /**
     * Only id 2 builds and shows a dialog, with an OK button that does nothing beyond closing it;
     * any other id shows nothing.
     */
    private void showDialog(String message, final int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        switch (id) {

        case 2:
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            {
                            }
                        }
                    });
            builder.show();
            break;
        default:
            break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        // This listener is attached to the comment field by onTouch, so it runs only after the
        // field has been touched. The counter is visible only while the field has focus.
        case R.id.feedback_coment_edittxt:
            if (hasFocus) {
                txtCommentlength.setVisibility(View.VISIBLE);
                String strComment = ed_comment.getText().toString();
                if ((strComment.length()) == 0) {

                }
                txtCommentlength.setText("(" + ed_comment.length() + "/1000)");
            } else {
                txtCommentlength.setVisibility(View.GONE);
            }
            break;

        default:
            break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
        case R.id.feedback_coment_edittxt:
            // Each touch sets the same focus listener again, replacing the one set before.
            v.setOnFocusChangeListener(this);
            // Stops the scroll view from intercepting this gesture so the drag goes to the comment
            // field.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            break;

        default:
            clearFocus();
            break;
        }

        // Returning false leaves the touch to the view's normal handling, so spinners still open
        // and the field still takes focus.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the type selection, rating bar and comment.
        spinner.setSelection(0);
        ratingBar.setRating(Float.parseFloat("0.0"));
        ed_comment.setText("");
        ed_comment
                .setHint(getResources().getString(R.string.feedback_detail_hint));
    }

    protected void clearFocus() {
        // Only the comment field loses focus here, which hides its counter through onFocusChange.
        ed_comment.clearFocus();

    }
}
