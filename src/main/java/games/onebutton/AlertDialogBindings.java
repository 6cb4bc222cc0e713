/*
 * Shows Android alert dialogs for Unity code, always on the UI thread of
 * UnityPlayer.currentActivity. OpenSingleButtonAlertDialogMessage shows a one-button dialog that
 * only dismisses. open shows a positive button plus extra buttons and reports each click and each
 * dismissal to the Unity object "__dispatcher" through UnitySendMessage. The static mAlertDialog
 * holds the last dialog from open so onButtonClick can read the pressed button's title.
 */
package games.onebutton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class AlertDialogBindings
{
	protected static AlertDialog mAlertDialog;
	
	public static void OpenSingleButtonAlertDialogMessage(final String title, final String message, final String buttonPositiveText)
	{
		// The caller may be on Unity's thread, and dialogs must be created and shown on the UI
		// thread, so all the work is posted.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
	        public void run()
	        {
	            AlertDialog.Builder dlgAlert;
	            
	            // OnClickListener listener
	            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    dialog.dismiss();  
	                }
	            };
	            
	            // OnDismissListener listener
	            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	            {
	                public void onDismiss(DialogInterface dialog)
	                {
	                }
	            };
	            
	            dlgAlert = new AlertDialog.Builder(UnityPlayer.currentActivity);
	            
	            AlertDialog alertDialog = dlgAlert.create();
	            
	            alertDialog.setTitle(title);
	            alertDialog.setMessage(message);  
	            alertDialog.setOnDismissListener(onDismissListener);
	            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonPositiveText, onClickListener);
	            alertDialog.show();
	            
	    		Utils.CopySystemUIVisibility(alertDialog);
	        }
	    });
	}
	
	/**
	 * Reads the first buttonLength entries of buttons after the positive button; buttons must hold
	 * at least that many.
	 */
	public static void open(final String title, final String message, final String positive, final String[] buttons, final int buttonLength, final int pause)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
	        public void run()
	        {
	            AlertDialog.Builder dlgAlert;
	            
	            // OnClickListener listener
	            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	onButtonClick(which, pause);
	                }
	            };
	            
	            // OnDismissListener listener
	            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	            {
	                public void onDismiss(DialogInterface dialog)
	                {
	                    // Sent on every dismissal, including the one after a button click, so
	                    // Unity receives the click message followed by "alertPopupDismissed".
	                    UnityPlayer.UnitySendMessage("__dispatcher", "dispatch", "alertPopupDismissed");
	                }
	            };
	            
	            Activity currentActivity = UnityPlayer.currentActivity;
	            
	            dlgAlert = new AlertDialog.Builder(currentActivity);
	            
	            AlertDialog alertDialog = dlgAlert.create();
	            
	            if (alertDialog == null)
	            {
	            	return;
	            }
	            
	            // A second open before any click replaces this, so a click on the older dialog
	            // reads titles from the newer one.
	            AlertDialogBindings.mAlertDialog = alertDialog;
	            
	            alertDialog.setTitle(title);
	            alertDialog.setMessage(message);  
	            alertDialog.setOnDismissListener(onDismissListener);
	            
	            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, onClickListener);
	            
	            // other buttons take the button ids following the positive one
	            for (int i = 0; i < buttonLength; ++i)
	            {
	            	// BUTTON_POSITIVE is -1, so i = 0 gives -2 (BUTTON_NEGATIVE) and i = 1 gives
	            	// -3 (BUTTON_NEUTRAL).
	            	int buttonId = DialogInterface.BUTTON_POSITIVE - (i + 1);
	            	alertDialog.setButton(buttonId, buttons[i], onClickListener);
	            }
	            
	            alertDialog.show();

	            Utils.CopySystemUIVisibility(alertDialog);
	        }
	    });
	}
	
	/**
	 * Sends "alertButtonClicked|" plus the pressed button's title; for example, pressing "OK"
	 * sends "alertButtonClicked|OK". If no dialog is stored or the button is missing, the title
	 * part is empty.
	 */
	protected static void onButtonClick(int which, int pause)
	{
		String message = "";
		
		if (mAlertDialog != null)
		{
			if (mAlertDialog.getButton(which) != null)
			{
				final CharSequence charSequence = mAlertDialog.getButton(which).getText();
				if (charSequence != null) message = charSequence.toString();				
			}
		}

		UnityPlayer.UnitySendMessage("__dispatcher", "dispatch", "alertButtonClicked|" + message);
		
		// Cleared after each click, so a later click before the next open sends an empty title.
		mAlertDialog = null;
	}
}
