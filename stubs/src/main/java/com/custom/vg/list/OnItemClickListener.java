// Stand-in for the "CustomListView" tag-list library (com.custom.vg.list.OnItemClickListener), which
// is not served on Maven: told which item of a CustomListView was tapped.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
