/*
 * Sends feedback through FeedbackActivity and FeedbackHandler and reads the saved Feedback rows
 * back from the Parse backend. Each test makes a tag from System.nanoTime and puts it in the
 * content or the school id, so a query on that column finds only this run's row. form builds a
 * filled-in form: name, email and content typed in and the consent switch on. row polls until the
 * row exists, then joins its name, email, content, consent and schoolId with bars for one string
 * comparison.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.FeedbackHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The feedback form and FeedbackHandler save Feedback rows on the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * The three text fields, in the same order as the first three parts of typed.
     */
    private static final int[] TEXTS = {R.id.feedback_name, R.id.feedback_email, R.id.feedback_content};
    private final Context app = RuntimeEnvironment.getApplication();
    /** Unique content or school id: rows of other runs are not seen. */
    private final String tag = "Test " + System.nanoTime();
    /**
     * Bar-separated in the order row joins the columns, so typed plus a school id spells a whole
     * expected row.
     */
    private final String typed = "Ann|ann@x.edu|" + tag + "|true";
    private List<ParseObject> found;

    @Test
    public void menuFeedbackSubmitsTheFormAsOneRow() throws Exception {
        CampusMapActivity map = TestSupport.startMap().get();
        shadowOf(map).clickMenuItem(R.id.menu_feedback);
        Intent intent = shadowOf(map).getNextStartedActivity();
        // The extra must carry the map's own ad decision.
        assertEquals(map.mAdHandler.displayAds(), intent.getExtras().get(map.getString(R.string.ad_handler_key)));
        FeedbackActivity form = form(intent).get();
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(form).clickMenuItem(R.id.feedback_menu_submit));
        // Every text field is empty after a submit.
        for (int id : TEXTS) {
            assertEquals(0, ((EditText) form.findViewById(id)).length());
        }
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // Opened from the map, the form's school id is SampleU001, so here the tag is found in the
        // content column.
        assertEquals(typed + "|SampleU001", row("content"));
    }

    @Test
    public void backAndHomeCloseTheFormWithoutSaving() throws Exception {
        // Both the menu's back item and the home button must finish the form.
        for (int item : new int[] {R.id.feedback_menu_back, android.R.id.home}) {
            FeedbackActivity form = form(null).get();
            assertTrue(shadowOf(form).clickMenuItem(item));
            assertTrue(form.isFinishing());
        }
        // Sent last: rows of the closed forms would be there by then.
        FeedbackHandler.sendFeedback(app, tag, "Bo", "b@x.edu", "marker", false);
        assertEquals("Bo|b@x.edu|marker|false|" + tag, row("schoolId"));
    }

    @Test
    public void recreatedFormKeepsTheTypingAndTheSwitch() throws Exception {
        // The recreated form's button sends what it holds.
        FeedbackActivity form = form(null).recreate().get();
        // The button clicked here is child 4 of the consent switch's parent. The row it sends
        // shows that both the typing and the switch survived recreation.
        assertTrue(((ViewGroup) form.findViewById(R.id.feedback_consent).getParent()).getChildAt(4).performClick());
        assertEquals(typed + "|" + tag, row("content"));
    }

    @Test
    public void handlerSendsOnlyWithNameEmailAndContent() throws Exception {
        // Loop values 0, 1 and 2 each leave out the name, email or content, and the handler must
        // refuse to send. Only value 3 sets all three, so its row is the only one saved.
        for (int unset = 0; unset < 4; unset++) {
            FeedbackHandler handler = new FeedbackHandler(app);
            handler.setSchoolId(tag);
            if (unset != 0) handler.setName("Ann");
            if (unset != 1) handler.setEmail("ann@x.edu");
            if (unset != 2) handler.setContent("unset " + unset);
            assertEquals(unset == 3, handler.sendFeedback());
        }
        // Sent last: rows of the refused calls would be there by then.
        assertEquals("Ann|ann@x.edu|unset 3|false|" + tag, row("schoolId"));
    }

    /** A filled-in form; without an intent, its school id is the tag. */
    private ActivityController<FeedbackActivity> form(Intent intent) {
        // Without an intent the school id extra is the tag, so row can find the saved row by
        // schoolId.
        ActivityController<FeedbackActivity> form = Robolectric.buildActivity(FeedbackActivity.class, intent != null
                ? intent : new Intent().putExtra(app.getString(R.string.feedback_schoolId_key), tag)).setup();
        // Splits typed at escaped bars, because split takes a regex. Part 3, "true", is matched by
        // turning the switch on.
        for (int i = 0; i < 3; i++) {
            ((EditText) form.get().findViewById(TEXTS[i])).setText(typed.split("\\|")[i]);
        }
        ((Switch) form.get().findViewById(R.id.feedback_consent)).setChecked(true);
        return form;
    }

    /** Waits for rows whose column is the tag; gives the only one's columns. */
    private String row(String column) throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Feedback").whereEqualTo(column, tag);
        // Polls because the save is asynchronous. found is a field because the lambda cannot
        // assign a local variable.
        TestSupport.waitFor("a row with " + tag, () -> !(found = query.find()).isEmpty());
        // Exactly one row: a second row with the tag would mean the feedback was saved twice.
        assertEquals(1, found.size());
        String columns = "";
        for (String key : "name email content consent schoolId".split(" ")) {
            columns += "|" + found.get(0).get(key);
        }
        // Drops the bar added before the first column.
        return columns.substring(1);
    }
}
