/*
 * Sends a phone number to the server on a background thread by appending it to the
 * post_phone_no_url resource. The listener then learns on the main thread whether the send
 * succeeded, together with the number.
 */
package in.weldetor.acumengroup.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import in.weldetor.acumengroup.AcumenException;
import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.context.AcumenContext;
import in.weldetor.acumengroup.utils.Utils;

public class PostPhoneNumberTask extends AsyncTask<Void, Void, Boolean> {

	private static String TAG = "PostPhoneNumberTask";

	private AcumenContext context;
	private String phone;
	private PostListener mListener;

	public PostPhoneNumberTask(AcumenContext context, PostListener listener, String phone) {
		super();
		this.context = context;
		this.phone = phone;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// No network or an empty number skips the request and ends with false.
			if (Utils.haveNetworkConnection(context) && !TextUtils.isEmpty(phone)) {
				if (!TextUtils.isEmpty(phone)) {
					StringBuilder url = new StringBuilder();
					url.append(context.getString(R.string.post_phone_no_url));
					url.append(phone);
					// The result of Utils.sendDataWithResponse becomes the task result; any
					// exception is logged and leads to false.
					return Utils.sendDataWithResponse(url.toString(), context);
				}
			} else {
				Log.d(TAG, context.getString(R.string.network_issues));
			}
		} catch (AcumenException eA) {
			Log.d(TAG, eA.getMessage());
		} catch (Exception e) {
			Log.d(TAG, context.getString(R.string.something_went_wrong));
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean status) {
		super.onPostExecute(status);
		// The listener must be non-null; it gets the original number on failure as well as on
		// success.
		mListener.postedSuccessfully(status, phone);
	}

	public interface PostListener {
		void postedSuccessfully(boolean status, String number);
	}

}
