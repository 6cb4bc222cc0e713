/*
 * Shows native-requested message boxes and sends the user to a store rating page or the in-app
 * review flow. Each public method packs its arguments into a Message and posts it to a Handler on
 * the main looper, so dialogs and intents are always built on the UI thread whatever thread
 * called. Dialogs are cached in mDialogs by msgId: showDialog builds or reuses one and closeDialog
 * dismisses and drops it. Both fire the will/did appear and disappear native callbacks with the
 * handle from the last showMessageBox call. mActivity and mHandler are static and are replaced by
 * each new instance.
 */
package com.velsavio.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.velsavio.framework.Velsavio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBox implements DialogInterface.OnClickListener
{
	/**
	 * Set by every constructor from Velsavio. It is used for all dialog builders, package queries
	 * and store launches except canOpenInAppReviewDialog.
	 */
	private static Activity mActivity;
	/**
	 * Maps msgId to the dialog built for it. showDialog adds an entry on the first show, only
	 * closeDialog removes one, and onClick and the back-key listener find the msgId by comparing
	 * dialog identity.
	 */
	private HashMap<Integer, Dialog> mDialogs;
	private static ReviewManager mReviewManager;
	private static ReviewInfo mReviewInfo;
	/**
	 * Overwritten by each showMessageBox, so every native callback, for any cached dialog, goes to
	 * the most recently supplied handle.
	 */
	long mMessageBoxHelperObjectReference;
	
	/**
	 * Message codes that MyHandler.handleMessage switches on; msg.obj holds a DialogMessage for
	 * show, hide and close and a package name string for the store codes.
	 */
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_HIDE_DIALOG = 2;
	private static final int HANDLER_CLOSE_DIALOG = 3;
	private static final int HANDLER_OPEN_MARKET = 4;
	private static final int HANDLER_IN_APP_REVIEW = 5;
	private static final int HANDLER_EXIT_APP = 6;
	private static Handler mHandler;
	
	MessageBox()
	{
		mActivity = Velsavio.getActivity();			
		mDialogs = new HashMap<Integer, Dialog>();
		// The handler is static, so creating a second MessageBox redirects every later post to the
		// newest instance.
		mHandler = new MyHandler(this);
	}
	
	/**
	 * Only records the handle and queues the request; the dialog is built later on the main
	 * thread. buttonsTitles must be non-null whenever msgId is not cached yet, because showDialog
	 * reads its length.
	 */
	public void showMessageBox(
			long messageBoxHelperObjectReference,
			int msgId, 
			String title,
			String message, 
			boolean cancelable,
			String[] buttonsTitles )
	{
		// Stored before posting so the appear callbacks fired inside showDialog use this handle.
		mMessageBoxHelperObjectReference = messageBoxHelperObjectReference;
		DialogMessage diagMsg = new DialogMessage(msgId);
		diagMsg.title = title;
		diagMsg.message = message;
		diagMsg.cancelable = cancelable;
		diagMsg.buttonTitles = buttonsTitles;
		
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = diagMsg;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Ends in closeDialog through hideDialog, so a hidden dialog is dismissed and removed from the
	 * cache rather than kept for reuse.
	 */
	public void hideMessageBox(int msgId)
	{
		Message msg = new Message();
		msg.what = HANDLER_HIDE_DIALOG;
		DialogMessage diagMsg = new DialogMessage(msgId);
		msg.obj = diagMsg;
		mHandler.sendMessage(msg);
	}

	public void closeMessageBox(int msgId)
	{
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_DIALOG;
		DialogMessage diagMsg = new DialogMessage(msgId);
		msg.obj = diagMsg;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Only posts the request; the Play Store check and any fallback to the store page happen on
	 * the main thread in MyHandler.
	 */
	public void openInAppRateDialog(final String appPackageName)
	{
		Message msg = new Message();
		msg.what = HANDLER_IN_APP_REVIEW;
		msg.obj = appPackageName;
		mHandler.sendMessage(msg);
	}
	
	public void openAppMarketPage(final String appPackageName)
	{		
		Message msg = new Message();
		msg.what = HANDLER_OPEN_MARKET;
		msg.obj = appPackageName;
		mHandler.sendMessage(msg);
	}
	
	private void openAppMarketPageOnPlayStoreOrBrowser(String appPackageName)
	{
		Intent intentToLaunchPlayStore;

		if("Amazon".equals(Build.MANUFACTURER))
			intentToLaunchPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName));
		else
			intentToLaunchPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName+"&hl=en"));

		//find specific googleplay package
		boolean found = false;
		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> launchables = pm.queryIntentActivities(intentToLaunchPlayStore, 0);
		
		// On the matching manufacturer, any activity that resolves the link is enough, and it is
		// launched without pinning a component.
		if("Amazon".equals(Build.MANUFACTURER) && !launchables.isEmpty())
		{
			mActivity.startActivity(intentToLaunchPlayStore);
			return;
		}

		// Now we can get a list of applications that can handle this link
		for (ResolveInfo info : launchables)
		{
			// Only the Play Store package is accepted here; other apps that also handle market
			// links are passed over.
			if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
			{
				// Found it; launch the Play Store activity directly
				ActivityInfo componentInfo = info.activityInfo;
				ComponentName componentName = new ComponentName
						(componentInfo.applicationInfo.packageName, componentInfo.name);
				intentToLaunchPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Pinning the component makes the Play Store activity open directly instead of a
				// chooser.
				intentToLaunchPlayStore.setComponent(componentName);
				mActivity.startActivity(intentToLaunchPlayStore);
				found = true;
				break;
			}
		}

		// Reached when the list is empty or no entry is the Play Store; the web page of the same
		// store is opened instead.
		if (!found)
		{
			// Fall back to the store's web page
			if("Amazon".equals(Build.MANUFACTURER))
				intentToLaunchPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName));
			else
				intentToLaunchPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			mActivity.startActivity(intentToLaunchPlayStore);
		}
	}
	
	/**
	 * In-app review is offered only on API 21 and up, on non-Amazon devices, and only when the
	 * Play Store package resolves the market link. The activity is read from Velsavio on each call
	 * rather than from mActivity.
	 */
	public static boolean canOpenInAppReviewDialog(final String appPackageName)
	{
		boolean inAppRateAvailable = false;
		
		// Returns false at once below API 21 or on the matching manufacturer, before any package
		// query.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || "Amazon".equals(Build.MANUFACTURER))
			return inAppRateAvailable;

		// Same market link as openAppMarketPageOnPlayStoreOrBrowser, so both agree on whether the
		// Play Store can handle it.
		Intent intentToLaunchPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&hl=en"));

		//find specific googleplay package
		PackageManager pm = Velsavio.getActivity().getPackageManager();
		List<ResolveInfo> launchables = pm.queryIntentActivities(intentToLaunchPlayStore, 0);
		// Now we can get a list of applications that can handle this link
		for (ResolveInfo info : launchables)
		{
			if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
			{
				inAppRateAvailable = true;
				break;
			}
		}
		return inAppRateAvailable;
	}
	
	/**
	 * Runs on the main thread via MyHandler. For a cached msgId, the title, message and button
	 * arguments are ignored; only the key listener and cancelable flag are reapplied before
	 * showing again.
	 */
	private void showDialog(int msgID, String title, String message, boolean cancelable, String[] buttonsTitles) 
	{
		Dialog diag;
		if(!mDialogs.containsKey(msgID))
		{
            AlertDialog.Builder builder;
            // With fewer than four titles, index 0, 1 and 2 become positive, negative and neutral;
            // for example ["Rate", "Later"] gives positive "Rate" and negative "Later".
            if( buttonsTitles.length < 4 )
            {
            	builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message);
                for( int i = 0; i < buttonsTitles.length; i++ )
                {
                    if( int2ButtonValue( i ) == DialogInterface.BUTTON_POSITIVE )
                        builder.setPositiveButton( buttonsTitles[ i ], this );
                    else if( int2ButtonValue( i ) == DialogInterface.BUTTON_NEGATIVE )
                        builder.setNegativeButton( buttonsTitles[ i ], this );
                    else if( int2ButtonValue( i ) == DialogInterface.BUTTON_NEUTRAL )
                        builder.setNeutralButton( buttonsTitles[ i ], this );
                }
                diag = builder.create();
            }
            else
            {
                // With four or more titles, each index is passed through int2ButtonValue, whose
                // default maps indices past 2 to BUTTON_NEGATIVE.
                builder = new AlertDialog.Builder( mActivity );
                AlertDialog alertDlg = builder.create();

                alertDlg.setTitle( title );
                alertDlg.setMessage( message );

                for( int i = 0; i < buttonsTitles.length; i++ )
                    alertDlg.setButton( int2ButtonValue( i ), buttonsTitles[ i ], this );

                diag = alertDlg;
            }
			mDialogs.put(msgID, diag);
		}
		else
		{
            diag = mDialogs.get(msgID);
		}

		// Replaced on every show, so it captures the cancelable value of the latest call for this
		// dialog.
		diag.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	        	// A cancelable dialog closes on back key-down through closeDialog, so native code
	        	// gets both disappear callbacks and the cache entry is removed; returning true
	        	// consumes the key.
	        	if (cancelable && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	            {
	        		Log.i("key down", "KEYCODE_BACK");
	        		for (Map.Entry<Integer, Dialog> entry: mDialogs.entrySet())
	        		{
    					if (entry.getValue() == arg0)
	        			{
    						int msgID = entry.getKey();
    						closeDialog(msgID);
	        				return true;
	        			}
	        		}
	            }
	            return false; // pass on to be processed as well
	        }
	     });
		
		diag.setCancelable(cancelable);
		// When show() throws, the exception is logged and the dialog is closed, so native code gets
		// the disappear callbacks instead of did-appear.
		ratePopupWillAppear(mMessageBoxHelperObjectReference);
		try{
		diag.show();
		}catch(Exception ex){
	    	Log.d("MessageBox", "Failed to show dialog!!");
	    	ex.printStackTrace();
	    	closeDialog(msgID);
	    	return;
	    }
		
		// Sent only when show() returns normally; the failure path already returned after
		// closeDialog.
		ratePopupDidAppear(mMessageBoxHelperObjectReference);
	}
	
	/**
	 * Behaves the same as closeDialog: the dialog is dismissed and its entry removed.
	 */
	void hideDialog(int msgID)
	{
		closeDialog(msgID);
	}
	
	/**
	 * Will-disappear is sent even for an unknown msgId, while did-disappear needs a cached entry.
	 * For example, closing an id that was never shown produces exactly one callback.
	 */
	void closeDialog(int msgID)
	{
		ratePopupWillDisappear(mMessageBoxHelperObjectReference);
		if(mDialogs.containsKey(msgID))
		{
			Dialog diag = mDialogs.get(msgID);
			if( diag != null )
				diag.dismiss();
		
			ratePopupDidDisappear(mMessageBoxHelperObjectReference);
			
			// Removing the entry makes the next show with this msgId build a fresh dialog from its
			// new arguments.
			mDialogs.remove(msgID);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Reports the button as the index its title had (buttonValue2Int's 0..2). Only
		// will-disappear is sent here, and the entry stays cached, so a later show with this msgId
		// reuses the dialog.
		for (Map.Entry<Integer, Dialog> entry:mDialogs.entrySet()) 
		{
			if(entry.getValue() == dialog)
			{
				ratePopupWillDisappear(mMessageBoxHelperObjectReference);
				int msgID = entry.getKey();
				handleButtonPressNative(mMessageBoxHelperObjectReference, msgID, buttonValue2Int(which));
				break;
			}
		}
	}
	
	/**
	 * Native entry points; each receives the handle stored by showMessageBox so native code can
	 * find its helper object.
	 */
	private native void handleButtonPressNative(long messageBoxHelperObjectReference, int msgId, int btnId);
	private native void ratePopupWillAppear(long messageBoxHelperObjectReference);
	private native void ratePopupDidAppear(long messageBoxHelperObjectReference);
	private native void ratePopupWillDisappear(long messageBoxHelperObjectReference);
	private native void ratePopupDidDisappear(long messageBoxHelperObjectReference);
	
	/**
	 * Inverse of int2ButtonValue for the three standard buttons: BUTTON_NEGATIVE gives 1. Any
	 * other value, such as a list item index, gives 0.
	 */
	int buttonValue2Int( int which )
	{
		switch( which )
		{
		case DialogInterface.BUTTON_POSITIVE:
			return 0;
		case DialogInterface.BUTTON_NEGATIVE:
			return 1;
		case DialogInterface.BUTTON_NEUTRAL:
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Maps title index to AlertDialog button constant: 0 positive, 1 negative, 2 neutral, anything
	 * else negative.
	 */
	int int2ButtonValue( int which )
	{
		switch( which )
		{
		case 0:
			return DialogInterface.BUTTON_POSITIVE;
		case 1:
			return DialogInterface.BUTTON_NEGATIVE;
		case 2:
			return DialogInterface.BUTTON_NEUTRAL;
		}
		
		return DialogInterface.BUTTON_NEGATIVE;
	}

	/**
	 * Bound to the main looper so each message runs on the UI thread. It holds MessageBox weakly,
	 * and a message that arrives after the instance is collected is logged and dropped.
	 */
	private class MyHandler extends Handler
	{	
		private final WeakReference<MessageBox> _messageBox;
		
		public MyHandler(MessageBox messageBox)
		{
			//looper for UI thread context
			super(Looper.getMainLooper());
			_messageBox = new WeakReference<MessageBox>(messageBox);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if(_messageBox.get() == null)
			{
				Log.d("MessageBox", "MessageBox: weakReference object is null!");
				return;
			}
			
			switch (msg.what)
			{
				case HANDLER_SHOW_DIALOG:
				{ 
					DialogMessage diagMsg = (DialogMessage)msg.obj;
					_messageBox.get().showDialog(diagMsg.msgId, diagMsg.title, diagMsg.message, diagMsg.cancelable, diagMsg.buttonTitles);
				}
				break;
				case HANDLER_HIDE_DIALOG:
				{
					DialogMessage diagMsg = (DialogMessage)msg.obj;
					_messageBox.get().hideDialog(diagMsg.msgId);
				}
				break;
				case HANDLER_CLOSE_DIALOG:
				{
					DialogMessage diagMsg = (DialogMessage)msg.obj;
					_messageBox.get().closeDialog(diagMsg.msgId);
				}
				break;
				case HANDLER_OPEN_MARKET:
				{					
					String appPackageName = (String)msg.obj;
					_messageBox.get().openAppMarketPageOnPlayStoreOrBrowser(appPackageName);					
				}
				break;
				case HANDLER_IN_APP_REVIEW:
				{
					String appPackageName = (String)msg.obj;
					
					// Without Play Store support, the request becomes a plain store page open.
					if(!canOpenInAppReviewDialog(appPackageName))
					{
						Log.d("MessageBox", "Device not suitable for in-app review");
						_messageBox.get().openAppMarketPageOnPlayStoreOrBrowser(appPackageName);
						break;
					}
					
					//Play store available on this device
					mReviewManager = ReviewManagerFactory.create(mActivity);
					// Kept for this request, as a later request replaces the static and its
					// completion clears it.
					final ReviewManager reviewManager = mReviewManager;
					// Asynchronous: the listener runs later on completion, after handleMessage has
					// returned.
					Task<ReviewInfo> reviewInfoTask = mReviewManager.requestReviewFlow();
					reviewInfoTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
									
						@Override
						public void onComplete( Task<ReviewInfo> task )
						{
							// On success the review flow is launched; its completion is only
							// logged, and nothing is reported back to native code.
							if( task.isSuccessful() )
							{
								mReviewInfo = task.getResult();

								Task<Void> flowTask = reviewManager.launchReviewFlow(mActivity, mReviewInfo);
								flowTask.addOnCompleteListener(new OnCompleteListener<Void>() {
									
									@Override
									public void onComplete( Task<Void> task )
									{
										Log.d("MessageBox", "Attempt to open the in-app rate dialog");
									}
								});
							}
							else
							{
								Log.e("MessageBox", "Can't rate in-app");
								// A failed review request falls back to the store page for the
								// same package.
								MessageBox.this.openAppMarketPageOnPlayStoreOrBrowser(appPackageName);
							}
							
							// Cleared on both paths once the result has been used;
							// launchReviewFlow has already received the manager and info it needs.
							mReviewManager = null;
							mReviewInfo = null;		
						}
					});
				}
				break;
			}
		}
	}
}
