/*
 * Shows a dialog for a startup message delivered as a Parse object, unless its expiry time has
 * passed. initialize must be called first, since onNewMessage goes through the single static
 * instance it creates, and its context must be able to host a dialog. StartMessage reads the text,
 * link, expiry and button labels from the Parse object by resource-named keys. The dialog always
 * has an accept button and gets a second button opening the link only when both link and its label
 * are present.
 */
package com.quadeza.campusmap.app.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quadeza.campusmap.R;
import com.parse.ParseObject;

import java.util.Date;

public class StartMessageHandler {
	
	public static void initialize(Context context) {
		mHandler = new StartMessageHandler(context);
	}
	
	public static void onNewMessage(ParseObject input) {
		Log.i("Hegemony.StartMessage", "New message received");
		mHandler.displayMessage(input);
	}
	
	/**
	 * Replaced on each initialize call; null until the first, so onNewMessage must not run
	 * earlier.
	 */
	private static StartMessageHandler mHandler;
	
	private Context mContext;
	
	private StartMessageHandler(Context context) {
		mContext = context;
	}
	
	private void displayMessage(ParseObject input) {
		
		// The date is an expiry time: the message is shown only while that time is still in the
		// future. A message without one does not expire.
		final StartMessage message = new StartMessage(mContext, input);
				
		// Check date
		if(message.getDate() == null || message.getDate().after(new Date())) {
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
			dialogBuilder.setTitle(mContext.getResources().getString(R.string.startup_title));
			dialogBuilder.setMessage(message.getMessage());
			
			DialogInterface.OnClickListener clickListener;
			
			// Both the link and its label are needed; with either missing the message shows only
			// the accept button.
			if(message.getTarget() == null || message.getTargetText() == null) {
				clickListener =  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								break;
						}
					}
				};
			} else {
				clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								break;
							case DialogInterface.BUTTON_NEUTRAL:
								// The target string is parsed as a URI and handed to whichever app
								// handles ACTION_VIEW for it.
								mContext.startActivity(
										new Intent(Intent.ACTION_VIEW, Uri.parse(message.getTarget())));
								break;
						}
					}
				};
				dialogBuilder.setNeutralButton(message.getTargetText(), clickListener);
			}
			
			// One listener serves both buttons, telling them apart by the which value.
			dialogBuilder.setPositiveButton(message.getAcceptText() == null ? 
					mContext.getResources().getString(R.string.startup_default_accept_text) : message.getAcceptText(), 
					clickListener);
			
			dialogBuilder.show();
			Log.i("Hegemony.StartMessage", "Message displayed");
			
		} else {
			Log.i("Hegemony.StartMessage", "Message not displayed, beyond timeout date");
		}
	}
	
	public static class StartMessage {
		
		private String mMessage;
		
		private String mTarget;
		
		private Date mTimeout;
		
		private String mAcceptText;
		
		private String mTargetText;
		
		/**
		 * Any key absent from the Parse object leaves its field null, which the dialog's null
		 * checks handle.
		 */
		public StartMessage(Context context, ParseObject parseMessage) {
			mMessage = parseMessage.getString(
					context.getResources().getString(R.string.startup_message));
			mTarget = parseMessage.getString(
					context.getResources().getString(R.string.startup_target));
			mTimeout = parseMessage.getDate(
					context.getResources().getString(R.string.startup_timeout));
			mAcceptText = parseMessage.getString(
					context.getResources().getString(R.string.startup_accept_text));
			mTargetText = parseMessage.getString(
					context.getResources().getString(R.string.startup_target_text));
		}
		
		/**
		 * Fields not taken by a constructor stay null; for example this one leaves target and
		 * labels null, so its dialog has no link button and uses the default accept text.
		 */
		public StartMessage(String message, Date timeout){
			mMessage = message;
			mTimeout = timeout;
		}
		
		public StartMessage(String message, String target, Date timeout) {
			this(message, timeout);
			mTarget = target;
		}
		
		public StartMessage(String message, String target, String acceptText, String targetText, Date timeout) {
			this(message, target, timeout);
			mAcceptText = acceptText;
			mTargetText = targetText;
		}
		
		public String getMessage() {
			return mMessage;
		}
		
		public String getTarget() {
			return mTarget;
		}
		
		public Date getDate() {
			return mTimeout;
		}
		
		public String getAcceptText() {
			return mAcceptText;
		}
		
		public String getTargetText() {
			return mTargetText;
		}
		
	}
	
}
