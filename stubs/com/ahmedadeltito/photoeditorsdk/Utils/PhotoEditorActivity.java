// Stand-in for the photo editor SDK's editor screen (code name com.ahmedadeltito.photoeditorsdk.Utils.PhotoEditorActivity).
package com.ahmedadeltito.photoeditorsdk.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at the selectedImagePath extra, and Done overwrites that file as JPEG, returning
 * RESULT_OK on success and RESULT_CANCELED otherwise. The public editor's drawing, text and
 * sticker tools are absent.
 */
public class PhotoEditorActivity extends Activity {
    private String path;
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("selectedImagePath");
        image = path == null ? null : BitmapFactory.decodeFile(path);

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(image);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(view -> save());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Writes the image back to its path as JPEG and finishes. */
    private void save() {
        int result = RESULT_CANCELED;
        if (image != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                if (image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    result = RESULT_OK;
                }
            } catch (IOException e) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}
