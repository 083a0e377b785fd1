/*
 * Two static helpers for HTTP work: one sets a possibly gzip-compressed UTF-8 body on a POST, the
 * other reports whether the device has an active network.
 */
package com.ixleria.scorecard.server.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.google.gson.Gson;
import com.ixleria.scorecard.app.TallyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;

public class NetworkUtils {

	public static Gson gson = new Gson();
	public static void compressAndSetBody(Context ctx,String request,HttpPost postRequest){
		try {
	        byte[] body = request.getBytes("UTF-8");
	        // The gzip header is added only when the request's length exceeds AndroidHttpClient's
	        // minimum gzip size; getCompressedEntity makes its own choice about compressing the
	        // entity.
	        if (request.length()>AndroidHttpClient.getMinGzipSize(ctx.getContentResolver())){
	        	postRequest.setHeader("Content-Encoding", "gzip");
	        }
	        postRequest.setEntity(AndroidHttpClient.getCompressedEntity(body, ctx.getContentResolver()));
	    }
		catch (UnsupportedEncodingException exception)
	    {
	    }
		catch (IOException exception){}	     
	}

	public static boolean isNetworkAvailable() {
		try {
			// A network that is still connecting counts as available; any exception while asking,
			// including a null service, yields false.
			ConnectivityManager connectivityManager = (ConnectivityManager) TallyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}
}
