/*
 * Runs HTTP GET and POST requests for native code over a network chosen by APN feature or network
 * capabilities, and reports each result back through the native jget_response and jpost_response
 * callbacks. jhttpGet and jhttpPost copy their arguments into an HttpParamsFromJni, start a worker
 * thread and record it in the shared static thread map. Each thread asks the APN feature manager
 * to bring the network up; on success it calls doGetOperation or doPostOperation, which open the
 * connection through openNetworkConnection, send the request and report the status, headers and
 * body or file. Those operations release the APN feature in their finally block, and each thread
 * removes itself from the map when its run ends. Failures are turned into fixed status codes (503,
 * 408, 405) so the native side still gets a callback.
 */
package com.qualcomm.ltebc;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import com.qualcomm.ltebc.apn.APNConnectionManager;
import com.qualcomm.ltebc.apn.IAPNFeatureManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Entry points named with a leading j are called from native code; they return right away and do
 * the network work on separate threads.
 */
public class LTEHTTPClientService
{

    private static final String TAG = "LTE-HTTPClient Service:";

    // Network capability value marking a carrier-specific feature.
    private static final int CARRIER_SPECIFIC_FEATURE_NETCAP = -777;

    public String LTE = "LTE";
    public String enableHIPRI = "enableHIPRI";

    /**
     * Shared by every instance because it is static; maps a worker thread id to its thread so
     * shutdownHttpConnection can interrupt requests still running. Entries are added by the caller
     * before start and removed by the thread itself at the end of run.
     */
    public static ConcurrentHashMap<Long, Thread> _httpConnThreadsMap = new ConcurrentHashMap<Long, Thread>();

    /**
     * Each call returns a new random UUID in its 36 character text form, for example eight hex
     * digits, a hyphen, four digits and so on.
     */
    public String jgetGUIDInfo(){
        Log.i(TAG,"jgetGUIDInfo");
        return UUID.randomUUID().toString();
    }

    /**
     * Always returns the fixed string NO_ID; no device identifier is read.
     */
    public String jgetPhoneDeviceId(){
        Log.i(TAG,"getPhoneDeviceId called from JNI");
        String myPhoneDeviceIDString = "NO_ID";
        Log.i(TAG,"getPhoneDeviceId returning "+  myPhoneDeviceIDString + " to JNI");

        return myPhoneDeviceIDString;
    }

    /**
     * Returns the available system memory in bytes as a decimal string, or null when the activity
     * manager cannot be obtained or reports zero.
     */
    public String jgetFreeMemoryInfo() {
        Log.i(TAG,"getMemoryInfo called from JNI");
        //Call ActivityManager
        ActivityManager _activitymanager = (ActivityManager) LTEApplication.getInstance()
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (_activitymanager == null)
        {
            Log.i(TAG,"ActivityManager is NULL");
            return null;
        }

        // getMemoryInfo fills this object in place, so it must be created before the call and read
        // after it.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        _activitymanager.getMemoryInfo(mi);

        // A zero value is treated the same as no data, so native code receives null rather than
        // the string 0.
        if (mi.availMem != 0) {
            String result = Long.toString(mi.availMem);

            Log.i(TAG,"getMemoryInfo returning  string " + result + " to JNI");
            return result;
        }
        Log.i(TAG,"free Memory is NULL ");
        return null;
  }

  /**
   * Queues a GET; arrays arrive from native code and must be non null, because the thread's copy
   * constructor copies the header and parameter arrays without null checks. Name and value arrays
   * are read pairwise, so each value array must be at least as long as its name array.
   */
  public void jhttpGet(String url,
          String[] getHeaderNames, String[] getHeaderValues,
             String[] getParamNames, String[] getParamValues,
          boolean getIsAFile, int msgID, int connectionTimeout,
             int dataTimeout, int[] netCapabilities,
          String apnFeature, String networkType) {

      Log.i(TAG,"httpGetCalledFromJNI");

     // The shared counter is bumped on every GET and its value stored in the request; it later
     // names a downloaded file when the server gives none, for example a count of 3 gives
     // downloaded_file_3.
     LTEAppHelper.httpGetCount ++;

     HttpParamsFromJni getObj = new HttpParamsFromJni();

     getObj.count = LTEAppHelper.httpGetCount;
     getObj.url = url;
     getObj.headerNames = getHeaderNames;
     getObj.headerValues = getHeaderValues;
     getObj.paramNames = getParamNames;
     getObj.paramValues = getParamValues;
     getObj.isAFile = getIsAFile;
     getObj.msgID = msgID;
     getObj.connectionTimeout = connectionTimeout;
     getObj.dataTimeout = dataTimeout;
     getObj.netCapabilities = netCapabilities;
     getObj.apnFeature = apnFeature;
     getObj.networkType = networkType;

     Log.i(TAG,"httpGetCalledFromJNI : getAPNFeature = "+getObj.apnFeature);
     Log.i(TAG,"httpGetCalledFromJNI : getNetworkType = "+getObj.networkType);
     Log.i(TAG,"httpGetCalledFromJNI : getNetCapabilities = "+Arrays.toString(netCapabilities));
     Log.i(TAG,"httpGetCalledFromJNI : getConnectionTimeout = "+getObj.connectionTimeout);
     Log.i(TAG,"httpGetCalledFromJNI : getDataTimeout = "+getObj.dataTimeout);

     if (netCapabilities != null) {
         Log.i(TAG,"httpGetCalledFromJNI : getNetCapabilities Length = "+netCapabilities.length);
     }

     // The thread copies getObj in its constructor, so later changes by the caller to getObj or
     // its arrays do not reach the running request.
     Thread _getThread = new HttpGetThread(getObj);

     // The thread is registered before start, so even a very short request finds its entry when
     // it removes itself at the end of run.
     if(_httpConnThreadsMap != null){
        _httpConnThreadsMap.put(_getThread.getId(), _getThread);
     }
     _getThread.start();
  }

