/*
 * Sends HTTP requests described by Request objects and turns each reply into a ResponseWrapper,
 * whose status decides which callback method runs. send runs the request on the calling thread
 * when it is off the main looper; otherwise it queues the request on one of two static pools, and
 * multipart uploads go to a single-thread pool. obtainResponse calls getResponse, which uses
 * sendRequest to write headers and body and readResponse to read the status, cookies and body.
 * When a 401 raises UnauthorizedException, obtainResponse authenticates again and retries once.
 * Cookies, user id and role are shared through Credentials across all requests and threads.
 */
package com.gartefen.main.util.server;

import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.gartefen.main.App;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.authorization.AnonymousAuthRequest;
import com.gartefen.main.model.request.authorization.SessionRequest;
import com.gartefen.main.model.request.profile.UnregisterPushesRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ResponseCodes;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.CrashlyticsHelper;
import com.gartefen.main.util.helper.TextHelper;
import com.gartefen.main.util.library.Json;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Profiler;

public class Corretto {
  /**
   * Read once at class load. When true, getResponse builds a full per-request log with a curl line
   * and the response code.
   */
  private static final boolean DEBUG = App.getInstance().isDebug();
  private static final String TAG = Corretto.class.getSimpleName();
  /**
   * Starts equal to DEBUG. When it is true, server errors are sent to CrashlyticsHelper together
   * with the debug log text built in getResponse.
   */
  private static boolean CRASHLYTICS_LOG = DEBUG;

  /**
   * getResponse increments this once per call to number its log lines. It is atomic because
   * requests run on several pool threads at once.
   */
  private static final AtomicInteger msLastRequestNumber = new AtomicInteger();

  /**
   * Both profilers are keyed by request class name. requestProfiler times the whole of
   * obtainResponse, including any re-authentication and retry; connectProfiler times only
   * sendRequest.
   */
  public static final Profiler.Timing requestProfiler = Profiler.getNewInstance();
  public static final Profiler.Timing connectProfiler = Profiler.getNewInstance();

  /**
   * readResponse parses each value of this header into Credentials, keyed by cookie name.
   */
  private static final String COOKIES_HEADER = "Set-Cookie";

  /**
   * Form field name and filename of the single file part that starts every multipart body.
   */
  private static final String ATTACHMENT_FILE = "file";
  private static final String ATTACHMENT_FILE_NAME = "bitmap.bmp";

  private static final String CRLF = "\r\n";
  private static final String TWO_HYPHENS = "--";
  /**
   * Every multipart part opens with TWO_HYPHENS + BOUNDARY + CRLF, and the body ends with
   * TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF. The same boundary is declared in the Content-Type
   * header.
   */
  private static final String BOUNDARY = "Asrf456BGe4h";

  /**
   * Values are in milliseconds. Exceeding either one raises SocketTimeoutException, which
   * getResponse maps to STATUS_FAILED_TO_CONNECT.
   */
  public static final int CONNECT_TIMEOUT = 10 * 1000;
  public static final int READ_TIMEOUT = 60 * 1000;

  /**
   * Assigned in the last static block. That block must stay below CPU_COUNT, because static
   * initializers run in text order.
   */
  private static final int CORE_POOL_SIZE;

  static {
    // Runs at class load, so NoSSLv3Factory is the default HTTPS socket factory before any request
    // here opens a connection.
    HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
  }

  private static final int SPECIFIC_THREAD_POOL_SIZE = 1;
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  /**
   * Example: 4 processors give a core size of 5 and a maximum of 9.
   */
  private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
  private static ThreadPoolExecutor msSimpleThreadPool;
  /**
   * Multipart requests use this pool. It has one thread, so uploads run one at a time in submit
   * order.
   */
  private static ThreadPoolExecutor msImageThreadPool;

  private Corretto() {
  }

