/*
 * Shares text, links, images and videos from the Unity game to other apps, either through Android
 * send intents or through Facebook's ShareDialog and MessageDialog. Entry points such as
 * ShareBySystem and ShareToApp take a JSON string, read optional keys with empty-string defaults
 * and pick a share path; ShareToApp dispatches by target package name. The Facebook dialogs, their
 * request codes and one CallbackManager live in static fields set by InitFacebookShare, which most
 * Facebook paths call first while the dialog is still null. Results return to Unity as JSON
 * through Common.SendToUnity, and image paths beginning with http are downloaded to a temporary
 * PNG before being exposed by URI.
 */
package com.dradelin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.dradelin.Common.Common;
import com.dradelin.down.ApkUtil;
import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
	/**
	 * One manager registered with both dialogs in InitFacebookShare; null until that call
	 * succeeds.
	 */
	public static CallbackManager callbackManager;

	/**
	 * Request codes read from the dialogs so activity results can be matched to a Facebook share.
	 * Each is 0 until InitFacebookShare runs.
	 */
	public static int FacebookShareCode;
	public static int FacebookMessageShareCode;

	/**
	 * Set by InitFacebookShare. The Facebook share paths test it for null to decide whether
	 * initialisation is still needed.
	 */
	public static ShareDialog dialog;

	public static MessageDialog mDialog;

	/**
	 * Returns false without touching any field when the Facebook SDK is not initialised, so
	 * callers report failure and can retry on a later call. Otherwise it replaces both dialogs,
	 * the callback manager and both request codes, and registers one shared callback on the two
	 * dialogs.
	 */
	@SuppressWarnings("unchecked")
	public static boolean InitFacebookShare(){

		if(FacebookSdk.isInitialized() == false){
			return false;
		}

		dialog = new ShareDialog(MainActivity.getUnityActivity());
		mDialog = new MessageDialog(MainActivity.getUnityActivity());

		FacebookShareCode = dialog.getRequestCode();
		FacebookMessageShareCode = mDialog.getRequestCode();

		callbackManager = CallbackManager.Factory.create();

        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        	@Override
        	public void onSuccess(Sharer.Result result){
        		try{
	        		JSONObject jobj = new JSONObject();
	        		jobj.put("Method", "FacebookShareCalllback");
	        		// stateCode is a string: "0" on success, "1" on cancel, and "-1" on error
	        		// through shareFailedCallBack.
	        		jobj.put("stateCode", "0");
	        		Common.SendToUnity(jobj);
        		}catch(JSONException e){
        			e.printStackTrace();
        		}
        	}

        	@Override
        	public void onCancel() {
        		try{
        			JSONObject jobj = new JSONObject();
        			jobj.put("Method", "FacebookShareCalllback");
        			jobj.put("stateCode", "1");
        			Common.SendToUnity(jobj);
        		}catch(JSONException e){
        			e.printStackTrace();
        		}
        	}

        	@Override
        	public void onError(FacebookException error) {
        		shareFailedCallBack(error.toString());
        	}
        };
		dialog.registerCallback(callbackManager, shareCallback);
		mDialog.registerCallback(callbackManager, shareCallback);

		return true;
	}

	/**
	 * Plain-text share through the system chooser. The argument is the shared text, not the
	 * chooser heading.
	 */
	public static void ShareText(String title)
	{
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, title);
		share = Intent.createChooser(share, "share to：");
		MainActivity.getUnityActivity().startActivity(share);
	}

	public static void ShareBySystem(String param){
		try
		{
			String content = "";
			String imgPath = "";
			String url = "";
			// Each missing key keeps an empty string, and a malformed param throws and is only
			// printed by the outer catch.
			JSONObject json = new JSONObject(param);
			if(json.has("content")){
				content = json.getString("content");
			}else{
				content = "";
			}

			if(json.has("imagePath")){
				imgPath = json.getString("imagePath");
			}else{
				imgPath = "";
			}

			if(json.has("url")){
				url = json.getString("url");
			}else{
				url = "";
			}

			String title = "share";
			if(json.has("title")){
				title = json.getString("title");
			}else{
				title = "share";
			}

			Intent shareIntent = new Intent();
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setAction(Intent.ACTION_SEND);
			// Priority is content, then imagePath, then url. With content "Hi" and url "U", the
			// text sent is "U", two newlines, then "Hi", and any image is ignored.
			if(content != null && content.length() > 0){
				if(url == null || url.length() <= 0){
					shareIntent.putExtra(Intent.EXTRA_TEXT, content);
				}else{
					shareIntent.putExtra(Intent.EXTRA_TEXT, url + "\n\n" + content);
                }
				shareIntent.setType("text/plain");
			}else if(imgPath != null && imgPath.length() > 0){
				shareIntent.putExtra(Intent.EXTRA_STREAM, getImageURI(imgPath));
				shareIntent.setType("image/*");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else if(url != null && url.length() > 0){
				shareIntent.putExtra(Intent.EXTRA_TEXT, url);
				shareIntent.setType("text/plain");
			}else{
				Debug.Warning("找不到对应的分享类型, 分享失败！" + param);
				return;
			}
			// The JSON title becomes the chooser heading, "share" by default.
			shareIntent = Intent.createChooser(shareIntent, title);
			MainActivity.getUnityActivity().startActivity(shareIntent);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void ShareToApp(String param){
		try{
			String packageName = "";
			String content = "";
			String url = "";
			String imageUrl = "";
			JSONObject json = new JSONObject(param);
			if(json.has("packageName")){
				packageName = json.getString("packageName");
			}else{
				packageName = "";
			}

			if(json.has("content")){
				content = json.getString("content");
			}else{
				content = "";
			}

			if(json.has("url")){
				url = json.getString("url");
			}else{
				url = "";
			}

			if(json.has("imageUrl")){
				imageUrl = json.getString("imageUrl");
			}else{
				imageUrl = "";
			}

			// Only these four package names do anything; any other value, including a missing one,
			// returns silently. imageUrl is ignored for the Facebook and Twitter targets.
			if(packageName.equals("com.facebook.katana")){
				facebookTextShare(content, url);
			}
			else if(packageName.equals("com.twitter")){
				Share.ShareTwitter(content, url);
			}
			else if(packageName.equals("com.whatsapp")){
				Share.ShareWhatsapp(content, url, imageUrl);
			}
			else if(packageName.equals("com.facebook.orca")){
				Share.facebookMessageUrlShare(content, url, imageUrl);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static boolean IsInstalled(String packageName){
		return ApkUtil.isInstalledApk(MainActivity.getUnityActivity(), packageName);
	}

	/**
	 * Builds a fresh ShareDialog with no registered callback, so Unity gets no share result from
	 * this path. title is not used.
	 */
	public static void ShareFacebook(String title, String url)
	{
		Activity activity = MainActivity.getUnityActivity();

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.show(new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(url))
			.build());
	}

	public static void ShareTwitter(String title, String url)
	{
		Activity activity = MainActivity.getUnityActivity();

		StringBuilder message = new StringBuilder();
		// Builds the web intent URL. An empty title becomes a single space so the text parameter
		// is never empty, and url is appended only when present.
		message.append("https://twitter.com/intent/tweet?text=");
		message.append(urlEncode(TextUtils.isEmpty(title) ? " " : title));
		if (!TextUtils.isEmpty(url))
		{
			message.append("&url=");
			message.append(urlEncode(url));
		}

		Intent tweet = new Intent(Intent.ACTION_VIEW, Uri.parse(message.toString()));
		// If several Twitter-package activities resolve, the last one found wins. If none does,
		// the intent stays unbound and Android resolves it normally.
		for(ResolveInfo ri : activity.getPackageManager().queryIntentActivities(tweet, 0))
		{
			if(ri.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
			{
				tweet.setPackage(ri.activityInfo.packageName);
			}
		}
		activity.startActivity(tweet);
	}

	public static void ShareWhatsapp(String title, String url, String imagePath)
	{
		Activity activity = MainActivity.getUnityActivity();
		PackageManager pm = activity.getPackageManager();
		try
		{
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			// Throws NameNotFoundException when WhatsApp is absent, which jumps straight to the
			// toast.
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			waIntent.setPackage("com.whatsapp");
			// Text is always title, a space, then url, so an empty url leaves a trailing space.
			waIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
			waIntent.setType("text/plain");
			
			if(imagePath != null && !imagePath.equals("")){
				waIntent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));
				waIntent.setType("image/*");
				waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			activity.startActivity(Intent.createChooser(waIntent, "Share"));
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Toast.makeText(activity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses mDialog directly, so InitFacebookShare must have succeeded first. Unlike the other
	 * Facebook paths, this one does not initialise on demand.
	 */
	public static void ShareMessager(String title, String url, String imageUrl)
	{
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
			.setContentTitle(title)
			.setContentDescription(title)
			.setContentUrl(Uri.parse(url));

		builder.setImageUrl(Uri.parse(imageUrl));

		ShareLinkContent linkContent = builder.build();
		mDialog.show(linkContent);
	}


	public static void ShareLine(String title){
		try {
			// The text is URL-encoded into a LINE URI. Request code 20001 is not matched in
			// SdkBase.onActivityResult, and any failure, such as no app handling the URI, is
			// swallowed.
			Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(title, "UTF-8"));
			MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 20001);
	  	} catch (Exception e) {
	  		
	  	}
	}

	/**
	 * Encodes the passed String as UTF-8 for use in a URL.
	 *
	 * @param s The String to be encoded
	 * @return the encoded String
	 */
	public static String urlEncode(String s)
	{
		// Spaces become "+" and reserved characters are escaped, e.g. "a b&c" becomes "a+b%26c".
		String result = null;
		try
		{
			result = URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.wtf("wtf", "UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
		return result;
	}

	public static Uri getImageURI(String path){
		// Paths starting with "http", which includes https, are downloaded to a fixed temp file
		// first. From Android 7 on, a content URI from the app's "<package>.fileprovider"
		// authority is returned, because file URIs cannot be handed to other apps there.
		File file = path.startsWith("http") ? DownLoadNetPic(path) : new File(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Activity activity = MainActivity.getUnityActivity();
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

    /**
     * Asks MediaMetadataRetriever for the MIME type. A null url or a failed setDataSource leaves
     * "text/plain", but a readable source with no MIME metadata yields null.
     */
    public static String getMimeType(String url)
    {
        String type = "text/plain";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (url != null) {
        	try {
	            retriever.setDataSource(url);
	            type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
	        }catch(RuntimeException e){
	            
	        }
        }
        try {
            retriever.release();
        } catch (IOException e) {
        }
        return type;
    }

    public static File DownLoadNetPic(String url){
    	// The file name never changes, so each download overwrites the previous shared image. Any
    	// exception is printed and the file is still returned.
    	File file = new File(MainActivity.getUnityActivity().getExternalFilesDir("share"), "shareTemp.png");
    	try{
    		Bitmap bmp = GetNetBitmap(url);
            
            try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
	            out.flush();
            }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}

    	return file;
    }

	public static Bitmap GetNetBitmap(String iconUrl) 
	{
        Bitmap bitmap = null;
        // Copies the whole stream into memory in 1 KB chunks before decoding. Returns null on an
        // IO failure or when the bytes are not a decodable image.
        try (InputStream is = new BufferedInputStream(new URL(iconUrl).openStream(), 1024))//实例化输入流
		{ 
            ByteArrayOutputStream out = new ByteArrayOutputStream();//进行out流操作 - 写入
            BufferedOutputStream bos = new BufferedOutputStream(out, 1024);
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len = is.read(buffer)) != -1)
			{ 
                bos.write(buffer, 0, len); //将要加载的图片写入到out流中
            }
            bos.flush();//清空缓冲区
            byte[] b = out.toByteArray();//返回此out字节数组
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }
		catch (IOException e)
		{ 
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void facebookImageShareUrl(String url){
    	// Downloads off the main thread, then postFB runs from onPostExecute on the UI thread.
    	new DownloadImgTask().execute(url);
    }

    public static void facebookImageShareLocal(String picPath){
		// A missing or undecodable file gives null, and postFB then shows nothing.
		postFB(LoadLocalImg(picPath));
    }

    public static void fecebookVideoShare(String path){
    	// Initialises Facebook sharing on first use, and a failure is reported to Unity with
    	// stateCode -1.
    	if(Share.dialog == null){
			if(InitFacebookShare() == false){
				shareFailedCallBack("Facebook Init faild!");
				return;
			}
		}

    	File videoFile = new File(path);
    	// The local path is wrapped as a file URI. If the dialog cannot show video, Unity receives
    	// FacebookVideoShareFail rather than the usual callback method.
    	ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(videoFile)).build();
    	ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();

    	if(ShareDialog.canShow(ShareVideoContent.class)){
		    Share.dialog.show(content);
		}else{
		  Log.e("Unity", "you cannot share photos :(");
		  try{
		    JSONObject jobj = new JSONObject();
		    jobj.put("Method", "FacebookVideoShareFail");
		    Common.SendToUnity(jobj);
		  }catch(Exception ex){
		    Debug.Error(ex.toString());
		  }
		}
    }

    public static void facebookTextShare(String title, String url){
		if(Share.dialog == null){
			if(InitFacebookShare() == false){
				shareFailedCallBack("Facebook Init faild!");
				return;
			}
		}

		ShareLinkContent content;

		// An empty or null url shares only the quote; otherwise the link carries the quote.
		if(url == null || url.equals("")){
			content = new ShareLinkContent.Builder().setQuote(title).build();
		}else{
			content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(title).build();
		}

		if (ShareDialog.canShow(SharePhotoContent.class)) {
			Share.dialog.show(content);
		} else {
			Log.d("Unity", "you cannot share photos :(");
		}
	}


    public static void facebookMessageUrlShare(String title, String url, String imagePath){
    	Activity activity = MainActivity.getUnityActivity();
		PackageManager pm = activity.getPackageManager();
		try
		{
			Intent messengerIntent = new Intent(Intent.ACTION_SEND);
			messengerIntent.setType("text/plain");
			// Throws NameNotFoundException when Messenger is absent. Unlike ShareWhatsapp, this
			// launches the app directly without a chooser.
			pm.getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
			messengerIntent.setPackage("com.facebook.orca");
			messengerIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
			messengerIntent.setType("text/plain");
			
			if(imagePath != null && !imagePath.equals("")){
				messengerIntent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));
				messengerIntent.setType("image/*");
				messengerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			messengerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			activity.startActivity(messengerIntent);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Toast.makeText(activity, "Messenger have not been installed.", Toast.LENGTH_SHORT).show();
		}
    }

    private static class DownloadImgTask extends AsyncTask<String, Void, Bitmap>{

		/**
		 * Only the first URL is used, and any failure returns null, which postFB ignores.
		 */
		protected Bitmap doInBackground(String... urls){  
			String img = urls[0];  
			Bitmap bit = null;  
			URL myFileUrl = null;  

			try {  
				myFileUrl = new URL(img);  
				try (InputStream in = myFileUrl.openStream()) {
					bit = BitmapFactory.decodeStream(in);
				}
			} catch (Exception e) {  
				e.printStackTrace();
			}
			return bit;
		}

		protected void onPostExecute(Bitmap bit){
			postFB(bit);
	 	}
    }

    private static Bitmap LoadLocalImg(String path){
    	try (InputStream is = new FileInputStream(path)) {
	    	return BitmapFactory.decodeStream(is);
    	}catch(Exception ex){
    		return null;
    	}
    }

    private static void postFB(Bitmap bit){
    	// Initialisation is attempted first. A null bitmap is then dropped without any message to
    	// Unity.
    	if(Share.dialog == null){
			if(InitFacebookShare() == false){
				shareFailedCallBack("Facebook Init faild!");
				return;
			}
		}

		if(bit != null){
			SharePhoto photo = new SharePhoto.Builder()
			.setBitmap(bit)
			.build();

			SharePhotoContent content = new SharePhotoContent.Builder()
			.addPhoto(photo)
			.build();

			if (ShareDialog.canShow(SharePhotoContent.class)) {
				Share.dialog.show(content);
			} else {
				Log.d("Unity", "you cannot share photos :(");
			}
		}
    }

    /**
     * Reports failure to Unity with stateCode -1 and the reason in info, under the same Method
     * name used for success and cancel.
     */
    private static void shareFailedCallBack(String info){
    	try{
    		JSONObject jobj = new JSONObject();
    		jobj.put("Method", "FacebookShareCalllback");
    		jobj.put("stateCode", "-1");
    		jobj.put("info", info);
    		Common.SendToUnity(jobj);
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    }
}
