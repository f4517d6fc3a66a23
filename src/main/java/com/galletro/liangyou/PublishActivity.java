/*
 * Form for posting a supply or purchase listing, or for editing an existing one passed in as the
 * "goods" extra, with up to three photos from the camera or the gallery. The location comes back
 * through the static AppEnvUtils selection fields filled by the region picker and is read in
 * onResume. Each photo is downscaled, rewritten as JPEG to a fixed path per slot and recorded in
 * picPaths under "pic1" to "pic3". Submitting checks the required fields, signs the field values
 * with AesCipher and the sign key, and posts them with the photos as one multipart request. On
 * success it flags the matching list for reload and closes.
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

import com.galletro.liangyou.model.Goods;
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

import unnamed.PublishableFragment;
import unnamed.PurchaseListFlags;

public class PublishActivity extends BaseActivity {
    TextView typeView;
    EditText nameEdit;
    EditText brandEdit;
    EditText countEdit;
    TextView locationView;
    EditText specEdit;
    EditText priceEdit;
    TextView submitButton;
    /**
     * "0" for supply, "1" for purchase, taken from the "flag" extra; it picks the title and the
     * isgongqiu value sent.
     */
    String publishType = "0";
    /**
     * Non-null only when editing; the request is then marked as a modification of its goodsid and
     * the photo section is hidden.
     */
    Goods goods;

    View uploadPicLayout;
    View uploadPicLayoutLine;
    ImageView firstPicAdd;
    ImageView firstPicDelete;
    ImageView secondPicAdd;
    ImageView secondPicDelete;
    ImageView thirdPicAdd;
    ImageView thirdPicDelete;
    /**
     * Target file for the photo being added; set before the source dialog opens and used again by
     * onActivityResult and saveBitmap, so it must not change in between.
     */
    String imagePath;
    /**
     * Keyed "pic1" to "pic3"; only the values are uploaded, so a slot is sent exactly when a path
     * is stored for it.
     */
    HashMap<String, String> picPaths = new HashMap<>();
    /**
     * Slot, 1 to 3, that the next chosen photo fills; each add button sets it before the dialog
     * opens.
     */
    int picIndex = 1;
    /**
     * One value per screen instance, sent as suiji and mixed into the signed key.
     */
    String randomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_layout);
        readPublishType();

        initToolbar();
        if (publishType.equals("0")) {
            setTitleText("发布供应信息");
        } else if (publishType.equals("1")) {
            setTitleText("发布采购信息");
        }
        randomId = UUID.randomUUID().toString();
        initViews();
        loadGoodsFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All three parts are set only after the picker has gone down to an area, so a partial
        // choice is ignored; they are cleared afterwards so a later resume does not apply the same
        // choice again.
        if (!TextUtils.isEmpty(AppEnvUtils.selectedProvince)
                && !TextUtils.isEmpty(AppEnvUtils.selectedCity)
                && !TextUtils.isEmpty(AppEnvUtils.selectedArea)) {
            locationView.setText(AppEnvUtils.selectedProvince +AppEnvUtils.selectedCity +AppEnvUtils.selectedArea);
            AppEnvUtils.selectedProvince = null;
            AppEnvUtils.selectedCity = null;
            AppEnvUtils.selectedArea = null;
        }
    }

    private void loadGoodsFromIntent() {
        Intent intent = getIntent();
        goods = (Goods) intent.getSerializableExtra("goods");
        fillForm(goods);
    }

    private void fillForm(Goods goods) {
        if (goods == null) {
            return;
        }
        typeView.setText(goods.getType());
        nameEdit.setText(goods.getName());
        brandEdit.setText(goods.getPingpai());
        countEdit.setText(goods.getShuliang());
        locationView.setText(goods.getLocation());
        specEdit.setText(goods.getGuige());
        // The stored price carries the unit suffix that submitGoods appends, so it is stripped
        // here to avoid doubling it on resubmit; e.g. "2500元/吨" becomes "2500".
        String price = goods.getPrice().replace("元/吨", "");
        priceEdit.setText(price);
        // Photos cannot be changed on an edit; with the section hidden, picPaths stays empty and
        // no image parts are sent.
        uploadPicLayout.setVisibility(View.GONE);
        uploadPicLayoutLine.setVisibility(View.GONE);
    }

    private void initViews() {
        typeView = (TextView) findViewById(R.id.type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showTypeDialog();
            }
        });

        nameEdit = (EditText) findViewById(R.id.name);
        brandEdit = (EditText) findViewById(R.id.pingpai);
        countEdit = (EditText) findViewById(R.id.count);
        locationView = (TextView) findViewById(R.id.location);
        specEdit = (EditText) findViewById(R.id.guige);
        priceEdit = (EditText) findViewById(R.id.price);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    submitGoods();
                }
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishActivity.this, ProvinceActivity.class);
                // The picker always starts at the top level, which clears any earlier selection.
                intent.putExtra("flag", "province");
                startActivity(intent);
            }
        });

        uploadPicLayout = findViewById(R.id.upload_pic_lay);
        uploadPicLayoutLine = findViewById(R.id.upload_pic_lay_line);
        firstPicAdd = (ImageView) findViewById(R.id.add_pic1);
        firstPicDelete = (ImageView) findViewById(R.id.del_pic1);
        secondPicAdd = (ImageView) findViewById(R.id.add_pic2);
        secondPicDelete = (ImageView) findViewById(R.id.del_pic2);
        thirdPicAdd = (ImageView) findViewById(R.id.add_pic3);
        thirdPicDelete = (ImageView) findViewById(R.id.del_pic3);
        initPicSlots();
        firstPicAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 1;
                // The path depends on picIndex, so the slot must be set first; each slot always
                // maps to the same file name, so a new photo replaces that slot's old file.
                imagePath = newPicPath();
                showImageSourceDialog();
            }
        });
        firstPicDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the first photo removes all three, matching the view reset back to a
                // single empty slot.
                resetToFirstPic();
                picPaths.clear();
            }
        });
        secondPicAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 2;
                imagePath = newPicPath();
                showImageSourceDialog();
            }
        });
        secondPicDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the second photo also drops the third, so photos always fill the slots
                // from the first with no gaps.
                showTwoPics();
                picPaths.remove("pic2");
                picPaths.remove("pic3");
            }
        });
        thirdPicAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picIndex = 3;
                imagePath = newPicPath();
                showImageSourceDialog();
            }
        });
        thirdPicDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThreePics();
                picPaths.remove("pic3");
            }
        });
    }

    private void showImageSourceDialog() {
        final String[] types = new String[]{"相册", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("获取照片");
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Gallery uses request code 1 and camera uses 2; onActivityResult branches on
                // those codes.
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                } else if (which == 1) {
                    openCamera();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri originalUri = data.getData();
                        // The MediaStore path is used only to measure the file size; the image
                        // itself is read through the content resolver.
                        File file = new File(getPathFromUri(originalUri));
                        float size = getFileSizeMb(file);
                        InputStream is = getContentResolver().openInputStream(originalUri);
                        int inSampleSize = 1;
                        // Sample size grows with the size in decimal megabytes: 2.4 MB gives (int)
                        // 2.4 + 1 = 3, which BitmapFactory rounds down to 2, halving each side;
                        // files up to 1 MB decode at full size.
                        if (size > 1) {
                            inSampleSize = (int)size + 1;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = inSampleSize;
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null,options);
                        is.close();
                        // The scaled bitmap is written to imagePath, so the upload sends this
                        // reduced copy and not the picked original.
                        saveBitmap(bitmap);
                        // Showing the photo also reveals the next empty slot; the third slot has
                        // none after it.
                        if (picIndex == 1) {
                            firstPicAdd.setImageBitmap(bitmap);
                            showTwoPics();
                        } else if (picIndex == 2) {
                            secondPicAdd.setImageBitmap(bitmap);
                            showThreePics();
                        } else if (picIndex == 3) {
                            thirdPicAdd.setImageBitmap(bitmap);
                            showAllPics();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote the full photo to imagePath through EXTRA_OUTPUT, so its
                    // size is measured on disk before saveBitmap overwrites it with the scaled
                    // copy.
                    File file = new File(imagePath);
                    float size = getFileSizeMb(file);
                    int inSampleSize = 1;
                    if (size > 1) {
                        inSampleSize = (int)size + 1;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    saveBitmap(bitmap);
                    if (picIndex == 1) {
                        firstPicAdd.setImageBitmap(bitmap);
                        showTwoPics();
                    } else if (picIndex == 2) {
                        secondPicAdd.setImageBitmap(bitmap);
                        showThreePics();
                    } else if (picIndex == 3) {
                        thirdPicAdd.setImageBitmap(bitmap);
                        showAllPics();
                    }
                } else if (resultCode == RESULT_CANCELED && new File(imagePath).length() == 0) {
                    CacheFiles.deleteFile(imagePath);
                }

                break;
        }
    }
    /**
     * Asks the content resolver for the DATA column; returns "" when there is no cursor, no row or
     * no such column, and getFileSizeMb then gives 0 for that missing file, leaving the sample
     * size at 1.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return "";
        }
        int column = cursor.getColumnIndex(projection[0]);
        String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
        cursor.close();
        return path == null ? "" : path;
    }
    /**
     * Records the slot in picPaths only after the file is written; any failure, including a null
     * bitmap from a failed decode, is only logged and the slot stays unrecorded, while the caller
     * still updates the preview.
     */
    private void saveBitmap(Bitmap bitmap) {
        try {
            File file = CacheFiles.ensureFile(imagePath);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            picPaths.put("pic" + picIndex, imagePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static float getFileSizeMb(File file) {
        if (file.exists()) {
            // Decimal megabytes: 2,400,000 bytes gives 2.4; a missing file gives 0.
            return file.length() / 1000.0f / 1000.0f;
        }

        return 0;
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes on only when some app can handle the capture intent; otherwise the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createPhotoFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoUri;
                // From API 24 a file Uri handed to another app throws FileUriExposedException, so
                // a FileProvider content Uri under this package's ".fileprovider" authority is
                // used, and that provider must be declared for the app.
                if (Build.VERSION.SDK_INT < 24)
                    photoUri = Uri.fromFile(photoFile);
                else
                    photoUri = FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider",
                            photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }
    
    private File createPhotoFile() throws IOException {
        return CacheFiles.ensureFile(imagePath);
    }
    private String newPicPath() {
        String userid = "";
        if (App.currentUser != null) {
            userid = App.currentUser.getUserid();
        }
        String picName = "";

        // Names are fixed per slot in CacheFiles.getPhotoDir(); e.g. slot 2 gives that directory
        // followed by "_liangyou_goods_2.jpg".
        if (picIndex == 1) {
            picName = "_liangyou_goods_" + 1;
        } else if (picIndex == 2) {
            picName = "_liangyou_goods_" + 2;
        } else if (picIndex == 3){
            picName = "_liangyou_goods_" + 3;
        }
        return CacheFiles.getPhotoDir() + picName +".jpg";
    }
    /**
     * Starting state: only the first add slot is shown, with the placeholder image.
     */
    private void initPicSlots() {
        firstPicAdd.setVisibility(View.VISIBLE);
        firstPicDelete.setVisibility(View.GONE);
        firstPicAdd.setImageResource(R.drawable.add_pic);

        secondPicAdd.setVisibility(View.GONE);
        secondPicDelete.setVisibility(View.GONE);
        thirdPicAdd.setVisibility(View.GONE);
        thirdPicDelete.setVisibility(View.GONE);
    }
    void resetToFirstPic() {
        firstPicAdd.setVisibility(View.VISIBLE);
        firstPicDelete.setVisibility(View.GONE);
        firstPicAdd.setImageResource(R.drawable.add_pic);

        secondPicAdd.setVisibility(View.GONE);
        secondPicDelete.setVisibility(View.GONE);
        thirdPicAdd.setVisibility(View.GONE);
        thirdPicDelete.setVisibility(View.GONE);
    }
    /**
     * Each showing step shows one more add slot with the placeholder and the delete button of
     * every filled slot; here the first photo is set and the second slot is open.
     */
    void showTwoPics() {
        firstPicAdd.setVisibility(View.VISIBLE);
        firstPicDelete.setVisibility(View.VISIBLE);

        secondPicAdd.setVisibility(View.VISIBLE);
        secondPicDelete.setVisibility(View.GONE);
        secondPicAdd.setImageResource(R.drawable.add_pic);
        thirdPicAdd.setVisibility(View.GONE);
        thirdPicDelete.setVisibility(View.GONE);
    }
    void showThreePics() {
        firstPicAdd.setVisibility(View.VISIBLE);
        firstPicDelete.setVisibility(View.VISIBLE);

        secondPicAdd.setVisibility(View.VISIBLE);
        secondPicDelete.setVisibility(View.VISIBLE);
        thirdPicAdd.setVisibility(View.VISIBLE);
        thirdPicDelete.setVisibility(View.GONE);
        thirdPicAdd.setImageResource(R.drawable.add_pic);
    }
    void showAllPics() {
        firstPicAdd.setVisibility(View.VISIBLE);
        firstPicDelete.setVisibility(View.VISIBLE);

        secondPicAdd.setVisibility(View.VISIBLE);
        secondPicDelete.setVisibility(View.VISIBLE);
        thirdPicAdd.setVisibility(View.VISIBLE);
        thirdPicDelete.setVisibility(View.VISIBLE);
    }
    /**
     * Only name, quantity, location and price are required; type, brand and spec may be empty.
     * Checks stop at the first empty field and toast once for it.
     */
    private boolean validateForm() {
        String nameStr = nameEdit.getText().toString();
        String countStr = countEdit.getText().toString();
        String locationStr = locationView.getText().toString();
        String priceStr = priceEdit.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(countStr)) {
            Toast.makeText(this, "请输入数量", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(locationStr)) {
            Toast.makeText(this, "请输入交货地", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(priceStr)) {
            Toast.makeText(this, "请输入价格", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void submitGoods() {
        Map<String, RequestBody> map = new HashMap<>();
        String typeStr = typeView.getText().toString();
        String nameStr = nameEdit.getText().toString();
        String brandStr = brandEdit.getText().toString();
        String countStr = countEdit.getText().toString();
        String locationStr = locationView.getText().toString();
        String specStr = specEdit.getText().toString();
        // The unit suffix is added here and stripped again in fillForm.
        String priceStr = priceEdit.getText().toString() + "元/吨";
        // Needs a signed-in user, since App.currentUser is read without a check.
        String userid = App.currentUser.getUserid();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestServes apiService = retrofit.create(RequestServes.class);

        String isgongqiuStr = "0";
        String modifyStr = "0";
        String goodsid = "";
        
        // Any other publishType keeps the default "0".
        if (publishType.equals("0")) {
            isgongqiuStr = "0";
        } else if (publishType.equals("1")) {
            isgongqiuStr = "1";
        }
        if (goods != null) {
            modifyStr = "1";
            goodsid = goods.getGoodsid();
        }
        // Joins type, name, brand, count, location, spec, price, modify flag, goods id, user id
        // and randomId in this order with no separators; the server must rebuild the same string,
        // so changing the fields or their order breaks the check; isgongqiu is sent but not
        // covered.
        String key = typeStr + nameStr + brandStr + countStr+ locationStr +specStr + priceStr + modifyStr + goodsid + userid + randomId;
        key = AesCipher.encrypt(key, AppEnvUtils.getSignKey());

        map.put("type", RequestBody.create(MediaType.parse("text/plain"), typeStr));
        map.put("name", RequestBody.create(MediaType.parse("text/plain"), nameStr));
        map.put("pingpai", RequestBody.create(MediaType.parse("text/plain"), brandStr));
        map.put("count", RequestBody.create(MediaType.parse("text/plain"), countStr));
        map.put("location", RequestBody.create(MediaType.parse("text/plain"), locationStr));
        map.put("guige", RequestBody.create(MediaType.parse("text/plain"), specStr));
        map.put("price", RequestBody.create(MediaType.parse("text/plain"), priceStr));
        map.put("isgongqiu", RequestBody.create(MediaType.parse("text/plain"), isgongqiuStr));
        map.put("userid", RequestBody.create(MediaType.parse("text/plain"), userid));
        map.put("modify", RequestBody.create(MediaType.parse("text/plain"), modifyStr));
        map.put("goodsid", RequestBody.create(MediaType.parse("text/plain"), goodsid));
        map.put("suiji", RequestBody.create(MediaType.parse("text/plain"), randomId));
        map.put("key", RequestBody.create(MediaType.parse("text/plain"), key));

        // i numbers the image parts in the order the HashMap values iterate, which is not tied to
        // slot order, so image0 need not be pic1.
        int i = 0;
        for (String s : picPaths.values()) {
            File file = new File(s);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // the part name carries the filename into the Content-Disposition header
            String fKey = "image" + i + "\"; filename=\"" + file.getName();
            // Retrofit places the map key inside the part name's quotes, so a key such as image0";
            // filename="_liangyou_goods_1.jpg yields name="image0";
            // filename="_liangyou_goods_1.jpg" in the header.
            map.put(fKey, requestFile);
            i++;
        }

        Toast.makeText(this, "正在发布，请稍后...", Toast.LENGTH_LONG).show();

        Call<State> call = apiService.publishgongqiu(map);
        call.enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                // Retrofit passes HTTP error replies to onResponse, not onFailure, and their body
                // is null, so they end up in this branch.
                State res = response.body();
                if (res == null) {
                    Toast.makeText(PublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
                } else {
                    String state = res.getState();
                    String msg = res.getMsg();
                    if (!TextUtils.isEmpty(state) && state.equals("success")) {
                        Toast.makeText(PublishActivity.this, "发布成功", Toast.LENGTH_LONG).show();
                        AppEnvUtils.reduceScore(AppEnvUtils.PUBLISH_POINTS);
                        finish();
                        // A new listing flags the supply or purchase list for reload by
                        // publishType; an edit flags MyPublishActivity, whose next onResume
                        // reloads from the first batch.
                        if (goods == null) {
                            if(publishType.equals("0")) {
                                PublishableFragment.reloadPending = true;
                            } else if(publishType.equals("1")) {
                                PurchaseListFlags.reloadPending = true;
                            }
                        } else {
                            MyPublishActivity.needRefresh = true;
                        }
                    } else {
                        Toast.makeText(PublishActivity.this, "发布失败," + msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<State> call, Throwable t) {
                Toast.makeText(PublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showTypeDialog() {
        final String[] types = new String[] {"大米", "稻谷", "小麦", "大豆", "食用油", "玉米", "大米副产品", "面粉", "食用油", "杂粮"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发布信息");
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label goes straight into typeView; type is not validated, so without
                // a choice whatever text the view starts with is sent.
                typeView.setText(types[which]);
            }
        });
        builder.show();
    }

    /**
     * A missing intent or extra leaves "0", the supply form.
     */
    private void readPublishType() {
        Intent intent = getIntent();
        if (intent != null) {
            publishType = intent.getStringExtra("flag");
        }
        if(publishType == null) {
            publishType = "0";
        }
    }
}
