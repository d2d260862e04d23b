package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.FeedbackHandler;

/**
 * Activity management class for the feedback activity.
 */
public class FeedbackActivity extends Activity {

    /**
     * May be null when the launcher sent no school id. It is passed to FeedbackHandler as is.
     */
    private String mSchoolId;

    /**
     * Initialize the feedback activity upon first instantiation
     * @param savedInstanceState Values stored in a saved bundle if recreating from onSaveInstanceState()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Hegemony.FeedbackA", "onCreate()");

        setContentView(R.layout.activity_feedback);

        // Field restoration below uses the same keys that onSaveInstanceState writes.
        mSchoolId = getIntent().getStringExtra(getResources().getString(R.string.feedback_schoolId_key));

        // Only attempt restore if non-null
        if (savedInstanceState != null) {
            ((EditText)findViewById(R.id.feedback_name)).setText(
                    savedInstanceState.getString(getResources().getString(R.string.feedback_name_key)));
            ((EditText)findViewById(R.id.feedback_email)).setText(
                    savedInstanceState.getString(getResources().getString(R.string.feedback_email_key)));
            ((EditText)findViewById(R.id.feedback_content)).setText(
                    savedInstanceState.getString(getResources().getString(R.string.feedback_content_key)));
            ((Switch)findViewById(R.id.feedback_consent)).setChecked(
                    savedInstanceState.getBoolean(getResources().getString(R.string.feedback_consent_key)));
        }
    }

    /**
     * Create and display the feedback menu for the activity
     * @param menu Menu object to hold a series of menu items
     * @return True if the menu was created without error
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Instantiate menu layout
        getMenuInflater().inflate(R.menu.feedback_action_bar, menu);

        Log.v("Hegemony.FeedbackA", "Feedback menu created");

        return true;
    }

    /**
     * Check the selected feedback menu item and determine the type and resolve the action
     * @param item The item selected by the user
     * @return True if the menu item was correctly resolved
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
            // Both back paths discard the form without sending it.
            case R.id.feedback_menu_back:
                Log.v("Hegemony.FeedbackA", "Feedback menu back button selected");
                finish();
                return true;

            case R.id.feedback_menu_submit:
                Log.v("Hegemony.FeedbackA", "Feedback menu submit button selected");
                // The view argument is not used, so a menu press can reuse the button handler.
                submitFeedback(null);
                return true;

            default:
                Log.e("Hegemony.FeedbackA", "Unknown feedback menu item selected");
                return false;
        }
    }

    /**
     * Store the current state of the activity to the provided bundle
     * @param savedInstanceState Location for storage of state data
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the whole form so a recreated activity (after rotation, for example) keeps the
        // typed feedback.
        savedInstanceState.putString(getResources().getString(R.string.feedback_name_key),
                ((EditText) findViewById(R.id.feedback_name)).getText().toString());
        savedInstanceState.putString(getResources().getString(R.string.feedback_email_key),
                ((EditText) findViewById(R.id.feedback_email)).getText().toString());
        savedInstanceState.putString(getResources().getString(R.string.feedback_content_key),
                ((EditText) findViewById(R.id.feedback_content)).getText().toString());
        savedInstanceState.putBoolean(getResources().getString(R.string.feedback_consent_key),
                ((Switch)findViewById(R.id.feedback_consent)).isChecked());
    }

    /**
     * Submit and export the provided feedback contents through the provided FeedbackHandler. Return to previous page
     * @param view Reference to the view object being clicked
     */
    public void submitFeedback(View view) {
        Log.i("FeedbackActivity", "Feedback submit initiated.");

        // Fields are sent as typed, empty ones included. The consent switch state goes along with
        // them.
        FeedbackHandler.sendFeedback(this,
                mSchoolId,
                ((EditText)findViewById(R.id.feedback_name)).getText().toString(),
                ((EditText)findViewById(R.id.feedback_email)).getText().toString(),
                ((EditText)findViewById(R.id.feedback_content)).getText().toString(),
                ((Switch)findViewById(R.id.feedback_consent)).isChecked());

        // Clear form contents
        ((EditText)findViewById(R.id.feedback_name)).setText("");
        ((EditText)findViewById(R.id.feedback_email)).setText("");
        ((EditText)findViewById(R.id.feedback_content)).setText("");

        // Toast to display message to user that feedback has been completed
        Toast.makeText(getApplicationContext(), getString(R.string.feedback_response),
                Toast.LENGTH_LONG).show();

        // The toast above uses the application context, so it stays visible after this activity
        // finishes.
        finish();
    }
}
