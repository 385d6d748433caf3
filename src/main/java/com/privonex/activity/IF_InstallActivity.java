/*
 * Runs the settings screen. It shows the installed version name, and each row tap opens the about
 * page, the service page, a call-support dialog, logout, or an update check. The update check
 * compares the installed versionCode with the server's "version" and offers a download only when
 * the server's is higher. The download runs on a background thread and writes the APK into the
 * external-storage "updateApkFile" folder. It posts progress to a main-thread Handler, which
 * starts the installer once the stream ends. Fields oldversion, newversion, versionurl and name
 * carry the server result from the check to the download and install steps.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class IF_InstallActivity extends BaseActivity{
	
	/**
	 * Set true by the download dialog's cancel button. The read loop checks it after each written
	 * chunk and stops when it is set.
	 */
	private  boolean isInterceptDownload = false;// 是否取消下载  
	/**
	 * Percentage written by the download thread and read by the Handler on message 1.
	 */
	private int progress=0;
	private SharedPreferences sp;
	private RelativeLayout install_back;
	private TextView install_title;
	private RelativeLayout  info_install_gywm;
	private RelativeLayout  info_install_lxwm;
	private RelativeLayout  info_install_fwfw;
	private RelativeLayout  info_install_tcdl;
	private RelativeLayout  info_install_jcgx;

	private TextView app_version;
	private AlertDialog dlg;
	/**
	 * Filled by checkVersion. If the package lookup fails it keeps its previous value, which
	 * starts at 0, so any positive server version counts as newer.
	 */
	private int oldversion; 
	private String versionurl;
	/**
	 * File name taken from the server. The same name is used to write the APK and to find it for
	 * installing.
	 */
	private String name;
	private int newversion;
	/**
	 * Assigned in showDownloadDialog before the download thread starts, so Handler messages always
	 * find it set.
	 */
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation_install);
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		initView();
		initEvent();
	}
	private void initView() {
		install_back=(RelativeLayout) findViewById(R.id.ym_top_back);
		install_title=(TextView) findViewById(R.id.ym_top_title);
		install_title.setText("系统设置");
		app_version=(TextView) findViewById(R.id.app_version);
		try {
			// If the package lookup fails, app_version keeps its layout text.
			String version= String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 
					PackageManager.GET_CONFIGURATIONS).versionName);
			app_version.setText("V "+version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		info_install_gywm= (RelativeLayout) findViewById(R.id.info_install_gywm);
		info_install_lxwm= (RelativeLayout) findViewById(R.id.info_install_lxwm);
		info_install_fwfw= (RelativeLayout) findViewById(R.id.info_install_fwfw);
		info_install_tcdl= (RelativeLayout) findViewById(R.id.info_install_tcdl);
		info_install_jcgx= (RelativeLayout) findViewById(R.id.info_install_jcgx);
	}
	private void initEvent() {
		// Passing this requires BaseActivity to implement View.OnClickListener. All six rows share
		// onClick below, which picks the action by view id.
		install_back.setOnClickListener(this);
		info_install_gywm.setOnClickListener(this);
		info_install_lxwm.setOnClickListener(this);
		info_install_fwfw.setOnClickListener(this);
		info_install_tcdl.setOnClickListener(this);
		info_install_jcgx.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent in = null;
		boolean islogin;
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.info_install_gywm:
			in=new Intent(this, IF_AboutActivity.class);
			startActivity(in);
			break;
		case R.id.info_install_lxwm:
			 // show() runs before setContentView so the dialog window exists and its default
			 // content is replaced with the custom layout.
			 dlg = new AlertDialog.Builder(this).create();
			 dlg.show();
			 Window window = dlg.getWindow();   
			 window.setGravity(Gravity.CENTER);
			 window.setContentView(R.layout.dialog_showdialog);
			 TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);  
			 dialog_title.setText("确定联系客服:4000000000");
			 Button dialog_btnno=(Button) window.findViewById(R.id.dialog_btnno);
			 Button dialog_btnok=(Button) window.findViewById(R.id.dialog_btnok);
			 dialog_btnno.setText("否");
			 dialog_btnok.setText("是");
			 dialog_btnno.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			 dialog_btnok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call at once instead of opening the dialer, which
						// needs the CALL_PHONE permission.
						Intent Intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel://4000000000")); 
						startActivity(Intent); 
						dlg.cancel();
						}
				});
			break;
		case R.id.info_install_fwfw:
			Intent inten = new Intent(IF_InstallActivity.this,IF_ServiceActivity.class);  
			startActivity(inten);
			break;
		case R.id.info_install_tcdl:   //退出登录
			islogin=false;
			// commit writes isLogin=false synchronously before LoginActivity opens. finish() then
			// removes this screen from the back stack.
			sp.edit().putBoolean("isLogin", islogin).commit();
			Intent intent = new Intent(IF_InstallActivity.this,LoginActivity.class);  
			intent.putExtra("type", "5");
			startActivity(intent);
			finish();
			break;
		case R.id.info_install_jcgx:  //检查更新
			checkVersion();
			break;
		default:
			break;
		}
	}
	/**
	 * 检查版本信息
	 */
	private void checkVersion() {
		try {
			// Reads the installed versionCode fresh on each check so the comparison below uses the
			// current install.
			oldversion= getPackageManager().getPackageInfo(getPackageName(), 
					PackageManager.GET_CONFIGURATIONS).versionCode;
	       } catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String url="https://www.app.example/version/UA";
		// Posted with no parameters. The server's JSON decides whether an update is offered.
		RequstClient.post(url,new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					boolean status = obj.getBoolean("success");
					// When "success" is false, no dialog is shown.
					if(status){
						// getString returns the text of "data" even when it is a nested object,
						// and that text is parsed again as JSON.
						String dataString=obj.getString("data");
						JSONObject jsonObject=new JSONObject(dataString);
						versionurl=jsonObject.getString("url");
						newversion=jsonObject.getInt("version");
						name=jsonObject.getString("name");
						// For example, installed 12 and server 13 opens the update prompt. Equal
						// or lower shows the "already latest" dialog.
						if (oldversion<newversion) {
							showUpdateDialog();
						}else {
							dlg = new AlertDialog.Builder(IF_InstallActivity.this).create();
							// The dialog is not cancelable, so only the "known" button closes it.
							dlg.setCancelable(false);
							dlg.show();
							Window window=dlg.getWindow();
							window.setGravity(Gravity.CENTER);
							window.setContentView(R.layout.dialog_known);
							TextView known_message=(TextView) window.findViewById(R.id.known_message);
							known_message.setText("当前已经是最新版本！");
							Button known=(Button) window.findViewById(R.id.known);
							known.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
						}
						
					}
				} catch (Exception e) {

				}

			}
			@Override
			public void onFailure(String code, String msg) {
				super.onFailure(code, msg);
				showShort(IF_InstallActivity.this,msg);

			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
		
	}
	/**
	 * 提示有新版本
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新");
		builder.setMessage("有新版本了，马上更新吧");
		builder.setPositiveButton("马上下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. Message
	 * 0 means the download ended and 1 means progress changed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 hides the bar, then tries to install the file just written.
				progressBar.setVisibility(View.INVISIBLE);
				installApk();
				break;
			case 1:
				progressBar.setProgress(progress);
				break;
			}
		};
	};
	protected void showDownloadDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("版本更新中...");
		View v=LayoutInflater.from(this).inflate(R.layout.update_prgress,null);
		progressBar=(ProgressBar) v.findViewById(R.id.pb_update_progress);
		builder.setView(v);
		// "进入后台" only closes the dialog. The flag stays false, so the thread keeps downloading and
		// still triggers the install at the end.
		builder.setNegativeButton("进入后台",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loop sees this flag after its current chunk, stops without sending message
				// 0, and leaves the partial file behind.
				isInterceptDownload=true;
			}
		});
		builder.create().show();
		// Reset before the thread starts so an earlier cancel does not stop this new download at
		// once.
		isInterceptDownload=false;
		downloadApk();
	}
	private Runnable downApkRunnable =new Runnable() {
		@Override
		public void run() {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                // 对话框须在主线程中显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IF_InstallActivity.this);   
                        builder.setTitle("提示");
                        builder.setMessage("当前设备无SD卡，数据无法下载");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                       });
                       builder.show();
                    }
                });
               // Returning here sends no Handler message, so no progress is shown and no install
               // starts.
               return;
		     }  
			try {
				URL url=new URL(versionurl);
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength returns -1 when the server sends no length, and then the
				// computed percentage is negative.
				int length=conn.getContentLength();
				InputStream is=conn.getInputStream();
				File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/");
				if (!file.exists()) {
					// mkdir creates only this one level under the external-storage root.
					file.mkdir();
				}
				String apkFile=Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/"+name;
				File ApkFile=new File(apkFile);
				FileOutputStream fos=new FileOutputStream(ApkFile);
				int count=0;
				byte buf[]=new byte[1024];
				// Each pass reads up to 1024 bytes, adds them to count and posts the percentage.
				// For 1024 of 2048 bytes that is 50. At end of stream read returns -1, which is
				// also added, so the last value is 2047/2048 = 99 before message 0 is sent.
				do{   
					int numread=is.read(buf);   
					count+=numread;   
					
					progress=(int)(((float)count/length)*100);   
				     handler.sendEmptyMessage(1);
					if (numread<=0) {    
						
						handler.sendEmptyMessage(0);
						break;
					}
					fos.write(buf,0,numread);
				} while(!isInterceptDownload);//点击取消就停止下载.
				fos.close();
				is.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	};
	private void downloadApk() {
		// Each call starts a new thread running the same Runnable.
		Thread downLoadThread=new Thread(downApkRunnable);
		downLoadThread.start();
	}
	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/"+name);  
        // The installer opens only if the file exists and passes the package and signature check
        // below.
        if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {  
        	Intent i = new Intent(Intent.ACTION_VIEW);  
            // The APK is handed to the system installer by its file URI and package-archive MIME
            // type.
            i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())), "application/vnd.android.package-archive");  
            startActivity(i);  
        }  
	}
	/**
	 * Returns true only when the archive parses, has signatures, declares this app's package name,
	 * and has the same signatures in the same order as the installed app. A missing installed
	 * package also returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
