/*
 * Applies messages received from the paired partner to local state: pairing requests, acceptances
 * and cancellations, task creation, update, deletion and expediting, incoming commodities, and
 * changes to the pregnancy period. Each static method converts the incoming DTO and writes it
 * through the helper classes to the database and to the stored pair status. It then sends
 * broadcasts inside the app so that open screens refresh, and may show a notification. The pair
 * status gates the pairing methods: requests and acceptances are ignored once PAIRED, and a
 * cancellation is honoured only while PAIRED. A null argument makes every method return without
 * doing anything.
 */
package com.zennovel.service;

import android.content.Context;
import android.content.Intent;

import com.zennovel.R;
import com.zennovel.activity.ReceivePairActivity;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.CommodityDTO;
import com.zennovel.dto.TaskDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.TaskHelper;
import com.zennovel.util.UserHelper;

/**
 * 处理接收消息类.
 */
public class ReceiveHelper {
	/**
	 * 处理收到的配对请求:1）添加配对对象用户到数据库,2）更改配对状态为等待配对结果
	 * 
	 * @param context
	 *            应用上下文
	 * @param userDTO
	 *            接收的配对对象用户信息
	 */
	public static void receivePair(Context context, UserDTO userDTO) {
		if (null != userDTO) {
			int pairStatus = LightDBHelper.getPairStauts(context);
			if (pairStatus == GobalConstants.PairStatus.PAIRED) {
				// 已经处于配对中的状态，配对请求无效
				return;
			}

			User pairuser = DtoToObject.transferUser(userDTO, context);
			// Only a user not yet stored is added and flagged as the one who asked to pair. A
			// repeated request from the same person leaves the stored row and its flag as they
			// are, but still resets the status and reopens the screen below.
			if (!UserHelper.isExist(context, pairuser)) {
				// 未收到过该人的配对请求
				pairuser.setSelf(GobalConstants.IsSelf.OTHERPAIRME);
				UserHelper.addUser(context, pairuser);
			}

			// The status moves to PAIRING in both branches, and it does so before the broadcast,
			// so any receiver that reads the status sees the new value.
			LightDBHelper.setPairStatus(context, GobalConstants.PairStatus.PAIRING);

			// 发送通知消息,更改配对状态
			BroadCastHelper.sendChangePairStatusBroadcast(context);

			Intent intent = new Intent(context, ReceivePairActivity.class);
			// NEW_TASK is required because the context here may be a service or application
			// context rather than an activity, and Android rejects startActivity from such a
			// context without this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The converted user travels as an extra, so the request screen receives the sender's
			// details directly.
			intent.putExtra("user", pairuser);
			context.startActivity(intent);
		}
	}

	/**
	 * 处理收到的删除配对请求:1）从数据库中移除配对用户信息,2）更改配对状态为未配对
	 * 
	 * @param context
	 *            应用上下文
	 * @param userDTO
	 *            接收的删除配对对象用户信息
	 */
	public static void receiveCancelPair(Context context, UserDTO userDTO) {
		if (null != userDTO) {
			int pairStatus = LightDBHelper.getPairStauts(context);
			if (pairStatus != GobalConstants.PairStatus.PAIRED) {
				// 不处于配对中的状态，删除配对请求无效
				return;
			}
			User destUser = DtoToObject.transferUser(userDTO, context);
			// A cancel from a user who is not in the database changes nothing: the status change,
			// the broadcast and the notification are all skipped.
			if (UserHelper.isExist(context, destUser)) {
				// 从数据库中移除配对用户信息
				UserHelper.deleteUser(context, destUser);
				// The status is reset only after the row is removed, and the broadcast follows it
				// so that listeners see UNPAIR.
				LightDBHelper.setPairStatus(context, GobalConstants.PairStatus.UNPAIR);
				BroadCastHelper.sendChangePairStatusBroadcast(context);

				// 通知用户对方已经取消配对
				NotificationHelper.showAcceptPairNotify(context,
						destUser.getNickname() + context.getString(R.string.cancelyourpair));
			}
		}

	}

