/*
 * A screen for identity verification: it first asks the server for the user's current review
 * state, and uses that to decide whether to show a status line or the upload form. Tapping one of
 * the three image views records which image is being captured, derives a per-user cache file for
 * it and offers gallery or camera; onActivityResult decodes the chosen picture, rewrites it into
 * that file and marks that image as present. Submit checks the two text fields and the three
 * flags, then sends the text parts and every recorded file in one multipart request. The fields
 * imageType and imagePath link the click, the picker result and saveBitmap, so only one pick may
 * be in progress at a time.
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

public class ShiMingActivity  extends  BaseActivity{




    ImageView frontImage,backImage,handheldImage;
    EditText nameInput,numberInput;
    TextView statusText;
    View uploadLayout;
    /**
     * Maps the keys "sfzzm", "sfzfm" and "scsfz" to cache file paths; a second tap on the same
     * image replaces its entry, so the map holds at most three paths.
     */
    HashMap<String,String> imagePaths=new HashMap<String,String>();
    /**
     * Takes the values 1, 2 or 3 and is set by each image click before buildImagePath runs;
     * onActivityResult reads it later to choose which view and flag to update.
     */
    int imageType=1;
    /**
     * The file of the pick now in progress; camera output, the re-encoded bitmap and the upload
     * all use this same path.
     */
    String imagePath;


    /**
     * Set only after a picture has been decoded in onActivityResult; validateInput refuses
     * submission until all three are true.
     */
    boolean frontUploaded=false;
    boolean backUploaded=false;
    boolean handheldUploaded=false;

    /**
     * Made once per screen instance and reused for the submit signature, unlike the status query,
     * which makes a fresh value on every call.
     */
    String  randomId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shiming_lay);
        initToolbar();
        setTitleText("实名认证");
        bindViews();
        randomId=UUID.randomUUID().toString();
        loadVerifyStatus();
    }

    private void loadVerifyStatus(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestServes requestServes = retrofit.create(RequestServes.class);
        String userid = App.currentUser.getUserid();
        String suiji= UUID.randomUUID().toString();
        // The signature is the user id joined with the random value and encrypted with the app's
        // sign key; the same value is also sent in clear, so the two can be checked against each
        // other.
        String key= AesCipher.encrypt(userid+suiji,AppEnvUtils.getSignKey());
        Call<State> call = requestServes.getshimingandqiye(userid,suiji,key);
        call.enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                State body = response.body();
                if (body != null) {
                    String state = body.getState();
                    String shiming_msg = body.getShiming_msg();
                    if (!TextUtils.isEmpty(state) && state.equals("success")) {
                        String shiming_state = body.getShiming_state();
                        // Only a body with state "success" changes the UI; a null body or any
                        // other state leaves the views as the layout first defined them.
                        updateStatus(shiming_state,shiming_msg);
                    }
                }
            }

            // Network errors are ignored here, so the screen stays in its layout defaults and no
            // message is shown.
            @Override
            public void onFailure(Call<State> call, Throwable t) {
            }
        });
    }

    /**
     * Each branch tests for empty before calling equals, so a null state falls through to
     * hideStatus and the upload form is offered.
     */
    private void updateStatus(String shiming_state,String shiming_msg) {
        if (!TextUtils.isEmpty(shiming_state)&&shiming_state.equals("1")){//审核中
            showReviewing();
        }else if (!TextUtils.isEmpty(shiming_state)&&shiming_state.equals("2")){//认证通过
            showApproved();
        }else if (!TextUtils.isEmpty(shiming_state)&&shiming_state.equals("3")){//拒绝
            showRejected(shiming_msg);
        }else{
            hideStatus();
        }
    }

    /**
     * A rejection keeps the upload form visible so the user can submit again, and the server's
     * reason is added after the prefix.
     */
    private void showRejected(String reason) {
        statusText.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.VISIBLE);
        statusText.setText("审核不通过:"+reason);
    }

    /**
     * Approved and reviewing states both hide the upload form, so no new submission can be started
     * from those states.
     */
    private void showApproved() {
        statusText.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.GONE);
        statusText.setText("审核通过");
    }

    private void hideStatus() {
        statusText.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.VISIBLE);

    }

    private void showReviewing() {
        statusText.setVisibility(View.VISIBLE);
        uploadLayout.setVisibility(View.GONE);
        statusText.setText("正在审核...");

    }

    private void bindViews() {
        frontImage= (ImageView) findViewById(R.id.sfzzm);
        backImage= (ImageView) findViewById(R.id.sfzfm);
        handheldImage= (ImageView) findViewById(R.id.scsfz);

        nameInput = (EditText) findViewById(R.id.xingming);
        numberInput = (EditText) findViewById(R.id.shenfengzheng);

        statusText= (TextView) findViewById(R.id.text_shenhe_ing);
        uploadLayout=findViewById(R.id.upload_lay);


        TextView submit= (TextView) findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only when every check in validateInput passes; that method
                // shows its own toast for the first field that is missing.
                if (validateInput()){
                    submitVerification();
                }
            }
        });

        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageType must be assigned before buildImagePath, because the file name is
                // chosen from it.
                imageType=1;
                imagePath = buildImagePath();
                imagePaths.put("sfzzm",imagePath);
                showPickDialog();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageType=2;
                imagePath = buildImagePath();
                imagePaths.put("sfzfm",imagePath);
                showPickDialog();
            }
        });
        handheldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 imageType=3;
               imagePath = buildImagePath();
                imagePaths.put("scsfz",imagePath);
                showPickDialog();
            }
        });

    }

    /**
     * Checks run in a fixed order (name, number, then front, back and handheld images) and stop at
     * the first failure, so only one toast appears per tap.
     */
    private boolean validateInput() {
        String name = nameInput.getText().toString();
        String number = numberInput.getText().toString();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this,"请输入姓名",Toast.LENGTH_LONG).show();
            return false;
          }
        if (TextUtils.isEmpty(number)){
            Toast.makeText(this,"请输入身份证号",Toast.LENGTH_LONG).show();
            return false;
        }

        if (!frontUploaded){
            Toast.makeText(this,"请上传身份证正面图",Toast.LENGTH_LONG).show();
            return  false;
        }

        if (!backUploaded){
            Toast.makeText(this,"请上传身份证反面图",Toast.LENGTH_LONG).show();
            return  false;
        }

        if (!handheldUploaded){
            Toast.makeText(this,"请上传手持身份证图",Toast.LENGTH_LONG).show();
            return  false;
        }


        return true;
    }

    /**
     * The file name is chosen from imageType; for example, user "42" with imageType 2 gives the
     * photo directory followed by "42_sfzzm"-style naming, here "42_sfzfm.jpg". With no current
     * user the prefix is empty, giving "_sfzfm.jpg".
     */
    private String buildImagePath() {
        String userId="";
        if (App.currentUser!=null){
            userId = App.currentUser.getUserid();
        }
        String filename="";
        if (imageType==1){
            filename="sfzzm";
        }else if(imageType==2){
            filename="sfzfm";
        }else if(imageType==3){
            filename="scsfz";
        }
        return CacheFiles.getPhotoDir() + userId+"_"+filename+".jpg";
    }



    /**
     * The text parts and the signature are added only when a current user exists; otherwise only
     * image parts are sent.
     */
    private void submitVerification() {
        String name = nameInput.getText().toString();
        String number = numberInput.getText().toString();

        Map<String,RequestBody> partMap=new HashMap<String,RequestBody>();

        if (App.currentUser!=null){
            partMap.put("userid",RequestBody.create(MediaType.parse("text/plain"), App.currentUser.getUserid()));
            partMap.put("xingming",RequestBody.create(MediaType.parse("text/plain"),name));
            partMap.put("shenfenzheng",RequestBody.create(MediaType.parse("text/plain"),number));
            partMap.put("suijiid",RequestBody.create(MediaType.parse("text/plain"),randomId));
            String key=AesCipher.encrypt(App.currentUser.getUserid()+randomId,AppEnvUtils.getSignKey());
            partMap.put("key",RequestBody.create(MediaType.parse("text/plain"),key));
        }


        int count=0;
        // HashMap value order is not fixed, so the index in "image0".."image2" says nothing about
        // which image a part holds; the kind can be read only from the file name.
        for(String path:imagePaths.values()){
            File file = new File(path);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // the part name carries the file name into the Content-Disposition header
            partMap.put("image"+count+"\"; filename=\""+file.getName(),requestBody);
            count++;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestServes requestServes = retrofit.create(RequestServes.class);
       Call<State> call = requestServes.uploadShiMingImg(partMap);
        call.enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                State body = response.body();
                if (body!=null){
                    String state = body.getState();
                    String msg = body.getMsg();
                    if (!TextUtils.isEmpty(state)&&state.equals("success")){

                        Toast.makeText(ShiMingActivity.this,"保存成功",Toast.LENGTH_LONG).show();
                        // The screen closes only on a "success" state; every other outcome leaves
                        // it open with a toast.
                        finish();
                    }else {
                        Toast.makeText(ShiMingActivity.this,"保存失败,"+msg,Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(ShiMingActivity.this,"保存失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<State> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ShiMingActivity.this,"保存失败",Toast.LENGTH_LONG).show();

            }
        });

    }




    /**
     * Item 0 opens the gallery with request code 1 and item 1 opens the camera through takePhoto;
     * onActivityResult tells the two apart by these codes.
     */
    private void showPickDialog() {
        String[] items={"相册","拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ShiMingActivity.this);
        builder.setTitle("获取照片");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                }else if (which==1){
                    takePhoto();
                }
            }
        });
        builder.show();
    }

    /**
     * Nothing happens when no app can handle the capture intent or the target file cannot be
     * created, and in that case no error is shown.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI=null;
                if (Build.VERSION.SDK_INT < 24) {
                    photoURI = Uri.fromFile(photoFile);
                } else {
                    photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    /**
     * Creates the file at the current imagePath in advance, so the camera app has a target to
     * write into.
     */
    private File createImageFile() throws IOException {
        return CacheFiles.ensureFile(imagePath);
    }

    /**
     * Both branches use the same downscale rule: size in MB above 1 gives a sample size of the
     * integer part plus one. For example, 2.5 MB gives 3, while 0.8 MB keeps 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri imageUri = data.getData();
                        // When the content resolver gives no file path, the File is built from ""
                        // and getFileSizeMb returns 0, so the image is decoded at full size from
                        // the URI stream.
                        File imageFile=new File(getRealPathFromUri(imageUri));
                        float size = getFileSizeMb(imageFile);
                        InputStream inputStream= getContentResolver().openInputStream(imageUri);
                        int inSampleSize=1;
                        if(size>1.0f){
                            inSampleSize = (int) size + 1;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = inSampleSize;
                        Bitmap bm = BitmapFactory.decodeStream(inputStream,null,options);
                        inputStream.close();
                        // Re-encoding the picked image into imagePath is what lets
                        // submitVerification upload it, because the upload reads only the cache
                        // paths and never the gallery URI.
                        saveBitmap(bm);
                        if (imageType==1){
                            frontImage.setImageBitmap(bm);
                            frontUploaded=true;
                        }else if(imageType==2){
                            backImage.setImageBitmap(bm);
                            backUploaded=true;
                        }else if(imageType==3){
                            handheldImage.setImageBitmap(bm);
                            handheldUploaded=true;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote straight to imagePath, so the size check and decode read
                    // that file, and saveBitmap then overwrites it with the downscaled version.
                    File imageFile=new File(imagePath);
                    float size = getFileSizeMb(imageFile);
                    int inSampleSize=1;
                    if(size>1.0f){
                        inSampleSize = (int) size + 1;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    Bitmap bm = BitmapFactory.decodeFile(imagePath,options);
                    saveBitmap(bm);
                    if (imageType==1){
                        frontImage.setImageBitmap(bm);
                        frontUploaded=true;
                    }else if(imageType==2){
                        backImage.setImageBitmap(bm);
                        backUploaded=true;
                    }else if(imageType==3){
                        handheldImage.setImageBitmap(bm);
                        handheldUploaded=true;
                    }
                }else if (resultCode==RESULT_CANCELED && new File(imagePath).length()==0){
                    CacheFiles.deleteFile(imagePath);
                }
                break;
        }
    }

    /**
     * Writes JPEG at quality 100 to imagePath, replacing its contents; try-with-resources closes
     * the stream, and any failure, including a null bitmap, is caught and only printed.
     */
    private void saveBitmap(Bitmap bitmap){
        try {
            File file = CacheFiles.ensureFile(imagePath);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    /**
     * Looks up the DATA column for the URI and returns "" rather than null when there is no
     * cursor, no row or no such column, so callers can always build a File from the result.
     */
    public  String getRealPathFromUri(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return "";
        }
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = column_index >= 0 ? cursor.getString(column_index) : null;
        }
        cursor.close();
        return res == null ? "" : res;
    }
    /**
     * Divides by 1000 twice (decimal megabytes), so 1,500,000 bytes gives 1.5; a missing file
     * gives 0.
     */
    public static float getFileSizeMb(File file){
        if (file.exists()){
            return file.length() / 1000.0F / 1000.0F;
        }else{
            return 0.0F;
        }
    }



}
