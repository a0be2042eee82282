// Stand-in for the device's camera app (android.media.action.IMAGE_CAPTURE): it takes no picture but
// hands back the one given to it, the JPEG file named by the setting (JVM system property)
// camera.picture, written to the caller's EXTRA_OUTPUT. With no picture given it reports a
// cancelled capture.
package device;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String picture = System.getProperty("camera.picture");
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int result = RESULT_CANCELED;
        if (picture != null && new File(picture).isFile() && output != null) {
            try (InputStream in = new FileInputStream(picture);
                 OutputStream out = getContentResolver().openOutputStream(output)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                result = RESULT_OK;
            } catch (Exception e) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}
