/*
 * Shows the discussion thread for a task passed in the launching intent and lets the current user
 * reply to it. findView binds the views, reads the current user and creates the shared comment
 * list. initData then fills that list from local storage and, when online, starts a background
 * fetch that replaces it with the server's copy. A reply is stored locally and shown at once, then
 * posted to the server on its own thread. Each worker thread builds its Handler while still on the
 * UI thread, so its posted results run there and can touch the views and the list.
 */
package com.zennovel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.CommentAdapter;
import com.zennovel.appinterface.AddComment;
import com.zennovel.appinterface.GetComments;
import com.zennovel.data.Comment;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.defineview.MyRelativeLayout;
import com.zennovel.dto.CommentDTO;
import com.zennovel.util.CommentHelper;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CommentActivity  extends BaseActivity {
	private TextView mTaskexplainTv;
	/**
	 * Backs the adapter. It is mutated only on the UI thread, by the click handler or by runnables
	 * posted from worker threads.
	 */
	private List<Comment> mCommentList;
	private CommentAdapter mCommentAdapter;
	private Button mReplyButton;
	private EditText mReplyEditText;
	private RelativeLayout mCommentTopLayout;
	private MyRelativeLayout mTotalLayout;
	private ListView mListView;
	private Task mTask;
	private User mUser;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.commentactivity);
	}
	@Override
	public void findView() {
		super.findView();
		mTaskexplainTv=(TextView)findViewById(R.id.taskexplain_tv);
		mReplyButton=(Button)findViewById(R.id.reply_bt);
		mReplyEditText=(EditText)findViewById(R.id.reply_et);
		mCommentTopLayout=(RelativeLayout)findViewById(R.id.commenttoplayout);
		mTotalLayout=(MyRelativeLayout)findViewById(R.id.totallayout);
		mListView = (ListView) findViewById(R.id.commentlistview);

		
		mUser=getPregnantApplication().getCurrentUser();
		
		mCommentList=new ArrayList<Comment>();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReplyEditText.requestFocus();
	}

	@Override
	public void initListener() {
		super.initListener();
		mReplyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only null or exactly empty text is rejected, so a reply of spaces alone is still
				// sent.
				if(mReplyEditText.getText()==null||mReplyEditText.getText().toString().equals("")){
					return;
				}
				// The id is a random UUID made on the device. The same id is sent to the server in
				// AddCommentThread, so the local and remote copies share it.
				Comment comment=new Comment(UUID.randomUUID().toString(), 
						mTask.getTaskId(),mReplyEditText.getText().toString(), 
						mUser.getUid(),
						mUser.getNickname(),new Date().getTime());
				comment.setCommentator(mUser);
				// The comment is saved locally before any network call, so it stays listed even
				// when offline or if the post fails.
				CommentHelper.addComment(CommentActivity.this, comment);
				mCommentList.add(comment);
				mCommentAdapter.notifyDataSetChanged();
				mReplyEditText.setText("");
				
				mListView.setSelection(mCommentList.size()-1);
				mListView.invalidate();
				
				// The server post is attempted only when the network status is above zero.
				// Otherwise the comment exists on the device alone.
				if(NetworkStatus.getNetWorkStatus(CommentActivity.this)>0){
					new AddCommentThread(comment).start();
				}
			}
		});
		mTotalLayout.setSizeChangeListener(new MyRelativeLayout.SizeChangeListener() {
			
			@Override
			public void change(int w, int h, int oldw, int oldh) {
				// Each size change of the root layout starts a new thread that re-scrolls to the
				// end of the list after a short wait.
				new ChangeThread().start();
			}
				
			
		});
	}
	private void changeColor(){
		// Only the father setting changes the colours; otherwise the layout's own drawables and
		// colours stay.
		if(LightDBHelper.getIsFather(this)){
			mReplyButton.setBackgroundResource(R.drawable.f_replybt);
			mCommentTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			mReplyEditText.setBackgroundResource(R.drawable.f_commentetbg);
		
		}
	}

	@Override
	public void initData() {
		super.initData();
		changeColor();
		// Without a "task" extra, no header or adapter is set up and nothing is fetched.
		if(getIntent()!=null&&
				getIntent().getParcelableExtra("task")!=null){
			mTask=getIntent().getParcelableExtra("task");
			View header=initListHeader();
			mListView.addHeaderView(header);
			List<Comment> commentList=CommentHelper.getCommentList(this,mTask.getTaskId());
			// A null or empty local result leaves the list empty, and the adapter is still
			// attached.
			if(commentList!=null&&commentList.size()>0){
				mCommentList.addAll(commentList);
			}
			mCommentAdapter = new CommentAdapter(mCommentList,this,mUser);
			mListView.setAdapter(mCommentAdapter);
			mTaskexplainTv.setText(mTask.getSubject());
		}
		// Because mTask is set only from the extra, no server fetch happens without a task.
		if(mTask!=null&&NetworkStatus.getNetWorkStatus(this)>0){
			new GetCommentListThread().start();
		}
	}
	private View initListHeader(){
		// Inflated with no parent, then added by the caller as the list header above the comments.
		View header=LayoutInflater.from(this).inflate(R.layout.listheader, null);
		LinearLayout sublayout=(LinearLayout)header.findViewById(R.id.subjectlayout);
		ImageView system=(ImageView)header.findViewById(R.id.system_iv);
		TextView time=(TextView)header.findViewById(R.id.time_tv);
		TextView subject=(TextView)header.findViewById(R.id.subject_tv);
		time.setText(mTask.getPostTime());
		subject.setText(mTask.getSubject());	
		return header;
	}
	// scrolls to the last comment shortly after the layout size changes
	class ChangeThread extends Thread {
		/**
		 * Built during construction on the UI thread, so the posted scroll runs on the main
		 * thread.
		 */
		private Handler handler=new Handler();
		public ChangeThread() {
		}
		public void run() {
			try {
					// If interrupted, the exception is logged and the scroll is still posted.
					Thread.sleep(100);
						
				}
			catch (InterruptedException e) {
					LogFile.SaveExceptionLog(e);
				}
					handler.post(new Runnable() {
					public void run() {
						mListView.setSelection(mCommentList.size()-1);
						mListView.postInvalidate();						
					}

				});
		}
		
	}	
	
   
	class GetCommentListThread extends Thread {
		private Handler handler=new Handler();
		private List<Comment> commentList;
		public GetCommentListThread() {
		}
		public void run() {
			// Runs on this worker thread because connect performs the network request.
			List<CommentDTO> commentDTOList=new GetComments(mTask.getTaskId()).connect();
			commentList=DtoToObject.transferCommentList(commentDTOList,CommentActivity.this);
			
			handler.post(new Runnable() {
				        public void run() {
						// A null or empty server result keeps the locally loaded comments. Any
						// non-empty result replaces the whole list with the server's entries.
						if(commentList!=null&&commentList.size()>0){
							mCommentList.clear();
							mCommentList.addAll(commentList);
							mCommentAdapter.notifyDataSetChanged();
							
						}
						
					}

			});
			
		}	
	}
	class AddCommentThread extends Thread {
		/**
		 * Stays -1 until connect returns. The posted runnable treats only 0 as success.
		 */
		int result=-1;
		private Handler handler = new Handler();
		private Comment comment;
		public AddCommentThread(Comment _comment) {
			comment=_comment;
			// The constructor runs on the calling UI thread, so the in-progress notification
			// appears before the request starts.
			NotificationHelper.showPairingNotify(CommentActivity.this, getString(R.string.commenting));
		}
		public void run() {
			result=new AddComment(mUser.getUid(),mUser.getToken(),mTask.getTaskId(),mUser.getNickname(),
					comment.getCommentId(),comment.getCommentText()).connect();
			handler.post(new Runnable() {
				        public void run() {
						if(result ==0){
							NotificationHelper.showPairingNotify(CommentActivity.this, getString(R.string.commentsuccess));
						}
						else{
							
							NotificationHelper.showPairingNotify(CommentActivity.this, getString(R.string.failedtocomment));
						}
					}

			});
			
		}
		
	}	
	

}
