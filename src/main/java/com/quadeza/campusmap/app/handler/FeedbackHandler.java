/*
 * Collects a feedback form's name, email, text, consent flag and school id, then stores them as a
 * Parse "Feedback" object. Callers either fill an instance through the setters and call
 * sendFeedback(), or pass every value to the static overload directly; both paths end in the same
 * background save.
 */
package com.quadeza.campusmap.app.handler;

import android.content.Context;
import android.util.Log;

import com.quadeza.campusmap.R;
import com.parse.ParseObject;

public class FeedbackHandler {

	private String mName;
	
	private String mEmail;
	
	private String mContent;
	
	/**
	 * Defaults to false, so a form that never calls setConsent is sent as not consenting.
	 */
	private boolean mConsent = false;
	
	private Context mContext;
	
	private String mSchoolId;
	
	public FeedbackHandler(Context context) {
		mContext = context;
	}
	
	public void setSchoolId(String schoolId) {
		mSchoolId = schoolId;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public void setContent(String content) {
		mContent = content;
	}
	
	public void setConsent(boolean consent) {
		mConsent = consent;
	}
	
	public boolean sendFeedback() {
		// Only name, email and content are required; a missing school id still goes through as
		// null.
		if(mName != null && mEmail != null && mContent != null) {
			sendFeedback(
					mContext,
					mSchoolId,
					mName, 
					mEmail,
					mContent,
					mConsent);
			return true;
		} else {
			return false;
		}
	}
	
	public static void sendFeedback(Context context, 
			String schoolId,
			String fromName, 
			String fromMail, 
			String fromContents, 
			boolean consent) {
		
		ParseObject data = new ParseObject("Feedback");
		data.put(context.getResources().getString(R.string.feedback_name_key), fromName);
		data.put(context.getResources().getString(R.string.feedback_email_key), fromMail);
		data.put(context.getResources().getString(R.string.feedback_content_key), fromContents);
		data.put(context.getResources().getString(R.string.feedback_consent_key), consent);
		data.put(context.getResources().getString(R.string.feedback_schoolId_key), schoolId);
		
		// saveInBackground returns at once, so the success log below only means the save was
		// started, not that it reached the server.
		data.saveInBackground();
		
		Log.i("Hegemony.Feedback", "Feedback submitted to Parse.");
		Log.v("Hegemony.Feedback", "Name: " + fromName);
		Log.v("Hegemony.Feedback", "Email: " + fromMail);
		Log.v("Hegemony.Feedback", "Feedback:");
		Log.v("Hegemony.Feedback", fromContents);
		Log.v("Hegemony.Feedback", Boolean.toString(consent));
	}
}
