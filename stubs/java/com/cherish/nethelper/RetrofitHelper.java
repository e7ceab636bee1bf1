package com.cherish.nethelper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cherish.basekit.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit (Gson converter, RxJava2 call adapter) over one OkHttp client for the whole app.
 *
 * <p>Each service method names its server group with the header {@code Domain-Name} (default,
 * wallpaper, search or vip). The group's base URL is {@code <SERVER_BASE_URL><group>/}, where
 * SERVER_BASE_URL is the application's manifest meta-data of that name. An interceptor removes
 * the header and moves the request onto its group's base URL.
 */
public final class RetrofitHelper {

    public static final String META_SERVER_BASE_URL = "SERVER_BASE_URL";
    private static final String DOMAIN_HEADER = "Domain-Name";
    private static final String DEFAULT_GROUP = "default";

    private static volatile RetrofitHelper sInstance;

    private final String mServerBaseUrl;
    private final OkHttpClient mClient;
    private final Retrofit mRetrofit;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private RetrofitHelper() {
        // Normalised the way OkHttp prints URLs, so the interceptor can match request URLs on it.
        mServerBaseUrl = HttpUrl.get(readServerBaseUrl()).toString();
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new DomainInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(groupBaseUrl(DEFAULT_GROUP))
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitHelper();
                }
            }
        }
        return sInstance;
    }

    public <T> T createService(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Keeps a request's disposable with the helper's others; a null is ignored.
     */
    public void add(Disposable disposable) {
        if (disposable != null) {
            mDisposables.add(disposable);
        }
    }

    /**
     * Downloads {@code url} into {@code dir/fileName} (the folder is made if missing) on the io
     * pool. The observer hears progress, then the file or the error, on the main thread. A failed
     * or disposed download leaves no partial file. Returns the observer, to dispose it.
     */
    public Disposable downloadFile(String url, String dir, String fileName,
                                   DefaultDownloadObserver<File> observer) {
        Observable.<File>create(emitter -> {
            File folder = new File(dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            File file = new File(folder, fileName);
            Request request = new Request.Builder().url(url).build();
            try (Response response = mClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (emitter.isDisposed()) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(observer, percent, total);
                        }
                    }
                }
                if (emitter.isDisposed()) {
                    file.delete();
                    return;
                }
                if (total <= 0) {
                    postProgress(observer, 100, done);
                }
            } catch (Exception e) {
                file.delete();
                throw e;
            }
            emitter.onNext(file);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    private static void postProgress(DefaultDownloadObserver<File> observer, int percent, long total) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (!observer.isDisposed()) {
                observer.onProgress(percent, total);
            }
        });
    }

    private String groupBaseUrl(String group) {
        return mServerBaseUrl + group + "/";
    }

    /**
     * Moves a request that carries {@code Domain-Name} from the default group's base URL onto
     * its own group's, and drops the header.
     */
    private final class DomainInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String group = request.header(DOMAIN_HEADER);
            if (group == null) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_HEADER);
            String url = request.url().toString();
            String retrofitBase = groupBaseUrl(DEFAULT_GROUP);
            if (url.startsWith(retrofitBase)) {
                builder.url(groupBaseUrl(group.trim()) + url.substring(retrofitBase.length()));
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * Reads SERVER_BASE_URL from the application's manifest meta-data and ends it with "/".
     */
    private static String readServerBaseUrl() {
        Application app = Utils.getApp();
        String value = null;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            value = meta == null ? null : meta.getString(META_SERVER_BASE_URL);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalStateException("Manifest meta-data " + META_SERVER_BASE_URL + " is missing");
        }
        value = value.trim();
        return value.endsWith("/") ? value : value + "/";
    }
}
