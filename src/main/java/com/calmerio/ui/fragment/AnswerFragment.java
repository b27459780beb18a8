/*
 * Shows three of the latest questions at a time in fixed slots and refills them from the server
 * when fewer than three remain. latestQstns acts as a queue: GetLatestQstnListThread appends a
 * fetched page to it on a worker thread, and next() removes three entries from its front to fill
 * the avatar, name and content views. The handler receives the worker's status on the main thread
 * and calls next() again after a successful fetch, so a fetch is always followed by a fill
 * attempt. Tapping a slot opens the answer screen for that question, or the login screen when no
 * user id is stored.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.LatestQstnBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.image.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnswerFragment extends BaseFragment {
    private View tv_next_question, ll_answer_item, ll_answer_item1, ll_answer_item2;
    private ImageView iv_answer_head, iv_answer_head1, iv_answer_head2;
    private TextView tv_answer_content, tv_answer_content1, tv_answer_content2;
    private TextView tv_answer_name, tv_answer_name1, tv_answer_name2;
    /**
     * Shared between the worker thread, which appends fetched questions, and next(), which removes
     * them on the main thread.
     */
    private List<LatestQstnBean.LatestQstn> latestQstns = new ArrayList<>();
    /**
     * Passed unchanged to getLatestQstnList as the page number and page size for each fetch.
     */
    private int p = 1, pageSize = 10;
    private AsyncImageLoader loader = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_answer, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is created here rather than in the field initializer because it needs the
        // host activity; file caching is off, but a cache directory is still set.
        loader = new AsyncImageLoader(getActivity());
        loader.setCache2File(false);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        // Views are looked up through the host activity's view tree, which by this point includes
        // the layout returned by onCreateView.
        tv_next_question = getActivity().findViewById(R.id.tv_next_question);
        iv_answer_head = (ImageView) getActivity().findViewById(R.id.iv_answer_head);
        iv_answer_head1 = (ImageView) getActivity().findViewById(R.id.iv_answer_head1);
        iv_answer_head2 = (ImageView) getActivity().findViewById(R.id.iv_answer_head2);
        tv_answer_name = (TextView) getActivity().findViewById(R.id.tv_answer_name);
        tv_answer_name1 = (TextView) getActivity().findViewById(R.id.tv_answer_name1);
        tv_answer_name2 = (TextView) getActivity().findViewById(R.id.tv_answer_name2);
        tv_answer_content = (TextView) getActivity().findViewById(R.id.tv_answer_content);
        tv_answer_content1 = (TextView) getActivity().findViewById(R.id.tv_answer_content1);
        tv_answer_content2 = (TextView) getActivity().findViewById(R.id.tv_answer_content2);
        ll_answer_item = getActivity().findViewById(R.id.ll_answer_item);
        ll_answer_item1 = getActivity().findViewById(R.id.ll_answer_item1);
        ll_answer_item2 = getActivity().findViewById(R.id.ll_answer_item2);
        // Fills the slots once on start; the button then repeats the same call for each new set of
        // three.
        next();
        tv_next_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        // With fewer than three queued questions, a page is fetched instead and the handler calls
        // next() again afterwards. Example: four queued questions fill all slots and leave one;
        // the next tap fetches up to ten more, giving eleven, and the handler's next() call fills
        // the slots and leaves eight.
        if (latestQstns.size() < 3) {
            new GetLatestQstnListThread().start();
            loadDialog.show();
        } else {
            //fill index 0
            final LatestQstnBean.LatestQstn latestQstn = latestQstns.get(0);
            latestQstns.remove(0);
            // A null entry is still consumed but leaves this slot showing whatever it showed
            // before.
            if (latestQstn != null) {
                if (latestQstn.askerFaceUrl != null) {
                    // The callback falls back to the round default head when the image comes back
                    // null; if the URL itself is null, the old avatar stays.
                    loader.downloadImage(latestQstn.askerFaceUrl, false, new AsyncImageLoader.ImageCallback() {//头像设置
                        @Override
                        public void onImageLoaded(Bitmap image, String tag) {
                            if (image != null) {
                                iv_answer_head.setImageBitmap(image);
                            } else {
                                iv_answer_head.setImageResource(R.drawable.head_round);
                            }
                        }
                    });
                }
                // A null nickname or content keeps the previous text, so a slot can mix data from
                // two questions.
                if (latestQstn.askerNickname != null) {
                    tv_answer_name.setText(latestQstn.askerNickname + "向您请问:");
                }
                if (latestQstn.content != null) {
                    tv_answer_content.setText(latestQstn.content);
                }

                // The listener is replaced on every fill, and the final local means it always
                // opens the question currently shown in this slot.
                ll_answer_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null user id means nobody is logged in, so the login screen is opened
                        // with isLogin set instead of the answer screen.
                        if (GsbApplication.getUserId_2() != null) {
                            Intent intent = new Intent("com.calmerio.ui.AnswerActivity");
                            intent.putExtra("latestQstn", latestQstn);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                            intent.putExtra("isLogin", true);
                            startActivity(intent);
                        }
                    }
                });
            }

            // fill index 1
            final LatestQstnBean.LatestQstn latestQstn1 = latestQstns.get(0);
            latestQstns.remove(0);
            if (latestQstn1 != null) {
                if (latestQstn1.askerFaceUrl != null) {
                    loader.downloadImage(latestQstn1.askerFaceUrl, false, new AsyncImageLoader.ImageCallback() {//头像设置
                        @Override
                        public void onImageLoaded(Bitmap image, String tag) {
                            if (image != null) {
                                iv_answer_head1.setImageBitmap(image);
                            } else {
                                iv_answer_head1.setImageResource(R.drawable.head_round);
                            }
                        }
                    });
                }
                if (latestQstn1.askerNickname != null) {
                    tv_answer_name1.setText(latestQstn1.askerNickname + "向您请问:");
                }
                if (latestQstn1.content != null) {
                    tv_answer_content1.setText(latestQstn1.content);
                }

                ll_answer_item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GsbApplication.getUserId_2() != null) {
                            Intent intent = new Intent("com.calmerio.ui.AnswerActivity");
                            intent.putExtra("latestQstn", latestQstn1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                            intent.putExtra("isLogin", true);
                            startActivity(intent);
                        }
                    }
                });
            }

            // fill index 2
            final LatestQstnBean.LatestQstn latestQstn2 = latestQstns.get(0);
            latestQstns.remove(0);
            if (latestQstn2 != null) {
                if (latestQstn2.askerFaceUrl != null) {
                    loader.downloadImage(latestQstn2.askerFaceUrl, false, new AsyncImageLoader.ImageCallback() {//头像设置
                        @Override
                        public void onImageLoaded(Bitmap image, String tag) {
                            if (image != null) {
                                iv_answer_head2.setImageBitmap(image);
                            } else {
                                iv_answer_head2.setImageResource(R.drawable.head_round);
                            }
                        }
                    });
                }
                if (latestQstn2.askerNickname != null) {
                    tv_answer_name2.setText(latestQstn2.askerNickname + "向您请问:");
                }
                if (latestQstn2.content != null) {
                    tv_answer_content2.setText(latestQstn2.content);
                }
                ll_answer_item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GsbApplication.getUserId_2() != null) {
                            Intent intent = new Intent("com.calmerio.ui.AnswerActivity");
                            intent.putExtra("latestQstn", latestQstn2);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                            intent.putExtra("isLogin", true);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    class GetLatestQstnListThread extends Thread {
        public void run() {
            // Each outcome becomes a message code: -200 for no response, 1 for a successful but
            // empty page, 200 after questions were appended, and otherwise the server's state.
            LatestQstnBean latestQstnBean = HttpsUtils.getLatestQstnList(p, pageSize);
            if (latestQstnBean == null) {
                handler.sendEmptyMessage(-200);
            } else if (latestQstnBean.state == 200) {
                if (latestQstnBean.qstnList == null
                        || latestQstnBean.qstnList.size() == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    // The list is appended to before 200 is posted, so next() sees the new entries
                    // when the handler runs.
                    latestQstns.addAll(latestQstnBean.qstnList);
                    handler.sendEmptyMessage(200);
                }
            } else {
                handler.sendEmptyMessage(latestQstnBean.state);
            }
        }
    }

    /**
     * The no-argument constructor runs during fragment creation on the main thread, so messages
     * arrive on the main looper where views and toasts may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            loadDialog.dismiss();
            // Only 200 refills the slots; every other code, including 1 for an empty page and -200
            // for no response, only shows the text RequestCoedeUtil gives for it.
            if (msg.what == 200) {
                next();
            } else {
                Toast.makeText(getActivity(), RequestCoedeUtil
                        .getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