  /**
   * Queues a POST; when postIsAFile is true the body is read from filename under the app's
   * files/msc directory, otherwise it is the entity names and values. Unlike jhttpGet, the request count is not set here, so it stays 0 in the
   * copied parameters.
   */
  public void jhttpPost(String url,
          String[] postHeaderNames, String[] postHeaderValues,
          String[] postEntityNames, String[] postEntityValues,
          boolean postIsAFile, String filename, int msgID,
           int connectionTimeout, int dataTimeout,
          int[] netCapabilities, String apnFeature, String networkType) {

      Log.i(TAG,"httpPostCalledFromJNI");

      HttpParamsFromJni postObj = new HttpParamsFromJni();

      postObj.url = url;
      postObj.headerNames = postHeaderNames;
      postObj.headerValues = postHeaderValues;
      postObj.paramNames = postEntityNames;
      postObj.paramValues = postEntityValues;
      postObj.isAFile = postIsAFile;
      postObj.fileName = filename;
      postObj.msgID = msgID;
      postObj.connectionTimeout = connectionTimeout;
      postObj.dataTimeout = dataTimeout;
      postObj.netCapabilities = netCapabilities;
      postObj.apnFeature = apnFeature;
      postObj.networkType = networkType;

      Log.i(TAG,"httpPostCalledFromJNI : postAPNFeature = "+postObj.apnFeature);
      Log.i(TAG,"httpPostCalledFromJNI : postNetworkType = "+postObj.networkType);
      Log.i(TAG,"httpPostCalledFromJNI : postNetCapabilities = "+Arrays.toString(netCapabilities));
      Log.i(TAG,"httpPostCalledFromJNI : postConnectionTimeout = "+postObj.connectionTimeout);
      Log.i(TAG,"httpPostCalledFromJNI : postDataTimeout = "+postObj.dataTimeout);

      if (netCapabilities != null) {
          Log.i(TAG,"httpPostCalledFromJNI : postNetCapabilities = Lenghth = "+netCapabilities.length);
      }

      // Runs the APN setup and the upload off the caller's thread; see HttpPostThread.run.
      Thread _postThread = new HttpPostThread(postObj);

      if(_httpConnThreadsMap != null){
        _httpConnThreadsMap.put(_postThread.getId(), _postThread);
     }
      _postThread.start();
  }

  /**
   * Native callback for a GET: status code, a text field that carries a saved file path, an error
   * message or the body length depending on the path taken, the body bytes, parallel header name
   * and value arrays, and the message id that ties the reply to the request.
   */
  public native int jget_response(int Statusline, String filename, byte[] responseBody, Object[] responseHeadersNames, Object[] responseHeadersValues, int responseMsgId);

  /**
   * Native callback for a POST: status code, the uploaded file name, the message id and parallel
   * header name and value arrays.
   */
  public native int jpost_response(int Statusline, String filename, int msgId,  Object[] responseHeadersNames, Object[] responseHeadersValues);

  /**
   * Worker that brings up the requested APN feature, performs one POST and then removes itself
   * from the thread map.
   */
  private class HttpPostThread extends Thread
  {
        HttpParamsFromJni postObj;

        public HttpPostThread(HttpParamsFromJni obj)
        {
            Log.i(TAG,"HttpPostThread : HttpParamsFromJni Obj "+obj);
            // Keeps a private copy so the request data cannot change under the thread while it
            // runs.
            postObj = new HttpParamsFromJni(obj);
        }

       @Override
       public void run() {

           Log.i(TAG,"HttpPostThread : run()");

           LTEBCFactory.getInstance().getAPNFeatureManager();
           // Asks the APN feature manager to make the network usable; the result both says whether
           // setup failed and, as a success kind, tells openNetworkConnection how to open the
           // connection.
           int _flagAPNResultStart  = LTEBCFactory.getInstance().getAPNFeatureManager().
                    startUsingAPNFeature(postObj.apnFeature, postObj.networkType,
                                         postObj.url, postObj.netCapabilities);

           Log.i(TAG,"HttpPostThread : startUsingAPNFeature result = "+_flagAPNResultStart);

           // Any result other than SETUP_APN_FAILURE counts as success; stopUsingAPNFeature is
           // then called inside doPostOperation's finally block, so start and stop stay paired.
           if (_flagAPNResultStart != IAPNFeatureManager.SETUP_APN_FAILURE)
           {
               Log.i(TAG,"HttpPostThread : APN transaction is successful");

               int timeoutConnection = postObj.connectionTimeout;
               Log.i(TAG,"HttpPostThread  : timeoutConnection = "+timeoutConnection);

               int timeoutSocket = postObj.dataTimeout;
               Log.i(TAG,"HttpPostThread : timeoutSocket = "+timeoutSocket);

               String httpUrl = postObj.url;
               Log.i(TAG,"httpPostCalledFromJni URL: " +httpUrl);

               // The timeouts read above are only logged here; doPostOperation reads them again
               // from postObj and applies them to the connection.
               doPostOperation(postObj, _flagAPNResultStart);

           }
           else
           {
               Log.i(TAG,"HttpPostThread : APN transaction failed");
                // When the APN could not be set up no connection is tried and stopUsingAPNFeature
                // is not called; native code gets status 503 with empty header arrays.
                jpost_response(Status_Connection_Error, postObj.fileName, postObj.msgID,  new Vector<String>().toArray(), new Vector<String>().toArray());
           }

          // The thread takes itself out of the map when it ends, whichever branch ran, so
          // shutdownHttpConnection only sees requests still in progress.
          if(_httpConnThreadsMap != null && _httpConnThreadsMap.containsKey(getId())){
            _httpConnThreadsMap.remove(getId());
          }

        }//end run()
   }//end HttpPostThread

    /**
     * Worker that brings up the requested APN feature, builds the query string, performs one GET
     * and then removes itself from the thread map.
     */
    private class HttpGetThread extends Thread
    {
        HttpParamsFromJni _mHttpGetObj;

        public HttpGetThread(HttpParamsFromJni obj)
        {
             Log.i(TAG,"HttpGetThread : HttpParamsFromJni Obj "+obj);
             // Copying here means the URL rewrite below changes only this thread's object, not the
             // caller's.
             _mHttpGetObj = new HttpParamsFromJni(obj);
        }

       @Override
       public void run() {

           Log.i(TAG,"HttpGetThread : run()");

           LTEBCFactory.getInstance().getAPNFeatureManager();
           // Same APN setup as for POST; the returned flag is passed on so openNetworkConnection
           // can pick how to open the connection.
           int _flagAPNResultStart  = LTEBCFactory.getInstance().getAPNFeatureManager().
                                        startUsingAPNFeature(_mHttpGetObj.apnFeature, _mHttpGetObj.networkType,
                                                             _mHttpGetObj.url, _mHttpGetObj.netCapabilities);

           Log.i(TAG,"HttpGetThread : startUsingAPNFeature result = "+_flagAPNResultStart);

           if (_flagAPNResultStart != IAPNFeatureManager.SETUP_APN_FAILURE)
           {
               Log.i(TAG,"HttpGetThread : APN transaction is successful");

               int i;
               StringBuffer res = new StringBuffer(_mHttpGetObj.url);

               // paramNames must be non null here; an empty array leaves the URL unchanged.
               if (_mHttpGetObj.paramNames.length > 0)
               {
                  res.append("?" + _mHttpGetObj.paramNames[0] + "=" + _mHttpGetObj.paramValues[0]);
               }
               if (_mHttpGetObj.paramNames.length > 1)
               {
                   for (i=1; i< _mHttpGetObj.paramNames.length; i++) {
                       res.append("&" + _mHttpGetObj.paramNames[i] + "=" + _mHttpGetObj.paramValues[i]);
                   }
               }

               String urlStr = res.toString();
               Log.i(TAG,"HttpGetThread : urlStr="+ urlStr );
               Log.i(TAG,"httpGetCalledFromJNI URL: "+ urlStr );

               // The full URL with the query replaces the base URL so doGetOperation only needs
               // the url field.
               _mHttpGetObj.url = urlStr;

               doGetOperation(_mHttpGetObj, _flagAPNResultStart);

           }
           else
           {
               Log.i(TAG,"HttpGetThread : APN transaction failed");
               // When APN setup fails native code gets 503 with the text APN Failure and an empty
               // body; no connection is made and the APN feature is not stopped.
               jget_response(Status_Connection_Error, "APN Failure", new byte[0],  new Vector<String>().toArray(), new Vector<String>().toArray(), _mHttpGetObj.msgID  );
           }

          // Removal runs after either branch, so only threads still working remain in the map.
          if(_httpConnThreadsMap != null && _httpConnThreadsMap.containsKey(getId())){
            _httpConnThreadsMap.remove(getId());
          }

        }//end run()
    } //end HttpGetThread

