/*
 * Converts the network DTO types into the app's data objects through static methods, one
 * single-item and one list method per type. The single-item methods return null for a null DTO.
 * The list methods return null, not an empty list, for null or empty input, and they skip null
 * elements. Converting a task also converts its commodity, and that in turn converts the
 * commodity's weeks, each week getting a fresh random id tied to the commodity's id. Comment lists
 * are the only step that reads local storage: they look up each commentator through a user
 * database helper that is opened once per list and closed afterwards.
 */
package com.zennovel.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.data.Comment;
import com.zennovel.data.Commodity;
import com.zennovel.data.CommodityWeek;
import com.zennovel.data.Info;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.data.XMPPUserInfo;
import com.zennovel.db.TableConstants;
import com.zennovel.db.UserDBHelper;
import com.zennovel.dto.CommentDTO;
import com.zennovel.dto.CommodityDTO;
import com.zennovel.dto.CommodityWeekDTO;
import com.zennovel.dto.InfoDTO;
import com.zennovel.dto.TaskDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.dto.XMPPUserInfoDTO;
import com.zennovel.gson.GsonFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DtoToObject {

	/**
	 * Builds a User marked as the local user with IsSelf.SELF and an empty last field, turning a
	 * null sex or baby sex into 0. It returns null when the DTO is null, and it never reads the
	 * Context.
	 */
	public static User transferUser(UserDTO userDTO,Context mContext)
	{
		User user=null;
		if(userDTO!=null)
		{
			user=new User(userDTO.getUid(), userDTO.getNickname(), 
					userDTO.getSex()==null?0:userDTO.getSex(), userDTO.getFid(), 
					userDTO.getPerinatal(), userDTO.getCurrentWeek(), userDTO.getProfileImage(), 
					userDTO.getEmail(), userDTO.getBabySex()==null?0:userDTO.getBabySex(), 
					userDTO.getPassword(), userDTO.getPhoneNumber(), userDTO.getRegTime(),
					userDTO.getToken(), GobalConstants.IsSelf.SELF,"");
			
		}
		
		// This block runs only for a non-null DTO, so user is already built. The converted XMPP
		// info is stored both as an object and as JSON from the shared GsonFactory instance,
		// serialized right after the object is set so the two match.
		if(userDTO!=null&&userDTO.getXmppUserInfo()!=null)
		{
			user.setXmppUserInfo(transferXmppUserInfo(userDTO.getXmppUserInfo()));
			Gson gson=GsonFactory.getGsonInstance();
			new TypeToken<XMPPUserInfo>(){}.getType();
			user.setXmppUserInfoGson(gson.toJson(user.getXmppUserInfo()));
		}
		
		
		return user;
	}
	
	/**
	 * Three DTOs with one null in the middle give a list of two users in the same order. An empty
	 * input list gives null, so callers must null-check the result.
	 */
	public static List<User> transferUserList(List<UserDTO> userDTOList,Context mContext)
	{
		List<User> userList=null;
		if(userDTOList!=null&&userDTOList.size()>0)
		{
			userList=new ArrayList<User>();
			for(int i=0;i<userDTOList.size();i++)
			{
				UserDTO userDTO=userDTOList.get(i);
				if(userDTO!=null)
				{
					userList.add(transferUser(userDTO,mContext));
				}
			}
		}
		return userList;
	}
	
	/**
	 * Copies host, domain, username, password and resource one to one into the constructor.
	 */
	public static XMPPUserInfo transferXmppUserInfo(XMPPUserInfoDTO xmppUserInfoDTO)
	{
		XMPPUserInfo xmppUserInfo=null;
		if(xmppUserInfoDTO!=null)
		{
			xmppUserInfo=new XMPPUserInfo(xmppUserInfoDTO.getXmppHost(), xmppUserInfoDTO.getXmppDomain(), xmppUserInfoDTO.getXmppUsername(), xmppUserInfoDTO.getXmppPassword(), xmppUserInfoDTO.getXmppResource());
		}
		return xmppUserInfo;
	}
	
	/**
	 * Follows the same contract as transferUserList: null for null or empty input, and null
	 * elements dropped.
	 */
	public static List<Task> transferTaskList(List<TaskDTO> taskDTOList,Context mContext)
	{
		List<Task> taskList=null;
		if(taskDTOList!=null&&taskDTOList.size()>0)
		{
			taskList=new ArrayList<Task>();
			for(int i=0;i<taskDTOList.size();i++)
			{
				TaskDTO taskDTO=taskDTOList.get(i);
				if(taskDTO!=null)
				{
					taskList.add(transferTask(taskDTO,mContext));
				}
			}
		}
		return taskList;
	}
	
	/**
	 * Converts the nested commodity first so the finished object can go into the Task constructor.
	 * A null finish time becomes an empty string.
	 */
	public static Task transferTask(TaskDTO taskDTO,Context mContext)
	{
		Task task=null;
		if(taskDTO!=null)
		{
			Commodity commodity=transferCommodity(taskDTO.getCommodityDTO(),mContext);
			task=new Task(taskDTO.getTaskId(), taskDTO.getSubject(),
					taskDTO.getRecurrenceType(), taskDTO.getNoticeFor(),
					taskDTO.getPostTime(), taskDTO.getNoticeTime(),
					taskDTO.getFinishTime()==null?"":taskDTO.getFinishTime(), taskDTO.getStatus(), taskDTO.getFinishBy(),
					taskDTO.getTaskType(), taskDTO.getIsNoticeTimeSet(),
					commodity);
			// The commodity id is copied onto the task only when a commodity exists. Otherwise the
			// id stays as the Task constructor left it.
			if(commodity!=null)
			{
				task.setCommodityId(commodity.getCommodityId());
			}
			
		}
		return task;
	}
	
	
	/**
	 * Keeps only the id, subject and current week from the DTO.
	 */
	public static Info transferInfo(InfoDTO infoDTO,Context mContext)
	{
		Info info=null;
		if(infoDTO!=null)
		{
			info=new Info(infoDTO.getInfoId(), infoDTO.getSubject(), infoDTO.getCurrentWeek());
		}
		return info;
	}
	
	public static List<Info> transferInfoList(List<InfoDTO> infoDTOList,Context mContext)
	{
		List<Info> infoList=null;
		if(infoDTOList!=null&&infoDTOList.size()>0)
		{
			infoList=new ArrayList<Info>();
			for(int i=0;i<infoDTOList.size();i++)
			{
				InfoDTO infoDTO=infoDTOList.get(i);
				if(infoDTO!=null)
				{
					infoList.add(transferInfo(infoDTO,mContext));
				}
			}
		}
		
		return infoList;
	}
	
	/**
	 * Each element's conversion also converts its week list, so one call here can create many
	 * CommodityWeek objects with new ids.
	 */
	public static List<Commodity> transferCommodityList(List<CommodityDTO> commodityDTOList,Context mContext)
	{
		List<Commodity> commodityList=null;
		if(commodityDTOList!=null&&commodityDTOList.size()>0)
		{
			commodityList=new ArrayList<Commodity>();
			for(int i=0;i<commodityDTOList.size();i++)
			{
				CommodityDTO commodityDTO=commodityDTOList.get(i);
				if(commodityDTO!=null)
				{
					commodityList.add(transferCommodity(commodityDTO,mContext));
				}
			}
		}
		return commodityList;
	}

	
	/**
	 * Every week is tied to the commodityId passed in, not to anything on the week DTOs. A null or
	 * empty week list yields null, and Commodity receives that null as its weeks.
	 */
	public static List<CommodityWeek> transferCommodityWeekList(List<CommodityWeekDTO> commodityWeekDTOList,long commodityId,Context mContext)
	{
		List<CommodityWeek> commodityWeekList=null;
		if(commodityWeekDTOList!=null&&commodityWeekDTOList.size()>0)
		{
			commodityWeekList=new ArrayList<CommodityWeek>();
			for(int i=0;i<commodityWeekDTOList.size();i++)
			{
				CommodityWeekDTO commodityWeekDTO=commodityWeekDTOList.get(i);
				if(commodityWeekDTO!=null)
				{
					commodityWeekList.add(transferCommodityWeek(commodityWeekDTO, commodityId, mContext));
				}
			}
		}
		
		return commodityWeekList;		
	}
	
	
	public static CommodityWeek transferCommodityWeek(CommodityWeekDTO commodityWeekDTO,long commodityId,Context mContext)
	{
		CommodityWeek commodityWeek=null;
		if(commodityWeekDTO!=null)
		{
			// A new random UUID is made on every call, so converting the same DTO twice gives
			// weeks with different ids. Only the week number comes from the DTO.
			commodityWeek=new CommodityWeek(UUID.randomUUID().toString(), commodityId,commodityWeekDTO.getWeek());
		}
		
		return commodityWeek;
	}
	
	public static Commodity transferCommodity(CommodityDTO commodityDTO,Context mContext)
	{
		Commodity commodity=null;
		if(commodityDTO!=null)
		{
			// The DTO's own commodity id is also passed down to the week conversion, so each
			// converted week refers back to this commodity.
			commodity=new Commodity(commodityDTO.getCommodityId(),
					commodityDTO.getName(),commodityDTO.getDescription(),commodityDTO.getPrice(),
					commodityDTO.getImageUrl(),commodityDTO.getBuyLink(),commodityDTO.getStatus(),
					commodityDTO.getImageLocalPath(),commodityDTO.getIsAddToTask(),commodityDTO.getBookmarkTime(),
					transferCommodityWeekList(commodityDTO.getCommodityWeekDTOList(),commodityDTO.getCommodityId(),mContext));
		}
		
		return commodity;
	}
	
	/**
	 * Copies fields only and leaves the commentator User unset; transferCommentList fills it in.
	 */
	public static Comment transferComment(CommentDTO commentDTO,Context mContext)
	{
		Comment comment=null;
		if(commentDTO!=null)
		{
			comment=new Comment(commentDTO.getCommentId(), commentDTO.getTaskId(),
					commentDTO.getCommentText(), commentDTO.getCommentatorUid(),
					commentDTO.getCommentatorName(), commentDTO.getCommentTime());
			
		}
		return comment;
	}
	
	/**
	 * Null or empty input returns null without opening the database. Any exception is logged and
	 * ends the loop, so the returned list may hold only the comments converted before the failure.
	 */
	public static List<Comment> transferCommentList(List<CommentDTO> commentDTOList,Context mContext)
	{
		List<Comment> commentList=null;
		if(commentDTOList!=null&&commentDTOList.size()>0)
		{
		    UserDBHelper userDBHelper=null;
			try {				
				// Created inside the try, so if the constructor throws, the helper stays null and
				// finally skips closeDB.
				userDBHelper=new UserDBHelper(mContext, TableConstants.TABLE_USER);
				commentList=new ArrayList<Comment>();
				for(int i=0;i<commentDTOList.size();i++)
				{
					CommentDTO commentDTO=commentDTOList.get(i);
					if(commentDTO!=null)
					{
						Comment comment=transferComment(commentDTO,mContext);
						// Each comment costs one lookup by commentator uid on the single helper
						// opened above, rather than a helper per comment.
						User user=userDBHelper.getUserByUid(comment.getCommentatorUid());
						comment.setCommentator(user);
						commentList.add(comment);
					}
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}finally
		      {
			      // Runs on success and on failure alike, so the helper opened for this list is
			      // always closed before returning.
			      if(userDBHelper!=null)
				  {
					  userDBHelper.closeDB();
				  }
		      }
		}
		
		return commentList;
	}
	
}
