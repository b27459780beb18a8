/*
 * Shows the signed-in user's profile and opens an editing screen for each row. Every onResume
 * rebinds the text views, sets the pattern row's label and reruns getSelf, so changes made on the
 * editing screens appear on return. getSelf reads the stored user info on a worker thread into
 * mbean and fills the rows on the UI thread, then calls getCantEdit, whose own worker asks
 * used_action_check which fields were used and redraws the right-hand icons. clickCallback maps
 * each row to an implicit action or to LoginLockEdit and starts it in a new task.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.UserInfoBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.LockPatternUtils;
import com.calmerio.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetail extends SwipeBackActivity implements View.OnClickListener{
    View mHead,mName,mSex,mID,mEmail,mPsw,mLockPsw;

    TextView mNickName;
    TextView mSexName;
    TextView mIdNo;
    TextView mEmailName;
    TextView mPswName;

    ImageView headIcon;

    /**
     * Written by getSelf's worker thread and read by its handler and by clickCallback; stays null
     * until the first load finishes or when no user info is stored.
     */
    UserInfoBean.KeyList mbean = null;

    /**
     * Created lazily in onResume, which runs before any click, so clickCallback's lock row can use
     * it.
     */
    LockPatternUtils mLockPatternUtils;
    @Override
    protected void onResume() {
        super.onResume();

        if(mLockPatternUtils == null){
            mLockPatternUtils = new LockPatternUtils();
        }
        // The pattern row's label is recomputed on each resume so it follows a pattern set or
        // cleared on another screen.
        TextView set_tv = (TextView) findViewById(R.id.personal_detail_lock);
        if (mLockPatternUtils.isSetLockPattern()) {
            set_tv.setText(R.string.personal_detail_set);
        }else{
            set_tv.setText(R.string.personal_detail_no_set);
        }
        mNickName = (TextView) findViewById(R.id.personal_detail_name);
        mSexName = (TextView) findViewById(R.id.personal_detail_sexy);
        mEmailName = (TextView) findViewById(R.id.personal_detail_email);
        headIcon = (ImageView) findViewById(R.id.personal_detail_head);
        headIcon.setImageBitmap(AppContent.getIconBitMap());
        mIdNo = (TextView) findViewById(R.id.personal_detail_code);

        getSelf();

    }


    /**
     * 获取个人信息
     */
    private void getSelf() {
        // Built on the UI thread, so handleMessage runs there and may touch the views; the worker
        // thread only posts the result.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Icon rule: a field with a value gets the lock drawable and a missing one the
                    // yellow drawable; an empty nick keeps whatever text the view already has.
                    if(mbean.nick== null||mbean.nick.equals("")){
                        mNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                    }else {
                        mNickName.setText(mbean.nick);
                        mNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);
                    }
                    // gender "1" shows male and "2" female; any other value, null included, shows
                    // not set. The constant comes first in equals so a null gender can't throw.
                    if("1".equals(mbean.gender)) {
                        mSexName.setText(getString(R.string.personal_detail_male));
                        mSexName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);

                    }else if("2".equals(mbean.gender)) {
                        mSexName.setText(getString(R.string.personal_detail_female));
                        mSexName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);

                    }else{
                        mSexName.setText(getString(R.string.personal_detail_no_set));
                        mSexName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                    }
                    // A blank or whitespace-only idno counts as unset; a set one is shown through
                    // replaceCenterToStar rather than in full.
                    if(mbean.idno!= null&&mbean.idno.trim().length()>0) {
                        mIdNo.setText(StringUtils.replaceCenterToStar(mbean.idno));
                        mIdNo.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);

                    }else {
                        mIdNo.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                    }
                    // The icon depends on the shown text, not on the field: an email of "ab"
                    // (length 2) gets no icon, while "a@b" (length 3) gets the lock drawable.
                    mEmailName.setText(mbean.email==null?getString(R.string.not_bangding):mbean.email);
                    if(mEmailName.getText().length()>2) {
                        mEmailName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);
                    }else {
                        mEmailName.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                    }
                } else {
                    // Without stored info every row falls back to not set, the nick row shows
                    // getUserId_2 instead, and the error text from statesParse(-3) is toasted.
                    mNickName.setText(AppContent.getUserId_2());
                    mNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                    mSexName.setText(R.string.personal_detail_no_set);
                    mSexName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                    mEmailName.setText(R.string.not_bangding);
                    mEmailName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                    Toast.makeText(PersonalDetail.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                }
                // Called in both branches, after the rows are filled, so when its check returns
                // data getCantEdit's icons replace the ones set above.
                getCantEdit();
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                AppContent ac = (AppContent) getApplication();
                // Reads user info through the DAO; a null result becomes code -1 with the parse
                // text for -3.
                mbean = ac.getUserInfoDao().getUserInfoBeanList();
                if (mbean != null) {
                    msg.what = 1;
                } else {
                    msg.obj = HttpsUtil.statesParse(-3);
                    msg.what = -1;
                }

                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * 获取个人信息是否可以编辑
     */
    private void getCantEdit() {
        // Also created on the UI thread, since getCantEdit is called from getSelf's handler.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 0 means used_action_check returned null; the icons from getSelf are then
                // kept.
                if (msg.what != 0) {
                    String result = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(result);
                        // The reply must hold a used object; for nick the yellow drawable goes
                        // with "2", while the other three fields get the lock drawable only for
                        // "1". A missing key throws JSONException, which is logged, and rows
                        // handled before it keep their new icons.
                        JSONObject used = json.getJSONObject("used");
                        if(used.getString("nick").equals("2")) {
                            mNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                        } else {
                            mNickName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);
                        }
                        if(used.getString("gender").equals("1")){
                            mSexName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);
                        } else {
                            mSexName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                        }
                        if(used.getString("idno").equals("1")) {
                            mIdNo.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);
                        } else {
                            mIdNo.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                        }
                        if(used.getString("email").equals("1")) {
                                mEmailName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_email_lock,0);
                        }else {
                            mEmailName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_personal_detail_yellow,0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                AppContent ac = (AppContent) getApplication();
                String result = ac.used_action_check();
                if (result != null) {
                    msg.what = 1;
                    msg.obj = result;
                } else {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);
        AppManager.getAppManager().addActivity(PersonalDetail.this);
        findView();
    }
    private void findView(){
        ImageView title = (ImageView) findViewById(R.id.title_center);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        title.setImageResource(R.drawable.title_personal_detail);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this);
        mHead = findViewById(R.id.personal_detail_top);
        mName = findViewById(R.id.rl_personal_detail_name);
        mSex = findViewById(R.id.rl_personal_detail_sexy);
        mID = findViewById(R.id.rl_personal_detail_code);
        mEmail = findViewById(R.id.rl_personal_detail_email);
        mPsw = findViewById(R.id.rl_personal_detail_psw);
        mLockPsw = findViewById(R.id.rl_personal_detail_lock);
        mHead.setOnClickListener(this);
        mName.setOnClickListener(this);
        mSex.setOnClickListener(this);
        mID.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mPsw.setOnClickListener(this);
        mLockPsw.setOnClickListener(this);
    }

    @Override
    public void clickCallback(View view) {
        Intent intent = null;
        switch (view.getId()){
            case R.id.personal_detail_top:
                intent = new Intent("android.intent.action.SETTINGS_PORTRAIT");
                break;
            case R.id.rl_personal_detail_name:
                intent = new Intent("android.intent.action.SETTINGS_NAME");
                break;
            case R.id.rl_personal_detail_sexy:
                intent = new Intent("android.intent.action.SETTINGS_SEX");
                // gender goes as a boolean, true only for "1"; it is left out when mbean hasn't
                // loaded or has no gender.
                String sex = mbean == null ? null : mbean.gender;
                if(sex != null){
                    intent.putExtra("gender",sex.equals("1") ? true:false);
                }
                break;
            case R.id.rl_personal_detail_code:
                intent = new Intent("android.intent.action.SETTINGS_ID");
                break;
            case R.id.rl_personal_detail_email:
                intent = new Intent("android.intent.action.SETTINGS_EMAIL");
                break;
            case R.id.rl_personal_detail_psw:
                intent = new Intent("android.intent.action.SETTINGS_PASSWORD");
                break;
            case R.id.rl_personal_detail_lock:
                // With a pattern set, LoginLockEdit opens with hidden true, so it finishes back
                // here instead of going to the login screens; otherwise the set-pattern action
                // starts.
                if(mLockPatternUtils.isSetLockPattern()){
                    intent = new Intent(this,LoginLockEdit.class);
                    intent.putExtra("hidden",true);
                }else {
                    intent = new Intent("android.intent.action.SETTINGS_LOCK");
                }
                break;
            case R.id.title_left:
                // The back row leaves intent null, so nothing is started below.
                onBackPressed();
                break;
        }
        if(intent != null){
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The animation technique is chosen before startClickAnim: Tada for the back button, Flash
        // for every row.
        if(v.getId() == R.id.title_left){
            clickAnimation.setAnim(Techniques.Tada);
        }else{
            clickAnimation.setAnim(Techniques.Flash);
        }
        clickAnimation.startClickAnim(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