    // Reads the whole stream into a byte array
    public byte[] read(InputStream istream) throws IOException
    {
        // Collects the whole stream in memory, growing as needed, so the full body is held at once
        // before it is passed to native code.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        Log.i(TAG,"read: ");

        int maxBufferSize = 4096;
        byte[] buffer = new byte[maxBufferSize];
        try
        {
           int bytesRead;

           // Reads in 4096 byte chunks; the loop stops when read returns 0 or -1, with -1 marking
           // end of stream.
           bytesRead = istream.read(buffer, 0, maxBufferSize);
           while ( bytesRead > 0 )
           {
              //Write to the ByteArrayOutputStream
              baos.write(buffer, 0, bytesRead);
              bytesRead = istream.read(buffer, 0, maxBufferSize);
           }//end while
        }//end try
        catch (IOException e)
        {
           // An IOException ends reading and is passed on, so the caller reports an error
           // instead of handing on the partial body as a complete one.
           e.printStackTrace();
           throw e;
        }//end catch
        Log.i(TAG,"read: "+baos.size());
        return baos.toByteArray();
    }

    /**
    *   Adds the headers received on the HTTP connection to the given name and value collections
    *   @param _conn is the HTTPUrlConnection
    *   @param _returnHdrNames is a collection of header names to be updated
    *   @param _returnHdrValues is a collection of header values to be updated
    */
   private void updateReturnHeadersValues(HttpURLConnection _conn, Vector<String> _returnHdrNames, Vector<String> _returnHdrValues ){
        // On HttpURLConnection the status line is usually listed under a null key; the null name
        // check below keeps it out of the returned headers.
        Map<String, List <String>> map = _conn.getHeaderFields();
        // A header with several values is flattened into repeated entries, so two Set-Cookie
        // values give two Set-Cookie names, each paired with one value at the same index.
        for(Map.Entry<String, List <String>> entry : map.entrySet())
        {
            String name = entry.getKey();
            Log.i(TAG,"httpGetCalledFromJNI httpPostCalledFromJni Response Header Name : "+name);

            List <String> headerValues = entry.getValue();
            for (String v : headerValues){
                Log.i(TAG,"httpGetCalledFromJNI httpPostCalledFromJni Response Header value:"+v);
                String value = v;
                //Put into Vectors if they are valid
                if(name != null && name.length() >0 && value != null && value.length() > 0){
                  // Names and values are added together so both vectors keep the same length and
                  // index i in one matches index i in the other.
                  _returnHdrNames.add(name);
                  _returnHdrValues.add(value);
                }//end valid header name/values
              }
        }//Endfor all headers

    }

