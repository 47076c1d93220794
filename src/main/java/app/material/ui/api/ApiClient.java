package app.material.ui.api;

import android.content.Context;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.R;

import app.util.FileUtil;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the material server. Its base URL is the setting
 * "material_server_url": the preference of that name (file "vlog") when set, else the string
 * resource R.string.material_server_url. A changed setting builds a new client.
 */
public class ApiClient {
    private static ApiClient instance;

    private final String baseUrl;
    private final Retrofit retrofit;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build();
    }

    public static synchronized ApiClient getInstance(Context context) {
        String url = FileUtil.getPrefString(context, "vlog", "material_server_url");
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.material_server_url);
        }
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
