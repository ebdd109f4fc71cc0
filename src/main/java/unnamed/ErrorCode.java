/*
 * Named error conditions, each carrying a fixed integer code that getCode returns; the codes are
 * not contiguous, so ordinal() does not match code.
 */
package unnamed;

public enum ErrorCode {
     NoInternetConnection (-3),
     NoResponse (-2),
     NA (-1),
     NoError (0),
     UsernameOrPasswordIsWrong (3),
     InvalidAuthenticationToken (9),
     UserAlreadyLoggedIn (10),
     CarNotExist (11),
     PasswordLengthError (17),
     InvalidAccessDeviceToken (1901),
     AccessDeviceTokenAlreadyAuthenticated (1902),
     InvalidExtId (1903),
     AccessDeniedForPushAccessExtId (3600),
     CannotReachServer (9000),
     Throw (9999);

    /**
     * Values range from -3 to 9999.
     */
    public final int code;

    ErrorCode(int code){
        this.code = code;
    }

    public final int getCode(){
        return this.code;
    }
}
