/*
 * Long-running Android service that keeps the user's XMPP connection alive and does background
 * upkeep. onCreate reads the current user and, on a worker thread and only for a user with a
 * token, registers the alarm and time-change receivers, builds the connection, connects and logs
 * in, registers the connectivity receiver and sets the heart clock. When a network is present,
 * onCreate also starts a version check. Heartbeat alarms and connectivity changes later reconnect
 * or ping over the shared mXMPPConnection from several threads, a timer started in onStartCommand
 * retries failed requests, and onDestroy unregisters everything and disconnects.
 */
package com.zennovel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.zennovel.appinterface.CheckVersion;
import com.zennovel.appinterface.DeleteTask;
import com.zennovel.appinterface.GetTaskList;
import com.zennovel.appinterface.ProfileSet;
import com.zennovel.appinterface.UpdateTask2;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.RequestFailed;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.data.VersionData;
import com.zennovel.data.XMPPUserInfo;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.RequestFailedDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.dto.TaskDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.queue.QueueManager;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.TaskHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

/**
 * <p>Title: 待办Service</p>
 */
public class PregnantService extends Service {
	
	/**
	 * The current user as read in onCreate; its uid and token go with every request this service
	 * sends, and its XMPP info configures the connection.
	 */
	private User mUser;
	private PacketListener messageListener;
	private ConnectionConfiguration mConnectionConfiguration;
	/**
	 * Stays null until initConnData runs on the onCreate worker thread, and is never set when the
	 * user has no token; both receivers check it for null before use.
	 */
	private XMPPConnection mXMPPConnection;
	private ConnListener mConnListener;
	private String mLogin;;
	private String mPassword;
	private String mResourceId;
	//提醒接收
	private AlarmReceiver alarmReceiver;
	
	private SysTimeChangeReceiver sysTimeChangeReceiver;
	
	private Timer mTimer=new Timer();
	private ConnectionChangeReceiver mConnReceiver;
	
