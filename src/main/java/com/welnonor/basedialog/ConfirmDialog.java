/*
 * A modal confirmation dialog with an optional title, a message, and confirm and cancel buttons.
 * Each constructor stores its arguments and calls initview. initview inflates the layout, hides
 * the title row when no title is given, applies the chosen text alignment, sets the button labels
 * and sizes the window to 80% of the screen width. Button clicks go through one inner listener
 * that dispatches by view id to the ClickListenerInterface supplied with setClicklistener.
 * onlyconfirm and onlycancle hide one of the two buttons after construction.
 */
package com.welnonor.basedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.main.R;

public class ConfirmDialog extends Dialog {

	private Context context;
	private TextView confirm_dialog_title_text,confirm_dialog_sure_text,confirm_dialog_cancle_text,confirm_dialog_text;
	private LinearLayout confirm_dialog_title,confirm_dialog_sure,confirm_dialog_cancle;
	private String title;
	private String confirmButtonText,cacelButtonText;
	public static final int TEXTLEFT=1;
	public static final int TEXTRIGHT=2;
	/**
	 * Only TEXTLEFT or TEXTRIGHT change the alignment; constructors without a gravity argument
	 * leave it at 0, so the layout's own alignment is kept.
	 */
	private int gravity;
	
	private String text;
	
    private ClickListenerInterface clickListenerInterface;

    public ConfirmDialog(Context context,String text) {
		super(context,R.style.dialog);
		this.context=context;
		this.text=text;
		initview();
	}

	public ConfirmDialog(Context context, String title,
			String text, String confirmButtonText, String cacelButtonText) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.text=text;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
		initview();
	}	
	
	public ConfirmDialog(Context context, String title,
			String text) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.text=text;
		initview();
	}
	
	/**
	 * 
	 * @param context
	 * @param title 标题
	 * @param text 内容
	 * @param gravity 内容对齐方式
	 */
	public ConfirmDialog(Context context, String title,
			String text,int gravity) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.text=text;
		this.gravity = gravity;
		initview();
	}	
	
	public ConfirmDialog(Context context,
			String text, String confirmButtonText, String cacelButtonText) {
		super(context, R.style.dialog);
		this.context = context;
		this.text=text;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
		initview();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initview(){
		setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);  
		setContentView(view);  
		setTitle(null);

		confirm_dialog_title=(LinearLayout) view.findViewById(R.id.confirm_dialog_title);
		confirm_dialog_title_text=(TextView) view.findViewById(R.id.confirm_dialog_title_text);
		confirm_dialog_sure=(LinearLayout) view.findViewById(R.id.confirm_dialog_sure);
		confirm_dialog_cancle=(LinearLayout) view.findViewById(R.id.confirm_dialog_cancle);
		confirm_dialog_sure_text=(TextView) view.findViewById(R.id.confirm_dialog_sure_text);
		confirm_dialog_cancle_text=(TextView) view.findViewById(R.id.confirm_dialog_cancle_text);
		confirm_dialog_text=(TextView) view.findViewById(R.id.confirm_dialog_text);
		// A null or empty title hides the whole title row, not just its text.
		if(title!=null&&!"".equals(title)){
			confirm_dialog_title_text.setText(title);
		}else{
			confirm_dialog_title.setVisibility(View.GONE);
		}
		
		if(gravity==TEXTLEFT){//左对齐方式
			confirm_dialog_text.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		}
		
		if(gravity==TEXTRIGHT){//右对齐方式
			confirm_dialog_text.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		}
		
		confirm_dialog_text.setText(text);
		// Labels are replaced only when at least one is non-empty, and then both are set together,
		// so passing only one gives the other label null text. With neither, the layout's default
		// labels stay.
		if((confirmButtonText!=null&&!"".equals(confirmButtonText))||(cacelButtonText!=null&&!"".equals(cacelButtonText))){
			confirm_dialog_sure_text.setText(confirmButtonText);
			confirm_dialog_cancle_text.setText(cacelButtonText);
		}
		confirm_dialog_sure.setOnClickListener(new clickListener());
		confirm_dialog_cancle.setOnClickListener(new clickListener());
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用  
		// Width is 80% of the screen width truncated to an int, so 1080 px gives 864 px; the
		// window height is left unchanged.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8  
		dialogWindow.setAttributes(lp);
	
	}
	
	/**
	 * Passing true hides the cancel button so only confirm remains; false shows it again.
	 */
	public void onlyconfirm(boolean b){
		if(b){
			confirm_dialog_cancle.setVisibility(View.GONE);
		}else{
			confirm_dialog_cancle.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void onlycancle(boolean b){
		if(b){
			confirm_dialog_sure.setVisibility(View.GONE);
		}else{
			confirm_dialog_sure.setVisibility(View.VISIBLE);
		}
		
	}
	
	private class clickListener implements android.view.View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Dispatch is by the clicked view's id, matching the two button layouts registered in
			// initview. setClicklistener must be called before either button is clicked, since the
			// interface is used without a null check.
			int id=v.getId();
			switch(id){
			case R.id.confirm_dialog_sure:
				clickListenerInterface.doConfirm();
				break;
			case R.id.confirm_dialog_cancle:
				clickListenerInterface.doCancel();
				break;
			default:
				break;
			}
			
		}
		
	}
	
	public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface=clickListenerInterface;
    }
	
    public interface ClickListenerInterface {
        public void doConfirm();
        public void doCancel();
    }	
}
