/*
 * Generic response envelope read by Gson: a success flag, message, error code, a payload of type T
 * and a raw JSON errors element that getErrors flattens into text.
 */
package rf.poputi.Data.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class SimpleResponse<T> {

    @SerializedName("success")
    public boolean success;
    public String message;
    public JsonElement errors;
    public int error_code;
    public T data;

    public SimpleResponse(T data) {
        this.data = data;
        success = true;
        errors = null;
        message = null;
    }

    /**
     * Error-style constructor: success keeps its default of false and data stays null.
     */
    public SimpleResponse(String message) {
        this.errors = null;
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public int getError_code() {
        return error_code;
    }

    /**
     * Joins every message of every key in the errors object in key order; within a key each
     * message ends with a newline and the last with a space, so messages a and b under one key
     * give a, newline, b, space. With no errors it returns message.
     */
    public String getErrors() {
        if (errors != null && !errors.isJsonNull()) {
            String er = "";
            for (String key : errors.getAsJsonObject().keySet()) {
                JsonArray arr = errors.getAsJsonObject().getAsJsonArray(key);
                for (int i = 0; i < arr.size() - 1; i++) {
                    er += arr.get(i).getAsString() + "\n";
                }
                er += arr.get(arr.size() - 1).getAsString() + " ";
            }
            return er;
        } else {
            return message;
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
