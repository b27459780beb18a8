/*
 * An empty swipe-back screen with no behavior of its own.
 */
package com.calmerio.ui;

import com.calmerio.base.SwipeBackActivity;

public class QuestionDetail extends SwipeBackActivity {

}
