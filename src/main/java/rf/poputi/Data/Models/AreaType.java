/*
 * Area kinds that Gson maps from the lowercase JSON strings "allowed", "banned" and "slow".
 */
package rf.poputi.Data.Models;

import com.google.gson.annotations.SerializedName;

public enum AreaType {
    @SerializedName("allowed")
    ALLOWED,
    @SerializedName("banned")
    BANNED,
    @SerializedName("slow")
    SLOW
}