	//30秒后开始，每3秒重发一次
	private TimerTask mTask=new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so the network requests made by reSendUrl never
			// block the main thread.
			reSendUrl();
		}
	};
	
	private void registerConnReciver() {
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnReceiver=new ConnectionChangeReceiver();
		registerReceiver(mConnReceiver, mFilter);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("PregnantService-----------------onCreate");
		mUser=((PregnantApplication)getApplicationContext()).getCurrentUser();
		new Thread() {
			@Override
			public void run() {
				// Without a user holding a token, no receiver, connection or heart clock is set
				// up; only the version check and the resend timer still run.
				if (mUser!=null && mUser.getToken()!=null) {	
					setAlarmReceiver();
					setSysTimeChangeReceiver();
					initConnData();
					registerConnReciver();
					((PregnantApplication)getApplicationContext()).setHeartClock();
				}
			}
		}.start();
		if (NetworkStatus.getNetWorkStatus(this)>0) {
			CheckVersionThread t = new CheckVersionThread();
	        t.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (alarmReceiver!=null) {
			unregisterReceiver(alarmReceiver);
			alarmReceiver=null;
		}
		if (sysTimeChangeReceiver!=null) {
			unregisterReceiver(sysTimeChangeReceiver);
			sysTimeChangeReceiver=null;
		}
		if (mConnReceiver!=null) {
			unregisterReceiver(mConnReceiver);
			mConnReceiver=null;
		}
		// the resend timer that onStartCommand scheduled ends with the service
		mTimer.cancel();
		System.out.println("PregnantService-----------------onDestroy");
		try {
			boolean disconnected=disconnect();
			System.out.println("PregnantService-----------------disconnect="+disconnected);
		} 
		catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Every start command reaches this line. The first call schedules mTask; a later call on
    	// the same TimerTask makes java.util.Timer throw IllegalStateException, which is logged
    	// here, so the retry schedule is only ever set once.
    	try {
    		mTimer.schedule(mTask, 30*1000, 3*1000);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	//由于可能用户改了系统时间，所以需要重新请求心跳闹钟
    public class SysTimeChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			((PregnantApplication)getApplicationContext()).setHeartClock();
		}    	
    }
	//提醒接收
	public class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
		   // clockType chooses between the heartbeat path and a task reminder; a missing extra
		   // reads as 0.
		   int clockType = intent.getIntExtra("clockType", 0);
		   System.out.println("AlarmReceiver  clockType="+clockType);
		   if (clockType == GobalConstants.ClockType.HEART) {
		       // heart beat broadcast
		       if (mXMPPConnection==null || !mXMPPConnection.isAuthenticated()) {
			       // Reconnects only when a network is present, and on a new thread because
			       // onReceive runs on the main thread. A heartbeat that arrives before
			       // initConnData has built the connection makes connect() catch the failure and
			       // return false, so login is not attempted.
			       if (NetworkStatus.getNetWorkStatus(PregnantService.this)>0) {
			    	   new Thread() {
			    		   @Override
			    		   public void run() {
			    			   LogFile.SaveXmppLog("AlarmReceiver----connect----login----");
			    			   boolean isConnect=connect();
			    			   if (isConnect) {
			    				   login();
			    			   }
			    		   }
			    	   }.start();
			       }				
		       }
		       else {
		    	   //发送心跳包
		    	   Presence presence = new Presence(Presence.Type.available);
			  	   mXMPPConnection.sendPacket(presence);
			  	   LogFile.SaveXmppLog("sendPacket-------------");
		       }
		   } 
		   else if (clockType == GobalConstants.ClockType.NORMAL) {
                // The reminder is queued only if the task still exists locally; an unknown or
                // deleted task id is ignored.
                String taskId = intent.getStringExtra("taskId");  
                Task task = TaskHelper.getTaskByTaskId(context, taskId); 
                if (task != null) {
            	    //播放铃声和添加notification
            		QueueManager.addAlarm(context, task);
                }
           }
		}
	}
	/**
	 * Fetches the server's version data once and broadcasts an update offer only when the server
	 * version is newer than the installed build; any failure is only logged.
	 */
	class CheckVersionThread extends Thread {
	    private Handler handler = new Handler();
	    public CheckVersionThread(){}
	    public void run() {
	        try {
		        CheckVersion lCheckVersion=new CheckVersion(PregnantService.this);
		        VersionData lVersionData=lCheckVersion.connect();
		        int versionCode=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		        System.out.println("versionCode======="+versionCode);
		        // Example: installed 5 and server 6 sends the broadcast with the file path and
		        // note, while 6 against 6, or a null result, sends nothing.
		        if (lVersionData!=null && versionCode<lVersionData.getPrivateVer()) {
		        	BroadCastHelper.sendUpdateVersionBroadcast(PregnantService.this, lVersionData.getFilepath(), lVersionData.getNote());
		        }
	        } 
	        catch (Exception e) {
	        	LogFile.SaveExceptionLog(e);
	        }
	        handler.post(new Runnable() {
	            public void run() {
	            	
	            }
	        });
	    }
	}
	private void setSysTimeChangeReceiver() {
		if (sysTimeChangeReceiver==null) {
			sysTimeChangeReceiver=new SysTimeChangeReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		registerReceiver(sysTimeChangeReceiver, intentFilter);
	}
		
	//提醒接收
	private void setAlarmReceiver() {
		if (alarmReceiver==null) {
			alarmReceiver=new AlarmReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		// Only intents with this custom action reach AlarmReceiver, which reads their clockType
		// and taskId extras.
		intentFilter.addAction("im.todo.service.alarm");
		registerReceiver(alarmReceiver, intentFilter);
	}
	
	//连接
	private void initConnData() {
		XMPPConnection.DEBUG_ENABLED = false;
	    //创建XMPPConnection
	    XMPPUserInfo xmppUserInfo=mUser.getXmppUserInfo();
	    mConnectionConfiguration = new ConnectionConfiguration(xmppUserInfo.getXmppHost(), Integer.parseInt(GobalConstants.URL.default_xmpp_port));
		mConnectionConfiguration.setSASLAuthenticationEnabled(true);
		//是否显示调试信息
		mConnectionConfiguration.setDebuggerEnabled(false);
		//断开后是否重连
		mConnectionConfiguration.setReconnectionAllowed(true);
		
		mLogin=xmppUserInfo.getXmppUsername()+"@"+xmppUserInfo.getXmppDomain();
		mPassword=xmppUserInfo.getXmppPassword();
		mResourceId=xmppUserInfo.getXmppResource();
		// One connection object is kept for the life of the service; connect() and login() reuse
		// it for every reconnect and attach the two listeners created next.
		mXMPPConnection=new XMPPConnection(mConnectionConfiguration);
		mConnListener=new ConnListener(this);
		messageListener=new MessageListener(this);
		boolean isConnect=connect();
		if (isConnect) {
			login();
		}
	}
	
	//用于连接
	private boolean connect() {
		// Starts as true, so a connection that is already open counts as success with no new
		// connect, presence or listener.
		boolean connected=true;
		try {
			if (!mXMPPConnection.isConnected()) {
				if (NetworkStatus.getNetWorkStatus(this)>0) {
					mXMPPConnection.connect();
					// On a fresh connect, an available presence is sent at once and the
					// ConnListener is attached; a failure to attach is logged without failing the
					// connect.
					if (mXMPPConnection.isConnected()) {
						LogFile.SaveXmppLog("connect-------");
						//发送心跳包
						Presence presence = new Presence(Presence.Type.available);
		                mXMPPConnection.sendPacket(presence);
		                try {
							mXMPPConnection.addConnectionListener(mConnListener);
						} 
		                catch (Exception e) {
		                	LogFile.SaveXmppExceptionLog(e);
						}	
					}
					else {
						connected=false;
					}
				}
				else {
					connected=false;
				}
			}
		} 
		catch (Exception e) {
			LogFile.SaveXmppExceptionLog(e);
			connected=false;
		}
		return connected;
	}
	
	//用于登录
	private boolean login() {
		System.out.println("mXMPPConnection.isAuthenticated()-------------"+mXMPPConnection.isAuthenticated());
		System.out.println("mXMPPConnection.isConnected()-------------"+mXMPPConnection.isConnected());
		boolean loggedIn=true;
		try {
			// Discovery features are registered on this connection before the login request is
			// sent.
			initFeatures();
			mXMPPConnection.login(mLogin, mPassword, mResourceId);
			try {
				// The message listener is added only after login succeeds; if adding it fails, the
				// error is logged and login still reports true.
				mXMPPConnection.addPacketListener(messageListener, new MessageFilter());
				LogFile.SaveXmppLog("login-------");
			} 
			catch (Exception e) {
				LogFile.SaveXmppExceptionLog(e);
			}					
			System.out.println("login");
		} 
		catch (Exception e) {
			LogFile.SaveXmppExceptionLog(e);
			System.out.println("login-  e---------");
			loggedIn=false;
		}
		return loggedIn;
	}
	
	/**
	 * 初始化Feature
	 */
	public void initFeatures() {
		ServiceDiscoveryManager.setIdentityName("MaxMessage");
		ServiceDiscoveryManager.setIdentityType("phone");
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mXMPPConnection);
		if (sdm == null)
			sdm = new ServiceDiscoveryManager(mXMPPConnection);

		sdm.addFeature("http://jabber.org/protocol/disco#info");
		sdm.addFeature("http://jabber.org/protocol/caps");
		sdm.addFeature("urn:xmpp:avatar:metadata");
		sdm.addFeature("urn:xmpp:avatar:metadata+notify");
		sdm.addFeature("urn:xmpp:avatar:data");
		sdm.addFeature("http://jabber.org/protocol/nick");
		sdm.addFeature("http://jabber.org/protocol/nick+notify");
	}

	public boolean disconnect() {
		// The listener removal and the disconnect run on a new thread, so onDestroy on the main
		// thread does not wait on the network; a null connection ends in a logged exception.
		new Thread(new Runnable() {
			public void run() {
				try {
					mXMPPConnection.removePacketListener(messageListener);
					mXMPPConnection.removeConnectionListener(mConnListener);
					mXMPPConnection.disconnect();
				} 
				catch (Exception e) {
					LogFile.SaveXmppExceptionLog(e);
				}	
			}
		}).start();
		return true;
	}
	
	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Work is triggered only by a change that leaves a network available; a loss of
			// network is just printed.
			if (NetworkStatus.getNetWorkStatus(context)>0) {
				System.out.println("ConnectionChangeReceiver----------------true");
				new Thread() {
					@Override
					public void run() {
						// Reconnects when the connection exists but is down or not logged in; for
						// a connection that is already open, connect() returns true at once, so
						// only login runs.
						if (mXMPPConnection!=null && (!mXMPPConnection.isConnected() || !mXMPPConnection.isAuthenticated())) {
							LogFile.SaveXmppLog("ConnectionChangeReceiver----connect----login----");
							boolean isConnect=connect();
					    	if (isConnect) {
					    		login();
					    	}
						}
						//如果还没有获取过任务列表
						if (!LightDBHelper.getIsGetTaskList(PregnantService.this)) {
							// The fetch is repeated on every network-up event until a non-empty
							// list has been stored and the flag set.
							getTaskList();
						}
					}
				}.start();
			}
			else {
				System.out.println("ConnectionChangeReceiver----------------false");
			}
		}
	  }
	
	//获取任务列表
	private void getTaskList() {
		if (mUser.getToken()!=null) {
			List<TaskDTO> lTaskDTOList=new GetTaskList(mUser.getUid(), mUser.getToken()).connect();
			// The flag is set only for a non-empty result, so a null or empty list leaves it false
			// and the next connectivity change asks again.
			if (lTaskDTOList!=null && lTaskDTOList.size()>0) {
				LightDBHelper.setIsGetTaskList(this, true);
				List<Task> lTaskList=DtoToObject.transferTaskList(lTaskDTOList, this);
				TaskHelper.insertOrUpdateTaskList(this, lTaskList);
				BroadCastHelper.sendRefreshTaskBroadcast(this);
			}
		}
	}
	//请求接口未成功的，重发一次
	private void reSendUrl() {
		// Does nothing without a network. Each stored failure is resent on every tick while its
		// count stays below 3: counts 0, 1 and 2 are retried and 3 is skipped.
		if (NetworkStatus.getNetWorkStatus(this)>0) {
			RequestFailedDBHelper lRequestFailedDBHelper=null;
			try {
				// A new helper is opened on each tick and closed in finally, even when a resend
				// throws.
				lRequestFailedDBHelper=new RequestFailedDBHelper(this, TableConstants.TABLE_REQUESTFAILED);
				List<RequestFailed> normalFailList=lRequestFailedDBHelper.getAllNormal();
				List<RequestFailed> deleteFailList=lRequestFailedDBHelper.getAllFailedDelete();
				if (normalFailList!=null) {
					for (int i = 0; i < normalFailList.size(); i++) {
						RequestFailed lRequestFailed=normalFailList.get(i);
						//重发次数小于3次
						if (lRequestFailed.getConnectCount()<3) {
							//编辑提醒
							if (lRequestFailed.getFailedType()==GobalConstants.RequestFailedType.UPDATE) {
								// The task is reloaded by its id so that the current local version
								// is sent; if it no longer exists locally, the record is skipped.
								Task lTask=TaskHelper.getTaskByTaskId(this, lRequestFailed.getDataId());
								if (lTask!=null) {
									UpdateTask2 lUpdateTask = new UpdateTask2(this, mUser.getUid(), mUser.getToken(), GsonFactory.getGsonInstance().toJson(lTask));
									lUpdateTask.setInTimer(true);
									int result=lUpdateTask.connect();
									// When the server returns ERROR1012, the local copy of the
									// task is deleted.
									if (result==GobalConstants.ErrorCode.ERROR1012) {
										TaskHelper.deleteTask(this, lTask);
									}
								}
							}
							//编辑个人信息
							else if (lRequestFailed.getFailedType()==GobalConstants.RequestFailedType.PROFILESET) {
								// The profile comes from the in-memory user, not from the stored
								// record, so the latest values are sent.
								ProfileSet lProfileSet = new ProfileSet(this, mUser.getUid(),mUser.getToken(),
										mUser.getNickname(),mUser.getSex(),mUser.getPerinatal(),mUser.getCurrentWeek());
								lProfileSet.setInTimer(true);
								lProfileSet.connect();
							}
						}
					}
				}
				if (deleteFailList!=null) {
					for (int i = 0; i < deleteFailList.size(); i++) {
						RequestFailed lRequestFailed=deleteFailList.get(i);
						if (lRequestFailed.getConnectCount()<3 && lRequestFailed.getFailedType()==GobalConstants.RequestFailedType.DELETE) {
							DeleteTask lDeleteTask=new DeleteTask(this, mUser.getUid(), mUser.getToken(), lRequestFailed.getDataId());
							lDeleteTask.setInTimer(true);
							lDeleteTask.connect();
						}
					}
				}
			}
			catch (Exception e) {
				LogFile.SaveExceptionLog(e);				
			} 
			finally {
				if (lRequestFailedDBHelper != null) {
					lRequestFailedDBHelper.closeDB();
				}
			}			
		}
	}
}
