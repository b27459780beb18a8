/*
 * Keeps badge views in the order they were added and shows, hides, increments or decrements the
 * one at a given position.
 */
package com.viewpagerindicator;

import android.content.Context;

import java.util.ArrayList;

public class BadgeViewManager {

    private ArrayList<BadgeView> mBadges = new ArrayList<BadgeView>();
    private Context mContext;

    public BadgeViewManager(Context context) {
        mContext = context;
    }

    public void addBadge(BadgeView badgeView){
        mBadges.add(badgeView);
    }

    /**
     * The index must be below the number of added badges, or ArrayList.get throws
     * IndexOutOfBoundsException; the same holds for the methods below.
     */
    public void showBadgeView(int index){
        BadgeView badgeView = mBadges.get(index);
        badgeView.show();
    }

    public void hideBadgeView(int index){
        BadgeView badgeView = mBadges.get(index);
        badgeView.hide();
    }

    public void incrementBadgeView(int index, int num){
        BadgeView badgeView = mBadges.get(index);
        badgeView.increment(num);
    }

    public void decrementBadgeView(int index, int num){
        BadgeView badgeView = mBadges.get(index);
        badgeView.decrement(num);
    }
}
