/*
 * Builds and hands out the Retrofit proxies the app uses to reach the server, through a single
 * shared instance created lazily by getInstance. The constructor wires an OkHttp client that
 * stamps each request with an AppVersion header, creates the main ZalnoNiaService, and builds the
 * e-commerce and v2 proxies at once, so their plain getters never return null. Beside the proxies
 * it keeps shared mutable state set by callers: the token sent as the Authorization header, the
 * Android Context used for dialogs and preferences, and the progress dialog last shown.
 * sincronizar ties these together, fetching the courier's sync data into DataRepository.
 */
package co.zalnonia.mensajerosapp.services.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.services.response.Synchronization;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RestServiceClient {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static RestServiceClient mRestServiceClient;
    private ZalnoNiaService mZalnoNiaService;
    private ZalnoNiaServiceV2 mZalnoNiaServiceV2;
    private Retrofit retrofitClient;
    private EcommerceService ecommerceService;
    private ProgressDialog mDialog;
    /**
     * Null until setToken is called; sincronizar passes it unchanged as the Authorization header.
     */
    private String token;
    /**
     * Used by showProgress when sincronizar shows a dialog and by getDeviceToken, so setContext
     * must run before either.
     */
    private Context mContext;

    private RestServiceClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Requests carry the Authorization token; BASIC keeps headers and bodies out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient httpClient = new OkHttpClient();
        // Copies each outgoing request with the AppVersion header set, replacing any value already
        // under that name, and passes the copy on; it is added before the logger, so the logged
        // request already carries the header.
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder()
                        .header("AppVersion",
                                "1.9.4");
                Request newRequest = builder.build();

                return chain.proceed(newRequest);
            }
        });
        httpClient.interceptors().add(interceptor);

        // The base URL comes from the mensajeros.api.url system property when set, else the
        // built-in default; Gson converts request bodies and responses.
        retrofitClient = new Retrofit.Builder()
                .baseUrl(System.getProperty("mensajeros.api.url", "https://doorman.courier.example/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mZalnoNiaService = retrofitClient.create(ZalnoNiaService.class);

        // Building both lazy proxies here means they exist once the constructor returns;
        // getZalnoNiaServiceV2 depends on that, as it reads the field without building it.
        getEcommerceService();
        getV2Service();
    }

    /**
     * Builds the e-commerce proxy on the first call and caches it; its OkHttp client adds no
     * AppVersion header, and its base URL is fixed rather than read from a system property.
     */
    public EcommerceService getEcommerceService() {
        if(ecommerceService == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient httpClient = new OkHttpClient();

            Retrofit retrofitClient = new Retrofit.Builder()
                    .baseUrl("http://192.168.0.12/e")
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ecommerceService = retrofitClient.create(EcommerceService.class);
        }
        return ecommerceService;
    }

    /**
     * Builds the v2 proxy on the first call with its own OkHttp client: the same AppVersion step,
     * then full body logging, and a base URL from the mensajeros.api.v2.url system property or its
     * default. Later calls return the cached proxy.
     */
    public ZalnoNiaServiceV2 getV2Service() {

        if(mZalnoNiaServiceV2 == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.interceptors().add(new Interceptor() {
                @Override
                public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder builder = originalRequest.newBuilder()
                            .header("AppVersion",
                                    "1.9.4");
                    Request newRequest = builder.build();

                    return chain.proceed(newRequest);
                }
            });
            httpClient.interceptors().add(interceptor);

            Retrofit retrofitClient = new Retrofit.Builder()
                    .baseUrl(System.getProperty("mensajeros.api.v2.url", "http://courier.example:7071/"))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            mZalnoNiaServiceV2 = retrofitClient.create(ZalnoNiaServiceV2.class);
        }
        return mZalnoNiaServiceV2;
    }

    public static RestServiceClient getInstance() {
        if (mRestServiceClient == null) {
            mRestServiceClient = new RestServiceClient();
        }
        return mRestServiceClient;
    }

    public ZalnoNiaService getZalnoNiaService() {
        return mZalnoNiaService;
    }

    public ZalnoNiaServiceV2 getZalnoNiaServiceV2() {
        return mZalnoNiaServiceV2;
    }

    /**
     * With show true it opens a non-cancelable indeterminate dialog with an empty title and keeps
     * it in mDialog, replacing the reference to any earlier one; with show false it dismisses the
     * dialog stored by the last show call, so a show must come before a hide.
     */
    public void showProgress(Context context, boolean show, String message) {
        if (show) {
            mDialog = ProgressDialog.show(context, "", message, true, false);
        } else {
            mDialog.dismiss();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads the "ID" entry from the private "Mensajero" preferences file and returns an empty
     * string when it was never stored; needs setContext to have run.
     */
    public String getDeviceToken() {
        SharedPreferences sp = mContext.getSharedPreferences("Mensajero", Context
                .MODE_PRIVATE);
        return sp.getString("ID", "");
    }

    /**
     * Fetches sync data for the courier held in DataRepository and stores it there, reporting the
     * outcome to callback, which may be null. With no courier it reports false at once and sends
     * nothing. Otherwise the call is enqueued, and the result arrives later in Retrofit's
     * callback.
     */
    public void sincronizar(final boolean showProgress, String message, final Callback callback) {
        if(DataRepository.getInstance().getMensajero() == null) {
            if(callback != null) callback.onResponse(false);
        } else {
            // The courier id goes into the URL path as text and the stored token into the
            // Authorization header.
            Call<SimpleResponse<Synchronization>> call = RestServiceClient.getInstance().getZalnoNiaService().sincronizar(RestServiceClient.getInstance().getToken(),
                    String.valueOf(DataRepository.getInstance().getMensajero().getId()));
            // The dialog opens only after the call is built and uses mContext, not a context
            // passed in.
            if(showProgress) showProgress(mContext, true, message);
            call.enqueue(new retrofit.Callback<SimpleResponse<Synchronization>>() {
                @Override
                public void onResponse(retrofit.Response<SimpleResponse<Synchronization>> response, Retrofit
                        retrofit) {
                    SimpleResponse<Synchronization> body = response.body();

                    // The repository changes only when the HTTP status is successful, a body was
                    // parsed and that body reports no error.
                    if (response.isSuccess() && body != null) {
                        if (!body.isError()) {
                            DataRepository.getInstance().sincronizar(response.body().getResponse());
                        }
                    }

                    // Closed before the callback runs, so a caller reacting to the result no
                    // longer has the dialog on screen.
                    if (showProgress)
                        showProgress(mContext, false, "");

                    // Example: a body with isError false updates the repository and reports true;
                    // a body with isError true stores nothing and reports false.
                    if(callback != null) {
                        if (body != null) {
                            callback.onResponse(!body.isError());
                        } else {
                            // An error status, such as 401 or 500, carries no body: nothing was synchronized.
                            callback.onResponse(false);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if(showProgress) showProgress(mContext, false, "");
                    if(callback != null) callback.onResponse(false);
                }
            });
        }
    }

    /**
     * Result hook for sincronizar; it receives true only when a body arrived and reported no
     * error.
     */
    public interface Callback {
        void onResponse(boolean isSuccess);
    }
}
