package in.weldetor.acumengroup.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in an ImageView. On any failure the view is
 * left unchanged.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static String TAG = "DownloadImageTask";

    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        super();
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        InputStream in = null;
        try {
            in = new URL(urls[0]).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "Could not download image: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap (failed download or decode) leaves the current image in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

}
