/*
 * Wraps the Volley request queue held by App for the app's feed, menu, tag, program and comment
 * calls. The static helpers build request subclasses whose parse step swaps the server's cache
 * headers for the entry from parseIgnoreCacheHeaders. They set a retry policy and enqueue each
 * request tagged "req_" plus the URL's hashCode, so cancelRequest can later cancel it by the same
 * URL. The instance methods parse responses with the shared Gson into model lists and report
 * through the listener interfaces. On a network error the menu, article, tag and program fetches
 * reparse the body cached under the raw URL, and report null if that fails.
 */
package redshift.closer.managers;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redshift.closer.App;
import redshift.closer.Constant;
import redshift.closer.objects.Article;
import redshift.closer.objects.Comment;
import redshift.closer.objects.MenuEntry;
import redshift.closer.objects.Program;
import redshift.closer.objects.Tag;

public class RequestManager {
	
	public static final String LOG_TAG = RequestManager.class.getSimpleName();
	public static final String REQUEST_TAG = "req_";
	/**
	 * Used as DefaultRetryPolicy's initial timeout with one retry and backoff multiplier 1; Volley
	 * adds timeout × multiplier per retry, so the retry waits 20 s.
	 */
	public static final int REQUEST_TIMEOUT_MS = 10000;
	/**
	 * One Gson instance is shared by every parsing callback below.
	 */
	private static Gson mGson = new Gson();
	
	/**
	 * Eagerly created singleton; the instance methods keep no per-instance state.
	 */
	private static RequestManager ourInstance = new RequestManager();
	
