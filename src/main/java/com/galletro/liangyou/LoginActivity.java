/*
 * Runs a two-step phone login. The get-code button calls requestCode, which checks the phone and
 * sends a signed request; the server's code and the phone it was asked for are kept in
 * receivedCode and codePhone. The login button calls validateCode, which compares the typed code
 * and phone with those two fields without any network call. Only then does login send a second
 * signed request. It decrypts the reply with the same sign key, and a reply with a user id is
 * stored and made the current user. A code must therefore be requested before any login can pass.
 */
package com.galletro.liangyou;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.model.YanZhengMa;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.DeviceIdUtils;
import com.galletro.liangyou.utils.PrefsStore;

import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login by phone and code. On success the encrypted reply is stored under "userinfo" and becomes
 * App.currentUser.
 */
public class LoginActivity extends BaseActivity {
    EditText phoneInput;
    EditText codeInput;
    /**
     * The code the server sent and the phone it was sent for; null until a code arrives.
     */
    String receivedCode;
    /**
     * Only the success branch of requestCode sets codePhone, and it sets receivedCode in the same
     * step, so the two always describe the same request.
     */
    String codePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initToolbar();
        setTitleText("登录");
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.login_phone);
        codeInput = (EditText) findViewById(R.id.login_code);
        findViewById(R.id.get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCode()) {
                    login();
                }
            }
        });
    }

    /**
     * A new Retrofit is built for each call, against AppConfig.serverUrl. The Gson converter turns
     * the code reply into YanZhengMa, while login asks for the raw body because its reply is
     * ciphertext.
     */
    private RequestServes createService() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestServes.class);
    }

    private void requestCode() {
        final String phone = phoneInput.getText().toString();
        // A bad number is rejected before any network call, e.g. "12345" only shows the toast.
        if (!AppEnvUtils.isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        // A fresh random value for each request, so the same phone gives a different key each
        // time. The server gets the phone, this value and their AES encryption under the sign key.
        String suiji = UUID.randomUUID().toString();
        String key = AesCipher.encrypt(phone + suiji, AppEnvUtils.getSignKey());
        Call<YanZhengMa> call = createService().getyanZhengMa(phone, suiji, key);
        // On Android, Retrofit delivers these callbacks on the main thread, so the Toasts and the
        // field writes run there.
        call.enqueue(new Callback<YanZhengMa>() {
            @Override
            public void onResponse(Call<YanZhengMa> call, Response<YanZhengMa> response) {
                YanZhengMa yanZhengMa = response.body();
                // A failed HTTP status gives a null body, so it is handled like an empty code;
                // either way, a code stored earlier stays as it was.
                if (yanZhengMa != null && !TextUtils.isEmpty(yanZhengMa.getCode())) {
                    // E.g. a request for 13800000000 that returns "1234" makes validateCode accept
                    // only "1234", and only while the phone field still holds 13800000000.
                    receivedCode = yanZhengMa.getCode();
                    codePhone = phone;
                    Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<YanZhengMa> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean validateCode() {
        // The code counts only for the phone it was requested for.
        String code = codeInput.getText().toString();
        // E.g. with no code yet, receivedCode is null and this fails. A correct code typed after
        // the phone field was edited also fails, because the field no longer equals codePhone.
        if (TextUtils.isEmpty(receivedCode) || !receivedCode.equals(code)
                || !phoneInput.getText().toString().equals(codePhone)) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void login() {
        // The phone is read from the field again; validateCode has just checked that it equals
        // codePhone.
        String phone = phoneInput.getText().toString();
        String suiji = UUID.randomUUID().toString();
        String key = AesCipher.encrypt(phone + suiji, AppEnvUtils.getSignKey());
        // This is the android id, or the app's stored UUID where the system gives none.
        String deviceId = DeviceIdUtils.getDeviceId();
        String ua = AppEnvUtils.getModel();
        Call<ResponseBody> call = createService().login(phone, suiji, key, deviceId, ua);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is ciphertext, so it is read as raw text. A failed status has no
                    // body, and the exception that follows lands in the catch and ends in the
                    // failure toast.
                    String resp = new String(response.body().bytes());
                    String jsonString = AesCipher.decrypt(resp, AppEnvUtils.getSignKey());
                    UserJiaoYi user = new UserJiaoYi(new JSONObject(jsonString));
                    // A reply that decrypts and parses but has no user id still counts as a failed
                    // login.
                    if (!TextUtils.isEmpty(user.getUserid())) {
                        // The encrypted text is stored, as the other screens store a user reply.
                        PrefsStore.putString("userinfo", resp);
                        App.currentUser = user;
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        // finish closes the screen, and return skips the failure toast below.
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for any decrypt, parse or body error, and for a reply without a user id.
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