   /**
    * Uploads a file as a raw POST body, or with isAFile false the entity names and values as a
    * form body, and reports the server status and headers through jpost_response. The finally
    * block always stops the APN feature and closes streams and the connection.
    */
   private void doPostOperation(HttpParamsFromJni postObj, int flagAPNResultStart){
        Log.i(TAG,"HttpPostThread");
        LTEBCFactory.getInstance().getAPNFeatureManager();

        HttpURLConnection _aConnection = null;
        DataOutputStream _dataOutputStream = null;
        int bytesRead;
        byte[] buffer;
        int maxBufferSize = 4096;
        FileInputStream _fileInputStream = null;
        // Stay empty on every error path, so error callbacks carry empty header arrays.
        Vector <String> returnHeaderNames = new Vector <String>();
        Vector <String> returnHeaderValues = new Vector <String>();
        URL postUrl;
        String path = "";

        // Uploaded files are looked up under files/msc in the app's internal storage; fileName is
        // appended to this path later.
        if  ( postObj.isAFile )
        {
            File fileDir = LTEApplication.getInstance().getApplicationContext().getFilesDir();
            String internalPath = fileDir.getAbsolutePath();
            Log.i(TAG,"HttpPostThread : internalPath  "+internalPath);
            path = internalPath + "/msc/";
        }

       try{
            Log.i(TAG, "HttpPostThread : postUrl " + postObj.url);
            // A malformed URL throws MalformedURLException, which is an IOException and so is
            // reported as 408.
            postUrl = new URL(postObj.url);
            // The returned string is the key openNetworkConnection uses to look up the Network
            // object for this feature.
            String hostName = getFeatureString(postObj, "HttpPostThread");
            String httpEndPoint = postObj.url;

            // The scheme check is case insensitive here, unlike the GET path; the cast to
            // HttpsURLConnection fails with ClassCastException, reported as 405, if the opened
            // connection is not HTTPS.
            if (httpEndPoint != null && postObj.url.toLowerCase().startsWith("https")) {
                _aConnection = (HttpsURLConnection) openNetworkConnection(postUrl, hostName, flagAPNResultStart);
            } else {
                _aConnection = (HttpURLConnection) openNetworkConnection(postUrl, hostName, flagAPNResultStart);
            } //Endif

            // A null connection means no network could be chosen; see openNetworkConnection for
            // when that happens.
            if ( _aConnection != null )
            {
                // Both timeouts are in milliseconds; a value of 0 means wait without limit for
                // HttpURLConnection.
                int timeoutSocket = postObj.dataTimeout;
                _aConnection.setReadTimeout(timeoutSocket);
                int timeoutConnection = postObj.connectionTimeout;
                _aConnection.setConnectTimeout(timeoutConnection);

                // set the header fields
                Log.d(TAG, "HttpPostThread : print headers from Jni" );
                Log.d(TAG, "HttpPostThread : _postHeaderNames = " + Arrays.toString(postObj.headerNames) );
                Log.d(TAG, "HttpPostThread : _postHeaderValues = " + Arrays.toString(postObj.headerValues) );

                // headerValues must be at least as long as headerNames, since the same index is
                // read from both; pairs with a null or empty name or value are skipped rather than
                // sent.
                for (int i = 0; i < postObj.headerNames.length; ++i )
                {
                   if ( postObj.headerNames[i]  == null ){
                      continue;
                   }

                   if ( postObj.headerNames[i].length() <= 0 ){
                      continue;
                   }

                   if ( postObj.headerValues[i]  == null ){
                      continue;
                   }

                   if ( postObj.headerValues[i].length() <=0 ){
                     continue;
                   }

                   _aConnection.setRequestProperty(postObj.headerNames[i], postObj.headerValues[i]);


                }//End for

                if ( postObj.isAFile ) {
                   Log.d(TAG, "HttpPostThread : _postIsAFile" );
                }

                // Enable POST method
                _aConnection.setRequestMethod(POST_METHOD);
                // Caches are disabled and output enabled before connect, because HttpURLConnection
                // rejects these settings once connected.
                _aConnection.setUseCaches(false);
                _aConnection.setDoOutput(true);

                Log.d(TAG,"HttpPostThread : print request header fields" );
                // getRequestProperties must be read before connect, since HttpURLConnection throws
                // IllegalStateException for it afterwards.
                printRequestorResponseProperties(_aConnection, _aConnection.getRequestProperties());

                _aConnection.connect();

                if ( postObj.isAFile ) {
                     Log.i(TAG,"HttpPostThread : HTTPS postFilename "+ postObj.fileName);
                     // fileName is joined directly to files/msc/ with no other check, so a name
                     // such as a.bin becomes files/msc/a.bin.
                     String postFilename = path + postObj.fileName;

                     //Open a File input stream pointing to the file
                     File post_file = new File(postFilename);
                     // A missing file throws FileNotFoundException, an IOException, which is
                     // reported to native code as 408.
                     _fileInputStream = new FileInputStream(post_file);

                     OutputStream os = _aConnection.getOutputStream();
                     _dataOutputStream = new DataOutputStream(os);
                     Log.i(TAG,"HttpPostThread : HTTPS post writing a file");

                     buffer = new byte[maxBufferSize];
                     // Copies the file in 4096 byte chunks until read returns 0 or -1.
                     bytesRead = _fileInputStream.read(buffer, 0, maxBufferSize);

                     //If File write bytes into DataOutputStream
                     while ( bytesRead > 0 )
                     {
                        Log.i(TAG,"HttpPostThread : HTTPS post writing bytes = "+bytesRead);
                        _dataOutputStream.write(buffer, 0, bytesRead);
                        //Grab more from the file
                        bytesRead = _fileInputStream.read(buffer, 0, maxBufferSize);
                     }//end while

                     // Closing the output stream finishes the request body; the response is only
                     // read afterwards by getHeaderFields and getResponseCode.
                     _fileInputStream.close();
                     _dataOutputStream.flush();
                     _dataOutputStream.close();
                } else {
                   // Without a file the entity names and values are the body, sent form encoded as
                   // name=value pairs joined by &, for example a=1&b=2.
                   Log.i(TAG,"HttpPostThread : HTTPS post is not a file");
                   StringBuffer entity = new StringBuffer();
                   for (int i = 0; i < postObj.paramNames.length; i++) {
                       entity.append((i > 0 ? "&" : "") + URLEncoder.encode(postObj.paramNames[i], "UTF-8")
                               + "=" + URLEncoder.encode(postObj.paramValues[i], "UTF-8"));
                   }
                   _dataOutputStream = new DataOutputStream(_aConnection.getOutputStream());
                   _dataOutputStream.writeBytes(entity.toString());
                   _dataOutputStream.flush();
                   _dataOutputStream.close();
                }

                // Headers are gathered once the response is available; a failure while
                // reading it arrives as IOException and becomes 408.
                updateReturnHeadersValues(_aConnection, returnHeaderNames, returnHeaderValues);
                Log.i(TAG,"httpPostCalledFromJni print returnHeaderNames  : "+ Arrays.toString(returnHeaderNames.toArray()));
                Log.i(TAG,"httpPostCalledFromJni print returnHeaderValues  : "+ Arrays.toString(returnHeaderValues.toArray()));

                // Responses from the server (code and message)
                Log.i(TAG,"httpPostCalledFromJni HttpsURLConnection post file  Response" +
                        "  status:" + _aConnection.getResponseCode() +
                        " postFilename: " + postObj.fileName +
                        " transactionId:" + postObj.msgID);
                Log.d(TAG,"HttpPostThread : print response header fields" );

                Map<String, List<String>> responseMap = _aConnection.getHeaderFields();
                printRequestorResponseProperties(_aConnection, responseMap);

                int statusCode = _aConnection.getResponseCode();

                 // Only chooses which log line to write; the callback below runs in either
                 // case.
                 if (responseMap != null && (responseMap == null || responseMap.size() != 0)) {
                         Log.i(TAG,"httpPostCalledFromJni Non-NULL Entity");
                 } else {
                       // NULL Entity.
                       Log.i(TAG,"httpPostCalledFromJni NULL Entity");
                 }

                // Reports the real server status, including non 2xx codes, together with the
                // flattened response headers.
                jpost_response(statusCode, postObj.fileName,  postObj.msgID,  returnHeaderNames.toArray(), returnHeaderValues.toArray());
            }
            else {
                     Log.e(TAG,"HttpPostThread : URLConnection object is null");
                     // No connection could be opened for the chosen network, so 503 is reported.
                     jpost_response (Status_Connection_Error, postObj.fileName, postObj.msgID,  returnHeaderNames.toArray(), returnHeaderValues.toArray());

               }//Endif

            } catch (ProtocolException e) {
                Log.i(TAG,"httpPostCalledFromJni ClientProtocolException Response: " + e.getMessage() + "," + postObj.msgID );
                 // ProtocolException comes from setRequestMethod or from request state errors and
                 // is reported as 405.
                 jpost_response(Status_Method_Not_Allowed, postObj.fileName, postObj.msgID, returnHeaderNames.toArray(), returnHeaderValues.toArray());
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                Log.i(TAG,"HttpPostThread IllegalArgumentException Response: " + e.getMessage() + "," + postObj.msgID );
                 jpost_response(Status_Method_Not_Allowed, postObj.fileName, postObj.msgID, returnHeaderNames.toArray(), returnHeaderValues.toArray());
                e.printStackTrace();
            }
            catch (IOException e) {
               Log.i(TAG,"HttpPostThread : HttpsURLConnection IOException Response: " + e.getMessage() + "," + postObj.msgID );
                 // Every I/O error, including connect and read timeouts, missing files and bad
                 // URLs, is reported as 408.
                 jpost_response(Status_Request_Timeout, postObj.fileName, postObj.msgID, returnHeaderNames.toArray(), returnHeaderValues.toArray());
               Log.i(TAG,"httpPostCalledFromJni IOException Response callback sent," + postObj.msgID);
               e.printStackTrace();
            }
            catch (Exception e) {

               Log.i(TAG,"HttpPostThread : HttpsURLConnection Unknown Exception Response: " + e.getMessage() + "," + postObj.msgID );
                 // Any other exception, such as a failed cast, is reported with
                 // Status_Method_Not_Supported.
                 jpost_response(Status_Method_Not_Supported, postObj.fileName, postObj.msgID,  returnHeaderNames.toArray(), returnHeaderValues.toArray());
               e.printStackTrace();

            }
            finally {

                 int _flagAPNResultStop;
                 // Runs on every path, including after exceptions, balancing the
                 // startUsingAPNFeature call made in HttpPostThread.run.
                 _flagAPNResultStop = LTEBCFactory.getInstance().getAPNFeatureManager().
                                         stopUsingAPNFeature(postObj.apnFeature, postObj.netCapabilities);

                 Log.i(TAG,"HttpPostThread : stopUsingAPNFeature result = "+_flagAPNResultStop);

                 // The streams may still be open if an exception stopped the upload partway;
                 // closing them again after a normal close has no effect.
                 if ( _dataOutputStream != null ) {
                      try {
                           _dataOutputStream.close();
                           _dataOutputStream = null;
                       } catch (IOException e) {
                           e.printStackTrace();
                      }
                   }

                   if ( _fileInputStream != null ) {
                        try {
                             _fileInputStream.close();
                             _fileInputStream = null;
                         } catch (IOException e) {
                             e.printStackTrace();
                        }
                    }

                  // disconnect releases the socket; the field is reset so the connection is not
                  // used again.
                  if (_aConnection != null) {
                            _aConnection.disconnect();
                            _aConnection = null;
                    }

                }//end finally

       }//End doPostOperation

