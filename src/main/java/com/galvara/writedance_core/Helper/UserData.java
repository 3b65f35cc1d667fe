/*
 * Collects device and app identifiers in one shared instance and reports app lifecycle actions and
 * email subscriptions to a remote script as URL-encoded form POSTs. Callers fill the public fields
 * first, because logUserWithAction reads them at call time. It then picks the UAT or production
 * host from SettingsManager.isDebug and sends the fields on an AsyncTask. A 200 reply to an email
 * subscription marks the email as subscribed in SettingsManager. Two helpers give a device
 * hardware label and a hex HMAC digest.
 */
package com.galvara.writedance_core.Helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.galvara.writedance_core.Singleton.SettingsManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UserData
{
    public static final String UUID_KEY = "dev_uuid",
            APP_KEY_KEY = "app_key", APP_HASH_KEY = "app_hash",
            APP_VERSION_KEY = "app_ver", DEVICE_OS_KEY = "dev_os",
            DEVICE_TOKEN_KEY = "dev_token", DEVICE_HW_VERSION_KEY = "dev_hw_ver",
            APP_TIMESTAMP_KEY = "app_timestamp", APP_ACTION_KEY = "app_action",
            APP_ID_KEY = "subscribe_app_id", EMAIL_KEY = "subscribe_email";

    public static final String LOG_DATA_FILE_NAME = "record_users_action.php";

    public static final String UAT_DOMAIN = "https://uat.app-vendor.example/";

    public static final String PRODUCTION_DOMAIN = "https://apps.app-vendor.example/";

    public static final String START = "start",
            BACKGROUND = "background",
            TERMINATED = "terminated",
            EMAIL_SUBSCRIBE = "email_subscribe";

    public static final int OS_TYPE_IOS = 0,
            OS_TYPE_ANDROID = 1;

    public static final String TEMP_DEVICE_TOKEN = "android-device-temp-device-token";

    public String deviceUUID;
    public String appKey;
    public String apphash;
    public String deviceOS;
    public String deviceToken;
    public String deviceHWVersion;
    public String appVersion;
    public String timeStamp;
    public String email;

    public boolean bIsDeviceTokenTaken;

    /**
     * Initial list capacity, matching the largest request: six common fields plus the three sent
     * for start and background. An email subscription sends eight.
     */
    public static final int DATA_SUM = 9;

    private static UserData _instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller reads and writes one set of fields.
     */
    public static UserData getInstance()
    {
        if (_instance == null)
        {
            _instance = new UserData();
        }
        return _instance;
    }

    private UserData()
    {

    }

    public void logUserWithAction(String pActionType)
    {
        List<NameValuePair> data = new ArrayList<>(DATA_SUM);
        // These six fields go with every action and are read from the shared instance, not from
        // this.
        data.add(new BasicNameValuePair(UserData.UUID_KEY, UserData.getInstance().deviceUUID));
        data.add(new BasicNameValuePair(UserData.APP_KEY_KEY, UserData.getInstance().appKey));
        data.add(new BasicNameValuePair(UserData.APP_HASH_KEY, UserData.getInstance().apphash));
        data.add(new BasicNameValuePair(UserData.DEVICE_OS_KEY, UserData.getInstance().deviceOS));
        data.add(new BasicNameValuePair(UserData.APP_TIMESTAMP_KEY, UserData.getInstance().timeStamp));
        data.add(new BasicNameValuePair(UserData.APP_ACTION_KEY, pActionType));

        // Start and background add version, device token and hardware label; email subscription
        // adds the email and SettingsManager.appId; terminated or any other action sends only the
        // six common fields.
        if (pActionType.equals(UserData.BACKGROUND) || pActionType.equals(UserData.START))
        {
            data.add(new BasicNameValuePair(UserData.APP_VERSION_KEY, UserData.getInstance().appVersion));
            data.add(new BasicNameValuePair(UserData.DEVICE_TOKEN_KEY, UserData.getInstance().deviceToken));
            data.add(new BasicNameValuePair(UserData.DEVICE_HW_VERSION_KEY, UserData.getInstance().deviceHWVersion));
        }
        else if (pActionType.equals(UserData.EMAIL_SUBSCRIBE))
        {
            data.add(new BasicNameValuePair(UserData.EMAIL_KEY, UserData.getInstance().email));
            data.add(new BasicNameValuePair(UserData.APP_ID_KEY, SettingsManager.appId));
        }

        // The host is chosen on every call, so a change to SettingsManager.isDebug takes effect on
        // the next log.
        String httpPath = (SettingsManager.isDebug) ? UserData.UAT_DOMAIN : UserData.PRODUCTION_DOMAIN;
        httpPath = httpPath + UserData.LOG_DATA_FILE_NAME;

        // A local class so onPostExecute can read pActionType; doInBackground gets the URL and
        // field list through execute's varargs and reports 1 for HTTP 200, 0 for any other status
        // or any exception.
        class HTTPClientTask extends AsyncTask<Object, Void, Long>
        {
            @Override
            protected Long doInBackground(Object... params)
            {
                Long output;
                try
                {
                    String url = (String) params[0];
                    List<NameValuePair> post = (List<NameValuePair>) params[1];

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(post, "UTF-8"));

                    HttpResponse response = httpclient.execute(httppost);
                    int responseCode = response.getStatusLine().getStatusCode();
                    // One client a call: its connection goes with it.
                    httpclient.getConnectionManager().shutdown();

                    Log.i(SettingsManager.logTag, "Response Code: " + responseCode);

                    if (responseCode == HttpStatus.SC_OK)
                    {
                        output = 1L;
                    }
                    else
                    {
                        output = 0L;
                    }
                }
                catch (Exception pE)
                {
                    pE.printStackTrace();
                    output = 0L;
                }

                return output;
            }

            @Override
            protected void onPostExecute(Long result)
            {
                // Needs both a 200 reply and a non-empty SettingsManager.email; the posted value
                // comes from this instance's email field, so these are two separate sources.
                if (result.intValue() > 0 && pActionType.equals(UserData.EMAIL_SUBSCRIBE) && !SettingsManager.email.isEmpty() )
                {
                    SettingsManager.setEmailSubscribed( true );
                }
            }
        }

        HTTPClientTask task = new HTTPClientTask();
        task.execute(httpPath, data);

        // Only email subscriptions wait, for at most 1000 ms; a timeout is printed and ignored,
        // the request keeps running, and onPostExecute can still mark the subscription later.
        if (pActionType.equals(UserData.EMAIL_SUBSCRIBE))
        {
            try
            {
                task.get(1000, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            catch (TimeoutException e)
            {
                e.printStackTrace();
            }
        }
    }

    public String getDeviceHardwareVersion()
    {
        // Manufacturer and model joined by one space, as reported by android.os.Build.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * HMAC of pInput keyed with the bytes of data, both encoded in the platform default charset,
     * returned as lowercase hex; if the algorithm or key is rejected, the exception is printed and
     * the fixed string below is returned instead.
     */
    public String hashString(String pInput, String data)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(data.getBytes(), "HmacSHA1"));
            byte[] bytes = mac.doFinal(pInput.getBytes());
            return byteArrayToHex(bytes);
        }
        catch (NoSuchAlgorithmException pE)
        {
            pE.printStackTrace();
        }
        catch (InvalidKeyException pE)
        {
            pE.printStackTrace();
        }

        return "DONE";
    }

    static String byteArrayToHex(byte[] pA)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : pA)
        {
            // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
            // exactly two digits, e.g. -1 becomes ff; the output is twice the input length, 64
            // characters for a 32-byte SHA-256 MAC.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
