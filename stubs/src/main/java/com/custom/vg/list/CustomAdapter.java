// Stand-in for the "CustomListView" tag-list library (com.custom.vg.list.CustomAdapter), which is
// not served on Maven: the adapter a CustomListView shows.
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
