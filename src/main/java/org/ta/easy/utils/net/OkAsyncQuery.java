package org.ta.easy.utils.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a request with OkHttp on its own thread and hands the answer to onParse, or the failure
 * to onError.
 */
public abstract class OkAsyncQuery {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	/**
	 * @param body     the response's body, already read into response
	 * @param response the body's text
	 * @param ext      the response's Content-Type
	 * @param code     the HTTP code, 2xx
	 */
	protected abstract void onParse(ResponseBody body, String response, String ext, int code);

	/**
	 * @param code the HTTP code, or 0 when no response came
	 */
	public abstract void onError(IOException e, int code);

	protected void getQuery(String url) {
		Request request = new Request.Builder().url(url).get().build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				onError(e, 0);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (ResponseBody body = response.body()) {
					int code = response.code();
					if (!response.isSuccessful()) {
						onError(new IOException("HTTP " + code + " " + response.message()), code);
						return;
					}
					String text;
					try {
						text = body.string();
					} catch (IOException e) {
						onError(e, code);
						return;
					}
					onParse(body, text, response.header("Content-Type"), code);
				}
			}
		});
	}
}
