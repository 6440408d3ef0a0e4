package lt.alberel.messenger.module;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import dagger.Provides;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Qualifier;
import javax.inject.Singleton;

import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.api.ApiInterface;
import lt.alberel.messenger.api.HashMapDeserializer;
import lt.alberel.messenger.api.AlberelEndpoint;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.utils.ComplexPreferences;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * complete = false is needed because this module uses the application Context and AccountManager.
 * Those are bound only in AndroidModule.
 */
@dagger.Module(
        complete = false,
        library = true
)
public class ApiModule {

    /**
     * Annotation used when getting the endpoint.
     */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AlberelEndpointQualifier {
    }

    /**
     * Annotation used when getting the API interface.
     */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ApiInterfaceQualifier {
    }

    /**
     * Provides the API interface.
     *
     * @param restAdapter rest adapter
     * @return  API interface
     */
    @Provides @Singleton @ApiInterfaceQualifier
    ApiInterface provideApiInterface(@RestAdapterQualifier RestAdapter restAdapter) {
        // Retrofit builds an object that implements ApiInterface over the rest adapter. Being a
        // singleton, that one object is shared.
        return restAdapter.create(ApiInterface.class);
    }

    /**
     * Provides the API controller.
     *
     * @param context the application context
     * @param apiInterface the API interface
     * @param accountManager the account manager instance
     * @param endpoint the AlberelEndpoint object
     * @return ApiController object
     */
    @Provides @Singleton
    ApiController provideApiController(
            @AndroidModule.AppContextQualifier final Context context,
            @ApiInterfaceQualifier final ApiInterface apiInterface,
            @AndroidModule.AccountManagerQualifier final AccountManager accountManager,
            @AlberelEndpointQualifier final AlberelEndpoint endpoint) {

        // "strings" is read when the controller is first created. Strings fetched later are handed
        // to the controller as they arrive.
        final Strings strings = ComplexPreferences.getDefaultComplexPreferences(context)
                .getObject("strings", Strings.class);

        return new ApiController(context, apiInterface, accountManager, strings, endpoint);
    }

    /**
     * Provides the AlberelEndpoint used by Retrofit to build the URL.
     *
     * @param context context application context
     * @return alberel endpoint object
     */
    @Provides @Singleton @AlberelEndpointQualifier
    AlberelEndpoint provideAlberelEndpoint(@AndroidModule.AppContextQualifier final Context context) {
        // The default applies only when no "key_endpoint" preference is stored. The value is read
        // once, because the endpoint is a singleton.
        String preferenceString = ComplexPreferences.getDefaultComplexPreferences(context).
                getString("key_endpoint", "http://service.example/");
        // "/iphone" is appended to whatever base is stored. Retrofit resolves every ApiInterface
        // path against the result.
        return new AlberelEndpoint(preferenceString + "/iphone");
    }

    /**
     * Annotation used when getting the Rest adapter.
     */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RestAdapterQualifier {
    }

    /**
     * Provides the Rest adapter.
     *
     * @param endpoint the Alberel endpoint
     * @param context the application context
     * @return rest adapter instance
     */
    @Provides @Singleton @RestAdapterQualifier
    RestAdapter provideRestAdapter(@AlberelEndpointQualifier AlberelEndpoint endpoint,
                                   @AndroidModule.AppContextQualifier final Context context) {
        // serializeNulls writes null fields as JSON null instead of dropping them. The custom
        // deserializer applies to values declared as HashMap, not to ones declared as Map.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(HashMap.class, new HashMapDeserializer())
                .create();

        final OkHttpClient okClient = new OkHttpClient();
        // Only the connect timeout is set to 15 seconds. Read and write timeouts keep OkHttp's
        // defaults.
        okClient.setConnectTimeout(15, TimeUnit.SECONDS);
        // LogLevel.FULL logs the headers and bodies of every request and response, so only a
        // debuggable build logs them.
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(okClient))
                .setConverter(new GsonConverter(gson))
                .setLogLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();

    }
}
