// Stand-in for the image cropper library (not served by any registry here): takes a photo, or
// picks one where no camera app answers, crops its centre to the asked aspect ratio, and returns
// the cropped JPEG's Uri. A failed crop returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getData() != null) {
            crop(getIntent().getData(), null);
            return;
        }
        Intent pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pick.resolveActivity(getPackageManager()) == null) {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // A picker answers with a Uri; a camera without EXTRA_OUTPUT with the photo itself.
            crop(data.getData(), data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data"));
        }
    }

    private void crop(Uri uri, Bitmap photo) {
        try {
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    photo = BitmapFactory.decodeStream(in);
                }
            }
            int ratioX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int ratioY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            int width = Math.min(photo.getWidth(), photo.getHeight() * ratioX / ratioY);
            int height = width * ratioY / ratioX;
            Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
