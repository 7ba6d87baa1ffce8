/*
 * Gets a photo for an Activity from the camera or the gallery and loads it as a Bitmap.
 * getInstance makes a new instance per call; takePicture or openAlbum starts another activity for
 * a result, and the host must pass its onActivityResult arguments to isSuccess on that same
 * instance, because the camera file is held in a field between the two calls. isSuccess resolves
 * the chosen image into photoPath, which getPhotoPath and getBitmap then read.
 */
package com.dalvibex.international.sdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dalvibex.international.sdk.permission.PermissionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择照片
 */

public class PhotoUtils {
    private Activity context;
    /**
     * Request codes for the camera and album results; isSuccess matches on them, so the host's own
     * request codes must not collide with these.
     */
    private static int REQUEST_TAKE_PHOTO = 101;
    private static int REQUEST_SELECT_PHOTO = 102;
    private File photoFile;
    private String photoPath;
    /**
     * When set, a camera photo is also announced to the media scanner once capture succeeds.
     */
    private boolean addGallery = false;

    private PhotoUtils(Activity context) {
        this.context = context;
    }


    public PhotoUtils setPhotoFile(File photoFile) {
        // A null or missing file is ignored and the current one is kept.
        if (null == photoFile || !photoFile.exists()) return this;
        this.photoFile = photoFile;
        return this;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public PhotoUtils addGallery(boolean flag) {
        this.addGallery = flag;
        return this;
    }

    public static PhotoUtils getInstance(Activity context) {
        return new PhotoUtils(context);
    }


    /**
     * 照相
     */
    public void takePicture() {
        //检查相机权限是否已授权
        if (PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            //用户已经同意该权限
            take();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)){
            // Permission was refused before but can still be asked for, so the system prompt is
            // shown again.
            PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_CAMERA, Manifest.permission.CAMERA);
        } else {
            // The stored flag tells a first request from a later one with no rationale offered:
            // the first time records the flag and asks, after that only a message is shown.
            if ((Boolean) SpUtil.get(SpUtil.PERMISSION_CAMERA, false)){
                ToastUtil.showShort(context.getString(ResourceUtil.getResStr("wan_toast_permission_camera")));
            }else {
                SpUtil.put(SpUtil.PERMISSION_CAMERA, true);
                PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_CAMERA, Manifest.permission.CAMERA);
            }
        }
    }

    private void take() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                // The temporary file goes in the app's external Pictures folder with a timestamped
                // prefix; if it cannot be created the capture is dropped without notice.
                photoFile = File.createTempFile(imageFileName, ".jpg",
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (Exception ex) {
                return;
            }
            Uri photoURI = Uri.fromFile(photoFile);

            // Above API 23 a FileProvider content URI replaces the file URI; the authority is the
            // package name plus .fileprovider and must match a provider the app declares.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                String authority = context.getPackageName() + ".fileprovider";
                photoURI =  FileProvider.getUriForFile(context, authority, photoFile);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            context.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    public void openAlbum() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setType("image/*");
        context.startActivityForResult(openAlbumIntent, REQUEST_SELECT_PHOTO);
    }

    private void galleryAddPic(Activity activity, @NonNull String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        if (!f.exists()) return;
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * True means the result carried one of this helper's codes with RESULT_OK; photoPath is
     * updated only when an image was resolved, so it may be null or an earlier value.
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (photoFile != null && photoFile.exists()) {
                photoPath = photoFile.getAbsolutePath();
                if (addGallery) galleryAddPic(context, photoFile.getAbsolutePath());
            }
            return true;

        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            // Document URIs exist only from KitKat, so only that branch decodes them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handleImageOnKitKat(data);
            } else {
                handleImageBeforeKitKat(data);
            }
            return true;

        }

        return false;
    }

    private void handleImageBeforeKitKat(Intent data) {
        photoPath = getImagePath(data.getData(), null);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like image:42; the part after the colon is the row id,
                // giving the selection _id=42.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Newer providers give "raw:" ids holding the path itself, or other non-numeric ids.
                if (docId.startsWith("raw:")) {
                    // A raw: id carries the file path itself, so no query is needed.
                    imagePath = docId.substring("raw:".length());
                } else if (TextUtils.isDigitsOnly(docId)) {
                    // Numeric ids are appended to the public downloads content URI and looked up
                    // there; any other id leaves the path null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        photoPath = imagePath;
    }

    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Returns the DATA column of the first matching row, or null when the query gives no
        // cursor or no rows.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public Bitmap getBitmap() {
        // Passing 0 for both sizes selects a fixed sample size of 2.
        return getBitmap(0, 0, photoPath);
    }

    private Bitmap getBitmap(int width, int height, @NonNull String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // With target sizes the sample size is the smaller ratio, e.g. 4000x3000 into 1000x1000
        // gives min(4, 3) = 3; with 0 each side is halved, so 4000x3000 loads as 2000x1500.
        int scale = width == 0 || height == 0 ? 2 : Math.min(w / width, h / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }


}
