/*
 * Binds a third-party user to an existing account by logging in with the registered phone number
 * and its password. The login runs on a worker thread, which sends the response state to the
 * handler as msg.what. State 200 saves the credentials and opens MainActivity; any other state
 * shows the matching error text.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.calmerio.MainActivity;
import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.LoginBean;
import com.calmerio.bean.Tuser;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.view.ClearEditText;
import com.google.gson.JsonObject;

public class BinDingUserActivity extends BaseActivity {
    private Tuser tuser;
    private String mobile;
    private View tv_findPwd, tv_next;
    private ClearEditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_user);
        setTitleText("绑定高搜易账户");
        tuser = (Tuser) getIntent().getSerializableExtra("tuser");
        // BinDingActivity passes both extras when the server reports the number as already
        // registered.
        mobile = getIntent().getStringExtra("mobile");

        findView();
        tv_findPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started by action string with no extras.
                Intent intent = new Intent("com.calmerio.ui.FindPwdActivity");
                startActivity(intent);

            }
        });
        tv_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything shorter than 6 characters is rejected before any request is made.
                if (et_password.getText().length() < 6) {
                    Toast.makeText(BinDingUserActivity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                } else {
                    new BinDingUserThread().start();
                    loadDialog.show();
                }
            }
        });
    }

    private void findView() {
        et_password = (ClearEditText) findViewById(R.id.et_password);
        et_password.setIvClear(findViewById(R.id.iv_clear_b_u));

        tv_findPwd = findViewById(R.id.tv_findPwd);
        tv_next = findViewById(R.id.tv_next);
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            loadDialog.dismiss();
            // On state 200 the number and the typed password are saved as one JSON string before
            // the main screen opens.
            if (what == 200) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("phone", mobile);
                jsonObject.addProperty("password",
                        et_password.getText().toString());
                GsbApplication.saveUserNamePwdData(jsonObject.toString());
                Intent intent = new Intent(BinDingUserActivity.this,
                        MainActivity.class);
                startActivity(intent);
            } else {
                // Failure codes, including the -200 for a missing reply, are shown through the
                // shared code-to-text lookup.
                Toast.makeText(BinDingUserActivity.this, RequestCoedeUtil.getCodeInfo(what), Toast.LENGTH_SHORT).show();
            }
        }
    };

    class BinDingUserThread extends Thread {
        public void run() {
            String pwd = et_password.getText().toString();
            // A null bean is reported as -200; otherwise the bean's state string is parsed into
            // the message code.
            LoginBean loginBean = HttpsUtils.shortcutLogin(tuser, mobile, pwd);
            if (loginBean == null) {
                handler.sendEmptyMessage(-200);
            } else {
                handler.sendEmptyMessage(Integer.parseInt(loginBean.state));
            }
        }
    }
}
