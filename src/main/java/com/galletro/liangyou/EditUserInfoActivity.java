/*
 * Screen for editing the signed-in user's profile. It fills its fields from App.currentUser and
 * lets the enterprise type be picked from a fixed list. After checking that a name is entered, it
 * posts all fields with an AES signature. A successful reply is decrypted into a new UserJiaoYi.
 * The still-encrypted reply is then saved in PrefsStore under "userinfo", App.currentUser is
 * replaced and the screen closes.
 */
package com.galletro.liangyou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.PrefsStore;

import java.util.UUID;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EditUserInfoActivity extends BaseActivity {
    EditText nameInput;
    EditText addressInput;
    /**
     * A new random id is made for each submit and is part of the signature.
     */
    String requestId;
    TextView enterpriseTypeView;
    String enterpriseTypeCode = "0";
    TextView phoneView;
    EditText companyInput;
    EditText businessScopeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edituser_layout);
        setupNothing();
        // Runs before setTitleText, which needs the title view this finds.
        initToolbar();
        setTitleText("修改资料");
        // Views must be found before loadUserInfo binds data into them.
        initViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        bindUserInfo(App.currentUser);
    }

    private void bindUserInfo(UserJiaoYi info) {
        nameInput.setText(info.getName());
        addressInput.setText(info.getAddress());
        phoneView.setText(info.getShouji());
        // An empty type keeps the view's current text, and that text is what gets submitted.
        if (!TextUtils.isEmpty(info.getShenfen())) {
            enterpriseTypeView.setText(info.getShenfen());
        }
        companyInput.setText(info.getGongsimingcheng());
        businessScopeInput.setText(info.getJingyingfanwei());
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.name);
        addressInput = (EditText) findViewById(R.id.address);
        enterpriseTypeView = (TextView) findViewById(R.id.qiyeleixing);
        phoneView = (TextView) findViewById(R.id.phone);
        companyInput = (EditText) findViewById(R.id.gongsimingcheng);
        businessScopeInput = (EditText) findViewById(R.id.jingyingfanwei);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitUserInfo();
                }
            }
        });
        enterpriseTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterpriseTypeDialog();
            }
        });
    }

    /**
     * Only the name is required; every other field may be submitted empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void submitUserInfo() {
        String name = nameInput.getText().toString();
        String address = addressInput.getText().toString();
        // The submitted type is the label shown in the view, as set by the dialog or by
        // bindUserInfo.
        String enterprise = enterpriseTypeView.getText().toString();
        String company = companyInput.getText().toString();
        String scope = businessScopeInput.getText().toString();
        String userId = App.currentUser.getUserid();
        requestId = UUID.randomUUID().toString();
        // The fields are joined without separators, in the same order as the request parameters
        // below, then encrypted together with the request id.
        String sign = AesCipher.encrypt(
                name + address + enterprise + company +
                        scope + userId + requestId,
                AppEnvUtils.getSignKey()
        );
        RequestServes requestServes = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestServes.class);
        Call<ResponseBody> call = requestServes.edituserinfo(
                name,
                address,
                enterprise,
                company,
                scope,
                userId,
                requestId,
                sign
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    byte[] data = response.body().bytes();
                    String resp = new String(data);
                    // The reply body is ciphertext under the same sign key. A null result or a
                    // user with an empty id leaves the screen open with no message.
                    String jsonString = AesCipher.decrypt(resp, AppEnvUtils.getSignKey());
                    if (jsonString != null) {
                        UserJiaoYi jiaoyi = new UserJiaoYi(new JSONObject(jsonString));
                        if (!TextUtils.isEmpty(jiaoyi.getUserid())) {
                            // The raw encrypted reply is what gets stored, not the decrypted JSON.
                            PrefsStore.putString("userinfo", resp);
                            App.currentUser = jiaoyi;
                            Toast.makeText(
                                    EditUserInfoActivity.this,
                                    "保存成功",
                                    Toast.LENGTH_LONG
                            ).show();
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // Parse and decrypt errors are logged and shown as a failed save.
                    e.printStackTrace();
                    Toast.makeText(EditUserInfoActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(EditUserInfoActivity.this, "保存失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showEnterpriseTypeDialog() {
        final String[] items = new String[]{
                "批发商", "大米加工厂", "粮库", "油厂",
                "面粉厂", "饲料厂", "超市", "其他"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("类型选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into items; for example, 2 sets the view to
                // "粮库".
                enterpriseTypeView.setText(items[which]);
            }
        });
        builder.show();
    }

    private void setupNothing() {
    }
}