	public static RequestManager getInstance() {
		return ourInstance;
	}
	
	
	public static void addRequestPolicy(Request<?> request)
	{
		request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 1, 1));
	}
	
	/**
	 * The tag must be the exact URL string given to getJsonObject, getJsonArray or getString,
	 * because the queue tag is rebuilt from its hashCode; a null tag throws.
	 */
	public static void cancelRequest(String tag){
		App.getInstance().cancelPendingRequests(REQUEST_TAG + tag.hashCode());
	}
	
	/**
	 * With shouldCache true, the stored entry is the one from parseIgnoreCacheHeaders, not one
	 * derived from the server's Cache-Control headers.
	 */
	public static void getJsonObject(final String url, boolean shouldCache, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener)
	{
		JsonObjectRequest jsonObjectRequest = new CachingJsonObjectRequest(url, listener, errorListener);
		jsonObjectRequest.setShouldCache(shouldCache);
		addRequestPolicy(jsonObjectRequest);
		App.getInstance().addToRequestQueue(jsonObjectRequest, REQUEST_TAG + url.hashCode());
	}
	
	public static void getJsonArray(final String url, boolean shouldCache, final Response.Listener<JSONArray> listener, final Response.ErrorListener errorListener)
	{
		JsonArrayRequest jsonArrayRequest = new CachingJsonArrayRequest(url, listener, errorListener);
		jsonArrayRequest.setShouldCache(shouldCache);
		addRequestPolicy(jsonArrayRequest);
		App.getInstance().addToRequestQueue(jsonArrayRequest, REQUEST_TAG + url.hashCode());
	}
	
	public static void getString(final String url, boolean shouldCache, final Response.Listener<String> listener, final  Response.ErrorListener errorListener){
		StringRequest stringRequest = new Utf8StringRequest(Request.Method.GET, url, listener, errorListener);
		stringRequest.setShouldCache(shouldCache);
		addRequestPolicy(stringRequest);
		App.getInstance().addToRequestQueue(stringRequest, REQUEST_TAG + url.hashCode());
	}
	
	/**
	 * Builds a cache entry from the server's Date and ETag only, ignoring its expiry headers. For
	 * a response parsed at now = 1,000,000 ms, softTtl is 1,180,000 and ttl is 1,000,000. A
	 * missing Date leaves serverDate at 0. Keeping the ETag lets a later refetch be conditional,
	 * and keeping data and headers lets the error fallbacks reread the body.
	 */
	public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Map<String, String> headers = response.headers;
		long serverDate = 0;
		String serverEtag = null;
		String headerValue;
		
		headerValue = headers.get("Date");
		if (headerValue != null) {
			serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
		}
		
		serverEtag = headers.get("ETag");
		
		// 3 × 60 × 1000 = 180,000 ms.
		final long cacheExpired = 3 * 60 * 1000; // soft TTL of 3 minutes
		final long softExpire = now + cacheExpired;
		// hard TTL is now: the cached entry is always refetched, but stays readable as a fallback
		final long ttl = now;
		
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = serverEtag;
		entry.softTtl = softExpire;
		entry.ttl = ttl;
		entry.serverDate = serverDate;
		entry.responseHeaders = headers;
		
		return entry;
	}
	
	/**
	 * Returns the first key with an entry, or null when none matches. It tries the bare URL first,
	 * then "i:url" for i from -1 to 7, which is the range of Volley's Request.Method values (-1
	 * for the deprecated GET-or-POST, 0 for GET, up to 7 for PATCH).
	 */
	private static String getCacheKey(String url) {
		final Cache cache = App.getInstance().getRequestQueue().getCache();
		String key;
		key = url;
		if (cache.get(key) != null) {
			return key;
		}
		
		// keys may be prefixed with the request method
		for (int i = -1; i < 8; i++) {
			key = i + ":" + url;
			if (cache.get(key) != null) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * Looks up the raw URL only, not the prefixed keys getCacheKey tries. A miss returns null, so
	 * the callers' entry.data throws and their catch reports null.
	 */
	public static Cache.Entry getCache(String url) {
		return App.getInstance().getRequestQueue().getCache().get(url);
	}
	
	/**
	 * Returns false only when the queue has no cache. Otherwise it returns true whether or not
	 * getCacheKey found an entry.
	 */
	public static boolean removeCache(String url) {
		Cache cache = App.getInstance().getRequestQueue().getCache();
		if (cache == null) {
			return false;
		}
		String key = getCacheKey(url);
		cache.remove(key);
		return true;
	}
	
	/**
	 * Passing fullExpire true expires both soft and hard TTL while keeping the data, so the next
	 * request goes to the network.
	 */
	public static boolean invalidateCache(String url) {
		Cache cache = App.getInstance().getRequestQueue().getCache();
		if (cache == null) {
			return false;
		}
		String key = getCacheKey(url);
		cache.invalidate(key, true);
		return true;
	}
	
	/**
	 * With a server response it logs the status and the body, decoded with the platform default
	 * charset. Without one, as on a timeout or no connection, it logs the error text.
	 */
	public static void displayError(VolleyError error) {
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			Log.d(LOG_TAG, "response code: " + networkResponse.statusCode);
			if (networkResponse.data != null) {
				Log.d(LOG_TAG, "response: " + new String(networkResponse.data));
			}
		} else {
			Log.d(LOG_TAG, "error: " + error.toString());
		}
	}
	
	
	
	public interface RequestListener {
		void onResponse(boolean success);
	}
	
	/**
	 * Receives null when both the network call and any cache fallback fail.
	 */
	public interface RequestListenerList {
		void onResponse (List<?> list);
	}
	
	public interface RequestListenerArticle {
		void onResponse(Article article);
	}
	
	/**
	 * The add flag is passed through as given; nothing in this class calls it.
	 */
	public interface RequestListenerObject<T> {
		void onResponse(T object, boolean add);
	}
	
	/**
	 * data is the response body or an error text; success tells which.
	 */
	public interface RequestListenerPost {
		void onResponse(String data, boolean success);
	}
	
	/**
	 * The menu is always cached. The success path reads the "list" field as a string and converts
	 * it in one Gson call. If "list" is absent, optString gives "" and Gson returns null, so the
	 * listener gets null.
	 */
	public void getMenu(final RequestListenerList listener) {
		getJsonObject(Constant.URL_MENU, true , new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A TypeToken keeps the generic element type that erasure would drop, so Gson
				// builds MenuEntry objects rather than maps.
				Type listMenuEntry = new TypeToken<List<MenuEntry>>() {}.getType();
				List<MenuEntry> list = mGson.fromJson(response.optString("list"), listMenuEntry);
				
				if (listener != null)
					listener.onResponse(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				displayError(error);
				try {
					Cache.Entry entry = getCache(Constant.URL_MENU);
					// A missing cache entry or a missing "list" array throws here, and the catch
					// reports null.
					JSONArray jsonArray = new JSONObject(new String(entry.data)).optJSONArray("list");
					
					List<MenuEntry> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						MenuEntry object = mGson.fromJson(jsonArray.optString(i), MenuEntry.class);
						list.add(object);
					}
					if (listener != null)
						listener.onResponse(list);
					
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null)
						listener.onResponse(null);
				}
			}
		});
	}
	
	/**
	 * A null URL reports null at once, without touching the queue. The body must be an object with
	 * a "list" array, in both the network and the cached form.
	 */
	public void getListArticle(final String url, boolean shouldCache, final RequestListenerList listener) {
		if (url == null) {
			if (listener != null)
				listener.onResponse(null);
			return;
		}
		
		getJsonObject(url, shouldCache, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray jsonArray = response.optJSONArray("list");
				List<Article> list = new ArrayList<>();
				Log.d(LOG_TAG, "getListArticle - array size : " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					// optString(i) turns the element back into JSON text, which Gson then maps
					// onto Article.
					Article object = mGson.fromJson(jsonArray.optString(i), Article.class);
					list.add(object);
					Log.d(LOG_TAG, "getListArticle - article : " + object.title + " added !");
				}
				if (listener != null)
					listener.onResponse(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					Cache.Entry entry = getCache(url);
					JSONArray jsonArray = new JSONObject(new String(entry.data)).optJSONArray("list");
					List<Article> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Article object = mGson.fromJson(jsonArray.optString(i), Article.class);
						list.add(object);
					}
					if (listener != null)
						listener.onResponse(list);
					
				} catch (Exception e) {
					if (listener != null)
						listener.onResponse(null);
				}
			}
		});
	}
	
	
	/**
	 * Unlike the menu, the tags endpoint returns a top-level array, so the fallback parses the
	 * cached body directly as a JSONArray.
	 */
	public void getTags(final RequestListenerList listener) {
		getJsonArray(Constant.URL_TAGS, true, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				List<Tag> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Tag object = mGson.fromJson(jsonArray.optString(i), Tag.class);
					list.add(object);
				}
				if (listener != null)
					listener.onResponse(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					Cache.Entry entry = getCache(Constant.URL_TAGS);
					
					JSONArray jsonArray = new JSONArray(new String(entry.data));
					List<Tag> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Tag object = mGson.fromJson(jsonArray.optString(i), Tag.class);
						list.add(object);
					}
					if (listener != null)
						listener.onResponse(list);
					
				} catch (Exception e) {
					if (listener != null)
						listener.onResponse(null);
				}
				
			}
		});
	}
	
	public void getProgramTV(final String url, final RequestListenerList listener) {
		// shouldCache false stores nothing new, so the fallback only finds a body cached earlier
		// under the same raw URL.
		getJsonArray(url, false, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				List<Program> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Program object = mGson.fromJson(jsonArray.optString(i), Program.class);
					list.add(object);
				}
				if (listener != null)
					listener.onResponse(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					Cache.Entry entry = getCache(url);
					
					JSONArray jsonArray = new JSONArray(new String(entry.data));
					List<Program> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Program object = mGson.fromJson(jsonArray.optString(i), Program.class);
						list.add(object);
					}
					if (listener != null)
						listener.onResponse(list);
					
				} catch (Exception e) {
					if (listener != null)
						listener.onResponse(null);
				}
				
			}
		});
	}
	
	/**
	 * Not cached and with no fallback: any error logs and reports null.
	 */
	public void getCommentList(final String url, final RequestListenerList listener) {
		Log.i(LOG_TAG, "getCommentList url: " + url);
		
		getJsonObject(url, false, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				
				
				JSONArray jsonArray = response.optJSONArray("comments");
				List<Comment> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Comment object = mGson.fromJson(jsonArray.optString(i), Comment.class);
					list.add(object);
				}
				
				if (listener != null)
					listener.onResponse(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				displayError(error);
				
				if (listener != null)
					listener.onResponse(null);
			}
		});
	}
	
	/**
	 * Sends a form POST whose fields come from getParams, which Volley encodes as the request
	 * body. Success passes the body and true. Failure passes the error's localized message, which
	 * may be null, and false. Uses a fixed queue tag, not the URL hash.
	 */
	public void publishComment(final String url, final String pseudo, final String mail, final String comment, final RequestListenerPost listener) {
		Log.i(LOG_TAG, "publishComment url: " + url + " commentStr: " + comment);
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
			Log.d(LOG_TAG, response.toString());
			if (listener != null)
				listener.onResponse(response, true);
		}, error -> {
			displayError(error);
			if (listener != null)
				listener.onResponse(error.getLocalizedMessage(), false);
		}) {
			
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("CommentName", pseudo);
				params.put("CommentEmail", mail);
				params.put("CommentContent", comment);
				return params;
			}
		};
		
		stringRequest.setShouldCache(false);
		
		// Adding request to request queue
		addRequestPolicy(stringRequest);
		App.getInstance().addToRequestQueue(stringRequest, "req_post_comment");
	}
	
	
	/**
	 * Decodes the body as UTF-8 whatever charset the Content-Type declares, and caches it through
	 * parseIgnoreCacheHeaders. Every Java platform must support UTF-8, so the null return is not
	 * reached in practice.
	 */
	public static class Utf8StringRequest extends StringRequest {
		
		public Utf8StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
		}
		
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				String string = new String(response.data, "UTF-8");
				return Response.success(string, parseIgnoreCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}
	
	/**
	 * A body that is not a valid JSON array becomes a ParseError. That goes to the error listener,
	 * whose fallback then tries the cached copy.
	 */
	public static class CachingJsonArrayRequest extends JsonArrayRequest {
		
		public CachingJsonArrayRequest(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
			// A null request body makes this a body-less request with the given method.
			super(method, url, null, listener, errorListener);
		}
		
		public CachingJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
			super(url, listener, errorListener);
		}
		
		@Override
		protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
			try {
				String jsonString = new String(response.data, "UTF-8");
				
				return Response.success(new JSONArray(jsonString), parseIgnoreCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		}
	}
	
	/**
	 * Same as the array variant, but for a top-level JSON object; a parse failure also lands in
	 * the error listener.
	 */
	public static class CachingJsonObjectRequest extends JsonObjectRequest {
		
		public CachingJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, null, listener, errorListener);
		}
		
		public CachingJsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(url, null, listener, errorListener);
		}
		
		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				String jsonString = new String(response.data, "UTF-8");
				
				return Response.success(new JSONObject(jsonString), parseIgnoreCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		}
	}
	
	public void sendAbus(String idComment, final RequestListenerPost listener) {
		// String.replace substitutes every "#COMMENT_ID#" token with the id; a null id throws
		// here.
		String action = Constant.URL_COMMENT_SEND_ABUS.replace("#COMMENT_ID#", idComment);
		Log.i(LOG_TAG, "sendAbus url: " + action);
		
		getJsonObject(action, false, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(LOG_TAG, "sendAbus onResponse: " + response);
				// A missing "res" counts as false. A refused report comes back as not valid with the
				// server's "error" text (or "" when absent); an accepted one as valid with null data.
				if (!response.optBoolean("res")) {
					String error = response.optString("error");
					if (listener != null)
						listener.onResponse(error, false);
				} else {
					if (listener != null)
						listener.onResponse(null, true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(LOG_TAG, "sendAbus onErrorResponse: " + error.getLocalizedMessage());
				if (listener != null)
					listener.onResponse(error.getLocalizedMessage(), false);
			}
		});
	}

    /**
     * Expects a top-level array whose first object holds an "items" array of articles. Nothing is
     * cached, so the fallback reads an earlier entry under the raw URL.
     */
    public void getArticleTV(final String url, final RequestListenerList listener)
    {
        getJsonArray(url, false, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {

                // optJSONObject returns null for an empty array or a non-object first element. The
                // null checks then yield an empty list rather than null.
                JSONObject first = jsonArray.optJSONObject(0);
                JSONArray dataJsonArray = first != null ? first.optJSONArray("items") : null;
                List<Article> list = new ArrayList<>();
                for (int j = 0; dataJsonArray != null && j < dataJsonArray.length(); j++) {
                    Article object = mGson.fromJson(dataJsonArray.optString(j), Article.class);
                    list.add(object);
                }

                if(listener != null)
                    listener.onResponse(list);
            }
        }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					Cache.Entry entry = getCache(url);

					// Has no null checks, unlike the success path. A missing first object or
					// "items" throws, and the catch reports null instead of an empty list.
					JSONArray jsonArray = new JSONArray(new String(entry.data)).optJSONObject(0).optJSONArray("items");
					List<Article> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Article object = mGson.fromJson(jsonArray.optString(i), Article.class);
						list.add(object);
					}
					if (listener != null)
						listener.onResponse(list);

				} catch (Exception e) {
					if (listener != null)
						listener.onResponse(null);
				}
			}
		});
    }

}
