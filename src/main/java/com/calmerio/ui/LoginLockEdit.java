/*
 * Settings for the login pattern, opened either from the lock screen or, with the hidden extra,
 * from the personal detail page. The hidden flag decides the exits: it hides the forget row and
 * makes switching off or going back simply finish, instead of opening Login or LoginLock.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.utils.LockPatternUtils;

public class LoginLockEdit extends SwipeBackActivity implements View.OnClickListener{

    boolean hidden = false;

    View lockSwitch,edit,forget;

    ImageView imLockSwitch;
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(LoginLockEdit.this);
        setContentView(R.layout.activity_edit_login_lock);
        ImageView title = (ImageView) findViewById(R.id.title_center);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        lockSwitch = findViewById(R.id.lock_fo_rl);
        edit = findViewById(R.id.lock_edit_rl);
        forget = findViewById(R.id.lock_forget_rl);
        imLockSwitch = (ImageView) findViewById(R.id.login_lock_btn);
        title.setImageResource(R.drawable.title_psw_edit);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this);
        lockSwitch.setOnClickListener(this);
        edit.setOnClickListener(this);
        forget.setOnClickListener(this);
        imLockSwitch.setImageResource(R.drawable.ic_swich_on);
        hidden = getIntent().getBooleanExtra("hidden", false);
        if(hidden){
            forget.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick ( View v ) {
        clickAnimation.startClickAnim(v);
    }

    @Override
    public void clickCallback(View view) {
        int id = view.getId();
        if(id == R.id.lock_fo_rl){
            // Turning the lock off clears the stored pattern and sets the need-login flag before
            // leaving; when opened with hidden it returns to the caller, otherwise it opens Login
            // in a new task.
            imLockSwitch.setImageResource(R.drawable.ic_swich_off);
            LockPatternUtils lockPatternUtils = new LockPatternUtils();
            lockPatternUtils.clearLock();
            AppContent.setNeedLogin(true);
            if(hidden){
                finish();
            }else {
                Intent intent = new Intent(this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }else if(id == R.id.lock_edit_rl){
            // Editing opens SettingsLock in a new task and leaves this screen open.
            Intent intent = new Intent(this,SettingsLock.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if(id == R.id.lock_forget_rl){
            // The toast shows at once, and 1000 ms later the Handler, created on the UI thread,
            // opens Login with clear_lock set and finishes this screen.
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Intent intent = new Intent(LoginLockEdit.this, Login.class);
                    intent.putExtra("clear_lock", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    LoginLockEdit.this.finish();
                    return true;
                }
            }).sendEmptyMessageDelayed(0,1000);
            Toast.makeText(this,R.string.lock_edit_forget_to_login,Toast.LENGTH_LONG).show();
        }else if(id == R.id.title_left){
            // LoginLock finishes itself when it opens this screen, so back starts a new LoginLock
            // rather than returning to one.
            if(hidden){
                finish();
            }else {
                Intent intent = new Intent(this, LoginLock.class);
                startActivity(intent);
            }
        }
    }
}
