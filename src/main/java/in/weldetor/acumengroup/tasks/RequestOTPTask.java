/*
 * Asks the server to send an OTP to a phone number on a background thread. It calls the
 * request_otp_url resource with the number appended and reports success to the listener on the
 * main thread.
 */
package in.weldetor.acumengroup.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import in.weldetor.acumengroup.AcumenException;
import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.context.AcumenContext;
import in.weldetor.acumengroup.utils.Utils;

public class RequestOTPTask extends AsyncTask<Void, Void, Boolean> {

	private static String TAG = "RequestOTPTask";

	private AcumenContext context;
	private String phone;
	private Listener mListener;

	public RequestOTPTask(AcumenContext context, Listener listener, String phone) {
		super();
		this.context = context;
		this.phone = phone;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Without a network connection or with an empty number, no request is made and the
			// result is false.
			if (Utils.haveNetworkConnection(context) && !TextUtils.isEmpty(phone)) {
				// Send request to the server
				StringBuilder url = new StringBuilder();
				url.append(context.getString(R.string.request_otp_url));
				url.append(phone);
				// The number is appended directly with no separator: phone "12345" calls the
				// resource URL followed by "12345".
				return Utils.sendDataWithResponse(url.toString(), context);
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
		// The listener must be non-null; it is told false for every failure, whether no network,
		// an AcumenException or another exception.
		mListener.requestOTPResponse(status);
	}

	public interface Listener {
		void requestOTPResponse(boolean success);
	}

}
