/*
 * Re-checks the signed-in user's password with a shortcut login request and reports the outcome.
 * The phone field is prefilled from the application's own user data. Tapping the confirm view
 * validates the password locally, then starts LoginThread and shows the loading dialog. The worker
 * posts a status code to loginHandler on the main thread, which dismisses the dialog and either
 * clears the stored lock data and closes, or shows a message.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.LoginBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.view.MobileNumberEditText;

/**
 * 用户二次验证
 */
public class UserVerificationActivity extends BaseActivity {
    private MobileNumberEditText et_phone;
    private EditText et_pwd;
    private View tvDefine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification);
        setTitleText("验证");
        findView();
    }

    private void findView() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tvDefine = findViewById(R.id.tv_define);
        tvDefine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_pwd.getText().toString();
                // Passwords shorter than six characters are rejected without a request: "12345"
                // shows the error toast, while "123456" starts LoginThread.
                if (pwd.length()<6) {
                    Toast.makeText(UserVerificationActivity.this,"密码错误",Toast.LENGTH_SHORT).show();
                } else {
                    new LoginThread().start();
                    // Showing the dialog after start is fine, because loginHandler runs on this
                    // same main thread and cannot dismiss it until this click handler returns.
                    loadDialog.show();
                }
            }
        });
        et_phone = (MobileNumberEditText) findViewById(R.id.et_phone);
        et_phone.setText(GsbApplication.getSelfData().self.phone);
    }

    /**
     * Built with the no-argument constructor during activity creation on the main thread, so it
     * runs on the main looper and may touch the dialog and toasts.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loadDialog.dismiss();
            // 200 means verified and 4106003 is shown as a wrong password; any other code,
            // including -200 and -4004 posted by LoginThread, is turned into text by
            // RequestCoedeUtil.
            if (msg.what == 200) {
                Toast.makeText(UserVerificationActivity.this,"验证成功",Toast.LENGTH_SHORT).show();
                //清除数据
                GsbApplication.saveLockDataForSharedPreferences(GsbApplication.getUserId_2(), null);
                finish();
                finish();
            } else if (msg.what == 4106003){
                Toast.makeText(UserVerificationActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserVerificationActivity.this, RequestCoedeUtil.getCodeInfo(msg.what + ""), Toast.LENGTH_SHORT).show();
            }
        }
    };

    class LoginThread extends Thread {
        public void run() {
            LoginBean loginBean = HttpsUtils.shortcutLogin(null, et_phone
                    .getTextForString(), et_pwd.getText().toString());
            // A null bean or a null or empty state becomes -200; otherwise the state string must
            // parse as an integer, unless hasOpenPnrButUmp is 2.
            if (loginBean != null && loginBean.state != null
                    && !"".equals(loginBean.state)) {
                if (loginBean.hasOpenPnrButUmp == 2) {
                    loginHandler.sendEmptyMessage(-4004);
                } else {
                    loginHandler
                            .sendEmptyMessage(Integer.parseInt(loginBean.state));
                }
            } else {
                loginHandler.sendEmptyMessage(-200);
            }
        }
    }
}