	/**
	 * 处理收到的接受配对消息:1）更改用户到数据库,2）更改配对状态为已配对
	 * 
	 * @param context
	 *            应用上下文
	 * @param userDTO
	 *            接收的配对对象用户信息
	 */
	public static void receiveAcceptPair(Context context, UserDTO userDTO) {
		if (null != userDTO) {
			int pairStatus = LightDBHelper.getPairStauts(context);
			if (pairStatus == GobalConstants.PairStatus.PAIRED) {
				// 已经处于配对中的状态，配对请求无效
				return;
			}
			User destUser = DtoToObject.transferUser(userDTO, context);
			// The flag is set before the write, so the stored row is marked as the paired partner
			// whether it is updated or newly added.
			destUser.setSelf(GobalConstants.IsSelf.PAIRED);
			if (UserHelper.isExist(context, destUser)) {
				UserHelper.updateUser(context, destUser);
			} else {
				UserHelper.addUser(context, destUser);
			}

			// Remaining pairing-state users are cleared only after the partner's row has been
			// written, and PAIRED is recorded after that.
			UserHelper.deleteAllPairingUser(context);
			LightDBHelper.setPairStatus(context, GobalConstants.PairStatus.PAIRED);

			// 发送通知消息,更改配对状态
			BroadCastHelper.sendChangePairStatusBroadcast(context, destUser.getEmail());

			// 更改本方用户的fid为配对方的fid
			User meuser = ((PregnantApplication) (context.getApplicationContext())).getCurrentUser();
			// The local user takes the partner's fid and is saved both to the database and to the
			// application object, so code reading either source sees the shared value.
			meuser.setFid(destUser.getFid());
			UserHelper.updateUser(context, meuser);
			((PregnantApplication) (context.getApplicationContext())).setUser(meuser);

			// 通知用户对方已经接受配对
			NotificationHelper.showAcceptPairNotify(context,
					destUser.getNickname() + context.getString(R.string.agreeyourpair));
		}
	}

	/**
	 * 处理收到的催促信息:1）更改任务表中任务属性，2）发送更新任务列表广播，3）显示通知
	 * 
	 * @param context
	 *            应用上下文
	 * @param taskID
	 *            任务ID
	 */
	public static void receiveExpedite(Context context, String taskID) {
		if (null != taskID) {
			Task task = TaskHelper.getTaskByTaskId(context, taskID);
			// An unknown task id skips the update, but the refresh broadcast and the notification
			// below are still sent.
			if (null != task) {
				task.setIsExpedite(GobalConstants.IsExpedite.YES);
				TaskHelper.updateTask(context, task);
			}
			BroadCastHelper.sendRefreshTaskBroadcast(context);
			NotificationHelper.showNormalNotify(context, context.getString(R.string.expeditreceiver));
		}
	}

	/**
	 * 处理收到的商品消息:添加商品到数据库
	 * 
	 * @param context
	 *            应用上下文
	 * @param commodityDTO
	 *            商品消息
	 */
	public static void receiveCommodity(Context context, CommodityDTO commodityDTO) {
		if (null != commodityDTO) {
			Commodity commodity = DtoToObject.transferCommodity(commodityDTO, context);
			CommodityHelper.addCommodity(context, commodity);
		}
	}

