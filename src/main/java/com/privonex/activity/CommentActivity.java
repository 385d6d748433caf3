/*
 * Collects a customer's review of one order and posts it to the server. onCreate binds the views,
 * wires the listeners, then requests the order details, which fill the header views and the fields
 * later forwarded to the success screen. Tapping a photo slot records which slot was chosen and
 * opens a popup; camera or gallery results go through the system crop screen, and onActivityResult
 * stores the cropped bitmap as a file for that slot. submitComment reads the grade, three star
 * scores, text and any stored files, picks an endpoint by whether photos exist, and on success
 * opens CommentSuccessActivity.
 */
package com.privonex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.SelectPicPopupWindow;
import com.privonex.common.SetLevel;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.MyImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on this screen's views all land in the onClick override, because initEvent registers this
 * activity itself as their listener.
 */
public class CommentActivity extends BaseActivity{

	private RelativeLayout back;
	private TextView title;

	/**
	 * Read once in initView; its "branchId" extra is sent with both requests and its "techLevel"
	 * extra is forwarded and used for the level badge.
	 */
	private Intent intent;// 接受意图对象
	/**
	 * Holds "webName" and "token" from the "loginFile" preferences, which are sent with every
	 * request here; a missing key is sent as null.
	 */
	private SharedPreferences sp;
	
//	控件
	private TextView comment_branchid;
	private TextView comment_creartime;
	private ImageView comment_img;
	private TextView comment_orderAmount;
	private TextView comment_techname;
	private TextView comment_prodNames;
	private TextView comment_textnum;
	private EditText comment_comment;
	private TextView comment_text1;
	private TextView comment_text2;
	private TextView comment_text3;
	private RatingBar comment_bar1;
	private RatingBar comment_bar2;
	private RatingBar comment_bar3;
	private Button comment_button;
	private ImageView comment_dj;
	private LinearLayout haoping;
	private LinearLayout zhongping;
	private LinearLayout chaping;
	private ImageView comment_hao;
	private ImageView comment_zhong;
	private ImageView comment_cha;
	
	/**
	 * Maximum comment length in characters that the text watcher enforces and counts down from.
	 */
	private int num=50;
	/**
	 * Overall grade sent as "evaluaction": 1, 0 or -1 as set by the three grade layouts in
	 * onClick; it stays 1 if the user never touches them.
	 */
	private int check = 1;// 标记评价级别
	/**
	 * Stay 0 until the matching RatingBar reports a change, so an untouched bar is submitted as
	 * score 0.
	 */
	private int rating1=0,rating2=0,rating3=0;// 标记评分
	/**
	 * These order fields are filled only when getCommentInfo succeeds and are passed on to the
	 * success screen; until then they are null, or empty for prodInOrders.
	 */
	private String branchId;//订单号
	private String techName;//技师名字
	private String prodInOrders="";//服务项目
	private String orderAmount;//服务金额
	private String serverDate,serverTime;
	private String createTime;
	private String techIcon;
	/**
	 * Share data, set from "shareView" in getCommentInfo and overwritten by the submit response
	 * before being forwarded.
	 */
	private String imgPath ;//评论成功页分享图片地址
	private String linkUrl ;//评论成功页分享链接
	private String titlee;
	private String actImgPath;
	
//	上传凭证
	private MyImageView comment_img1;
	private MyImageView comment_img2;
	private MyImageView comment_img3;
	/**
	 * Cropped photos for slots 1 to 3, set in onActivityResult; a null entry means that slot has
	 * no photo, and all three null selects the no-photo endpoint.
	 */
	private File file0;
	private File file1;
	private File file2;
	/**
	 * Each is assigned the same File object as its matching file0..file2 field.
	 */
	private File file00;
	private File file01;
	private File file02;
	/**
	 * "1", "2" or "3" for the slot whose tap opened the popup; onActivityResult reads it when the
	 * crop result arrives, so it is null until a slot is tapped.
	 */
	private String picIndex;
	private Point mPoint = new Point(0, 0);
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		// initView must run first: initEvent attaches listeners to the views it finds, and
		// getCommentInfo reads sp and intent, which it sets.
		initView();
		initEvent();
		getCommentInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		comment_img.setOnClickListener(this);
		haoping.setOnClickListener(this);
		zhongping.setOnClickListener(this);
		chaping.setOnClickListener(this);
		comment_img1.setOnClickListener(this);
		// Records the measured size of the first photo slot in mPoint each time it is measured.
		comment_img1.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			@Override
			public void onMeasureSize(int width, int height) {
				mPoint.set(width,height);
			}
		});
		comment_img2.setOnClickListener(this);
		comment_img3.setOnClickListener(this);
		comment_button.setOnClickListener(this);
		
		comment_comment.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Remaining count shown to the user, e.g. 47 characters typed gives 3.
				int number=num-s.length();
				comment_textnum.setText("还可以输入"+number+"个字符");
				selectionStart = comment_comment.getSelectionStart();
				selectionEnd = comment_comment.getSelectionEnd();

				// When the text exceeds the limit, the character just before the cursor is deleted
				// and the cursor restored; setText fires this watcher again, which refreshes the
				// remaining count.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					comment_comment.setText(s);
					comment_comment.setSelection(tempSelection);
				}

			}
		});
