/*
 * Sends error reports in the background. reportError reads the last logged name and email from the
 * default shared preferences. buildReport turns them, the app and SDK versions and the error
 * details into a card-style model, which the API service then posts. The companion keeps the most
 * recently created Logger, so the static reportThrowable and reportResponse can be called from
 * anywhere, and they do nothing until create has run.
 */
package unnamed

import android.app.Application
import android.preference.PreferenceManager

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import sg.qi.slick.retrofit.RetrofitApiService
import sg.qi.slick.R

class Logger(
    private val application: Application,
    private val apiService: RetrofitApiService) {

    /**
     * Fire and forget: the work runs on an IO thread, and onErrorComplete drops any failure, the
     * upload's included, so callers never see an error.
     */
    fun reportError(apiError: ApiError? = null, throwable: Throwable? = null) {
        Single.fromCallable {
            PreferenceManager.getDefaultSharedPreferences(application).run {
                val email = getString("last_logged_email", "")
                val name = getString("last_logged_name", "")
                buildReport(name!!, email!!, apiError, throwable)
            }
        }.flatMapCompletable { apiService.reportError(RetrofitApiService.REPORT_URL, it) }
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Builds a single section whose title is the name and whose subtitle is the email, each
     * falling back to "NULL" when empty. Passing both an ApiError and a Throwable yields two
     * Message facts.
     */
    fun buildReport(name: String, email: String,
                    apiError: ApiError?, throwable: Throwable?): ReportErrorModel {
        val sectionModels = ArrayList<SectionErrorModel>()
        val factErrorModels = ArrayList<FactErrorModel>()

        factErrorModels.add(FactErrorModel("AppVersion:", "v2.1.1 (26)"))
        factErrorModels.add(FactErrorModel("OTAKey SDK:", "v".plus(application.getString(R.string.sdk_version_string))))

        if(apiError != null) {
            factErrorModels.add(FactErrorModel("Message:", apiError.errorMessage))
            factErrorModels.add(FactErrorModel("Status:", apiError.status.toString()))
            factErrorModels.add(FactErrorModel("Path:", apiError.path))
            factErrorModels.add(FactErrorModel("Method:", apiError.method))
        }

        if(throwable != null) {
            factErrorModels.add(FactErrorModel("Message:", throwable.localizedMessage))
        }
        sectionModels.add(SectionErrorModel(
            title = name.takeIf { it.isNotEmpty() } ?: "NULL",
            subtitle = email.takeIf { it.isNotEmpty() } ?: "NULL",
            facts = factErrorModels
        ))

        return ReportErrorModel(
            context = "https://schema.org/extensions",
            type = "MessageCard",
            title = "Error Report",
            summary = "Error Report",
            sections = sectionModels
        )
    }

    companion object {
        /**
         * Replaced on every create call, so the last Logger built is the one the static methods
         * use.
         */
        private var instance: Logger? = null
        private val ignoredErrorCodes = arrayListOf(
            ErrorCode.NoError.code,
            ErrorCode.UsernameOrPasswordIsWrong.code,
            ErrorCode.CannotReachServer.code
        )

        fun create(application: Application, apiService: RetrofitApiService) : Logger {
            return Logger(application, apiService).also { instance = it }
        }

        fun reportThrowable(throwable: Throwable) {
            instance?.reportError(throwable = throwable)
        }
        fun reportResponse(response: ApiError) {
            // Statuses listed in ignoredErrorCodes are never reported.
            if(response.status !in ignoredErrorCodes) {
                instance?.reportError(apiError = response)
            }
        }
    }
}
