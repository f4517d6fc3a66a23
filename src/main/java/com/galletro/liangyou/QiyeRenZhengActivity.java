/*
 * Collects a company verification request (company name, legal representative name, a business
 * licence photo and a hand-held ID photo) and uploads it as one multipart request. On creation it
 * fetches the current review state and shows one of three things: the bare form, a pending or
 * approved notice, or a rejection reason alongside the form. Tapping a photo slot sets imageType
 * and currentImagePath. onActivityResult later reads both to decide where the album or camera
 * image is written and which preview and uploaded flag to update. The submit button sends only
 * once validateInput sees both uploaded flags set.
 */
package com.galletro.liangyou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galletro.liangyou.model.State;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.CacheFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QiyeRenZhengActivity extends BaseActivity {
    /**
     * Target JPEG path for the photo being picked. takePhoto, onActivityResult and saveBitmap all
     * read it, so it must be set before the picker opens.
     */
    String currentImagePath;
    /**
     * Maps "yyzz" and "frscsfz" to their file paths. Picking the same slot again overwrites its
     * entry, so there are at most two files to upload.
     */
    HashMap<String, String> uploadedImages = new HashMap();
    /**
     * 1 means business licence and 2 means hand-held ID. It decides the file name suffix and which
     * preview receives the picked image.
     */
    int imageType = 1;
    /**
     * Set only after an image has been decoded and saved for that slot, not when the slot is
     * tapped.
     */
    boolean businessLicenseUploaded = false;
    boolean idCardUploaded = false;

    EditText companyNameInput;
    EditText legalNameInput;
    /**
     * Created once per activity instance and reused as suijiid in every submission from it.
     */
    String requestId;

    ImageView businessLicenseView;
    ImageView idCardView;
    TextView statusText;
    View uploadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qiyerenzheng_lay);
        initToolbar();
        setTitleText("企业认证");
        initViews();
        this.requestId = UUID.randomUUID().toString();
        loadVerifyStatus();
    }

    private void loadVerifyStatus() {
        // The status query signs userid plus a fresh nonce with the sign key. Any reply other than
        // a body with state "success" leaves the views as the layout declared them, and network
        // failures are ignored.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.serverUrl).addConverterFactory(GsonConverterFactory.create()).build();
        RequestServes reqApi = retrofit.create(RequestServes.class);
        String userid=  App.currentUser.getUserid();
        String nonce = UUID.randomUUID().toString();
        String key = AesCipher.encrypt(userid+nonce, AppEnvUtils.getSignKey());

        reqApi.getshimingandqiye(userid,nonce, key).enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                State state = response.body();
                if (state != null) {
                    String st = state.getState();
                    if (!TextUtils.isEmpty(st) && st.equals("success")) {
                        String qiyeshenhe = state.getQiye_state();
                        String qiye_msg = state.getQiye_msg();
                        showVerifyStatus(qiyeshenhe, qiye_msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<State> call, Throwable t) {
            }
        });

    }

    /**
     * Only "1", "2" and "3" select a notice; null, empty or any other value falls through to the
     * bare upload form.
     */
    private void showVerifyStatus(String qiyeshenhe, String qiye_msg) {
        if (!TextUtils.isEmpty(qiyeshenhe) && qiyeshenhe.equals("1")) {
            showPendingReview();
        } else if (!TextUtils.isEmpty(qiyeshenhe) && qiyeshenhe.equals("2")) {
            showApproved();
        } else if (!TextUtils.isEmpty(qiyeshenhe) && qiyeshenhe.equals("3")) {// rejected
            showRejected(qiye_msg);
        } else {
            showUploadForm();
        }
    }

    /**
     * A rejection keeps the form visible so the user can resubmit, with the reason appended after
     * the prefix.
     */
    private void showRejected(String reason) {
        statusText.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.VISIBLE);
        statusText.setText("审核不通过:" + reason);
    }

    private void showApproved() {
        statusText.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.GONE);
        statusText.setText("审核通过");
    }

    private void showUploadForm() {
        statusText.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other states, no text is set here, so statusText shows whatever the layout gives
     * it.
     */
    private void showPendingReview() {
        statusText.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        businessLicenseView = (ImageView) findViewById(R.id.yyzz);
        idCardView = (ImageView) findViewById(R.id.frscsfz);
        companyNameInput = (EditText) findViewById(R.id.qymc);
        legalNameInput = (EditText) findViewById(R.id.frxm);
        TextView submitBtn = (TextView) findViewById(R.id.submit);
        statusText = (TextView) findViewById(R.id.text_shenhe_ing);
        uploadLayout = findViewById(R.id.upload_lay);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitVerification();
                }
            }
        });

        businessLicenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageType must change before buildImagePath, because the file name suffix is
                // taken from it.
                imageType = 1;
                currentImagePath = buildImagePath();
                // The path is recorded before any image exists; validateInput relies on the
                // uploaded flags, not on this map.
                uploadedImages.put("yyzz", currentImagePath);// 营业执照
                showImagePicker();
            }
        });

        idCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageType = 2;
                currentImagePath = buildImagePath();
                uploadedImages.put("frscsfz", currentImagePath);// 法人手持身份证
                showImagePicker();
            }
        });
    }

    /**
     * Checks name, representative, licence and ID in that order, and toasts only the first missing
     * item.
     */
    private boolean validateInput() {
        String companyName = companyNameInput.getText().toString();
        String legalName = legalNameInput.getText().toString();

        if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(this, "请输入企业名称", Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(legalName)) {
            Toast.makeText(this, "请输入法人姓名", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!businessLicenseUploaded) {
            Toast.makeText(this, "请上传营业执照图", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!idCardUploaded) {
            Toast.makeText(this, "请上传法人手持身份证图", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * For user "42" and imageType 1 this yields getPhotoDir() followed directly by "42_yyzz.jpg";
     * with no current user the name becomes "_yyzz.jpg". The name is fixed per user and slot, so a
     * new pick overwrites the previous file.
     */
    private String buildImagePath() {
        String userId = "";
        if (App.currentUser != null) {
            userId = App.currentUser.getUserid();
        }
        String suffix = "";
        if (imageType == 1) {
            suffix = "yyzz";
        } else if (imageType == 2) {
            suffix = "frscsfz";
        }

        String filename = userId + "_" + suffix + ".jpg";
        return CacheFiles.getPhotoDir() + filename;
    }

    private void submitVerification() {
        String companyName = companyNameInput.getText().toString();
        String legalName = legalNameInput.getText().toString();
        // All text fields go as text/plain parts; without a current user only the image parts are
        // added.
        Map<String, RequestBody> params = new HashMap<>();
        if (App.currentUser != null) {
            params.put("userid", RequestBody.create(MediaType.parse("text/plain"), App.currentUser.getUserid()));
            params.put("qymc", RequestBody.create(MediaType.parse("text/plain"), companyName));

            params.put("frxm", RequestBody.create(MediaType.parse("text/plain"), legalName));
            params.put("suijiid", RequestBody.create(MediaType.parse("text/plain"), requestId));

            // Uses the same signing scheme as the status query, but with the activity's requestId
            // as the nonce.
            String key = AesCipher.encrypt(App.currentUser.getUserid() + requestId, AppEnvUtils.getSignKey());
            params.put("key", RequestBody.create(MediaType.parse("text/plain"), key));
        }

        // HashMap iteration order is not defined, so image0 and image1 are not tied to a
        // particular slot.
        int index = 0;
        for (String filepath : uploadedImages.values()) {
            File file = new File(filepath);
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The key closes the quoted part name and adds a filename attribute, so the part
            // header reads name="image0"; filename="42_yyzz.jpg".
            params.put("image" + index + "\"; filename=\"" + file.getName(), fileBody);
            index++;
        }

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.serverUrl).addConverterFactory(GsonConverterFactory.create()).build();
        RequestServes reqApi = retrofit.create(RequestServes.class);
        reqApi.uploadQiyeImg(params).enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                State state = response.body();
                if (state != null) {
                    String st = state.getState();
                    String msg = state.getMsg();
                    if (!TextUtils.isEmpty(st) && st.equals("success")) {
                        Toast.makeText(QiyeRenZhengActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                        // Success closes the screen; any other state toasts the returned message.
                        finish();
                    } else {
                        Toast.makeText(QiyeRenZhengActivity.this, "保存失败," + msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(QiyeRenZhengActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<State> call, Throwable t) {
                Toast.makeText(QiyeRenZhengActivity.this, "保存失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Item 0 opens the gallery with request code 1 and item 1 starts the camera with request code
     * 2; onActivityResult branches on these codes.
     */
    private void showImagePicker() {
        final String[] items = new String[]{"相册", "拍照"};
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("获取照片");
        ab.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType("image/*");
                    startActivityForResult(pick, 1);
                } else if (which == 1) {
                    takePhoto();
                }
            }
        });
        ab.show();
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent or the target file cannot be
        // prepared.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            if (photoFile != null) {
                Uri photoUri = null;
                if (Build.VERSION.SDK_INT < 24) {
                    photoUri = Uri.fromFile(photoFile);
                } else {
                    photoUri = FileProvider.getUriForFile(QiyeRenZhengActivity.this, getPackageName() + ".fileprovider", photoFile);
                }
                // The camera writes the full-size picture straight to currentImagePath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    private File createImageFile() throws IOException {
        return CacheFiles.ensureFile(currentImagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {  //album
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUri = data.getData();
                    // The size comes from the gallery's file path. If the URI yields no path, the
                    // size is 0 and the image is decoded at full resolution.
                    String filepath = getPathFromUri(imageUri);
                    float len = getFileSizeMb(new File(filepath));
                    InputStream inputStream = getContentResolver().openInputStream(imageUri);
                    int inSampleSize = 1;
                    // The sample size is whole megabytes plus one. A 2.5 MB file gives 3, which
                    // BitmapFactory rounds down to a power of two, decoding at half width and
                    // height; files of 1 MB or less stay at 1.
                    if (len > 1.0f) {
                        inSampleSize = (int) len + 1;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    Bitmap dstBmp = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // The decoded copy is re-encoded to currentImagePath, so the upload sends this
                    // file rather than the gallery original.
                    saveBitmap(dstBmp);

                    if (imageType == 1) {
                        businessLicenseView.setImageBitmap(dstBmp);
                        businessLicenseUploaded = true;
                    } else if (imageType == 2) {
                        idCardView.setImageBitmap(dstBmp);
                        idCardUploaded = true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {// photo
            if (resultCode == RESULT_OK) {
                // The camera's full-size output is decoded with the same size rule, then
                // overwritten in place by the downsampled JPEG.
                float len = getFileSizeMb(new File(currentImagePath));
                int inSampleSize = 1;
                if (len > 1.0f) {
                    inSampleSize = (int) len + 1;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;

                Bitmap dstBmp = BitmapFactory.decodeFile(currentImagePath, options);
                saveBitmap(dstBmp);
                if (imageType == 1) {
                    businessLicenseView.setImageBitmap(dstBmp);
                    businessLicenseUploaded = true;
                } else if (imageType == 2) {
                    idCardView.setImageBitmap(dstBmp);
                    idCardUploaded = true;
                }
            } else if (resultCode == RESULT_CANCELED && new File(currentImagePath).length() == 0) {
                CacheFiles.deleteFile(currentImagePath);
            }
        }
    }

    /**
     * Writes JPEG at quality 100, so any size reduction comes only from the sample size. Any
     * failure, including a null bitmap from an undecodable image, is only logged.
     */
    private void saveBitmap(Bitmap bm) {
        try {
            File f = CacheFiles.ensureFile(currentImagePath);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the query yields no cursor, no row or no DATA column.
     */
    public String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        String data = null;
        if (cursor == null) {
            return "";
        }
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            data = column_index >= 0 ? cursor.getString(column_index) : null;
        }
        cursor.close();
        return data == null ? "" : data;
    }

    /**
     * Uses decimal megabytes: 2,500,000 bytes gives 2.5, and a missing file gives 0.
     */
    public static float getFileSizeMb(File file) {
        float fileSizes = 0;
        if (file.exists()) {
            fileSizes = file.length() / (float) 1000 / (float) 1000;
        }
        return fileSizes;
    }
}
