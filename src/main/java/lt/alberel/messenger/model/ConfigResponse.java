package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 * Server configuration values by name, such as __CFG_HTTP_PATH_RES.
 */
public class ConfigResponse extends BasicResponse {

    @Expose
    private HashMap<String, String> configs;

    public HashMap<String, String> getConfigs() {
        return configs;
    }
}
