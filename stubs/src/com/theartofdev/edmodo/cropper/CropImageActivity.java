// Stand-in for Android-Image-Cropper's CropImageActivity: shows the image and, on its "Crop" menu item, saves the crop to the cache and returns its file Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int MENU_CROP = 1;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this);
        setContentView(cropImageView);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            if (source == null) {
                throw new IOException("No image to crop");
            }
            cropImageView.setImageUriAsync(source);
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a Crop item is offered here, whereas the library's menu also has rotate and flip
        // items.
        menu.add(Menu.NONE, MENU_CROP, Menu.NONE, "Crop").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            cropAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cropAndFinish() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped == null) {
                throw new IOException("The image could not be decoded");
            }
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream stream = new FileOutputStream(out);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out)));
            finish();
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        finish();
    }
}
