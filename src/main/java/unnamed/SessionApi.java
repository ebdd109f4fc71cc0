/*
 * Retrofit endpoint that refreshes sessions and returns the raw, unparsed response body.
 */
package unnamed;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public interface SessionApi {
    @NotNull
    Call<ResponseBody> refreshSessions();
}