   /**
    * Performs the GET and reports the result through jget_response: any status other than 200 or
    * 206 is reported with an empty body, a file request is saved under files/msc/http_files and
    * its path reported, and otherwise the body is passed as bytes. The finally block always stops
    * the APN feature and releases the stream, file and connection.
    */
   private void doGetOperation(HttpParamsFromJni _getObj, int _flagApnResultStart){

       URL getUrl;
       HttpURLConnection _aConnection = null;
       InputStream _inputStream = null;
       FileOutputStream _fileOutputStream = null;
       // Filled only on the success paths; error callbacks send them empty.
       Vector <String> returnHeaderNames = new Vector <String>();
       Vector <String> returnHeaderValues = new Vector <String>();
       int serverResponse;

       LTEBCFactory.getInstance().getAPNFeatureManager();

        try{
            // A malformed URL throws MalformedURLException, which is caught as IOException and
            // reported as 408.
            getUrl = new URL(_getObj.url);
            String hostName = getFeatureString(_getObj, "HttpGetThread");
            String httpEndPoint = _getObj.url;
            // This scheme check is case sensitive, so a URL starting with HTTPS in capitals takes
            // the plain HttpURLConnection cast.
            if (httpEndPoint.startsWith("https")) {
                _aConnection = (HttpsURLConnection )openNetworkConnection(getUrl, hostName,  _flagApnResultStart);
            }
            else {
                  _aConnection =  (HttpURLConnection) openNetworkConnection(getUrl, hostName, _flagApnResultStart);
            }

            if(_aConnection != null) {
                int timeoutSocket = _getObj.dataTimeout;
                _aConnection.setReadTimeout(timeoutSocket);

                int timeoutConnection = _getObj.connectionTimeout;
                _aConnection.setConnectTimeout(timeoutConnection);

                // set the header fields
                Log.d(TAG, "HttpGetThread : print headers from Jni" );
                Log.d(TAG, "HttpGetThread : _getHeaderNames = " + Arrays.toString(_getObj.headerNames) );
                Log.d(TAG, "HttpGetThread : _getHeaderValues = " + Arrays.toString(_getObj.headerValues) );
                Log.d(TAG, "HttpGetThread : _getHeaderNames LENGTH = " + Arrays.toString(_getObj.headerNames).length() );
                Log.d(TAG, "HttpGetThread : _getHeaderValues LENGTH = " + Arrays.toString(_getObj.headerValues).length() );


                // headerValues must be at least as long as headerNames; a pair is skipped when
                // either side is null or empty.
                for (int i = 0; i < _getObj.headerNames.length; ++i )
                {
                   if ( (_getObj.headerNames[i]  == null) || _getObj.headerNames[i].length() <= 0
                         || (_getObj.headerValues[i]  == null) || _getObj.headerValues[i].length() <=0)
                   {
                     Log.d(TAG, "HttpGetThread : setRequestProperty not set" );
                     continue;
                   }

                   Log.d(TAG, "HttpGetThread : setRequestProperty " + "_getObj.headerNames[i] = " + _getObj.headerNames[i] + ", _getObj.headerValues[i] = " + _getObj.headerValues[i] );

                   _aConnection.setRequestProperty(_getObj.headerNames[i], _getObj.headerValues[i]);

                }//End for

                // The method and input and output flags must be set before the request is sent,
                // because HttpURLConnection rejects them once connected.
                _aConnection.setRequestMethod(GET_METHOD);
                _aConnection.setDoInput(true);
                _aConnection.setDoOutput(false);

                Log.d(TAG, "HttpGetThread print request header fields" );

                // Request properties can only be read before connecting, so they are logged at
                // this point.
                printRequestorResponseProperties(_aConnection, _aConnection.getRequestProperties());

                // getResponseCode connects and sends the request if that has not happened yet, so
                // the request is sent and the status read here, and the connect call below has
                // nothing left to do.
                Log.i(TAG,"HttpGetThread : aConn.getResponseCode() PRE connect" + _aConnection.getResponseCode());

                _aConnection.connect();

                Log.i(TAG,"HttpGetThread : aConn.getResponseCode() POST connect" + _aConnection.getResponseCode());

                // 200 is HTTP_OK and 206 is HTTP_PARTIAL; any other status, including redirects
                // that were not followed, skips the body.
                serverResponse =  _aConnection.getResponseCode();

                // Only OK and partial content responses carry a body to deliver
                if (serverResponse != HttpURLConnection.HTTP_OK
                        && _aConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    Log.i(TAG,"httpGetCalledFromJNI Response HTTP(S) NOT OK!!");

                    serverResponse = _aConnection.getResponseCode();
                    // The status is passed on, but the text is a fixed message and the body and
                    // headers are empty.
                    jget_response(serverResponse, "httpGetCalledFromJNI Response HTTP(S) NOT OK!!", new byte[0], returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );
                } else if ( _getObj.isAFile ) {
                         Log.i(TAG,"HttpGetThread : isAFile");
                         String fileName = "";
                         // The name is taken from the filename parameter, quoted or not, for
                         // example attachment; filename="a.bin" gives a.bin.
                         String disposition = _aConnection.getHeaderField("Content-Disposition");

                         if (disposition != null )
                         {
                             Log.i(TAG,"HttpGetThread : Content-Disposition");
                             //extracts file name from header field
                             int index = disposition.indexOf("filename=");
                             // A match at position 0 is treated like no match, so the default name
                             // is used.
                             if ( index > 0 )
                             {
                                 // The value runs from after filename= to the next ; or the end,
                                 // without its quotes; for filename="a.bin"; size=5 this yields
                                 // a.bin.
                                 fileName = disposition.substring(index + 9).split(";", 2)[0].trim().replace("\"", "");
                                 Log.i(TAG,"HttpGetThread : Content-Disposition fileName found");
                             }
                         }

                            File file = LTEApplication.getInstance().getApplicationContext().getFilesDir();

                            // All downloads go to files/msc/http_files inside the app's internal
                            // storage.
                            String localFile = file.getAbsolutePath() + "/msc/http_files/";
                            File localFileDirectory = new File(localFile);
                            // mkdir creates only this last directory, and its result is not
                            // checked; a failure shows up later when the file is opened.
                            if(!localFileDirectory.exists()) {
                              localFileDirectory.mkdir();
                            }

                            //With fileName extracted from one of the above ways
                           if ( fileName.equals("") ) {
                             // With no name from the header, the per request count picks the name,
                             // for example downloaded_file_5.
                             fileName += "downloaded_file_"+_getObj.count;
                           }

                           // defaultName is kept for the two fallbacks below: a name that leads
                           // outside the folder and a file that cannot be created.
                           String defaultName = localFile + "downloaded_file_"+ _getObj.count;
                           localFile = localFile + fileName;
                           // A name such as ../x resolves to a path outside http_files, fails the
                           // check and is replaced with defaultName.
                           if (!isInsideDirectory(localFileDirectory, new File(localFile))) {
                               Log.i(TAG,"HttpGetThread : fileName outside download folder, using defaultName: "+defaultName);
                               localFile = defaultName;
                           }

                           // If the chosen name cannot be created, one retry is made with
                           // defaultName; a second failure is not caught here and goes to the
                           // outer IOException handler, which reports 408.
                           try {
                                  Log.i(TAG,"HttpGetThread : Creating file : "+localFile);
                                  _fileOutputStream = new FileOutputStream(new File( localFile) );
                            } catch (Exception e) {
                                Log.i(TAG,"httpGetCalledFromJNI Exception Response:  " + e.getMessage() );
                                e.printStackTrace( );
                                Log.i(TAG,"httpGetCalledFromJNI Creating file with defaultName: "+defaultName);
                                localFile = defaultName;
                                _fileOutputStream = new FileOutputStream(new File( localFile) );
                            }
                            Log.i(TAG,"HttpGetThread : saving to file "+localFile);
                          //get the body and write the bytes to the file
                          _inputStream = new  BufferedInputStream(_aConnection.getInputStream() );
                          // Streams the body in 4096 byte chunks straight to the file, so large
                          // downloads are never held fully in memory; total counts the bytes for
                          // the log.
                          byte data[] = new byte[4096];
                          int total = 0;
                          int count = 0;
                          while ( (count = _inputStream.read(data, 0, 4096)) > 0 )
                          {
                             Log.i(TAG,"HttpGetThread : writing "+ count + " bytes to file " +localFile);
                             _fileOutputStream.write( data, 0,  count );
                             total += count;
                          }//end while
                          // Flush and close before the callback so the file is complete on disk
                          // when native code reads the reported path.
                          _fileOutputStream.flush( );
                          _fileOutputStream.close( );
                          _inputStream.close( );

                          updateReturnHeadersValues( _aConnection, returnHeaderNames, returnHeaderValues);
                          Log.i(TAG,"httpGetCalledFromJNI print returnHeaderNames  : "+ Arrays.toString(returnHeaderNames.toArray()));
                          Log.i(TAG,"httpGetCalledFromJNI print returnHeaderValues  : "+ Arrays.toString(returnHeaderValues.toArray()));
                          Log.i(TAG,"httpGetCalledFromJNI Response: " + _aConnection.getResponseCode() +" count = " +LTEAppHelper.httpGetCount);
                          Log.d(TAG,"HttpGetThread : print response header fields" );
                          Map<String, List<String>> responseMap = _aConnection.getHeaderFields();
                          printRequestorResponseProperties(_aConnection, responseMap);
                          // For a file download the second argument is the local path and the body
                          // array is empty; native code reads the data from the file.
                          jget_response(_aConnection.getResponseCode(), localFile, new byte[0], returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID);
                          Log.i(TAG,"HttpGetThread HttpsURLConnection Response  status: " + _aConnection.getResponseCode()+  " dataSize: "+ total );

                      } else {

                        // Without a file flag the whole body is kept in memory by read and handed
                        // over at once.
                        _inputStream = new BufferedInputStream(_aConnection.getInputStream());
                        byte content[] = read(_inputStream);


                        updateReturnHeadersValues(_aConnection, returnHeaderNames, returnHeaderValues);
                        Log.i(TAG,"httpGetCalledFromJNI print returnHeaderNames  : "+ Arrays.toString(returnHeaderNames.toArray()));
                        Log.i(TAG,"httpGetCalledFromJNI print returnHeaderValues  : "+ Arrays.toString(returnHeaderValues.toArray()));

                        Log.d(TAG,"+HttpGetThread : print response header fields" );
                        Map<String, List<String>> responseMap = _aConnection.getHeaderFields();
                        printRequestorResponseProperties(_aConnection, responseMap);

                        // Here the second argument is the body length as text, for example 1234
                        // for a 1234 byte body.
                        jget_response(_aConnection.getResponseCode(), ""+content.length, content, returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID);

                      }

            }
            else {

               Log.e(TAG,"HttpGetThread : URLConnection object is null");
               // Same 503 reply as an APN setup failure, since no connection could be opened for
               // the chosen network.
               jget_response(Status_Connection_Error, "APN Failure", new byte[0], returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );

            }

        } catch (ProtocolException e) {

                Log.i(TAG,"httpGetCalledFromJNI ProtocolException Response: " + e.getMessage() );
                // The exception message is used as the text when present, with a fixed text when
                // it is null, so native code never gets a null string here.
                if(e.getMessage()!= null){
                    jget_response(Status_Method_Not_Allowed, e.getMessage(), new byte[0] , returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );
                }
                else{
                    jget_response(Status_Method_Not_Allowed, "ProtocolException", new byte[0] , returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );
                }

                e.printStackTrace();
        }
        catch (IllegalArgumentException e) {

                Log.i(TAG,"httpGetCalledFromJNI IllegalArgumentException Response: " + e.getMessage() + "," + _getObj.msgID);
                // IllegalArgumentException can come from setting header values or timeouts and is
                // reported as 405.
                jget_response(Status_Method_Not_Allowed, "IllegalArgumentException", new byte[0] , returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );

                e.printStackTrace();
        }
        catch (IOException e) {

            Log.i(TAG,"httpGetCalledFromJNI IOException Response: " + e.getMessage() );
            // I/O errors, including timeouts, missing hosts and unwritable files, are reported as
            // 408 with the exception message or a fixed text.
            if(e.getMessage()!= null){
                jget_response(Status_Request_Timeout, e.getMessage(), new byte[0] , returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );
            }
            else{
                jget_response(Status_Request_Timeout, "IOException", new byte[0] , returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );
            }
            e.printStackTrace();
        } catch (Exception e) {

                Log.i(TAG,"httpGetCalledFromJNI Unknown Exception Response: " + e.getMessage() + "," + _getObj.msgID);
                // Anything else, such as a failed HTTPS cast, is reported with
                // Status_Method_Not_Supported.
                jget_response(Status_Method_Not_Supported, "Unknown Exception", new byte[0], returnHeaderNames.toArray(), returnHeaderValues.toArray(), _getObj.msgID  );
                e.printStackTrace();

        }
        finally {

             // Runs on every path, balancing the startUsingAPNFeature call made in
             // HttpGetThread.run.
             int _flagAPNResultStop = LTEBCFactory.getInstance().getAPNFeatureManager().
                                          stopUsingAPNFeature(_getObj.apnFeature, _getObj.netCapabilities);

             Log.i(TAG,"HttpGetThread : stopUsingAPNFeature result = "+ _flagAPNResultStop);

             // The stream and file may still be open if an exception interrupted the download;
             // each close is guarded so one failure does not skip the rest.
             if ( _inputStream != null ) {
                       try {
                            _inputStream.close();
                            _inputStream = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                       }//end catch
                     }//end if

             if (_aConnection != null) {
                     _aConnection.disconnect();
                     _aConnection = null;
               }//end if

             if ( _fileOutputStream != null ) {
                   try {
                        _fileOutputStream.close();
                        _fileOutputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                   }//end catch
               }//end if

        }//end finally

    }//End doGetOperation


