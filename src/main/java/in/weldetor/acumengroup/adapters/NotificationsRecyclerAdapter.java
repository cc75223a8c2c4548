/*
 * Shows a list of notifications as cards, one layout per item. Each card shows title, body and
 * formatted timestamp, with a background that marks unread entries. It downloads an image only
 * when an image URL is present and shows a link marker when an action URL is present. Tapping a
 * card that has an action URL passes that URL to the fragment given at construction, which must
 * implement NotificationListener. The separate activity argument is used only for colour
 * resources.
 */
package in.weldetor.acumengroup.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.WeldetorNotification;
import in.weldetor.acumengroup.tasks.DownloadImageTask;
import in.weldetor.acumengroup.utils.Utils;

import java.util.Date;
import java.util.List;

public class NotificationsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<WeldetorNotification> notifications;
    private NotificationListener mListener;


    public NotificationsRecyclerAdapter(Fragment fragment, Activity activity, List<WeldetorNotification> notifications) {
        this.notifications = notifications;
        this.activity = activity;
        // The cast runs at construction, so the fragment must implement NotificationListener.
        mListener = (NotificationListener) fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationsRecyclerAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WeldetorNotification notification = notifications.get(position);
        // There is only one view type, so every holder is this adapter's ViewHolder and the cast
        // always holds.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(notification);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTitle, mBody, mTimeStamp, mLink;
        View mView;
        CardView mCardView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.notification_image);
            mTitle = mView.findViewById(R.id.title);
            mBody = mView.findViewById(R.id.body);
            mTimeStamp = mView.findViewById(R.id.time_stamp);
            mLink = mView.findViewById(R.id.link);
            mCardView = mView.findViewById(R.id.notification_card);
        }

        void bindData(WeldetorNotification notification) {

            // An opened value of 0 marks the notification as unread and tints the card. Any other
            // value gives white. Both branches set a colour, so a recycled card does not keep the
            // previous tint.
            if (notification.getOpened() == 0) {
                mCardView.setBackgroundColor(activity.getResources().getColor(R.color.colorUnreadNotifications));
            } else {
                mCardView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            mTitle.setText(notification.getTitle());
            mBody.setText(notification.getBody());
            // The timestamp goes into Date(long), so it is read as milliseconds since the epoch.
            mTimeStamp.setText(Utils.formatDateTime(new Date(notification.getTimestamp())));

            // A null or empty image URL hides the image view. Otherwise the view is made visible
            // before the download starts.
            if (notification.getImageUrl() == null || notification.getImageUrl().equals("")) {
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
                try {
                    new DownloadImageTask(mImageView).execute(notification.getImageUrl());
                } catch (Exception e) {
                }
            }

            if (notification.getActionUrl() == null || notification.getActionUrl().equals("")) {
                mLink.setVisibility(View.GONE);
                // The click listener is cleared so that a recycled card cannot open the link of a
                // notification it showed earlier.
                mView.setOnClickListener(null);
            } else {
                mLink.setVisibility(View.VISIBLE);
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.openLink(notification.getActionUrl());
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the fragment passed to the constructor; called only for notifications that
     * have a non-empty action URL.
     */
    public interface NotificationListener {
        void openLink(String link);
    }

}
