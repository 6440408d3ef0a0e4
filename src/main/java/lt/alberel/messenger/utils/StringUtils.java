package lt.alberel.messenger.utils;

import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Turns a message's attachments (shown name -> file URL) into the text sendMessage takes, as
     * the chat sends after an upload: "<server file name>|<shown name>", several joined by ",".
     * Null when there is none.
     */
    public static String attachmentToString(HashMap<String, String> attachments) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : attachments.entrySet()) {
            String url = entry.getValue();
            if (builder.length() > 0)
                builder.append(",");
            builder.append(url.substring(url.lastIndexOf('/') + 1)).append("|").append(entry.getKey());
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    /**
     * Takes the stored JSON map's entries without its braces, each as "name":"url", and gives
     * the same text as attachmentToString.
     */
    public static String parseAttachments(String[] entries) {
        HashMap<String, String> attachments = new HashMap<>();
        for (String entry : entries) {
            int separator = entry.indexOf("\":\"");
            if (separator > 0)
                attachments.put(entry.substring(1, separator), entry.substring(separator + 3, entry.length() - 1));
        }
        return attachmentToString(attachments);
    }
}
