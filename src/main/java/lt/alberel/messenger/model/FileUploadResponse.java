package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * Name the server gave an uploaded file.
 */
public class FileUploadResponse extends BasicResponse {

    @Expose
    private String filename;

    public String getFilename() {
        return filename;
    }
}
