/*
 * Bridges the native game code and the Android activity through static methods. Native code calls
 * in to read cached device values, share to chat apps, log in, copy or scan the clipboard, record
 * audio and update the app. The Java side reports back through the native callbacks at the bottom.
 * All these calls share the static MainActivity, which the constructor sets and which every
 * Context-based method needs first. A room number found in the clipboard is passed to
 * onUILSuccess, but only after RegetWx has run. Updates either open a URL or download an APK,
 * check its signer against the installed app, and then launch the installer.
 */
package FenvaZo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.games.nantongcpgame.R;
import com.games.nantongcpgame.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ExtAudioRecorder;
import org.xianliao.im.sdk.modelmsg.SGLinkObject;
import org.xianliao.im.sdk.modelmsg.SGMediaMessage;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class JniHelper{

	/**
	 * Set by the constructor and read by every method below that needs a Context, so it must be
	 * set before any of them runs.
	 */
	public static AppActivity MainActivity;
	public static int m_GoodsPrice;
	public static String m_Channel;
	public static int m_GoodsID;
	public static String m_UserID;
	public static String m_GameID;
	public static String m_URL                  = "";
	public static String m_Mac;
    public static String m_orderID;

	/**
	 * Last app id passed to RegetWxAgin; a later call with the same id does nothing.
	 */
	public static String currentAppID           = "";
	public static float  m_iluminance           = 128.0f;
	public static int    m_curElecValue         = 99;
	/**
	 * m_curWifiValue, m_Singnal and m_Battery are the values the Get...BroadcastValue methods pass
	 * unchanged to the matching native callbacks.
	 */
	public static int    m_curWifiValue         = 0;
	public static int    m_Singnal              = 0;
	public static int    m_Battery              = 0;
    /**
     * Holds the last non-zero room number that houTaiDaoQianTai found.
     */
    public static int    fhao					= 0;
    /**
     * Set only by RegetWx; until it is true, houTaiDaoQianTai skips the clipboard scan.
     */
    public static boolean isRegWx 				= false;
	
	
	
    /**
     * Stores the activity in a static field, so the most recently constructed helper's activity is
     * the one used by every static method.
     */
    public JniHelper(AppActivity main) {
    	MainActivity = main;
    }
    
    /**
     * The id argument is not used; the method returns whatever m_Mac currently holds.
     */
    public static String GetMac(final int id)
    {
    	Log.e("mac",m_Mac);
    	return m_Mac;    	
    }
    
    /**
     * Pushes the cached value back through the native callback instead of returning it.
     */
    public static void GetWifiBroadcastValue() {
    	onWifiResult(m_curWifiValue);
    }
    
    public static void GetSingnalBroadcastValue() {
    	onSingnalResult(m_Singnal);
    }
    
    
    public static void RegetWx()
	{
		 MainActivity.RegetWx();
		isRegWx = true;
        // Looper.prepare throws if the thread already has a Looper, so it is called only when
        // myLooper returns null.
        if (Looper.myLooper() == null) Looper.prepare();
        houTaiDaoQianTai();
	}
	public static void getCurrentWx()
	{
		MainActivity.getCurrentDW();
	}
    /**
     * Scans the clipboard only after RegetWx has run. A room number of 0 means nothing was found,
     * so onUILSuccess fires only for a real match.
     */
    public static void houTaiDaoQianTai()
	{
        Log.e("jni_debug","houTaiDaoQianTai");
        if (isRegWx){
			Log.e("jni_debug","微信已经注册");
			int fangjianghoa = getFangJiangHao();
			Log.e("jni_debug","返回房间号为:"+fangjianghoa);
			if (fangjianghoa != 0){//找到房间号
				fhao = fangjianghoa;
				Log.e("jni_debug","返回房间号fhao为:"+fhao);
				onUILSuccess(fangjianghoa);
			}
		}else{
			Log.e("jni_debug","没有注册过微信");
		}
	}
    
    public static void GetBatteryBroadcastValue() {
    	onBatteryResult(m_Battery);
	}
    
    
    /**
     * Any exception is swallowed, so a failed copy is silent.
     */
    public static void copyToClip(String copyString)
    {
    	try {
    		ClipboardManager clipManager = (ClipboardManager)MainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    		ClipData myClip = ClipData.newPlainText("text", copyString);
    		clipManager.setPrimaryClip(myClip);
    	} catch (Exception ec) {
    	}
    }


	/**
	 * Walks every clipboard item as text. For the first item that contains the marker text and a
	 * bracketed six-digit number, it returns that number; for example, "...[012345]..." gives
	 * 12345. It returns 0 when nothing matches or anything throws.
	 */
	public static  int   getFangJiangHao()
	{
		int result = 0;
		try{
			ClipboardManager clipManager = (ClipboardManager)MainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			Log.e("jni_debug","寻找剪贴板");
			if(clipManager.hasPrimaryClip())
			{
				ClipData clipData = clipManager.getPrimaryClip();
				int count = clipData.getItemCount();
				Log.e("jni_debug","剪贴板："+count);
				for (int i = 0; i < count; i++)
				{
					 ClipData.Item item = clipData.getItemAt(i);
					 CharSequence str = item.coerceToText(MainActivity);
					 String resultString = str.toString();
					Log.e("jni_debug","剪贴板："+resultString);
					if (resultString.contains("天天南通长牌"))
					{
						// room number is six digits in square brackets
						Pattern p = Pattern.compile("\\[([0-9]{6})\\]");
						Matcher m = p.matcher(resultString);
						if (m.find())
						{
							Log.e("jni_debug","剪贴板找到");
							// Clears the clipboard before returning, so the same room number is
							// not found again on the next scan.
							copyToClip("");
							String fangjianhao = m.group(1);
							try {
								Log.e("jni_debug","房间号:"+Integer.parseInt(fangjianhao));
								result = Integer.parseInt(fangjianhao);
							} catch (Exception e) {
								result = 0;
							}
							return  result;
						}
					}
				}
			}
		}catch (Exception ec){
			Log.e("jni_debug","剪贴板错误:"+ec.toString());
			result = 0;
		}
		return 0;
	}
	
    /**
     * Fetches the page on a new thread and joins its lines, without separators, into m_URL. An
     * error keeps whatever was read so far. Callers that read m_URL straight after this call see
     * the old value until the thread finishes.
     */
    public static void getUri()
    {
    	new Thread(){
        	
        	@Override
        	public void run(){
        		String sUrl = "http://pay.example/MobileProviders/PayCallBackUrl?payID=110";

        		
        		BufferedReader in = null;
        		StringBuffer sb = new StringBuffer();  
        		try
        		{   
        			URL url = new URL(sUrl);
        			in = new BufferedReader(new InputStreamReader(  
        					url.openStream(),"utf-8"));  
        			String str = null; 
        			while((str = in.readLine()) != null)
        			{   
        				sb.append(str);   
        			}  
        		}
        		catch(Exception ex)
        		{   
        		}  
        		finally
        		{  
        			try
        			{   
        				if(in != null)
        				{   
        					in.close();   
        				}  
        			}
        			catch (IOException ex){}   
        		}
        		m_URL = sb.toString();
        	}
        }.start();
    }
   
    
    /**
     * Requests the user-info scope. sendReq only dispatches the request; no login result is
     * returned here.
     */
    public static void WXLogin()
    {
    	SendAuth.Req req = new SendAuth.Req();
    	req.scope         = "snsapi_userinfo";
    	req.state         = "0";
    	
		AppActivity.wxApi.sendReq(req);
    }
    /**
     * Re-registers and stores the secret only when the app id changes; repeated calls with the
     * same id leave everything as it is.
     */
    public static void RegetWxAgin(String appid,String appSecret)
	{
		if (!currentAppID.equals(appid)){
			currentAppID = appid;
			AppActivity.RegetWxAgein(appid);
			WXEntryActivity.AppSecret = appSecret;
		}
	}

	/**
	 * Shares a link card with the bundled drawable as its thumbnail, scaled to 120 by 120; imgPath
	 * is not used. isTimeline true picks the timeline scene, otherwise the message goes to a
	 * single chat.
	 */
	public static void weixinShareFromInternet(String title, String des, String imgPath, String url, boolean isTimeline) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = des;
			//调整图片大小
			Bitmap bmp = BitmapFactory.decodeResource(MainActivity.getResources(), R.drawable.send_img);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
			if (bmp != null) {
				bmp.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag is "webpage" plus the current millisecond count, so requests
			// sent in different milliseconds get distinct tags.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			Log.i("Tag", "sendReq:" + AppActivity.wxApi.sendReq(req));
	}

	/**
	 * Works like weixinShareFromInternet but takes the thumbnail from the asset path imgPath. For
	 * the timeline scene, the description is also used as the title.
	 */
	public static void weixinShareFromLocal(String title, String des, String imgPath, String url, boolean isTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = isTimeline ? des : title;
		msg.description = des;
	    //调整图片大小
		Bitmap bmp = getImageFromAssetsFile(imgPath);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		Log.i("Tag", "title:" + title + ",des:" + des + ",img:" + imgPath + ",url:" + url +  ", isTimeline:" + isTimeline);
		Log.i("Tag", "sendReq:" + AppActivity.wxApi.sendReq(req));
	}

	/**
	 * Returns null if the asset cannot be opened, after printing the stack trace.
	 */
	private static Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = MainActivity.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/*微信屏幕完整截图分享
	* isTimeline true:发送到朋友圈 false:发送给朋友
	* */
	public static void weixinShareFromScreen(String imgPath, boolean isTimeline) {
		Bitmap bmp = BitmapFactory.decodeFile(imgPath);
		//调整图片大小
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		// The full decoded image is sent as the image object, and a 120 by 120 copy is sent as the
		// thumbnail.
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		Log.i("Tag", "sendReq:" + AppActivity.wxApi.sendReq(req));
	}

	/**
	 * Sends the big file as the image and the small file, unscaled, as the thumbnail; both bitmaps
	 * are recycled after the message is built.
	 */
	public static void weixinShareFromUrl(String imgBigPath, String imgSmallPath, boolean isTimeline) {
		Bitmap bmp = BitmapFactory.decodeFile(imgBigPath);
		Bitmap thumbBmp = BitmapFactory.decodeFile(imgSmallPath);
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		bmp.recycle();
		thumbBmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		Log.i("Tag", "sendReq:" + AppActivity.wxApi.sendReq(req));

	}

	/**
	 * Text shares ignore title; des becomes both the shared text and the description.
	 */
	public static void weixinShareFromText(String title, String des, boolean isTimeline) {
		//初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = des;

		//用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		msg.description = des;
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Unlike the other shares, this transaction tag is just the millisecond count.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		//调用api接口发送数据到微信
		Log.i("Tag", "sendReq:" + AppActivity.wxApi.sendReq(req));
	}

	//闲聊分享网页地址
    public static void XianLiaoshareLink(String title, String des, String imgPath, String url, boolean isTimeline) {
		// Builds the same fixed-drawable thumbnail as weixinShareFromInternet and sends a link
		// through xianLiaoApi. imgPath and isTimeline are not used, and the scene is always 0.
		Bitmap bmp = BitmapFactory.decodeResource(MainActivity.getResources(), R.drawable.send_img);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		if (bmp != null) {
			bmp.recycle();
		}
    	SGLinkObject linkObject = new SGLinkObject(thumbBmp);
	    linkObject.shareUrl = url;
        SGMediaMessage msg = new SGMediaMessage();
        msg.mediaObject = linkObject;
        msg.title = title;
        msg.description = des;
        SendMessageToSG.Req req = new SendMessageToSG.Req();
        req.transaction = "t_link";
        req.mediaMessage = msg;
        req.scene = 0;

    	AppActivity.xianLiaoApi.sendReq(req);
    }
    
	/**
	 * jumpType 1 opens updateurl with whatever app handles the view intent. Any other value
	 * downloads the APK into the public Downloads folder and waits for the download to complete
	 * before installing it.
	 */
	public static void UpdateGame(String updateurl,int jumpType) {
    	if(jumpType == 1){
    		Uri uri = Uri.parse(updateurl);
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        MainActivity.startActivity(it);	
    	}else{
	        // Removes any earlier copy at the same path the receiver will later install from.
	        File file = new File("/mnt/sdcard/download/ntcp20170710.2.0.0.2.apk");
	        deleteFile(file);
	        DownloadManager dManager = (DownloadManager)MainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
	        
	        DownloadManager.Request dRequest = new DownloadManager.Request(Uri.parse(updateurl));
	        dRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ntcp20170710.2.0.0.2.apk");
	        dRequest.setDescription("天天南通长牌");
	        dRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	        dRequest.setMimeType("application/vnd.android.package-archive");
	        dRequest.allowScanningByMediaScanner();
	        dRequest.setVisibleInDownloadsUi(true);
	        //加入下载队列
	        dManager.enqueue(dRequest);
	        // One registration at a time; the receiver drops it when a download completes.
	        try { MainActivity.unregisterReceiver(receiver); } catch (IllegalArgumentException e) {}
	        MainActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    	}
    	
    }
    
    /**
     * Reacts to any download-complete broadcast by installing the fixed path and then
     * unregistering itself, so a later UpdateGame call must register it again.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction(); 
    		if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
    			installApk("/mnt/sdcard/download/ntcp20170710.2.0.0.2.apk");
    			context.unregisterReceiver(this);
    		}
    	}
    };
    /**
     * Deletes a file, or a directory depth-first by deleting its children before itself; does
     * nothing when the path does not exist.
     */
    public static void deleteFile(File file){
    	if(file.exists()){
    		if(file.isFile()){
    			file.delete();
    		}
    		else if(file.isDirectory()){
    			File[] files = file.listFiles();
    			for(int i = 0; i < files.length;i++){
    				deleteFile(files[i]);
    			}
    		}
    		file.delete();
    	}
    }
    
    /**
     * Accepts the archive only when it parses, carries at least one signature, has this app's
     * package name, and has a signature array equal to the installed app's, compared element by
     * element in order. Every other case returns false.
     */
    private static boolean hasSameSignerAsApp(Context context, String apkPath) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    	if (archive == null || archive.signatures == null || archive.signatures.length == 0
    			|| !context.getPackageName().equals(archive.packageName)) {
    		return false;
    	}
    	try {
    		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    /**
     * Starts the system installer only after the signer check passes; on a mismatch it logs the
     * path and starts nothing.
     */
    private static void installApk(String apkPath) {
    	if (!hasSameSignerAsApp(MainActivity, apkPath)) {
    		Log.e("jni_debug", "apk signature mismatch: " + apkPath);
    		return;
    	}
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setDataAndType(Uri.fromFile(new File(apkPath)),"application/vnd.android.package-archive");
    	MainActivity.startActivity(intent);		
	}
    
    /**
     * Both recorder calls go through the ExtAudioRecorder singleton, so start and stop act on the
     * same instance; stop hands its string result back to native code.
     */
    public static void startSoundRecord(){ 
    	ExtAudioRecorder.getInstance().startRecordAndFile(); 
    } 

    public static String stopSoundRecord(){
    	return ExtAudioRecorder.getInstance().stopRecordAndFile();
    }
    
    /**
     * These are implemented in native code; Java calls them to report results back to the game,
     * for example onUILSuccess with a room number.
     */
    public static native void onLoginResult(final String userID, final String userName, final String card, final int money);
    public static native void onBuyResult(final int goodsID);
    public static native void onSingnalResult(int level);
    public static native void onBatteryResult(int percent);
    public static native void onWifiResult(int level);
    public native static void onWXShareSuccess();
    public native static void onWXShareCancel();
    public static native void onweizhiSuccess(float longitude, float latitude, int addType);
    public static native void onUILSuccess(int fhao);
}