  /**
   * Off the main thread, the request and all callbacks finish before this returns, and the return
   * value is null, so callers must allow for a null Future.
   */
  @SafeVarargs
  public static <T> Future<?> send(final Request<T> request, final Callback<? extends T>... callbacks) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      sendSync(request, callbacks);
      return null;
    } else {
      return sendAsync(request, callbacks);
    }
  }

  /**
   * Blocks on network I/O, and the callbacks run on the calling thread.
   */
  @SafeVarargs
  @WorkerThread
  public static <T> void sendSync(final Request<T> request, final Callback<? extends T>... callbacks) {
    final ResponseWrapper wrapper = obtainResponse(request);
    runCallbacks(wrapper, callbacks);
  }

  /**
   * The pool is chosen by isMultipart. The returned value is whatever Callback.future builds from
   * the pool's Future.
   */
  @SafeVarargs
  @UiThread
  public static <T> Future<?> sendAsync(final Request<T> request, final Callback<? extends T>... callbacks) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        ResponseWrapper wrapper = obtainResponse(request);
        runCallbacks(wrapper, callbacks);
      }
    };

    if (!request.isMultipart()) {
      return Callback.future(msSimpleThreadPool.submit(runnable), callbacks);
    } else {
      return Callback.future(msImageThreadPool.submit(runnable), callbacks);
    }
  }

  /**
   * Same as the other sendAsync, but on the given executor, whether or not the request is
   * multipart.
   */
  @SafeVarargs
  @UiThread
  public static <T> Future<?> sendAsync(final ThreadPoolExecutor threadPoolExecutor, final Request<T> request, final Callback<? extends T>... callbacks) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        ResponseWrapper wrapper = obtainResponse(request);
        runCallbacks(wrapper, callbacks);
      }
    };

    return Callback.future(threadPoolExecutor.submit(runnable), callbacks);
  }

  /**
   * Only UnauthorizedException triggers a retry. Other failures come back from getResponse as
   * statuses.
   */
  @WorkerThread
  public static ResponseWrapper obtainResponse(final Request request) {
    // Thread.interrupted also clears the flag. An interrupted caller gets STATUS_CANCELED without
    // any network access, so its callbacks see onCancel.
    if (!Thread.interrupted()) {
      requestProfiler.get(request.getClass().getName()).start();
      try {
        return getResponse(request);
      } catch (UnauthorizedException e) {
        try {
          // Without the "toboxkey" cookie an anonymous auth request is sent. With it, a session
          // request refreshes the stored user id and role.
          if (!Credentials.getCookie().containsKey("toboxkey")) {
            getResponse(new AnonymousAuthRequest());
          } else {
            final ResponseWrapper responseWrapper = getResponse(new SessionRequest());
            // -1 is STATUS_OK, and only then is the payload cast to UserIdResponse.
            if (responseWrapper != null && responseWrapper.getResponse() != null && responseWrapper.getStatus() == -1) {
              final UserIdResponse idResponse = (UserIdResponse) responseWrapper.getResponse();
              Credentials.setUserId(idResponse.getId(), idResponse.getRole());
            }
          }
          // Single retry. A second 401 is caught and ignored, so control falls through to the
          // empty wrapper below.
          return getResponse(request);
        } catch (UnauthorizedException ignored) {
        }
      } finally {
        // Runs on every exit path, so the timing is stopped even when an exception propagates.
        requestProfiler.get(request.getClass().getName()).stop();
      }
      // A fresh wrapper has status 0, which equals STATUS_ERROR. runCallbacks therefore calls
      // onFailure, and getErrorResponse yields UNKNOWN_ERROR.
      return new ResponseWrapper();
    } else {
      return new ResponseWrapper().setStatus(ResponseWrapper.STATUS_CANCELED);
    }
  }

  public static void session() {
    session(null);
  }

  /**
   * Success stores the returned id and role, then runs onSuccess if it is given. Failures are
   * dropped. Like send, this is synchronous off the main thread.
   */
  public static void session(final Runnable onSuccess) {
    send(new SessionRequest(), new BaseCallback<UserIdResponse>() {
      @Override
      public void onSuccess(UserIdResponse response) {
        Credentials.setUserId(response.getId(), response.getRole());
        if (onSuccess != null) {
          onSuccess.run();
        }
      }

      @Override
      public void onFailure(ErrorResponse errorResponse) {
        // ignore errors
      }
    });
  }

  /**
   * Builds the URL, sends, reads and parses the reply, and maps each exception type to a status.
   * UnauthorizedException is the only exception that leaves this method.
   */
  private static <T> ResponseWrapper<T> getResponse(Request<T> request) throws UnauthorizedException {
    final int requestNumber = msLastRequestNumber.incrementAndGet();
    if (DEBUG) {
      Log.d(TAG, requestNumber + " " + request.getClass().getSimpleName());
    }

    final StringBuilder content = new StringBuilder();
    HashMap<String, List<String>> requestHeaders = new HashMap<>();
    HashMap<String, List<String>> responseHeaders = new HashMap<>();
    ResponseWrapper<T> wrapper = new ResponseWrapper<>();

    String log = null;
    try {
      request.prepare();

      String backend = App.BACKEND.getUrl();
      // A relative URL with no backend returns a wrapper whose status is still 0 (STATUS_ERROR),
      // without touching the network. Absolute URLs still proceed.
      if (Utils.isEmpty(backend) && request.isRelativeUrl()) {
        return wrapper;
      }

      String urlString = Utils.ifOnly(request.isRelativeUrl(), backend) + request.getUrl() + Utils.ifOnly(request.hasQuery(), request.getQuery());

      // A malformed string throws here, and the generic catch below turns that into STATUS_ERROR.
      URL url = new URI(urlString).toURL();
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();

      long start = System.currentTimeMillis();
      // On a send failure the connection is released before rethrowing. The outer catches then map
      // the exception to a status.
      try {
        connectProfiler.get(request.getClass().getName()).start();
        sendRequest(request, requestHeaders, conn);
      } catch (IOException | RuntimeException e) {
        conn.disconnect();
        throw e;
      } finally {
        connectProfiler.get(request.getClass().getName()).stop();
      }
      // requestDuration covers header setup, body writing and connecting. totalDuration also
      // includes reading the whole response.
      long requestDuration = (System.currentTimeMillis() - start);

      try {
        // readResponse fills content and responseHeaders, returns the status, and disconnects on
        // its own when it succeeds.
        wrapper.setStatus(readResponse(content, responseHeaders, conn));
      } catch (IOException | RuntimeException e) {
        conn.disconnect();
        throw e;
      }

      long totalDuration = (System.currentTimeMillis() - start);

      // The response code is only read for the log. A failed read uses the same 401 message
      // mapping as readResponse and otherwise stays 0.
      int responseCode = 0;
      if (DEBUG) {
        try {
          responseCode = conn.getResponseCode();
        } catch (IOException e) {
          if (e.getMessage() != null && (e.getMessage().contains("No authentication challenges found") || e.getMessage().contains("Received authentication challenge is null"))) {
            responseCode = 401;
          }
        }
        String httpMethod = conn.getRequestMethod();
        String json = request.getPropertyString();
        // Built only when DEBUG is true. Otherwise log stays null and appears as "null" in the
        // error log below.
        log = requestNumber + "/\n "
            + TextHelper.curl(url, httpMethod, requestHeaders, json)
            + "\n url: " + url
            + "\n request duration: " + requestDuration
            + "\n total duration: " + totalDuration
            + "\n method: " + httpMethod
            + "\n content type: " + conn.getRequestProperty("Content-Type")
            + "\n headers: " + requestHeaders
            + "\n body: " + json
            + "\n response code: " + responseCode
            + "\n response content type: " + conn.getContentType()
            + "\n response headers: " + responseHeaders
            + "\n response: " + content;
        Log.d(TAG, log);
      }

      String json = content.toString();

      // Only STATUS_OK bodies are parsed into the request's response type. If the parser throws,
      // the generic catch sets STATUS_ERROR.
      if (wrapper.getStatus() == ResponseWrapper.STATUS_OK) {
        T response = Json.fromJson(json, request.getResponseType());
        wrapper = wrapper.setResponse(response);
        return wrapper;
      } else {
        ErrorResponse errorResponse = null;
        // A body that cannot be parsed is tolerated. errorResponse stays null, and
        // getErrorResponse later falls back to UNKNOWN_ERROR.
        try {
          errorResponse = Json.fromJson(json, ErrorResponse.class);
        } catch (Exception e) {
          Log.w(TAG, requestNumber + " exception", e);
        }

        // Forced logout happens for the three session-invalid codes, except on
        // UnregisterPushesRequest. Credentials.logout() is evaluated last, so it is only called
        // when the other conditions already hold, and the main activity restarts only if it
        // returns true. For customers, the main activity is skipped when NewMainActivity is
        // already on top.
        if (errorResponse != null
            && (errorResponse.getCode() == ResponseCodes.USER_NOT_FOUND.code
                || errorResponse.getCode() == ResponseCodes.INVALID_SESSION_TOKEN.code
                || errorResponse.getCode() == ResponseCodes.SESSION_EXPIRED_DUE_TO_NEW_PASSWORD.code)
            && !(request instanceof UnregisterPushesRequest)
            && Credentials.logout()) {
          if (App.getInstance().isCustomer()) {
            if (!NewMainActivity.class.getName().equals(App.getTopActivity().getClass().getName())) {
              App.getInstance().startMainActivity();
            }
          } else if (App.getInstance().isSeller()) {
            App.getInstance().startMainActivity();
          }
        }

        if (Corretto.CRASHLYTICS_LOG) {
          CrashlyticsHelper.log(String.format(
              "server error: %s\nuser id = %s role = %s\n%s\n%s",
              errorResponse != null ? errorResponse.getType().toString() : "",
              Credentials.getUserId(), Credentials.getUserRole(),
              new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis()), log));
        }

        // Thrown only after the logout check and logging have run, so obtainResponse can
        // re-authenticate and retry.
        if (wrapper.getStatus() == ResponseWrapper.STATUS_AUTH_ERROR) {
          throw new UnauthorizedException("Check authorization!");
        }

        wrapper = wrapper.setErrorResponse(errorResponse);
        return wrapper;
      }

    } catch (SocketTimeoutException e) {
      Log.w(TAG, requestNumber + " timeout\n" + e.getClass().getName() + ": " + e.getMessage());
      wrapper.setStatus(ResponseWrapper.STATUS_FAILED_TO_CONNECT);
    } catch (InterruptedIOException e) {
      Log.w(TAG, requestNumber + " interrupted", e);
      wrapper.setStatus(ResponseWrapper.STATUS_CANCELED);
    } catch (ConnectException | UnknownHostException e) {
      Log.w(TAG, requestNumber + " no connection", e);
      wrapper.setStatus(ResponseWrapper.STATUS_FAILED_TO_CONNECT);
    } catch (IOException e) {
      Log.w(TAG, requestNumber + " I/O", e);
    } catch (UnauthorizedException e) {
      throw e;
    } catch (Exception e) {
      Log.w(TAG, requestNumber + " exception", e);
      wrapper.setStatus(ResponseWrapper.STATUS_ERROR);
    }

    return wrapper;
  }

  /**
   * Headers are set first: fixed ones, then per-request ones, cookies and the JSON type. The body
   * comes after. requestHeaders is snapshotted before getOutputStream, because request properties
   * can no longer be read once the connection is open.
   */
  private static void sendRequest(Request<?> request, Map<String, List<String>> requestHeaders, HttpURLConnection conn) throws IOException {
    conn.setRequestMethod(request.getMethod());
    conn.setDoInput(true);
    conn.setUseCaches(false);
    conn.setRequestProperty("Connection", "Keep-Alive");
    conn.setConnectTimeout(CONNECT_TIMEOUT);
    conn.setReadTimeout(READ_TIMEOUT);
    conn.setRequestProperty("Accept-Encoding", "gzip");

    conn.setRequestProperty("X-Device-Id", DeviceInfo.getDeviceId());
    conn.setRequestProperty("X-Tobox-Client-Id", DeviceInfo.getDeviceId());
    Analytics.writeClientId(conn);
    conn.setRequestProperty("X-Tobox-Platform", App.getInstance().getPlatform());
    conn.setRequestProperty("X-Tobox-Build", App.getInstance().getBuild());
    conn.setRequestProperty("X-Tobox-CustomerApp-Type", App.getInstance().getAppType());

    Locale locale = Locale.getDefault();
    conn.setRequestProperty("X-User-Language", locale.getLanguage());
    // Example: English in the US gives "en" and "en-US".
    conn.setRequestProperty("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());

    if (request.hasHeaders()) {
      // Set after the built-in headers, so a request header with the same name replaces the
      // default value.
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
    }

    Map<String, String> cookies = Credentials.getCookie();
    if (!cookies.isEmpty()) {
      // Each stored value is a full HttpCookie string from readResponse, and the values are joined
      // with ";".
      conn.setRequestProperty("Cookie", TextUtils.join(";", cookies.values()));
    }

    if (request.isJson()) {
      conn.setRequestProperty("Content-Type", "application/json");
    }

    // This copy feeds the debug log and curl line. It is taken again below after the multipart
    // headers are added.
    requestHeaders.clear();
    requestHeaders.putAll(conn.getRequestProperties());

    if (request.hasBody() || request.isMultipart()) {
      conn.setDoOutput(true);
      if (request.isMultipart()) {
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty(
            "Content-Type", "multipart/form-data;" +
                "BOUNDARY=" + BOUNDARY);
      }

      requestHeaders.clear();
      requestHeaders.putAll(conn.getRequestProperties());

      // getOutputStream opens the connection, so every header must be set before this line.
      DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

      // Layout: one file part with the fixed field name and filename, then one text part per
      // property, then the closing boundary.
      if (request.isMultipart()) {
        writer.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
        writer.writeBytes("Content-Disposition: form-data; name=\"" + ATTACHMENT_FILE + "\";"
            + "filename=\"" + ATTACHMENT_FILE_NAME + "\"" + CRLF);
        writer.writeBytes("Content-Type: image/jpeg" + CRLF);
        writer.writeBytes(CRLF);
        writer.write(request.getMultipartData());
        writer.writeBytes(CRLF);

        if (request.getPropertySet() != null) {
          for (Map.Entry pair : request.getPropertySet()) {
            writer.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
            writer.writeBytes("Content-Disposition: form-data; name=\"" + pair.getKey() + "\"" + CRLF);
            writer.writeBytes(CRLF);
            // String.getBytes uses the platform default charset.
            writer.write(pair.getValue().toString().getBytes());
            writer.writeBytes(CRLF);
          }
        }

        writer.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
        writer.flush();
        writer.close();
      }

      if (request.hasBody() && !request.isMultipart()) {
        String json = request.getPropertyString();
        writer.write(json.getBytes());
        writer.flush();
        writer.close();
      }
    }

    // For body-less requests this opens the connection. After getOutputStream it has no further
    // effect.
    conn.connect();
  }

  /**
   * Returns STATUS_OK, STATUS_ERROR or STATUS_AUTH_ERROR. Along the way it stores cookies and
   * collects the body text.
   */
  private static int readResponse(StringBuilder content, HashMap<String, List<String>> responseHeaders, HttpURLConnection conn) throws IOException, UnauthorizedException {
    int code;
    try {
      code = conn.getResponseCode();
    } catch (IOException e) {
      // Some HTTP stacks report a 401 that has no authentication challenge as an IOException with
      // these messages. Those are treated as 401, and any other IOException propagates.
      if (e.getMessage() != null && (e.getMessage().contains("No authentication challenges found") || e.getMessage().contains("Received authentication challenge is null"))) {
        code = 401;
      } else {
        throw e;
      }
    }

    int status;
    InputStream inputStream;
    // Codes below 400, redirects included, read the normal stream. Example: 404 gives STATUS_ERROR
    // and 401 gives STATUS_AUTH_ERROR, both read from the error stream.
    if (code < 400) {
      status = ResponseWrapper.STATUS_OK;
      inputStream = conn.getInputStream();
    } else {
      status = ResponseWrapper.STATUS_ERROR;
      inputStream = conn.getErrorStream();
      if (code == 401) {
        status = ResponseWrapper.STATUS_AUTH_ERROR;
      }
    }

    Map<String, List<String>> headerFields = conn.getHeaderFields();
    responseHeaders.clear();
    List<String> cookiesHeader = null;
    if (headerFields != null) {
      responseHeaders.putAll(headerFields);
      cookiesHeader = headerFields.get(COOKIES_HEADER);
    }

    // Only the first cookie parsed from each header is kept. A later cookie with the same name
    // replaces the earlier one in Credentials.
    if (cookiesHeader != null) {
      for (String cookie : cookiesHeader) {
        if (cookie != null) {
          HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
          Credentials.putCookie(httpCookie.getName(), httpCookie.toString());
        }
      }
    }

    if (inputStream != null) {
      Reader reader;
      // The request advertised gzip, so the body is decompressed only when the server says it used
      // gzip.
      if ("gzip".equals(conn.getContentEncoding())) {
        reader = new InputStreamReader(new GZIPInputStream(inputStream));
      } else {
        reader = new InputStreamReader(inputStream);
      }
      BufferedReader in = new BufferedReader(reader);
      String decodedString;
      // A newline is appended to every line, so the collected content always ends with "\n" when
      // it is not empty.
      while ((decodedString = in.readLine()) != null) {
        content.append(decodedString).append("\n");
      }
      in.close();
    }

    conn.disconnect();
    return status;
  }

  /**
   * Null callbacks are skipped. STATUS_ERROR and STATUS_AUTH_ERROR both go to onFailure. An
   * exception from one callback is logged so the rest still run.
   */
  private static void runCallbacks(ResponseWrapper wrapper, Callback... callbacks) {
    for (Callback callback : callbacks) {
      if (callback != null) {
        try {
          if (wrapper.getStatus() == ResponseWrapper.STATUS_OK) {
            callback.onSuccess(wrapper.getResponse());
          } else if (wrapper.getStatus() == ResponseWrapper.STATUS_FAILED_TO_CONNECT) {
            callback.onNetworkError();
          } else if (wrapper.getStatus() == ResponseWrapper.STATUS_CANCELED) {
            callback.onCancel();
          } else {
            callback.onFailure(wrapper.getErrorResponse());
          }
        } catch (Exception e) {
          Log.e(TAG, "request callback error", e);
        }
      }
    }
  }

  static {
    CORE_POOL_SIZE = CPU_COUNT + 1;

    // The queue is unbounded, so submitted requests wait instead of being rejected.
    msSimpleThreadPool = new ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAXIMUM_POOL_SIZE,
        0L,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingDeque<Runnable>());

    // One fixed thread with an unbounded queue keeps multipart uploads strictly sequential.
    msImageThreadPool = new ThreadPoolExecutor(
        SPECIFIC_THREAD_POOL_SIZE,
        SPECIFIC_THREAD_POOL_SIZE,
        0L,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingDeque<Runnable>());

  }
}
