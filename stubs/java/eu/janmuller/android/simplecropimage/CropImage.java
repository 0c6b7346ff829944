package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the simple-crop-image library's CropImage activity (no registry serves the library
 * as a plain jar). It takes no input from the user: it cuts the largest centred part of the
 * picture at the "image-path" extra that has the "aspectX":"aspectY" ratio, scales it to "outputX"
 * x "outputY" when "scale" is set and both are given, writes it back to the same file as JPEG and
 * returns RESULT_OK with "image-path". A picture that cannot be read or written gives
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent in = getIntent();
    String path = in.getStringExtra("image-path");
    Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
    if (picture == null) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    int width = picture.getWidth();
    int height = picture.getHeight();
    int aspectX = in.getIntExtra("aspectX", 0);
    int aspectY = in.getIntExtra("aspectY", 0);
    if (aspectX > 0 && aspectY > 0) {
      if ((long) width * aspectY > (long) height * aspectX) {
        width = (int) ((long) height * aspectX / aspectY);
      } else {
        height = (int) ((long) width * aspectY / aspectX);
      }
    }
    Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
        (picture.getHeight() - height) / 2, width, height);
    int outputX = in.getIntExtra("outputX", 0);
    int outputY = in.getIntExtra("outputY", 0);
    if (in.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
      cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
    }
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(path);
      cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
      setResult(RESULT_OK, new Intent().putExtra("image-path", path));
    } catch (IOException e) {
      Log.e("CropImage", "cannot write " + path, e);
      setResult(RESULT_CANCELED);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          Log.e("CropImage", "cannot close " + path, e);
        }
      }
    }
    finish();
  }
}
