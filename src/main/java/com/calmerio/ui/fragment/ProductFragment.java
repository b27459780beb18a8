/*
 * Hosts three product pages in a ViewPager and drives it from three tab views and a title icon
 * that live in the activity layout. onCreateView only inflates. onActivityCreated then finds the
 * pager and wires everything up, because every lookup goes through getActivity().findViewById. Tab
 * clicks only move the pager; the page-change listener restyles the tabs and calls refresh on the
 * newly selected page fragment. The page fragments are created once per fragment instance and
 * reused when the view is rebuilt.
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

public class ProductFragment extends BaseFragment {
    /**
     * Filled by the first init. A recreated view keeps these pages, which the child fragment
     * manager holds with their state.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Found in the activity's view tree rather than in this fragment's view, so the id must be
     * unique across the activity layout.
     */
    private ViewPager viewPager;
    /**
     * Kept alongside the list so onPageSelected can call refresh on the page it selects.
     */
    private XinTuoBaoFragment tuoBaoFragment;
    private DingCunBaoFragment dingCunBaoFragment;
    private JingZhiBaoFragment jingZhiBaoFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run first, because init dereferences viewPager right away.
        findView();
        init();
    }

    private void findView() {
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
    }

    private void init() {
        // Page order fixes the tab mapping: position 0 is dingCunBaoFragment, 1 is tuoBaoFragment
        // and 2 is jingZhiBaoFragment, matching tv_tab1, tv_tab2 and tv_tab3.
        if (fragments.isEmpty()) {
            tuoBaoFragment = new XinTuoBaoFragment();
            jingZhiBaoFragment = new JingZhiBaoFragment();
            dingCunBaoFragment = new DingCunBaoFragment();
            fragments.add(dingCunBaoFragment);
            fragments.add(tuoBaoFragment);
            fragments.add(jingZhiBaoFragment);
        }
        // A new adapter is set on every init, backed by the child fragment manager so that the
        // pages belong to this fragment.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments));

        // Each tab click only sets the pager's current item; any restyling of the tabs happens in
        // onPageSelected.
        getActivity().findViewById(R.id.tv_tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        getActivity().findViewById(R.id.tv_tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        getActivity().findViewById(R.id.tv_tab3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // setOnPageChangeListener holds one listener, so this replaces any listener set by an
        // earlier init.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch gives the selected tab red text and the others white text. The two
                // end tabs switch between drawable backgrounds, while the middle tab uses a plain
                // color: white when selected, red otherwise.
                if (position == 0) {
                    ((TextView) getActivity().findViewById(R.id.tv_tab1)).setTextColor(Color.parseColor("#eb413d"));
                    getActivity().findViewById(R.id.tv_tab1).setBackgroundResource(R.drawable.register_tab_sel_shape);
                    ((TextView) getActivity().findViewById(R.id.tv_tab3)).setTextColor(Color.parseColor("#ffffff"));
                    getActivity().findViewById(R.id.tv_tab3).setBackgroundResource(R.drawable.login_tab_shape);
                    ((TextView) getActivity().findViewById(R.id.tv_tab2)).setTextColor(Color.parseColor("#ffffff"));
                    getActivity().findViewById(R.id.tv_tab2).setBackgroundColor(Color.parseColor("#eb413d"));
                    // refresh is called each time this page becomes selected, not only the first
                    // time it is shown.
                    dingCunBaoFragment.refresh();
                } else if (position == 1) {
                    ((TextView) getActivity().findViewById(R.id.tv_tab2)).setTextColor(Color.parseColor("#eb413d"));
                    getActivity().findViewById(R.id.tv_tab2).setBackgroundColor(Color.parseColor("#ffffff"));
                    ((TextView) getActivity().findViewById(R.id.tv_tab1)).setTextColor(Color.parseColor("#ffffff"));
                    getActivity().findViewById(R.id.tv_tab1).setBackgroundResource(R.drawable.register_tab_shape);
                    ((TextView) getActivity().findViewById(R.id.tv_tab3)).setTextColor(Color.parseColor("#ffffff"));
                    getActivity().findViewById(R.id.tv_tab3).setBackgroundResource(R.drawable.login_tab_shape);
                    tuoBaoFragment.refresh();
                } else if (position == 2) {
                    ((TextView) getActivity().findViewById(R.id.tv_tab3)).setTextColor(Color.parseColor("#eb413d"));
                    getActivity().findViewById(R.id.tv_tab3).setBackgroundResource(R.drawable.login_tab_sel_shape);
                    ((TextView) getActivity().findViewById(R.id.tv_tab1)).setTextColor(Color.parseColor("#ffffff"));
                    getActivity().findViewById(R.id.tv_tab1).setBackgroundResource(R.drawable.register_tab_shape);
                    ((TextView) getActivity().findViewById(R.id.tv_tab2)).setTextColor(Color.parseColor("#ffffff"));
                    getActivity().findViewById(R.id.tv_tab2).setBackgroundColor(Color.parseColor("#eb413d"));
                    jingZhiBaoFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The title icon starts the same action string as the common-problem row in MoreFragment.
        getActivity().findViewById(R.id.iv_title_product_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.calmerio.ui.CommonProblemActivity");
                startActivity(intent);
            }
        });

    }

}