    /**
     * Returns a connection bound to the chosen network, a default connection, or null;
     * openConnection only prepares it and does not connect. Callers treat null as a connection
     * error and report 503.
     */
    public URLConnection openNetworkConnection(URL _url, String _hostName,  int flagApnResultStart)
       throws IOException
    {
          URLConnection _aConnection = null;
          int currentapiVersion = android.os.Build.VERSION.SDK_INT;

          Log.i(TAG,"openNetworkConnection : SDK_INT ===" + currentapiVersion + ", VERSION_CODES ===" + android.os.Build.VERSION_CODES.LOLLIPOP );

          // Network objects can open connections only from API 21, Lollipop, so the per network
          // path is used only from that level.
          if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
                // SETUP_APN_SUCCESS_OBJECT means the APN manager keeps a Network object for the
                // feature; it is looked up by the key string from getFeatureString.
                if( flagApnResultStart == IAPNFeatureManager.SETUP_APN_SUCCESS_OBJECT) {
                      // If no Network is known for this key the connection stays null, unless the
                      // default path below applies.
                      Network _network = APNConnectionManager.getInstance().getNetworkObjectForFeature(_hostName);
                      if (_network != null) {
                         _aConnection = _network.openConnection(_url);
                      }
                      else{
                          Log.i(TAG,"openNetworkConnection : network object is null");
                      }
                }
          }

