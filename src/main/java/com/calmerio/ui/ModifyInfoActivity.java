/*
 * Shows and edits the user's profile. onResume takes the profile from GsbApplication's cached
 * copy, or, when the static flag isLoad is set, from a fresh HttpsUtils.getMyself call on a worker
 * thread. Handler then fills the views through showInfo. Text rows open separate edit screens with
 * the current value. The head row chains activities for a new avatar: camera or gallery pick, then
 * the system crop screen, whose returned bitmap ModifyFace uploads before closing this screen on
 * success.
 */
package com.calmerio.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.SelfBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.SelectHeadDialog;

import java.io.File;
import java.io.FileNotFoundException;

public class ModifyInfoActivity extends BaseActivity {

	private ImageView iv_head;
	private TextView tv_nickname,tv_gender,
	tv_qq,
	tv_mail;
	
	private SelfBean bean;
	/**
	 * Public and static so other code can ask for a server reload; initInfo clears it as soon as
	 * it reads it, so each request causes exactly one reload.
	 */
	public static boolean isLoad=false;
	
    //创建头像的存放路径
    private String localTempImgDir="pic";
    /**
     * Set when the camera is launched and read back in onActivityResult to rebuild the photo's
     * path, because the camera writes the photo to that file rather than returning it.
     */
    private String localTempImgFileName;
    //裁剪结果
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    //相机
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    //相册选图
    public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
    private Uri mDataUri;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		setTitleText("修改资料");
		
		// A head bitmap passed by the caller takes priority in showInfo over downloading faceUrl.
		bitmap=(Bitmap)getIntent().getParcelableExtra("head");
		
