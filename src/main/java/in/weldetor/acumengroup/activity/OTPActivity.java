/*
 * Runs a two-step phone verification screen. The user enters a phone number and RequestOTPTask
 * asks for a code; on success the screen swaps to the code field and starts a 30-second resend
 * countdown. The code is either typed and sent with the button, or read automatically: the SMS
 * Retriever is started in onCreate, and MySMSBroadcastReceiver takes the digits from the arriving
 * message and passes them to VerifyOTPTask. Both tasks report back through the listener methods,
 * which update the views and, on a match, return RESULT true and PHONE to the caller. The button
 * label holds the current step, and onClick compares it with string resources to choose between
 * requesting and verifying.
 */
package in.weldetor.acumengroup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.context.AcumenContext;
import in.weldetor.acumengroup.tasks.RequestOTPTask;
import in.weldetor.acumengroup.tasks.VerifyOTPTask;
import in.weldetor.acumengroup.utils.Utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener, RequestOTPTask.Listener, VerifyOTPTask.Listener {
    /**
     * Sent back as the result code, not a request code, by both the cancel path and the success
     * path; the caller tells them apart by the boolean RESULT extra.
     */
    private static final int SMS_CONSENT_REQUEST = 2;
    private ProgressBar mProgressBar;
    private MaterialButton next;
    private ImageButton cancel;
    private EditText userPhone, userOTP;
    private TextView  resend, counter;
    private ConstraintLayout first, second;
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private MySMSBroadcastReceiver smsReceiver;
    /**
     * Holds the most recent countdown so that onDestroy can cancel it before its onFinish touches
     * the views of a finished screen.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        mProgressBar = findViewById(R.id.progress_bar);
        showProgress(false);

        cancel = findViewById(R.id.cancel);
        next = findViewById(R.id.button);

        userPhone = findViewById(R.id.userPhone);
        userOTP = findViewById(R.id.userOTP);

        first = findViewById(R.id.first_step);
        second = findViewById(R.id.secondStep);

        first.setVisibility(View.VISIBLE);

        resend = findViewById(R.id.resend_option);
        counter = findViewById(R.id.counter);
        // Stays disabled until the 30-second countdown that starts after a successful OTP request
        // has finished, or until a request fails.
        resend.setEnabled(false);

        next.setOnClickListener(this);
        // The retriever is started before any code is requested, so an SMS sent after the later
        // request can still be caught by smsReceiver.
        smsTask();
        smsReceiver = new MySMSBroadcastReceiver();
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps send one request; the next finished
                // countdown, or a failed request, enables it again.
                resend.setEnabled(false);
                AcumenContext application = (AcumenContext) getApplicationContext();
                String phone = userPhone.getText().toString();
                // Reports through the same requestOTPResponse callback as the first request, so a
                // successful resend starts a new countdown.
                new RequestOTPTask(application, OTPActivity.this, phone).execute();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("RESULT", false);
                // Returns RESULT false with the same result code that the success path uses.
                setResult(SMS_CONSENT_REQUEST, intent);
                finish();
            }
        });
    }

    public void setCounter() {
        // Counts 30 seconds in 1-second ticks, and integer division floors the seconds, so 12400
        // ms left shows "Retry in: 12".
        timer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                counter.setText(String.format(Locale.ENGLISH,"Retry in: %d", millisUntilFinished / 1000));
            }
            public void onFinish() {
                counter.setText("");
                resend.setEnabled(true);
            }
        }.start();

    }

    /**
     * Chooses the step from the button label. While the label is the next string, the phone number
     * is sent to request a code, and an empty field only shows a dialog. After requestOTPResponse
     * sets the label to the verify string, the typed code is sent to be checked. A label that
     * matches neither string does nothing.
     */
    @Override
    public void onClick(View v) {
        // Manual OTP Entry

        if (next.getText().equals(getString(R.string.next))) {
            String phone = userPhone.getText().toString();
            if (!TextUtils.isEmpty(phone)) {
                AcumenContext application = (AcumenContext) getApplicationContext();
                new RequestOTPTask(application, this, phone).execute();
            } else {
                Utils.showAlertDialog(OTPActivity.this, null, getString(R.string.enter_phone_number), getString(R.string.ok), null, null, null, true);
            }
        } else if (next.getText().equals(getString(R.string.verify))){
            String phone = userPhone.getText().toString();
            String otp = userOTP.getText().toString();
            // verifyOTPResponse hides the bar again, whatever the outcome.
            showProgress(true);
            AcumenContext application = (AcumenContext) getApplicationContext();
            new VerifyOTPTask(application, this, phone, otp).execute();
        }
    }

    /**
     * Asks Play services to start listening for the verification SMS; the message arrives later as
     * an SMS_RETRIEVED_ACTION broadcast to smsReceiver. A failure to start is only printed, and
     * typed entry still works.
     */
    private void smsTask() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    task.getException().printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        // timer stays null until the first successful request.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the first run of digits in the body, so "Code: 123456 ab1Cd2" gives "123456"; the
     * app hash at the end of the message is left out.
     */
    private String parseOneTimeCode(String input) {
        // With no digits at all the result is the empty string, which the receiver still puts in
        // the field and sends for verification.
        Matcher code = Pattern.compile("[0-9]+").matcher(input);
        return code.find() ? code.group() : "";
    }

    @Override
    public void requestOTPResponse(boolean success) {
        if (success) {
            setCounter();
            // Changing the label is what makes the next button tap verify instead of requesting
            // again.
            next.setText(R.string.verify);
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
        } else {
            // No countdown starts, so resend is offered again at once.
            resend.setEnabled(true);
            Utils.showAlertDialog(OTPActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_msg), getString(R.string.ok), null, null, null, true);
        }
    }

    @Override
    public void verifyOTPResponse(boolean dataAvailable, boolean flag) {
        showProgress(false);
        // dataAvailable false means the check did not complete, and this is shown as a connection
        // problem; otherwise flag tells whether the code matched. Only a match closes the screen.
        if (!dataAvailable) {
            Utils.showAlertDialog(OTPActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_msg), getString(R.string.ok), null, null, null, true);
        }  else if (flag){ // If OTP Matched
            Intent intent = new Intent();
            intent.putExtra("RESULT", true);
            // PHONE tells the caller which number was verified.
            intent.putExtra("PHONE", userPhone.getText().toString());
            setResult(SMS_CONSENT_REQUEST, intent);
            finish();
        } else {
            Utils.showAlertDialog(OTPActivity.this, null, getString(R.string.otp_mismatch), getString(R.string.reenter), null, null, null, true);
        }
    }


    /**
     * Handles the retriever broadcast. Only the SUCCESS status is acted on, so any other status
     * code leaves the screen unchanged.
     */
    public class MySMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String messageBody = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        String oneTimeCode = parseOneTimeCode(messageBody);
                        userOTP.setText(oneTimeCode);
                        showProgress(true);
                        // Verification is posted one second later on the main thread's handler. It
                        // sends the parsed code rather than the field text, and the progress bar
                        // stays shown until verifyOTPResponse hides it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new VerifyOTPTask((AcumenContext) getApplicationContext(), OTPActivity.this, userPhone.getText().toString(), oneTimeCode).execute();
                            }
                        }, 1000);
                        break;
                }
            }
        }
    }

    private void showProgress(final boolean show) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it does not
        // shift other views.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