          // SETUP_APN_SUCCESS_INTEGER, or any device below Lollipop, uses the default process
          // route; this also replaces any connection opened above if both conditions hold.
          if ( flagApnResultStart == IAPNFeatureManager.SETUP_APN_SUCCESS_INTEGER
                   || currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP ){
               _aConnection = _url.openConnection();
          }

          // Null when the flag is neither success kind on API 21 or later, or the Network lookup
          // failed.
          return _aConnection;
    }

    /**
     * Builds the key that names the network in openNetworkConnection. The special capability value
     * short cuts to a fixed key; otherwise the key is the text form of the capability list from
     * the given capabilities, or from the APN feature when no capabilities were given. Given
     * capabilities win over apnFeature when both are set.
     */
    private String getFeatureString(HttpParamsFromJni _httpObj, String operation){
            String _APNFeature = null;

            if(doesArrayContainCarrierSpecificNetcap(_httpObj.netCapabilities)) {
                    Log.i(TAG, "CarrierSpecificNetCap: true");
                    // Carrier specific requests always use this fixed key, whatever other
                    // capabilities or APN feature were given.
                    return "vzwlib";
            }

            Log.i(TAG, "CarrierSpecificNetCap: false");

            Integer[] _updatedNwCapabilities = null;

            if ( _httpObj.netCapabilities != null &&
                  _httpObj.netCapabilities.length > 0 ) {

               Log.i(TAG,operation + " : verify NET_CAPABILITY from the given networkCapabilities");
               // The array is turned into a list by the APN connection manager; only its text form
               // is used as the key.
               _updatedNwCapabilities =  APNConnectionManager.getInstance().removeDuplicateNetCapabilities(_httpObj.netCapabilities);
               }
            else if (_httpObj.apnFeature != null && !_httpObj.apnFeature.isEmpty())
            {
               Log.i(TAG,operation + " : verify NET_CAPABILITY from the apnFeature");
               _updatedNwCapabilities =  APNConnectionManager.getInstance().mapAPNFeature(_httpObj.apnFeature);
            }

             Log.i(TAG, operation + " : _updatedNwCapabilities = " + Arrays.toString(_updatedNwCapabilities));
             // Arrays.toString gives a form such as [1, 2], or the text null when neither
             // capabilities nor an APN feature were given.
             _APNFeature = Arrays.toString(_updatedNwCapabilities);
        return _APNFeature;
    }

    /**
     * Canonical paths remove .. parts and resolve links before comparing, so a name like ../../x
     * is judged by where it really ends up.
     */
    private static boolean isInsideDirectory(File directory, File target) throws IOException {
        // The trailing separator stops a sibling folder whose name starts the same, such as
        // http_files2, from passing the prefix test.
        String base = directory.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    private boolean doesArrayContainCarrierSpecificNetcap(int[] networkCapabilities) {
        if (networkCapabilities != null) {
            // Sorting is required before binarySearch; it reorders the request's own copied array
            // in place, so later users of netCapabilities see it sorted.
            Arrays.sort(networkCapabilities);
            // binarySearch returns a non negative index only when the value is present, so comp >=
            // 0 means found.
            int comp = Arrays.binarySearch(networkCapabilities, CARRIER_SPECIFIC_FEATURE_NETCAP);

            if (comp >= 0) {
                Log.i(TAG, "doesArrayContainCarrierSpecificNetcap: return true = ");
                return true;
            }
        }
        Log.i(TAG, "doesArrayContainCarrierSpecificNetcap: return false = ");
        return false;

	}

    /**
     * Logs each header name with each of its values for debugging only; any exception while
     * walking the map is caught and printed, so logging never ends the request.
     */
    private static void  printRequestorResponseProperties(HttpURLConnection urlConnection, Map<String, List<String>> map) {
        Log.d(TAG, "printHeaderFields : url = " + urlConnection.getURL().toString() );

        Map<String, List<String>> _map = map;
        String _key;
        List<String> _valueList;
        String _valueString;

        try {
                if (_map != null) {
                    Set<Entry<String, List<String>>> _set = _map.entrySet();
                    if (_set != null) {
                        Iterator<Entry<String, List<String>>> _iterator = _set.iterator();
                        if (_iterator != null) {
                                Log.d(TAG, "printHeaderFields : HEADER FIELDS : START" );
                            while (_iterator.hasNext()) {
                                     Entry<String, List<String>> _entry = _iterator.next();
                                    if (_entry != null)
                                    {
                                        _key = _entry.getKey();
                                        _valueList = _entry.getValue();
                                        if (_valueList != null) {
                                            for (int _location = 0; _location < _valueList.size(); _location++) {
                                                _valueString = _valueList.get(_location);
                                                Log.d(TAG, "printHeaderFields : key = " + _key + ", Val = " + _valueString);
                                            }
                                        } else {
                                            Log.d(TAG, "printHeaderFields : _valueList is null");
                                        }
                                        // Cleared after each entry so a later entry with a null
                                        // value list does not reuse the previous key or values.
                                        _key = null;
                                        _valueList = null;
                                        _valueString = null;
                                    } else {
                                        Log.d(TAG, "printHeaderFields : _entry is null");
                                    }
                            }
                            Log.d(TAG, "printHeaderFields : HEADER FIELDS : END");
                        } else {
                            Log.d(TAG, "printHeaderFields : _iterator is null");
                        }
                    } else {
                        Log.d(TAG, "printHeaderFields : _set is null");
                    }
                } else {
                    Log.d(TAG, "printHeaderFields : _map is null");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts every worker still alive and drops it from the map. Interrupting does not close
     * an open HttpURLConnection, so a thread blocked in network I/O may keep running until its
     * timeout; its own cleanup and callback still happen.
     */
    public void shutdownHttpConnection(){
      // ConcurrentHashMap iterators are weakly consistent, so removing entries while iterating,
      // here or from finishing threads, does not throw ConcurrentModificationException.
      Iterator<Entry<Long, Thread>> iterator = _httpConnThreadsMap.entrySet().iterator();
      while(iterator.hasNext()){
         try{
            Entry<Long, Thread> entry = iterator.next();
            Long currKey = entry.getKey();
            Thread currThread = entry.getValue();
            if(currThread != null && currThread.isAlive()){
                currThread.interrupt();

                // Only threads that are still alive are removed here; entries for threads that
                // already ended are left for their own run method to clear.
                if(_httpConnThreadsMap.containsKey(currKey)){
                    _httpConnThreadsMap.remove(currKey);
                }
            }
         }catch(Exception e){
            e.printStackTrace();
         }
      }
    }

    /**
     * Holds one request's parameters as passed from native code; each worker thread works on its
     * own copy made by the copy constructor.
     */
    public class HttpParamsFromJni
    {
        /**
         * Value of LTEAppHelper.httpGetCount when a GET was queued; used to name downloads without a
         * server given name. POST requests leave it at 0.
         */
        int count = 0;
        String url = null;
        String apnFeature = null;
        /**
         * May be null; a null or empty array means the capabilities are derived from apnFeature in
         * getFeatureString.
         */
        int[] netCapabilities = null;
        String networkType = null;
        /**
         * Header and parameter arrays are read pairwise by index, so each value array must be at
         * least as long as its name array.
         */
        String [] headerNames = null;
        String [] headerValues = null;
        String [] paramNames = null ;
        String [] paramValues = null;
        boolean isAFile = false;
        int msgID = 0;
        /**
         * Both timeouts are in milliseconds and are passed to setConnectTimeout and
         * setReadTimeout; 0 means no limit.
         */
        int connectionTimeout = 0;
        int dataTimeout = 0;
        /**
         * Only used by POST; the upload is read from files/msc plus this name.
         */
        String fileName = null;

        public HttpParamsFromJni()
        {
            // Default Constructor
        }

        /**
         * Copies the arrays so the thread is unaffected by later changes to the caller's arrays;
         * the copies are shallow, sharing the String elements.
         */
        public HttpParamsFromJni(HttpParamsFromJni newParam)
        {
            Log.d(TAG, "HttpParamsFromJni copy constructor invoked");
            this.count = newParam.count;
            this.url = newParam.url;
            this.apnFeature = newParam.apnFeature;
            // netCapabilities is the only array allowed to be null here; it stays null in the
            // copy.
            this.netCapabilities = (newParam.netCapabilities != null)
                    ? Arrays.copyOf(newParam.netCapabilities, newParam.netCapabilities.length) : null;
            this.networkType = newParam.networkType;
            // The header and parameter arrays must be non null, otherwise Arrays.copyOf throws
            // NullPointerException while the thread object is still being built.
            this.headerNames = Arrays.copyOf(newParam.headerNames, newParam.headerNames.length);
            this.headerValues = Arrays.copyOf(newParam.headerValues, newParam.headerValues.length);
            this.paramNames = Arrays.copyOf(newParam.paramNames, newParam.paramNames.length);
            this.paramValues = Arrays.copyOf(newParam.paramValues, newParam.paramValues.length);
            this.isAFile = newParam.isAFile;
            this.msgID = newParam.msgID;
            this.connectionTimeout = newParam.connectionTimeout;
            this.dataTimeout = newParam.dataTimeout;
            this.fileName = newParam.fileName;
        }
    }

    // HTTP Methods
    private static final String GET_METHOD = "GET";
    private static final String POST_METHOD = "POST";

   // Http Error Codes
    private static final int Status_Connection_Error = 503; // HttpURLConnection.HTTP_UNAVAILABLE
    /**
     * Used for any IOException, not only timeouts.
     */
    private static final int Status_Request_Timeout  = 408; // HttpURLConnection.HTTP_CLIENT_TIMEOUT
    private static final int Status_Method_Not_Allowed = 405; // HttpURLConnection.HTTP_BAD_METHOD
    /**
     * Has the same value as Status_Method_Not_Allowed, so native code cannot tell an unknown
     * exception from a protocol error by code alone.
     */
    private static final int Status_Method_Not_Supported = 405;

}//end class
