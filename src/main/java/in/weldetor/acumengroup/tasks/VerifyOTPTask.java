/*
 * Checks an OTP on a background thread by calling the verify_otp_url resource followed by the
 * phone, "_" and the OTP. It then reports two flags to the listener on the main thread: whether
 * the server answered and whether the code was accepted.
 */
package in.weldetor.acumengroup.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import in.weldetor.acumengroup.AcumenException;
import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.context.AcumenContext;
import in.weldetor.acumengroup.utils.Utils;

public class VerifyOTPTask extends AsyncTask<Void, Void, Boolean> {

	private static String TAG = "VerifyOTPTask";

	private AcumenContext context;
	private String phone;
	private String otp;
	private Listener mListener;
	/**
	 * Both flags are set in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * it.
	 */
	private boolean validOTP = false;
	private boolean requested = false;

	public VerifyOTPTask(AcumenContext context, Listener listener, String phone, String otp) {
		super();
		this.context = context;
		this.phone = phone;
		this.otp = otp;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (Utils.haveNetworkConnection(context) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(otp)) {
				StringBuilder url = new StringBuilder();
				url.append(context.getString(R.string.verify_otp_url));
				// Example: phone "12345" and OTP "6789" give the resource URL followed by
				// "12345_6789".
				url.append(phone);
				url.append("_");
				url.append(otp);
				// The return value is not read; finishing without an AcumenException is what
				// counts as an accepted code.
				Utils.sendDataWithResponse(url.toString(), context);
				validOTP = true;
				requested = true;
			} else {
				Log.d(TAG, context.getString(R.string.network_issues));
			}
		} catch (AcumenException eA) {
			// An AcumenException means the server answered, so requested becomes true, while
			// validOTP stays false for every status code.
			requested = true;
			if(eA.getHttpStatusCode() == 404){
				validOTP = false;
			}else{
				// We didn't receive 200(valid) or 404(invalid) codes here. Hence not proceeding
				validOTP = false;
			}
			Log.d(TAG, eA.getMessage());
		} catch (Exception e) {
			// Other exceptions leave requested false, so the listener can tell a failed call from
			// a rejected code.
			Log.d(TAG, context.getString(R.string.something_went_wrong));
		}
		// The task result is always false and unused; the listener gets the two fields instead.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean status) {
		super.onPostExecute(status);
		mListener.verifyOTPResponse(requested, validOTP);
	}

	public interface Listener {
		void verifyOTPResponse(boolean requested, boolean verified);
	}

}
