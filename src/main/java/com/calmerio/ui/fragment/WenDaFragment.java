/*
 * Shows a two-page question area: a ViewPager holding a HotQuestionFragment and an AnswerFragment,
 * two tab labels that jump to those pages, and a title icon that opens a search screen. Whichever
 * way a page is chosen, by tab or by swipe, onPageSelected redraws the tab underlines and text
 * colors, so the tabs and the pager stay in step. Views are found through the activity rather than
 * the fragment's own view, which is why setup waits for onActivityCreated, when the inflated
 * layout is already attached.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class WenDaFragment extends BaseFragment {
    private ViewPager vp_wenda;
    /**
     * List the pager's adapter is built from; it is refilled on each init call.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wenda, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        vp_wenda = (ViewPager) getActivity().findViewById(R.id.vp_wenda);
        // Order sets page indexes: HotQuestionFragment is page 0 and AnswerFragment is page 1. The
        // tab clicks and onPageSelected below rely on this order. A recreated view starts the list
        // again; the child fragment manager gives back the pages it already holds.
        fragments.clear();
        fragments.add(new HotQuestionFragment());
        fragments.add(new AnswerFragment());
        // The child fragment manager is used because the pages live inside this fragment and so
        // follow its lifecycle.
        vp_wenda.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments));
        getActivity().findViewById(R.id.tv_wenda_tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the page is changed here; the tab look is updated by onPageSelected, which
                // the pager calls when the selection moves.
                vp_wenda.setCurrentItem(0);
            }
        });
        getActivity().findViewById(R.id.tv_wenda_tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp_wenda.setCurrentItem(1);
            }
        });

        getActivity().findViewById(R.id.iv_title_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is started by an implicit action string rather than a class, so some
                // activity must declare that action for the start to resolve.
                Intent intent = new Intent("com.calmerio.ui.SearchActivity");
                startActivity(intent);
            }
        });
        // This listener replaces any set earlier; it only reacts to selection changes, so the tabs
        // for the first page shown keep their look from the layout.
        vp_wenda.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 shows the first underline, hides the second, and gives tab1 #eb413d
                // and tab2 #999999; position 1 mirrors that; any other position changes nothing.
                if (position == 0) {
                    getActivity().findViewById(R.id.tv_wenda_line1).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.tv_wenda_line2).setVisibility(View.GONE);
                    ((TextView) (getActivity().findViewById(R.id.tv_wenda_tab1))).setTextColor(Color.parseColor("#eb413d"));
                    ((TextView) (getActivity().findViewById(R.id.tv_wenda_tab2))).setTextColor(Color.parseColor("#999999"));
                } else if (position == 1) {
                    getActivity().findViewById(R.id.tv_wenda_line1).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.tv_wenda_line2).setVisibility(View.VISIBLE);
                    ((TextView) (getActivity().findViewById(R.id.tv_wenda_tab2))).setTextColor(Color.parseColor("#eb413d"));
                    ((TextView) (getActivity().findViewById(R.id.tv_wenda_tab1))).setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
