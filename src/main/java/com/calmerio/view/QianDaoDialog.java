/*
 * A centred dialog showing a seven-day row of rounds joined by lines, with a finish button. The
 * constructor sets the layout, centres the window and sizes the background from dimension
 * resources. animation fills in the rounds and lines up to a given day. The round for that day is
 * either marked at once or handed to qiandaoHandler after a delay. The handler marks that round
 * and plays its pop animation, using the message's what value as the view id.
 */
package com.calmerio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.calmerio.R;

public class QianDaoDialog extends Dialog{
    private QianDaoOnClickListener qianDaoOnClickListener;
    /**
     * Everything is set up here, so the views used by animation exist as soon as the dialog is
     * constructed.
     */
    public QianDaoDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_qiandao);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        RelativeLayout rl_qiandao_bg  = (RelativeLayout) findViewById(R.id.rl_qiandao_bg);
        ViewGroup.LayoutParams layoutParams = rl_qiandao_bg.getLayoutParams();
        // The height is the sum of two dimension resources and the width is a third, each already
        // converted to pixels and truncated to int.
        layoutParams.height = (int) (getContext().getResources().getDimension(R.dimen.common_measure_300dp) + getContext().getResources().getDimension(R.dimen.common_measure_492dp));
        layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.common_measure_602dp);
        // The finish button always dismisses. When a listener is set, it runs first, while the
        // dialog is still showing.
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(qianDaoOnClickListener != null){
                    qianDaoOnClickListener.onClick();
                    dismiss();
                }else{
                    dismiss();
                }
            }
        });
    }

    public void setQianDaoOnClickListener(QianDaoOnClickListener qianDaoOnClickListener){
        this.qianDaoOnClickListener = qianDaoOnClickListener;
    }

    public interface QianDaoOnClickListener{
        public void onClick();
    }

    /**
     * index 1..7 is the day to show. Any other value changes nothing. All rounds and lines before
     * index are set to the selected state at once. selectAtOnce true also selects round index at
     * once. false animates it instead.
     */
    public void animation(int index, boolean selectAtOnce){
        switch (index){
            case 1:
                if(selectAtOnce){
                    findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    // A zero delay still goes through the handler, so the round is marked and
                    // animated on a later pass of the message loop rather than inside this call.
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_1, 0);
                }

                break;
            case 2:
                findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_1).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                if(selectAtOnce){
                    findViewById(R.id.iv_round_2).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    // The 1000 ms delay lets the 700 ms line growth finish before round 2 appears.
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_2, 1000);
                    // Keeps full width and grows the height from 0 to full. This constructor
                    // pivots at the top-left, so the line appears to extend downward from its top
                    // edge.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                    scaleAnimation.setDuration(700);
                    findViewById(R.id.iv_line_1).startAnimation(scaleAnimation);
                }
                break;
            case 3:
                findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_round_2).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_1).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_line_2).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                if(selectAtOnce){
                    findViewById(R.id.iv_round_3).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_3, 1000);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                    scaleAnimation.setDuration(700);
                    findViewById(R.id.iv_line_2).startAnimation(scaleAnimation);
                }
                break;
            case 4:
                findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_round_2).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_1).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_3).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_2).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_line_3).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                if(selectAtOnce){
                    findViewById(R.id.iv_round_4).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_4, 1000);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                    scaleAnimation.setDuration(700);
                    findViewById(R.id.iv_line_3).startAnimation(scaleAnimation);
                }
                break;
            case 5:
                findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_round_2).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_1).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_3).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_2).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_4).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_3).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_line_4).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                if(selectAtOnce){
                    findViewById(R.id.iv_round_5).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_5, 1000);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                    scaleAnimation.setDuration(700);
                    findViewById(R.id.iv_line_4).startAnimation(scaleAnimation);
                }
                break;
            case 6:
                findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_round_2).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_1).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_3).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_2).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_4).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_3).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_5).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_4).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_line_5).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                if(selectAtOnce){
                    findViewById(R.id.iv_round_6).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_6, 1000);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                    scaleAnimation.setDuration(700);
                    findViewById(R.id.iv_line_5).startAnimation(scaleAnimation);
                }
                break;
            case 7:
                findViewById(R.id.iv_round_1).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_round_2).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_1).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_3).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_2).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_4).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_3).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_5).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_4).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_round_6).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                findViewById(R.id.iv_line_5).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                findViewById(R.id.iv_line_6).setBackgroundResource(R.drawable.bg_qiandao_line_sel);
                if(selectAtOnce){
                    findViewById(R.id.iv_round_7).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
                }else{
                    qiandaoHandler.sendEmptyMessageDelayed(R.id.iv_round_7, 1000);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                    scaleAnimation.setDuration(700);
                    findViewById(R.id.iv_line_6).startAnimation(scaleAnimation);
                }
                break;
            // Indexes outside 1..7, including 0 and negatives, change nothing and post no message.
            default:
                break;


        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the dialog. Each message's what value is the resource id of the round to mark.
     */
    Handler qiandaoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The selected background is set before the animation starts, so the round stays
            // selected once the animation ends.
            findViewById(msg.what).setBackgroundResource(R.drawable.bg_qiandao_round_sel);
            Animation anim =  AnimationUtils.loadAnimation(getContext(), R.anim.qiandao_anim);
            findViewById(msg.what).startAnimation(anim);
        };
    };
}