		findView();
	}
	
	public void onItemClick(View v){
		// Every row but the head passes on the loaded profile, so it does nothing without one.
		if (bean == null && v.getId() != R.id.rl_item_head) return;
		switch (v.getId()) {
		case R.id.rl_item_head:
			// The dialog's first listener handles the camera choice and the second the gallery
			// choice; each dismisses the dialog itself.
			SelectHeadDialog.Builder builder = new SelectHeadDialog.Builder(this);
			builder.create(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//检查sd卡是否插入
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						//开始处理
						try {
							File f=new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir);
							if(!f.exists()) {
								f.mkdirs();
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							localTempImgFileName=""+System.currentTimeMillis();
							File file = new File(f, localTempImgFileName);
							Uri u = Uri.fromFile(file);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ModifyInfoActivity.this,"没有找到储存目录", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ModifyInfoActivity.this,"没有储存卡", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startImagePick();
					dialog.dismiss();
				}
			}).show();
			
			break;
		case R.id.rl_item_name:
			// The edit screens get the field's current value and return no result here; onResume
			// redisplays the profile when the user comes back.
			Intent intent=new Intent("com.calmerio.ui.SetInfoActivity");
			intent.putExtra("code", SetInfoActivity.NAME_CODE);
			intent.putExtra("info", bean.self.nickname);
			startActivity(intent);
			break;
		case R.id.rl_item_sex:
			intent=new Intent("com.calmerio.ui.SetGenderActivity");
			intent.putExtra("gender", bean.self.gender);
			startActivity(intent);
			break;
		case R.id.rl_item_qq:
			intent=new Intent("com.calmerio.ui.SetInfoActivity");
			intent.putExtra("code", SetInfoActivity.QQ_CODE);
			intent.putExtra("info", bean.self.qq);
			startActivity(intent);
			break;
		case R.id.rl_item_mail:
			intent=new Intent("com.calmerio.ui.SetInfoActivity");
			intent.putExtra("code", SetInfoActivity.MAIL_CODE);
			intent.putExtra("info", bean.self.email);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void findView(){
		iv_head=(ImageView)findViewById(R.id.iv_head);
		tv_nickname=(TextView)findViewById(R.id.tv_nickname);
		tv_gender=(TextView)findViewById(R.id.tv_gender);
		tv_qq=(TextView)findViewById(R.id.tv_qq);
		tv_mail=(TextView)findViewById(R.id.tv_mail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initInfo();
	}
	
	private void initInfo(){
		// On both branches the views are filled only through handler, so showInfo runs on the main
		// thread after the loading dialog closes.
		if (!isLoad) {
			bean=GsbApplication.getSelfData();
			handler.sendEmptyMessage(0);
		}else {
			isLoad=false;
			new LoadSelfThread().start();
			loadDialog.show();
		}
	}
	
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadDialog.dismiss();
			showInfo();
		};
	};
	
	/**
	 * Does nothing until a profile is loaded. Gender "1" shows 男, any other non-empty value 女. A
	 * null or empty gender, email or QQ shows 未设置.
	 */
	private void showInfo(){
		if (bean!=null) {
			if(bitmap!=null){
				iv_head.setImageBitmap(bitmap);
			}else{
				// When no bitmap comes back, the callback falls back to the round default head.
				loader.downloadImage(bean.self.faceUrl, false,new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap!=null) {
							iv_head.setImageBitmap(bitmap);
						}else{
							iv_head.setImageResource(R.drawable.head_round);
						}
					}
				});
			}
			tv_nickname.setText(bean.self.nickname);
			if (bean.self.gender==null || "".equals(bean.self.gender)) {
				tv_gender.setText("未设置");
			}else{
				if ("1".equals(bean.self.gender)) {
					tv_gender.setText("男");
				}else{
					tv_gender.setText("女");
				}
			}
			if (bean.self.email==null || "".equals(bean.self.email)) {
				tv_mail.setText("未设置");
			}else{
				tv_mail.setText(bean.self.email);
			}
			if (bean.self.qq==null || "".equals(bean.self.qq)) {
				tv_qq.setText("未设置");
			}else{
				tv_qq.setText(bean.self.qq);
			}
		}
	}
	
	class LoadSelfThread extends Thread{
		@Override
		public void run() {
			// A failed fetch keeps the earlier bean, and handler is messaged either way so the
			// loading dialog always closes.
			SelfBean selfBean=HttpsUtils.getMyself();
			if (selfBean!=null) {
				bean=selfBean;
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	
	private Bitmap bitmap;
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both avatar paths end in the crop screen. Camera results (code 1) and gallery results
    	// (code 2) go to startActionCrop. The crop result then arrives as
    	// REQUEST_CODE_GETIMAGE_BYSDCARD (0) and is uploaded. A cancelled step returns another
    	// result code and ends the chain.
    	if (resultCode == RESULT_OK) {
    		Uri u=null;
    		switch (requestCode) {
    		case REQUEST_CODE_GETIMAGE_BYSDCARD:
    			setPhotoToView(data);
    			break;	
    		case REQUEST_CODE_GETIMAGE_BYCAMERA:	
    			File f = new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir+"/"+localTempImgFileName);
    			try {
    				// insertImage copies the camera file into the media store and returns its
    				// content URI as a string, which is then handed to the crop screen.
    				u=Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(),f.getAbsolutePath(),null,null));
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			}
    			startActionCrop(u);// 拍照后启动图片裁剪
    			mDataUri=u;
    			break;

    		case REQUEST_CODE_GETIMAGE_BYCROP:
    			startActionCrop(data.getData());// 选图后启动图片裁剪
    			mDataUri=data.getData();
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    private void setPhotoToView(Intent picdata) {
    	if(picdata != null){
    		Bundle extras = picdata.getExtras();
    		if(extras != null){
    			// The cropped bitmap arrives in the "data" extra because startActionCrop asks for
    			// return-data. If extras or the bitmap are missing, nothing is uploaded.
    			Bitmap photo = extras.getParcelable("data"); 
    			if(photo!=null){
                     new ModifyFace().execute(photo);
                }
             }
         }
    }
    
	
	private void startImagePick() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("image/*");

		startActivityForResult(
				Intent.createChooser(intent, "请选择头像"),
				REQUEST_CODE_GETIMAGE_BYCROP);
	}
	
	private void startActionCrop(Uri data) {
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/jpeg");// data是已经选择的图片Uri
		intent.putExtra("return-data", true);
		intent.putExtra("crop", "true");
		
		 
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);

		// Together with the square aspect above, this asks the crop screen for a small bitmap that
		// fits in the returned intent.
		intent.putExtra("outputX", 185);// 输出图片大小
		intent.putExtra("outputY", 176);

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}
	
	/**
	 * Uploads the bitmap in params[0] off the main thread. A Message is used only as a result
	 * holder and is never sent: what holds the code from modifyFace, or -200 plus the exception
	 * text if the call throws.
	 */
	class ModifyFace extends AsyncTask<Object, Object, Message>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Message doInBackground(Object... params) {
			Message msg = new Message();
			msg.what=0;
			try {
				int result=HttpsUtils.modifyFace(ModifyInfoActivity.this, params[0]);
				msg.what=result;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what=-200;
				msg.obj=e.getMessage();
			}
			return msg;
		};
		
		@Override
		protected void onPostExecute(Message result) {
			// Runs on the main thread: code 200 confirms and closes this screen, and any other
			// code is shown as text from RequestCoedeUtil.
			if (result.what==200) {
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
				finish();
			}else{
				Toast.makeText(ModifyInfoActivity.this, RequestCoedeUtil.getCodeInfo(result.what), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
