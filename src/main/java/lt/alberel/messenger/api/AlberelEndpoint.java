/*
 * Holds a Retrofit endpoint whose base URL can be replaced at runtime through setUrl, so later
 * requests go to the new address.
 */
package lt.alberel.messenger.api;

import retrofit.Endpoint;

public class AlberelEndpoint implements Endpoint {

    private String mUrl;

    public AlberelEndpoint(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) { mUrl = url; }

    @Override
    public String getName() {
        return AlberelEndpoint.class.getSimpleName();
    }
}
