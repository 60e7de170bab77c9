/*
 * Sends a Volley JSON request and also passes the response to a ResponseParser off the main
 * thread. parseNetworkResponse decodes the raw bytes with the charset named in the headers,
 * falling back to utf-8. It adds the response headers to the body under "headers" and starts a
 * ResponseParseTask with the serialized object. The same object goes back to Volley, which hands
 * it to the normal listener if one was given. The task calls the handler's parseResponse in the
 * background, then its onParsed on the main thread.
 */
package com.talvirex.takenmate.utils;

import android.os.AsyncTask;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.ResultHolder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest {

	/**
	 * Shared with the inner task: both parseResponse and onParsed are called on this handler, so
	 * it must be non-null whenever a response arrives.
	 */
	ResponseParser responseHandler;


	public ApiRequest(int method, String url, String requestBody,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener , ResponseParser handler) {
		super(method, url, requestBody, listener, errorListener);
		this.responseHandler = handler;
	}


	public ApiRequest(int method, String url,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener, ResponseParser handler ) {
		super(method, url, listener, errorListener);
		this.responseHandler = handler;
	}
	public ApiRequest(int method, String url, JSONObject jsonRequest,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener, ResponseParser handler) {
		super(method, url, jsonRequest, listener, errorListener);
		this.responseHandler = handler;
	}




	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			JSONObject val = new JSONObject(jsonString);
			// Any body field already named "headers" is replaced, and the listener and the parser
			// both see the merged object.
			val.put("headers", new JSONObject(response.headers));

			// The task gets a string copy, so the parser works on its own JSONObject and not on
			// the instance returned to Volley below.
			new ResponseParseTask().execute(val.toString());

			return Response.success(val,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));

		}
	}


	public class ResponseParseTask extends AsyncTask<String, Void, ResultHolder> {

		@Override
				protected ResultHolder doInBackground(String... params) {
					return parseResponse(params);
				}

				@Override
				protected void onPostExecute(
					ResultHolder result) {
					deliverResult(result);
				}

				 protected ResultHolder parseResponse(String...params){
					 ResultHolder result = null ;
					try {


						DialogUtils.logDebug( "Response", params[0] );
						 // On a JSONException the result stays null, and onParsed still receives
						 // that null.
						 result = responseHandler.parseResponse(new JSONObject(params[0]));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					return result;
				}

				protected  void deliverResult(ResultHolder result){
					super.onPostExecute(result);
					responseHandler.onParsed(result);
				}

			}

}
