/*
 * Gives each server request one shared way to be built, sent, logged and tracked when it fails. A
 * subclass sets url and fills lNameValuePairs in its constructor, and its connect() then either
 * sends the request itself or calls send() or sendForResult(). Those two pick GET or POST, log the
 * call, its status and its answer, and return the body or a code/result pair. Logs name only the
 * parameters and blank the token in the URL. The failure methods keep one row per failed type and
 * data id in the request-failed table, and isInTimer tells a subclass whether a call is a first
 * attempt or a retry.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.data.RequestFailed;
import com.zennovel.db.RequestFailedDBHelper;
import com.zennovel.dto.ResultDTO;
import com.zennovel.db.TableConstants;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

abstract public class HttpAppInterface {
    protected static final String LOGIN_URL = "https://backend.service.example:8119/yunwu/rest/user/login.json";
    protected static final String GETTASKLIST_URL = "https://backend.service.example:8119/yunwu/rest/task/list.json";
    protected static final String CREATETASK_URL = "https://backend.service.example:8119/yunwu/rest/task/create.json";
    protected static final String UPDATETASK_URL = "https://backend.service.example:8119/yunwu/rest/task/update.json";
    protected static final String DELETETASK_URL = "https://backend.service.example:8119/yunwu/rest/task/delete.json";
    protected static final String PAIRING_URL = "https://backend.service.example:8119/yunwu/rest/user/pairing.json";
    protected static final String CANCELPAIR_URL = "https://backend.service.example:8119/yunwu/rest/user/pairing/remove.json";
    protected static final String ACCEPTPAIR_URL = "https://backend.service.example:8119/yunwu/rest/user/pairing/accept.json";
    protected static final String COMMODITYFAV_URL = "https://backend.service.example:8119/yunwu/rest/commodity/favorite.json";
    protected static final String EXPEDITE_URL = "https://backend.service.example:8119/yunwu/rest/task/expedite.json";
    protected static final String ADDCOMMENT_URL = "https://backend.service.example:8119/yunwu/rest/task/comment/add.json";
    protected static final String GETCOMMENTS_URL = "https://backend.service.example:8119/yunwu/rest/task/comment/list.json";
    protected static final String CONFIRMMESSAGE_URL = "https://backend.service.example:8119/yunwu/rest/message/confirm.json";
    protected static final String USER_REGISTER_URL="https://backend.service.example:8119/yunwu/rest/user/create.json";
    protected static final String USER_AVATARSET_URL = "https://backend.service.example:8119/yunwu/rest/user/avatar/set.json";
    protected static final String USER_PROFILESET_URL = "https://backend.service.example:8119/yunwu/rest/user/profile/set.json";
    protected static final String USER_GETUSER_URL = "https://backend.service.example:8119/yunwu/rest/user/profile/get.json";
    protected static final String USER_CHANGEPASSWORD_URL="https://backend.service.example:8119/yunwu/rest/user/password/change/v2.json";
    protected static final String USER_PASSWORD_RESET_URL = "https://backend.service.example:8119/yunwu/rest/user/password/reset.json";
    protected static final String GETCURRENTWEEKCOMMODITYS_URL = "https://backend.service.example:8119/yunwu/rest/commodity/list/currentWeek.json";
    protected static final String GETCOMMODITYDETAIL_URL = "https://backend.service.example:8119/yunwu/rest/commodity/detail.json";
    protected static final String GETINFOS_URL = "https://backend.service.example:8119/yunwu/rest/info/list/currentWeek.json";
   
    /**
     * Built in the constructor with both timeouts, and each instance owns its own client.
     */
    DefaultHttpClient lClient;   
    /**
     * Empty after construction. A subclass adds its parameters in its own constructor, and send()
     * chooses GET or POST by whether any were added.
     */
    List<NameValuePair> lNameValuePairs;
    /**
     * The target for send() and for every log line. Subclasses set it from one of the URL
     * constants before connecting.
     */
    String url;
    /**
     * Needed to open the request-failed table in the failure methods.
     */
    Context context;
    /**
     * True when the request is a retry. ProfileSet then clears the failure row on success and, on
     * an exception, increments the retry count instead of resetting it.
     */
    private boolean isInTimer;
    
    public boolean isInTimer() {
        return isInTimer;
    }

    public void setInTimer(boolean isInTimer) {
        this.isInTimer = isInTimer;
    }

    /**
     * Performs the request. Each subclass chooses what to return, for example ProfileSet returns
     * an Integer status.
     */
    abstract public Object connect();

    public HttpAppInterface(Context context)
    {
        this.context=context;
        // Both limits are in milliseconds: 60 seconds to connect, and 60 seconds of waiting
        // between received data.
        int timeoutConnection = 60000;
        int timeoutSocket = 60000; 
        HttpParams httpParameters = new BasicHttpParams();   
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        lClient = new DefaultHttpClient(httpParameters);       
        lNameValuePairs = new ArrayList<NameValuePair>();
    }
    
    /**
     * Parameter names only, so tokens and passwords stay out of the log.
     */
    private String paramNames()
    {
        // For example, the pairs uid=5 and token=abc are logged as [uid, token].
        List<String> names=new ArrayList<String>();
        for(NameValuePair pair : lNameValuePairs)
        {
            names.add(pair.getName());
        }
        return names.toString();
    }
   
    /**
     * The URL with the token's value left out, as GET calls carry it in the query.
     */
    private String urlForLog(String pUrl)
    {
        // Blanks the value up to the next ampersand or the end of the URL, so ...?token=abc&uid=5
        // becomes ...?token=&uid=5.
        return pUrl.replaceAll("token=[^&]*", "token=");
    }
   
    /**
     * Logs the call of an interface.
     */
    public void saveConnectlog(String pUrl){        
        LogFile.SaveLog("\u8c03\u7528\u63a5\u53e3 " + " ===" + urlForLog(pUrl)+ " lNameValuePairs="+ paramNames());
    }
    
    /**
     * Logs the result returned by an interface.
     */
    public void saveResultlog(String result, String pUrl){        
        LogFile.SaveLog("\u8c03\u7528\u63a5\u53e3"+urlForLog(pUrl)+" lNameValuePairs="+ paramNames()
                +"\u7684\u8fd4\u56de\u503c" +"  ===" + result);
    }
    
    /**
     * Logs the HTTP status code returned by an interface.
     */
    public void saveStatusCode(int statusCode, String pUrl){        
        LogFile.SaveLog("\u8c03\u7528\u63a5\u53e3"+urlForLog(pUrl)+" lNameValuePairs="+ paramNames()
                +"\u8fd4\u56de\u72b6\u6001\u7801 ==="+statusCode);
    }

    /**
     * Sends the parameters as a UTF-8 form (a GET when there are none) and returns the body of a
     * 200 answer, or null for another status. Logs the call, its status and its answer.
     */
    protected String send() throws Exception
    {
        // Logged before sending, so a call that throws still leaves a record of the attempt.
        saveConnectlog(url);
        String body=null;
        try{
            // Starts as a GET and becomes a POST with a form body only when parameters exist.
            HttpUriRequest lRequest=new HttpGet(url);
            if(!lNameValuePairs.isEmpty())
            {
                HttpPost lHttpPost=new HttpPost(url);
                lHttpPost.setEntity(new UrlEncodedFormEntity(lNameValuePairs,HTTP.UTF_8));
                lRequest=lHttpPost;
            }
            HttpResponse lResponse=lClient.execute(lRequest);
            saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);
            // Only status 200 reads the body. Any other status leaves body null, which callers
            // treat as no answer.
            if(200==lResponse.getStatusLine().getStatusCode())
            {
                body=EntityUtils.toString(lResponse.getEntity(),HTTP.UTF_8);
            }
            return body;
        }finally{
            // Runs on success and on an exception alike, and a missing body is logged as the text
            // null.
            saveResultlog(String.valueOf(body), url);
        }
    }

    /**
     * The answer's code and the JSON text of its result, or null when no answer came.
     */
    protected ResultDTO sendForResult()
    {
        // Exceptions from send(), from JSON parsing, or from a missing code or result key are
        // logged here and end in null, so callers see a single failure value.
        try{
            String body=send();
            if(body!=null)
            {
                JSONObject jsonObject=new JSONObject(body);
                // Both fields are stored as text: for {"code":0,"result":{"a":1}} the DTO holds
                // "0" and the JSON text of the result object.
                return new ResultDTO(jsonObject.get("code").toString(),jsonObject.get("result").toString());
            }
        }catch(Exception e)
        {
            LogFile.SaveExceptionLog(e);
        }
        // Reached after a non-200 status or a caught exception.
        return null;
    }

    /**
     * Records a failed request, resetting its retry count.
     * @param failedType
     * @param dataId
     */
    public void saveFailStatus(int failedType, String dataId)
    {
        // Each failure method opens its own helper and closes it in finally. Database errors are
        // logged and swallowed, so the caller carries on.
        RequestFailedDBHelper lRequestFailedDBHelper=new RequestFailedDBHelper(context,TableConstants.TABLE_REQUESTFAILED);
        try{
            RequestFailed lRequestFailed=lRequestFailedDBHelper.getByFailedTypeAndDataId(failedType, dataId);
            // An existing row for this type and id is reused, so repeated failures do not add more
            // rows.
            if(lRequestFailed==null)
            {
                lRequestFailedDBHelper.insert(new RequestFailed(failedType,dataId));
            }
            else
            {
                // A failure on a first attempt starts the retry count again at zero.
                lRequestFailed.setConnectCount(0);
                lRequestFailedDBHelper.update(lRequestFailed);
            }
        }
        catch(Exception e)
        {
            LogFile.SaveExceptionLog(e);
        }
        finally
        {
            if(lRequestFailedDBHelper!=null)
            {
                lRequestFailedDBHelper.closeDB();
            }
        }
    }
    
    /**
     * Used when a retry fails: the row is kept and the attempt is counted.
     */
    public void updateFailCount(int failedType, String dataId)
    {
        RequestFailedDBHelper lRequestFailedDBHelper=new RequestFailedDBHelper(context,TableConstants.TABLE_REQUESTFAILED);
        try{
            RequestFailed lRequestFailed=lRequestFailedDBHelper.getByFailedTypeAndDataId(failedType, dataId);
            if(lRequestFailed==null)
            {
                lRequestFailedDBHelper.insert(new RequestFailed(failedType,dataId));
            }
            else
            {
                // Adds one to the count, so 2 becomes 3. A missing row is created just as on a
                // first failure.
                lRequestFailed.setConnectCount(lRequestFailed.getConnectCount()+1);
                lRequestFailedDBHelper.update(lRequestFailed);
            }
        }
        catch(Exception e)
        {
            LogFile.SaveExceptionLog(e);
        }
        finally
        {
            if(lRequestFailedDBHelper!=null)
            {
                lRequestFailedDBHelper.closeDB();
            }
        }
    }
    
    /**
     * Marks an existing failure row as successful without deleting it, and does nothing when no
     * row exists.
     */
    public void updateDeleteSuccess(int failedType, String dataId)
    {
        RequestFailedDBHelper lRequestFailedDBHelper=new RequestFailedDBHelper(context,TableConstants.TABLE_REQUESTFAILED);
        try{
            RequestFailed lRequestFailed=lRequestFailedDBHelper.getByFailedTypeAndDataId(failedType, dataId);
            if(lRequestFailed!=null)
            {
                lRequestFailed.setSuccessOrNot(GobalConstants.SuccessOrNot.SUCCESS);
                lRequestFailedDBHelper.update(lRequestFailed);
            }
        
        }
        catch(Exception e)
        {
            LogFile.SaveExceptionLog(e);
        }
        finally
        {
            if(lRequestFailedDBHelper!=null)
            {
                lRequestFailedDBHelper.closeDB();
            }
        }
    }
    
    /**
     * Removes the failure row after a successful request, and ignores a missing row.
     */
    public void deleteFailUrl(int failedType, String dataId)
    {
        RequestFailedDBHelper lRequestFailedDBHelper=new RequestFailedDBHelper(context,TableConstants.TABLE_REQUESTFAILED);
        try{
            RequestFailed lRequestFailed=lRequestFailedDBHelper.getByFailedTypeAndDataId(failedType, dataId);
            if(lRequestFailed!=null)
            {
                lRequestFailedDBHelper.delete(lRequestFailed);
            }
        }
        catch(Exception e)
        {
            LogFile.SaveExceptionLog(e);
        }
        finally
        {
            if(lRequestFailedDBHelper!=null)
            {
                lRequestFailedDBHelper.closeDB();
            }
        }
    }
}
