/*
 * First step of binding a third-party login to an account. It shows which partner the user came
 * from, takes a phone number and asks the server whether that number is registered. The server's
 * answer arrives in the handler as msg.what. It sends a new number to BinDing1Activity and a
 * registered one to BinDingUserActivity, and both receive the same user and number.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.bean.Tuser;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.view.MobileNumberEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BinDingActivity extends BaseActivity {
    private Tuser tuser;

    private ImageView iv_partner;
    private TextView tv_partner;
    private MobileNumberEditText et_mobile;
    private View tv_binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        setTitleText("绑定高搜易账户");

        // Opens BinDing1Activity with no extras, and that screen closes itself without a mobile;
        // when a tuser is present, this listener is replaced further down.
        findViewById(R.id.tv_binding).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.calmerio.ui.BinDing1Activity");
                startActivity(intent);

            }
        });


        tuser = (Tuser) getIntent().getSerializableExtra("tuser");
        // With no third-party user there is nothing to bind, so the screen closes.
        if (tuser == null) {
            finish();
        } else {

            iv_partner = (ImageView) findViewById(R.id.iv_partner);
            tv_partner = (TextView) findViewById(R.id.tv_partner);
            et_mobile = (MobileNumberEditText) findViewById(R.id.et_mobile);
            et_mobile.setIvClear(findViewById(R.id.iv_clear));
            // Only the QQ and WECHAT partner codes set an icon and a label; any other code leaves
            // the layout's defaults.
            if ("QQ".equals(tuser.getPartnerCode())) {
                iv_partner.setBackgroundResource(R.drawable.icon_qq);
                tv_partner.setText("QQ");
            } else if ("WECHAT".equals(tuser.getPartnerCode())) {
                iv_partner.setBackgroundResource(R.drawable.icon_wechat);
                tv_partner.setText("微信");
            }
            tv_binding = findViewById(R.id.tv_binding);
            tv_binding.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the length check and the pattern must pass before the server is asked.
                    if (et_mobile.getTextForString().length() < 11 || !isMobileNO(et_mobile.getTextForString())) {
                        Toast.makeText(BinDingActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        new DoCheckMobileThread().start();
                        loadDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Matches exactly 11 digits that start with 1 followed by a digit from 3 to 9: "13912345678"
     * passes, while "12912345678" and any 10-digit number fail.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadDialog.dismiss();
            if (msg.what == 1) {//继续注册
                Intent intent = new Intent(BinDingActivity.this, BinDing1Activity.class);
                intent.putExtra("tuser", tuser);
                intent.putExtra("mobile", et_mobile.getTextForString());
                startActivity(intent);
            } else if (msg.what == 2) {//直接绑定
                Toast.makeText(BinDingActivity.this, "该手机号已经注册", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BinDingActivity.this, BinDingUserActivity.class);
                intent.putExtra("tuser", tuser);
                intent.putExtra("mobile", et_mobile.getTextForString());
                startActivity(intent);
            } else {
                Toast.makeText(BinDingActivity.this, RequestCoedeUtil.getCodeInfo(msg.what + ""), Toast.LENGTH_SHORT).show();
            }
        }
    };

    class DoCheckMobileThread extends Thread {
        public void run() {
            int result = HttpsUtils.doCheckMobile(et_mobile.getTextForString());
            // The server result itself becomes msg.what: 1 for a new number, 2 for a registered
            // one, anything else for an error.
            handler.sendEmptyMessage(result);
        }
    }
}
