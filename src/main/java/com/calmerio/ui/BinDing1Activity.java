/*
 * Finishes binding for a phone number that has no account yet. As soon as it opens it requests a
 * verification code, then it takes the code, a password and an optional recommender code and
 * registers. Each network call runs on its own thread and replies through the handler. msg.what
 * names the step (1 code request, 2 recommender check, 3 code check, 4 registration) and msg.arg1
 * carries the result code. register() starts only the first step, and each success in the handler
 * starts the next one. The countdown timer controls re-sending and shows the voice-code option
 * halfway through.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.Tuser;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.google.gson.JsonObject;

public class BinDing1Activity extends BaseActivity {
    /**
     * Third-party user handed over by the previous screen; it is passed unchanged to the
     * registration request.
     */
    private Tuser tuser;
    /**
     * Phone number chosen on the previous screen; when it is missing, onCreate closes the screen
     * at once.
     */
    private String mobile;
    private EditText et_code, et_pwd, et_rcmder;
    private View tv_next;
    private View ll_v_code, tv_again;
    private TextView tv_showpsd;
    private TextView tv_code;
    /**
     * Starts as true because findView switches the field to plain text, so the first toggle masks
     * the password.
     */
    private boolean isShowPwd = true;

    /**
     * Static, so every instance of this screen shares it. findView resets it to false on each
     * creation. It becomes true on a voice request and goes back to false when the countdown
     * finishes, and while it is true a second voice request is blocked.
     */
    private static boolean isSendVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding1);
        setTitleText("绑定高搜易账户");
        tuser = (Tuser) getIntent().getSerializableExtra("tuser");
        mobile = getIntent().getStringExtra("mobile");
        if (mobile == null) {
            finish();
        } else {
            findViewById(R.id.tv_next).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    register();
                }
            });
            findView();
            // The first SMS code is requested straight away; the handler dismisses the loading
            // dialog when the what=1 reply arrives.
            new GetMobileVerifyCodeThread(false).start();
            loadDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer writes to this screen's views: it stops with the screen.
        countDownTimer.cancel();
    }

    private void findView() {
        tv_code = (TextView) findViewById(R.id.tv_code);

        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        //显示密码
        et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        et_rcmder = (EditText) findViewById(R.id.et_rcmder);
        tv_next = findViewById(R.id.tv_next);
        ll_v_code = findViewById(R.id.ll_v_code);
        // The voice-code link stays hidden until the countdown reaches 30 seconds.
        ll_v_code.setVisibility(View.GONE);
        isSendVoice = false;

        tv_again = findViewById(R.id.tv_again);
        tv_showpsd = (TextView) findViewById(R.id.tv_showpsd);
        tv_showpsd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowPwd holds the state before this click: false means the text is masked now,
                // so it is revealed and the label changes.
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
                Editable spanText = et_pwd.getText();
                if (spanText instanceof Spannable) {
                    Selection.setSelection(spanText, spanText.length());
                }
            }
        });
        //语音验证码
        findViewById(R.id.tv_v_code).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSendVoice) {
                    isSendVoice = true;
                    new GetMobileVerifyCodeThread(true).start();
                    loadDialog.show();
                }
            }
        });
        //重新获取按钮
        tv_again.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer hides this view on every tick and shows it in onFinish, so a new SMS
                // code can be asked for once the 60 seconds have run out; a successful request
                // restarts the timer.
                new GetMobileVerifyCodeThread(false).start();
                loadDialog.show();
            }
        });
    }


    /**
     * 注册动作
     */
    private void register() {
        // The checks run in order and stop at the first failure. A network step starts only when
        // all of them pass, and the recommender check goes first when that field is filled.
        String code = et_code.getText().toString();
        String pwd = et_pwd.getText().toString();
        String rcmder = et_rcmder.getText().toString();
        if (code.length() == 0) {
            Toast.makeText(BinDing1Activity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() == 0) {
            Toast.makeText(BinDing1Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6) {
            Toast.makeText(BinDing1Activity.this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
        } else if (pwd.indexOf(" ") != -1) {
            Toast.makeText(BinDing1Activity.this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() != pwd.getBytes().length) {
            Toast.makeText(BinDing1Activity.this, "密码不能包含中文字符", Toast.LENGTH_SHORT).show();
        } else if (rcmder.length() != 0) {
            new DoAuthRcmderCodeThread().start();
            loadDialog.show();
        } else {
            new CheckCodeThread().start();
            loadDialog.show();
        }
    }

    /**
     * 60秒  倒计时
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            tv_code.setVisibility(View.VISIBLE);
            tv_again.setVisibility(View.GONE);
            // Integer division turns 30400 ms into 30, so the voice link appears about halfway
            // through and then stays visible.
            if (millisUntilFinished / 1000 == 30) {
                ll_v_code.setVisibility(View.VISIBLE);
            }
            // For example, 59999 ms shows "59S".
            tv_code.setText(millisUntilFinished / 1000 + "S");
        }

        public void onFinish() {
            // When the countdown ends, another voice request is allowed.
            isSendVoice = false;
            tv_code.setVisibility(View.GONE);
            tv_again.setVisibility(View.VISIBLE);
        }

    };

    /**
     * 注册
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every step shows the loading dialog before its thread starts, so each reply
            // dismisses it first.
            loadDialog.dismiss();

            if (msg.what == 1) {// 它的主要作用是调用GetMobileVerifyCodeThread线程完成之后
                if (msg.arg1 == 200) {
                    if (isSendVoice) {
                        Toast.makeText(BinDing1Activity.this,
                                "语音验证码已发送,请接听电话获取", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(BinDing1Activity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                    }
                    countDownTimer.start();
                } else {
                    // A failed code request, including the -200 sent for an empty reply, closes
                    // the screen.
                    Toast.makeText(BinDing1Activity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (msg.what == 2) {
                if (msg.arg1 == 1) {// 高手码不存在
                    Toast.makeText(BinDing1Activity.this, "高手码不存在", Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 2) {// 有效
                    new CheckCodeThread().start();
                    loadDialog.show();
                } else {
                    Toast.makeText(BinDing1Activity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 3) {
                // A code check result of 200 starts registration, which reads the password and
                // recommender fields again at that moment.
                if (msg.arg1 == 200) {
                    new DoRegThread().start();
                    loadDialog.show();
                } else {
                    Toast.makeText(BinDing1Activity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 4) {
                if (msg.arg1 == 200) {
                    Toast.makeText(BinDing1Activity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // The number and the password as currently typed are stored together as one
                    // JSON string through the application object.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("phone", mobile);
                    jsonObject.addProperty("password", et_pwd.getText().toString());
                    GsbApplication.saveUserNamePwdData(jsonObject.toString());
                    // The next page needs the bonus URL from the app's loaded configuration; if
                    // the configuration or the URL is missing, the user gets a message and stays
                    // here.
                    if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_BONUS_BILL != null) {
                        // Started by action string; the extras tell the web screen that it follows
                        // a registration.
                        Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                        intent.putExtra("url", GsbApplication.getCnfData().GSB_BONUS_BILL);
                        intent.putExtra("type", "我的红包");
                        intent.putExtra("addId", true);
                        intent.putExtra("isRegister", true);
                        notTransitionStartActivity(intent);
                    } else {
                        Toast.makeText(BinDing1Activity.this, "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BinDing1Activity.this, RequestCoedeUtil.getCodeInfo(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    class DoAuthRcmderCodeThread extends Thread {
        public void run() {
            // The server's integer result goes unchanged to the handler as arg1 of a what=2
            // message.
            int result = HttpsUtils.doAuthRcmderCode(et_rcmder.getText().toString());
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * 验证码验证
     */
    class CheckCodeThread extends Thread {
        public void run() {
            String result = HttpsUtils.checkCode(BinDing1Activity.this, mobile, et_code.getText().toString());
            Message msg = new Message();
            msg.what = 3;
            // A null or empty reply becomes -200 so the handler can tell it apart from a server
            // code; any other reply is parsed as the integer code.
            if (result == null || "".equals(result)) {
                msg.arg1 = -200;
            } else {
                msg.arg1 = Integer.parseInt(result);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 注册
     */
    class DoRegThread extends Thread {
        public void run() {
            // This thread is started only after the code check returned 200, so the verification
            // code is not sent again here.
            String result = HttpsUtils.doReg(
                    BinDing1Activity.this,
                    mobile,
                    null,
                    et_pwd.getText().toString(), null, tuser, et_rcmder
                            .getText().toString(), true);
            Message msg = new Message();
            msg.what = 4;
            // Same -200 mapping as in CheckCodeThread.
            if (result == null || "".equals(result)) {
                msg.arg1 = -200;
            } else {
                msg.arg1 = Integer.parseInt(result);
            }
            handler.sendMessage(msg);
        }
    }

    class GetMobileVerifyCodeThread extends Thread {
        /**
         * Delivery channel sent to the server: "SMS" unless the thread is built with isVOICE true.
         */
        private String method = "SMS";

        public GetMobileVerifyCodeThread(boolean isVOICE) {
            if (isVOICE) {
                method = "VOICE";
            }
        }

        public void run() {
            String result = HttpsUtils.getMobileVerifyCode(mobile, method);
            Message msg = new Message();
            // Every branch uses what=1. "200" and any other numeric reply end up as that integer
            // in arg1, and a null or empty reply as -200.
            if (result == null || "".equals(result)) {
                msg.what = 1;
                msg.arg1 = -200;
            } else if ("200".equals(result)) {
                msg.what = 1;
                msg.arg1 = 200;
            } else {
                msg.what = 1;
                msg.arg1 = Integer.parseInt(result);
            }
            handler.sendMessage(msg);
        }
    }

}
