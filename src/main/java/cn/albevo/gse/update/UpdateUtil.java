/*
 * Checks a server for a newer app build and, if one exists, offers to download it through
 * DownloadService. checkUpdate fetches JSON from UPDATE_URL on a background thread and compares
 * its integer "version" with the installed versionCode. It then posts a message code to handler,
 * which shows a toast or the update dialog. Accepting the dialog starts and binds DownloadService.
 * Once connected, the binder gets the context and a callback and is started, and a "finish" result
 * unbinds and closes the activity.
 */
package cn.albevo.gse.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateUtil {
	
	private Context context;
	/**
	 * Read from the manifest's application meta-data by the context constructor. Because they are
	 * static, the last instance built sets them for all instances.
	 */
	public static String UPDATE_URL;
	public static String APK_URL;
	public UpdateUtil(Context context){
		this.context = context;
		ApplicationInfo appInfo = null;
		try {
			// GET_META_DATA is required for metaData to be filled in on the returned
			// ApplicationInfo.
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		APK_URL = appInfo.metaData.getString("APK_URL");
		UPDATE_URL = appInfo.metaData.getString("UPDATE_URL");
	}
	/**
	 * Leaves context null, so handler drops every message it receives.
	 */
	public UpdateUtil(){
		
	}
	
	
	/**
	 * Set once the service connects, and isBinded tracks whether the binding is live.
	 */
	private DownloadService.DownloadBinder binder;
	private boolean isBinded;
	
	public void checkUpdate(){
        // The request runs on a new thread, and its results return to the UI only through handler.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				 try {
					 	HttpGet httpRequest = new HttpGet(UPDATE_URL);       
					     HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				    	 System.out.println("httpResponse.getStatusLine().getStatusCode():"+httpResponse.getStatusLine().getStatusCode());
					     // A reply other than 200 posts no message, so the user sees nothing.
					     if (httpResponse.getStatusLine().getStatusCode() == 200){
					           String strResult = EntityUtils.toString(httpResponse.getEntity());
					           System.out.println("strResult="+strResult);
					           JSONObject jsonObject = new JSONObject(strResult);
					   		   int webVersion = jsonObject.getInt("version");
							   PackageManager manager = context.getPackageManager();
							   try {
						            PackageInfo info = manager.getPackageInfo(
						            		context.getPackageName(), 0);
						            String currentVersion = info.versionName;
						            int currentVersionCode = info.versionCode;
						            System.out.println("currentVersionCode:"+currentVersionCode+" webVersion:"+webVersion);
								    // Compares against versionCode, not versionName. For example,
								    // web 12 against installed 11 posts 1 and shows the dialog,
								    // while 11 against 11 posts 5.
								    if(webVersion > currentVersionCode){
						    	 	   System.out.println("showUpdateDialog");
								       handler.sendEmptyMessage(1);
								    }else{
								       handler.sendEmptyMessage(5);
								    }
						    	} catch (PackageManager.NameNotFoundException e) {
						    		e.printStackTrace();
					     	}
					     }
				     } catch (Exception e) {  
				        e.printStackTrace();  
				        handler.sendEmptyMessage(6);
				     }
			}
		}).start();
	}
	
	public void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The service is started before it is bound, so it keeps running after unbinding
				// until it is stopped.
				Intent it = new Intent(context,DownloadService.class);
				context.startService(it);
				context.bindService(it, conn, Context.BIND_AUTO_CREATE);
				dialog.dismiss();
			}
		}).setNegativeButton("取消",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		builder.show();
	}
	
	// what == 5: already up to date; 6: the check failed; anything else: offer the update
	public Handler handler = new Handler(){
    	
        // A Handler built without a Looper uses the constructing thread's looper. UpdateUtil must
        // therefore be created on the main thread for toasts and dialogs to appear.
        public void handleMessage(Message msg){
           if(context == null)return;
           if(msg.what == 5){
        	   Toast.makeText(context, "当前为最新版本！", Toast.LENGTH_SHORT).show();
           }else if(msg.what == 6){
        	   Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
           }else{
        	   showUpdateDialog();
           }
        }
    };
	
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service must return a DownloadBinder from onBind, or this cast throws.
			binder = (DownloadService.DownloadBinder)service; 
			binder.setContext(context);                      
			System.out.println("服务启动!!!");
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};

	private ICallbackResult callback = new ICallbackResult() {

			@Override
			public void OnBackResult(Object result) {
				// Any other result is ignored. On "finish", context is cast to Activity, so the
				// updater must be built with an Activity.
				if("finish".equals(result)){
					context.unbindService(conn);
					((Activity)context).finish();
				}
			}
	 };
	public interface ICallbackResult{ 

        void OnBackResult(Object result); 
     } 
}
