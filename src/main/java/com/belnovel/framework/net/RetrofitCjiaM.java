/*
 * Process-wide network setup. init stores the context, base URL and header object, then reset
 * fetches the callback platform, rebuilds the three Retrofit clients held by ApiWrapper and
 * configures OkHttpUtils. The three clients add logging, mock and header interceptors in the same
 * order. They differ in header interceptor and Gson converter version, and in timeout: 10 seconds
 * for the first two and 30 for the long one. A mock flag and a header version are also kept here
 * behind getters and setters.
 */
package com.belnovel.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.framework.CjiaConstants;
import com.belnovel.framework.net.callback.Platform;
import com.belnovel.framework.net.http.CjiaHeader;
import com.belnovel.framework.net.http.v1.HeaderInterceptor;
import com.belnovel.framework.net.http.v1.converter.GsonConverterFactory;
import com.belnovel.framework.net.http.v2.HeaderInterceptorV2;
import com.belnovel.framework.net.http.v2.converter.GsonConverterFactoryV2;
import com.belnovel.framework.net.mock.MockInterceptor;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Streaming;

public class RetrofitCjiaM {

	private Context context;
	private String baseUrl;
	private CjiaHeader cjiaHeader;
	private boolean isMockData = false;

	/**
	 * The last clients built; ApiWrapper caches the same objects from the return values.
	 */
	private Retrofit retrofit;
	private Retrofit retrofitV2;
	private Retrofit retrofitV2Long;
	private Platform mPlatform;
	public String headerVersion = "3";

	private RetrofitCjiaM() {
	}

	public static RetrofitCjiaM getInstance() {
		return RetrofitCjiaMHolder.INSTANCE;
	}

	/**
	 * 单例初始化方法
	 *
	 * @param context   context
	 * @param baseUrl   cjia 服务基地址
	 * @param cjiaHeader cjia 请求头
	 */
	public RetrofitCjiaM init(Context context, String baseUrl, CjiaHeader cjiaHeader) {
		// reset builds the clients at once, so a null or empty baseUrl or a null header throws
		// IllegalArgumentException from here.
		this.context = context;
		this.baseUrl = baseUrl;
		this.cjiaHeader = cjiaHeader;
		reset();
		return this;
	}

	public Context getAppContext() {
		return context;
	}

	public void reset() {
		// mPlatform is null until this runs, so getDelivery needs init or reset first.
		mPlatform = Platform.get();
		ApiWrapper.reset();
		initOkUtils();
	}

	public void setCjiaHeader(CjiaHeader cjiaHeader) {
		this.cjiaHeader = cjiaHeader;
	}

	public CjiaHeader getCjiaHeader() {
		if (this.cjiaHeader != null) {
			return this.cjiaHeader;
		}

		return null;
	}

	public boolean isMockData() {
		return isMockData;
	}

	public void setMockData(boolean mockData) {
		isMockData = mockData;
	}

	public Retrofit initRetrofit() {
		// Both checks run before any client is built, so nothing is cached when they fail.
		if (TextUtils.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("baseUrl is null");
		}

		if (cjiaHeader == null) {
			throw new IllegalArgumentException("cjiaHeader is null");
		}

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		final HttpLoggingInterceptor streamingLogging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS);
		// No retries, and 10-second timeouts. Logging is added before the mock interceptor, so
		// mocked calls are logged with full bodies; a call marked @Streaming is logged without its
		// body, which is then not read into memory. The header interceptor is a network
		// interceptor, so a mock that answers without proceeding never reaches it.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.retryOnConnectionFailure(false).readTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.connectTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.addInterceptor(new Interceptor() {
					@Override
					public okhttp3.Response intercept(Chain chain) throws IOException {
						// Retrofit tags each request it makes with an Invocation naming the
						// interface method; a request without that tag gets full body logging.
						Invocation invocation = chain.request().tag(Invocation.class);
						boolean streaming = invocation != null && invocation.method().isAnnotationPresent(Streaming.class);
						return (streaming ? streamingLogging : loggingInterceptor).intercept(chain);
					}
				})
				.addInterceptor(new MockInterceptor())
				.addNetworkInterceptor(new HeaderInterceptor())
				.build();
		// The added slash keeps the base path: with a base ending in segment api, a relative path
		// books resolves to api/books, whereas without it books would replace api.
		retrofit = new Retrofit.Builder().baseUrl(baseUrl + "/").client(okHttpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();
		return retrofit;
	}

	/**
	 * Same as initRetrofit but with the V2 header interceptor and converter, and every call logged
	 * with full bodies, streaming ones included.
	 */
	public Retrofit initRetrofitV2() {
		if (TextUtils.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("baseUrl is null");
		}

		if (cjiaHeader == null) {
			throw new IllegalArgumentException("cjiaHeader is null");
		}

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.retryOnConnectionFailure(false)
				.readTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.connectTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.addInterceptor(loggingInterceptor)
				.addInterceptor(new MockInterceptor())
				.addNetworkInterceptor(new HeaderInterceptorV2())
				.build();
		retrofitV2 = new Retrofit.Builder()
				.baseUrl(baseUrl + "/")
				.client(okHttpClient)
				.addConverterFactory(GsonConverterFactoryV2.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();
		return retrofitV2;
	}

	/**
	 * Same as initRetrofitV2 but with 30-second read and connect timeouts.
	 */
	public Retrofit initRetrofitV2Long() {
		if (TextUtils.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("baseUrl is null");
		}

		if (cjiaHeader == null) {
			throw new IllegalArgumentException("cjiaHeader is null");
		}

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.retryOnConnectionFailure(false)
				.readTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT_LONG, TimeUnit.SECONDS)
				.connectTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT_LONG, TimeUnit.SECONDS)
				.addInterceptor(loggingInterceptor)
				.addInterceptor(new MockInterceptor())
				.addNetworkInterceptor(new HeaderInterceptorV2())
				.build();
		retrofitV2Long = new Retrofit.Builder()
				.baseUrl(baseUrl + "/")
				.client(okHttpClient)
				.addConverterFactory(GsonConverterFactoryV2.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();
		return retrofitV2Long;
	}

	/**
	 * A separate client for OkHttpUtils: 10 * 1000 = 10000 ms for connect and read, and no
	 * interceptors, so no header, mock or logging step applies to its requests.
	 */
	public void initOkUtils() {
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT * 1000, TimeUnit.MILLISECONDS)
				.readTimeout(CjiaConstants.HTTP_CONNECT_TIMEOUT * 1000, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
	}

	public Executor getDelivery() {
		return mPlatform.defaultCallbackExecutor();
	}

	public void setHeaderVersion(String headerVersion) {
		this.headerVersion = headerVersion;
	}

	public String getHeaderVersion() {
		return headerVersion;
	}

	/**
	 * The holder class is loaded on the first getInstance call, which creates the instance once,
	 * under the JVM's class-initialization locking.
	 */
	private static class RetrofitCjiaMHolder {
		static final RetrofitCjiaM INSTANCE = new RetrofitCjiaM();
	}

}
