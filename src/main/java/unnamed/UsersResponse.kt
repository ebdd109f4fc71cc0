/*
 * Gson response body that holds profile details under data.users. Unlike data, the users list
 * starts as null, and userList returns it unchanged.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class UsersResponse : StatusMessage() {
    class UsersData {
        @SerializedName("users")
        var users: ArrayList<ProfileDetail>? = null

        fun userList() = users
    }

    @SerializedName("data")
    var data = UsersData()
}
