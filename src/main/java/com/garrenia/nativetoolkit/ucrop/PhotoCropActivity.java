/*
 * Runs a short-lived activity that does one of three tasks, chosen by the "action" extra: pick an
 * image from the gallery, take a photo with the camera, or pick a contact's phone entry. Gallery
 * and camera results both go through startCrop, which opens the uCrop screen and writes the
 * cropped image to cropPath. Every outcome is reported to Unity through UnitySendMessage on the
 * "NativeToolkit" object, and then the activity finishes itself. Camera shots are saved to
 * photoPath, re-encoded, and then handed to the cropper through a content or file URI.
 */
package com.garrenia.nativetoolkit.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.dradelin.util.ImageUtils;
import com.dradelin.util.Util;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoCropActivity extends Activity {
    private final static String TAG = "PhotoCropActivity";

    // 请求相册
    private static int PICK_IMAGE;

    // 请求拍照
    private static int CAPTURE_PHOTO = 0x01;

    // 请求获取通讯录信息
    private static int PICK_CONTACT = 0x02;

    // 拍照临时图片 image.jpg 存放拍照图片的路径
    private static String photoPath = AidianApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "image.jpg";
    /**
     * Set first to the camera's target file, then set again in onActivityResult to the file
     * returned after compression.
     */
    private Uri mPhotoUri;// 拍照时返回的uri

    // 裁剪后图片  TEMP_CROP.jpg
    private String cropPath = AidianApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "TEMP_CROP.jpg";

    /**
     * The default is 256 by 256, and onCreate can override it with the "width" and "height"
     * extras. These values set both the crop aspect ratio and the largest output size.
     */
    public int PicWidth = 256;
    public int PicHeight = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both paths are worked out again from this activity's own context. This replaces the
        // values the static and field initializers built from the application context.
        photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "image.jpg";
        cropPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "TEMP_CROP.jpg";

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, because the bundle is read without a null check. An action
        // other than 0, 1 or 2 starts no request, so the activity stays open.
        int action = bundle.getInt("action");
        PicWidth = bundle.getInt("width", PicWidth);
        PicHeight = bundle.getInt("height", PicHeight);
        switch (action) {
            case 0:
                pickFromGallery();
                break;
            case 1:
                startPhotoFromCamera();
                break;
            case 2:
                Intent intentFromContacts = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // With the phone content type, the picker returns a phone data row rather than a
                // contact row. That is what lets onActivityResult read DISPLAY_NAME and NUMBER
                // directly.
                intentFromContacts.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intentFromContacts, PICK_CONTACT);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-OK result is handled here and then returns. A cancelled gallery or camera
        // request sends "Cancelled" to its Unity callback, and a cancelled contact pick sends
        // {"cancelled":"true"}. The UCrop error check is reached only when the request code
        // matches none of the three.
        if (resultCode != RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                //相册 取消
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", "Cancelled");
            } else if (requestCode == CAPTURE_PHOTO) {
                //拍照取消
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
            } else if (requestCode == PICK_CONTACT) {
                Map<String, String> info = new HashMap<>();
                info.put("cancelled", "true");
                JSONObject resultInfo = new JSONObject(info);
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickContactFinished", resultInfo.toString());
                this.finish();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // ucrop error
                Log.e(TAG, "onActivityResult: requestCode RESULT_ERROR " + UCrop.getError(data).getMessage());
                // On a crop error, the partial crop output at cropPath is removed before the
                // failure toast is shown.
                deleteTempPhotoFile();
                Toast.makeText(PhotoCropActivity.this, Util.getId(this, "string", "pic_get_img_failed"), Toast.LENGTH_SHORT).show();
            }
            this.finish();
            return;
        }
        File outFile;
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                Uri uri = data.getData();// 相册获取
                if (uri != null) {
                    startCrop(uri);
                } else {
                    Toast.makeText(PhotoCropActivity.this, Util.getId(this, "string", "take_photo_get_picture_failure_format"), Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            } else if (requestCode == CAPTURE_PHOTO) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The camera wrote its full-size image to photoPath through EXTRA_OUTPUT. Here
                    // it is decoded, passed to ImageUtils.compressImage with a 2048 by 2048 bound,
                    // and the returned file becomes the crop source.
                    outFile = ImageUtils.compressImage(BitmapFactory.decodeFile(photoPath, options), photoPath, 2048, 2048);// 照片压缩
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mPhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outFile);
                    } else {
                        mPhotoUri = Uri.fromFile(outFile);
                    }
                    startCrop(mPhotoUri);
                } catch (Exception e) {
                    Debug.Error(e.toString());
                    UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
                    this.finish();
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // 裁剪完成
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", cropPath);
                this.finish();
            } else if (requestCode == PICK_CONTACT) {
                // Unity receives {"name":...,"number":...} of the picked phone row.
                Map<String, String> info = new HashMap<>();
                try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
                    // If the cursor is empty or null, the map stays empty and Unity receives "{}".
                    if (cursor != null && cursor.moveToFirst()) {
                        info.put("name", cursor.getString(0));
                        info.put("number", cursor.getString(1));
                    }
                }
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickContactFinished", new JSONObject(info).toString());
                this.finish();
            }
        }

    }

    // 从相册获取
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            String[] mimetypes = {"image/jpeg", "image/png", "image/bmp", "image/gif"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        startActivityForResult(Intent.createChooser(intent, getString(Util.getId(this, "string", "phoneGallery"))), PICK_IMAGE);
    }

    // 拍照获取
    private void startPhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can handle the capture intent, nothing is started and no callback is sent, so
        // the activity stays open.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = new File(photoPath);
            } catch (Exception ex) {
                Toast.makeText(PhotoCropActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                this.finish();
            }

            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mPhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                } else {
                    mPhotoUri = Uri.fromFile(photoFile);
                }
                // The camera app writes straight to photoPath through this URI, so the result
                // intent carries no image data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(takePictureIntent, CAPTURE_PHOTO);
            }
        }
    }


    /**
     * 开始裁剪
     *
     * @param uri 裁剪uri
     */
    private void startCrop(@NonNull Uri uri) {
        UCrop.Options options = new UCrop.Options();
        File outputFile = null;
        try {
            outputFile = new File(cropPath);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        if (outputFile != null) {
            UCrop crop = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                crop = UCrop.of(uri, Uri.parse("file://" + cropPath));
            } else {
                crop = UCrop.of(uri, Uri.fromFile(outputFile));
            }
            // The crop frame is fixed to PicWidth:PicHeight. For example, 256 and 256 give a
            // square frame, and 512 and 256 give a frame twice as wide as it is tall.
            crop = crop.withAspectRatio(PicWidth, PicHeight);
            // UCrop takes one setting for each of its three bottom tabs. The second tab gets NONE,
            // while scaling and the other gestures stay enabled.
            options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
            options.setToolbarTitle("");
            options.setCropFrameStrokeWidth(10);
            options.setMaxScaleMultiplier(5);
            // The bottom controls are hidden, so the user can only pan and zoom within the fixed
            // aspect ratio.
            options.setHideBottomControls(true);
            options.setShowCropGrid(false);
            options.setCircleDimmedLayer(false);
            options.setShowCropFrame(false);
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
            options.setDimmedLayerColor(Color.parseColor("#AA000000"));
            options.setToolbarColor(Color.parseColor("#000000"));
            options.setStatusBarColor(Color.parseColor("#000000"));
            options.setCropFrameColor(Color.parseColor("#ffffff"));
            // The result is limited to PicWidth by PicHeight pixels. With the defaults, a larger
            // crop region is scaled down to at most 256 by 256.
            options.withMaxResultSize(PicWidth, PicHeight);
            crop.withOptions(options);
            // The crop activity reports back to onActivityResult with UCrop.REQUEST_CROP, which
            // sends cropPath to Unity.
            crop.start(this);
        }
    }

    /**
     * 删除临时图片
     */
    private void deleteTempPhotoFile() {
        // The file removed is the crop output at cropPath. The camera image at photoPath is left
        // in place.
        File tempFile = new File(cropPath);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
    }

    /**
     * Only calls the superclass, so no temporary files are deleted when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
