/*
 * Shows the signed-in user's profile screen from values in the "loginFile" preferences (nickName,
 * iconPath, webName, token) and sends taps on its rows to other screens. Changing the avatar is a
 * chain: a popup chooses camera or gallery, onActivityResult passes the image to a 1:1 cropper,
 * and the cropped bitmap is written to a file and posted to the server, whose reply replaces the
 * stored icon path. Changing the nickname opens a dialog whose confirmed text is posted, then
 * shown and stored on success. The back key must be pressed twice within three seconds to exit the
 * app.
 */
package com.privonex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.MyApplication;
import com.privonex.common.SelectPicPopupWindow;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class PersionInfoActivity extends BaseActivity {
   private TextView info_edname;
   private RelativeLayout infi_install, info_myphone, info_mysale, info_mysc,
			info_mysz;
   private ImageButton info_btn_imgname;
   private ImageView info_imgphoto;
   private SharedPreferences sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation);

	}

	/**
	 * Views are looked up and listeners attached here rather than in onCreate, so this runs every
	 * time the screen becomes visible, refreshing nickname and avatar from preferences after
	 * returning from another screen.
	 */
	protected void onStart() {
		super.onStart();
		initView();
		initEven();
	}

	private void initEven() {
		// Passing this as the listener requires the activity to be a View.OnClickListener, which
		// must come from BaseActivity; onClick below dispatches on the view id.
		infi_install.setOnClickListener(this);
		info_myphone.setOnClickListener(this);
		info_mysale.setOnClickListener(this);
		info_mysc.setOnClickListener(this);
		info_mysz.setOnClickListener(this);
		info_btn_imgname.setOnClickListener(this);
		info_imgphoto.setOnClickListener(this);
	}

	private void initView() {

		// Missing keys come back as null, so a user with no stored nickName gets null text and no
		// icon path is passed to BitMap.LoadPic.
		sp=getSharedPreferences("loginFile", MODE_PRIVATE);
		infi_install=(RelativeLayout) findViewById(R.id.info_sz);
		info_myphone=(RelativeLayout) findViewById(R.id.info_myphone);
		info_mysale=(RelativeLayout) findViewById(R.id.info_mysale);
		info_mysc=(RelativeLayout) findViewById(R.id.info_mysc);
		info_mysz=(RelativeLayout) findViewById(R.id.info_mysz);
		info_edname=(TextView) findViewById(R.id.info_edname);
		info_edname.setText(sp.getString("nickName", null));
		info_btn_imgname=(ImageButton) findViewById(R.id.info_btn_imgname);
		info_imgphoto=(ImageView) findViewById(R.id.info_imgphoto);
		BitMap.LoadPic(sp.getString("iconPath", null), info_imgphoto);
	  
	}

	/**
	 * Ids not listed fall to default and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_sz:
			Intent intent=new Intent(PersionInfoActivity.this,IF_InstallActivity.class);
			startActivity(intent);
			break;
		case R.id.info_imgphoto:
			//修改头像
			repairImg();
			
			break;
		case R.id.info_btn_imgname:
			//修改昵称
			repairName();
			break;
		case R.id.info_myphone:
			Intent phone=new Intent(PersionInfoActivity.this,ShopAddressActivity.class);
			startActivity(phone);
			break;
		case R.id.info_mysale:
			//我的优惠卷
			Intent sale=new Intent(PersionInfoActivity.this,MyCouponsActivity.class);
			startActivity(sale);
			break;
		case R.id.info_mysc:
			startActivity(new Intent(PersionInfoActivity.this,MyCollectionActivity.class));
			break;
		case R.id.info_mysz:
			//修改密码
			Intent mysz=new Intent(PersionInfoActivity.this,ChangePwdActivity.class);
			startActivity(mysz);
			break;
		default:
			break;
		}

	}
   /**
    * Shared by both upload methods; each sets it just before posting.
    */
   private String url;
   /**
    * Posts the image file with webName and token as a multipart request; if the file cannot be
    * opened, the trace is printed and the request still goes out without a file part.
    */
   private void saveImagToService(File file,final Bitmap photo) {
		url="https://www.shop.example/user/mod/icon";
		RequestParams params=new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The callbacks run after the reply; only onSuccess adds behaviour, while the other
		// overrides just call super.
		RequstClient.post(url, params, new LoadResponseLoginouthandler(PersionInfoActivity.this, new LoadDatahandler(PersionInfoActivity.this){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				  try {  
					  JSONObject jsonObject=new JSONObject(data);
					  boolean status=jsonObject.getBoolean("success");
					  // The new bitmap is shown only when the JSON "success" flag is true; a false
					  // flag or a reply that fails to parse both end in the same failure toast.
					  if(status){
						  info_imgphoto.setImageBitmap(photo);
						  String msg=jsonObject.getString("msg");
						  // The reply's msg is kept as the new icon path, and commit writes it at
						  // once so the next initView loads the new picture.
						  sp.edit().putString("iconPath", msg).commit();
						  showShort(PersionInfoActivity.this, "修改图片成功");
					  }else{
						  showShort(PersionInfoActivity.this, "保存失败");
					  }
				  } catch (Exception e) {
					 e.getMessage();
					 showShort(PersionInfoActivity.this, "保存失败");
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
		  
	}
	 //修改昵称
     private void repairName() {
		// The dialog is shown before its buttons are found and wired, all from the one inflated
		// view.
		final Dialog dialog=new Dialog(this,R.style.CustomProgressDialog);
		LayoutInflater inflater=LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.dialog_modname, null);
		dialog.setContentView(view);
		    dialog.show();
	    final EditText text=(EditText) view.findViewById(R.id.edit_edit);
		Button dialog_btnno=(Button) view.findViewById(R.id.dhm_btnno);
		Button dialog_btnok=(Button) view.findViewById(R.id.dhm_btnok);
		dialog_btnno.setText("取消");
		dialog_btnok.setText("确定");
		TextView dialog_text=(TextView) view.findViewById(R.id.text_text);
		dialog_text.setText("修改昵称");
		dialog_btnno.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});
		//保存昵称
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected; the trimmed text is what gets sent, and the
				// dialog closes only once a request has started.
				if(!text.getText().toString().trim().equals("")){
					saveNameToService(text.getText().toString().trim());
					dialog.dismiss();
				}else{
					showShort(PersionInfoActivity.this, "输入内容不能为空");
				}
			}
		});
	}
     /**
      * The name shown and the stored nickName change only after the server confirms; on any
      * failure both keep the old value.
      */
     protected void saveNameToService(final String name) {
		url="https://www.shop.example/user/mod/nickname";
		RequestParams params=new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("nickname", name);
		
		RequstClient.post(url, params, new LoadResponseLoginouthandler(PersionInfoActivity.this, new LoadDatahandler(PersionInfoActivity.this){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				  try {  
					  JSONObject jsonObject=new JSONObject(data);
					  boolean status=jsonObject.getBoolean("success");
					  if(status){
						  info_edname.setText(name);
						  sp.edit().putString("nickName", name).commit();
					  }else{
						  showShort(PersionInfoActivity.this, "修改失败");
					  }
				  } catch (Exception e) {
					 e.getMessage();
					 showShort(PersionInfoActivity.this, "修改失败");
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
		
	}
   /**
    * Starting at 0 means the first back press is always more than 3000 ms after it, so it only
    * shows the toast.
    */
   private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Example: a press at 10000 ms shows the toast and stores 10000; a press at 12000 gives
		 // 2000, not over 3000, so the app exits, while one at 14000 gives 4000 and shows the
		 // toast again. Returning true stops the default back handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		    	if((System.currentTimeMillis()-exitTime) > 3000){  
		             Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
		             exitTime = System.currentTimeMillis();   
		        } else {
		              MyApplication.getInstance().exit();
		        }
		        return true;   
		      }   
		      return super.onKeyDown(keyCode, event);
	}
    
    private SelectPicPopupWindow menuWindow; 
    /**
     * The three request codes tell camera, gallery and crop results apart in onActivityResult; the
     * camera writes its photo under this name in external storage.
     */
    private  final static String PHOTO_FILE_NAME ="temp_photo.jpg";
    private  final static int PHOTO_REQUEST_CAREMA =1;
    private  final static int PHOTO_REQUEST_GALLERY =2;
	private  final static int PHOTO_REQUEST_CUT =3;
    private File tempFile;
	//修改头像
    private void repairImg() {
		//实例化SelectPicPopupWindow 
        menuWindow = new SelectPicPopupWindow(PersionInfoActivity.this, itemsOnClick); 
		//显示窗口
        menuWindow.showAtLocation(this.findViewById(R.id.uploadPictureLayout), 
					Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	       
	}
    //为弹出窗口实现监听类
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		// The popup closes first for any tapped id; only the two photo buttons go on to start an
		// image source.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				camera();
				break;
			case R.id.btn_pick_photo:
				gallery();
				break;
			default:
				break;
			}
		}
	   
	   
   };
   //从相册中取图片
 		public  void gallery(){
 			Intent intent=new Intent(Intent.ACTION_PICK);
 			intent.setType("image/*");
 			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
 		}
 		//启动相机拍照
 		public  void camera(){
 			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

 			// The camera writes the full image to tempFile only when storage is mounted; otherwise
 			// no output location is given.
 			if (hasSdcard()) {   
 			   tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);   
 			   Uri uri=Uri.fromFile(tempFile);
 			   intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
 			}     

 			startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
 		}

 		
 		
 		//裁剪图片  
 		private void crop(Uri uri){
 		    // Asks for a square 350 by 350 crop; return-data true makes the cropper send the
 		    // bitmap back in the "data" extra, which the crop branch of onActivityResult reads.
 		    Intent intent=new Intent("com.android.camera.action.CROP");
 		    intent.setDataAndType(uri, "image/*");
 		    
 			intent.putExtra("crop", "true");
 			//设置宽高比例
 			intent.putExtra("aspectX", 1);
 			intent.putExtra("aspectY", 1);
 			//设置裁剪图片宽高
 			intent.putExtra("outputX", 350);
 			intent.putExtra("outputY", 350);
 			//设置输出格式
 			intent.putExtra("outputFormat", "JPEG");
 			intent.putExtra("noFaceDetection", true);
 			intent.putExtra("return-data", true);
 			startActivityForResult(intent, PHOTO_REQUEST_CUT);
 		}
 		/**
 		 *判断sdcard卡是否存在 
 		 */
 		private  boolean hasSdcard(){
 			
 			// Only the mounted state counts as available storage; any other state returns false.
 			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
 			{
 				return true;
 			}else{
 				
 				return false;
 				
 			}
 		}
 		/**
 		 * Hold the file most recently written from a cropped bitmap.
 		 */
 		private File file,file0;
 		@Override
 		protected void onActivityResult(int requestCode, int resultCode, Intent data){
 			   Log.d("ff", ".............................");
 				// A gallery result is checked only for a missing data intent, which returns before
 				// the super call; otherwise the picked image's uri goes straight to the cropper.
 				if (requestCode==PHOTO_REQUEST_GALLERY) {  
 					if(data==null){
 						
 						return;
 				}
 					if (data != null) {
 						// 得到图片的路径
 						Uri uri = data.getData();
 						Log.d("ff", "uri...:"+uri.toString());
 						crop(uri);
 					}
 				}else if (requestCode==PHOTO_REQUEST_CAREMA && resultCode==RESULT_OK) {
 					if (hasSdcard()) {
 					
 					  crop(Uri.fromFile(tempFile));
 					}else{
 						
 						Toast.makeText(PersionInfoActivity.this,"未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
 					}
 				}else if(requestCode==PHOTO_REQUEST_CUT){
 					if(data!=null){
 					   Bitmap bitmap=data.getParcelableExtra("data");
 					   
 					   if(bitmap==null){
 						   return;
 					   }
 					   file=BitMap.bitmapToFile(bitmap,getFilesDir()+"/img0.png");
 					   file0=file;
 					   saveImagToService(file,bitmap);
 					   // Logs size in KB by integer division: a 350 by 350 bitmap at 4 bytes per
 					   // pixel has 1400 row bytes, so 350 times 1400 is 490000, which over 1024
 					   // gives 478.
 					   Log.d("ee", "图片大小："+(bitmap.getHeight()*bitmap.getRowBytes()/1024));
 				}
 				// tempFile is deleted after every crop result; if it was never set, as after a
 				// gallery pick with no earlier camera use, the resulting exception is caught here.
 				try {
 					tempFile.delete();
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 				
 				}
 				
 				// Reached by every result except the two early returns.
 				super.onActivityResult(requestCode, resultCode, data);
 			}
     
     
}
