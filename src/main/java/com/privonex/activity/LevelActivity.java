/*
 * Shows a full-width explanatory image under a header whose title is set in code, and closes when
 * the header's back area is tapped. The image is sized by hand from the screen width so that its
 * height follows a fixed ratio.
 */
package com.privonex.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;

public class LevelActivity extends BaseActivity {
	private RelativeLayout level_back;
	private ImageView img_djsm; //等级说明
	private TextView level_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);
		System.gc();
		level_title = (TextView)findViewById(R.id.ym_top_title);
		img_djsm = (ImageView) findViewById(R.id.img_djsm);
		Drawable bg = getResources().getDrawable(R.drawable.djsm);
		img_djsm.setBackgroundDrawable(bg);
		WindowManager wm = (WindowManager) getBaseContext().getSystemService( Context.WINDOW_SERVICE);  
        int widths = wm.getDefaultDisplay().getWidth();
        img_djsm.getLayoutParams().width= widths;
        // Height keeps a 1785:640 ratio to width using integer arithmetic; on a 1080-pixel-wide
        // screen, 1080*1785 = 1927800, and dividing by 640 gives 3012.
        img_djsm.getLayoutParams().height= widths * 1785 /640;
		level_title.setText("等级说明");
		level_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		level_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LevelActivity.this.finish();
			}
		});
	}

	
}
