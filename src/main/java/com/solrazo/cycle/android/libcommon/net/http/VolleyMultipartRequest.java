/*
 * A Volley request that posts raw byte arrays and string parameters as one multipart body and
 * delivers the reply as a string. The constructor wraps the request model's file bytes, then
 * builds the MultipartEntity once; getBody and getBodyContentType both read that entity later.
 * String parameters come from constructRequestParams or, failing that, from the same JSON envelope
 * the form requests use.
 */
package com.solrazo.cycle.android.libcommon.net.http;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VolleyMultipartRequest extends Request<String> {

  /**
   * Built once in the constructor, so parameters are fixed when the request is created, not when
   * it is sent.
   */
  private MultipartEntity entity;

  private Response.Listener<String> mListener;
  private List<FileWrapper> mFileParts = new ArrayList<FileWrapper>();
  private GCBaseHttpRequest bggHttpRequest;

  /**
   * The request model's fileParams must be non-null, because the loop iterates it directly.
   */
  public VolleyMultipartRequest(int method, String url,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener,
                                GCBaseHttpRequest request) {
    super(method, url, errorListener);
    for (byte[] fileContents : request.requestModel.fileParams()) {
      FileWrapper fileWrapper = new FileWrapper();
      fileWrapper.fileContents = fileContents;
      mFileParts.add(fileWrapper);
    }
    this.bggHttpRequest = request;
    mListener = listener;
    // Must run last, since building reads both the wrapped files and the stored request.
    buildMultipartEntity();
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      // Decodes with the charset named in the response headers, falling back to the platform
      // default if that name is unsupported.
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      parsed = new String(response.data);
    }
    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  protected void deliverResponse(String response) {
    mListener.onResponse(response);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // Volley's base returns an empty map by default; it is swapped for a new HashMap so callers
    // get a map they can add to.
    Map<String, String> headers = super.getHeaders();

    if (headers == null
            || headers.equals(Collections.<String, String>emptyMap())) {
      headers = new HashMap<String, String>();
    }

    return headers;
  }

  @Override
  public String getBodyContentType() {
    // Includes the boundary the entity generated, so it must come from the same entity that writes
    // the body.
    return entity.getContentType().getValue();
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      // The whole body is buffered in memory; on IOException only an error is logged and the bytes
      // written so far are sent.
      entity.writeTo(bos);
    } catch (IOException e) {
      VolleyLog.e("IOException writing to ByteArrayOutputStream");
    }
    return bos.toByteArray();
  }

  private void buildMultipartEntity() {
    List<Part> parts = new ArrayList<Part>();
    if (mFileParts != null && mFileParts.size() > 0) {
      for (FileWrapper p : mFileParts) {
        // Every file goes out under the same field name, images, with the same file name, file.
        parts.add(new FilePart("images", new ByteArrayPartSource("file", p.fileContents)));
      }
    }

    // string parameters
    Map<String, String> paramMap = bggHttpRequest.constructRequestParams();
    if (paramMap == null) {
      JSONObject rootJSONObject = new JSONObject(
              bggHttpRequest.getRequestModel().rootParams());
      if (bggHttpRequest.getRequestModel().dataParams() != null) {
        JSONObject dataJSONObject = new JSONObject(
                bggHttpRequest.getRequestModel().dataParams());
        try {
          rootJSONObject.put("data", dataJSONObject);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      paramMap = new HashMap<String, String>();
      String strData = rootJSONObject.toString();
      // Same envelope and DEBUG-dependent encoding as the form request, sent as the data part.
      paramMap.put("data", GCNetworkConfig.DEBUG ? strData : CryptoUtil.encodeHttpStr(strData));
    }
    for (Map.Entry<String, String> entry : paramMap.entrySet()) {
      // Each parameter becomes a UTF-8 text part placed after the file parts.
      parts.add(new StringPart(
              entry.getKey(),
              entry.getValue(),
              "utf-8"));
    }
    Part[] partsArray = new Part[parts.size()];
    parts.toArray(partsArray);
    entity = new MultipartEntity(partsArray);
  }


  /**
   * Holds one file's raw bytes until buildMultipartEntity wraps it in a part.
   */
  public static class FileWrapper {

    byte[] fileContents;
  }
}
