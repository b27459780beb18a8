/*
 * Bridges page script to the share dialog. toShare is exposed to script through
 * @JavascriptInterface; it stores the requested page URL, or a fixed default when that is null or
 * blank, then calls showShare. showShare initialises the share library and opens a one-key share
 * dialog. When the user picks a platform, the inner callback fills that platform's share
 * parameters from the stored url and the share_content text read in the constructor. The same
 * object receives completion, error and cancel results, and onFinish hides the dialog if one was
 * opened.
 */
package com.calmerio.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calmerio.R;

import java.util.HashMap;

/**
 * JavaScript和Android交互接口通知
 */
public class WebAppInterface implements PlatformActionListener
{
	private Context mContext;
	private OnekeyShare oks;
	/**
	 * Overwritten by every constructor call, so getWebAppInterface returns the most recently
	 * created instance, or null before any has been created.
	 */
	private static WebAppInterface instance;
	private String shareContent;
	
	/** Instantiate the interface and set the context */
	public WebAppInterface(Context c)
	{
		mContext = c;
		shareContent = mContext.getResources().getString(R.string.share_content);
		instance = this;
	}
	
	public static WebAppInterface getWebAppInterface() {
		return instance;
	}

	/**
	 * Shared by toShare and the inner callback. The callback reads it only when a platform is
	 * chosen, so it sees whatever toShare stored last.
	 */
	private String url = "http://m.share-site.example/Home/Passport/excel.html";
	/** Open the share dialog for the given url, falling back to the default page */
	@JavascriptInterface
	public void toShare(String pageUrl)
	{
		url = pageUrl;
		// Null, empty and whitespace-only input all fall back to the default page; for example, "
		// " trims to length 0.
		if(url==null||url.trim().length()<=0){
			url = "http://m.share-site.example/Home/Passport/excel.html";
		}
		showShare();
	}
	
	private void showShare()
	{
		ShareSDK.initSDK(mContext);
		oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));
		oks.setText("高手帮分享");
		
		// Platform-specific fields are not set here. They are filled in onShare, after the user
		// has chosen a target.
		oks.setShareContentCustomizeCallback(new MyShareContentCustomizeCallback());
		// 启动分享
		oks.setCallback(this);
		oks.show(mContext);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only onComplete gives the user feedback; cancel is ignored and errors are only printed.
		Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
	}
	
	public boolean onFinish() {
		// Returns false when showShare has never run; otherwise it returns whatever hide reports.
		return oks != null ? oks.hide() : false;
	}
    private class MyShareContentCustomizeCallback implements ShareContentCustomizeCallback
    {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare)
        {
        	// Platforms other than the four matched below keep the parameters the dialog already
        	// prepared, including the text set in showShare.
        	if(QZone.NAME.equals(platform.getName()))
             {
                paramsToShare.setTitle(mContext.getString(R.string.app_name));
                paramsToShare.setTitleUrl(url);//用户点击此消息的跳转链接
                paramsToShare.setText(shareContent);
                paramsToShare.setImageUrl("http://api.share-site.example/Public/images/logo.jpg");//网络图片rul
                paramsToShare.setSiteUrl(url);
             }else if (Wechat.NAME.equals(platform.getName()))
             {
                // Both Wechat branches send a web page with the launcher icon as image data.
                // Moments uses shareContent as its title, where Wechat uses the app name.
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setTitle(mContext.getString(R.string.app_name));
                paramsToShare.setText(shareContent);
                paramsToShare.setImageData(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
                paramsToShare.setUrl(url);
                paramsToShare.text = shareContent;
             }else if (WechatMoments.NAME.equals(platform.getName()))
             {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setTitle(shareContent);
                paramsToShare.setText(shareContent);
                paramsToShare.setImageData(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
                paramsToShare.setUrl(url);
             } else if (QQ.NAME.equals(platform.getName())) {
            	// QQ gets the launcher icon as image data and also a remote image URL, with the
            	// stored url as the link for the title.
            	paramsToShare.setTitle(mContext.getString(R.string.app_name));
            	paramsToShare.setTitleUrl(url);//用户点击此消息的跳转链接
                paramsToShare.setText(shareContent);
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                paramsToShare.setImageData(bitmap);
                paramsToShare.setImageUrl("http://api.share-site.example/Public/images/logo.jpg");//网络图片rul
			}
            
        }
    }
}
