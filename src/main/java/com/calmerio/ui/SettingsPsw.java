/*
 * Changes the signed-in user's password from a screen with three text fields: the current
 * password, the new one and the new one again. A click on the confirm button runs local checks in
 * clickCallback. Only input that passes them reaches modifyPassword, which calls the server on a
 * worker thread. The worker reports back through a Handler with a Message whose what field marks
 * the outcome. Only that handler touches the UI and stores the new password locally.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;

/**
 * 输入原密码界面
 */
public class SettingsPsw extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Set in onCreate and read in clickCallback: the current password, the new one and its
     * confirmation.
     */
    EditText oldPsw;
    EditText newPsw;
    EditText newPswTwice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_settings_psw);
        ImageView title = (ImageView) findViewById(R.id.title_center);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        ImageView verify = (ImageView) findViewById(R.id.btn_psw_settings);

        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this);
        verify.setOnClickListener(this);
        title.setImageResource(R.drawable.title_psw);
        oldPsw = (EditText) findViewById(R.id.edit_psw_old);
        newPsw = (EditText) findViewById(R.id.edit_psw_new);
        newPswTwice = (EditText) findViewById(R.id.edit_psw_again);
    }

    @Override
    public void onClick(View v) {
        // Only the click animation starts here; the actions for each button are in clickCallback.
        clickAnimation.startClickAnim(v);
    }

    @Override
    public void clickCallback(View view) {
        String old;
        String newPassword;
        String newPasswordTwice;

        switch (view.getId()) {
        case R.id.title_left:
            onBackPressed();
            break;

        case R.id.btn_psw_settings:
            old = oldPsw.getText().toString();
            newPassword = newPsw.getText().toString();
            newPasswordTwice = newPswTwice.getText().toString();
            // Checks run in a fixed order and stop at the first failure: any empty field, then a
            // mismatch between the two new entries, then length. Nothing is trimmed, so spaces
            // count as characters.
            if (old.equals("") || newPassword.equals("") || newPasswordTwice.equals("")) {
                Toast.makeText(this, R.string.input_err_null, Toast.LENGTH_LONG).show();
            } else {
                if (!newPassword.equals(newPasswordTwice)) {
                    Toast.makeText(this, R.string.psw_is_not_same, Toast.LENGTH_LONG).show();
                } else {
                    // Both the new and the current password need at least 6 characters, so a
                    // 5-character current password is refused even when the new one is long
                    // enough.
                    if (newPassword.length() >= 6 && old.length() >= 6) {
                        modifyPassword(old, newPassword);
                    } else {
                        Toast.makeText(this, R.string.psw_is_not_enough_long, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    private void modifyPassword(final String old, final String psw) {
        // Built on the looper of the thread that calls modifyPassword, so handleMessage runs there
        // rather than on the worker. A what of 1 means success; any other value shows msg.obj as
        // the error text.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Toast.makeText(getApplicationContext(), R.string.edit_success,
                            Toast.LENGTH_LONG).show();
                    AppContent.setPSWFlag(true);
                    AppContent.savaUserPsw(psw);
                    onBackPressed();
                } else {
                    Toast.makeText(SettingsPsw.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // what starts at 0, so every failure path that only fills msg.obj is reported as
                // an error; only a reply of exactly "200" changes it to 1.
                msg.what = 0;
                try {
                    AppContent ac = (AppContent) getApplication();
                    if (!ac.isNetworkConnected()) {
                        msg.obj = HttpsUtil.statesParse(-2);
                    } else {
                        String result = ac.modifyPassword(old, psw);
                        if (result != null) {
                            if (result.equals("200")) {
                                msg.what = 1;
                            } else {
                                // A reply that is not a number makes Integer.valueOf throw, and
                                // the catch turns that into what -1 with the exception message as
                                // the text.
                                msg.obj = HttpsUtil.statesParse(Integer.valueOf(result));
                            }
                        } else {
                            msg.obj = HttpsUtil.statesParse(-3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e.getMessage();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

}
