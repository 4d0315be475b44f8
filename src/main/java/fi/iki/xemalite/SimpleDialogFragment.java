/*
 * Builds one AlertDialog whose title, message and buttons depend on the DialogId given to the
 * constructor, and reports the pressed button to the hosting activity as an ExportOption. The tag
 * passed to show() is kept in a field before the dialog is built, and the IMEI check dialog shows
 * that tag as its message. onClick casts the activity to DialogResultListener and maps the button
 * to a result by the same DialogId, so the hosting activity must implement that interface. A
 * fragment made with the no-argument constructor has no DialogId and shows an error dialog
 * instead.
 */
package fi.iki.xemalite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import fi.iki.z7.core.DialogId;
import fi.iki.z7.core.ExportOption;

public class SimpleDialogFragment extends android.support.v4.app.DialogFragment
        implements DialogInterface.OnClickListener {
    /**
     * Chooses both the dialog content in onCreateDialog and the button-to-result mapping in
     * onClick; it is null when the no-argument constructor was used.
     */
    private DialogId dialogType;
    private String tag;       // tag given to show(); also used as the message of the IMEI dialog

    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        // Stored before super.show() so the value is already set when onCreateDialog later reads
        // it.
        this.tag = tag;
        Log.v("simpledialog", "show, tag: " + tag);
        super.show(manager, tag);
    }


    // default constructor makes the fragment able to reconstruct itself automatically
    public SimpleDialogFragment() {
        super();
    }

    // Constructor; DialogId dialogType informs which dialog is opened
    public SimpleDialogFragment(DialogId dialogType) {
        super();
        this.dialogType = dialogType;
    }

    // implemented by the hosting activity to receive the pressed button
    public interface DialogResultListener {
        /**
         * Receives the dialog's own DialogId, which may be null, together with the result mapped
         * from the pressed button; buttons without a mapping produce no call.
         */
        void onDialogResult(DialogId dialogId, ExportOption result);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "virhe";
        Log.v("simpledialog", "onCreateDialog, mTag " + tag);
        // Without a DialogId an error dialog with only an OK button is shown; pressing it reaches
        // the final branch of onClick, which reports OK with a null DialogId.
        if (dialogType == null) {
            builder.setMessage("virheellinen dialogType")
                    .setPositiveButton(android.R.string.ok, this);
            builder.setTitle(title);
            return builder.create();
        }
        switch (dialogType) {
            case DIALOG_IMEICHECK:
                // Back presses and outside touches do not close the IMEI dialog, so OK is the only
                // way out.
                setCancelable(false);
                String help = tag;
                // String concatenation turns a null tag into the text "null" instead of failing.
                builder.setMessage("" + help);
                builder.setPositiveButton(android.R.string.ok, this);
                builder.setTitle(R.string.text_imei);
                break;

            // The five reset dialogs differ only in their message; all share the same title and
            // OK/Cancel buttons, which onClick reports as OK or CANCEL.
            case DIALOG_RESET_OBSERVERS:
                builder.setMessage(R.string.text_delete_observers)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                builder.setTitle(R.string.text_restore);
                break;
            case DIALOG_RESET_LOCATIONS:
                builder.setMessage(R.string.text_restore_locations)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                builder.setTitle(R.string.text_restore);
                break;
            case DIALOG_RESET_SPECIES:
                builder.setMessage(R.string.text_restore_species)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                builder.setTitle(R.string.text_restore);
                break;
            case DIALOG_RESET_STATUSES:
                builder.setMessage(R.string.text_restore_statuses)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                builder.setTitle(R.string.text_restore);
                break;
            case DIALOG_RESET_RECORDS:
                builder.setMessage(R.string.text_delete_records)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this);
                builder.setTitle(R.string.text_restore);
                break;

            // Offers two choices on the positive and neutral buttons and no cancel button; onClick
            // maps positive to DELIMITERSEMICOLON and neutral to DELIMITERHASH.
            case DIALOG_EXPORTDELIMITER:
                builder.setPositiveButton(R.string.button_semicolon, this);
                builder.setNeutralButton(R.string.button_hash, this);
                builder.setMessage(R.string.text_exportdelim);
                builder.setTitle(R.string.title_export);
                break;
            // Positive is reported as EXPORTALL and neutral as EXPORTNEW.
            case DIALOG_EXPORTSELECT:
                builder.setPositiveButton(R.string.button_all, this);
                builder.setNeutralButton(R.string.button_onlynew, this);
                builder.setMessage(R.string.text_exportall);
                builder.setTitle(R.string.title_export);
                break;

            // Any other DialogId gets a dialog with no title, message or buttons.
            default:
                break;
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Throws ClassCastException when the hosting activity does not implement
        // DialogResultListener.
        DialogResultListener aListener = (DialogResultListener) getActivity();

        if (dialogType == DialogId.DIALOG_EXPORTSELECT) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    aListener.onDialogResult(dialogType, ExportOption.EXPORTALL);
                    break;
                case Dialog.BUTTON_NEUTRAL:
                    aListener.onDialogResult(dialogType, ExportOption.EXPORTNEW);
                    break;
                default:
                    break;
            }
        } else if (dialogType == DialogId.DIALOG_EXPORTDELIMITER) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    aListener.onDialogResult(dialogType, ExportOption.DELIMITERSEMICOLON);
                    break;
                case Dialog.BUTTON_NEUTRAL:
                    aListener.onDialogResult(dialogType, ExportOption.DELIMITERHASH);
                    break;
                default:
                    break;
            }
        } else {
            // Covers the IMEI, reset and null-type dialogs; for example OK on DIALOG_RESET_SPECIES
            // reports OK, and a neutral press here reports nothing.
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    aListener.onDialogResult(dialogType, ExportOption.OK);
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    aListener.onDialogResult(dialogType, ExportOption.CANCEL);
                    break;
                default:
                    break;
            }
        }
    }
}
