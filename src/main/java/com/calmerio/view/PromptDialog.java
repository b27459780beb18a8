/*
 * A dialog built from the dialog_prompt layout with an optional title, message, cancel button and
 * confirm button. Builder.create shows or hides each part depending on which values and listeners
 * were given. Button taps are forwarded to the caller's DialogInterface listeners along with the
 * dialog itself.
 */
package com.calmerio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerio.R;

public class PromptDialog extends Dialog {
	/**
	 * The theme is passed straight to Dialog. The one-argument constructor passes 0, which makes
	 * Dialog use the context's default dialog theme.
	 */
	public PromptDialog(Context context, int theme) {
		super(context, theme);
	}

	public PromptDialog(Context context) {
		super(context, 0);
	}
	
	public static class Builder {
		
		private Context context;
		private DialogInterface.OnClickListener cancelClickListener;
		private DialogInterface.OnClickListener defineClickListener;
		private String content;
		private String title;
		
		/**
		 * Leaves content and title null, so create keeps whatever text the layout itself supplies
		 * for both.
		 */
		public Builder(Context context, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnClickListener defineClickListener){
			this.context = context;
			this.cancelClickListener = cancelClickListener;
			this.defineClickListener = defineClickListener;
		}

		public Builder(Context context, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnClickListener defineClickListener, String content, String title){
			this.context = context;
			this.content = content;
			this.title = title;
			this.cancelClickListener = cancelClickListener;
			this.defineClickListener = defineClickListener;
		}

		/**
		 * Builds a fresh dialog on each call with the Dialog style. The same Builder can therefore
		 * create several independent dialogs.
		 */
		public PromptDialog create(){
			final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final PromptDialog dialog = new PromptDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_prompt, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A null listener hides the whole cancel container, not just its text.
			if(cancelClickListener == null){
				layout.findViewById(R.id.rl_cancel).setVisibility(View.GONE);
			}else {
				View tv_cancel  = layout.findViewById(R.id.tv_cancel);
				tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is not dismissed here. The caller's listener must dismiss it
						// if the tap should close it.
						cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			if(defineClickListener == null){
				layout.findViewById(R.id.rl_define).setVisibility(View.GONE);
			}else {
				View tv_define  = layout.findViewById(R.id.tv_define);
				tv_define.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Reports BUTTON_POSITIVE, so a single listener shared by both buttons can
						// tell them apart by the which argument.
						defineClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// The message view is made visible only when content is given. With no content, the
			// view keeps the visibility the layout gives it.
			if(content != null){
				TextView tv_content  = (TextView) layout.findViewById(R.id.tv_content);
				tv_content.setText(content);
				tv_content.setVisibility(View.VISIBLE);
			}
			if(title != null){
				TextView tv_title  = (TextView) layout.findViewById(R.id.tv_title);
				tv_title.setText(title);
			}
			dialog.setContentView(layout);
			return dialog;
		}

	}
	
}
