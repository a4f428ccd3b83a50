/*
 * Sends the user's profile fields as a UTF-8 form POST. It returns 0 when the server answers 200
 * with code "0", and -1 otherwise. It builds the request itself instead of calling send(), so that
 * it can update the failure table. In timer mode a 200 answer removes the uid's failure row. An
 * exception records a failure under the profile-set type: a first attempt resets the retry count
 * and a retry increments it.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ProfileSet extends HttpAppInterface {

    /**
     * Kept to serve as the data id of this request's failure row.
     */
    private Long uid;
    
    public  ProfileSet(Context context,
            Long uid,
            String token,
            String nickname,
            byte sex,
            String perinatal,
            int currentWeek
            ){

        super(context);
        url=USER_PROFILESET_URL;
        lNameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
        lNameValuePairs.add(new BasicNameValuePair("token", token));
        lNameValuePairs.add(new BasicNameValuePair("nickname",nickname));
        lNameValuePairs.add(new BasicNameValuePair("sex",String.valueOf(sex)));
        lNameValuePairs.add(new BasicNameValuePair("perinatal",perinatal));
        lNameValuePairs.add(new BasicNameValuePair("currentWeek",String.valueOf(currentWeek)));
        this.uid=uid;
    }

    @Override
    public Integer connect() {
        saveConnectlog(url);        
        StringBuilder s=new StringBuilder();
        try{
            HttpPost lHttpPost=new HttpPost(url);
            lHttpPost.setEntity(new UrlEncodedFormEntity(lNameValuePairs,HTTP.UTF_8));     
            HttpResponse response=lClient.execute(lHttpPost);
            saveStatusCode(response.getStatusLine().getStatusCode(), url);
            if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode())
            {
                // The row is cleared on any 200 answer, before the code in the body is checked.
                if(isInTimer())
                {
                    // failed type 3: profile set
                    deleteFailUrl(GobalConstants.RequestFailedType.PROFILESET,String.valueOf(uid));
                }
                InputStream instream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                String sResponse;
                // The lines are joined without separators, which is harmless for JSON.
                while((sResponse = reader.readLine())!=null){
                    s=s.append(sResponse);                    
                }       
                JSONObject lJSONObject=new JSONObject(s.toString());
                
                // The code is compared as text, so {"code":0} gives 0 and {"code":1} gives -1. A
                // missing code key throws and is handled as a failure.
                if(lJSONObject.get("code").toString().equals("0"))
                    return 0;
                else
                    return -1;                
            }            
            else
            {
                // A non-200 status returns -1 without writing a failure row, though the finally
                // block still logs and shuts down.
                return -1;
            }
        }
        catch(Exception e)
        {
            LogFile.SaveExceptionLog(e);
            // Choosing here between a first failure and a retry decides whether the count is reset
            // or incremented.
            if(!isInTimer())
            {
                saveFailStatus(GobalConstants.RequestFailedType.PROFILESET,String.valueOf(uid));
            }
            else
            {
                updateFailCount(GobalConstants.RequestFailedType.PROFILESET,String.valueOf(uid));
            }
        }
        finally{
            saveResultlog(s.toString(), url);
            // closes the connection and its response stream, whatever the answer was
            lClient.getConnectionManager().shutdown();
        }
        // Reached only after the catch block.
        return -1;
    }
}
