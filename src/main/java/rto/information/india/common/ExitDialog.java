package rto.information.india.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import rto.information.india.R;

/**
 * Asks whether to leave the app; the yes and no buttons run the listeners given by the caller.
 */
public final class ExitDialog {

    /**
     * A null listener still works, since AlertDialog then only dismisses on that button.
     */
    public static void showExitConfirmation(Activity activity, DialogInterface.OnClickListener confirmListener,
                                            DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.yes, confirmListener)
                .setNegativeButton(R.string.no, cancelListener)
                .show();
    }
}
