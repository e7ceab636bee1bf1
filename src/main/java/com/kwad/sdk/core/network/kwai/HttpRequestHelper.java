/*
 * Sends blocking HTTP GET and POST requests through one shared OkHttp client and turns every
 * outcome into an HttpResponse holding a status code and a body string. Each request method builds
 * a request with a User-Agent from SdkHeaders, lays the caller's headers over it with addHeaders,
 * and attaches a form or JSON body for posts. It then executes the request and decodes the body
 * with readBody, which also unzips gzip-encoded bodies. Any exception is caught and mapped by
 * handleException to a timeout or network error code and message, so callers always get a result
 * object rather than an exception.
 */
package com.kwad.sdk.core.network.kwai;

import android.text.TextUtils;

import com.kwad.sdk.SdkConfig2;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.network.HttpResponse;
import com.kwad.sdk.core.network.NetworkErrorCode;
import com.kwad.sdk.core.network.SdkHeaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequestHelper {
   /**
    * Charset readBody uses to decode every response. It is public and mutable, so changing it
    * affects all later reads, while encodeValue always encodes request values as UTF-8.
    */
   public static String charset = "UTF-8";

   public static OkHttpClient httpClient = new OkHttpClient.Builder()
         .connectTimeout(3000L, TimeUnit.MILLISECONDS)
         .readTimeout(6000L, TimeUnit.MILLISECONDS)
         .connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS))
         .build();

   /**
    * Same as requestGetWithBody with body reading turned on.
    */
   public static HttpResponse requestGet(String url, Map<String, String> headers) {
      return requestGetWithBody(url, headers, true);
   }

   /**
    * Form-encoded POST. If body is null or empty, setFormBody attaches nothing, so the request
    * keeps the builder's default GET method.
    */
   public static HttpResponse requestPost(String url, Map<String, String> headers, Map<String, String> body) {
      HttpResponse ret = new HttpResponse();
      try {
         Request.Builder requestBuilder = new Request.Builder()
               .url(url);
         requestBuilder.addHeader("User-Agent", SdkHeaders.getUserAgent());

         addHeaders(requestBuilder, headers);
         setFormBody(requestBuilder, body);
         Request request = requestBuilder.build();
         // execute() blocks the calling thread until a response arrives or a timeout fires.
         Response response = getClient().newCall(request).execute();
         ret.code = response.code();
         ret.body = readBody(response);
      } catch (Exception e) {
         handleException(ret, e);
      }

      return ret;
   }

   /**
    * JSON POST. A null body throws inside setJsonBody, and that exception is reported as
    * NETWORK_ERROR.
    */
   public static HttpResponse requestPostJson(String url, Map<String, String> headers, JSONObject body) {
      HttpResponse ret = new HttpResponse();
      try {
         Request.Builder requestBuilder = new Request.Builder()
               .url(url);
         requestBuilder.addHeader("User-Agent", SdkHeaders.getUserAgent());

         addHeaders(requestBuilder, headers);
         setJsonBody(requestBuilder, body);
         Request request = requestBuilder.build();
         Response response = getClient().newCall(request).execute();
         ret.code = response.code();
         ret.body = readBody(response);
      } catch (Exception e) {
         handleException(ret, e);
      }

      return ret;
   }

   /**
    * withBody false yields only the status code, for callers that do not need the payload.
    */
   public static HttpResponse requestGetWithBody(String url, Map<String, String> headers, boolean withBody) {
      HttpResponse ret = new HttpResponse();
      try {
         Request.Builder requestBuilder = new Request.Builder()
               .url(url);
         requestBuilder.addHeader("User-Agent", SdkHeaders.getUserAgent());
         addHeaders(requestBuilder, headers);
         Request request = requestBuilder.build();
         Response response = getClient().newCall(request).execute();
         ret.code = response.code();
         // When withBody is false the stream is not read and body is "". The response is closed
         // either way, so its connection goes back to the pool.
         ret.body = (withBody ? readBody(response) : "");
         response.close();

      } catch (Exception e) {
         handleException(ret, e);
      }

      return ret;
   }

   /**
    * Null or empty input gives "". Otherwise the value is UTF-8 form-encoded, so "a b&c" becomes
    * "a+b%26c". If the encoding fails, the error is logged and "" is returned.
    */
   private static String encodeValue(String value) {
      if (TextUtils.isEmpty(value)) {
         return "";
      }
      String res = "";
      try {
         res = URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         Logger.logThrowable(e);
      }
      return res;
   }

   /**
    * Any IOException here propagates to the caller's catch block, so a failed read replaces the
    * status code already stored with NETWORK_ERROR or SOCKET_TIMEOUT.
    */
   private static String readBody(Response response) throws IOException {
      InputStream inputStream = null;
      GZIPInputStream gzipInputStream = null;
      StringBuilder stringBuilder = new StringBuilder();
      try {
         inputStream = response.body().byteStream();

         boolean isGzip = false;
         // A gzip value in any Content-Encoding header, in any case, triggers unzipping. When
         // OkHttp has already unzipped the body itself, it drops that header, so this branch does
         // not unzip twice.
         List<String> contentEncodings = response.headers("Content-Encoding");
         if (contentEncodings != null) {
            for (String header : contentEncodings) {
               if ("gzip".equalsIgnoreCase(header)) {
                  isGzip = true;
                  break;
               }
            }
         }

         InputStream streamToRead = inputStream;
         if (isGzip) {
            gzipInputStream = new GZIPInputStream(inputStream);
            streamToRead = gzipInputStream;
         }
         BufferedReader reader = new BufferedReader(new InputStreamReader(streamToRead, charset), 8);

         String line = "";
         // readLine strips line terminators and nothing is added back, so a body of "a\nb" is
         // returned as "ab".
         while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
         }
      } finally {
         if (gzipInputStream != null) {
            gzipInputStream.close();
         }

         if (inputStream != null) {
            inputStream.close();
         }
      }

      return stringBuilder.toString();
   }

   public static OkHttpClient getClient() {
      return httpClient;
   }

   /**
    * Overwrites any code already set. For example, a 200 response whose body read times out ends
    * as SOCKET_TIMEOUT, and a malformed URL rejected by the builder ends as NETWORK_ERROR. The
    * stack trace is printed only in debug builds.
    */
   private static void handleException(HttpResponse ret, Exception e) {
      // 填充response数据
      if (e instanceof SocketTimeoutException) {
         ret.code = NetworkErrorCode.SOCKET_TIMEOUT.errorCode;
         ret.body = NetworkErrorCode.SOCKET_TIMEOUT.msg;
      } else {
         ret.code = NetworkErrorCode.NETWORK_ERROR.errorCode;
         ret.body = NetworkErrorCode.NETWORK_ERROR.msg;
      }

      if (SdkConfig2.isDebug) {
         Logger.printThrowable(e);
      }
   }

   /**
    * Null or empty maps are a no-op. Removing before adding makes a caller value replace an
    * existing header of the same name, including the User-Agent set earlier. Entries that OkHttp
    * rejects, such as a null name or value, are skipped without notice.
    */
   private static void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
      if (requestBuilder == null || headers == null || headers.isEmpty()) {
         return;
      }
      for (Map.Entry<String, String> entry:headers.entrySet()) {
         if (entry == null) {
            continue;
         }
         try {
            requestBuilder.removeHeader(entry.getKey());
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
         } catch (Exception e) {
         }
      }
   }

   private static void setJsonBody(Request.Builder requestBuilder, JSONObject body) {
      // The JSON text is sent as UTF-8 with an application/json content type, and the builder's
      // method becomes POST.
      RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
      requestBuilder.post(requestBody);
   }

   /**
    * Values are encoded here and passed to addEncoded, but keys go in exactly as given, so keys
    * with reserved characters reach the wire unescaped. Null values become empty strings, and
    * entries that throw are skipped.
    */
   private static void setFormBody(Request.Builder requestBuilder, Map<String, String> body) {
      RequestBody requestBody = null;
      if (body != null && !body.isEmpty()) {
         FormBody.Builder formBuilder = new FormBody.Builder();
         for (Map.Entry<String, String> entry : body.entrySet()) {
            if (entry == null) {
               continue;
            }
            try {
               formBuilder.addEncoded(entry.getKey(), encodeValue(entry.getValue()));
            } catch (Exception e) {
            }
         }
         requestBody = formBuilder.build();
      }
      if (requestBuilder != null && requestBody != null) {
         requestBuilder.post(requestBody);
      }
   }
}
