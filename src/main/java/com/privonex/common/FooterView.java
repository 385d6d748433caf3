/*
 * A footer row for lists that sets its progress bar, text and button to match one of four status
 * codes. Construction inflates vegetable_refresh into this view, routes the inner button to the
 * same listener as the whole view, and starts in MORE. setStatus records the code that getStatus
 * later returns.
 */
package com.privonex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privonex.R;

public class FooterView extends LinearLayout{

	
	public static final int HIDE = 0;
	public static final int MORE = 1;
	public static final int LOADING = 2;
	public static final int BADNETWORK = 3;
	
	private ProgressBar progressBar;
	private TextView textView;
	private Button btn;
	private Context mContext;
	private int curStatus;
	private OnClickListener ml;
	
	public FooterView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public FooterView(Context context){
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.vegetable_refresh, this, true);
		setId(R.id.foot_view_layout);
		progressBar = (ProgressBar) findViewById(R.id.footer_loading);
		textView = (TextView) findViewById(R.id.footview_text);
		btn=(Button) findViewById(R.id.footview_button);
		// ml is read at click time, so a listener set later through setOnClickListener also
		// handles button taps.
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ml!=null){
					ml.onClick(v);
				}
			}
		});
		setStatus(FooterView.MORE);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l){
		this.ml = l;
		super.setOnClickListener(ml);
	}
	
	public void setStatus(int status){
		curStatus=status;
		switch (status) {
		// HIDE only hides the whole view and leaves the children as the previous status set them.
		case HIDE:
			setVisibility(View.GONE);
			break;
		case MORE:
			Log.d("rr",
					"----------------------------------------MORE");
			progressBar.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			// INVISIBLE rather than GONE, so the text still takes up its space while the label
			// stays hidden.
			textView.setVisibility(View.INVISIBLE);
			textView.setText("加载更多");
			setVisibility(View.VISIBLE);
			break;
		case LOADING:
			Log.d("rr",
					"----------------------------------------LOADING");
			progressBar.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("正在加载…");
			setVisibility(View.VISIBLE);
			break;
		case BADNETWORK:	
			progressBar.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("加载完成");
			setVisibility(View.VISIBLE);
			break;
		// An unknown code is still stored in curStatus but changes no view.
		default:
			break;
		}
	}
	
	public int getStatus(){
		return curStatus;
	}
}
