package unnamed

import java.util.regex.Matcher
import java.util.regex.Pattern

class PasswordValidator {

    /*

^                       start line
(?=.*\d)                positive lookahead, digit [0-9]
(?=.*[A-Z])             positive lookahead, one uppercase character [A-Z]
.{8,}                   minimum 8 in length
$                       end line
*/

    private var pattern: Pattern
    /**
     * For example, "Passw0rd1" passes. "password1" fails because it has no uppercase letter.
     * "Pass1" fails because it is shorter than 8.
     */
    private val passwordPattern = "^(?=.*\\d)(?=.*[A-Z]).{8,}$"
    private lateinit var matcher: Matcher

    init {
        pattern = Pattern.compile(passwordPattern)
    }

    /**
     * matches() requires the whole string to fit the pattern.
     */
    fun validate(password: String): Boolean {
        matcher = pattern.matcher(password)
        return matcher.matches()
    }
}
