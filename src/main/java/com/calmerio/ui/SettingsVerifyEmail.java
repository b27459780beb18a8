/*
 * Confirms a new email address with a code the user types in. The address arrives as the "email"
 * intent extra and is shown in the prompt. The confirm button sends the code through the
 * ModifyEmail AsyncTask, which calls AppContent.putEmailCode in the background. On a reply of
 * "200" it writes the address into the local user-info store. The result travels back as a
 * Message, and onPostExecute either shows a success dialog that closes the screen or toasts the
 * error text, while the change button leaves for the email settings screen instead.
 */
package com.calmerio.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;

public class SettingsVerifyEmail extends SwipeBackActivity implements View.OnClickListener {

    private EditText codeEdit;
    /**
     * Read once in onCreate from the "email" extra; if the extra is missing it is null, and string
     * concatenation then shows "null" in the prompt.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_email_verify);
        AppManager.getAppManager().addActivity(this);
        email = getIntent().getStringExtra("email");
        ImageView title = (ImageView) findViewById(R.id.title_center);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        ImageView ok = (ImageView) findViewById(R.id.btn_email_verify_ok);
        ImageView no = (ImageView) findViewById(R.id.btn_email_verify_change);
        TextView tv = (TextView) findViewById(R.id.tv_email_verify);

        tv.setText("已为您的" + email + "发送验证码邮件");
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        no.setOnClickListener(this);
        title.setImageResource(R.drawable.title_verify);
        codeEdit = (EditText) findViewById(R.id.email_verify_code);
    }

    @Override
    public void onClick(View v) {
        clickAnimation.startClickAnim(v);
    }

    @Override
    public void clickCallback(View view) {
        Intent intent;
        String codeStr;

        switch (view.getId()) {
        case R.id.title_left:
            onBackPressed();
            break;

        // Starts the screen bound to this action with FLAG_ACTIVITY_NEW_TASK and finishes this
        // one, so back does not return here.
        case R.id.btn_email_verify_change:
            intent = new Intent("android.intent.action.SETTINGS_EMAIL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            break;

        case R.id.btn_email_verify_ok:
            codeStr = codeEdit.getText().toString();
            // Only a blank or whitespace-only code is refused; the code is sent untrimmed, exactly
            // as typed.
            if (codeStr.trim().equals("")) {
                Toast.makeText(this, R.string.please_input_code, Toast.LENGTH_LONG).show();
            } else {
                new ModifyEmail().execute(codeStr);
            }
            break;

        default:
            break;
        }
    }

    /**
     * doInBackground runs off the main thread while onPreExecute and onPostExecute run on it, so
     * the progress indicator and dialog are handled on the UI thread and the network call and
     * database write are not.
     */
    private class ModifyEmail extends AsyncTask<String, Object, Message> {

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Message doInBackground(String... params) {
            Message msg = new Message();
            // 0 marks a handled failure whose text is in obj, 1 a success, and -1 an exception
            // whose message is in obj; onPostExecute tests only for 1.
            msg.what = 0;
            try {
                AppContent ac = (AppContent) getApplication();
                if (!ac.isNetworkConnected()) {
                    msg.obj = HttpsUtil.statesParse(-2);
                } else {
                    String result = ac.putEmailCode(params[0]);
                    if (result != null) {
                        if (result.equals("200")) {
                            msg.what = 1;
                            // The local record changes only after the server accepts the code, and
                            // it uses the address from the intent rather than anything in the
                            // reply.
                            ac.getUserInfoDao().updateItemById("email", email);
                        } else {
                            // A non-numeric reply makes Integer.valueOf throw; the catch below
                            // reports it with what -1.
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
            return msg;
        }

        @Override
        protected void onPostExecute(Message result) {
            hideProgress();
            // A screen the user has already left shows no dialog or toast.
            if (isFinishing()) {
                return;
            }
            if (result.what == 1) {
                final Dialog dialog = new Dialog(SettingsVerifyEmail.this, R.style.Dialog_Fullscreen);
                dialog.setContentView(R.layout.alert_set_email_success);
                ImageView iv = (ImageView) dialog.findViewById(R.id.btn_verify_success);
                iv.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // With cancel disabled and the key listener consuming every key event, back cannot
                // close the dialog. The button is the only way out, and it also finishes the
                // activity.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(SettingsVerifyEmail.this, (String) result.obj, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

}
