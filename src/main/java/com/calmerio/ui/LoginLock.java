/*
 * Unlocks the app with a drawn pattern: a correct pattern replays the stored phone and password
 * through a background login, and a wrong one spends one of five tries. onCreate wires the pattern
 * view and two buttons, and disables input at once if the persisted lockout flag is set.
 * onPatternDetected either starts LoginTask or counts down. LoginTask turns the server answer into
 * a Message code that onPostExecute, on the UI thread, maps to the next screen.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.Messages;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.LockPatternUtils;
import com.calmerio.view.LockPatternView;

import java.util.List;
import java.util.Map;

public class LoginLock extends SwipeBackActivity implements View.OnClickListener, LockPatternView.OnPatternListener{

    private LockPatternView lockPatternView;
    private LockPatternUtils lockPatternUtils;

    /**
     * Static, so the count outlives this activity: finishing and reopening the screen keeps the
     * remaining tries, and only resetCount or a finished login puts it back to 5.
     */
    static private int triesLeft=5;

    TextView info,left,right;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        AppManager.getAppManager().addActivity(LoginLock.this);
        setExitAnim(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_lock);

        info = (TextView) findViewById(R.id.login_lock_info);
        info.setText(getFormat());
        info.setVisibility(View.INVISIBLE);
        left = (TextView) findViewById(R.id.login_lock_btn_left);
        right = (TextView) findViewById(R.id.login_lock_btn_right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        lockPatternView = (LockPatternView) findViewById(R.id.login_lock_view);
        lockPatternView.setOnPatternListener(this);
        lockPatternUtils = new LockPatternUtils();
        // The lockout flag is persisted when the tries run out, so a new screen starts locked even
        // after the process restarts and triesLeft starts again at 5.
        if(AppContent.isLockViewDisable()){
            lockPatternView.disableInput();
            info.setVisibility(View.VISIBLE);
            info.setText("你已超出尝试次数，请更换登录方式");
            lockPatternView.setClickable(false);
        }else{
            info.setText(getFormat());
        }
    }
    /** A new pattern (SettingsLock) gets all the tries again, also after they ran out. */
    static void resetCount(){
        triesLeft=5;
    }
    /**
     * Fills the remaining-tries count into the lock_login_err resource, e.g. after the first wrong
     * pattern it formats 4.
     */
    private String getFormat(){
        return String.format(getResources().getString(R.string.lock_login_err),triesLeft);
    }
    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Only PATTERN_RIGHT starts the login; any other check result counts as a wrong try.
        if (lockPatternUtils.checkPattern(pattern)==LockPatternUtils.PATTERN_RIGHT) {//放到子线程中去运行就好了
            try {
                new LoginTask().execute(AppContent.getUserPhone(),AppContent.getUserPsw());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            info.setVisibility(View.VISIBLE);
            // Worked count: from 5, misses show 4, 3, 2, 1, and the fifth wrong pattern reaches 0,
            // which enters the lockout branch and persists it for the next onCreate.
            triesLeft--;
            if(triesLeft<1){
                lockPatternView.disableInput();
                info.setText("你已超出尝试次数，请更换登录方式");
                lockPatternView.setClickable(false);
                AppContent.setLockViewDisable();
                triesLeft=0;
            }else{
                info.setText(getFormat());
            }
        }
    }

    @Override
    public void clickCallback ( View view ) {
        // The left button opens the pattern settings screen and the other opens the password login
        // in a new task; both finish this screen.
        if (view.getId() == R.id.login_lock_btn_left) {
            Intent intent = new Intent(LoginLock.this,LoginLockEdit.class);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent(LoginLock.this,Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick ( View v ) {
        // Only plays the click animation; the navigation for the tapped button is in
        // clickCallback.
        clickAnimation.startClickAnim(v);
    }
    /**
     * Results are coded in what: 1 for success, 106 for server state 106, -1 for an exception and
     * 0 for every other failure, with obj holding the text to show.
     */
    class LoginTask extends AsyncTask<String, String, Message> {
        private String[] paramStrs;
        @Override
        protected void onPreExecute () {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Message doInBackground ( String... params ) {
            // Kept so the delayed 106 callback in onPostExecute can still read the phone number.
            paramStrs = params;
            Message msg = new Message();
            msg.what = 0;
            Map<String, String> result;
            AppContent ac;
            try {
                ac = (AppContent) getApplication();
                if (ac.isNetworkConnected() == false)
                    msg.obj = HttpsUtil.statesParse(-2);
                else {
                    result = ac.login(params[0], params[1]);
                    if (result != null) {
                        String state = result.get("state");
                        // On state 200 the phone, the user id if non-empty and the returned
                        // messages are saved before reporting success; getSelf(true) runs only
                        // when a uid came back.
                        if (state.equals("200")) {
                            AppContent.savaUserPhone(params[0]);
                            String uid = result.get("uid");
                            if (uid != null && !uid.equals("")) {
                                AppContent.savaUserId(uid);
                                ac.getSelf(true);
                            }
                            Messages.saveMessages(result);
                            msg.what = 1;
                        } else {
                            // A non-numeric state makes Integer.valueOf throw, which the catch
                            // below turns into code -1 with the exception text.
                            msg.obj = HttpsUtil.statesParse(Integer.valueOf(state));
                            if (state.equals("106"))
                                msg.what = 106;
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
        protected void onPostExecute ( Message result ) {
            hideProgress();
            if (result.what == 1) {
                Intent intent = new Intent(LoginLock.this,SlideMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                triesLeft=5;
                info.setVisibility(View.INVISIBLE);
                finish();
            }else if(result.what == 106){
                // For state 106 the screen waits 1000 ms, then records the phone with setLoginLock
                // and moves to FindPsw with login_lock set; the Handler is built on the UI thread,
                // so its callback runs there.
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        AppContent.setLoginLock(paramStrs[0]);
                        Intent intent = new Intent(LoginLock.this,FindPsw.class);
                        intent.putExtra("login_lock", true);
                        startActivity(intent);
                        LoginLock.this.finish();
                        return true;
                    }
                }).sendEmptyMessageDelayed(0,1000);
            }else{
                // Every other failure, including no network and exceptions, still opens the main
                // screen and resets the tries, then shows the text from obj as a long toast.
                Intent intent = new Intent(LoginLock.this,SlideMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                triesLeft=5;
                info.setVisibility(View.INVISIBLE);
                Toast.makeText(LoginLock.this,(String)result.obj,Toast.LENGTH_LONG).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }
}
