/*
 * Converts stored log and synthesis records into API DTO lists, one output item per input item in
 * the same order. Both static methods return null rather than an empty list when given null or no
 * records. Each turns a null element into a blank DTO, so list positions still line up. The
 * synthesis mapping also derives a coarse operation category and a resulting door or engine state
 * from the operation code and state pair.
 */
package com.callebex.sdk.core.convert;

import com.callebex.sdk.api.dto.ApiCallLog;
import com.callebex.sdk.api.dto.OperationEvent;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The type Api mapper.
 */
public final class ApiMapper {

    /**
     * Entities log actions to entities api call log.
     *
     * @param logs the logs
     * @return the list
     */
    public static List<ApiCallLog> toApiLogEntries(final List<LogAction> logs) {
        // Null and empty input both give null, so callers must check for null instead of testing
        // for an empty list.
        if (logs == null || logs.isEmpty()) return null;
        final List<ApiCallLog> callLogs = new ArrayList<>();
        for (final LogAction logAction : logs) {
            ApiCallLog apiLog;
            // A null record still yields an ApiCallLog with every field unset, keeping the output
            // the same size as the input.
            if (logAction == null) {
                apiLog = new ApiCallLog();
            } else {
                apiLog = new ApiCallLog();
                apiLog.setDatetime(new DateTime(logAction.getDate()));
                apiLog.setInputParams(logAction.getInputParams());
                apiLog.setMethod(logAction.getMethod());
                apiLog.setResult(logAction.getResult());
                // A missing success flag counts as failure, so the DTO always gets a definite
                // boolean.
                apiLog.setSuccess(logAction.getSuccess() == null ? false : logAction.getSuccess());
                apiLog.setKeyId(logAction.getKeyId());
                apiLog.setSender(logAction.getSender());
                apiLog.setNotes(logAction.getNotes());
                apiLog.setLogId(logAction.getId());
            }
            callLogs.add(apiLog);
        }
        return callLogs;
    }

    /**
     * To api synthesis items list.
     *
     * @param syntheses the syntheses
     * @return the list
     */
    public static List<OperationEvent> toApiSynthesisItems(final List<VehicleSynthesis> syntheses) {
        // As with the log mapping, null or empty input returns null, not an empty list.
        if (syntheses == null || syntheses.isEmpty()) return null;
        final List<OperationEvent> callLogs = new ArrayList<>();
        for (final VehicleSynthesis gen : syntheses) {
            OperationEvent callLog;
            if (gen == null) {
                callLog = new OperationEvent();
            } else {
                callLog = new OperationEvent();
                callLog.setEventRollingId(gen.getActionId());
                // Vehicle GPS coordinates are copied only together with their capture date; with
                // no date the latitude and longitude stay unset even if the record holds them. The
                // phone GPS block below follows the same rule.
                if (gen.getGpsCaptureDate() != null) {
                    callLog.setGpsCaptureDate(new DateTime(gen.getGpsCaptureDate()));
                    callLog.setGpsLatitude(gen.getGpsLatitude());
                    callLog.setGpsLongitude(gen.getGpsLongitude());
                }
                if (gen.getPhoneGpsCaptureDate() != null) {
                    callLog.setPhoneGpsAccuracy(gen.getPhoneGpsAccuracy());
                    callLog.setPhoneGpsLongitude(gen.getPhoneGpsLongitude());
                    callLog.setPhoneGpsLatitude(gen.getPhoneGpsLatitude());
                    callLog.setPhoneGpsCaptureDate(new DateTime(gen.getPhoneGpsCaptureDate()));
                }
                callLog.setBleCaptured(gen.isBleCaptured());
                // A missing operation code or state is reported as the UNKNOWN constant's string,
                // so action and result are never null for a non-null record.
                callLog.setAction((gen.getOperationCode() != null ? gen.getOperationCode() : OtaOperation.UNKNOWN).toString());
                callLog.setResult((gen.getOperationState() != null ? gen.getOperationState() : OtaState.UNKNOWN).toString());
                String ope = null;
                String sta = null;
                // Engine start and stop map to "ENGINE", and door lock and unlock map to "DOORS";
                // any other code, or none, leaves the category null.
                if (gen.getOperationCode() != null) {
                    switch (gen.getOperationCode()) {
                        case ENGINE_START:
                        case ENGINE_STOP:
                            ope = "ENGINE";
                            break;
                        case LOCK_DOORS:
                        case UNLOCK_DOORS:
                            ope = "DOORS";
                            break;
                    }
                }
                callLog.setOperationCode(ope);
                final OtaOperation gena = gen.getOperationCode();
                final OtaState geno = gen.getOperationState();
                // The state string needs both values. For example, UNLOCK_DOORS with GRACE_PERIOD
                // gives "OPEN", while ENGINE_START with GRACE_PERIOD gives null because the engine
                // cases accept only OK. Codes outside these four also leave it null.
                if (gena == null || geno == null) {
                    sta = null;
                } else {
                    switch (gena) {
                        case LOCK_DOORS:
                            if (geno == OtaState.GRACE_PERIOD || geno == OtaState.OK) {
                                sta = "CLOSE";
                            } else {
                                sta = null;
                            }
                            break;
                        case UNLOCK_DOORS:
                            if (geno == OtaState.GRACE_PERIOD || geno == OtaState.OK) {
                                sta = "OPEN";
                            } else {
                                sta = null;
                            }
                            break;
                        case ENGINE_START:
                            if (geno == OtaState.OK) {
                                sta = "START";
                            } else {
                                sta = null;
                            }
                            break;
                        case ENGINE_STOP:
                            if (geno == OtaState.OK) {
                                sta = "STOP";
                            } else {
                                sta = null;
                            }
                            break;
                    }
                }
                callLog.setOperationState(sta);
                callLog.setRawSynthesis(gen.getRawSynthesis());
            }
            callLogs.add(callLog);
        }
        return callLogs;
    }
}
