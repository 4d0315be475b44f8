/*
 * Hosts a horizontal, non-cancelable progress dialog inside a retained support DialogFragment,
 * with title and message picked by the DialogId given at construction. Callers drive it through
 * setMax, updateProgressBar, setTotal and setProgress. The first two write straight to the dialog,
 * so onCreateDialog must already have run. setTotal and setProgress store their values and, once
 * total exceeds 1, append a "progress/total" counter to the message.
 */
package fi.iki.xemalite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import fi.iki.z7.core.DialogId;

public class ProgressDialogFragment extends android.support.v4.app.DialogFragment {

	private ProgressDialog progressDialog = null;
	/**
	 * Kept in a field so that a dialog rebuilt by onCreateDialog gets the last maximum. setMax
	 * skips the dialog call when the value is unchanged.
	 */
	private int max = 100;
	/**
	 * Starting at 1 keeps the counter out of the message until a caller reports more than one
	 * item.
	 */
	private int total = 1;
	private int progress = 1;
	private DialogId type = null;

	/**
	 * The framework needs this no-argument constructor to re-create the fragment. It leaves type
	 * null, which gives a dialog with an empty title and message.
	 */
	public ProgressDialogFragment(){
		
	}
	
	public ProgressDialogFragment(DialogId type) {
		Log.v("ProgressDialogFragment", "ProgressDialogFragment, type: " + type);
		this.type = type;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setStyle(STYLE_NO_TITLE, 0);
       // Retaining the instance keeps type, max, total and progress across configuration changes,
       // while onCreateDialog builds a fresh dialog for the new activity.
       setRetainInstance(true);
    }	
	
    public void setMax(int max){
    	if(this.max != max) {
    		this.max = max;
    		progressDialog.setMax(max);
    	}
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.v("ProgressDialogFragment", "onCreateDialog");
		progressDialog = new ProgressDialog(getActivity());
		if (type != null) {
			switch (type) {
			case DIALOG_UPDATING:
				progressDialog.setTitle(getString(R.string.title_updating));
				progressDialog.setMessage(getString(R.string.text_updating_database));
				break;
			case DIALOG_IMPORTING:
				progressDialog.setTitle(getString(R.string.title_importing));
				progressDialog.setMessage(getString(R.string.text_importing));
				break;
			case DIALOG_EXPORTING:
				progressDialog.setTitle(getString(R.string.title_exporting));
				progressDialog.setMessage(getString(R.string.text_exporting));
				break;
			default:
				break;
			}
		} else {
			progressDialog.setTitle("");
			progressDialog.setMessage("");
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.setMax(max);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}

	public void updateProgressBar(int position) {
		progressDialog.setProgress(position);
	}

	public void setTotal(int total) {
		this.total = total;

		if (progressDialog != null && total > 1) {
			switch (type) {
			case DIALOG_UPDATING:
				progressDialog.setMessage(getString(R.string.text_updating_database)
						+ ": " + progress + "/" + total);
				break;
			case DIALOG_IMPORTING:
				progressDialog.setMessage(getString(R.string.text_importing) + ": "
						+ progress + "/" + total);
				break;
			case DIALOG_EXPORTING:
				progressDialog.setMessage(getString(R.string.text_exporting) + ": "
						+ progress + "/" + total);
				break;
			default:
				break;
			}
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;

		// For example, progress 2 and total 5 while importing give the importing text followed by
		// ": 2/5".
		if (progressDialog != null && total > 1) {
			switch (type) {
			case DIALOG_UPDATING:
				progressDialog.setMessage(getString(R.string.text_updating_database)
						+ ": " + this.progress + "/" + total);
				break;
			case DIALOG_IMPORTING:
				progressDialog.setMessage(getString(R.string.text_importing) + ": "
						+ this.progress + "/" + total);
				break;
			case DIALOG_EXPORTING:
				progressDialog.setMessage(getString(R.string.text_exporting) + ": "
						+ this.progress + "/" + total);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the retained dialog from being dismissed when its
		// view is torn down on a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
