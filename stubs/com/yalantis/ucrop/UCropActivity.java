/* Stand-in for uCrop (not served): the members this app calls. It crops the picked image to the asked
   aspect ratio, centred, into the output Uri, and returns that Uri under EXTRA_OUTPUT_URI. No cropping UI. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(Crop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(Crop.EXTRA_INPUT_URI));
             OutputStream out = getContentResolver().openOutputStream(output)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            float ratio = intent.getFloatExtra(Crop.EXTRA_ASPECT_RATIO_X, 1) / intent.getFloatExtra(Crop.EXTRA_ASPECT_RATIO_Y, 1);
            int width = source.getWidth();
            int height = source.getHeight();
            if (width > height * ratio)
                width = Math.max(1, Math.round(height * ratio));
            else
                height = Math.max(1, Math.round(width / ratio));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(Crop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // Any failure cancels here; uCrop itself reports errors with its own result code.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
