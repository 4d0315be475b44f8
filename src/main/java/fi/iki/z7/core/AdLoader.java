// A plain stand-in of the ad client: nothing is fetched (see the class comment).
package fi.iki.z7.core;

import android.app.Activity;
import android.widget.ImageView;

import fi.iki.xemalite.R;

/**
 * A plain stand-in of the ad client. The ad service is not rebuilt and nothing is fetched: the
 * view gets a placeholder image and the ad address as its content description, which adClicked
 * opens. The HTTP-auth pair is taken only to keep the caller's form.
 */
public class AdLoader {

	private final Activity activity;

	public AdLoader(Activity activity, String serverUser, String serverPassword) {
		this.activity = activity;
	}

	/**
	 * Fills the view on the UI thread and then tells the activity, which shows the view and runs
	 * the start-up login.
	 */
	public void load(final String adUrl, final ImageView adView) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setImageResource(R.drawable.ic_launcher);
				adView.setContentDescription(adUrl);
				((DialogListener) activity).onAdLoaded();
			}
		});
	}
}
