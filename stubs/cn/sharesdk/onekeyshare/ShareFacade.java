/* Stand-in for the social share service's facade (cn.sharesdk.onekeyshare.ShareFacade): it posts to
 * no network; it saves the video view's picture as a PNG and says (Toast) that it is shared. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.Toast;

import com.evmero.dvbcodec.ui.VideoGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareFacade {
    private static final ShareFacade sInstance = new ShareFacade();

    public static ShareFacade getInShareFacade() {
        return sInstance;
    }

    /** share.png in the app's files dir. */
    public String getImageSavePath(Context context) {
        return new File(context.getFilesDir(), "share.png").getPath();
    }

    /**
     * Saves the view's picture (blank when not playing) at imagePath as PNG and says it is shared,
     * with text when given.
     */
    public void showShare(Context context, String text, boolean silent, String imagePath, VideoGLSurfaceView view,
                          boolean playing) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        if (playing) view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(imagePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d("ShareFacade", "share failed: " + e);
            return;
        }
        Toast.makeText(context, text != null ? text : "Picture shared: " + imagePath, Toast.LENGTH_SHORT).show();
    }
}