//		评分监听
		comment_bar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The float rating is rounded, e.g. 2.5 becomes 3, which shows the middle label; 1
				// gets the low label and 4 or 5 the high one, while 0 only recolours the label.
				rating1 = Math.round(rating);
				Log.d("ee", rating1+"");
				comment_text1.setTextColor(Color.rgb(255, 102, 0));
				if (rating1==1) {
					comment_text1.setText("需努力");
				}
				if (rating1==2||rating1==3) {
					comment_text1.setText("一般般");
				}
				if (rating1==4||rating1==5) {
					comment_text1.setText("非常好");
				}
			}
		});
		
		// Same mapping for the second bar, whose value is submitted as the communication score.
		comment_bar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rating2 = Math.round(rating);
				comment_text2.setTextColor(Color.rgb(255, 102, 0));
				if (rating2==1) {
					comment_text2.setText("需努力");
				}
				if (rating2==2||rating2==3) {
					comment_text2.setText("一般般");
				}
				if (rating2==4||rating2==5) {
					comment_text2.setText("非常好");
				}
			}
		});
		
		// Same mapping for the third bar, whose value is submitted as the punctuality score.
		comment_bar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rating3 = Math.round(rating);
				comment_text3.setTextColor(Color.rgb(255, 102, 0));
				if (rating3==1) {
					comment_text3.setText("需努力");
				}
				if (rating3==2||rating3==3) {
					comment_text3.setText("一般般");
				}
				if (rating3==4||rating3==5) {
					comment_text3.setText("非常好");
				}
			}
		});
	}

	private void initView() {
		intent = getIntent();
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		back = (RelativeLayout) findViewById(R.id.ym_top_back);
		title = (TextView) findViewById(R.id.ym_top_title);
		title.setText("评价服务");
		
		comment_branchid = (TextView) findViewById(R.id.comment_branchid);
		comment_creartime = (TextView) findViewById(R.id.comment_creartime);
		comment_img = (ImageView) findViewById(R.id.comment_img);
		comment_orderAmount = (TextView) findViewById(R.id.comment_orderAm);
		comment_techname = (TextView) findViewById(R.id.comment_techname);
		comment_prodNames = (TextView) findViewById(R.id.comment_prodNames);
		comment_textnum = (TextView) findViewById(R.id.comment_textnum);
		comment_hao = (ImageView) findViewById(R.id.comment_hao);
		comment_zhong = (ImageView) findViewById(R.id.comment_zhong);
		comment_cha = (ImageView) findViewById(R.id.comment_cha);
		comment_dj = (ImageView) findViewById(R.id.comment_dj);
		
		comment_img1 = (MyImageView) findViewById(R.id.comment_img1);
		comment_img2 = (MyImageView) findViewById(R.id.comment_img2);
		comment_img3 = (MyImageView) findViewById(R.id.comment_img3);
		comment_comment = (EditText) findViewById(R.id.comment_comment);
		comment_text1 = (TextView) findViewById(R.id.comment_text1);
		comment_text2 = (TextView) findViewById(R.id.comment_text2);
		comment_text3 = (TextView) findViewById(R.id.comment_text3);
		comment_bar1 = (RatingBar) findViewById(R.id.comment_bar1);
		comment_bar2 = (RatingBar) findViewById(R.id.comment_bar2);
		comment_bar3 = (RatingBar) findViewById(R.id.comment_bar3);
		comment_button = (Button) findViewById(R.id.comment_button);
		haoping = (LinearLayout) findViewById(R.id.haoping);
		zhongping = (LinearLayout) findViewById(R.id.zhongping);
		chaping = (LinearLayout) findViewById(R.id.chaping);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The three grade layouts act like radio buttons: each sets check and gives only its own
		// icon the checked drawable.
		case R.id.haoping:
			check = 1;
			comment_hao.setBackgroundResource(R.drawable.ischeck);
			comment_zhong.setBackgroundResource(R.drawable.isnocheck);
			comment_cha.setBackgroundResource(R.drawable.isnocheck);
			break;
		case R.id.zhongping:
			check = 0;
			comment_hao.setBackgroundResource(R.drawable.isnocheck);
			comment_zhong.setBackgroundResource(R.drawable.ischeck);
			comment_cha.setBackgroundResource(R.drawable.isnocheck);
			break;
		case R.id.chaping:
			check = -1;
			comment_hao.setBackgroundResource(R.drawable.isnocheck);
			comment_zhong.setBackgroundResource(R.drawable.isnocheck);
			comment_cha.setBackgroundResource(R.drawable.ischeck);
			break;
		// Each photo slot records its index and then opens a fresh popup; itemsOnClick decides
		// between camera and gallery.
		case R.id.comment_img1:
			picIndex="1";
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(CommentActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(CommentActivity.this.findViewById(R.id.uploadPictureLayout), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.comment_img2:
			picIndex="2";
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(CommentActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(CommentActivity.this.findViewById(R.id.uploadPictureLayout), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.comment_img3:
			picIndex="3";
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(CommentActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(CommentActivity.this.findViewById(R.id.uploadPictureLayout), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.comment_button:
			submitComment();
			break;
		case R.id.ym_top_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 发表评论
	 */
	private void submitComment() {
		// Only empty text blocks submission, with a toast; the ratings and grade are sent whatever
		// their values.
		if (comment_comment.getText().toString().length()>0) {
			// 无图与有图使用不同的接口
			String url;
			// Photo uploads use a different endpoint from text-only reviews; any non-null file
			// selects the photo endpoint.
			if (file0==null&&file1==null&&file2==null) {
				url = "https://service.example/user/comment1/VEGETABLE";
			}else{
				url = "https://service.example/user/comment/VEGETABLE";
			}
			RequestParams params = new RequestParams();
			params.put("webName", sp.getString("webName", null));
			params.put("token", sp.getString("token", null));
			// Uses the branchId extra from the launching intent, not the branchId field filled
			// from the server.
			params.put("branchId", intent.getStringExtra("branchId"));
			params.put("evaluaction",check+"");
			params.put("skillScore",rating1+"");
			// rating3 (third bar) maps to punctuality and rating2 (second bar) to communication,
			// so the parameter order differs from the bar order.
			params.put("punctualityScore", rating3+"");
			params.put("communicationScore", rating2+"");
			params.put("commentText", comment_comment.getText().toString());
			// A FileNotFoundException from one put skips that file and any later ones, and the
			// request is still posted with what was added.
			try {
				if (file0!=null) {
					Log.d("ff", "file0..:"+file0.toString());
					params.put("file0", file0);// 上传服务端的参数名和上传下载的文件
				}
				
				if (file1!=null) {	
					Log.d("ff", "file1..:"+file1.toString());
					params.put("file1", file1);// 上传服务端的参数名和上传下载的文件
				}
				
				if (file2!=null) {
					Log.d("ff", "file2..:"+file2.toString());
					params.put("file2", file2);// 上传服务端的参数名和上传下载的文件
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			RequstClient.post(url, params, new LoadResponseLoginouthandler(this,new LoadDatahandler(CommentActivity.this) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					try {
						// The response needs "data" (itself a JSON string), "success" and "msg";
						// if any is missing, the exception is caught below and the user sees
						// nothing.
						JSONObject object = new JSONObject(data);
						String dataStr = object.getString("data");
						boolean success = object.getBoolean("success");
						String msg = object.getString("msg");
						if (success) {
							// The share fields come from the response, while the order fields
							// forwarded with them come from getCommentInfo.
							JSONObject jsonObject = new JSONObject(dataStr);
							imgPath = jsonObject.getString("imgPath");
							linkUrl = jsonObject.getString("linkUrl");
							titlee = jsonObject.getString("title");
							actImgPath = jsonObject.optString("actImgPath");
							Intent intent = new Intent(CommentActivity.this,CommentSuccessActivity.class);
							intent.putExtra("actImgPath", actImgPath);
							intent.putExtra("branchId", branchId);
							intent.putExtra("createTime", createTime);
							intent.putExtra("techName", techName);
							intent.putExtra("orderAmount", orderAmount);
							intent.putExtra("techLevel", getIntent().getStringExtra("techLevel"));
							intent.putExtra("prodInOrders", prodInOrders);
							intent.putExtra("techIcon", techIcon);
							intent.putExtra("serverDate", serverDate);
							intent.putExtra("serverTime", serverTime);
							intent.putExtra("imgPath", imgPath);
							intent.putExtra("linkUrl", linkUrl);
							intent.putExtra("title", titlee);
							startActivity(intent);
							finish();
						}else {
							// This exact server message means the login has expired; the user is
							// sent to AlertDialogActivity and this screen closes, while any other
							// failure message is only shown as a toast.
							if (msg.equals("请重新登陆")) {
								Intent intent = new Intent(CommentActivity.this, AlertDialogActivity.class);
								startActivity(intent);
								finish();
							}else{
								showShort(CommentActivity.this, msg);
							}
						}
					} catch (Exception e) {
						e.getMessage();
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
		}else {
			showShort(CommentActivity.this, "评价内容不能为空哦！");
		}
		
	}
	
	/**
	 * 获取评价订单信息
	 */
	private void getCommentInfo() {
		// Loads the order shown in the header using the same credentials and branchId extra as the
		// submit request.
		String url = "https://service.example/user/order/mine/detail";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("branchId", intent.getStringExtra("branchId"));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this,new LoadDatahandler(CommentActivity.this) {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object = new JSONObject(data);
					boolean status = object.getBoolean("success");
					// Only a successful response updates the views; otherwise the header stays
					// unfilled and the forwarded fields stay null.
					if (status) {
						String dataStr = object.getString("data");
						JSONObject obj = new JSONObject(dataStr);
						// optString returns an empty string when "shareView" is absent, so the
						// share fields then keep their earlier values.
						String shareView = obj.optString("shareView");
						if (!shareView.equals("")) {
							JSONObject jsonObject = new JSONObject(shareView);
							imgPath = jsonObject.getString("imgPath");
							linkUrl = jsonObject.getString("linkUrl");
							titlee = jsonObject.getString("title");
						}
						comment_branchid.setText("订单号：" +obj.getString("branchId"));
						branchId = obj.getString("branchId");
						comment_creartime.setText("下单时间：" + obj.getString("createTime"));
						createTime = obj.getString("createTime");
						comment_techname.setText(obj.getString("techName"));
						techName = obj.getString("techName");
						comment_orderAmount.setText("￥" + obj.getString("orderAmount"));
						orderAmount = obj.getString("orderAmount");
						// Products are joined as "name×count、" per item; e.g. two items give
						// "A×1、B×2、" before trimming.
						JSONArray array = obj.getJSONArray("prodInOrders");
						prodInOrders = "";
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							prodInOrders += object2.getString("prodName");
							prodInOrders += "×";
							prodInOrders += object2.getString("prodNum");
							prodInOrders += "、";
						}
						// 去掉末尾多余的分隔符
						prodInOrders = prodInOrders.substring(0, Math.max(0, prodInOrders.length() - 1));
						comment_prodNames.setText(prodInOrders);
						BitMap.LoadPic(obj.getString("techIcon"), comment_img);
						// The techLevel extra is parsed as an Integer; if it is absent or not
						// numeric the exception is caught, and techIcon, serverDate and serverTime
						// are left null.
						comment_dj.setBackgroundResource(SetLevel.setBackground(Integer.valueOf(getIntent().getStringExtra("techLevel"))));
						techIcon = obj.getString("techIcon");
						serverDate = obj.getString("serverDate");
						serverTime = obj.getString("serverTime");
						return;
					}
				} catch (Exception e) {
					e.getMessage();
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
	 * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CAREMA = 1;// 从相机中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Set only by camera() when external storage is mounted; it is the camera's output file and is
	 * read back for cropping.
	 */
	private File tempFile;// 照片缓存文件
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 照片的名字

	/**
	 * 从相册中选择照片的方法
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从相机中选择照片的方法
	 */
		 public void camera() 
		    {
		 		
		        // When storage is mounted, the camera writes to a fixed file in the external
		        // storage root, so each capture replaces the previous one.
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        if (hasSdcard()) {
				            tempFile = new File(Environment.getExternalStorageDirectory(),
				                    PHOTO_FILE_NAME);
				            Uri uri = Uri.fromFile(tempFile);
				            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
				        }
	        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	    }
	
	/**
	 * 裁剪图片
	 */
	private void crop(Uri uri) {
		// Asks for a square 350×350 JPEG crop with return-data, so the result comes back as a
		// Bitmap in the "data" extra rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// True only when the external storage state is MEDIA_MOUNTED; both camera() and the camera
		// result path depend on it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		Log.d("ff", ".............................");
		// 从相册返回的数据
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if(data == null)
			{
				return;
			}
			if (data != null) {
				Uri uri = data.getData();
				Log.d("ff", "uri...:"+uri.toString());
				crop(uri);
			}
			// 从相机返回的数据
		} else if (requestCode == PHOTO_REQUEST_CAREMA) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// Storage is checked again because tempFile was only created if storage was mounted
			// when the camera started.
			if (hasSdcard()) {
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据
			if (data != null) {
				// The cropped image arrives as a Parcelable Bitmap under "data", as requested by
				// crop().
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap==null) {
					return;
				}
				// picIndex picks the slot and a fixed file name in the app's private files
				// directory, so cropping again for the same slot overwrites its file.
				if (picIndex.equals("1")) {
					file00 = BitMap.bitmapToFile(bitmap, getFilesDir() + "/img0.png");
					file0 = file00;
					comment_img1.setImageBitmap(bitmap);
				}
				if (picIndex.equals("2")) {
					file01 = BitMap.bitmapToFile(bitmap, getFilesDir() + "/img1.png");
					file1 = file01;
					comment_img2.setImageBitmap(bitmap);
				}
				if (picIndex.equals("3")) {
					file02 = BitMap.bitmapToFile(bitmap, getFilesDir() + "/img2.png");
					file2 = file02;
					comment_img3.setImageBitmap(bitmap);
				}
				// Logs the size in KB as height × rowBytes / 1024, e.g. 350 rows of 1400 bytes
				// gives 478.
				Log.d("ee", "图片大小："+bitmap.getHeight()*bitmap.getRowBytes()/1024);
			}
			// Removes the camera's temporary file after any crop result; the catch also covers
			// tempFile being null when no camera shot was taken.
			try {
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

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


}