	/**
	 * 处理接收到的创建或修改任务:1）添加任务到数据库,2）发送更新任务列表广播
	 * 
	 * @param context
	 *            应用上下文
	 * @param receivetask
	 *            接收的任务消息
	 */
	public static void receiveCreateOrUpdateTask(Context context, TaskDTO receivetask) {
		if (null == receivetask) {
			return;
		}
		// A task this device has recorded as deleted is not recreated by a late create or update
		// message.
		if (TaskHelper.isTaskDelete(context, receivetask.getTaskId())) {
			return;
		}
		Task task = DtoToObject.transferTask(receivetask, context);
		// The embedded commodity is stored first and its id is copied onto the task, so the task
		// row refers to a commodity that exists locally.
		if (null != task.getCommodity()) {
			CommodityHelper.addCommodity(context, task.getCommodity());
			task.setCommodityId(task.getCommodity().getCommodityId());
		}

		// Every received task is marked unread, whether it is new or an update.
		task.setIsRead(GobalConstants.IsRead.NO);
		// 返回值表示任务是否已存在
		boolean isExist = TaskHelper.insertOrUpdateTask(context, task);
		// armed as the stored row, whose id is the alarm's request code
		((PregnantApplication) (context.getApplicationContext())).setClock(TaskHelper.getTaskByTaskId(context, task.getTaskId()));

		String notifyText;
		User friendUser = UserHelper.getPairedUser(context);
		// The text is the partner's nickname, then the created or updated string, then the
		// subject. For example, partner Amy creating "Buy milk" gives Amy + created text + Buy
		// milk.
		if (!isExist) {
			notifyText = friendUser.getNickname() + context.getString(R.string.havecreatetask)
					+ task.getSubject();
		} else {
			notifyText = friendUser.getNickname() + context.getString(R.string.haveupdatetask)
					+ task.getSubject();
		}

		// Both the list refresh and the unread-count refresh are sent in every case; only the
		// notification depends on the current page.
		BroadCastHelper.sendRefreshTaskBroadcast(context);
		BroadCastHelper.sendRefreshNewCountBroadcast(context);
		// While the task page is showing, the broadcasts update it and the notification is
		// suppressed.
		if (((PregnantApplication) (context.getApplicationContext())).isTaskPage() == false) {
			NotificationHelper.showNewTaskNotify(context, notifyText);
		}
	}

	/**
	 * 处理接收到的删除任务:1）从数据库中移除任务,2）发送更新任务列表广播
	 * 
	 * @param context
	 *            应用上下文
	 * @param task_id
	 *            任务ID
	 */
	public static void receiveDeleteTask(Context context, String task_id) {
		if (null != task_id) {
			Task task = TaskHelper.getTaskByTaskId(context, task_id);
			// A task id that is not found locally causes no counter change, no broadcast and no
			// notification.
			if (null != task) {
				// The delete counter is raised before the row is removed. Because of the
				// pre-increment, the stored value is the old value plus one, so 3 becomes 4.
				int count = LightDBHelper.getDeleteCount(context);
				LightDBHelper.setDeleteCount(context, ++count);
				// The task was read before deletion, so its local id and subject remain available
				// for cancelling its alarm and for building the notification text.
				TaskHelper.deleteTask(context, task);
				((PregnantApplication) (context.getApplicationContext())).cancelClock(task.getId());

				BroadCastHelper.sendRefreshTaskBroadcast(context);
				BroadCastHelper.sendRefreshNewCountBroadcast(context);

				User fuser = UserHelper.getPairedUser(context);
				String notifyText = fuser.getNickname() + context.getString(R.string.havedeletetask)
						+ task.getSubject();
				if (((PregnantApplication) (context.getApplicationContext())).isTaskPage() == false) {
					NotificationHelper.showNewTaskNotify(context, notifyText);
				}
			}
		}
	}

	/**
	 * 处理接收到的修改孕期信息：1、修改孕期 2、将孕期设置广播到设置页面 3、更改当前用户信息
	 * 
	 * @param context
	 *            应用上下文
	 * @param userDTO
	 *            接收的孕期信息
	 */
	public static void receiveChangePerinatal(Context context, UserDTO userDTO) {
		if (null != userDTO) {
			PregnantApplication application = (PregnantApplication) (context.getApplicationContext());
			User meuser = application.getCurrentUser();
			// Only the perinatal value is taken from the DTO; every other field of the current
			// user is kept.
			meuser.setPerinatal(userDTO.getPerinatal());
			UserHelper.updateUser(context, meuser);
			application.setUser(meuser);

			// 通知设置页面更改孕期信息
			Intent intent = new Intent();
			intent.setAction("setting");
			intent.putExtra("operate", "changePerinatal");
			intent.putExtra("perinatal", meuser.getPerinatal());
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
}
