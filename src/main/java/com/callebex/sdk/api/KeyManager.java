/*
 * Runs the key service's remote calls. Each public request method first checks that a network is
 * connected. While the shared time offset is still 0, it fetches the server time and re-enters
 * itself with the same arguments once the sync succeeds; only then does it enqueue the HTTP call
 * with a per-request callback object. Those callbacks come back through notifySuccess or
 * reportError, which post the outcome to the caller's ApiCallback on the main thread. When a
 * request fails with ERROR_INVALID_AUTH_TIME_DELAY and a Retry was supplied, deliverResult resends
 * the request instead of reporting the error. generateToken, the network check and the time sync
 * pass no Retry, so their errors are never resent.
 */
package com.callebex.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.callebex.sdk.api.response.AccessKeyResponse;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.request.ActionsBody;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.request.OtaKeyUpdateBody;
import com.callebex.sdk.api.request.OtaSessionBody;
import com.callebex.sdk.api.request.PagePayload;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.dto.Vehicle2;
import com.callebex.sdk.api.callback.ResultCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;

import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public final class KeyManager extends AbstractApi {
    // Handler bound to the main looper. Every success or error this class gives to an ApiCallback
    // is posted through it, so callers receive results on the main thread whatever thread the
    // network callback ran on.
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    // AbstractApi receives the context and base URL; the context used by each connectivity check
    // below comes from there.
    public KeyManager(Context context, Url url) {
        super(context, url);
    }

    // Single exit for errors: given the request's Retry, if any, it either resends the request or
    // posts onError to the caller.
    private void deliverResult(final ApiCallback<?> callback, final HttpStatus status, final ApiCode code, Retry retry) {
        // Only this code triggers a resend, and only when a Retry was passed; any other code, or a
        // null retry, falls through to the caller's onError.
        if (retry != null && code != null && (code == ApiCode.ERROR_INVALID_AUTH_TIME_DELAY)) {
            // invalid auth time delay, retry
            OtaLogger.log(Log.WARN, "KeycoreApi", "Invalid auth time delay raised, retry !");
            // retry() runs on the current thread and calls the same KeyManager method again, which
            // repeats the network check and, if the offset is still 0, the time sync. The caller's
            // callback is not told about this error.
            retry.retry();
            return;
        }

        // With no callback the error is dropped without a trace beyond this point.
        if (callback == null)
            return;

        // Posting hands onError to the main looper instead of running it on the network callback's
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(status, code);
            }
        });
    }

    // Only forwards the new connect and read timeouts to AbstractApi.
    @Override
    public void reconfigure(int connectTimeout, int readTimeout) {
        super.reconfigure(connectTimeout, readTimeout);
    }

    // generate token

    public void generateToken(final OtaKeyPayload payload, final ApiCallback<KeyAccess> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network. That case, or a network neither
        // connected nor connecting, ends the call with HTTP_NO_NETWORK and UNKNOWN_ERROR posted to
        // the callback, and no request or time sync starts. With no Retry passed, this error is
        // never resent.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // timeOffset lives in AbstractApi and is shared by all managers. It stays 0 until a time
        // sync succeeds, so the request waits for the server time first.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            // Bridges the time sync result back into this request: on failure the error goes to
            // the caller, and on success generateToken is called again with the same payload and
            // callback.
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    // The time sync error is passed on without a Retry, so it is never resent.
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    // The re-entry runs the network check again before testing the offset.
                    generateToken(payload, callback);
                }
            };
            // The time request is enqueued and this call returns at once; TimeSyncCallback sets
            // the offset and then calls done.
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // This local is needed because inside the anonymous callback below, this would be the
        // callback, and notifySuccess and reportError take the KeyManager.
        final KeyManager manager = this;
        // no retry on error for this request
        getApiServices().generateToken(payload).enqueue(new ResultCallback<GenericResponse<AccessKeyResponse>>() {
            @Override
            public void onResult(KeyAccess key) {
                // The parsed key is posted to the caller on the main thread.
                notifySuccess(manager, callback, key);
            }

            @Override
            public void onError(HttpStatus statusCode, ApiCode code) {
                // The Retry is null here, so even ERROR_INVALID_AUTH_TIME_DELAY is reported to the
                // caller rather than resent.
                reportError(manager, callback, statusCode, code, null);
            }
        });
    }

    // create key

    public void createKey(final OtaKeyPayload payload, final ApiCallback<KeyAccess> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same connectivity gate as generateToken: a failure is posted to the caller and nothing
        // is enqueued.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // Same lazy time sync as generateToken. Success re-enters createKey with the same payload
        // and callback.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    createKey(payload, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // CreateKeyCallback keeps this payload and callback so that a CreateKeyRetry can call
        // createKey again with exactly them.
        getApiServices().createKey(payload).enqueue(new CreateKeyCallback(this, callback, payload));
    }


    // update key
    public void updateKey(final OtaKeyPayload payload, final ApiCallback<KeyAccess> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A failed connectivity check ends the update before any time sync or request.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // Same lazy time sync. Success re-enters updateKey with the same arguments.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    // Re-entry with the original arguments; it enqueues the update once the offset
                    // is non-zero.
                    updateKey(payload, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // UpdateKeyCallback reports the result and, on the time-delay error, resends through
        // updateKey with the same payload.
        getApiServices().updateKey(payload).enqueue(new UpdateKeyCallback(this, callback, payload));
    }

    // fetch key details

    public void fetchKey(final OtaKeyPayload payload, final ApiCallback<KeyAccess> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // Same lazy time sync; on success fetchKey re-enters with the same payload and callback.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    fetchKey(payload, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // Only the two identifiers read from the payload are sent, but FetchKeyCallback keeps the
        // whole payload so a resend reads them again.
        getApiServices().getKey(payload.getOtaId(), payload.getExtId()).enqueue(new FetchKeyCallback(this, callback, payload));
    }

    // publish a revoke

    public void endKey(final OtaKeyPayload payload, final ApiCallback<KeyAccess> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // Same lazy time sync; a sync error reaches the caller without a Retry.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    endKey(payload, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // EndKeyCallback keeps the payload, so a resend after ERROR_INVALID_AUTH_TIME_DELAY
        // repeats the same endKey request.
        getApiServices().endKey(payload).enqueue(new EndKeyCallback(this, callback, payload));
    }

    // enable key

    public void enableKey(final OtaKeyPayload payload, final ApiCallback<KeyAccess> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // Same lazy time sync as the other requests, followed by re-entry into enableKey.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    enableKey(payload, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // EnableKeyCallback reports the parsed key or hands the error to reportError with a retry
        // that calls enableKey again.
        getApiServices().enableKey(payload).enqueue(new EnableKeyCallback(this, callback, payload));
    }

    // all keys details
    public void getKeys(final ApiCallback<List<KeyAccess>> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }


        // getKeys has no request arguments, so the listener needs only the callback to re-enter
        // it.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    getKeys(callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // KeyListCallback posts the list to the caller or passes the error on with a KeyListRetry.
        getApiServices().getKeys().enqueue(new KeyListCallback(this, callback));
    }

    // Sends the given timestamp and data string to the server's time endpoint and passes the
    // returned string to the callback. It uses the same network check and lazy time sync as the
    // other requests.
    public void fetchRtcTime(final Long timestamp, final String data, final ApiCallback<String> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }


        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    // Both arguments are captured as finals, so the re-entry sends the values
                    // first given.
                    fetchRtcTime(timestamp, data, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // RtcTimeCallback keeps timestamp and data, so a resend uses identical values.
        getApiServices().getRtcTime(timestamp, data).enqueue(new RtcTimeCallback(this, callback, timestamp, data));
    }

    // send synthesis
    public void sendSynthesis(final OtaKeyUpdateBody update, final ApiCallback<Void> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }


        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    sendSynthesis(update, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // A success carries no data, so the callback receives null; SynthesisCallback keeps the
        // update body for a resend.
        getApiServices().sendSynthesis(update).enqueue(new SynthesisCallback(this, callback, update));
    }

    // authenticate

    public void authenticate(final OtaSessionBody session, final ApiCallback<Void> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }

        // Authentication also waits for the time offset to be set before sending.
        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    authenticate(session, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // The session body is sent with the fixed string argument "accessDevice";
        // AuthenticateCallback writes the answer into the config before reporting success.
        getApiServices().authenticate(session, "accessDevice").enqueue(new AuthenticateCallback(this, callback, session));
    }

    // log actions
    public void logActions(final ActionsBody actions, final ApiCallback<Void> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }


        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    logActions(actions, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // LogCallback reports success with null data and keeps the actions body so LogRetry can
        // resend it.
        getApiServices().log(actions).enqueue(new LogCallback(this, callback, actions));
    }

    // fetch the vehicles
    public void fetchVehicles(final PagePayload page, final ApiCallback<Pair<List<Vehicle2>, List<Long>>> callback) {
        // network check...
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            deliverResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
            return;
        }


        if (timeOffset == 0) {
            // synchronize our time with the server
            final KeyManager manager = this;
            final TimeSyncListener done = new TimeSyncListener() {
                /**
                 * @param success:  transaction status
                 * @param error: transaction error status
                 * @param code: transaction error code
                 */
                @Override
                public void onResult(boolean success, HttpStatus error, ApiCode code) {
                    if (!success) {
                        reportError(manager, callback, error, code, null);
                        return;
                    }

                    fetchVehicles(page, callback);
                }
            };
            getApiServices().getTime().enqueue(new TimeSyncCallback(this, done));
            return;
        }


        // Page number and size are read from the payload when the request is built;
        // VehicleListCallback keeps the payload itself, so a resend reads them again.
        getApiServices().getVehicles(page.getPage(), page.getSize()).enqueue(new VehicleListCallback(this, callback, page));
    }


    // Receives the outcome of the time sync. TimeSyncCallback sends true with null error and code
    // once the offset is stored, and false with the failing status and code otherwise.
    public interface TimeSyncListener {
        void onResult(boolean status, HttpStatus error, ApiCode code);
    }

    // Implemented by the per-request retry classes; each one resends its original request with the
    // arguments kept by its callback.
    public interface Retry {
        void retry();
    }


    // Static so the callback classes, which hold the manager in a field, can reach the private
    // deliverResult.
    public static void reportError(KeyManager manager, ApiCallback<?> callback, HttpStatus statusCode, ApiCode code, Retry retry) {
        manager.deliverResult(callback, statusCode, code, retry);
    }


    // Counterpart of reportError for success: the data is wrapped in a SuccessRunnable and posted
    // to the main thread. The raw ApiCallback type lets every request pass its own data type.
    public static void notifySuccess(KeyManager manager, ApiCallback callback, Object data) {
        // A null callback means the result is dropped.
        if (callback != null) {
            manager.mainHandler.post(new SuccessRunnable(manager, callback, data));
        }
    }
}
