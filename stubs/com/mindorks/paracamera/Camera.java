/*
 * Stand-in for com.mindorks:paracamera, which no registry serves; the camera itself is the
 * device's. takePicture asks the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE) for a photo
 * in the file the builder names, and getCameraBitmap decodes that file scaled toward the height.
 */
package com.mindorks.paracamera;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Camera {

    /** The request code of the last camera built; the capture result comes back under it. */
    public static int REQUEST_TAKE_PHOTO = 1234;

    private final Fragment fragment;
    private final File file;
    private final Bitmap.CompressFormat format;
    private final int compression;
    private final int height;

    private Camera(Builder builder, Fragment fragment) {
        this.fragment = fragment;
        this.file = new File(fragment.getActivity().getExternalFilesDir(builder.directory),
                builder.name + "." + builder.format);
        this.format = builder.format.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        this.compression = builder.compression;
        this.height = builder.height;
        REQUEST_TAKE_PHOTO = builder.requestCode;
    }

    public void takePicture() {
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * The photo the camera app wrote, scaled down by powers of two toward the height and saved back
     * in the builder's format and compression. Null when there is no photo.
     */
    public Bitmap getCameraBitmap() {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(format, compression, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static class Builder {
        private int requestCode = REQUEST_TAKE_PHOTO;
        private String directory = "";
        private String name = "photo";
        private String format = "jpeg";
        private int compression = 100;
        private int height = 1000;

        /** The camera app's photo is taken as it comes. */
        public Builder resetToCorrectOrientation(boolean reset) {
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setCompression(int compression) {
            this.compression = compression;
            return this;
        }

        public Builder setImageHeight(int height) {
            this.height = height;
            return this;
        }

        public Camera build(Fragment fragment) {
            return new Camera(this, fragment);
        }
    }
}
