package com.dormerex.sdk.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A builder wrapper class for building a AlertDialog<br>
 * <br>
 * Use the methods for building a Common-Use AlertDialog. You can directly use
 * {@link #show()} to show the current AlertDialog.<br>
 * <b>For more complicated functionality, please buid Dialog yourself, this is
 * just for common use cases<b><br>
 * <br>
 * Override the button click methods to change what the buttons do; by default
 * they dismiss the dialog.
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder mDialogBuilder;

    private final Activity mActivity;

    public AlertDialogBuilder(Activity activity) {
        // The parameter is already typed Activity, so this check fails only for null.
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException("Must call this under Activity");
        }
        // The activity is the builder's context, and the same activity is checked again in show().
        mDialogBuilder = new AlertDialog.Builder(activity);
        mActivity = activity;
    }

    /**
     * append Title
     * @param title the Dialog's Title
     * @note could override this method to use your own title
     */
    public void appendTitle(CharSequence title) {
        mDialogBuilder.setTitle(title);
    }

    /**
     * append message for the dialog
     * @param msg the messsage content.
     */
    public void appendMsg(CharSequence msg) {
        mDialogBuilder.setMessage(msg);
    }

    /**
     * append the positive button for the dialog
     * @param positiveString
     */
    public void appendPositiveButton(CharSequence positiveString) {
        // Clicks are routed through onPositiveClick so a subclass can change the action without
        // replacing this listener.
        mDialogBuilder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onPositiveClick(dialog, id);
            }
        });
    }

    /**
     * append the positive button for the dialog
     * @param positiveString
     */
    public void appendPositiveButton(int positiveString) {
        // Takes a string resource id instead of text. A second call replaces the earlier positive
        // button.
        mDialogBuilder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onPositiveClick(dialog, id);
            }
        });
    }

    /**
     * append the Negative button for the dialog
     * @param negativeString
     */
    public void appendNegativeButton(CharSequence negativeString) {
        // Routed through onNegativeClick for the same override reason as the positive button.
        mDialogBuilder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                onNegativeClick(dialog, id);
            }
        });
    }

    /**
     * append the Negative button for the dialog
     * @param negativeString
     */
    public void appendNegativeButton(int negativeString) {
        mDialogBuilder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                onNegativeClick(dialog, id);
            }
        });
    }

    /**
     * append the neutral button for the dialog
     * @param neutralString
     */
    public void appendNeutralButton(CharSequence neutralString) {
        // Routed through onNeutralClick so subclasses decide what the neutral button does.
        mDialogBuilder.setNeutralButton(neutralString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                onNeutralClick(dialog, id);
            }
        });
    }

    /**
     * append the neutral button for the dialog
     * @param neutralString
     */
    public void appendNeutralButton(int neutralString) {
        mDialogBuilder.setNeutralButton(neutralString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                onNeutralClick(dialog, id);
            }
        });
    }

    /**
     * show the dialog
     */
    public void show() {
        // No dialog window is attached to an activity that is already finishing.
        if (!mActivity.isFinishing()) {
            // Each call builds and shows a new dialog, so calling show() twice displays two
            // dialogs.
            mDialogBuilder.show();
        }
    }

    /**
     * default positive button click event do dismiss the dialog
     * @param dialog Builder
     * @param id Builder
     */
    public void onPositiveClick(DialogInterface dialog, int id) {
        // Default behaviour, kept only when a subclass does not override this method.
        dialog.dismiss();
    }

    /**
     * default Negative button click event do dismiss the dialog
     * @param dialog Builder
     * @param id Builder
     */
    public void onNegativeClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * default neutral button click event do dismiss the dialog
     * @param dialog Builder
     * @param id Builder
     */
    public void onNeutralClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
