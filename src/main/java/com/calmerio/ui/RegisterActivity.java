/*
 * Registration screen for the phone number passed in the launching intent: the user enters the SMS
 * code, a password and an optional recommender code, and a chain of background requests checks and
 * submits them. Each worker thread posts its result to handler, with what naming the step (1 send
 * code, 2 recommender check, 3 code check, 4 registration) and arg1 holding the server status, or
 * -200 when the reply was empty. The steps run in order: the recommender check if that field is
 * filled, then the code check, then registration, each started from handler only after the
 * previous one succeeded. A 60-second countdown gates resending the code and reveals the
 * voice-code option halfway through.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.google.gson.JsonObject;

/**
 * Describe:注册
 */
public class RegisterActivity extends BaseActivity {
    private EditText et_code, et_pwd, et_rcmder;
    private View tv_again;
    private TextView tv_showpsd;
    /**
     * True while the password is shown as plain text, which matches the HideReturns method set in
     * findView; each tap on tv_showpsd flips it.
     */
    private boolean isShowPwd = true;
    private TextView tv_mobile;
    /**
     * Phone number from the intent extra "mobile"; findView splits it into groups of 3, 4 and 4
     * characters, so it must have at least 11 characters.
     */
    private String mobile;
    private View tv_next;
    private View ll_v_code;
    /**
     * Set when a voice code is requested and cleared when the countdown ends or the screen is
     * built, so only one voice request runs per countdown; handler reads it to choose the success
     * message. Because it is static, every instance of this screen shares it.
     */
    private static boolean isSendVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        setTitleText("注册");
        mobile = getIntent().getStringExtra("mobile");
        findView();
        // Starting the countdown at once hides the resend link for the first 60 seconds, the same
        // gate that handler applies after each later send.
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer writes to this screen's views: it stops with the screen.
        countDownTimer.cancel();
    }

    private void findView() {
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        // For an 11-digit number the three substrings give groups of 3, 4 and 4 digits; a shorter
        // value makes substring throw StringIndexOutOfBoundsException here.
        tv_mobile.setText("短信验证码已发送到" + mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7, 11));
        tv_code = (TextView) findViewById(R.id.tv_code);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        // The password starts unmasked, consistent with isShowPwd starting as true.
        et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        et_rcmder = (EditText) findViewById(R.id.et_rcmder);
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        ll_v_code = findViewById(R.id.ll_v_code);
        // The voice-code row stays hidden until the countdown reaches 30 seconds, and the voice
        // flag is reset so a new screen can request one.
        ll_v_code.setVisibility(View.GONE);
        isSendVoice = false;
        tv_again = findViewById(R.id.tv_again);
        tv_showpsd = (TextView) findViewById(R.id.tv_showpsd);
        tv_showpsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown state switches to masked with the label 显示 and the hidden state
                // switches to plain text with 隐藏; the flag flips afterwards, so it always records
                // the new state.
                if (!isShowPwd) {
                    tv_showpsd.setText("隐藏");
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tv_showpsd.setText("显示");
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isShowPwd = !isShowPwd;
                et_pwd.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_pwd.getText();
                // Only Spannable text can hold a selection, so the cursor move is skipped for any
                // other text type.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        findViewById(R.id.tv_v_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap is ignored until onFinish clears the flag, which keeps it to one
                // voice call per countdown.
                if (!isSendVoice) {
                    isSendVoice = true;
                    new GetMobileVerifyCodeThread(true).start();
                    loadDialog.show();
                }
            }
        });
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend is reachable only after onFinish makes tv_again visible, and it always
                // requests an SMS, not a voice call.
                new GetMobileVerifyCodeThread(false).start();
                loadDialog.show();
            }
        });
        findViewById(R.id.tv_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the rl_q panel; tapping the panel itself closes it.
                if (findViewById(R.id.rl_q).getVisibility() == View.GONE) {
                    findViewById(R.id.rl_q).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rl_q).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.rl_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_q).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Counts down 60 seconds in 1-second ticks. Each tick hides the resend link and shows the
     * whole seconds left, so 42000 ms left shows 42S; when that value is 30 the voice-code row
     * appears and stays for the rest of the screen. onFinish swaps the counter for the resend link
     * and allows another voice request.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {


        @Override
        public void onTick(long millisUntilFinished) {
            tv_code.setVisibility(View.VISIBLE);

            tv_again.setVisibility(View.GONE);
            if (millisUntilFinished / 1000 == 30) {
                ll_v_code.setVisibility(View.VISIBLE);
            }
            tv_code.setText(millisUntilFinished / 1000 + "S");
        }

        @Override
        public void onFinish() {
            tv_code.setVisibility(View.GONE);
            tv_again.setVisibility(View.VISIBLE);
            isSendVoice = false;
        }
    };
    private TextView tv_code;

    /**
     * The checks run in order, and the first failure shows its toast and stops: empty password,
     * fewer than 6 characters, a space, any non-ASCII character, then an empty code. With a
     * recommender code the request chain starts at the recommender check, otherwise at the code
     * check.
     */
    private void register() {
        String code = et_code.getText().toString();
        String pwd = et_pwd.getText().toString();
        String rcmder = et_rcmder.getText().toString();
        if (pwd.length() == 0) {
            Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6) {
            Toast.makeText(RegisterActivity.this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
        } else if (pwd.indexOf(" ") != -1) {
            Toast.makeText(RegisterActivity.this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() != pwd.getBytes().length) {
            Toast.makeText(RegisterActivity.this, "密码不能包含中文字符", Toast.LENGTH_SHORT).show();
        } else if (code.length() == 0) {
            Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (rcmder.length() != 0) {
            new DoAuthRcmderCodeThread().start();
            loadDialog.show();
        } else {
            new CheckCodeThread().start();
            loadDialog.show();
        }
    }

    /**
     * Runs on the main thread; every branch first dismisses the loading dialog that its request
     * showed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadDialog.dismiss();
            if (msg.what == 1) {
                if (msg.arg1 == 200) {
                    if (isSendVoice) {
                        Toast.makeText(RegisterActivity.this, "语音验证码已发送,请接听电话获取", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                    }
                    countDownTimer.start();
                } else {
                    // A failed send shows the server's message and closes the screen.
                    Toast.makeText(RegisterActivity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (msg.what == 2) {
                // Status 1 shows the not-found toast, status 2 lets registration continue with the
                // SMS code check, and any other value is shown as a status message.
                if (msg.arg1 == 1) {
                    Toast.makeText(RegisterActivity.this, "高手码不存在", Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 2) {
                    new CheckCodeThread().start();
                    loadDialog.show();
                } else {
                    Toast.makeText(RegisterActivity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 3) {
                if (msg.arg1 == 200) {
                    // A verified code leads on to the actual registration request.
                    new DoRegThread().start();
                    loadDialog.show();
                } else {
                    Toast.makeText(RegisterActivity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 4) {
                if (msg.arg1 == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // Phone and password are stored together as one JSON string through
                    // GsbApplication before the bonus page is considered.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("phone", mobile);
                    jsonObject.addProperty("password", et_pwd.getText().toString());
                    GsbApplication.saveUserNamePwdData(jsonObject.toString());
                    // The bonus page opens only when the app config and its GSB_BONUS_BILL address
                    // were loaded; otherwise the user is told to restart the app.
                    if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_BONUS_BILL != null) {
                        Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                        intent.putExtra("url", GsbApplication.getCnfData().GSB_BONUS_BILL);
                        intent.putExtra("type", "我的红包");
                        intent.putExtra("addId", true);
                        intent.putExtra("isRegister", true);
                        startActivity(intent);
                    } else {
                        Toast.makeText(RegisterActivity.this, "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 校验高手码
     */
    class DoAuthRcmderCodeThread extends Thread {
        public DoAuthRcmderCodeThread() {
        }

        @Override
        public void run() {
            // Only the integer status comes back, and handler branch 2 interprets it.
            int result = HttpsUtils.doAuthRcmderCode(et_rcmder.getText().toString());
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * 校验验证码
     */
    class CheckCodeThread extends Thread {
        public void run() {
            String result = HttpsUtils.checkCode(RegisterActivity.this, mobile, et_code.getText().toString());
            Message msg = new Message();
            msg.what = 3;
            // A null or empty reply maps to -200, so handler still reports it through
            // RequestCoedeUtil.
            if (result == null || "".equals(result)) {
                msg.arg1 = -200;
            } else {
                msg.arg1 = Integer.parseInt(result);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取短信验证码
     */
    class GetMobileVerifyCodeThread extends Thread {

        /**
         * Delivery channel sent to the server: SMS unless the constructor receives true.
         */
        private String method = "SMS";

        public GetMobileVerifyCodeThread(boolean isVoice) {
            if (isVoice) {
                method = "VOICE";
            }
        }

        @Override
        public void run() {
            // Every outcome is reported as what 1: a numeric reply becomes arg1 directly, and an
            // empty or null one becomes -200.
            String result = HttpsUtils.getMobileVerifyCode(mobile, method);
            Message msg = new Message();
            if (result == null || "".equals(result)) {
                msg.what = 1;
                msg.arg1 = -200;
            } else {
                if ("200".equals(result)) {
                    msg.what = 1;
                    msg.arg1 = 200;
                } else {
                    msg.what = 1;
                    msg.arg1 = Integer.parseInt(result);
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 注册
     */
    class DoRegThread extends Thread {
        public void run() {
            // Sends the phone number, the password and the recommender text, which is empty if
            // none was entered; the reply is parsed as the status for handler branch 4.
            String result = HttpsUtils.doReg(RegisterActivity.this, mobile, null, et_pwd.getText().toString(), null, null, et_rcmder.getText().toString(),
                    true);

            Message msg = new Message();
            msg.what = 4;
            if (result == null || "".equals(result)) {
                msg.arg1 = -200;
            } else {
                msg.arg1 = Integer.parseInt(result);
            }
            handler.sendMessage(msg);
        }
    }
}
